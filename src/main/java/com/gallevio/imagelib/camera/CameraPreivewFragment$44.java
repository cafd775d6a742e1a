package com.gallevio.imagelib.camera;

final class CameraPreivewFragment$44 implements Runnable {
    final CameraPreivewFragment fragment;

    CameraPreivewFragment$44(CameraPreivewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // INVISIBLE keeps the layout space. Skipped when the layout is null or not shown.
        if (this.fragment.hintLayout != null && this.fragment.hintLayout.isShown()) {
            this.fragment.hintLayout.setVisibility(4);
        }
    }
}
