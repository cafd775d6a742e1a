/*
 * Controls a shutter self-timer countdown. The mode comes from a stored index and is cycled by
 * nextMode. start posts MSG_STARTED to a SelfTimerHandler on the main looper, which then drives
 * the ticks and finally clears running. stop and nextMode cancel under the same lock as start.
 */
package com.gallevio.imagelib.camera;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gallevio.baselib.config.AppConfig;

public class SelfTimerController {

    SelfTimerModeList modes;
    SelfTimerCallback callback;
    boolean running = false;
    private Object lock;
    private Handler handler;
    private Context context;
    final static String TAG = "ap";

    public SelfTimerController(Context context, SelfTimerCallback callback) {
        AppConfig config = AppConfig.getInstance();
        // A missing setting gives index 0; SelfTimerModeList falls back to the disabled mode if
        // the lookup throws.
        int timerState = config.getInt("camera_shutter_timer_state", 0);
        modes = new SelfTimerModeList(this, timerState, SelfTimerMode.values());
        lock = new Object();
        this.context = context;

        Looper looper = context.getMainLooper();
        handler = new SelfTimerHandler(this, looper);

        this.callback = callback;
    }

    public final void start() {
        synchronized (lock) {
            // Does nothing while already counting down or when the current mode has period 0.
            if (!running && modes.getCurrent().getPeriod() > 0) {
                running = true;
                handler.sendMessage(handler.obtainMessage(SelfTimerHandler.MSG_STARTED));
            }
        }
    }

    public final void stop() {
        synchronized (lock) {
            cancelInternal();
        }
    }

    public final boolean hasTimer() {
        // True for any mode whose period differs from the disabled mode's 0.
        return (modes.getCurrent().getPeriod() != SelfTimerMode.SELF_TIMER_DISABLED.getPeriod());
    }

    public final SelfTimerMode getMode() {
        return modes.getCurrent();
    }

    public final boolean isRunning() {
        synchronized (lock) {
            return running;
        }
    }

    public final SelfTimerMode nextMode() {
        synchronized (lock) {
            // A running countdown is cancelled before the mode changes, so the mode never switches
            // mid-count.
            cancelInternal();
            return modes.advance();
        }
    }

    private void cancelInternal() {
        if (!running) {
            return;
        }

        // A null token removes every pending message of this handler, including delayed ticks.
        handler.removeCallbacksAndMessages(null);
        running = false;

        // onCancelled fires only when a countdown was actually running.
        if (callback != null) {
            callback.onCancelled();
        }
    }
}
