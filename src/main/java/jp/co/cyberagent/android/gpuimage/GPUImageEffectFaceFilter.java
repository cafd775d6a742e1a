/*
 * Slims and reshapes faces for up to MAX_FACES faces. Callers set the liquify list first, then for
 * each face its contour and jaw points, radii and angle. uploadFaces sends every array to the
 * shader before each draw. The base-radius setters multiply by the strength that
 * setFaceLiquifyList stored at that moment, so the list must come before them. The plain radius
 * setters store the radius as given.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.face.FaceLiquify;

/**
 * Reshapes each face by its liquify settings: the four contour levels on each side push the
 * cheeks sideways and the two jaw points push the chin along the face's axis, turned by the
 * face's angle. A level's radius is its base radius (from the face's size) times the strength the
 * liquify list gives that level; a level the list does not name stays still.
 */
public class GPUImageEffectFaceFilter extends GPUImageFaceWarpFilter {
    /**
     * pull moves the sample by shift × w²: at angle 0 with r 0.1, a pixel on a right-contour point
     * is sampled 0.05 to its left, and one at half the radius 0.0125 to its left.
     */
    private static final String SHADER = ""
            + "precision highp float;\n"
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp vec2 rightContour[16];\n"
            + "uniform highp vec2 leftContour[16];\n"
            + "uniform highp vec2 jaw[8];\n"
            + "uniform highp float radiusH[16];\n"
            + "uniform highp float radiusV[4];\n"
            + "uniform highp float degree[4];\n"
            + WARP_FUNCTIONS
            + "void main() {\n"
            + "    vec2 p = textureCoordinate;\n"
            + "    for (int i = 0; i < 4; i++) {\n"
            + "        if (i < faceCount) {\n"
            + "            float a = radians(degree[i]);\n"
            + "            vec2 side = vec2(cos(a), sin(a));\n"
            + "            vec2 down = vec2(-sin(a), cos(a));\n"
            + "            for (int k = 0; k < 4; k++) {\n"
            + "                float r = radiusH[i * 4 + k];\n"
            + "                p = pull(p, rightContour[i * 4 + k], side * r * 0.5, r);\n"
            + "                p = pull(p, leftContour[i * 4 + k], -side * r * 0.5, r);\n"
            + "            }\n"
            + "            for (int k = 0; k < 2; k++) {\n"
            + "                p = pull(p, jaw[i * 2 + k], down * radiusV[i] * 0.5, radiusV[i]);\n"
            + "            }\n"
            + "        }\n"
            + "    }\n"
            + "    gl_FragColor = texture2D(inputImageTexture, p);\n"
            + "}\n";

    /**
     * Eight floats per face, four x,y points: face i fills 8i to 8i+7, which matches the shader's
     * index i*4+k over vec2s.
     */
    private final float[] rightContour = new float[MAX_FACES * 8];
    private final float[] leftContour = new float[MAX_FACES * 8];
    private final float[] jaw = new float[MAX_FACES * 4];
    /**
     * Four radii per face, one per contour level, at face*4 + level.
     */
    private final float[] radiusH = new float[MAX_FACES * 4];
    private final float[] radiusV = new float[MAX_FACES];
    private final float[] degree = new float[MAX_FACES];
    private final float[] strengths = new float[FaceLiquify.LEVELS];

    public GPUImageEffectFaceFilter() {
        super(SHADER);
    }

    /** Null or empty leaves every level still. */
    public void setFaceLiquifyList(List<FaceLiquify> list) {
        // Zeroing first gives levels missing from the list a radius of 0, and pull skips a radius
        // of 0.
        java.util.Arrays.fill(strengths, 0f);
        if (list != null) {
            for (FaceLiquify liquify : list) {
                // Levels out of range are skipped; with a repeated level the later entry wins.
                if (liquify.level >= 0 && liquify.level < strengths.length) {
                    strengths[liquify.level] = liquify.strength;
                }
            }
        }
    }

    public void setRightContourPoints(int face, float[] points) {
        // Copies exactly eight floats; a shorter array or a face past MAX_FACES − 1 throws
        // ArrayIndexOutOfBoundsException.
        System.arraycopy(points, 0, rightContour, face * 8, 8);
    }

    public void setLeftContourPoints(int face, float[] points) {
        System.arraycopy(points, 0, leftContour, face * 8, 8);
    }

    public void setJawPoints(int face, float[] points) {
        System.arraycopy(points, 0, jaw, face * 4, 4);
    }

    public void setBaseRadiusForFaceHorizontal(int face, int level, float radius) {
        // The strength is applied now: radius 0.2 at strength 0.5 stores 0.1, and a later
        // setFaceLiquifyList does not change it.
        radiusH[face * 4 + level] = radius * strengths[level];
    }

    public void setBaseRadiusForFaceVertical(int face, float radius) {
        // The vertical radius uses the jaw level's strength.
        radiusV[face] = radius * strengths[FaceLiquify.LEVEL_JAW];
    }

    public void setRadiusForFaceHorizontal(int face, int level, float radius) {
        // Stores the radius with no strength applied.
        radiusH[face * 4 + level] = radius;
    }

    public void setRadiusForFaceVertical(int face, float radius) {
        radiusV[face] = radius;
    }

    public void setFaceDegree(int face, float degree) {
        this.degree[face] = degree;
    }

    @Override
    void uploadFaces() {
        // Full arrays are sent each draw; the shader skips faces at or past faceCount.
        uniform2(location("rightContour"), rightContour);
        uniform2(location("leftContour"), leftContour);
        uniform2(location("jaw"), jaw);
        uniform1(location("radiusH"), radiusH);
        uniform1(location("radiusV"), radiusV);
        uniform1(location("degree"), degree);
    }
}
