/*
 * Forwards each pinch-scale event to the owning FocusMaskBaseView and returns true, so each scale
 * factor is relative to the previous event.
 */
package com.gallevio.imagelib.focus;

import android.view.ScaleGestureDetector;

public final class FocusScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
    final FocusMaskBaseView view;
    protected FocusScaleListener(FocusMaskBaseView view) {
        this.view = view;
    }

    @Override
    public final boolean onScale(ScaleGestureDetector detector) {
        view.onScale(detector);
        return true;
    }
}
