/*
 * Gates Android info-level logging behind debugEnabled; both methods write through Log.i and
 * differ only in name.
 */
package com.gallevio.ad.log;

import android.util.Log;

import com.gallevio.ad.config.AdConfig;

public class AdLog {
    private static final boolean debugEnabledSnapshot = AdConfig.isLoggerEnabled();
    /**
     * Public and non-final, so callers may switch logging at runtime; it starts from the config
     * value read once at class load.
     */
    public static boolean debugEnabled = debugEnabledSnapshot;
    public static final boolean enabledFlag = AdConfig.isLoggerEnabled();
    public static final String tag = AdLog.class.getSimpleName();

    public static void logInfo(String tag, String message) {
        if (!debugEnabled) {
            return;
        }
        Log.i(tag, message);
    }

    public static void logEvent(String tag, String message) {
        if (!debugEnabled) {
            return;
        }
        Log.i(tag, message);
    }
}
