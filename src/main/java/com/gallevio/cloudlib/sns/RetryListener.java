package com.gallevio.cloudlib.sns;

public interface RetryListener {
    /** Try the failed load again. */
    void onRetry();
}
