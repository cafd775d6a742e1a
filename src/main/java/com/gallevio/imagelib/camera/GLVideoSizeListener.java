/*
 * Does the same size handling as the controller-based listener, but for the GL pipeline. It reads
 * the surface height from the render thread and sets the rotation there, and passes the sizes to
 * the GL view. It computes a preview width that fits the surface height and snaps an unsupported
 * size to the widest supported one with the same aspect ratio. It then sets the shared
 * FilterSelection type, completes the capture listener and reports to ImageLibrary. Collaborators
 * are held weakly, and the capture listener and handler arrive through setters.
 */
package com.gallevio.imagelib.camera;

import android.hardware.Camera;
import android.os.Handler;

import com.gallevio.baselib.common.AppContext;
import com.gallevio.imagelib.ImageLibrary;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

final class GLVideoSizeListener implements VideoSizeCallback {
    private WeakReference<CameraManager> cameraHolder;
    private WeakReference<Runnable> runnable;
    private WeakReference<CaptureResultListener> captureListener;
    private WeakReference<Handler> handler;
    private WeakReference<CameraRenderThread> renderer;
    private WeakReference<CameraGLView> view;

    public GLVideoSizeListener(CameraGLView view, CameraRenderThread renderer,
            CameraManager cameraHolder, Runnable runnable) {
        this.view = new WeakReference<>(view);
        this.renderer = new WeakReference<>(renderer);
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

        // Integer arithmetic: 1280x720 on a 720-pixel-wide display gives 1280; a zero height
        // throws ArithmeticException.
        int showWidth = videoWidth * AppContext.getContext().getResources().getDisplayMetrics().widthPixels / videoHeight;
        int previewWidth = videoWidth;
        if (null != renderer.get()) {
            // Surface height 1000 with showWidth 1280 and width 1280 gives 1280*1000/1280 = 1000.
            if (renderer.get().getSurfaceHeight() < showWidth) {
                previewWidth = videoWidth * renderer.get().getSurfaceHeight() / showWidth;
            }
        }

        // The preview width is computed before this check, but nothing is applied or reported
        // without a camera.
        if (cameraHolder.get() == null) {
            return;
        }

        // Approximate to a supported size with the same ratio
        List<Camera.Size> supportedVideoSizes = cameraHolder.get().getParameters().getSupportedVideoSizes();
        if (supportedVideoSizes != null) {

            boolean found = false;
            for (int i = 0; i < supportedVideoSizes.size(); i++) {
                if (videoWidth == supportedVideoSizes.get(i).width &&
                        videoHeight == supportedVideoSizes.get(i).height) {
                    found = true;
                    break;
                }
            }

            if (!found) {
                // If 640x480 is not offered but 800x600 and 1024x768 are, both match 4:3 exactly
                // and 1024x768 wins as the wider. With no match the requested size stays.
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
                    // A snapped size also resets the preview width to the full target width.
                    previewWidth = targetWidth;
                    videoHeight = targetHeight;
                }
            }
        }

        // The rotation comes first: the stored size is turned by the camera's orientation.
        if ((renderer.get() != null) && (cameraHolder.get() != null)) {
            renderer.get().setCameraRotation(vo, cameraHolder.get().isFrontFacing());
        }
        if (view.get() != null) {
            // The final height serves as both the video and preview height.
            view.get().setVideoSize(videoWidth, videoHeight, previewWidth, videoHeight);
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

        // The listener completes before the size is reported to ImageLibrary.
        if ((captureListener != null) && (captureListener.get() != null)) {
            captureListener.get().onComplete();
        }

        ImageLibrary.getInstance().setVideoInfo(videoWidth, videoHeight, previewIndex);
    }

    @Override
    public final void cancelCallbacks() {
        // Removes whatever runnable the weak reference still holds, once a handler has been set.
        if (handler != null && handler.get() != null) {
            handler.get().removeCallbacks(runnable.get());
        }
    }

    @Override
    public final void onError() {
        // Message-less IOException; does nothing before setCaptureListener.
        if ((captureListener != null) && (captureListener.get() != null)) {
            captureListener.get().onFailure(new IOException());
        }
    }
}
