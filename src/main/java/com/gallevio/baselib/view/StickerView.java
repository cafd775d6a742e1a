/*
 * Sticker container that shows a subclass-supplied main view with a border, a corner scale handle
 * and a cancel button. Dragging the sticker itself moves it. Dragging the handle resizes it within
 * fixed bounds and, when rotatable, rotates it around its center. A single touch listener serves
 * both the sticker and the handle, tells them apart by tag, and keeps the gesture state between
 * events in fields: last raw touch points, pivot and start angles. Touch down, move and up, and
 * taps on the cancel button, are reported to an optional DrawerStateMarker. setEditable(false)
 * hides the handle, and from then on the listener ignores all touches.
 */
package com.gallevio.baselib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alterel.common.utils.DimenUtils;
import com.gallevio.baselib.R;

import comroidapp.baselib.util.DebugLog;

public abstract class StickerView extends FrameLayout {
    /**
     * Optional receiver for touch and delete callbacks. Every call site checks it for null.
     */
    DrawerStateMarker listener;
    /**
     * Set to 250dp. Growth is applied only while the current width is below this value, so it acts
     * as the size ceiling.
     */
    int minSizePx;
    /**
     * Set to 50dp. Shrinking is applied only while the current width is above this value.
     */
    int maxSizePx;
    /**
     * Added to pivotY so the pivot lines up with raw screen coordinates, which include the status
     * bar. It is 0 when the system resource is missing.
     */
    double statusBarHeight;
    ImageView scaleView;
    /**
     * Angle in degrees from the pivot to the handle touch at ACTION_DOWN. Rotation during a move
     * is measured relative to it.
     */
    double scaleStartAngle = 0.0d;
    double pivotX;
    double pivotY;
    double firstPointerAngle;
    double secondPointerAngle;
    float pinchAngle;
    private StickerHandleView borderView;
    boolean circleBorder = false;
    /**
     * Last raw screen position of the handle touch. Each move measures its step from here and then
     * overwrites it.
     */
    float scaleTouchX = -1.0f;
    float scaleTouchY = -1.0f;
    /**
     * Last raw position of the drag touch. Each move adds only the step since the previous event.
     */
    float dragTouchX = -1.0f;
    float dragTouchY = -1.0f;
    boolean rotatable = true;
    /**
     * Read during construction for the initial size. Later touch handling also reads it for the
     * shrink floor: the layout width and height must stay above half of it in pixels.
     */
    protected int baseSizeDp = 120;
    float initialRotation = 0.0f;
    /**
     * Set on a second-pointer down and cleared on ACTION_UP. Single-finger dragging stays blocked
     * for the rest of that gesture.
     */
    boolean multiTouch = false;
    private ImageView cancelView;
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override // android.view.View.OnTouchListener
        public final boolean onTouch(View v, MotionEvent event) {
            // A hidden handle means the sticker is not editable. Returning false leaves the event
            // to other handlers.
            if (StickerView.this.scaleView.getVisibility() != View.VISIBLE) {
                return false;
            }
            if (v.getTag().equals("DraggableViewGroup")) {
                DebugLog.log("ACTION_POINTER " + event.getPointerCount());
                // Standard MotionEvent action codes: 0 down, 1 up, 2 move, 5 and 261 pointer down
                // (261 carries pointer index 1), and 6 pointer up.
                switch (event.getAction()) {
                    case 0:
                        if (StickerView.this.listener != null) {
                            StickerView.this.listener.onTouchDown(StickerView.this);
                        }
                        StickerView.this.dragTouchX = event.getRawX();
                        StickerView.this.dragTouchY = event.getRawY();
                        break;
                    default:
                        switch (event.getAction()) {
                            case 1:
                                if (StickerView.this.listener != null) {
                                    StickerView.this.listener.onTouchUp(StickerView.this);
                                }
                                StickerView.this.multiTouch = false;
                                break;
                            case 2:
                                // Only a plain one-finger drag moves the sticker. A gesture that
                                // has already seen a second finger never moves it.
                                if (event.getPointerCount() == 1 && !StickerView.this.multiTouch) {
                                    if (StickerView.this.listener != null) {
                                        StickerView.this.listener.onTouchMove(StickerView.this);
                                    }
                                    // Example: down at raw (100, 200) and a move to (110, 195)
                                    // shift the sticker by +10, -5. The stored point is then
                                    // updated so that the next move is incremental.
                                    float dx = event.getRawX() - StickerView.this.dragTouchX;
                                    float dy = event.getRawY() - StickerView.this.dragTouchY;
                                    StickerView.this.setX(StickerView.this.getX() + dx);
                                    StickerView.this.setY(StickerView.this.getY() + dy);
                                    StickerView.this.dragTouchX = event.getRawX();
                                    StickerView.this.dragTouchY = event.getRawY();
                                    StickerView.this.requestLayout();
                                    break;
                                }
                                break;
                            case 5:
                            case 261:
                                DebugLog.log("sticker view pointer down");
                                // Pivot is the sticker's center in the parent's coordinate space,
                                // shifted by the status bar height vertically.
                                StickerView.this.pivotX = StickerView.this.getX() + ((View) StickerView.this.getParent()).getX() + (StickerView.this.getWidth() / 2.0f);
                                StickerView.this.pivotY = StickerView.this.getY() + ((View) StickerView.this.getParent()).getY() + StickerView.this.statusBarHeight + (StickerView.this.getHeight() / 2.0f);
                                StickerView.this.initialRotation = StickerView.this.getRotation();
                                // atan2 result is converted from radians to degrees. Y grows
                                // downward, so a point directly below the pivot gives 90.
                                StickerView.this.firstPointerAngle = (Math.atan2(event.getY(0) - StickerView.this.pivotY, event.getX(0) - StickerView.this.pivotX) * 180.0d) / 3.141592653589793d;
                                StickerView.this.secondPointerAngle = (Math.atan2(event.getY(1) - StickerView.this.pivotY, event.getX(1) - StickerView.this.pivotX) * 180.0d) / 3.141592653589793d;
                                // Angle of the line between the two fingers at the moment the
                                // second one lands.
                                StickerView.this.pinchAngle = StickerView.computeDegree(event);
                                StickerView.this.multiTouch = true;
                                break;
                            case 6:
                                DebugLog.log("sticker view pointer up");
                                break;
                        }
                }
            } else if (v.getTag().equals("iv_scale")) {
                switch (event.getAction()) {
                    case 0:
                        if (StickerView.this.listener != null) {
                            StickerView.this.listener.onTouchDown(StickerView.this);
                        }
                        StickerView.this.scaleTouchX = event.getRawX();
                        StickerView.this.scaleTouchY = event.getRawY();
                        // The pivot is fixed at touch-down, so resizing during the gesture does
                        // not move the rotation center.
                        StickerView.this.pivotX = StickerView.this.getX() + ((View) StickerView.this.getParent()).getX() + (StickerView.this.getWidth() / 2.0f);
                        StickerView.this.pivotY = StickerView.this.getY() + ((View) StickerView.this.getParent()).getY() + StickerView.this.statusBarHeight + (StickerView.this.getHeight() / 2.0f);
                        StickerView.this.initialRotation = StickerView.this.getRotation();
                        // Example: a touch directly to the right of the pivot gives 0 and one
                        // directly above gives -90.
                        StickerView.this.scaleStartAngle = (Math.atan2(event.getRawY() - StickerView.this.pivotY, event.getRawX() - StickerView.this.pivotX) * 180.0d) / 3.141592653589793d;
                        break;
                    case 1:
                        if (StickerView.this.listener != null) {
                            StickerView.this.listener.onTouchUp(StickerView.this);
                        }
                        // Repositions the handle on release for circular borders. Example: width
                        // 400, main view 400 and handle 80 give gap 180 and x 160, so X and Y both
                        // become 160 + 129.6 + 200 = 489.6.
                        if (StickerView.this.circleBorder) {
                            int size = StickerView.this.getWidth();
                            int gap = (int) ((0.9d * size) / 2.0d);
                            float x = (StickerView.this.getMainView().getWidth() / 2.0f) - (StickerView.this.scaleView.getWidth() / 2.0f);
                            StickerView.this.scaleView.setX(x + ((float) (0.72d * gap)) + (StickerView.this.getWidth() / 2));
                            StickerView.this.scaleView.setY(x + ((float) (0.72d * gap)) + (StickerView.this.getWidth() / 2));
                            break;
                        }
                        break;
                    case 2:
                        if (StickerView.this.listener != null) {
                            StickerView.this.listener.onTouchMove(StickerView.this);
                        }
                        // angle1 is the direction of this move step and angle2 is the direction
                        // from the pivot to the previous touch. A difference near 0 or 180 degrees
                        // means the finger moved along the radius.
                        double angle1 = Math.atan2(event.getRawY() - StickerView.this.scaleTouchY, event.getRawX() - StickerView.this.scaleTouchX);
                        double angle2 = Math.atan2(StickerView.this.scaleTouchY - StickerView.this.pivotY, StickerView.this.scaleTouchX - StickerView.this.pivotX);
                        double deltaDegree = (Math.abs(angle1 - angle2) * 180.0d) / 3.141592653589793d;
                        // r1 and r2 are the distances from the pivot before and after the step.
                        // Comparing them tells whether the finger moved outward or inward.
                        double r1 = Math.sqrt(Math.pow(StickerView.this.scaleTouchY - StickerView.this.pivotY, 2.0d) + Math.pow(StickerView.this.scaleTouchX - StickerView.this.pivotX, 2.0d));
                        double r2 = Math.sqrt(Math.pow(event.getRawY() - StickerView.this.pivotY, 2.0d) + Math.pow(event.getRawX() - StickerView.this.pivotX, 2.0d));
                        // Used halved as the shrink floor. Example: 120dp at 320dpi is 240px, so
                        // shrinking stops once width or height reaches 120px.
                        int minWidth = StickerView.dpToPx(StickerView.this.baseSizeDp, StickerView.this.getContext());
                        // Moving away from the center grows the sticker, moving towards it shrinks it
                        if (r2 > r1 && (!StickerView.this.rotatable || deltaDegree < 25.0d || Math.abs(deltaDegree - 180.0d) < 25.0d)) {
                            if (StickerView.this.getWidth() < StickerView.this.minSizePx) {
                                // Width and height both grow by the larger axis step, so the
                                // sticker stays square. Example: a step of (+6, +3) adds 6 to
                                // each, for instance 240 to 246.
                                double xLength2 = Math.abs(event.getRawX() - StickerView.this.scaleTouchX);
                                double yLength2 = Math.abs(event.getRawY() - StickerView.this.scaleTouchY);
                                double finalLength2 = Math.round(Math.max(xLength2, yLength2));
                                ViewGroup.LayoutParams layoutParams = StickerView.this.getLayoutParams();
                                layoutParams.width = (int) (layoutParams.width + finalLength2);
                                ViewGroup.LayoutParams layoutParams2 = StickerView.this.getLayoutParams();
                                layoutParams2.height = (int) (layoutParams2.height + finalLength2);
                            }
                        } else if ((!StickerView.this.rotatable
                                || (r2 < r1 && (deltaDegree < 25.0d || Math.abs(deltaDegree - 180.0d) < 25.0d)))
                                && StickerView.this.getLayoutParams().width > minWidth / 2
                                && StickerView.this.getLayoutParams().height > minWidth / 2) {
                            if (StickerView.this.getWidth() > StickerView.this.maxSizePx) {
                                double xLength = Math.abs(event.getRawX() - StickerView.this.scaleTouchX);
                                double yLength = Math.abs(event.getRawY() - StickerView.this.scaleTouchY);
                                // Shrinks by the same rounded larger-axis step, mirroring the grow
                                // branch.
                                double finalLength = Math.round(Math.max(xLength, yLength));
                                StickerView.this.getLayoutParams().width = (int) (StickerView.this.getLayoutParams().width - finalLength);
                                StickerView.this.getLayoutParams().height = (int) (StickerView.this.getLayoutParams().height - finalLength);
                            }
                        }
                        if (StickerView.this.rotatable) {
                            // Rotation equals the handle's current angle minus its start angle,
                            // plus the rotation at touch-down. Example: start 0, initial 10 and
                            // current 30 give 40. It runs on every move, whether or not a resize
                            // happened.
                            StickerView.this.setRotation((float) ((Math.atan2(event.getRawY() - StickerView.this.pivotY, event.getRawX() - StickerView.this.pivotX) * 180.0d) / 3.141592653589793d - StickerView.this.scaleStartAngle) + StickerView.this.initialRotation);
                        }
                        StickerView.this.scaleTouchX = event.getRawX();
                        StickerView.this.scaleTouchY = event.getRawY();
                        StickerView.this.postInvalidate();
                        StickerView.this.requestLayout();
                        break;
                }
            }
            // Every event that reaches this point is consumed, including the action codes that no
            // branch handles.
            return true;
        }
    };

    /**
     * Called from the constructor before the subclass's own field initializers run, so it must not
     * rely on them.
     */
    protected abstract View getMainView();

    public StickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public void setStickerActionListener(DrawerStateMarker listener) {
        this.listener = listener;
    }

    private void initViews(Context context) {
        // Creates the border and handle, lays out the sticker, attaches the touch and click
        // handlers, and reads the status bar height.
        this.borderView = new StickerHandleView(this, context);
        this.scaleView = new ImageView(context);
        setTag("DraggableViewGroup");
        this.borderView.setTag("iv_border");
        this.scaleView.setTag("iv_scale");
        // Uses the value of baseSizeDp at this point. A subclass that changes it later does not
        // alter the initial size.
        int size = DimenUtils.dp2px(context, this.baseSizeDp);
        this.minSizePx = DimenUtils.dp2px(context, 250.0f);
        this.maxSizePx = DimenUtils.dp2px(context, 50.0f);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(size, size);
        // Gravity 17 centers the sticker. The -1 layout values below mean MATCH_PARENT.
        layoutParams.gravity = 17;
        FrameLayout.LayoutParams viewLayoutParams = new FrameLayout.LayoutParams(-1, -1);
        FrameLayout.LayoutParams imageLayoutParams = new FrameLayout.LayoutParams(-1, -1);
        int btSize = DimenUtils.dp2px(context, 40.0f);
        FrameLayout.LayoutParams scaleParams = new FrameLayout.LayoutParams(btSize, btSize);
        // Gravity 85 pins the scale handle to the bottom-right corner.
        scaleParams.gravity = 85;
        setLayoutParams(layoutParams);
        // circleBorder is still false here, because its setter can only run after construction.
        // The main view and cancel button are therefore always added.
        if (!this.circleBorder) {
            addView(getMainView(), viewLayoutParams);
        }
        addView(this.borderView, imageLayoutParams);
        addView(this.scaleView, scaleParams);
        if (!this.circleBorder) {
            this.scaleView.setScaleType(ImageView.ScaleType.CENTER);
            this.scaleView.setImageResource(R.drawable.ic_breast_scale);
            this.cancelView = new ImageView(context);
            FrameLayout.LayoutParams leftTopParams = new FrameLayout.LayoutParams(dpToPx(30.0f, getContext()), dpToPx(30.0f, getContext()));
            // Gravity 51 pins the cancel button to the top-left corner.
            leftTopParams.gravity = 51;
            this.cancelView.setImageResource(R.drawable.icon_cancel_r);
            addView(this.cancelView, leftTopParams);
            this.cancelView.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View v) {
                    if (StickerView.this.listener != null) {
                        StickerView.this.listener.onDelete(StickerView.this);
                    }
                }
            });
        }
        // Both registrations share one listener, which distinguishes the sticker from the handle
        // by the tags set above.
        setOnTouchListener(this.touchListener);
        this.scaleView.setOnTouchListener(this.touchListener);
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Reads the platform's status bar dimension. When the identifier lookup returns 0, the
        // offset is 0.
        this.statusBarHeight = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;
    }

    public void setCircleBorder(boolean circleBorder) {
        this.circleBorder = circleBorder;
    }

    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * Multiplies by densityDpi/160 and truncates. Example: 30dp at 480dpi gives 90px.
     */
    static int dpToPx(float dp, Context context) {
        return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160.0f));
    }

    // Angle in degrees of the line between the first two pointers
    private static float computeDegree(MotionEvent event) {
        // Pointer coordinates are truncated to whole pixels before the angle is computed.
        PointF first = new PointF((int) event.getX(0), (int) event.getY(0));
        PointF second = new PointF((int) event.getX(1), (int) event.getY(1));
        float dx = first.x - second.x;
        float dy = first.y - second.y;
        double valDegree = dx / Math.sqrt((dx * dx) + (dy * dy));
        if (valDegree > 1.0d) {
            valDegree = 1.0d;
            DebugLog.log("computeDegree 0");
        } else if (valDegree < -1.0d) {
            valDegree = -1.0d;
            DebugLog.log("computeDegree 1");
        }
        double radian = Math.asin(valDegree);
        float temp = (float) ((radian * 180.0d) / 3.141592653589793d);
        float degree = 0.0f;
        if (dx >= 0.0f && dy <= 0.0f) {
            degree = 360.0f - temp;
            DebugLog.log("computeDegree 2");
        } else if (dx <= 0.0f && dy <= 0.0f) {
            degree = -temp;
            DebugLog.log("computeDegree 3");
        } else if (dx <= 0.0f && dy >= 0.0f) {
            degree = temp + 180.0f;
            DebugLog.log("computeDegree 4");
        } else if (dx >= 0.0f && dy >= 0.0f) {
            degree = temp + 180.0f;
            DebugLog.log("computeDegree 5");
        }
        return degree;
    }

    public void setRotatable(boolean b) {
        this.rotatable = b;
    }

    public void setEditable(boolean editable) {
        // Hiding the handle also disables dragging and scaling, because the touch listener checks
        // the handle's visibility first.
        if (this.scaleView != null && this.borderView != null) {
            if (editable) {
                this.scaleView.setVisibility(View.VISIBLE);
                this.borderView.setVisibility(View.VISIBLE);
                if (this.cancelView != null) {
                    this.cancelView.setVisibility(View.VISIBLE);
                    return;
                }
                return;
            }
            this.scaleView.setVisibility(View.GONE);
            this.borderView.setVisibility(View.GONE);
            if (this.cancelView != null) {
                this.cancelView.setVisibility(View.GONE);
            }
        }
    }
}
