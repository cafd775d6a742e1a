/*
 * Logging facade whose d and i overloads all have empty bodies, so every call is discarded.
 * LOG_SWITCH_ON is a compile-time constant false.
 */
package com.alterel.common.utils;

public class CMLog {
    public final static boolean LOG_SWITCH_ON = false;

    public static void d(String tag, String format, Object... args) {
    }

    public static void d(String tag, String msg) {
    }

    public static void i(String tag, String msg) {
    }

    public static void i(Throwable tr, String tag, String msg, Object... args) {
    }

    public static void d(Throwable tr, String tag, String msg, Object... args) {
    }
}
