package com.gallevio.imagelib.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.util.ArrayList;
import java.util.List;

import comroidapp.baselib.util.DebugLog;

/**
 * The app's one camera, over the Camera1 API: opens the front or back camera, picks the preview
 * size, runs the preview into a SurfaceTexture with a frame callback, and tells the bound view its
 * size and orientation through a VideoSizeCallback. Also tap-to-focus, zoom and flash.
 * State 1 is the front camera and 2 the back one, as getState and the view's video info count.
 */
public final class CameraManager {
    public static final int STATE_FRONT = 1;
    public static final int STATE_BACK = 2;

    /** The feature numbers supportsFeature takes. */
    public static final int FEATURE_FOCUS_AREA = 1;
    public static final int FEATURE_ZOOM = 2;
    public static final int FEATURE_FLASH = 3;

    private static final int DEFAULT_WIDTH = 1280;
    private static final int DEFAULT_HEIGHT = 720;

    private static CameraManager instance;

    private Camera camera;
    private Camera.Parameters parameters;
    private int cameraId = -1;
    private int facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
    private int orientation = 90;
    private int previewWidth = DEFAULT_WIDTH;
    private int previewHeight = DEFAULT_HEIGHT;
    private int outputWidth, outputHeight;
    private int mode = 1;
    private boolean previewing;
    private boolean previewEnabled;
    private boolean wideSelection;
    private boolean focusLocked;
    private boolean resetting;
    private String rendererName;
    private VideoSizeCallback videoSizeListener;
    private SurfaceTexture surfaceTexture;
    private Camera.PreviewCallback previewCallback;

    private CameraManager() {
    }

    public static synchronized CameraManager getInstance() {
        if (instance == null) {
            instance = new CameraManager();
        }
        return instance;
    }

    public final void setVideoSizeListener(VideoSizeCallback listener) {
        videoSizeListener = listener;
    }

    /** Frames reach the preview callback only while this is on. */
    public final void setPreviewEnabled(boolean enabled) {
        synchronized (this) {
            previewEnabled = enabled;
            if (camera != null && previewing) {
                camera.setPreviewCallback(enabled ? previewCallback : null);
            }
        }
    }

    /** True picks 16:9 preview sizes, false 4:3 ones. */
    public final void setSelectionMode(boolean wide) {
        wideSelection = wide;
    }

