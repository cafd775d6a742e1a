/*
 * Receives an AsyncHttp outcome on its worker thread: onResponse for HTTP 200 with an open body
 * stream, onError otherwise.
 */
package com.cmcm.utils;

import com.cmcm.adsdk.ErrorCode;

import java.io.InputStream;
import java.util.HashMap;

public interface ResponseCallback {
    public void onResponse(int responseCode, HashMap<String, String> headers,
                           InputStream inputStream, String encoding, int contentLength);

    public void onError(int responseCode, ErrorCode error);
}
