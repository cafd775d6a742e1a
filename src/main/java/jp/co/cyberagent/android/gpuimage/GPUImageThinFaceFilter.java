/*
 * Builds a face-slimming warp shader and holds its per-face inputs on the CPU side until
 * uploadFaces sends them all as uniforms. Callers fill one face slot at a time through the
 * setters, each writing at an offset set by the face index. For each face below faceCount, the
 * shader then applies pull once per cheek contour point on each side, passing a displacement from
 * that point toward the head centre times scale.
 */
package jp.co.cyberagent.android.gpuimage;

import android.graphics.RectF;
import android.opengl.GLES20;

/**
 * Slims each face: the four points of each cheek contour pull the pixels around them toward the
 * centre of the head, by scale within the face's radius. In landscape (portrait false) the pull
 * is halved, since the face then crosses the short side of the frame.
 */
public class GPUImageThinFaceFilter extends GPUImageFaceWarpFilter {
    /**
     * Face i's points sit at indices i*4 to i*4+3 of each contour array, so uniform sizes of 16
     * and 4 limit the shader to 4 faces. Each pull takes the previous result as input, so the
     * warps of nearby points add up.
     */
    private static final String SHADER = ""
            + "precision highp float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp float scale;\n"
            + "uniform highp vec2 rightContour[16];\n"
            + "uniform highp vec2 leftContour[16];\n"
            + "uniform highp vec2 headCenter[4];\n"
            + "uniform highp float radius[4];\n"
            + WARP_FUNCTIONS
            + "void main() {\n"
            + "    vec2 p = textureCoordinate;\n"
            + "    for (int i = 0; i < 4; i++) {\n"
            + "        if (i < faceCount) {\n"
            + "            for (int k = 0; k < 4; k++) {\n"
            + "                vec2 r = rightContour[i * 4 + k];\n"
            + "                vec2 l = leftContour[i * 4 + k];\n"
            + "                p = pull(p, r, (headCenter[i] - r) * scale, radius[i]);\n"
            + "                p = pull(p, l, (headCenter[i] - l) * scale, radius[i]);\n"
            + "            }\n"
            + "        }\n"
            + "    }\n"
            + "    gl_FragColor = texture2D(inputImageTexture, p);\n"
            + "}\n";

    private float scale;
    /**
     * Holds 8 floats per face: 4 points as x, y pairs, starting at face*8.
     */
    private final float[] rightContour = new float[MAX_FACES * 8];
    private final float[] leftContour = new float[MAX_FACES * 8];
    private final float[] headCenters = new float[MAX_FACES * 2];
    private final float[] radii = new float[MAX_FACES];

    public GPUImageThinFaceFilter() {
        super(SHADER);
    }

    public void setScale(boolean portrait, float scale) {
        // For example, a scale of 0.2 becomes 0.1 when portrait is false.
        this.scale = portrait ? scale : scale / 2f;
    }

    public void setRightContourPoints(int face, float[] points) {
        // Copies exactly the first 8 values of points, so the array must hold at least 4 pairs.
        System.arraycopy(points, 0, rightContour, face * 8, 8);
    }

    public void setLeftContourPoints(int face, float[] points) {
        System.arraycopy(points, 0, leftContour, face * 8, 8);
    }

    public void setRadius(int face, float radius) {
        radii[face] = radius;
    }

    public void setHeadPoints(int face, RectF head) {
        headCenters[face * 2] = head.centerX();
        headCenters[face * 2 + 1] = head.centerY();
    }

    @Override
    void uploadFaces() {
        GLES20.glUniform1f(location("scale"), scale);
        uniform2(location("rightContour"), rightContour);
        uniform2(location("leftContour"), leftContour);
        uniform2(location("headCenter"), headCenters);
        // Every array is sent whole on each call, so slots keep their last values until a setter
        // overwrites them.
        uniform1(location("radius"), radii);
    }
}
