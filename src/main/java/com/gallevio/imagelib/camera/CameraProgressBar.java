package com.gallevio.imagelib.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.gallevio.baselib.R;
import com.gallevio.baselib.app.PremiumIntervals;

public class CameraProgressBar extends View {
    private static final String TAG = "CameraProgressBar";

    private boolean paused = true;
    private long startTime;
    private long elapsedTime = 0;
    /** The record limit, read from the premium status when the bar starts. */
    private long limitMillis;

    private float progress;

    private RecordListener recordListener;

    @Override
    protected void onDraw(Canvas canvas) {
        if (paused) {
            return;
        }
        // 15000 ms elapsed gives 0.5.
        elapsedTime = SystemClock.uptimeMillis() - startTime;
        progress = Math.min(1, elapsedTime * 1.0f / limitMillis);
        int width = getWidth();
        int height = getHeight();
        fillPaint.setColor(backgroundColor);
        canvas.drawRect(0, 0, width, height, fillPaint);

        fillPaint.setColor(progressColor);
        int barWidth = (int) (progress * width);
        canvas.drawRect(0, 0, barWidth, height, fillPaint);

        // The marker sits at one tenth of the width: 3 s of 30, or 6 s of a paid 60.
        float dp_10 = width / 10.0f;
        canvas.drawLine(dp_10, 0, dp_10, height, linePaint);

        if (elapsedTime >= limitMillis) {
            // recording limit reached, stop redrawing
            paused = true;
            if (recordListener != null) {
                recordListener.onRecordFinished();
            }
            return;
        }
        invalidate();
    }

    public CameraProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Field initialisers run after the super constructor, so getResources() already has a context
     * here.
     */
    private final int backgroundColor = Color.parseColor("#4D000000");
    private final int progressColor = getResources().getColor(R.color.red_dot_warning);
    private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private Paint linePaint;

    public CameraProgressBar(Context context, AttributeSet attrs, int defStyleAttr){
        super(context, attrs, defStyleAttr);
        fillPaint.setStyle(Paint.Style.FILL);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3);
        linePaint.setColor(Color.parseColor("#FFFFFF"));
    }

    /** Starts the bar from empty; it fills over the record limit (30 s, 60 s paid) and then tells the record listener. */
    public void start() {
        startTime = SystemClock.uptimeMillis();
        limitMillis = PremiumIntervals.getRefreshIntervalMillis();
        progress = 0;
        paused = false;
        invalidate();
    }

    public void setOnRecordListener(RecordListener listener) {
        recordListener = listener;
    }
    /**
     * Converts progress back to whole seconds by truncation: 0.5 gives 15, and a full bar 30 (60 paid).
     */
    public int getRecordLength() {
        return (int) (progress * limitMillis / 1000);
    }
}
