/*
 * Runs on the main thread after RequestCallback posts it, and delivers one request event to a
 * ResultListener; the type constant decides how the untyped payload is cast back and which
 * listener method gets it.
 */
package com.gallevio.cloudlib.sns;

import android.support.v4.util.Pair;

final class CallbackTask<T> implements Runnable {

    /**
     * Callback type
     */
    static final int SUCCESS = 0,
                    ERROR = 1,
                    UPDATE = 2,
                    FINISH = 3,
                    START = 4;

    private int type;
    private Object payload;
    private ResultListener<T> target;

    CallbackTask(int type, Object payload, ResultListener<T> target) {
        this.type = type;
        this.payload = payload;
        this.target = target;
    }

    @Override
    public final void run() {
        if (target != null) {
            switch (type) {
                case SUCCESS:
                    T result = (T) payload;
                    target.onSuccess(result);
                    break;
                case ERROR:
                    // An error payload is a Pair of result code and exception; the listener is
                    // only told that an error happened, while the code and exception go to
                    // SnsErrorHandler.
                    final Pair<Integer, Exception> obj = (Pair<Integer, Exception>) payload;
                    final int ret = obj.first;
                    target.onError();
                    SnsErrorHandler.getInstance().handleError(ret, obj.second);
                    break;
                case UPDATE:
                    T progress = (T) payload;
                    target.onUpdate(progress);
                    break;
                default:
                    break;
            }
        }
        // The listener is dropped after one run, so running the same task again delivers nothing.
        target = null;
    }
}
