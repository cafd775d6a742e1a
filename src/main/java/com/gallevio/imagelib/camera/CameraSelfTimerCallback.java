/*
 * Drives the fragment's UI through a self-timer countdown. onStarted disables the controls,
 * switches both shutter labels to the stop icon and shows the seconds left. onTick updates that
 * number and replays its animation. onFinished restores the controls and labels and then takes the
 * picture. onCancelled restores the same UI without capturing and clears selfTimerRunning.
 */
package com.gallevio.imagelib.camera;

import android.view.View;

import com.gallevio.imagelib.R;

import java.util.Locale;

final class CameraSelfTimerCallback implements SelfTimerCallback {
    final CameraPreivewFragment fragment;

    CameraSelfTimerCallback(CameraPreivewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTick(long millisUntilFinished) {
        if (this.fragment.countdownText != null) {
            // Integer division truncates, so 2999 ms shows 2.
            this.fragment.countdownText.setText(String.format(Locale.getDefault(), "%d", millisUntilFinished / 1000));
            this.fragment.countdownText.clearAnimation();
            this.fragment.countdownText.startAnimation(this.fragment.countdownAnimation);
        }
    }

    @Override
    public final void onFinished() {
        if (this.fragment.countdownText != null) {
            this.fragment.countdownText.clearAnimation();
            this.fragment.countdownText.setVisibility(View.GONE);
        }
        this.fragment.setControlsEnabled(true);
        setRecordLabel(false);
        this.fragment.takePicture();
    }

    @Override
    public final void onStarted(long millisInFuture) {
        // In capture mode 12 the counting-down flag is not set and open panels are left as they
        // are.
        if (this.fragment.captureMode != 12) {
            this.fragment.setCountingDown(true);
            this.fragment.closePanels();
        }
        this.fragment.setControlsEnabled(false);
        setRecordLabel(true);
        if (this.fragment.countdownText != null) {
            this.fragment.countdownText.setText(String.format(Locale.getDefault(), "%d", millisInFuture / 1000));
            this.fragment.countdownText.setVisibility(View.VISIBLE);
            this.fragment.countdownText.bringToFront();
        }
    }

    /**
     * Sets the same icon string on both shutter buttons and skips either one when it is null.
     */
    private void setRecordLabel(boolean isRecording) {
        int res;
        if (isRecording) {
            res = R.string.iconfont_record_stop;
        } else {
            res = R.string.iconfont_selfie_cam;
        }
        if (this.fragment.shutterButton != null) {
            this.fragment.shutterButton.setText(res);
        }
        if (this.fragment.stickerShutterButton != null) {
            this.fragment.stickerShutterButton.setText(res);
        }
    }

    @Override
    public final void onCancelled() {
        if (this.fragment.countdownText != null) {
            this.fragment.countdownText.clearAnimation();
            this.fragment.countdownText.setVisibility(View.GONE);
        }
        this.fragment.setControlsEnabled(true);
        setRecordLabel(false);
        // Only cancellation clears selfTimerRunning here; onFinished leaves it unchanged.
        this.fragment.selfTimerRunning = false;
    }
}
