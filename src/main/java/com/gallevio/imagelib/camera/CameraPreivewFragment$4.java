package com.gallevio.imagelib.camera;

import android.view.View;

import com.gallevio.baselib.common.ClickTracker;

final class CameraPreivewFragment$4 implements View.OnClickListener {
    final CameraPreivewFragment fragment;

    CameraPreivewFragment$4(CameraPreivewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Records the click, then reports event 71. The click has no other effect.
        ClickTracker.record();
        this.fragment.reportEvent((byte) 71);
    }
}
