/*
 * Turns the record timer's elapsed milliseconds into the fragment's minutes:seconds label. When
 * the timer completes, it hands control back to the fragment's onRecordTimeUp.
 */
package com.gallevio.imagelib.camera;

import java.util.Locale;

final class RecordTimeListener implements TimedProgressListener {
    final CameraPreivewFragment fragment;

    RecordTimeListener(CameraPreivewFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgress(long millis) {
        // Shown as minutes:seconds. For example, 125000 ms is 125 s and displays as 2:05. Minutes
        // are not padded.
        int seconds = (int) (millis / 1000);
        String timeText = (seconds / 60) + ":" + String.format(Locale.getDefault(), "%02d", seconds % 60);
        // When the label is null, the tick updates nothing.
        if (this.fragment.recordTimeText != null) {
            this.fragment.recordTimeText.setText(timeText);
        }
    }

    @Override
    public final void onComplete() {
        this.fragment.onRecordTimeUp();
    }
}
