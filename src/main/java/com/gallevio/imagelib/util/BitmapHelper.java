package com.gallevio.imagelib.util;

import android.graphics.Bitmap;

/**
 * Bitmap creation and release that tolerate low memory and nulls.
 */
public final class BitmapHelper {
    private BitmapHelper() {
    }

    public static void recycle(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /** A new bitmap, or null when the size is empty or memory runs out. */
    public static Bitmap create(int width, int height, Bitmap.Config config) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        try {
            return Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            return null;
        }
    }
}
