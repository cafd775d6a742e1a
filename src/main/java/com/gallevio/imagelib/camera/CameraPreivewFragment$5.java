package com.gallevio.imagelib.camera;

import android.view.View;

final class CameraPreivewFragment$5 implements View.OnClickListener {
    final CameraPreivewFragment fragment;

    CameraPreivewFragment$5(CameraPreivewFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Clicks on this view do nothing here.
     */
    @Override
    public final void onClick(View v) {
    }
}
