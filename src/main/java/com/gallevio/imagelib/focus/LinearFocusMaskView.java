/*
 * Turns touch input into a draggable, rotatable and pinch-scalable band and reports it as linear
 * FocusParams. Every event goes to FocusState, whose rotation delta arrives through
 * setRotationDelta. Events with two or more pointers also go to the scale detector, which calls
 * onScale. ACTION_MOVE builds a temporary drag offset and a wrapped rotation, and lifting fingers
 * fold the offset into centerX/centerY before dispatchFocusParams sends the band in view
 * coordinates. applyFocusArea either centers a default band or restores saved mode-2 parameters.
 * The mask bitmap is built once after layout, from a drawable stretched horizontally and copied to
 * ALPHA_8. Handler messages 1 to 4 are sent at fixed points to coordinate the target view's
 * visibility.
 */
package com.gallevio.imagelib.focus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import comroidapp.baselib.util.DebugLog;
import com.gallevio.imagelib.R;

/**
 * Draws a horizontal band mask that can be rotated, dragged and pinch-scaled over the view, and
 * reports it as linear (mode 2) focus parameters. Gesture state lives in centerX/centerY plus an
 * offset that is folded into the center when a finger goes down or lifts.
 */
public class LinearFocusMaskView extends FocusMaskBaseView implements FocusMaskListener {
    private static boolean sInitialized = false;

    float maxDistance = 1000;
    private Paint bluePaint;
    private Paint redPaint;
    private Paint yellowPaint;

    /**
     * Sentinel value for lastX/lastY until the first time the last finger lifts.
     */
    float unsetX = -1;
    float lastX = unsetX;
    float lastY = unsetX;

    /**
     * Angle change of the current gesture in degrees, copied from FocusState and added to
     * baseRotation on the next move.
     */
    float rotationDelta;
    /**
     * Rotation when the current gesture started; it is reset when the second finger lifts or when
     * parameters are restored.
     */
    double baseRotation;
    /**
     * Current band angle in degrees, kept within [-180, 180] by the wrap in ACTION_MOVE.
     */
    double rotation;

