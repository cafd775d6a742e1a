package com.gallevio.imagelib.camera;

/**
 * Reports a tap-to-focus run: onFocusStart before the camera focuses, onFocusEnd when it is done.
 */
interface FocusCallback {
    void onFocusStart();

    void onFocusEnd();
}
