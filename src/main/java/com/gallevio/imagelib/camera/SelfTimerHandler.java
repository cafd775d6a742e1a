/*
 * Runs the countdown on the looper it is given. MSG_STARTED posts the first tick carrying the full
 * period. Each tick reschedules itself one second later with 1000 subtracted, until a remaining
 * value of 0 posts MSG_FINISHED. A 3000 ms mode ticks 3000, 2000, 1000 and 0, then finishes. The
 * count only reaches exactly 0 when the period is a multiple of 1000, as the defined modes are.
 */
package com.gallevio.imagelib.camera;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import comroidapp.baselib.util.DebugLog;

final class SelfTimerHandler extends Handler {

    public static final int MSG_STARTED = 1000;
    public static final int MSG_TICK = 1001;
    public static final int MSG_FINISHED = 1002;

    final SelfTimerController owner;

    public SelfTimerHandler(SelfTimerController owner, Looper looper) {
        super(looper);
        this.owner = owner;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
            case MSG_STARTED: {
                // The first tick is sent immediately, not delayed.
                sendMessage(obtainMessage(MSG_TICK, owner.modes.getCurrent().getPeriod()));
                if (owner.callback != null) {
                    owner.callback.onStarted(owner.modes.getCurrent().getPeriod());
                }
            }
            break;
            case MSG_TICK: {
                // Ticks whose payload is not a Long are ignored and end the chain.
                if (message.obj instanceof Long) {
                    long remaining = (Long) message.obj;
                    if (remaining == 0) {
                        sendMessage(obtainMessage(MSG_FINISHED));
                    } else {
                        sendMessageDelayed(obtainMessage(MSG_TICK, remaining - 1000), 1000);
                    }

                    if (owner.callback != null) {
                        // onTick fires after the next message is queued, including the final 0.
                        owner.callback.onTick(remaining);
                    }
                }
            }
            break;
            case MSG_FINISHED: {
                // The finished countdown clears the controller's running flag here, allowing start
                // again.
                owner.running = false;
                if (owner.callback != null) {
                    owner.callback.onFinished();
                }
            }
            break;
            default:
                DebugLog.log("unknown msg id " + message.what + " in " + SelfTimerController.TAG);
                break;
        }
    }
}
