package com.gallevio.imagelib.camera;

import android.content.DialogInterface;

final class CameraPreivewFragment$50 implements DialogInterface.OnClickListener {
    final CameraPreivewFragment fragment;

    CameraPreivewFragment$50(CameraPreivewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Exits through the listener with false. With no listener set, the click does nothing.
        if (this.fragment.cameraListener != null) {
            this.fragment.cameraListener.onExit(false);
        }
    }
}
