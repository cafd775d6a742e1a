package com.gallevio.imagelib.camera;

final class CameraPreivewFragment$39 implements Runnable {
    final Throwable error;
    final String message;
    final CameraPreivewFragment fragment;

    CameraPreivewFragment$39(CameraPreivewFragment fragment, Throwable th, String str) {
        this.fragment = fragment;
        this.error = th;
        this.message = str;
    }

    @Override
    public final void run() {
        // Passes the stored error and message to cameraListener. Does nothing when no listener is
        // set.
        if (this.fragment.cameraListener != null) {
            this.fragment.cameraListener.onError(this.error, this.message);
        }
    }
}
