/*
 * Sends crash reports and starts dump uploads, either as an IntentService or directly in the
 * caller's process. The static start methods build an explicit intent to this service using the
 * context from MyCrashHandler's dependence object. When startService throws, dispatchAction does
 * the same work in-process. A report is a single HTTP request to the given URL counted as sent on
 * code 200; in the in-process path it is backed by a JobScheduler job for MyJobService, which is
 * cancelled once the direct request succeeds. Both upload actions hand off to the DumpUploader
 * singleton.
 */
package com.alterel.base.crash;

import android.app.IntentService;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PersistableBundle;
import android.text.TextUtils;

import com.alterel.base.crash.util.CrashPreferences;
import com.alterel.base.crash.util.debug.DebugUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上报Crash日志的IntentService
 */
public class CrashReportService extends IntentService {

    /**
     * Set and read through setReportEnabled and isReportEnabled.
     */
    static boolean reportEnabled = false;

    public CrashReportService() {
        super("CrashReportService");
    }

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Runs on the IntentService worker thread; a report goes onto a separate "CrashReportSvc"
        // thread, so this returns without waiting for the request. A null intent or empty URL does
        // nothing.
        if (intent == null)
            return;

        if (CrashReportService.ACTION_REPORT_CRASH.equals(intent.getAction())) {
            final String url = intent.getStringExtra(CrashReportService.EXTRA_URL);
            if (!TextUtils.isEmpty(url)) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        reportCrash(url);
                    }
                }, "CrashReportSvc").start();
            }
        } else if (ACTION_UPLOAD.equals(intent.getAction())) {
            DumpUploader.getInstance().startUpload();
        } else if (ACTION_UPLOAD_FAILED.equals(intent.getAction())) {

            DumpUploader.getInstance().startUpload();
        }
    }

    /**
     * Opening the connection and reading the response code sends the request, a GET by default,
     * with 30-second connect and read timeouts; only code 200 counts as success, and any exception
     * is printed and yields false.
     */
    public static boolean reportCrash(String url) {
        HttpURLConnection urlConnection = null;
        boolean success = false;
        DebugUtil.d("reportCrash:: url:" + url);
        try {
            URL httpUrl = new URL(url);
            urlConnection = (HttpURLConnection) httpUrl.openConnection();
            urlConnection.setConnectTimeout(30000);
            urlConnection.setReadTimeout(30000);
            if (urlConnection != null && urlConnection != null) {
                int nHTTPCode = urlConnection.getResponseCode();
                DebugUtil.d("reportCrash:: nHTTPCode:" + nHTTPCode);
                if (nHTTPCode == HttpURLConnection.HTTP_OK) {
                    success = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closes the response stream before disconnecting; a failure to close is printed and
            // disconnect still runs.
            if (urlConnection != null)
                try {
                    urlConnection.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return success;
    }

    private static final String ACTION_REPORT_CRASH = "com.alterel.crash.report";
    private static final String ACTION_UPLOAD = "com.alterel.crash.upload";
    private static final String ACTION_UPLOAD_FAILED = "com.alterel.crash.upload.failed";

    private static final String EXTRA_URL = "extra_url";


    /**
     * Starts this service with an explicit intent carrying the URL; if startService throws,
     * dispatchAction does the same work in the calling process.
     */
    public static void startReport(String url) {
        Context context = MyCrashHandler.getBaseDependence().getContext();
        try {
            Intent intent = new Intent();
            intent.setClass(context, CrashReportService.class);
            intent.setAction(ACTION_REPORT_CRASH);
            intent.putExtra(EXTRA_URL, url);
            context.startService(intent);
        } catch (Exception e) {
            dispatchAction(context, ACTION_REPORT_CRASH, url);
        }
    }

    // fallback when the service cannot be started: does the work in-process
    private static void dispatchAction(final Context context, String action, final String url) {
        // A null context ends here, so nothing is scheduled or sent.
        if (context == null)
            return;
        if (CrashReportService.ACTION_REPORT_CRASH.equals(action)) {
            DebugUtil.d("ACTION_REPORT_CRASH url: " + url);
            // Read once so the same id is used to schedule the job and later cancel it.
            final int jobId = CrashPreferences.getJobId();
            if (!TextUtils.isEmpty(url)) {

                // On API 21 and above a backup job runs MyJobService with the URL under "url" in
                // its extras, no sooner than 180000 ms and by 300000 ms, on any network; it is
                // cancelled when the direct attempt below succeeds.
                if (Build.VERSION.SDK_INT >= 21) {
                    JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
                    PersistableBundle bundle = new PersistableBundle();
                    bundle.putString("url", url);
                    ComponentName componentName = new ComponentName(context, MyJobService.class);
                    JobInfo jobInfo = new JobInfo.Builder(jobId, componentName)
                            .setMinimumLatency(180000L)
                            .setOverrideDeadline(300000L)
                            .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                            .setExtras(bundle)
                            .build();

                    if (jobScheduler != null) {
                        jobScheduler.schedule(jobInfo);
                        DebugUtil.d("=============执行JobScheduler==========jobId:" + jobId);
                    }
                }

                // The direct attempt runs even when no job was scheduled, e.g. below API 21 or
                // with no JobScheduler.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean success = reportCrash(url);
                        if (success && Build.VERSION.SDK_INT >= 21) {
                            JobScheduler jobScheduler = (JobScheduler) context.getSystemService("jobscheduler");
                            if (jobScheduler != null) {
                                jobScheduler.cancel(jobId);
                            }
                            DebugUtil.d("=============取消JobScheduler==========jobId:" + jobId);
                        }
                    }
                }, "CrashReportSvc").start();
            }
        } else if (ACTION_UPLOAD.equals(action)) {
            DumpUploader.getInstance().startUpload();
        } else if (ACTION_UPLOAD_FAILED.equals(action)) {
            DumpUploader.getInstance().startUpload();
        }
    }


    /**
     * Same start-or-fallback pattern as startReport, with no URL.
     */
    public static void startUpload() {
        Context context = MyCrashHandler.getBaseDependence().getContext();
        try {
            Intent intent = new Intent();
            intent.setClass(context, CrashReportService.class);
            intent.setAction(ACTION_UPLOAD);
            context.startService(intent);
        } catch (Exception e) {
            dispatchAction(context, ACTION_UPLOAD, null);
        }
    }

    public static void startUploadFailed() {
        Context context = MyCrashHandler.getBaseDependence().getContext();
        try {
            Intent intent = new Intent();
            intent.setClass(context, CrashReportService.class);
            intent.setAction(ACTION_UPLOAD_FAILED);
            context.startService(intent);
        } catch (Exception e) {
            dispatchAction(context, ACTION_UPLOAD_FAILED, null);
        }
    }

    public static void setReportEnabled(boolean enable) {
        reportEnabled = enable;
    }

    public static boolean isReportEnabled() {
        return reportEnabled;
    }
}
