package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Base of the face-shaping filters: each warps up to MAX_FACES faces in one pass, keeping its
 * per-face values in arrays that are sent to the shader's uniform arrays before each draw.
 * Coordinates are in the 0..1 texture space of the frame.
 */
public class GPUImageFaceWarpFilter extends GPUImageFilter {
    public static final int MAX_FACES = 4;

    private int faceCountLocation;
    private int aspectRatioLocation;
    int faceCount;
    float aspectRatio = 1f;

    GPUImageFaceWarpFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        faceCountLocation = GLES20.glGetUniformLocation(getProgram(), "faceCount");
        aspectRatioLocation = GLES20.glGetUniformLocation(getProgram(), "aspectRatio");
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        aspectRatio = height == 0 ? 1f : (float) width / height;
    }

    /** Faces beyond the count keep their last values but are not drawn. */
    public void setFaceCount(int count) {
        faceCount = Math.min(Math.max(count, 0), MAX_FACES);
    }

    int location(String name) {
        return GLES20.glGetUniformLocation(getProgram(), name);
    }

    /** Sends the face count, the aspect ratio and the subclass's arrays just before drawing. */
    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        GLES20.glUniform1i(faceCountLocation, faceCount);
        GLES20.glUniform1f(aspectRatioLocation, aspectRatio);
        uploadFaces();
    }

    void uploadFaces() {
    }

    static void uniform1(int location, float[] values) {
        GLES20.glUniform1fv(location, values.length, FloatBuffer.wrap(values));
    }

    static void uniform2(int location, float[] values) {
        GLES20.glUniform2fv(location, values.length / 2, FloatBuffer.wrap(values));
    }

    /** Shader code that moves p by the pull of point c within radius r, shared by the filters. */
    static final String WARP_FUNCTIONS = ""
            + "uniform int faceCount;\n"
            + "uniform highp float aspectRatio;\n"
            + "highp float dist(vec2 a, vec2 b) {\n"
            + "    return distance(vec2(a.x * aspectRatio, a.y), vec2(b.x * aspectRatio, b.y));\n"
            + "}\n"
            + "highp vec2 pull(vec2 p, vec2 c, vec2 shift, float r) {\n"
            + "    float d = dist(p, c);\n"
            + "    if (r > 0.0 && d < r) {\n"
            + "        float w = 1.0 - d / r;\n"
            + "        p = p - shift * w * w;\n"
            + "    }\n"
            + "    return p;\n"
            + "}\n";
}
