package com.gallevio.photogrid.release;

import android.graphics.Matrix;

/**
 * An item drawn on the collage canvas: its bounds, zoom, position in the stack, filter and matrix.
 */
public class BaseItem {
    public float[] savedTopBound;
    public float[] savedBottomBound;
    public float zoom = 1f;
    public float maxZoom;
    public float minZoom;
    public float width;
    public int index;
    public int dragFilterIndex;
    public int originalIndex;
    public int originalFilter;
    public final Matrix matrix = new Matrix();
}
