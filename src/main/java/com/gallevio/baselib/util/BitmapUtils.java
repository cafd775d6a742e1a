/*
 * Reports the bytes a bitmap's pixel data occupies, as Bitmap.getByteCount gives them.
 */
package com.gallevio.baselib.util;

import android.graphics.Bitmap;

public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** Bytes the bitmap's pixels take. */
    public static int getBitmapSize(Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
