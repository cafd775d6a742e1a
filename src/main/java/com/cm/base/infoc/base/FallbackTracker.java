package com.cm.base.infoc.base;

import android.net.Uri;
import android.os.SystemClock;

import com.cm.base.infoc.Infoc;

/**
 * The in-process activity tracker: it times the resumed activity and, when that activity pauses,
 * reports its stay in milliseconds to the stats table "activity_stay".
 */
public final class FallbackTracker implements ActivityEventSink {
    private static FallbackTracker instance;

    private String resumed;
    private long resumedAt;

    private FallbackTracker() {
    }

    public static synchronized FallbackTracker getInstance() {
        if (instance == null) {
            instance = new FallbackTracker();
        }
        return instance;
    }

    @Override
    public synchronized void onResumed(String activityName) {
        resumed = activityName;
        resumedAt = SystemClock.elapsedRealtime();
    }

    @Override
    public synchronized void onPaused(String activityName) {
        if (activityName != null && activityName.equals(resumed)) {
            long stay = SystemClock.elapsedRealtime() - resumedAt;
            resumed = null;
            Infoc.getInstance().report("activity_stay", "name=" + Uri.encode(activityName) + "&stay=" + stay);
        }
    }
}
