/*
 * Callbacks for a capture's completion, bitmap result, failure or cancellation.
 */
package com.gallevio.imagelib.camera;

import android.graphics.Bitmap;

public interface CaptureResultListener {
    void onComplete();
    void onResult(Bitmap b);
    void onFailure(Throwable t);
    void onCancelled();
}
