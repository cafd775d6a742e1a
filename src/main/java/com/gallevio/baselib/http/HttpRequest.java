/*
 * Runs one HTTP request on a worker thread and reports the outcome to an HttpCallback. run calls
 * onPreExecute, gathers headers from getHeaders and any form parts, connects, and calls
 * onConnected. It then passes the body to parseResponse on success or to onErrorResponse
 * otherwise. GET goes through the shared OkHttp client from CachedHttpClient; other methods use
 * HttpURLConnection and may send a string body or form parts. The cancelled and finished flags are
 * shared with cancel, which may be called from another thread, and each delivery rechecks
 * cancelled and the callback field.
 */
package com.gallevio.baselib.http;

import android.support.v4.util.Pair;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import com.gallevio.baselib.httpcache.CachedHttpClient;
import com.gallevio.baselib.io.FileUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 进行HTTP请求的抽象类
 */
public abstract class HttpRequest<T> implements Runnable {
    /**
     * Both timeouts are in milliseconds (60000 = 60 s).
     */
    protected String url;
    /**
     * Chooses the branch in run: GET uses OkHttp, anything else HttpURLConnection. It starts as
     * GET, setFormParts switches it to POST, and setMethod overrides either.
     */
    private HttpMethod method;
    /**
     * Sent as UTF-8 only in the non-GET branch, where it is written instead of formParts when both
     * are set.
     */
    private String body;
    private FormParts formParts;
    private int connectTimeout = 60000;
    /**
     * setReadTimeout keeps this within 10000 to 600000 ms; connectTimeout has no such bound.
     */
    private int readTimeout = 60000;
    /**
     * -1 leaves streaming mode unset; any other value enables chunked streaming, and only on the
     * HttpURLConnection branch.
     */
    private int chunkSize = -1;

    /**
     * Read before each delivery, so clearCallback stops results from reaching a callback once it
     * runs; a null callback before run starts skips the request altogether.
     */
    private HttpCallback<T> callback;
    /**
     * Set just before connect in the non-GET branch so cancel can disconnect it; it is held weakly
     * so it never keeps a dropped connection alive.
     */
    protected WeakReference<HttpURLConnection> connectionRef;
    protected AtomicBoolean cancelled;
    /**
     * run sets this on its exit paths after the first cancelled check; cancel returns at once when
     * it is true.
     */
    protected AtomicBoolean finished;

    /**
     * 构造HttpRequest对象
     *
     * @param url      url 链接
     * @param keys     URL连接的键（未使用）
     * @param values   URL连接的值（未使用）
     * @param callback 请求完成后的回调
     */
    public HttpRequest(String url, String[] keys, String[] values, HttpCallback<T> callback) {
        this.url = url;
        this.callback = callback;

        // buildQueryString returns null for null arrays, so body is null here and the request
        // starts as GET.
        this.body = buildQueryString(null, null);

        // 设置请求方式
        this.method = (body == null ? HttpMethod.GET : HttpMethod.POST);
        cancelled = new AtomicBoolean(false);
        finished = new AtomicBoolean(false);
    }

    public HttpRequest(String url, HttpCallback<T> callback) {
        this(url, null, null, callback);
    }

