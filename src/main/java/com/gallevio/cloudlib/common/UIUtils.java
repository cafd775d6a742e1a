/*
 * Converts dp to pixels with the display metrics, rounded; for example, 10 dp at density 1.5 gives
 * 15.
 */
package com.gallevio.cloudlib.common;

import android.content.res.Resources;
import android.util.TypedValue;

public final class UIUtils {
    private UIUtils() {
    }

    public static int dpToPx(Resources resources, float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics()));
    }
}
