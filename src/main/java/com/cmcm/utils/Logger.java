/*
 * Forwards debug messages to android.util.Log under the caller's tag.
 */
package com.cmcm.utils;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
