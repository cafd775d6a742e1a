/*
 * Draws a range selector with two thumbs over a strip of equal cells and reports the chosen range
 * to a RangeSliderListener. onMeasure works out the padding, cell width, pixel span and minimum
 * gap from the width, the selected cell count and the listener's thumb duration, and on its first
 * pass places both thumbs from the low and high percentages. Touch events move leftPos or rightPos
 * within those bounds. onDraw then paints the thumbs, the frame lines and an optional play
 * indicator, and unless silenced it reports the range as percentages and pixels. The listener must
 * be set before the first measure, because onMeasure reads it.
 */
package com.gallevio.baselib.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gallevio.baselib.R;
import com.gallevio.baselib.util.BitmapUtils;

import java.math.BigDecimal;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MaterialRangeSlider extends View {

    /**
     * Selected cell count times the listener's getThumbDuration(); while it is under 3000, touches
     * are swallowed.
     */
    private int sliderRange;

    private RangeSliderListener listener;

    private int edgePadding;

    private int thumbWidth, thumbHeight, halfThumbWidth;
    private int selectedIndex;

    /**
     * Left thumb's x in view pixels, edgePadding included; rightPos is the same for the right
     * thumb.
     */
    private double leftPos = 0;

    private double rightPos = 0;

    private int contentWidth = 0;

    private int screenWidth;

    private int trackHeight;

    private int minSpan = 0;

    /**
     * Pixel width the thumbs can travel, starting at edgePadding; thumbWidth times selectedIndex.
     */
    private int totalSpan = 0;

    private int defaultCount = 30;

    /**
     * Holds at most 15% of the VM's maximum heap, with each entry weighed by
     * BitmapUtils.getBitmapSize.
     */
    private LruCache<String, Bitmap> bitmapCache;

    private static final int NO_STATE = 0;

    private static final int VALUE_ONE_THUMB_LOW = 1;

    private static final int VALUE_ONE_THUMB_HIGH = 2;

    private static final int VALUE_ONE_TRACK = 6;

    private static final int NOTHING = 5;

    /**
     * Records which part the gesture started on; set on ACTION_DOWN and read on ACTION_MOVE.
     */
    private int touchMode = NO_STATE;

    private boolean positionsInitialized = false;

    private double progressLow = 0;

    private double progressHigh = 100;

    private Context context;

    private Paint thumbPaint;

    private Paint linePaint;

    private Paint leftBgPaint;

    private Paint rightBgPaint;

    private Paint indicatorPaint;

    /**
     * While true, onDraw skips onRangeChanged; the progress setters set it and the next
     * ACTION_DOWN clears it.
     */
    private boolean silent = false;

    private int strokeWidth = 4;

    private static final int[] emptyState = {};

    private static final int[] pressedFocusedState = {
            android.R.attr.state_pressed, android.R.attr.state_window_focused };

    private float downX = 0;

    private float touchOffsetX = 0;

    private float touchOffsetY = 0;

    private float pendingOffset = 0;

    private boolean rangeSlideVisible = true;

    /**
     * Static, so a cell count chosen through setSelection on any instance applies to every
     * instance.
     */
    private static int thumbNum = 30;

    private boolean halfThumbs = false;

    public MaterialRangeSlider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MaterialRangeSlider(final Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        final Resources res = getResources();
        screenWidth = res.getDisplayMetrics().widthPixels;
        edgePadding = (int) (18 * this.context.getResources().getDisplayMetrics().density);
        thumbPaint = new Paint();
        thumbPaint.setColor(res.getColor(R.color.bg_circle_app));
        linePaint = new Paint();
        linePaint.setColor(res.getColor(R.color.bg_circle_app));
        linePaint.setStrokeWidth(strokeWidth);

        leftBgPaint = new Paint();
        leftBgPaint.setColor(Color.parseColor("#1d1d1d"));

        rightBgPaint = new Paint();
        rightBgPaint.setColor(Color.parseColor("#bb1d1d1d"));

        indicatorPaint = new Paint();
        indicatorPaint.setColor(Color.RED);
        indicatorPaint.setStrokeWidth(5);

        final int cacheSize = Math.round(0.15f * (Runtime.getRuntime().maxMemory()));
        bitmapCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected final int sizeOf(String key, Bitmap value) {
                return BitmapUtils.getBitmapSize(value);
            }
        };
    }

    /**
     * Stores the selected cell count and picks 15 or 30 cells; neither value is used until the
     * next onMeasure.
     */
    public final void setSelection(int position, boolean half) {
        selectedIndex = position;
        halfThumbs = half;
        if (half) {
            thumbNum = 15;
        } else {
            thumbNum = 30;
        }
    }

    public int getThumbNum(){
        return thumbNum;
    }

    /**
     * Skips null bitmaps because LruCache rejects null values, then redraws.
     */
    public final void cacheBitmap(String key, Bitmap bitmap) {
        if (null != bitmap) {
            bitmapCache.put(key, bitmap);
            invalidate();
        }
    }

    public int getThumWidth() {
        return thumbWidth;
    }

    public int getThumHeight() {
        return thumbHeight;
    }

    public void setRangeSlideVisible(boolean visible) {
        rangeSlideVisible = visible;
        invalidate();
    }

    /**
     * Example with a 1080 px portrait width, density 3 and 30 cells: edgePadding starts at 54,
     * contentWidth is 972 and thumbWidth is 32, then contentWidth becomes 960 and edgePadding is
     * recentred to 60.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // The height only matters in landscape, where it stands in for the screen width; the
        // measured height is always thumbHeight.
        height = heightMode != MeasureSpec.EXACTLY ? 100 : height;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            screenWidth = height;
        } else {
            screenWidth = width;
        }

        contentWidth = screenWidth - edgePadding * 2;
        // This default of 10% of the first content width stays unless totalSpan turns out narrower
        // than the strip.
        minSpan = (int) (contentWidth * .1f);
        thumbWidth = contentWidth / thumbNum;
        thumbHeight = (int)(65 * getResources().getDisplayMetrics().density);
        // Drops an odd pixel so the height splits into whole halves, so 97 becomes 96.
        thumbHeight -= thumbHeight%2;
        trackHeight = thumbHeight;
        halfThumbWidth = thumbWidth / 2;
        // Recomputed so the strip is a whole number of cells, with the leftover pixels shared
        // equally as padding.
        contentWidth = thumbWidth * thumbNum;
        edgePadding = (screenWidth - contentWidth) / 2;
        totalSpan = thumbWidth * selectedIndex;
        sliderRange = selectedIndex * listener.getThumbDuration();
        // The minimum span covers at most 3000 (half thumbs) or 6000 of the slider range
        if (totalSpan < screenWidth - edgePadding * 2) {
            // With totalSpan 640 (20 cells) and a thumb duration of 1000, sliderRange is 20000, so
            // minSpan = 6000 * 640 / 20000 = 192 px.
            minSpan = (int) ((float)Math.min(halfThumbs?3000:6000, sliderRange) * totalSpan / sliderRange);
        }
        // Only the first measure turns the percentages into pixel positions; later measures keep
        // the pixel positions as they are.
        if (!positionsInitialized) {
            leftPos = roundTo2(progressLow / 100 * totalSpan) + edgePadding;
            rightPos = roundTo2(progressHigh / 100 * totalSpan) + edgePadding;
            if (null != listener) {
                listener.onRangeInitialized((int)leftPos, (int)rightPos);
            }
            positionsInitialized = true;
        }
        setMeasuredDimension(width, thumbHeight);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (null == listener) {
            return;
        }
        // Each thumb is half a cell wide and lies inside the range: the left one extends right of
        // leftPos and the right one extends left of rightPos.
        canvas.drawRoundRect(new RectF((float) leftPos, 0, (float) (leftPos + halfThumbWidth), thumbHeight), 4, 4, thumbPaint);
        canvas.drawRoundRect(new RectF((float) rightPos - halfThumbWidth, 0, (float) rightPos, thumbHeight), 4, 4, thumbPaint);

        // Top and bottom frame lines join the thumbs, inset 4 px and centred on the stroke width.
        canvas.drawLine((float)leftPos + 4, strokeWidth/2, (float)rightPos - 4, strokeWidth/2,
                linePaint);
        canvas.drawLine((float)leftPos + 4, thumbHeight - strokeWidth/2, (float)rightPos - 4, thumbHeight -
                strokeWidth/2, linePaint);
        if (!rangeSlideVisible) {
            float position = listener.getPlayProgress();
            // Maps the play fraction onto the range, so 0.5 between 124 and 444 gives x = 284.
            position = position * (float)(rightPos - leftPos) + (float)leftPos;
            canvas.drawLine(position, strokeWidth/2, position, thumbHeight -
                    strokeWidth/2, indicatorPaint);
        }

        canvas.drawRect(0, 0, edgePadding, thumbHeight, leftBgPaint);
        canvas.drawRect(edgePadding + contentWidth, 0, screenWidth, thumbHeight, rightBgPaint);

        if (0 != totalSpan) {
            // Converts pixels back to percentages, so leftPos 124 with edgePadding 60 and
            // totalSpan 640 gives 0.1, which is 10. The zero check avoids dividing before the
            // first measure.
            final double lowPercent = roundTo2((leftPos - edgePadding) / totalSpan) * 100;
            final double highPercent = roundTo2((rightPos - edgePadding) / totalSpan) * 100;
            if (null != listener && !silent)
                listener.onRangeChanged((int) Math.round(lowPercent), (int) Math.round(highPercent), (int)leftPos, (int)rightPos);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null == listener || !rangeSlideVisible){
            return false;
        }
        // Swallows the whole gesture without moving either thumb.
        if(sliderRange < 3*1000) {
            return true;
        }
        boolean ret = false;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (listener != null){
                listener.onStartTrackingTouch();
                silent = false;
            }
            // Thumb hit areas reach one thumbWidth either side of each position; the low thumb is
            // tested first, so it wins where the two areas overlap.
            if ((event.getY() >= 0 && event.getY() <= trackHeight)
                    && (event.getX() >= leftPos - halfThumbWidth * 2)
                    && (event.getX() <= leftPos + halfThumbWidth * 2)) {
                touchMode = VALUE_ONE_THUMB_LOW;
            } else if ((event.getY() >= 0 && event.getY() <= trackHeight)
                    && (event.getX() >= rightPos - halfThumbWidth * 2)
                    && (event.getX() <= rightPos + halfThumbWidth * 2)) {
                touchMode = VALUE_ONE_THUMB_HIGH;
            } else if (event.getX() >= 0 && event.getX() <= screenWidth
                    && event.getY() >= 0 && event.getY() <= trackHeight) {
                // A touch on the track outside the thumbs counts as a track touch only when every
                // cell is selected; otherwise the mode is NO_STATE.
                if ((event.getX() >= leftPos + halfThumbWidth)
                        && (event.getX() <= rightPos - halfThumbWidth)
                        && (event.getY() >= 0 && event.getY() <= trackHeight)
                        && selectedIndex == thumbNum) {
                    touchMode = VALUE_ONE_TRACK;
                } else if (event.getX() >= 0 && event.getX() < leftPos
                        && (event.getY() >= 0 && event.getY() <= trackHeight)
                        && selectedIndex == thumbNum) {
                    touchMode = VALUE_ONE_TRACK;
                } else if (event.getX() > rightPos
                        && event.getX() < screenWidth - edgePadding
                        && (event.getY() >= 0 && event.getY() <= trackHeight)
                        && selectedIndex == thumbNum) {
                    touchMode = VALUE_ONE_TRACK;
                } else {
                    touchMode = NO_STATE;
                }
            } else {
                touchMode = NOTHING;
            }
            downX = event.getX();
            invalidate();
            // A track touch returns false from ACTION_DOWN, so the framework sends no more events
            // of this gesture to the view; only onSliding(true) is reported.
            if (touchMode == VALUE_ONE_TRACK) {
                if (null != listener) {
                    listener.onSliding(true);
                }
            } else {
                ret = true;
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (touchMode == VALUE_ONE_THUMB_LOW) {
                float x = event.getX();
                // Keeps the left thumb between edgePadding and totalSpan - minSpan + edgePadding,
                // and pushes rightPos right when the gap would fall to minSpan or less.
                if (x < 0 || x <= edgePadding) {
                    leftPos = edgePadding;
                }else if (x >= totalSpan - minSpan + edgePadding) {
                    leftPos = totalSpan - minSpan + edgePadding;
                    rightPos = leftPos + minSpan;
                } else {
                    leftPos = roundTo2(event.getX());
                    if (leftPos > contentWidth - minSpan + edgePadding) {
                        leftPos = contentWidth - minSpan + edgePadding;
                    }
                    if (rightPos - leftPos <= minSpan) {
                        if (leftPos <= contentWidth - minSpan + edgePadding) {
                            rightPos = leftPos + minSpan;
                        } else {
                            rightPos = contentWidth + edgePadding;
                            leftPos = rightPos - minSpan;
                        }
                    }
                }
                ret = true;
                if (null != listener)
                    listener.onSliding(true);
            } else if (touchMode == VALUE_ONE_THUMB_HIGH) {
                // Dragging left of edgePadding resets the range to its narrowest at the start;
                // past totalSpan the right thumb stops at the end of the span.
                if (event.getX() < edgePadding) {
                    leftPos = edgePadding;
                    rightPos = leftPos + minSpan;
                } else if (event.getX() > totalSpan + edgePadding) {
                    rightPos = totalSpan + edgePadding;
                } else {
                    rightPos = roundTo2(event.getX());
                    if (rightPos < edgePadding + minSpan) {
                        rightPos = edgePadding + minSpan;
                    }
                    // When the right thumb closes in on the left one, the left thumb is pulled
                    // back to keep minSpan between them.
                    if ((rightPos - leftPos <= minSpan)) {
                        if (rightPos >= edgePadding + minSpan) {
                            leftPos = rightPos - minSpan;
                        } else {
                            leftPos = edgePadding;
                            rightPos = leftPos + minSpan;
                        }
                    }
                }
                ret = true;
                if (null != listener)
                    listener.onSliding(false);
            }

            invalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Up and cancel only notify the listener, and ret stays false.
            if (null != listener) {
                listener.onStopTrackingTouch();
            }
        }
        return ret;
    }

    public void setProgressLow(double progressLow) {
        this.progressLow = progressLow;
        // This scales by totalSpan. Before the first measure that is 0, so the thumb lands on
        // edgePadding.
        leftPos = roundTo2((progressLow / 100) * totalSpan) + edgePadding;
        // Marks the change as set in code, so the redraw does not echo it back through
        // onRangeChanged.
        silent = true;
        invalidate();
    }

    public void setProgressHigh(double progressHigh) {
        this.progressHigh = progressHigh;
        rightPos = roundTo2((progressHigh / 100) * totalSpan) + edgePadding;
        silent = true;
        invalidate();
    }

    public void setOnSeekBarChangeListener(RangeSliderListener listener) {
        this.listener = listener;
    }

    /**
     * Rounds half-up to two decimals through BigDecimal, so 12.3456 becomes 12.35.
     */
    private static double roundTo2(double v) {
        return new BigDecimal(v).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
