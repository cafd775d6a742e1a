package com.gallevio.imagelib.camera;

final class CameraPreivewFragment$43 implements Runnable {
    final CameraPreivewFragment fragment;

    CameraPreivewFragment$43(CameraPreivewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Timeout path: checks attachment and that the dialog still shows, since it may already be
        // closed.
        if (this.fragment.isAdded() && this.fragment.volumeKeyPromotionDialog != null && this.fragment.volumeKeyPromotionDialog.isShowing()) {
            this.fragment.volumeKeyPromotionDialog.dismiss();
        }
    }
}
