package com.gallevio.baselib.sns;

/**
 * Result delivering callback
 * 
 */
public interface ResultCallback {

    /**
     * Called to indicate the task accomplished.
     */
    public <T> void accept(T result);
}
