/*
 * Receives self-timer start, per-tick remaining time, finish and cancellation events.
 */
package com.gallevio.imagelib.camera;

public interface SelfTimerCallback {
    void onStarted(long remaining);

    void onTick(long remaining);

    void onFinished();

    void onCancelled();
}