    /**
     * 生成Query String
     *
     * @param keys   keys 数组
     * @param values values 数组
     * @return 用keys和values构成的Query String
     */
    private static String buildQueryString(String keys[], String values[]) {
        // Joins URL-encoded pairs with '&', stopping at the shorter array; e.g. keys {a, b c} and
        // values {1, x&y} give a=1&b+c=x%26y. Returns null if either array is null or UTF-8
        // encoding fails.
        String ret = null;
        if (keys != null && values != null) {
            StringBuilder params = new StringBuilder();
            try {
                int l = Math.min(keys.length, values.length);
                for (int i = 0; i < l; i++) {
                    if (i != 0) {
                        params.append('&');
                    }
                    params.append(URLEncoder.encode(keys[i], "UTF-8"));
                    params.append('=');
                    params.append(URLEncoder.encode(values[i], "UTF-8"));
                }
                ret = params.toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 解析服务器回应
     *
     * @param in 服务器输入流
     * @return 解析后的数据，提交给Callback#onSuccess(T data)
     * @throws Exception 解析时可能出现的异常
     */
    protected abstract T parseResponse(InputStream in) throws Exception;

    /**
     * 通知父类服务器返回错误回应，可以在父类中进行一些处理，一般不必重载
     *
     * @param code HTTP Response Code
     * @param in   服务器返回错误的数据流
     */
    protected void onErrorResponse(int code, InputStream in) {
    }

    /**
     * 连接建立之前调用，需要在此之前进行的准备工作可以在这里重载。
     */
    protected void onPreExecute() {
    }

    /**
     * 连接已建立，在网络上传输数据之前，如果需要进行取消，可以在此时调用cancel()。这个回调不一定总会执行。
     */
    protected void onConnected() {
    }

    /**
     * 清除请求回调的引用
     */
    protected final void clearCallback(HttpCallback<T> callback) {
        // 参数不使用，只清除缓存的引用。
        this.callback = null;
    }

    protected HttpCallback<T> getCallback() {
        return callback;
    }

    /**
     * A null argument changes nothing; otherwise the parts are wrapped and the method forced to
     * POST, so a setMethod call only wins if made afterwards.
     */
    protected void setFormParts(Iterable<FormPart> formParts) {
        if (formParts != null) {
            this.formParts = new FormParts(formParts);
            method = HttpMethod.POST;
        }
    }

    protected final void setMethod(HttpMethod method) {
        this.method = method;
    }


    /**
     * No extra headers by default; subclasses return name-value pairs that both branches add to
     * every request.
     */
    protected Pair<String, String>[] getHeaders() {
        return null;
    }

    @Override
    public void run() {
        // Lowers the priority of whichever thread calls run, and it stays lowered for later work
        // on that thread.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_LOWEST);

        // A request cancelled before it starts returns without calling any hook or setting
        // finished.
        if (cancelled.get()) {
            return;
        }
        // With no callback nothing is fetched; control falls through to mark finished.
        if (callback != null) {
            // GET goes through CachedHttpClient. Every other method uses HttpURLConnection below,
            // where chunking and connectionRef apply.
            if (method == HttpMethod.GET) {
                onPreExecute();
                Request.Builder builder = new Request.Builder()
                        .url(url)
                        .method(method.toString(), (RequestBody) null);
                T result = null;
                int code = -1;
                //公用header
                Headers.Builder headBuilder = new Headers.Builder();
                // Headers.Builder.add appends, so a name given by both getHeaders and the form
                // parts is sent twice on this branch.
                if (getHeaders() != null && getHeaders().length > 0) {
                    for (Pair<String, String> header : getHeaders()) {
                        headBuilder.add(header.first, header.second);
                    }
                }
                //FormParts
                if (formParts != null) {
                    formParts.getHeaders();
                    Pair<String, String>[] formpartHeaders = formParts.getHeaders();
                    // Reached only if setMethod(GET) follows setFormParts; only the first two
                    // form-part headers are copied, so the array must hold at least two.
                    for (int i = 0; i < 2; i++) {
                        Pair<String, String> header = formpartHeaders[i];
                        headBuilder.add(header.first, header.second);
                    }
                }
                builder.headers(headBuilder.build());

                if (!cancelled.get()) {
                    Response response = null;
                    Exception ex = null;
                    try {
                        // newBuilder derives a client from the shared one with this request's
                        // timeouts, leaving the shared client's own settings unchanged.
                        response = CachedHttpClient.getInstance().getClient().newBuilder()
                                .connectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                                .build().newCall(builder.build()).execute();
                    } catch (IOException e) {
                        ex = e;
                    }
                    if (ex == null) {
                        onConnected();
                    }
                    // If cancelled meanwhile, the else branch below closes the response and no
                    // callback fires.
                    if (!cancelled.get()) {
                        if (response != null) {
                            code = response.code();
                            try {
                                // This branch treats 304 as success as well as 200; every other
                                // code passes the error body to onErrorResponse.
                                if ((code == 200 || code == 304)) {
                                    result = parseResponse(response.body().byteStream());
                                } else {
                                    onErrorResponse(code, response.body().byteStream());
                                }
                            } catch (Exception e) {
                                ex = e;
                            } finally {
                                response.close();
                            }
                            // Success needs both an accepted code and a parse without exceptions;
                            // onSuccess receives null if parseResponse returned null.
                            if (ex == null && (code == 200 || code == 304)) {
                                if (!cancelled.get()) {
                                    if (callback != null) {
                                        callback.onSuccess(result);
                                    }
                                }
                                finished.set(true);
                                return;
                            }
                        }
                        // code stays -1 when execute threw, and ex is that IOException; a parse
                        // failure keeps its own exception; otherwise a new one is made, e.g. 404
                        // gives "server response code:404".
                        if (!cancelled.get()) {
                            if (callback != null) {
                                if (ex == null) {
                                    ex = new Exception("server response code:" + code);
                                }
                                callback.onError(code, ex);
                            }
                        }
                    } else if (response != null) {
                        response.close();
                    }
                }

            } else {
                onPreExecute();
                HttpURLConnection connection = null;
                T result = null;
                int code = -1;
                Exception ex = null;
                // The do-while(false) lets the break on a cancelled 200 skip straight to the
                // disconnect after the loop.
                do {
                    try {
                        connection = (HttpURLConnection) new URL(url).openConnection();
                        connection.setConnectTimeout(connectTimeout);
                        connection.setReadTimeout(readTimeout);
                        connection.setRequestMethod(method.toString());
                        connection.setDoInput(true);
                        if (chunkSize != -1) {
                            connection.setChunkedStreamingMode(chunkSize);
                        }

                        if (HttpMethod.POST.equals(method)) {
                            connection.setDoOutput(true);
                        }
                        // setRequestProperty replaces same-named headers, so form-part headers
                        // applied second override subclass headers.
                        applyHeaders(connection, getHeaders());

                        if (formParts != null) {
                            applyHeaders(connection, formParts.getHeaders());
                        }

                        // A cancel that arrives before connect ends the run here, marked finished,
                        // without onConnected, any callback or a disconnect.
                        if (cancelled.get()) {
                            finished.set(true);
                            return;
                        }

                        // The reference is published before connect so a cancel issued during
                        // connect can reach this connection.
                        connectionRef = new WeakReference<HttpURLConnection>(connection);
                        connection.connect();
                    } catch (Exception e) {
                        e.printStackTrace();
                        ex = e;
                    }

                    if (ex == null) {
                        onConnected();
                    }

                    if (!cancelled.get()) {
                        // The string body wins over form parts when both exist; the stream is
                        // closed in finally whether or not writing failed.
                        if (connection != null && (body != null || formParts != null)) {
                            OutputStream out = null;
                            // 发送请求
                            try {
                                out = connection.getOutputStream();
                                if (body != null) {
                                    byte[] bytes = body.getBytes("UTF-8");
                                    out.write(bytes);
                                } else if (formParts != null) {
                                    formParts.writeTo(out);
                                }
                            } catch (Exception e) {
                                ex = e;
                                e.printStackTrace();
                            } finally {
                                if (out != null) {
                                    try {
                                        out.close();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        // The status is read only when no earlier step failed; if getResponseCode
                        // throws, code stays -1 and the else branch below still runs.
                        if (ex == null && connection != null) {
                            try {
                                code = connection.getResponseCode();
                            } catch (Exception e) {
                                e.printStackTrace();
                                ex = e;
                            }

                            // Only 200 counts as success here, unlike the OkHttp branch, which
                            // also accepts 304.
                            if (code == 200) {
                                if (cancelled.get()) {
                                    // A cancel after the status arrives skips parsing and every
                                    // callback but still disconnects.
                                    break;
                                }

                                InputStream in = null;
                                try {
                                    in = connection.getInputStream();
                                    result = parseResponse(in);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ex = e;
                                } finally {
                                    FileUtils.closeQuietly(in);
                                }

                                if (ex == null) {
                                    if (!cancelled.get()) {
                                        if (callback != null) {
                                            callback.onSuccess(result);
                                        }
                                    }
                                    connection.disconnect();
                                    finished.set(true);
                                    return;
                                }
                            } else {
                                // getErrorStream may return null, so onErrorResponse can receive
                                // null.
                                InputStream err = connection.getErrorStream();
                                onErrorResponse(code, err);
                                FileUtils.closeQuietly(err);
                            }
                        }

                        // Any failure that did not return earlier ends here, with the same rules
                        // for code and exception as the OkHttp branch.
                        if (!cancelled.get()) {
                            if (callback != null) {
                                if (ex == null) {
                                    ex = new Exception("server response code:" + code);
                                }
                                callback.onError(code, ex);
                            }
                        }
                    }
                } while (false);
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        finished.set(true);
    }

    /**
     * 设置分块大小
     *
     * @param size 每块大小
     */
    public final void setChunkSize(int size) {
        this.chunkSize = size;
    }

    /**
     * 取消HTTP请求
     */
    public void cancel() {
        // Repeat calls and calls after run has finished do nothing.
        if (cancelled.get() || finished.get()) {
            return;
        }

        cancelled.set(true);

        // 断开连接
        if (connectionRef != null && connectionRef.get() != null) {
            // Only an HttpURLConnection that run has published is disconnected; a GET request
            // stops only at run's next cancelled check. The disconnect runs on its own thread so
            // cancel returns without waiting for it.
            Thread disconnectThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (connectionRef == null) {
                        return;
                    }
                    HttpURLConnection conn = connectionRef.get();
                    if (conn == null) {
                        return;
                    }
                    try {
                        conn.disconnect();
                    } catch (Exception e) {
                        // 忽略断开连接时的异常
                    }
                }
            });
            disconnectThread.setName(getClass().getName() + "-cancel");
            disconnectThread.start();
        }
    }

    /**
     * No range check; for both HttpURLConnection and OkHttp, 0 means no timeout.
     */
    public final void setConnectTimeout(int connectTimeoutMillis) {
        this.connectTimeout = connectTimeoutMillis;
    }

    public final void setReadTimeout(int readTimeoutMillis) {

        // Values outside 10 s to 10 min are ignored and the previous timeout kept; e.g. 5000
        // leaves the default 60000.
        if (readTimeoutMillis >= 10000
                && readTimeoutMillis <= 600000) {
            this.readTimeout = readTimeoutMillis;
        }

    }

    /**
     * A null array is a no-op; each header set replaces an existing one of the same name.
     */
    private static void applyHeaders(URLConnection connection, Pair<String, String>[] headers) {
        if (headers != null) {
            for (Pair<String, String> header : headers) {
                connection.setRequestProperty(header.first, header.second);
            }
        }
    }
}
