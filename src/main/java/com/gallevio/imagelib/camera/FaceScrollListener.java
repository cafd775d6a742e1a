package com.gallevio.imagelib.camera;

/**
 * Told when a sticker grid's scroll state changes.
 */
public interface FaceScrollListener {
    void onScrollStateChanged(int state);
}
