/*
 * Static logging helpers that pass warnings and errors to Android's Log only while isDebug is
 * true; the debug method drops every message.
 */
package com.alterel.common.utils;

import android.util.Log;

/**
 * Cm debug log
 */
public class NewCMLog {

    /**
     * Read once at class load from the VERVOSE loggability of the "NewCMLog" tag; public and
     * non-final, so callers can change it.
     */
    public static boolean isDebug = Log.isLoggable("NewCMLog", Log.VERBOSE);

    /**
     * debug, does nothing
     */
    public static void d(final String tag, final String msg) {
    }

    /**
     * warning
     */
    public static void w(final String tag, final String msg) {
        if (isDebug) {
            Log.w(tag, msg);
        }
    }

    /**
     * error
     */
    public static void e(final String tag, final String msg) {
        if (isDebug) {
            Log.e(tag, msg);
        }
    }
}
