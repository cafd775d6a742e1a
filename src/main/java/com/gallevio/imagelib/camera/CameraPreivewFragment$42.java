package com.gallevio.imagelib.camera;

import android.content.DialogInterface;

final class CameraPreivewFragment$42 implements DialogInterface.OnDismissListener {
    final CameraPreivewFragment fragment;

    CameraPreivewFragment$42(CameraPreivewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // Clears the showing flag and restores the sticker hint unless it is hidden. Cancels the
        // pending timeout so it cannot fire later.
        CameraPreivewFragment.setPromotionShowing(this.fragment, false);
        if (!this.fragment.stickerHintHidden) {
            this.fragment.stickerHintView.setVisibility(0);
        }
        this.fragment.mainHandler.removeCallbacks(this.fragment.promotionTimeoutRunnable);
    }
}
