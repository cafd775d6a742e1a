package jp.co.cyberagent.android.gpuimage.face;

/**
 * One setting of a face liquify effect: how strongly one part of the face is reshaped. Levels 0
 * to 3 are the cheek contour from the temple down to the chin, level 4 is the jaw; a strength of
 * 1 uses the part's full radius and 0 leaves it still.
 */
public class FaceLiquify {
    public static final int LEVELS = 5;
    public static final int LEVEL_JAW = 4;

    public int level;
    public float strength;

    public FaceLiquify(int level, float strength) {
        this.level = level;
        this.strength = strength;
    }
}
