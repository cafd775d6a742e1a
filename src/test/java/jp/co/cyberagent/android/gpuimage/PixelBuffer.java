package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;
import android.opengl.GLSurfaceView;

/**
 * Stand-in, on the test classpath only, for GPUImage's offscreen surface under Robolectric: the device's
 * EGL 1.0 driver behind the real one is native and does not load on the JVM. It drives the renderer as the
 * real surface does (created, sized, two frames drawn), with GL calls that do nothing, and hands back a
 * bitmap of its size that carries no pixels. The app's own build keeps GPUImage's PixelBuffer.
 */
public class PixelBuffer {
    private final int width;
    private final int height;
    private GLSurfaceView.Renderer renderer;

    public PixelBuffer(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void setRenderer(GLSurfaceView.Renderer renderer) {
        this.renderer = renderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, width, height);
    }

    public Bitmap getBitmap() {
        renderer.onDrawFrame(null);
        renderer.onDrawFrame(null);
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public void destroy() {
        renderer.onDrawFrame(null);
    }
}
