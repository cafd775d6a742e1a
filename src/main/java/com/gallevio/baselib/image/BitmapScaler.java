package com.gallevio.baselib.image;

import android.graphics.Bitmap;

/**
 * Resizes bitmaps.
 */
public final class BitmapScaler {
    private static final BitmapScaler INSTANCE = new BitmapScaler();

    public static BitmapScaler getInstance() {
        return INSTANCE;
    }

    /** The middle of the bitmap with the target's proportions, scaled to the target size. */
    public static Bitmap scale(Bitmap source, int width, int height) {
        if (source == null) {
            return null;
        }
        float ratio = Math.min((float) source.getWidth() / width, (float) source.getHeight() / height);
        int cropWidth = Math.max(1, Math.round(width * ratio));
        int cropHeight = Math.max(1, Math.round(height * ratio));
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - cropWidth) / 2,
                (source.getHeight() - cropHeight) / 2, cropWidth, cropHeight);
        return Bitmap.createScaledBitmap(cropped, width, height, true);
    }

    /** The whole bitmap stretched to the size. */
    public Bitmap resize(Bitmap source, int width, int height, boolean filter) {
        return source == null ? null : Bitmap.createScaledBitmap(source, width, height, filter);
    }
}