    public LinearFocusMaskView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public LinearFocusMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        scaleDetector = new ScaleGestureDetector(getContext(), new FocusScaleListener(this));
        state = new FocusState(this);
        startPoints = new SparseArray<>();
        lastPoints = new SparseArray<>();
        multiTouch = false;
        // While true, a lift without a drag or a second finger moves the center to the lift point.
        followTouch = true;
        ViewConfiguration viewConf = ViewConfiguration.get(getContext());
        if (null != viewConf) {
            // The minimum averaged movement before a move counts as a drag; if no configuration is
            // returned, the inherited value stays.
            touchSlop = viewConf.getScaledTouchSlop();
        }
        rotation = 0;
        initialScale = 1.3f;
        bluePaint = new Paint();
        bluePaint.setStyle(Paint.Style.FILL);
        bluePaint.setAntiAlias(true);
        bluePaint.setStrokeWidth(40);
        bluePaint.setColor(Color.BLUE);
        redPaint = new Paint();
        redPaint.setStyle(Paint.Style.FILL);
        redPaint.setAntiAlias(true);
        redPaint.setStrokeWidth(40);
        redPaint.setColor(Color.RED);
        yellowPaint = new Paint();
        yellowPaint.setStyle(Paint.Style.FILL);
        yellowPaint.setAntiAlias(true);
        yellowPaint.setStrokeWidth(20);
        yellowPaint.setColor(Color.YELLOW);
    }

    @Override
    public final void setTargetView(View targetView) {
        this.targetView = targetView;
        if (null != handler) {
            handler.sendEmptyMessage(3);
        }
    }

    @Override
    final void onScale(ScaleGestureDetector detector) {
        if (null == detector) {
            return;
        }
        if (null == targetView || targetView.getAlpha() == 0) {
            return;
        }
        // The factor is relative to the previous scale event, so multiplying by maskScale
        // accumulates: maskScale 1.0 with a factor of 1.1 gives 1.1.
        float scale = detector.getScaleFactor();
        scale *= maskScale;
        if (maskBitmap != null) {
            float maskHeightScaled = maskBitmap.getHeight() * scale;
            int w = getWidth();
            int h = getHeight();
            // A new scale is accepted only if the scaled band fits both view dimensions: a mask
            // 200 high at scale 6 is 1200, which exceeds a 1080-wide view and is rejected.
            if (maskHeightScaled <= w && maskHeightScaled <= h) {
                maskScale = scale;
            }
        }
        // The clamp to [0.1, 10] applies even when no mask bitmap exists yet.
        maskScale = Math.max(0.1f, Math.min(maskScale, 10.0f));

        invalidate();
    }

    @Override
    public final void applyFocusArea(FocusParams params) {
        if (params == null) {
            // A negative center counts as not yet placed, and the view size is unknown until
            // layout, so the default band waits for the next global layout.
            if (centerX < 0 || centerY < 0) {
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        final int w = getWidth();
                        final int h = getHeight();
                        centerX = w / 2;
                        centerY = h / 2;
                        if (null == maskBitmap) {
                            Bitmap focusMask = BitmapFactory.decodeResource(getResources(), R.drawable.foucus_mask_linear);
                            Bitmap alphaFocusMask = null;
                            if (null != focusMask && focusMask.getWidth() > 0 && focusMask.getHeight() > 0) {
                                int width = getWidth();
                                int height = getHeight();
                                // The view diagonal (about 2203 for 1080x1920) doubled sets the
                                // mask width, so the band still spans the view at any rotation
                                // around any center inside it.
                                float radius = (float)Math.sqrt(width * width + height * height);
                                float scale = radius * 2 / (float)focusMask.getWidth();
                                Matrix matrix = new Matrix();
                                // Only x is stretched; the drawable's height stays as the band
                                // thickness that maskScale later multiplies.
                                matrix.postScale(scale, 1);
                                Bitmap resizedBitmap = Bitmap.createBitmap(focusMask, 0, 0, focusMask.getWidth(), focusMask.getHeight(), matrix, true);
                                if (resizedBitmap != null && resizedBitmap.getWidth() != 0 && resizedBitmap.getHeight() != 0) {
                                    // Copying into an ALPHA_8 bitmap keeps only the alpha, so when
                                    // drawn the mask modulates maskPaint's shader.
                                    Bitmap maskCopy = Bitmap.createBitmap(resizedBitmap.getWidth(),
                                            resizedBitmap.getHeight(), Bitmap.Config.ALPHA_8);
                                    Canvas canvas = new Canvas(maskCopy);
                                    canvas.drawBitmap(resizedBitmap, 0.f, 0.f, null);
                                    alphaFocusMask = maskCopy;
                                }
                            } else {
                                DebugLog.log("[convertToAlphaMask] create mask bitmap failed!");
                            }
                            // If decoding fails, maskBitmap stays null, so onDraw draws nothing
                            // and dispatchFocusParams sends nothing.
                            maskBitmap = alphaFocusMask;
                        }
                        dispatchFocusParams();
                        invalidate();
                        // Removing the listener after its first run makes the setup happen once.
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            } else {
                // The band is already placed, so the current state is simply sent again.
                dispatchFocusParams();
            }
        } else if (params.getMode() == 2) {
            centerX = params.getCenterX();
            centerY = params.getCenterY();
            rotation = params.getAngle();
            // Making the base equal to the restored angle means the next gesture rotates from it.
            baseRotation = rotation;
            final float height = params.getHeight();
            if (null != maskBitmap) {
                // Recovers the scale from the stored band height: a height of 300 over a 150-pixel
                // mask gives 2.0; this value is not clamped.
                initialScale = height / maskBitmap.getHeight();
                maskScale = initialScale;
                dispatchFocusParams();
                invalidate();
            } else {
                // Without a mask, restoring waits for layout; the captured band height is applied
                // once the mask exists.
                getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public final void onGlobalLayout() {
                        Bitmap focusMask = BitmapFactory.decodeResource(getResources(), R.drawable.foucus_mask_linear);
                        Bitmap alphaFocusMask = null;
                        if (null != focusMask && focusMask.getWidth() > 0 && focusMask.getHeight() > 0) {
                            int width = getWidth();
                            // These int width and height are the view size and exist only inside
                            // this block; the height used below is the captured band height.
                            int height = getHeight();
                            float radius = (float)Math.sqrt(width * width + height * height);
                            float scale = radius * 2 / (float)focusMask.getWidth();
                            Matrix matrix = new Matrix();
                            matrix.postScale(scale, 1);
                            Bitmap resizedBitmap = Bitmap.createBitmap(focusMask, 0, 0, focusMask.getWidth(), focusMask.getHeight(), matrix, true);
                            if (resizedBitmap != null && resizedBitmap.getWidth() != 0 && resizedBitmap.getHeight() != 0) {
                                Bitmap maskCopy = Bitmap.createBitmap(resizedBitmap.getWidth(),
                                        resizedBitmap.getHeight(), Bitmap.Config.ALPHA_8);
                                Canvas canvas = new Canvas(maskCopy);
                                canvas.drawBitmap(resizedBitmap, 0.f, 0.f, null);
                                alphaFocusMask = maskCopy;
                            }
                        } else {
                            DebugLog.log("[convertToAlphaMask] create mask bitmap failed!");
                        }
                        maskBitmap = alphaFocusMask;
                        if (null != maskBitmap) {
                            initialScale = height / maskBitmap.getHeight();
                            maskScale = initialScale;
                            dispatchFocusParams();
                            invalidate();
                        }
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                });
            }
        } else {
            // Any mode other than 2, including circle mode, is rejected.
            throw new IllegalArgumentException("Invalid parameter!");
        }
        if (null != handler && null != targetView) {
            // A fully transparent target gets message 1 right away; otherwise any running
            // animation is cancelled, the target is forced opaque, and message 2 follows after 500
            // ms.
            if (targetView.getAlpha() == 0) {
                handler.sendEmptyMessage(1);
            } else {
                if (targetView.getAnimation() != null) {
                    targetView.getAnimation().cancel();
                    targetView.getAnimation().setAnimationListener(null);
                    targetView.clearAnimation();
                    targetView.setAlpha(1);
                }
                handler.sendEmptyMessageDelayed(2, 500);
            }
        }
        float alpha = getAlpha();
        // Restored parameters always leave this view visible.
        if (alpha == 0) {
            setAlpha(1);
        }
    }

    @Override
    public final void hide() {
        setVisibility(View.GONE);
        if (null != handler) {
            // Clearing pending messages 1 and 2 keeps queued messages from acting after the view
            // is hidden.
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only both coordinates negative means unplaced; a single negative coordinate still draws.
        if (centerX < 0 && centerY < 0) {
            return;
        }
        if (null == maskBitmap) {
            return;
        }
        float centerOffsetX = maskBitmap.getWidth() / 2.f;
        float centerOffsetY = maskBitmap.getHeight() / 2.f;
        float translateX = centerX + offsetX - centerOffsetX;
        // The y term is scaled by maskScale because the canvas is later scaled in y: a mask 100
        // high at scale 2 with center y 500 gives translateY 400, so the band spans 400 to 600.
        float translateY = centerY + offsetY - centerOffsetY * maskScale;

        // Nothing is drawn without a shader. The local matrix is the inverse of the canvas
        // rotate-translate-scale below, so the shader content stays fixed in view coordinates
        // while the band moves over it.
        if (maskPaint.getShader() != null) {
            matrix.setScale(1, 1 / maskScale);
            matrix.preTranslate(-translateX, -translateY);
            matrix.preRotate((float)rotation, centerX + offsetX, centerY + offsetY);
            maskPaint.getShader().setLocalMatrix(matrix);
            canvas.rotate((float) -rotation, centerX + offsetX, centerY + offsetY);
            canvas.translate(translateX, translateY);
            canvas.scale(1, maskScale);
            canvas.drawBitmap(maskBitmap, 0.f, 0.f, maskPaint);
        }
    }

    @Override
    public final void setRotationDelta(FocusState state) {
        // Stored only here; it takes effect on the next ACTION_MOVE.
        rotationDelta = state.getRotationDelta();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int idx = ev.getActionIndex(); // 与抬起手指有关
        int ptrId = ev.getPointerId(idx);
        int action = ev.getActionMasked();
        int pointerCount = ev.getPointerCount();
        // The scale detector sees events only while at least two pointers are down, and any second
        // finger also turns off follow-touch for the rest of the gesture.
        if (pointerCount >= 2) {
            multiTouch = true;
            followTouch = false;
            scaleDetector.onTouchEvent(ev);
        }
        this.state.onTouchEvent(ev);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (null != focusListener) {
                    focusListener.hide();
                }
                // fall through
            case MotionEvent.ACTION_POINTER_DOWN: {
                // Any finger going down cancels a pending message 2.
                handler.removeMessages(2);
                foldDrag(ev);
                // Start and last positions are separate objects because ACTION_MOVE overwrites the
                // start point in place and measures against the last point.
                PointF left = new PointF();
                left.x = ev.getX(idx);
                left.y = ev.getY(idx);
                startPoints.put(ptrId, left);
                PointF right = new PointF();
                right.x = ev.getX(idx);
                right.y = ev.getY(idx);
                lastPoints.put(ptrId, right);
                if (getAlpha() == 0) {
                    setAlpha(1);
                }
                break;
            }
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                // The lifting pointer is still tracked here, so a size of 1 means the final finger
                // is leaving.
                if (startPoints.size() == 1) {
                    // last pointer is up
                    lastX = centerX;
                    lastY = centerY;
                    // After a drag or a multi-touch gesture, the center slides along the band
                    // instead of jumping to the finger.
                    if (!followTouch) {
                        float x = centerX;
                        float y = centerY;
                        float maskCenterX = centerX + offsetX;
                        float maskCenterY = centerY + offsetY;
                        // Holds degrees (the negated rotation) and is converted with toRadians
                        // below.
                        double radian = -rotation;
                        // At 0 or 90 degrees the slope formula is skipped and the center becomes
                        // the moved band center.
                        if (radian != 0 && radian != 90) {
                            // project the previous center onto the mask line through the moved center
                            float b = maskCenterY - maskCenterX *  (float)Math.tan(Math.toRadians(radian));
                            // Foot of the perpendicular from the old center onto y = kx + b with k
                            // = tan(radian). Example: radian 45, old center (100, 100), moved
                            // center (200, 100) gives b = -100, maskX = 150, maskY = 50.
                            float maskX = (y + 1.0f / (float)Math.tan(Math.toRadians(radian)) * x - b)
                                    * (float)Math.tan(Math.toRadians(radian))
                                    / ((float)Math.tan(Math.toRadians(radian)) * (float)Math.tan(Math.toRadians(radian)) + 1);
                            float maskY = maskX * (float)Math.tan(Math.toRadians(radian)) + b;
                            // A projection outside the view falls back, axis by axis, to the moved
                            // band center.
                            if (maskX < 0 || maskX > getWidth()) {
                                maskX = maskCenterX;
                            }
                            if (maskY < 0 || maskY > getHeight()) {
                                maskY = maskCenterY;
                            }
                            centerX = maskX;
                            centerY = maskY;
                        } else {
                            centerX = maskCenterX;
                            centerY = maskCenterY;
                        }
                    } else {
                        // A plain tap moves the center to the lift point of pointer 0.
                        centerX = ev.getX();
                        centerY = ev.getY();
                    }
                    dispatchFocusParams();
                    if (null != targetView) {
                        // If the target is transparent, a tap sends message 1, while after a drag
                        // this view is hidden and onFocusEnded fires only if its alpha was exactly
                        // 1. If the target is opaque, message 2 is delayed 800 ms after a tap and
                        // 500 ms after a drag.
                        float alpha = targetView.getAlpha();
                        if (alpha == 0) {
                            if (followTouch) {
                                if (getAlpha() == 0) {
                                    setAlpha(1);
                                }
                                handler.sendEmptyMessage(1);
                            } else {
                                if (getAlpha() == 1) {
                                    setAlpha(0);
                                    if (null != focusListener) {
                                        focusListener.onFocusEnded();
                                    }
                                }
                            }
                        } else if (alpha == 1) {
                            if (followTouch) {
                                if (targetView.getAnimation() != null) {
                                    targetView.getAnimation().cancel();
                                    targetView.getAnimation().setAnimationListener(null);
                                    targetView.clearAnimation();
                                    targetView.setAlpha(1);
                                }
                                handler.sendEmptyMessageDelayed(2, 800);
                            } else {
                                handler.sendEmptyMessageDelayed(2, 500);
                            }
                        }
                    }
                    // Reset so the next gesture starts as a tap.
                    followTouch = true;
                } else if (startPoints.size() == 2) {
                    centerX = centerX + offsetX;
                    centerY = centerY + offsetY;
                    pointerCount = ev.getPointerCount();
                    for (int i = 0; i < pointerCount && i < 2; ++i) {
                        PointF curPos = lastPoints.get(ev.getPointerId(i));
                        if (null != curPos) {
                            curPos.x = ev.getX(i);
                            curPos.y = ev.getY(i);
                        }
                    }
                    baseRotation = rotation;
                    rotationDelta = 0;
                }
                // The offset is cleared on every lift because it has been folded into the center
                // or the center has been replaced.
                offsetX = offsetY = 0;
                startPoints.remove(ptrId);
                lastPoints.remove(ptrId);
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // Wraps into [-180, 180]: base 170 plus delta 30 gives 200, which becomes -160.
                if (baseRotation + rotationDelta > 180) {
                    rotation = baseRotation + rotationDelta - 360;
                } else if (baseRotation + rotationDelta < -180) {
                    rotation = baseRotation + rotationDelta + 360;
                } else {
                    rotation = baseRotation + rotationDelta;
                }
                // Deltas are measured from the down or refresh points, not from the previous move,
                // so the offset is the total displacement. One finger moving from (100, 100) to
                // (130, 110) gives an offset of (30, 10).
                float[] deltaX = {0, 0};
                float[] deltaY = {0, 0};
                pointerCount = ev.getPointerCount();
                for (int i = 0; i < pointerCount && i < 2; ++i) {
                    int iPtrId = ev.getPointerId(i);
                    PointF startPos = startPoints.get(iPtrId);
                    PointF lastPos = lastPoints.get(iPtrId);
                    if (null != startPos) {
                        startPos.x = ev.getX(i);
                        startPos.y = ev.getY(i);
                        deltaX[i] = startPos.x - lastPos.x;
                        deltaY[i] = startPos.y - lastPos.y;
                    }
                }
                deltaX[0] = deltaX[0] + deltaX[1];
                deltaY[0] = deltaY[0] + deltaY[1];
                deltaX[0] = deltaX[0] / ev.getPointerCount();
                deltaY[0] = deltaY[0] / ev.getPointerCount();
                // Movement below touchSlop on both axes changes neither the offset nor
                // followTouch, so a small wiggle still counts as a tap.
                if (Math.abs(deltaX[0]) >= touchSlop || Math.abs(deltaY[0]) >= touchSlop) {
                    if (null != targetView && targetView.getAlpha() == 0) {
                        handler.sendEmptyMessage(4);
                    }
                    if (getAlpha() == 0) {
                        setAlpha(1);
                    }
                    float positionX = centerX + deltaX[0];
                    float positionY = centerY + deltaY[0];
                    // On each axis, a move that would put the center outside the view keeps the
                    // previous offset.
                    if (positionX < 0 || positionX > getWidth()) {
                        deltaX[0] = offsetX;
                    }
                    if (positionY < 0 || positionY > getHeight()) {
                        deltaY[0] = offsetY;
                    }
                    offsetX = deltaX[0];
                    offsetY = deltaY[0];
                    followTouch = false;
                }
                break;
            }
        }
        // Every event triggers a redraw and is consumed.
        invalidate();
        return true;
    }

    final void dispatchFocusParams() {
        // Nothing is sent until both a listener and a mask exist.
        if (null != focusListener && null != maskBitmap) {
            float maskHeight = maskBitmap.getHeight();
            FocusParams params = new FocusParams();
            // The band height in view pixels is the mask height times maskScale, the angle is in
            // degrees, and the view width is the reference that applyFocusBlur divides into the
            // image width.
            params.setLinearParams(centerX, centerY, (float) rotation, maskHeight * maskScale, getWidth());
            focusListener.onFocusParamsChanged(params);
        }
    }
}
