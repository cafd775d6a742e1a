package com.gallevio.imagelib.camera;

final class CameraPreivewFragment$51 implements Runnable {
    final CameraPreivewFragment fragment;

    CameraPreivewFragment$51(CameraPreivewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Runs delayed, so it returns once the fragment is detached.
        if (!this.fragment.isAdded()) {
            return;
        }
        // The hide animation restarts every run. The view goes GONE only if it is currently shown.
        this.fragment.filterNameText.clearAnimation();
        this.fragment.filterNameText.startAnimation(this.fragment.filterNameHideAnimation);
        if (this.fragment.filterNameText.isShown()) {
            this.fragment.filterNameText.setVisibility(8);
        }
    }
}
