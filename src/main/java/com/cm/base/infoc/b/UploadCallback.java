package com.cm.base.infoc.b;

/**
 * Outcome of one send; a failure hands back the bytes that were not taken.
 */
public interface UploadCallback {
    void onSuccess();

    void onFailure(byte[] data);
}
