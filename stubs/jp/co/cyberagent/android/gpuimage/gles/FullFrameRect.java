package jp.co.cyberagent.android.gpuimage.gles;

import java.nio.FloatBuffer;

/**
 * Stand-in for the Grafika-style full-screen quad (see {@link GlUtil}): draws a texture over the
 * whole viewport with a {@link Texture2dProgram}.
 */
public final class FullFrameRect {
    private static final FloatBuffer VERTICES = Drawable2d.buffer(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f);
    private static final FloatBuffer TEX_COORDS = Drawable2d.buffer(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f);
    private Texture2dProgram program;

    public FullFrameRect(Texture2dProgram program) {
        this.program = program;
    }

    public int createTextureObject() {
        return program.createTextureObject();
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        program.draw(GlUtil.IDENTITY_MATRIX, VERTICES, 4, textureId, texMatrix, TEX_COORDS);
    }

    /** Deletes the program; {@code doEglCleanup} false means the EGL context is already gone. */
    public void release(boolean doEglCleanup) {
        if (program != null && doEglCleanup) {
            program.release();
        }
        program = null;
    }
}
