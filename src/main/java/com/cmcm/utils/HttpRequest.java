/*
 * Holds the state of one request that AsyncHttp reads directly on its worker thread: URL, method
 * code, timeout, headers, listener, abort flag and last redirect target. A new request starts with
 * a User-Agent header, a 5000 ms timeout and method 0. getBody form-encodes mParams in UTF-8
 * unless a subclass overrides it, as AsyncHttp.post does.
 */
package com.cmcm.utils;

import com.cmcm.common.http.agent.UserAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class HttpRequest {
    private int mTimeoutMs = 5000;
    int mMethod = 0;
    String mUrl = null;
    /**
     * Checked before each connection attempt in the redirect loop, not during a transfer.
     */
    boolean aborted = false;
    HashMap<String, String> headers = new HashMap<String, String>();
    private HashMap<String, String> mParams = new HashMap<String, String>();
    ResponseCallback mListener;
    String mRedirectUrl;

    HttpRequest() {
        String userAgent = UserAgent.get();
        headers.put("User-Agent", userAgent);
    }

    public final void setListener(ResponseCallback listener) {
        mListener = listener;
    }

    public final void setUrl(String url) {
        mUrl = url;
    }

    public final int getTimeout() {
        return mTimeoutMs;
    }

    public byte[] getBody() {
        Map<String, String> params = mParams;
        // No parameters give a null body, so writeBody sends nothing.
        if (params != null && params.size() > 0) {
            return encodeForm(mParams, "UTF-8");
        }
        return null;
    }

    private static byte[] encodeForm(Map<String, String> params, String charSet) {
        StringBuilder encodedForm = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                encodedForm.append(URLEncoder.encode(entry.getKey(), charSet));
                encodedForm.append('=');
                encodedForm.append(URLEncoder.encode(entry.getValue(),
                        charSet));
                // Every pair gets a trailing '&': {a=1, b=2} encodes as "a=1&b=2&" in map order.
                encodedForm.append('&');
            }
            return encodedForm.toString().getBytes(charSet);
        } catch (UnsupportedEncodingException uee) {
            // The prefix makes AsyncHttp report this as an encoding error.
            throw new RuntimeException("ENCODING_ERROR_TAG:"
                    + charSet, uee);
        }
    }

    public final void setMethod(int method) {
        mMethod = method;
    }

}
