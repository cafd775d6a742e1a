package com.gallevio.imagelib.focus;

import android.view.MotionEvent;

/**
 * Follows the angle of the line through the first two fingers and tells its listener how far it has
 * turned, in degrees (-180 to 180), since the second finger went down; counterclockwise on screen
 * is positive.
 */
public final class FocusState {
    private final FocusMaskListener listener;
    private float startAngle;
    private float rotationDelta;
    private boolean rotating;

    public FocusState(FocusMaskListener listener) {
        this.listener = listener;
    }

    public float getRotationDelta() {
        return rotationDelta;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    startAngle = angle(event);
                    rotationDelta = 0;
                    rotating = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rotating && event.getPointerCount() >= 2) {
                    float delta = startAngle - angle(event);
                    rotationDelta = delta > 180 ? delta - 360 : delta < -180 ? delta + 360 : delta;
                    listener.setRotationDelta(this);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                rotating = false;
                break;
            default:
                break;
        }
        return rotating;
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
