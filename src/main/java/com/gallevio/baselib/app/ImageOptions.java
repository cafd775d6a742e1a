/*
 * Holds static image settings: an ARGB_8888 bitmap config, an enabled flag, a label, and a base
 * URL whose getter never returns null.
 */
package com.gallevio.baselib.app;

import android.graphics.Bitmap;

public final class ImageOptions {

    public static Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    public static boolean enabled = false;

    private static String baseUrl = "";
    public static String label;

    public static void setBaseUrl(String baseUrl) {
        ImageOptions.baseUrl = baseUrl;
    }

    public static String getBaseUrl() {
        return baseUrl != null ? baseUrl : "";
    }
}
