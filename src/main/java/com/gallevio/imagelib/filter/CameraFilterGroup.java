package com.gallevio.imagelib.filter;

import android.opengl.GLES20;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

/**
 * The live preview's filter: the chosen filters, then an optional dark corner (vignette), then a
 * last pass that writes into the renderer's target framebuffer, since a GPUImage group ends each
 * pass bound to the default framebuffer.
 */
public class CameraFilterGroup extends GPUImageFilterGroup {
    private final TargetPass targetPass = new TargetPass();
    private GPUImageVignetteFilter darkCorner;

    public CameraFilterGroup() {
        super();
        addFilter(targetPass);
    }

    /** Adds the filter before the dark corner and the target pass. */
    public void addPreviewFilter(GPUImageFilter filter) {
        List<GPUImageFilter> filters = getFilters();
        filters.add(filters.size() - (darkCorner != null ? 2 : 1), filter);
        updateMergedFilters();
    }

    /** Call before the group is initialised. */
    public void setDarkCorner(boolean enabled) {
        List<GPUImageFilter> filters = getFilters();
        if (enabled && darkCorner == null) {
            darkCorner = new GPUImageVignetteFilter();
            filters.add(filters.size() - 1, darkCorner);
        } else if (!enabled && darkCorner != null) {
            filters.remove(darkCorner);
            darkCorner = null;
        }
        updateMergedFilters();
    }

    /** The framebuffer the group's last pass draws into; 0 is the window. */
    public void setTargetFrameBuffer(int frameBuffer) {
        targetPass.frameBuffer = frameBuffer;
    }

    private static final class TargetPass extends GPUImageFilter {
        int frameBuffer;

        @Override
        protected void onDrawArraysPre() {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer);
        }
    }
}
