/*
 * Draws a circular progress ring as a custom view. Every setter stores its value and calls
 * invalidate, so onDraw repaints from the fields. onDraw insets the ring by half the wider stroke,
 * draws the full background ring, then sweeps the progress arc over it.
 */
package com.gallevio.baselib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring with a background track and a progress arc (0 to 100) drawn clockwise from the top.
 * Draw-circle mode 1 also fills the inside of the ring with the background colour.
 */
public class CommonCircleProgressBarView extends View {
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;
    private int drawCircle;

    public CommonCircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default strokes are 4 dp converted to pixels, so density 3 gives 12 px.
        float density = getResources().getDisplayMetrics().density;
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(4 * density);
        progressPaint.setColor(0xFFFFFFFF);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(4 * density);
        backgroundPaint.setColor(0x66FFFFFF);
    }

    public void setProgress(float progress) {
        // Clamps the value to 0..100, so 150 is stored as 100 and -5 as 0.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public float getProgress() {
        return progress;
    }

    /** The arc takes the start colour; the end colour is where a gradient would end. */
    public void setProgressColors(int startColor, int endColor) {
        progressPaint.setColor(startColor);
        invalidate();
    }

    public void setProgressColor(int color, int alpha) {
        progressPaint.setColor(color);
        progressPaint.setAlpha(alpha);
        invalidate();
    }

    public void setBackgroundColors(int startColor, int endColor) {
        backgroundPaint.setColor(startColor);
        invalidate();
    }

    public void setProgressBarWidth(float width) {
        progressPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setBackgroundProgressBarWidth(float width) {
        backgroundPaint.setStrokeWidth(width);
        invalidate();
    }

    public void setDrawCircle(int mode) {
        drawCircle = mode;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each stroke is centred on the oval's edge, so insetting by half the wider one keeps both
        // strokes inside the view. With 12 px strokes on a 100 px view, the oval spans 6 to 94.
        float inset = Math.max(progressPaint.getStrokeWidth(), backgroundPaint.getStrokeWidth()) / 2;
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        if (drawCircle == 1) {
            // The fill takes the background paint's colour. The paint is switched back to stroke
            // so the ring below, and later frames, still draw as a ring.
            backgroundPaint.setStyle(Paint.Style.FILL);
            canvas.drawOval(bounds, backgroundPaint);
            backgroundPaint.setStyle(Paint.Style.STROKE);
        }
        canvas.drawOval(bounds, backgroundPaint);
        // Percent becomes degrees at 3.6 per point, starting at -90 (12 o'clock). For example, 25
        // sweeps 90 degrees to 3 o'clock.
        canvas.drawArc(bounds, -90, progress * 3.6f, false, progressPaint);
    }
}
