/*
 * Returns the smaller of the display's width and height in pixels; a 720 by 1280 screen gives 720.
 */
package com.gallevio.cloudlib.common;

import android.content.Context;
import android.util.DisplayMetrics;

public final class DisplayUtils {
    private DisplayUtils() {
    }

    /** The screen's shorter side in pixels. */
    public static int getMinScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return Math.min(metrics.widthPixels, metrics.heightPixels);
    }
}
