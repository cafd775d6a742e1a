/*
 * Thin wrappers over android.util.Log, all under one tag so the stats engine's output can be
 * filtered together.
 */
package com.cm.base.infoc.e;

import android.util.Log;

/**
 * The stats engine's log, under the tag "infoc".
 */
public final class Logger2 {
    private static final String TAG = "infoc";

    private Logger2() {
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Logs the throwable with its stack trace at warn level.
     */
    public static void log(Throwable t) {
        Log.w(TAG, t);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}
