/*
 * Enlarges eyes for up to MAX_FACES faces. Callers set a scale and, per face, eye centres and a
 * radius, then call updateEyePoints to copy the centres into the sent arrays that uploadFaces
 * passes to the shader before each draw. The copy and the upload both lock sentLeft, so one draw
 * never mixes left centres from one update with right centres from another. Scale and radii skip
 * that step and are sent from their fields.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.PointF;

/**
 * Enlarges both eyes of each face: inside an eye's radius every sample is pulled toward the eye
 * centre by 1 - scale * (r / radius - 1)^2, which is 1 - scale at the centre and 1 at the rim.
 */
public class GPUImageBigEyeFilter extends GPUImageFaceWarpFilter {
    /**
     * With scaleRatio 0.5, a pixel at the centre samples halfway to it (a = 0.5), and one at half
     * the radius samples at a = 1 − 0.5 × 0.25 = 0.875 of its offset, which magnifies the eye.
     */
    private static final String SHADER = ""
            + "precision highp float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float scaleRatio;\n"
            + "uniform highp vec2 leftEyeCenter[4];\n"
            + "uniform highp vec2 rightEyeCenter[4];\n"
            + "uniform highp float radius[4];\n"
            + WARP_FUNCTIONS
            + "vec2 enlarge(vec2 c, vec2 p, float r) {\n"
            + "    float d = dist(p, c);\n"
            + "    if (d < r) {\n"
            + "        float a = 1.0 - scaleRatio * pow(d / r - 1.0, 2.0);\n"
            + "        p = c + a * (p - c);\n"
            + "    }\n"
            + "    return p;\n"
            + "}\n"
            + "void main() {\n"
            + "    vec2 p = textureCoordinate;\n"
            + "    for (int i = 0; i < 4; i++) {\n"
            + "        if (i < faceCount) {\n"
            + "            p = enlarge(leftEyeCenter[i], p, radius[i]);\n"
            + "            p = enlarge(rightEyeCenter[i], p, radius[i]);\n"
            + "        }\n"
            + "    }\n"
            + "    gl_FragColor = texture2D(inputImageTexture, p);\n"
            + "}\n";

    private float scale;
    /**
     * Two floats per face, x then y: face 2 uses indices 4 and 5.
     */
    private final float[] leftCenters = new float[MAX_FACES * 2];
    private final float[] rightCenters = new float[MAX_FACES * 2];
    private final float[] radii = new float[MAX_FACES];
    private final float[] sentLeft = new float[MAX_FACES * 2];
    private final float[] sentRight = new float[MAX_FACES * 2];

    public GPUImageBigEyeFilter() {
        super(SHADER);
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setLeftCenter(int face, PointF center) {
        leftCenters[face * 2] = center.x;
        leftCenters[face * 2 + 1] = center.y;
    }

    public void setRightCenter(int face, PointF center) {
        rightCenters[face * 2] = center.x;
        rightCenters[face * 2 + 1] = center.y;
    }

    /**
     * A radius of 0 leaves that face's eyes unchanged, because the shader's d < r test never
     * holds.
     */
    public void setRadius(int face, float radius) {
        radii[face] = radius;
    }

    /** Makes the centres set so far the ones the next frame draws with. */
    public void updateEyePoints() {
        synchronized (sentLeft) {
            System.arraycopy(leftCenters, 0, sentLeft, 0, sentLeft.length);
            System.arraycopy(rightCenters, 0, sentRight, 0, sentRight.length);
        }
    }

    @Override
    void uploadFaces() {
        android.opengl.GLES20.glUniform1f(location("scaleRatio"), scale);
        synchronized (sentLeft) {
            uniform2(location("leftEyeCenter"), sentLeft);
            uniform2(location("rightEyeCenter"), sentRight);
        }
        // Radii are sent straight from the field, so a new radius applies without updateEyePoints.
        uniform1(location("radius"), radii);
    }
}
