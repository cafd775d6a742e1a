package com.gallevio.cloudlib.sns;

import com.gallevio.baselib.common.ThreadPool;
import com.gallevio.baselib.http.HttpRequest;
import com.gallevio.baselib.io.FileUtils;

import java.io.InputStream;

/**
 * A GET of an SNS resource as text, run in the background; its listener hears of it on the main
 * thread, and a refusal comes as an SnsException with the server's code.
 */
public final class SnsRequest extends HttpRequest<String> {
    private SnsRequest(String url, RequestCallback<String> callback) {
        super(url, callback);
    }

    /** Starts the request, logged under the name. */
    public static SnsRequest get(String url, String name, ResultListener<String> listener) {
        RequestCallback<String> callback = new RequestCallback<>(listener);
        callback.startLogging(name, false);
        callback.onStart();
        SnsRequest request = new SnsRequest(url, callback);
        ThreadPool.getExecutor().execute(request);
        return request;
    }

    @Override
    protected String parseResponse(InputStream in) throws Exception {
        return FileUtils.readStream(in, "UTF-8");
    }

    @Override
    protected void onErrorResponse(int code, InputStream in) {
        throw new SnsException(code);
    }
}
