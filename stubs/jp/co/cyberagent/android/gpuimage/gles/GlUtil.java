package jp.co.cyberagent.android.gpuimage.gles;

import android.opengl.GLES20;
import android.util.Log;

/**
 * Stand-in for the Grafika-style GL helpers (not served by any registry; one copy for the
 * {@code jp.co.cyberagent.android.gpuimage.gles} and {@code com.gallevio.baselib.gles} names):
 * GL error checks and shader programs, written from the app's callers.
 */
public final class GlUtil {
    private static final String TAG = "GlUtil";
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        android.opengl.Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    private GlUtil() {
    }

    /** Throws when GL reports an error after {@code op}. */
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new RuntimeException(op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    /** Logs and drops every pending GL error after {@code op}. */
    public static void clearGlError(String op) {
        int error;
        while ((error = GLES20.glGetError()) != GLES20.GL_NO_ERROR) {
            Log.w(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    static int createProgram(String vertexSource, String fragmentSource) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, vertexSource));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource));
        GLES20.glLinkProgram(program);
        checkGlError("glLinkProgram");
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        checkGlError("glCompileShader " + type);
        return shader;
    }
}
