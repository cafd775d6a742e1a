package com.gallevio.baselib.common;

import android.util.Log;

/**
 * Stand-in for the analytics SDK (not served by any registry): each tracked event is written to the log.
 */
public final class AnalyticsTracker {
    private static final String TAG = "AnalyticsTracker";

    private AnalyticsTracker() {
    }

    public static void track() {
        Log.i(TAG, "track");
    }

    public static void trackEvent() {
        Log.i(TAG, "event");
    }

    public static void markStickerOpen() {
        Log.i(TAG, "sticker open");
    }

    public static void trackTemplateClick() {
        Log.i(TAG, "template click");
    }

    public static void trackTemplatePageShown() {
        Log.i(TAG, "template page shown");
    }

    public static void trackTemplateSelected() {
        Log.i(TAG, "template selected");
    }
}
