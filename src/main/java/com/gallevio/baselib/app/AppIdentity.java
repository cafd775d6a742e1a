/*
 * Holds two public mutable static strings, appId and appSubId, with defaults.
 */
package com.gallevio.baselib.app;

public final class AppIdentity {
    public static String appId = "YOUR_APP_ID";
    public static String appSubId = "0";
}
