package jp.co.cyberagent.android.gpuimage;

/**
 * Stand-in for GPUImage's native YUV decoder (GPUImageNativeLibrary.YUVtoRBGA, whose
 * libyuv-decoder.so is built for Android and does not load on the JVM): the same NV21 to RGBA
 * conversion in Java, each int holding the bytes R, G, B, A in memory order, as GL reads them.
 */
public final class YuvDecoder {
    private YuvDecoder() {
    }

    public static void YUVtoRBGA(byte[] yuv, int width, int height, int[] out) {
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            int uvRow = frameSize + (j >> 1) * width;
            for (int i = 0; i < width; i++) {
                int y = Math.max((yuv[j * width + i] & 0xff) - 16, 0);
                int uvAt = uvRow + (i & ~1);
                int v = (yuv[uvAt] & 0xff) - 128;
                int u = (yuv[uvAt + 1] & 0xff) - 128;
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                out[j * width + i] = 0xff000000 | (b << 16) | (g << 8) | r;
            }
        }
    }

    private static int clamp(int value) {
        return Math.min(Math.max(value, 0), 262143) >> 10;
    }
}
