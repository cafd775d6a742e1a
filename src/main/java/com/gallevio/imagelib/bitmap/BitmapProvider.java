package com.gallevio.imagelib.bitmap;

import android.graphics.Bitmap;

import java.io.FileInputStream;

/**
 * Gives the bitmap a request asks for, from a stream or made by itself.
 */
public interface BitmapProvider {
    FileInputStream openInputStream();

    Bitmap loadBitmap(BitmapRequest request);
}
