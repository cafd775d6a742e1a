/*
 * Writes SNS messages to the Android log as "category: message" under the tag, at info or verbose
 * level.
 */
package com.gallevio.cloudlib.sns;

import android.util.Log;

public final class SnsLogger {
    private SnsLogger() {
    }

    public static void log(String tag, String category, String message) {
        Log.i(tag, category + ": " + message);
    }

    public static void logVerbose(String tag, String category, String message) {
        Log.v(tag, category + ": " + message);
    }
}
