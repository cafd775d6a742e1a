package com.gallevio.imagelib.camera;

import android.view.MotionEvent;
import android.view.View;

final class CameraPreivewFragment$40 implements View.OnTouchListener {
    final CameraPreivewFragment fragment;

    CameraPreivewFragment$40(CameraPreivewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Any touch dismisses the volume-key promotion dialog and consumes the event.
        this.fragment.volumeKeyPromotionDialog.dismiss();
        return true;
    }
}
