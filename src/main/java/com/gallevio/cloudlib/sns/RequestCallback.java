/*
 * Turns HttpCallback events into ResultListener calls: success and error first call the listener's
 * background method on the thread that reported them, then post a CallbackTask so the main thread
 * gets the matching callback. Start, update and finish only post a task. Events are logged through
 * SnsLogger, in verbose or normal form, only after startLogging has set a request name. A null
 * listener makes every event do nothing beyond logging.
 */
package com.gallevio.cloudlib.sns;

import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.Pair;

import com.gallevio.baselib.http.HttpCallback;

/**
 * 请求回调的封装类，管理各种状态，在sub thread回调以及main thread透传
 */
final class RequestCallback<T> implements HttpCallback<T> {

    private final ResultListener<T> listener;

    private String requestName;
    private boolean loggingEnabled;
    private boolean verbose;
    /* 用于在主线程回调 */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RequestCallback(ResultListener<T> listener) {
        this.listener = listener;
    }

    /**
     * 开启log
     */
    public final void startLogging(String requestName, boolean verbose) {
        // Call this before the request runs; events reported before it are not logged.
        this.requestName = requestName;
        this.verbose = verbose;
        loggingEnabled = true;
    }

    @Override
    public final void onSuccess(T result) {
        if (loggingEnabled) {
            if (verbose) {
                SnsLogger.logVerbose("SNS", "Request", requestName + "/Success");
            } else {
                SnsLogger.log("SNS", "Request", requestName + "/Success");
            }
        }
        if (listener != null) {
            // The background handler runs to completion before the main-thread task is even
            // queued.
            listener.onSuccessInBackground(result);
            mainHandler.post(new CallbackTask<>(CallbackTask.SUCCESS, result, listener));
        }
    }

    @Override
    public final void onError(int ret, Exception error) {
        if (loggingEnabled) {
            // Only SnsException carries an HTTP status, and anything else logs 0. For example, ret
            // 3 with a 404 SnsException logs name/Failed3-404, and ret 3 with a plain exception
            // logs name/Failed3-0.
            final int httpCode = error instanceof SnsException ? ((SnsException) error).getHttpCode() : 0;
            final String errorCode = ret + "-" + httpCode;
            if (verbose) {
                SnsLogger.logVerbose("SNS", "Request", requestName + "/Failed" + errorCode);
            } else {
                SnsLogger.log("SNS", "Request", requestName + "/Failed" + errorCode);
            }
        }
        if (listener != null) {
            listener.onErrorInBackground(ret, error);
            // ret is boxed into the Pair that CallbackTask unpacks for SnsErrorHandler.
            mainHandler.post(new CallbackTask<>(CallbackTask.ERROR, new Pair<>(ret, error), listener));
        }
    }

    public final void onStart() {
        if (loggingEnabled) {
            if (verbose) {
                SnsLogger.logVerbose("SNS", "Request", requestName + "/Start");
            } else {
                SnsLogger.log("SNS", "Request", requestName + "/Start");
            }
        }
        if (listener != null) {
            mainHandler.post(new CallbackTask<T>(CallbackTask.START, null, listener));
        }
    }

    public final void onUpdate(T result) {
        if (listener != null) {
            mainHandler.post(new CallbackTask<>(CallbackTask.UPDATE, result, listener));
        }
    }

    public final void onFinish() {
        if (listener != null) {
            mainHandler.post(new CallbackTask<T>(CallbackTask.FINISH, null, listener));
        }
    }
}
