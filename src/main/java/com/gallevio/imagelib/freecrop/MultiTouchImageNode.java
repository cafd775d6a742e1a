/*
 * Turns touch events into pans, zooms and turns of the inherited picture state. Each move works
 * from the positions saved by the previous event, so the events must arrive in order.
 */
package com.gallevio.imagelib.freecrop;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * A picture the user places with the fingers: one finger moves it, two pinch-zoom and turn it
 * about their midpoint.
 */
public class MultiTouchImageNode extends ImageEditView {
    private float lastX;
    private float lastY;
    private float lastX1;
    private float lastY1;
    private boolean twoFingers;

    public MultiTouchImageNode(Context context, Bitmap bitmap, int screenWidth, int screenHeight) {
        super(context, bitmap, screenWidth, screenHeight);
    }

    @Override
    public boolean onTouchDown(float x, float y) {
        lastX = x;
        lastY = y;
        twoFingers = false;
        return true;
    }

    @Override
    public boolean onTouchUp() {
        twoFingers = false;
        return true;
    }

    @Override
    public boolean onTouchMove(float x0, float y0, float x1, float y1) {
        if (!isMultiTouch()) {
            // Just after a two-finger gesture the remaining finger may not be the tracked one, so
            // this event only re-anchors instead of jumping.
            if (twoFingers) {
                twoFingers = false;
            } else {
                moveBy(x0 - lastX, y0 - lastY);
            }
            lastX = x0;
            lastY = y0;
            return true;
        }
        if (twoFingers) {
            // Zoom is the new finger spacing over the old, so 100 px growing to 150 px gives 1.5.
            // A zero spacing skips the zoom.
            float before = (float) Math.hypot(lastX1 - lastX, lastY1 - lastY);
            float after = (float) Math.hypot(x1 - x0, y1 - y0);
            float[] pivot = {(x0 + x1) / 2f, (y0 + y1) / 2f};
            moveBy(pivot[0] - (lastX + lastX1) / 2f, pivot[1] - (lastY + lastY1) / 2f);
            // Mapped after the pan, so the pivot is the bitmap point now under the midpoint, which
            // the zoom and the turn then keep fixed on screen.
            getInverseDisplayMatrix().mapPoints(pivot);
            if (before > 0 && after > 0) {
                scaleAround(after / before, after / before, pivot[0], pivot[1]);
            }
            float turn = (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0) - Math.atan2(lastY1 - lastY, lastX1 - lastX));
            rotateAround(turn, pivot[0], pivot[1]);
        }
        twoFingers = true;
        lastX = x0;
        lastY = y0;
        lastX1 = x1;
        lastY1 = y1;
        return true;
    }
}
