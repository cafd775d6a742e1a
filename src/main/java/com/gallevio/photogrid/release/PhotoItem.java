/*
 * Holds one photo cell's state, mostly as public fields that callers read and write directly, plus
 * one private flag behind a getter and setter; photoItemInfo starts as an empty PhotoItemInfo, not
 * null.
 */
package com.gallevio.photogrid.release;

import android.content.Context;

/**
 * A photo cell of the grid, showing one of the container's images.
 */
public class PhotoItem extends BaseItem {
    public ImageInfo imageInfo;
    public float oldWidth;
    public float oldHeight;
    public float oldRatio;
    public float customTextSize;
    public float customColorAlpha;
    public int originOrientation;
    public PhotoItemInfo photoItemInfo = new PhotoItemInfo();
    private boolean haveGoneViewMode;

    public PhotoItem(Context context) {
    }

    public boolean isHaveGoneViewMode() {
        return haveGoneViewMode;
    }

    public void setHaveGoneViewMode(boolean haveGoneViewMode) {
        this.haveGoneViewMode = haveGoneViewMode;
    }
}
