/*
 * Runs crash reporting as a scheduled job: onStartJob starts a ReportCrashTask with the job
 * parameters and returns true so the job stays active, and onStopJob cancels that task and returns
 * true to ask for a reschedule.
 */
package com.alterel.base.crash;

import android.annotation.SuppressLint;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.alterel.base.crash.util.debug.DebugUtil;

/**
 * 上报Crash日志的JobService
 */
@SuppressLint("NewApi")
public class MyJobService extends JobService {

    private ReportCrashTask task;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        DebugUtil.d("onStartJob");
        task = new ReportCrashTask(this, (byte) 0);
        task.execute(jobParameters);
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        DebugUtil.d("onStopJob");
        if (task != null)
            task.cancel(true);
        return true;
    }

}
