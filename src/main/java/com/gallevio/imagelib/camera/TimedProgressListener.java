package com.gallevio.imagelib.camera;

/**
 * Receives elapsed milliseconds on each update and one completion notice.
 */
public interface TimedProgressListener {
    void onProgress(long elapsedMillis);
    void onComplete();
}
