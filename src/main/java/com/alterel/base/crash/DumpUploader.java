/*
 * Uploads saved crash logs, minidumps, ANR dumps and app ANR logs in the background, and only
 * while a Wi-Fi connection is up. startUpload checks the network on the caller's thread. A worker
 * thread then lists each directory by file-name prefix, applies a rate limit stored through the
 * base dependence, and hands each non-empty group to uploadFiles. uploadFiles appends keys taken
 * from the file names to the target URL, zips the group into crash.zip in that same directory, and
 * posts the archive. A lock-guarded flag keeps a single upload pass running at a time.
 */
package com.alterel.base.crash;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import com.alterel.base.crash.util.debug.DebugUtil;
import com.alterel.base.crash.util.system.ConflictCommons;
import com.alterel.base.crash.util.upload.FileUploader;
import com.alterel.base.crash.util.zip.ZipUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DumpUploader {
    /**
     * static ins.
     */
    private static DumpUploader instance = null;
    /**
     * Two endpoint sets are resolved once at class load: these plain ones come from the false flag
     * and the Alt ones from the true flag. Each upload picks the Alt URL when
     * CrashReportService.isReportEnabled() is true.
     */
    static final String crashLogUrl;
    static final String miniDumpUrl;
    static final String anrDumpUrl;
    static final String appAnrLogUrl;
    static final String crashLogUrlAlt;
    static final String miniDumpUrlAlt;
    static final String anrDumpUrlAlt;
    static final String appAnrLogUrlAlt;

    static {
        crashLogUrl          = ConflictCommons.getPostCrashLogUrl(false);
        miniDumpUrl          = ConflictCommons.getPostMiniDumpUrl(false);
        anrDumpUrl           = ConflictCommons.getPostANRDumpUrl(false);
        appAnrLogUrl         = ConflictCommons.getPostAppAnrLogUrl(false);

        crashLogUrlAlt       = ConflictCommons.getPostCrashLogUrl(true);
        miniDumpUrlAlt       = ConflictCommons.getPostMiniDumpUrl(true);
        anrDumpUrlAlt        = ConflictCommons.getPostANRDumpUrl(true);
        appAnrLogUrlAlt      = ConflictCommons.getPostAppAnrLogUrl(true);
    }

    private DumpUploader() {
    }

    /**
     * 获取上传实例.
     */
    public static synchronized DumpUploader getInstance() {
        // Lazily creates the single instance; the method is synchronized so concurrent first calls
        // cannot build two.
        if (instance == null) {
            instance = new DumpUploader();
        }
        return instance;
    }

    /**
     * Set while a pass is in progress, and read or written only inside uploadLock. The worker
     * thread clears it in its finally block, so an exception or an early return still lets the
     * next startUpload run.
     */
    Boolean uploading = false;
    Object uploadLock = new Object();
    /**
     * 开始上传...
     */
    public void startUpload() {
        DebugUtil.d("startUploadDumpFiles");
        // Check and set happen in one synchronized block so two callers cannot both see false and
        // start two threads.
        synchronized (uploadLock) {
            if (uploading) {
                return;
            }
            uploading = true;
        }

        // Both checks run before the thread starts. When either fails, the flag is reset here
        // because no worker thread, and so no finally block, runs for this call.
        if (!isNetworkAvailable(MyCrashHandler.getBaseDependence().getContext().getApplicationContext()) ||
                !isWifiConnected(MyCrashHandler.getBaseDependence().getContext().getApplicationContext())) {
            synchronized (uploadLock) {
                uploading = false;
            }
            return;
        }

        new Thread("DumpUpload") {
            @Override
            public final void run() {
                try {
                    DebugUtil.d("DumpUpload thread:");

                    String logPath = MyCrashHandler.getInstance().getDumpDir();
                    DebugUtil.d("logPath:" + logPath);
                    File[] files = MyCrashHandler.getInstance().listFilesWithPrefix(logPath, "crash_");
                    File[] mdFiles = MyCrashHandler.getInstance().listFilesWithPrefix(MyCrashHandler.getMinidumpDir(), "md_");
                    File[] anrFiles = MyCrashHandler.getInstance().listFilesWithPrefix(MyCrashHandler.getAnrDir(), "anr_");
                    File[] appAnrLogfiles = MyCrashHandler.getInstance().listFilesWithPrefix(MyCrashHandler.getAnrLogsDir(), "data_app_anr");

                    // Nothing to send in any of the four groups; the finally block still clears
                    // the flag.
                    if ((files == null || files.length == 0)
                            && (mdFiles == null || mdFiles.length == 0)
                            && (anrFiles == null || anrFiles.length == 0)
                            && (appAnrLogfiles == null || appAnrLogfiles.length == 0)) {
                        return;
                    }
                    // Rate limit: below 3 sends, a pass runs once at least 30 minutes have passed
                    // since the stored time, and it bumps the count. At 3 or more, the next pass
                    // needs 24 hours and resets the count to 0. For example, with count 2 and the
                    // last send 40 minutes ago, the count becomes 3 and the files go out; a try 10
                    // minutes later is skipped until a day has passed.
                    int bugFeedcount = MyCrashHandler.getBaseDependence().getLastBugFeedCount();
                    long bugFeedtime = MyCrashHandler.getBaseDependence().getLastBugFeedTime();
                    long currentTime = System.currentTimeMillis();
                    boolean feedBugEnable = false;
                    if (bugFeedcount >= 3) {
                        if ((currentTime - bugFeedtime) >= (24 * 60 * 60 * 1000)) {
                            feedBugEnable = true;
                            MyCrashHandler.getBaseDependence().setLastBugFeedCount(0);
                        }
                    } else {
                        if ((currentTime - bugFeedtime) >= 30 * 60 * 1000) {
                            bugFeedcount++;
                            MyCrashHandler.getBaseDependence().setLastBugFeedCount(bugFeedcount);
                            feedBugEnable = true;
                        }
                    }
                    // DebugUtil.isSelfDebug bypasses the limit. The stored time is updated
                    // whenever a pass is allowed, even if every upload below then fails.
                    if(feedBugEnable || DebugUtil.isSelfDebug) {
                        MyCrashHandler.getBaseDependence().setLastBugFeedTime(currentTime);
                        // Each group is uploaded with its own directory, so its archive is written
                        // beside its files.
                        if (files != null && files.length != 0) {
                            String url=null;
                            if (CrashReportService.isReportEnabled()) {
                                url = crashLogUrlAlt;
                            } else {
                                url = crashLogUrl;
                            }

                            DumpUploader.this.uploadFiles(
                                    files, logPath, url);
                        }
                        if (mdFiles != null && mdFiles.length != 0) {
                            String url=null;
                            if (CrashReportService.isReportEnabled()) {
                                url = miniDumpUrlAlt;
                            } else {
                                url = miniDumpUrl;
                            }
                            DumpUploader.this.uploadFiles(
                                    mdFiles, MyCrashHandler.getMinidumpDir(), url);
                        }

                        if (anrFiles != null && anrFiles.length != 0) {
                            String url=null;
                            if (CrashReportService.isReportEnabled()) {
                                url = anrDumpUrlAlt;
                            } else {
                                url = anrDumpUrl;
                            }
                            DumpUploader.this.uploadFiles(
                                    anrFiles, MyCrashHandler.getAnrDir(), url);
                        }

                        if (appAnrLogfiles != null && appAnrLogfiles.length != 0) {
                            String url=null;
                            if (CrashReportService.isReportEnabled()) {
                                url = appAnrLogUrlAlt;
                            } else {
                                url = appAnrLogUrl;
                            }
                            DumpUploader.this.uploadFiles(
                                    appAnrLogfiles, MyCrashHandler.getAnrLogsDir(), url);
                        }
                    }
                } catch (Exception e) {
                    // Any exception ends the pass with a log; groups not yet reached stay on disk
                    // for a later pass.
                    DebugUtil.e("Exception:" + Log.getStackTraceString(e));
                } finally {
                    synchronized (uploadLock) {
                        uploading = false;
                    }
                }
            } // method
        }.start();
    }

    /**
     * 执行上传...
     * @param files 文件
     * @param dumpPath 文件路径
     * @param sentUrl 上传地址
     */
    final void uploadFiles(File[] files, String dumpPath, String sentUrl) {
        // Called on the worker thread once per group, so the groups are zipped and posted one
        // after another.
        DebugUtil.d("doUploading " +
                " dumpPath:" + dumpPath +
                "   sentUrl:" + sentUrl);
         if (files == null || files.length == 0) {
             return;
         }

        {
             // Builds the dks query parameter from the text between the last '_' and the last '.'
             // of each name, joined by '-'. Names without that pattern add nothing. For
             // crash_a.txt and crash_b.txt the URL gains &dks=a-b; with no usable names it ends in
             // &dks= and is left that way.
             StringBuilder dks = new StringBuilder(sentUrl);
             dks.append("&").append("dks=");
             String dk=null;
             for (File f : files) {
                 final String fileName = f.getName();
                 int i = fileName.lastIndexOf("_");
                 int j = fileName.lastIndexOf(".");
                 dk=null;
                 // (i+1) < j requires a dot after the last underscore and a non-empty key between
                 // them.
                 if(i>=0 && (i+1) < j && j <= fileName.length()){
                     dk = fileName.substring(i+1, j);
                     dks.append(dk);
                     dks.append("-");
                 }
             }
             // Drops the last character when it is the '-' after the final key, that is when any
             // key was appended.
             if (dks.charAt(dks.length()-1) == '-') {
                 dks.delete(dks.length()-1,dks.length());
             }
             sentUrl = dks.toString();
         }

         // The archive path is fixed per directory. A leftover from an earlier run is deleted
         // first, and the archive is deleted again after the post whether or not it succeeded.
         final String zipPath = getZipPath(dumpPath);
         if(zipPath != null) {
             File zipFile = new File(zipPath);
             zipFile.delete();
             boolean zipOk = ZipUtils.zipFiles(files, zipFile);
             if (zipOk) {
                 String dateTime = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                 int versionCode = MyCrashHandler.getBaseDependence().getVersionCode(MyCrashHandler.getBaseDependence().getContext());
                 // The upload name joins a fixed prefix, the app version code and the local time
                 // to the second.
                 boolean upOk = FileUploader.uploadFile("mobileduba___" + versionCode + "___" + dateTime + ".zip", sentUrl, zipFile);
                 // Only a successful post trims the sent files; on failure they stay for the next
                 // allowed pass.
                 if (upOk) {
                     MyCrashHandler.getInstance().trimFiles(true, files);
                 }
             }
             zipFile.delete();
         }
    }

    /**
     * Returns null only when dumpPath is null, which skips zipping and upload. Otherwise, for /a/b
     * it gives /a/b/crash.zip.
     */
    private String getZipPath(String dumpPath) {
        if(dumpPath!=null){
            dumpPath = withTrailingSeparator(dumpPath) + "crash.zip";
        }
        return dumpPath;
    }


    /**
     * Adds a separator unless one already ends the path; null or empty becomes the separator
     * alone.
     */
    private String withTrailingSeparator(String path) {
        if(path!=null && path.length()>0){
            if(path.charAt(path.length() - 1) != File.separatorChar) {
                path = path + File.separatorChar;
            }
        } else {
            path=File.separator;
        }
        return path;
    }

    /**
     * 检查是否有网络..
     * @param context
     * @return true:有网络
     */
    public boolean isNetworkAvailable(Context context) {
        // Returns true only for an active network that reports connected. A null context, an
        // exception from the lookup or no active network all give false.
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = null;
        try {
            activeNetInfo = connectivityManager.getActiveNetworkInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (activeNetInfo == null) {
            return false;
        } else if (!activeNetInfo.isConnected()) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 检查是否有wifi..
     * @param context
     * @return true:有wifi
     */
    public boolean isWifiConnected(Context context) {
        // Connected means Wi-Fi is enabled and the connection reports a non-zero IP address, after
        // the base dependence has allowed network access. Exceptions from either WifiManager call
        // fall back to IP 0 or false, so failures read as not connected.
        if (context == null) {
            return false;
        }

        // 是否允许访问网络 ...
        if(!MyCrashHandler.getBaseDependence().isAllowAccessNetwork(context))
            return false;

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = null;
        try {
            wifiInfo = wifiManager.getConnectionInfo();
        } catch (Exception e) {
        }
        int ipAddress = wifiInfo == null ? 0 : wifiInfo.getIpAddress();
        boolean connected = false;
        try {
            connected = wifiManager.isWifiEnabled() && ipAddress != 0;
        } catch (Exception e) {

        }
        return connected;
    }
}
