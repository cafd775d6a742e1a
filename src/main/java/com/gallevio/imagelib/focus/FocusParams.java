/*
 * Holds either a circular region (mode 1) or a linear band (mode 2) in view coordinates, together
 * with the view width they were measured in, and renders that region as a depth-of-field blur on a
 * photo. loadScaledUri decodes the photo at each sample size in turn and passes the first
 * successful decode to saveFocusImage. saveFocusImage blurs the bitmap through applyFocusBlur and
 * writes it as a JPEG into the library work directory. applyFocusBlur maps the stored view-space
 * values onto the image by multiplying them by bitmap width / referenceWidth. One of the two
 * setters must run first: in mode 0 the bitmap passes through unblurred.
 */
package com.gallevio.imagelib.focus;

import android.graphics.Bitmap;
import android.net.Uri;

import com.gallevio.baselib.common.AppContext;
import com.gallevio.imagelib.ImageLibrary;
import com.gallevio.imagelib.util.BitmapHelper;
import com.gallevio.imagelib.util.BitmapStore;

import java.util.Calendar;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageDepthOfFieldFilter;

public final class FocusParams {
    /**
     * 0 means no region is set; the circle setter makes it 1 and the linear setter makes it 2, and
     * applyFocusBlur filters only for 1 or 2.
     */
    private int mode = 0;

    private float centerX;
    private float centerY;
    /**
     * Divides the bitmap width to get the scale factor, so it must be nonzero for the scaled
     * values to be finite.
     */
    private float referenceWidth;

    private float radius;

    private float angle;
    /**
     * Band thickness for linear mode; applyFocusBlur reads it as this.height because a local
     * variable there holds the bitmap height.
     */
    private float height;

    public final void setCircleParams(float centerX, float centerY, float radius, float referenceWidth) {
        mode = 1;

        this.centerX = centerX;
        this.centerY = centerY;

        this.radius = radius;
        this.referenceWidth = referenceWidth;
    }

    public final void setLinearParams(float centerX, float centerY, float angle, float height, float referenceWidth) {
        mode = 2;

        this.centerX = centerX;
        this.centerY = centerY;

        this.angle = angle;
        this.height = height;
        this.referenceWidth = referenceWidth;
    }

    public final int getMode() {
        return mode;
    }

    public final float getCenterX() {
        return centerX;
    }

    public final float getCenterY() {
        return centerY;
    }

    public final float getAngle() {
        return angle;
    }

    public final float getRadius() {
        return radius;
    }

    public final float getHeight() {
        return height;
    }

    public final Uri loadScaledUri(String photoPath) {
        // Each entry is tried in order as the decode size; a null or empty array gives null.
        Integer[] sizes = ImageLibrary.getInstance().getSampleSizes(AppContext.getContext(), photoPath);
        if (null == sizes || sizes.length == 0) {
            return null;
        }
        Bitmap load = null;
        Uri uri = null;
        int idx = 0;
        while (idx < sizes.length) {
            try {
                load = BitmapStore.decodeBitmap(AppContext.getContext(), photoPath, sizes[idx], sizes[idx] * sizes[idx]);
                uri = saveFocusImage(load, true);
            } catch (OutOfMemoryError e) {
                // OutOfMemoryError and IllegalArgumentException move on to the next size, any
                // other exception ends with null, and running out of sizes also gives null.
                ++idx;
                continue;
            } catch (IllegalArgumentException arg) {
                ++idx;
                arg.printStackTrace();
                continue;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            } finally {
                // The finally block runs on every path, including the return below, so each
                // decoded source is recycled after its blurred copy has been saved.
                BitmapHelper.recycle(load);
                System.gc();
            }
            return uri;
        }
        return null;
    }

    public final Uri saveFocusImage(Bitmap bitmap, boolean save) throws OutOfMemoryError, Exception {
        String fileName = ".PhotoGrid_focus_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
        String newPath =ImageLibrary.getInstance().getWorkPath(AppContext.getContext()).concat(ImageLibrary.getSubDir());
        AppContext.getContext();
        // With save false the bitmap is written unblurred.
        if (save) {
            bitmap = applyFocusBlur(bitmap);
        }
        return BitmapStore.saveBitmap(bitmap, newPath, fileName, Bitmap.CompressFormat.JPEG);
    }

    public final Bitmap applyFocusBlur(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Example: bitmap width 2000 and referenceWidth 1000 give 2, so center (300, 400) becomes
        // (600, 800) and a radius of 100 becomes 200.
        float scaleRate = width / referenceWidth;
        float scaledCenterX = centerX * scaleRate;
        float scaledCenterY = centerY * scaleRate;
        GPUImage gpuImage = new GPUImage(AppContext.getContext());
        gpuImage.setImage(bitmap);

        GPUImageDepthOfFieldFilter filter = new GPUImageDepthOfFieldFilter();
        filter.setOverrideDimension(width, height);

        Bitmap output = null;
        if (mode == 1) {
            filter.setCircleFilterParameter(radius * scaleRate, scaledCenterX, scaledCenterY);
            gpuImage.setFilter(filter);
            output = gpuImage.getBitmapWithFilterApplied();
        } else if (mode == 2) {
            filter.setLinearFilterParameter(this.height * scaleRate, scaledCenterX, scaledCenterY, angle);
            gpuImage.setFilter(filter);
            output = gpuImage.getBitmapWithFilterApplied();
        }
        // Mode 0, or a null result from the filter, returns the input bitmap unchanged.
        if (null != output) {
            return output;
        } else {
            return bitmap;
        }
    }
}
