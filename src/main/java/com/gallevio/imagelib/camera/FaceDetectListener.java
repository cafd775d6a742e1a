package com.gallevio.imagelib.camera;

/**
 * Set on the preview view and handed to its face-detection session.
 */
public interface FaceDetectListener {
}
