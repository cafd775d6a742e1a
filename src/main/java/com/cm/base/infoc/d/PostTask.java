/*
 * Runnable that posts its bytes to the uploader's base URL plus "/c/v2/" through
 * Uploader.postData, which then passes the outcome to the callback.
 */
package com.cm.base.infoc.d;

import com.cm.base.infoc.b.UploadCallback;

public final class PostTask implements Runnable {

    final Uploader uploader;
    final byte[] bytes;
    final UploadCallback callback;

    public PostTask(Uploader uploader, byte[] data, UploadCallback callback) {
        this.uploader = uploader;
        this.bytes = data;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Uploader.postData(uploader.baseUrl + "/c/v2/", bytes, callback);
    }
}
