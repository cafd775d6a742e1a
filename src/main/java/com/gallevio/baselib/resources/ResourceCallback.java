package com.gallevio.baselib.resources;

/**
 * Resource callback that reports success and failure together with its creation time.
 * 
 * <p/>
 * <b>Note: you must override onProgress(), in other words, this class
 * is not an adapter class, see {@link #onProgress(int)}</b>
 * 
 */
public abstract class ResourceCallback<T> implements ResourceListener<T> {

    private long startTime = 0;

    public ResourceCallback() {
        startTime = System.currentTimeMillis();
    }

    @Override
    public final void onSuccess(T result) {
        onSuccessElapsed(result, startTime);
    }

    public void onSuccessElapsed(T result, long elapsedTime) {
    }

    @Override
    public final void onError(int attemptedAction, Exception e) {
        onFailureElapsed(startTime);
    }

    public void onFailureElapsed(long elapsedTime) {
    }

    @Override
    public void onCancelled() {

    }

    /**
     * override this method to get progress callback.
     */
    public abstract void onProgress(int progress);
}
