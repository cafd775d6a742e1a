/*
 * Controls the SDK's console logging. d() discards its message, while e() writes to Android's
 * error log under "crash_sdk" only after setDebug(true).
 */
package com.alterel.base.crash.util.debug;

import android.util.Log;

/**
 * 调试工具
 */
public class DebugUtil {
    // debug标签
    public static final String tag = "crash_sdk";

    public static boolean isSelfDebug = false;

    public static void setDebug(boolean isSelfDebug) {
        DebugUtil.isSelfDebug = isSelfDebug;
    }

    public static void d(String msg) {

    }

    public static void e(String msg) {

        if (isSelfDebug) {
            Log.e(tag, msg);
        }
    }
}
