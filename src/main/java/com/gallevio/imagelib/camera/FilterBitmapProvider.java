/*
 * Supplies filter preview bitmaps by asking each request's filter for its bitmap using the
 * fragment's context. No stream source is offered, since openInputStream returns null.
 */
package com.gallevio.imagelib.camera;

import android.graphics.Bitmap;

import com.gallevio.imagelib.bitmap.BitmapProvider;
import com.gallevio.imagelib.bitmap.BitmapRequest;
import com.gallevio.imagelib.filter.filterinfo.IFilterInfo;

import java.io.FileInputStream;

final class FilterBitmapProvider implements BitmapProvider {
    final CameraPreivewFragment fragment;

    FilterBitmapProvider(CameraPreivewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final FileInputStream openInputStream() {
        return null;
    }

    @Override
    public final Bitmap loadBitmap(BitmapRequest request) {
        Bitmap b = null;
        IFilterInfo filter = request.filterInfo;
        // Any exception is printed and turns into a null bitmap instead of propagating.
        try {
            b = filter.getBitmap(this.fragment.getContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }
}
