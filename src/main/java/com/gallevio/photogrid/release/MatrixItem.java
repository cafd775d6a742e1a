/*
 * Holds the state of one image item: its source uri, thumbnail size, frame settings, image size,
 * shadow offset and three matrices, all through plain fields or getters and setters. The matrices
 * are final, so callers change them in place with Matrix methods and never swap the objects.
 * Paired values such as the image size and the shadow offset are written together by one setter
 * but read back separately or as a fresh array.
 */
package com.gallevio.photogrid.release;

import android.content.Context;
import android.graphics.Matrix;

/**
 * A framed or free-form image on the canvas, placed by its own matrices.
 */
public class MatrixItem extends BaseItem {
    public int lan;
    public int lat;
    public int gridIndex;
    public int orientation;
    public float hostRatio;
    public float plantRatio;
    public String secondThumbUri;
    /**
     * Final references: reset or concatenate these matrices in place; assigning a new Matrix is
     * not possible.
     */
    public final Matrix imageMatrix = new Matrix();
    public final Matrix imageInitialMatrix = new Matrix();
    public final Matrix shadowImageInitialMatrix = new Matrix();

    /**
     * Set once by the constructor and never changed, so an item always points at the same source.
     */
    private final String uri;
    private int thumbWidth;
    private float thumbHeight;
    private boolean fromEmail;
    private float fromX;
    private int frameIndex;
    private int frameType;
    private int frameChanged;
    private int imageWidth;
    private int imageHeight;
    private int frameCheckFilled;
    private int centerImageButton;
    private boolean frameInEdit;
    private float downProgress;
    private float shadowOffsetX;
    private float shadowOffsetY;

    public MatrixItem(Context context, String uri) {
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    public int getThumbWidth() {
        return thumbWidth;
    }

    public void setThumbWidth(int thumbWidth) {
        this.thumbWidth = thumbWidth;
    }

    public float getThumbHeight() {
        return thumbHeight;
    }

    public void setThumbHeight(float thumbHeight) {
        this.thumbHeight = thumbHeight;
    }

    public boolean isFromEmail() {
        return fromEmail;
    }

    public void setFromEmail(boolean fromEmail) {
        this.fromEmail = fromEmail;
    }

    public float getFromX() {
        return fromX;
    }

    public void setFromX(float fromX) {
        this.fromX = fromX;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }

    public int getFrameType() {
        return frameType;
    }

    public void setFrameType(int frameType) {
        this.frameType = frameType;
    }

    /**
     * The card frame is frame type 1.
     */
    public void setCardFrame() {
        // Writes the same field as setFrameType, so getFrameType returns 1 afterwards until
        // another setFrameType call overwrites it.
        frameType = 1;
    }

    public int getFrameChanged() {
        return frameChanged;
    }

    public void setFrameChanged(int frameChanged) {
        this.frameChanged = frameChanged;
    }

    public int[] getImageSize() {
        // A new array on each call, width at index 0 and height at 1; after setImageSize(640, 480)
        // it returns {640, 480}, and writing into it leaves the item unchanged.
        return new int[]{imageWidth, imageHeight};
    }

    public void setImageSize(int width, int height) {
        // Width and height are only ever set together, so they always come from the same
        // setImageSize call.
        imageWidth = width;
        imageHeight = height;
    }

    public int getFrameCheckFilled() {
        return frameCheckFilled;
    }

    public void setFrameCheckFilled(int frameCheckFilled) {
        this.frameCheckFilled = frameCheckFilled;
    }

    public int getCenterImageButton() {
        return centerImageButton;
    }

    public void setCenterImageButton(int centerImageButton) {
        this.centerImageButton = centerImageButton;
    }

    public boolean isFrameInEdit() {
        return frameInEdit;
    }

    public void setFrameInEdit(boolean frameInEdit) {
        this.frameInEdit = frameInEdit;
    }

    public float getDownProgress() {
        return downProgress;
    }

    public void setDownProgress(float downProgress) {
        this.downProgress = downProgress;
    }

    public float getShadowOffsetX() {
        return shadowOffsetX;
    }

    public float getShadowOffsetY() {
        return shadowOffsetY;
    }

    public void setShadowOffset(float x, float y) {
        // Both offsets change in one call; they are read back through the two separate getters.
        shadowOffsetX = x;
        shadowOffsetY = y;
    }
}
