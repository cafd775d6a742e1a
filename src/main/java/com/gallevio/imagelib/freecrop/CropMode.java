package com.gallevio.imagelib.freecrop;

/**
 * What a drag on the crop box does: NORMAL moves or turns it, SCALE resizes it.
 */
public final class CropMode {
    public static final int NORMAL = 0;
    public static final int SCALE = 1;

    private CropMode() {
    }
}
