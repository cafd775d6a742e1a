/*
 * Horizontal slider for an integer range that stores its position as a fraction from 0 to 1 and
 * converts it to pixels and to values when needed. onDraw paints the track, a highlighted span
 * from where value zero falls to the thumb, a centre marker and the thumb bitmap. onTouchEvent
 * moves the fraction with the active pointer and reports to a SeekBarChangeListener. The private
 * pressed field pairs each onStartTracking with one onStopTracking.
 */
package com.gallevio.imagelib.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.gallevio.imagelib.R;

public final class RangeSeekBar extends View {
    private double maxValueDouble;
    private final float halfThumbWidth;
    private final float halfThumbHeight;
    private final float shadowHeight;
    private final float padding;
    private SeekBarChangeListener listener;
    private double minValueDouble;
    /**
     * Fraction of the track from 0 to 1; starting at 0.5 puts the thumb in the middle before any
     * setProgress.
     */
    private double normalizedValue = 0.5d;
    private float strokeWidth = 3.0f;
    private final Paint paint = new Paint(1);
    private final float thumbWidth;
    private int touchSlop;
    private float touchX;
    private final Drawable backgroundDrawable;
    private final Drawable backgroundSelectedDrawable;
    private final float drawableHeight;
    private boolean notifyOnMove = true;
    public final int activeColor = Color.argb(255, 51, 181, 229);
    private Integer minValue;
    private Integer maxValue;
    /**
     * Separate from View's pressed state: it is true between notifyStart and notifyStop, and it
     * decides which path ACTION_UP takes.
     */
    private boolean pressed;
    private int activePointerId = 255;
    /**
     * Field initialisers run after super(context), so getResources is available, and they run
     * before the constructor body reads the bitmap sizes.
     */
    private final Bitmap thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gallevio_imagelib_btn_slidebar);
    private final Bitmap thumbPressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.gallevio_imagelib_btn_slidebar_pressed);
    private final NumberType numberType;
    /**
     * Set on ACTION_DOWN when the touch lands within half a thumb width of the thumb centre; moves
     * are ignored unless it is set, and it selects the pressed thumb bitmap.
     */
    private boolean thumbHit;

    public final void setOnSeekBarChangeListener(SeekBarChangeListener seekBarChangeListener) {
        this.listener = seekBarChangeListener;
    }

    /**
     * Updates both the boxed and the double bounds but keeps the fraction and does not redraw, so
     * the reported value shifts: 0.5 means 0 in -100 to 100 but 50 in 0 to 100.
     */
    public final void setRange(Integer min, Integer max) {
        minValue = min;
        maxValue = max;
        minValueDouble = min.doubleValue();
        maxValueDouble = max.doubleValue();
    }

    @Override
    protected final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;
        // Mode 0 is UNSPECIFIED, and then the width falls back to 200 px; the height is the thumb
        // bitmap height, capped by the spec size whenever a size is given.
        if (MeasureSpec.getMode(widthMeasureSpec) != 0) {
            width = MeasureSpec.getSize(widthMeasureSpec);
        } else {
            width = 200;
        }
        height = thumbBitmap.getHeight();
        if (MeasureSpec.getMode(heightMeasureSpec) != 0) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        int pointerIndex;
        // Masking with 255 strips the pointer index; cases 0, 1, 2, 3, 5 and 6 are DOWN, UP, MOVE,
        // CANCEL, POINTER_DOWN and POINTER_UP.
        switch (event.getAction() & 255) {
            case 0:
                activePointerId = event.getPointerId(event.getPointerCount() - 1);
                touchX = event.getX(event.findPointerIndex(activePointerId));
                // Example: width 440 and padding 20 put the thumb for 0.5 at x 220, so a touch at
                // 235 hits it and one at 245 does not; either way the value jumps to the touch.
                boolean hit = Math.abs(touchX - normalizedToPixel(normalizedValue)) <= halfThumbWidth;
                thumbHit = hit;
                setPressed(true);
                invalidate();
                // notifyStart sets pressed, so moves after a down take the direct update branch
                // below.
                notifyStart();
                updateValueFromEvent(event);
                requestParentDisallowIntercept();
                if (listener != null) {
                    listener.onProgressChanged(this, normalizedToValue(normalizedValue).intValue());
                    break;
                }
                break;
            case 1:
                // A release with no tracking in progress still reports a full start, update and
                // stop cycle, so listeners see a matched pair.
                if (pressed) {
                    updateValueFromEvent(event);
                    notifyStop();
                    setPressed(false);
                } else {
                    notifyStart();
                    updateValueFromEvent(event);
                    notifyStop();
                }
                thumbHit = false;
                invalidate();
                if (listener != null) {
                    listener.onProgressChanged(this, normalizedToValue(normalizedValue).intValue());
                    break;
                }
                break;
            case 2:
                // Without a thumb hit a drag changes nothing; the slop branch starts tracking only
                // once the finger is more than touchSlop pixels from touchX.
                if (thumbHit) {
                    if (pressed) {
                        updateValueFromEvent(event);
                    } else if (Math.abs(event.getX(event.findPointerIndex(activePointerId)) - touchX) > ((float) touchSlop)) {
                        setPressed(true);
                        invalidate();
                        notifyStart();
                        updateValueFromEvent(event);
                        requestParentDisallowIntercept();
                    }
                    // notifyOnMove gates the per-move progress reports; ACTION_UP reports the
                    // final value regardless.
                    if (notifyOnMove && listener != null) {
                        listener.onProgressChanged(this, normalizedToValue(normalizedValue).intValue());
                        break;
                    }
                }
                break;
            case 3:
                // Cancel ends tracking without reading the event's position and sends no progress
                // value.
                if (pressed) {
                    notifyStop();
                    setPressed(false);
                }
                invalidate();
                break;
            case 5:
                pointerIndex = event.getPointerCount() - 1;
                touchX = event.getX(pointerIndex);
                activePointerId = event.getPointerId(pointerIndex);
                invalidate();
                break;
            case 6:
                // when the active pointer goes up, track the other one
                pointerIndex = (event.getAction() & 65280) >> 8;
                // Only indices 0 and 1 are candidates, so with three fingers down the replacement
                // is always one of the first two.
                if (event.getPointerId(pointerIndex) == activePointerId) {
                    pointerIndex = pointerIndex == 0 ? 1 : 0;
                    touchX = event.getX(pointerIndex);
                    activePointerId = event.getPointerId(pointerIndex);
                }
                invalidate();
                break;
        }
        return true;
    }

    /**
     * Keeps a scrolling parent from intercepting the rest of the gesture once the drag has
     * started.
     */
    private void requestParentDisallowIntercept() {
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    private void updateValueFromEvent(MotionEvent motionEvent) {
        setNormalizedValue(pixelToNormalized(motionEvent.getX(motionEvent.findPointerIndex(activePointerId))));
    }

    /**
     * Maps x through (x - padding) / (width - 2 * padding) and clamps the result to 0..1; with
     * width 440 and padding 20, x 120 gives 0.25. A view no wider than twice the padding yields 0.
     */
    private double pixelToNormalized(float x) {
        int width = getWidth();
        if (((float) width) <= padding * 2.0f) {
            return 0.0d;
        }
        return Math.min(1.0d, Math.max(0.0d, (double) ((x - padding) / (((float) width) - padding * 2.0f))));
    }

    /**
     * Linear interpolation between the bounds, converted by numberType; 0.25 in -100 to 100 gives
     * -50.
     */
    private Integer normalizedToValue(double normalized) {
        return (Integer) numberType.toNumber(minValueDouble + (maxValueDouble - minValueDouble) * normalized);
    }

    /**
     * Position of value zero on the track, (0 - min) / (max - min): 0.5 for -100 to 100, 0 for 0
     * to 100, and 0 when the bounds are equal.
     */
    private double getMinNormalized(double value) {
        return maxValueDouble - minValueDouble == 0.0d ? 0.0d : (0.0d - minValueDouble) / (maxValueDouble - minValueDouble);
    }

    /**
     * Clamps only from below at 0; pixelToNormalized already caps its result at 1.
     */
    public final void setNormalizedValue(double value) {
        normalizedValue = Math.max(0.0d, value);
        invalidate();
    }

    private void notifyStart() {
        pressed = true;
        if (listener != null) {
            listener.onStartTracking();
        }
    }

    private void notifyStop() {
        pressed = false;
        if (listener != null) {
            listener.onStopTracking();
        }
    }

    /**
     * Inverse of pixelToNormalized: 0 maps to padding and 1 to width minus padding, so the thumb
     * never overhangs the view.
     */
    private float normalizedToPixel(double normalized) {
        return (float) (normalized * ((double) (((float) getWidth()) - padding * 2.0f)) + ((double) padding));
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF rectF = new RectF(padding, ((float) getHeight() - shadowHeight) * 0.5f, ((float) getWidth()) - padding, ((float) getHeight() + shadowHeight) * 0.5f);
        backgroundDrawable.setBounds(new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        backgroundDrawable.draw(canvas);
        // The highlighted span runs between value zero and the thumb; the swap keeps left below
        // right when the value lies below zero.
        if (normalizedToPixel(getMinNormalized(0.0d)) < normalizedToPixel(normalizedValue)) {
            rectF.left = normalizedToPixel(getMinNormalized(0.0d));
            rectF.right = normalizedToPixel(normalizedValue);
        } else {
            rectF.right = normalizedToPixel(getMinNormalized(0.0d));
            rectF.left = normalizedToPixel(normalizedValue);
        }
        backgroundSelectedDrawable.setBounds(new Rect((int) rectF.left, (int) rectF.top, (int) rectF.right, (int) rectF.bottom));
        backgroundSelectedDrawable.draw(canvas);
        // center marker
        float normalizedToPixel = normalizedToPixel(0.5d);
        float left = normalizedToPixel - (strokeWidth / 2.0f);
        // The marker is strokeWidth pixels wide, as tall as the track drawable's intrinsic height,
        // and always at the fraction 0.5.
        rectF = new RectF(left, ((float) getHeight()) * 0.5f - drawableHeight / 2.0f, strokeWidth + left, (((float) getHeight()) * 0.5f) + (drawableHeight / 2.0f));
        paint.setColor(Color.BLACK);
        canvas.drawRect(rectF, paint);
        canvas.drawBitmap(thumbHit ? thumbPressedBitmap : thumbBitmap, normalizedToPixel(normalizedValue) - halfThumbWidth, (((float) getHeight()) * 0.5f) - halfThumbHeight, null);
    }

    public RangeSeekBar(Integer min, Integer max, Context context) {
        super(context);
        backgroundDrawable = context.getResources().getDrawable(R.drawable.gallevio_imagelib_bg_slidebar_normal);
        backgroundSelectedDrawable = context.getResources().getDrawable(R.drawable.gallevio_imagelib_bg_slidebar_selected);
        minValue = min;
        maxValue = max;
        minValueDouble = (double) minValue.intValue();
        maxValueDouble = (double) maxValue.intValue();
        numberType = NumberType.fromNumber(min);
        // Padding equals half the thumb width, which keeps the thumb inside the view at both ends;
        // the track strip is 0.3 of half the thumb height tall.
        thumbWidth = (float) thumbBitmap.getWidth();
        halfThumbWidth = thumbWidth * 0.5f;
        halfThumbHeight = ((float) thumbBitmap.getHeight()) * 0.5f;
        shadowHeight = halfThumbHeight * 0.3f;
        padding = halfThumbWidth;
        drawableHeight = (float) backgroundDrawable.getIntrinsicHeight();
        // Scales the 3 dp marker width to pixels; density 2 gives 6 px.
        strokeWidth = context.getResources().getDisplayMetrics().density * strokeWidth;
        setFocusable(true);
        setFocusableInTouchMode(true);
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    /**
     * Inverse of normalizedToValue: 50 in -100 to 100 gives 0.75, and equal bounds give 0 instead
     * of dividing by zero. The value is not clamped here.
     */
    public final void setProgress(Integer num) {
        if (0.0d == maxValueDouble - minValueDouble) {
            this.normalizedValue = 0.0d;
        } else {
            this.normalizedValue = (num.doubleValue() - minValueDouble) / (maxValueDouble - minValueDouble);
        }
        invalidate();
    }
}
