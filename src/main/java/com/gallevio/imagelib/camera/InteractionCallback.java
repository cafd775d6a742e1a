package com.gallevio.imagelib.camera;

/**
 * Kept by the preview for its host; the camera code only stores and returns it.
 */
public interface InteractionCallback {
}
