package com.gallevio.baselib.common;

import android.util.Log;

/**
 * Stand-in for the click-statistics SDK (not served by any registry): each click is written to the log.
 */
public final class ClickTracker {
    private static final String TAG = "ClickTracker";

    private ClickTracker() {
    }

    public static void record() {
        Log.i(TAG, "click");
    }
}
