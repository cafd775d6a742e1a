package com.gallevio.videolib.gl;

import java.nio.ByteBuffer;

/**
 * The source of a video's frames. Asked for the frame count of OVERLAY_CURVE, it answers with the
 * raw resource of the overlay's tone curve (0 for none).
 */
public interface FrameProvider {
    int OVERLAY_CURVE = -1;

    int createFrameTexture();

    int getFrameCount(int i);

    ByteBuffer[] getFrameImages();

    int[] getFrameSizes();

    boolean isFromBitmap();
}
