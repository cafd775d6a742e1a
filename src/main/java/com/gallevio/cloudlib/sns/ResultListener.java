package com.gallevio.cloudlib.sns;

/**
 * Hears of an SNS request: the background hooks on the request's thread, the rest on the main
 * thread.
 */
public abstract class ResultListener<T> {
    public abstract void onSuccess(T result);

    public abstract void onError();

    public void onUpdate(T progress) {
    }

    public void onSuccessInBackground(T result) {
    }

    public void onErrorInBackground(int code, Exception error) {
    }
}
