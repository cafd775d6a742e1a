package comroidapp.baselib.util;

import android.util.Log;

/**
 * Stand-in for the crash-logging SDK (not served by any registry): caught exceptions are written to the log.
 */
public final class CrashlyticsUtils {
    private CrashlyticsUtils() {
    }

    public static void logException(Throwable throwable) {
        Log.w("CrashlyticsUtils", "caught exception", throwable);
    }
}
