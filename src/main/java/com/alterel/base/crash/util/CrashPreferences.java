package com.alterel.base.crash.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * The crash SDK's stored state: feedback and upload times and counts, the backup job's id and the
 * time this process started.
 */
public final class CrashPreferences {
    private static SharedPreferences prefs;
    private static long appStartTime;

    private CrashPreferences() {
    }

    public static void init(Context context, long startTime) {
        prefs = context.getApplicationContext().getSharedPreferences("crash_sdk", Context.MODE_PRIVATE);
        appStartTime = startTime;
    }

    public static long getAppStartTime() {
        return appStartTime;
    }

    /**
     * Drawn once and then kept, so each backup job replaces the pending one of the last crash.
     */
    public static synchronized int getJobId() {
        int id = prefs.getInt("job_id", 0);
        if (id == 0) {
            id = 1 + new Random().nextInt(Integer.MAX_VALUE - 1);
            prefs.edit().putInt("job_id", id).commit();
        }
        return id;
    }

    public static void saveRecentCrashTime(long time) {
        prefs.edit().putLong("recent_crash_time", time).commit();
    }

    public static long getLastCrashFeedbackTime() {
        return prefs.getLong("last_feedback_time", 0);
    }

    public static void setLastCrashFeedbackTime(long time) {
        prefs.edit().putLong("last_feedback_time", time).commit();
    }

    public static int getLastBugFeedCount() {
        return prefs.getInt("bug_feed_count", 0);
    }

    public static void setLastBugFeedCount(int count) {
        prefs.edit().putInt("bug_feed_count", count).commit();
    }

    public static long getLastBugFeedTime() {
        return prefs.getLong("bug_feed_time", 0);
    }

    public static void setLastBugFeedTime(long time) {
        prefs.edit().putLong("bug_feed_time", time).commit();
    }

    public static long getLastUpdateDbTime() {
        return prefs.getLong("last_update_db_time", 0);
    }
}
