package com.gallevio.imagelib.freecrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * A picture being edited on screen (not a View): its bitmap, fitted into the screen at
 * {@link #getScale()}, then moved, turned and zoomed by the user. Content points are bitmap pixels;
 * the display matrix takes them to the screen, and the touch matrix brings touches back.
 */
public abstract class ImageEditView {
    protected final Context context;
    private final Bitmap bitmap;
    private final float scale;
    private float offsetX;
    private float offsetY;
    private float rotation;
    /** The user's zoom on top of the fitting scale. */
    public float displayScaleX = 1f;
    public float displayScaleY = 1f;
    private boolean multiTouch;

    /** The content at the fitting scale, which the shade of the cut-out covers. */
    protected RectF contentRect;
    protected final Paint shadePaint = new Paint();
    /** The cut-out's mask (set by finishPath), its size and its bounds in bitmap pixels. */
    protected Bitmap maskBitmap;
    protected int maskWidth;
    protected int maskHeight;
    protected RectF maskBounds;

    private final Matrix contentMatrix = new Matrix();
    private final Matrix displayMatrix = new Matrix();
    private final Matrix inverseMatrix = new Matrix();

    public ImageEditView(Context context, Bitmap bitmap, int screenWidth, int screenHeight) {
        this.context = context;
        this.bitmap = bitmap;
        scale = Math.min((float) screenWidth / bitmap.getWidth(), (float) screenHeight / bitmap.getHeight());
        offsetX = (screenWidth - bitmap.getWidth() * scale) / 2f;
        offsetY = (screenHeight - bitmap.getHeight() * scale) / 2f;
        contentRect = new RectF(0, 0, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
        shadePaint.setColor(0x99000000);
    }

    public float getScale() {
        return scale;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Where the content sits in the bitmap: the bitmap itself. */
    public Matrix getContentMatrix() {
        return contentMatrix;
    }

    /** Bitmap pixels to screen pixels. */
    public Matrix getDisplayMatrix() {
        displayMatrix.setScale(scale * displayScaleX, scale * displayScaleY);
        displayMatrix.postRotate(rotation);
        displayMatrix.postTranslate(offsetX, offsetY);
        return displayMatrix;
    }

    public Matrix getInverseDisplayMatrix() {
        getDisplayMatrix().invert(inverseMatrix);
        return inverseMatrix;
    }

    /** Screen touches to bitmap pixels. */
    public Matrix getTouchMatrix() {
        return getInverseDisplayMatrix();
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public float getRotationDegrees() {
        return rotation;
    }

    /** Turns the picture by {@code degrees} about bitmap point ({@code x}, {@code y}), which stays put on screen. */
    public void rotateAround(float degrees, float x, float y) {
        float[] before = onScreen(x, y);
        rotation = (rotation + degrees) % 360f;
        keep(x, y, before);
    }

    /** Zooms about bitmap point ({@code x}, {@code y}), which stays put on screen. */
    public void scaleAround(float sx, float sy, float x, float y) {
        float[] before = onScreen(x, y);
        displayScaleX *= sx;
        displayScaleY *= sy;
        keep(x, y, before);
    }

    public void moveBy(float dx, float dy) {
        offsetX += dx;
        offsetY += dy;
    }

    private float[] onScreen(float x, float y) {
        float[] point = {x, y};
        getDisplayMatrix().mapPoints(point);
        return point;
    }

    private void keep(float x, float y, float[] screen) {
        float[] now = onScreen(x, y);
        offsetX += screen[0] - now[0];
        offsetY += screen[1] - now[1];
    }

    /** Keeps a bitmap point inside the bitmap. */
    public void adjustPoint(float[] point) {
        point[0] = Math.max(0, Math.min(bitmap.getWidth(), point[0]));
        point[1] = Math.max(0, Math.min(bitmap.getHeight(), point[1]));
    }

    public void setMultiTouch(boolean multiTouch) {
        this.multiTouch = multiTouch;
    }

    public boolean isMultiTouch() {
        return multiTouch;
    }

    /** Ends the outline and makes the mask; the plain picture has none. */
    public boolean finishPath() {
        return false;
    }

    /** Draws the picture, through {@code extra} when given; {@code drawLogo} marks a drawing for export. */
    public void drawContent(Canvas canvas, Matrix extra, boolean drawLogo) {
        if (extra != null) {
            canvas.concat(extra);
        }
        canvas.drawBitmap(bitmap, getDisplayMatrix(), null);
    }

    public void drawNode(Canvas canvas, Matrix extra, boolean drawLogo) {
        canvas.save();
        drawContent(canvas, extra, drawLogo);
        canvas.restore();
    }

    public abstract boolean onTouchDown(float x, float y);

    public abstract boolean onTouchUp();

    public abstract boolean onTouchMove(float x0, float y0, float x1, float y1);
}
