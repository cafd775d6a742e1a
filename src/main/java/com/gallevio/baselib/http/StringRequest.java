/*
 * Fetches a URL and hands the response body to a StringCallback, decoded as UTF-8; onErrorResponse
 * keeps the base no-op and is made final.
 */
package com.gallevio.baselib.http;

import com.gallevio.baselib.io.FileUtils;

import java.io.InputStream;

/**
 * 进行{@code String}请求的简单Http请求（HTTP POST、GET）
 */

public final class StringRequest extends HttpRequest<String> {

    public StringRequest(String url, StringCallback callback) {
        super(url, callback);
    }

    @Override
    protected final void onErrorResponse(int code, InputStream in) {
        super.onErrorResponse(code,in);
    }

    @Override
    protected final String parseResponse(InputStream in) throws Exception {
        String serverData = null;
        // A null stream yields null data for onSuccess.
        if (in != null) {
            serverData = FileUtils.readStream(in, "UTF-8");
        }
        return serverData;
    }
}