    public final void setOutputSize(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    public final void setRendererName(String name) {
        rendererName = name;
    }

    public final String getRendererName() {
        return rendererName;
    }

    public final void setCameraMode(int mode) {
        this.mode = mode;
    }

    public final int getMode() {
        return mode;
    }

    public final int getState() {
        return isFrontFacing() ? STATE_FRONT : STATE_BACK;
    }

    /**
     * Opens the camera of the current facing when none is open (the other one if this device has
     * only that), sets the preview size nearest to width x height, and starts the preview into the
     * texture. The view learns the size and orientation through onSizeChanged; a camera that is
     * missing or fails gets onError and the preview stays off.
     */
    public final synchronized void startPreview(SurfaceTexture texture, int width, int height, Camera.PreviewCallback callback) {
        surfaceTexture = texture;
        previewCallback = callback;
        try {
            if (camera == null) {
                openCamera();
            } else if (previewing) {
                // a running preview takes no new texture
                camera.stopPreview();
            }
            Camera.Size size = findPreviewSize(width, height);
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(parameters);
            parameters = camera.getParameters();
            Camera.Size previewSize = parameters.getPreviewSize();
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
            camera.setPreviewTexture(texture);
            camera.setPreviewCallback(previewEnabled ? callback : null);
            camera.startPreview();
            previewing = true;
        } catch (Exception e) {
            DebugLog.error("camera start failed", e);
            close();
            if (videoSizeListener != null) {
                videoSizeListener.onError();
            }
            return;
        }
        if (videoSizeListener != null) {
            videoSizeListener.onSizeChanged(previewWidth, previewHeight, orientation);
        }
    }

    private void openCamera() {
        int count = Camera.getNumberOfCameras();
        if (count == 0) {
            throw new IllegalStateException("no camera");
        }
        int id = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                id = i;
                break;
            }
        }
        Camera.getCameraInfo(id, info);
        camera = Camera.open(id);
        if (camera == null) {
            throw new IllegalStateException("camera " + id + " did not open");
        }
        cameraId = id;
        facing = info.facing;
        orientation = info.orientation;
        parameters = camera.getParameters();
        focusLocked = false;
        resetting = false;
    }

    /**
     * The supported preview size equal to width x height, else the largest one of the selection
     * mode's aspect ratio, else the one whose ratio is nearest. Null while no camera is open.
     */
    public final Camera.Size findPreviewSize(int width, int height) {
        if (parameters == null) {
            return null;
        }
        List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        float ratio = wideSelection ? 16f / 9f : 4f / 3f;
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (size.width == width && size.height == height) {
                return size;
            }
            if (Math.abs((float) size.width / size.height - ratio) < 0.01f
                    && (best == null || size.width > best.width)) {
                best = size;
            }
        }
        if (best == null) {
            float nearest = Float.MAX_VALUE;
            for (Camera.Size size : sizes) {
                float diff = Math.abs((float) size.width / size.height - ratio);
                if (diff < nearest) {
                    nearest = diff;
                    best = size;
                }
            }
        }
        return best;
    }

    public final synchronized void stopPreview() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
        }
        previewing = false;
    }

    /** Stops the frames and the preview but keeps the camera, so the last frame stays. */
    public final void pause() {
        stopPreview();
    }

    /** Also cancels the view's pending focus reset, which needs an open camera. */
    public final synchronized void releaseCamera() {
        if (videoSizeListener != null) {
            videoSizeListener.cancelCallbacks();
        }
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
            parameters = null;
        }
    }

    public final void close() {
        releaseCamera();
    }

    /** Closes this camera and starts the other one's preview into the same texture. */
    public final synchronized void switchCamera() {
        facing = isFrontFacing() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        if (camera != null) {
            releaseCamera();
            if (surfaceTexture != null) {
                startPreview(surfaceTexture, previewWidth, previewHeight, previewCallback);
            }
        }
    }

    public final boolean isPreviewing() {
        return previewing;
    }

    public final Camera.Parameters getParameters() {
        return camera != null ? parameters : null;
    }

    public final int getPreviewWidth() {
        return previewWidth;
    }

    public final int getPreviewHeight() {
        return previewHeight;
    }

    public final int getCameraId() {
        return cameraId;
    }

    public final int getCameraFacing() {
        return facing;
    }

    public final boolean isFrontFacing() {
        return facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    public final int getCameraOrientation() {
        return orientation;
    }

    /** The front camera shows the user's face, which the face effects track. */
    public final boolean isFaceTracking() {
        return isFrontFacing();
    }

    public final boolean isBeautySupported() {
        return isFrontFacing() && CameraFeatureChecker.isSupported();
    }

    public final boolean supportsFeature(int feature) {
        switch (feature) {
            case FEATURE_FOCUS_AREA:
                return isFocusSupported();
            case FEATURE_ZOOM:
                return isZoomSupported();
            case FEATURE_FLASH:
                Camera.Parameters params = getParameters();
                List<String> modes = params != null ? params.getSupportedFlashModes() : null;
                return modes != null && modes.contains(Camera.Parameters.FLASH_MODE_TORCH);
            default:
                return false;
        }
    }

    public final synchronized void setFlash(boolean on) {
        if (supportsFeature(FEATURE_FLASH)) {
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    public final boolean isFocusSupported() {
        Camera.Parameters params = getParameters();
        return params != null && params.getMaxNumFocusAreas() > 0;
    }

    public final boolean isFocusLocked() {
        return focusLocked;
    }

    /**
     * Focuses (and meters) on the given areas in the camera's -1000..1000 space. The callback's
     * onFocusStart comes first and onFocusEnd when the camera reports the focus done; the focus
     * stays locked until resetFocus.
     */
    public final synchronized void focus(Rect focusRect, Rect meteringRect, final FocusCallback callback) {
        if (!isFocusSupported()) {
            return;
        }
        callback.onFocusStart();
        camera.cancelAutoFocus();
        List<Camera.Area> focusAreas = new ArrayList<>();
        focusAreas.add(new Camera.Area(focusRect, 1000));
        parameters.setFocusAreas(focusAreas);
        if (parameters.getMaxNumMeteringAreas() > 0) {
            List<Camera.Area> meteringAreas = new ArrayList<>();
            meteringAreas.add(new Camera.Area(meteringRect, 1000));
            parameters.setMeteringAreas(meteringAreas);
        }
        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        camera.setParameters(parameters);
        focusLocked = true;
        camera.autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                callback.onFocusEnd();
            }
        });
    }

    /** Drops the tapped focus area and returns to continuous focus. */
    public final synchronized void resetFocus() {
        focusLocked = false;
        if (camera == null || !isFocusSupported()) {
            return;
        }
        camera.cancelAutoFocus();
        parameters.setFocusAreas(null);
        parameters.setMeteringAreas(null);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
    }

    public final boolean isZoomSupported() {
        Camera.Parameters params = getParameters();
        return params != null && params.isZoomSupported();
    }

    public final int getMaxZoom() {
        return isZoomSupported() ? parameters.getMaxZoom() : 1;
    }

    public final int getCurrentZoom() {
        return isZoomSupported() ? parameters.getZoom() : 1;
    }

    /** Zooms to the step, kept within 0 and the camera's largest. */
    public final synchronized void setZoom(int zoom) {
        if (isZoomSupported()) {
            parameters.setZoom(Math.max(0, Math.min(zoom, parameters.getMaxZoom())));
            camera.setParameters(parameters);
        }
    }

    /** Zooms all the way out; isResetting then says whether the zoom had to move. */
    public final synchronized void resetZoom() {
        resetting = false;
        if (isZoomSupported() && parameters.getZoom() != 0) {
            parameters.setZoom(0);
            camera.setParameters(parameters);
            resetting = true;
        }
    }

    public final boolean isResetting() {
        return resetting;
    }
}
