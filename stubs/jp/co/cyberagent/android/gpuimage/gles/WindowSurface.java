package jp.co.cyberagent.android.gpuimage.gles;

import android.opengl.EGLSurface;
import android.view.Surface;

/**
 * Stand-in for the Grafika-style window surface (see {@link GlUtil}): an EGL surface over a
 * {@link Surface}, {@code SurfaceHolder} or {@code SurfaceTexture} of an {@link EglCore}.
 */
public final class WindowSurface {
    private final EglCore eglCore;
    private final Object surface;
    private final boolean releaseSurface;
    private EGLSurface eglSurface;

    public WindowSurface(EglCore eglCore, Object surface, boolean releaseSurface) {
        this.eglCore = eglCore;
        this.surface = surface;
        this.releaseSurface = releaseSurface;
        eglSurface = eglCore.createWindowSurface(surface);
    }

    public void makeCurrent() {
        eglCore.makeCurrent(eglSurface);
    }

    public boolean swapBuffers() {
        return eglCore.swapBuffers(eglSurface);
    }

    public void setPresentationTime(long nanos) {
        eglCore.setPresentationTime(eglSurface, nanos);
    }

    public void release() {
        eglCore.releaseSurface(eglSurface);
        eglSurface = null;
        if (releaseSurface && surface instanceof Surface) {
            ((Surface) surface).release();
        }
    }
}
