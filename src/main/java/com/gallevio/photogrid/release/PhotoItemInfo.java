package com.gallevio.photogrid.release;

/**
 * The editing state of a photo cell.
 */
public class PhotoItemInfo {
    public float editIndex;
    public float editItemWidth;
    public float editItemHeight;
    public float maxItemHeight;
    public float lastInitialRatio;
    public int movePosition;
}
