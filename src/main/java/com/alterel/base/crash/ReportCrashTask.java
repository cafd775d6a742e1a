/*
 * Runs a crash-report job on a background thread. It reads the "url" extra from the first job
 * parameters and passes a non-empty value to CrashReportService.reportCrash, then tells the owning
 * MyJobService that the job is done.
 */
package com.alterel.base.crash;

import android.app.job.JobParameters;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.alterel.base.crash.util.debug.DebugUtil;

final class ReportCrashTask extends AsyncTask<JobParameters, Void, Void> {
    final MyJobService service;

    private ReportCrashTask(MyJobService myJobService) {
        this.service = myJobService;
    }

    ReportCrashTask(MyJobService myJobService, byte ignored) {
        this(myJobService);
    }

    @Override
    final protected Void doInBackground(JobParameters... jobParametersArr) {
        DebugUtil.d("doInBackground");
        JobParameters jobParameters = jobParametersArr[0];
        String string = jobParameters.getExtras().getString("url");
        DebugUtil.d("ACTION_REPORT_CRASH url: " + string);
        if (!TextUtils.isEmpty(string)) {
            CrashReportService.reportCrash(string);
        }
        // This runs whether or not a URL was present, and false asks the scheduler not to
        // reschedule the job.
        this.service.jobFinished(jobParameters, false);
        return null;
    }
}
