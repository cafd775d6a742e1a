package com.gallevio.imagelib.camera;

/**
 * What CameraManager tells the bound preview view about the camera: the preview size and sensor
 * orientation once a preview starts, a focus interaction that cancels the pending focus reset, and
 * a camera that failed to open or start.
 */
interface VideoSizeCallback {
    void onSizeChanged(int videoWidth, int videoHeight, int orientation);

    void cancelCallbacks();

    void onError();
}
