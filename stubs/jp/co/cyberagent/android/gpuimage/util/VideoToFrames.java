package jp.co.cyberagent.android.gpuimage.util;

/**
 * Stand-in for the video-to-frames decoder that the GL renderer may hold (not in GPUImage 2.1.0):
 * only the stop its caller makes; nothing here decodes, so there is nothing to end.
 */
public class VideoToFrames {
    public void stopDecode() {
    }
}
