/*
 * Takes a camera-reported video size and computes a preview width that fits the surface height. If
 * the camera does not offer that exact size, it snaps to the widest supported size with the same
 * aspect ratio. It then pushes the rotation and sizes to the renderer, sets the shared
 * FilterSelection type by camera facing, tells the capture listener it is done and reports to
 * ImageLibrary. Every collaborator is held through a weak reference, so a collected one only skips
 * its step. The capture listener and handler are set through setters after construction and stay
 * null until then.
 */
package com.gallevio.imagelib.camera;

import android.hardware.Camera;
import android.os.Handler;

import com.gallevio.baselib.common.AppContext;
import com.gallevio.imagelib.ImageLibrary;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

final class CameraVideoSizeListener implements VideoSizeCallback {
    /**
     * Weak references do not keep the camera, views or listener alive; each use re-reads get(),
     * which may return null.
     */
    private WeakReference<CameraManager> cameraHolder;
    private WeakReference<Runnable> runnable;
    private WeakReference<CaptureResultListener> captureListener;
    private WeakReference<Handler> handler;
    private WeakReference<CameraController> renderer;
    private WeakReference<CameraGlRenderer> viewInfo;

    public CameraVideoSizeListener(CameraController renderer, CameraGlRenderer viewInfo,
            CameraManager cameraHolder, Runnable runnable) {
        this.renderer = new WeakReference<>(renderer);
        this.viewInfo = new WeakReference<>(viewInfo);
        this.cameraHolder = new WeakReference<>(cameraHolder);
        this.runnable = new WeakReference<>(runnable);
    }

    public final void setCaptureListener(CaptureResultListener listener) {
        captureListener = new WeakReference<>(listener);
    }

    public final void setHandler(Handler handler) {
        this.handler = new WeakReference<>(handler);
    }

    @Override
    public final void onSizeChanged(int videoWidth, int videoHeight, int vo) {

        // Scales the video width by the display width over the video height, using integer
        // division: 1920x1080 on a 1080-pixel-wide display gives 1920. A zero video height throws
        // ArithmeticException, and this happens before the camera check below.
        int showWidth = videoWidth * AppContext.getContext().getResources().getDisplayMetrics().widthPixels / videoHeight;
        // Without a camera nothing is rotated, sized or reported.
        if (cameraHolder.get() == null) {
            return;
        }
        int previewWidth = videoWidth;

        if (viewInfo.get() != null) {
            // Shrinks the preview width in proportion when the surface is shorter than showWidth:
            // surface height 1600, showWidth 1920 and video width 1920 give 1920*1600/1920 = 1600.
            if (viewInfo.get().getSurfaceHeight() < showWidth) {
                previewWidth = videoWidth * viewInfo.get().getSurfaceHeight() / showWidth;
            }
        }
        // Approximate to a supported size with the same ratio
        List<Camera.Size> supportedVideoSizes = cameraHolder.get().getParameters().getSupportedVideoSizes();
        if (supportedVideoSizes != null) {

            boolean found = false;
            // Exact width-and-height match; when one is found the requested size is kept
            // unchanged.
            for (int i = 0; i < supportedVideoSizes.size(); i++) {
                if (videoWidth == supportedVideoSizes.get(i).width &&
                        videoHeight == supportedVideoSizes.get(i).height) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                // Float ratios are compared exactly, and correctly rounded division makes equal
                // fractions match: 1280/720 equals 1920/1080. Among matches the widest wins, and
                // with no match targetWidth stays 0 and the size is left as requested.
                float targetRatio = (float) videoWidth / videoHeight;
                int targetWidth = 0;
                int targetHeight = 0;
                for (int i = 0; i < supportedVideoSizes.size(); i++) {
                    if (targetRatio == (float) supportedVideoSizes.get(i).width /
                            supportedVideoSizes.get(i).height) {
                        if (supportedVideoSizes.get(i).width > targetWidth) {
                            targetWidth = supportedVideoSizes.get(i).width;
                            targetHeight = supportedVideoSizes.get(i).height;
                        }
                    }
                }

                if (targetWidth > 0) {
                    videoWidth = targetWidth;
                    // A snapped size also resets the preview width to the full target width,
                    // replacing the surface-based reduction above.
                    previewWidth = targetWidth;
                    videoHeight = targetHeight;
                }
            }
        }

        // The rotation comes first: the stored sizes are turned by the camera's orientation.
        if (viewInfo.get() != null && cameraHolder.get() != null) {
            viewInfo.get().setRotation(vo, cameraHolder.get().isFrontFacing());
        }
        if (renderer.get() != null) {
            // The final height is passed as both the video height and the preview height.
            CameraController.updateSizes(renderer.get(), videoWidth, videoHeight, previewWidth, videoHeight);
        }

        int previewIndex;
        // Front camera: default filter type and preview index 1. Back camera: the selected index
        // and preview index 2.
        if (cameraHolder.get().isFrontFacing()) {
            FilterSelection.selType = FilterSelection.defaultType;
            previewIndex = 1;
        }
        else {
            FilterSelection.selType = FilterSelection.selectedIndex;
            previewIndex = 2;
        }

        // The listener is null until setCaptureListener is called.
        if (captureListener != null && captureListener.get() != null) {
            captureListener.get().onComplete();
        }

        // Reported last, after the listener completion.
        ImageLibrary.getInstance().setVideoInfo(videoWidth, videoHeight, previewIndex);
    }

    /**
     * Removes the stored runnable only when a handler has been set and both references are still
     * live.
     */
    @Override
    public final void cancelCallbacks() {
        if (handler != null && handler.get() != null) {
            if (runnable.get() != null) {
                handler.get().removeCallbacks(runnable.get());
            }
        }
    }

    /**
     * Reports a message-less IOException; does nothing before setCaptureListener.
     */
    @Override
    public final void onError() {
        if (captureListener != null && captureListener.get() != null) {
            captureListener.get().onFailure(new IOException());
        }
    }
}
