package com.gallevio.imagelib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Loads photos scaled down to a size, and saves bitmaps as files.
 */
public final class BitmapStore {
    private BitmapStore() {
    }

    /**
     * The photo at {@code path}, scaled so its longer side is at most {@code maxSide} and its area
     * at most {@code maxPixels}. Throws IllegalArgumentException when it cannot be read.
     */
    public static Bitmap decodeBitmap(Context context, String path, int maxSide, int maxPixels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IllegalArgumentException("not a picture: " + path);
        }
        int sample = 1;
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSide
                || (long) (options.outWidth / sample) * (options.outHeight / sample) > maxPixels) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            throw new IllegalArgumentException("not a picture: " + path);
        }
        float scale = Math.min(1f, Math.min((float) maxSide / Math.max(decoded.getWidth(), decoded.getHeight()),
                (float) Math.sqrt((double) maxPixels / ((long) decoded.getWidth() * decoded.getHeight()))));
        if (scale >= 1f) {
            return decoded;
        }
        Bitmap scaled = Bitmap.createScaledBitmap(decoded, Math.max(1, Math.round(decoded.getWidth() * scale)),
                Math.max(1, Math.round(decoded.getHeight() * scale)), true);
        if (scaled != decoded) {
            decoded.recycle();
        }
        return scaled;
    }

    /** Writes the bitmap as {@code dir/name} (creating the folder) and gives the file's Uri. */
    public static Uri saveBitmap(Bitmap bitmap, String dir, String name, Bitmap.CompressFormat format) throws IOException {
        File folder = new File(dir);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File file = new File(folder, name);
        FileOutputStream out = new FileOutputStream(file);
        try {
            if (!bitmap.compress(format, 95, out)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            out.close();
        }
        return Uri.fromFile(file);
    }
}
