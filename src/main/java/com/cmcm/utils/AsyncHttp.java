/*
 * Runs HTTP requests off the caller's thread and reports the outcome to a ResponseCallback. get
 * and post fill an HttpRequest and queue a runnable on a shared bounded pool. The runnable opens
 * an HttpURLConnection and follows 301 and 302 responses itself, and applyMethodAndHeaders sends
 * headers and any body before each response code is read. A 200 response goes to onResponse with
 * its headers, stream, charset from parseCharset and length. Other results go to onError with an
 * ErrorCode picked from the exception type or message prefix.
 */
package com.cmcm.utils;

import android.text.TextUtils;
import android.util.Log;

import com.cmcm.adsdk.ErrorCode;
import com.cmcm.utils.concurrent.ThreadFactories;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

public final class AsyncHttp {

    /**
     * The pool size is the core count with a floor of five: 4 cores give 5 threads, 8 cores give
     * 8.
     */
    private static final int cpuCount = Runtime.getRuntime().availableProcessors();
    private static final int maxPoolSize = Math.max(cpuCount, 5);

    /**
     * Core and maximum sizes are equal, so at most maxPoolSize requests run at once and up to 128
     * more wait. A further request is rejected, executeSafely returns false and the caller gets
     * null.
     */
    private static Executor normalExecutor = createNormalExecutor();

    /**
     * One worker thread with its own 128-slot queue, so tasks given to it run one at a time in
     * submission order.
     */
    private static Executor videoExecutor = new ThreadPoolExecutor(1, 1, 30,
            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128),
            ThreadFactories.named("Networking: video request"));

    private static Executor createNormalExecutor() {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                maxPoolSize,
                maxPoolSize, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(128),
                ThreadFactories.named("Networking: normal request"));
        try {
            // With core size equal to maximum, idle threads would otherwise never exit; this lets
            // them end after the 30-second keep-alive.
            executor.allowCoreThreadTimeOut(true);
        } catch (Exception e) {
            Log.e("stacktrace_tag", "stackerror:", e);
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
        return executor;
    }


    /**
     * Execute a HTTP GET request.
     *
     * @param url The fully encoded URL to request
     * @return The pending HttpRequest, or null if it could not be queued
     */
    public static HttpRequest get(final String url, final String queryString,
                                  final ResponseCallback listener) {
        final HttpRequest request = new HttpRequest();

        String mUrl = url;
        if (!TextUtils.isEmpty(queryString)) {
            if (url.trim().endsWith("?")) {
                mUrl = url + queryString;
            } else {
                mUrl = url + "?" + queryString;
            }
        }
        request.setUrl(mUrl);
        request.setListener(listener);
        // Method code 0 makes applyMethodAndHeaders send a GET.
        request.setMethod(0);

        if (executeSafely(normalExecutor, new Runnable() {
            @Override
            public void run() {
                final ResponseCallback listener = request.mListener;
                // A null or empty URL is reported with response code -1 before any connection is
                // opened.
                if (TextUtils.isEmpty(request.mUrl)) {
                    notifyError(listener, -1, ErrorCode.NETWORK_URL_ERROR);
                    return;
                }

                HttpURLConnection conn = null;
                InputStream inputStream = null;
                // Stays -1 until a final status is read, so a malformed URL or a connect timeout
                // reaches onError with -1.
                int responseCode = -1;

                try {
                    URL url = new URL(request.mUrl);
                    int redirectTimes = 0;
                    String protocol = url.getProtocol();

                    HttpURLConnection current;
                    while (true) {
                        // The first attempt sees 0 and the check fails once the count passes 10,
                        // so at most 11 connections are made: the first plus 10 redirects. A set
                        // aborted flag stops the loop here too and is reported as a redirect
                        // error.
                        if (redirectTimes > 10 || request.aborted) {
                            throw new Exception("REDIRECT_ERROR_TAG:max count = 10");
                        }
                        redirectTimes++;
                        // Only http and https, in any letter case, are opened; any other scheme,
                        // including one reached through a Location header, throws a
                        // protocol-tagged exception.
                        if ("https".equalsIgnoreCase(protocol) || "http".equalsIgnoreCase(protocol)) {
                            current = (HttpURLConnection) url.openConnection();
                            // Stored at once so the finally block disconnects this connection even
                            // if setup or sending fails.
                            conn = current;
                            // Automatic redirects are off so this loop can count hops, record the
                            // Location and resend the method and body to each new URL.
                            current.setInstanceFollowRedirects(false);
                            current.setConnectTimeout(request.getTimeout());
                            current.setReadTimeout(request.getTimeout());
                            current.setUseCaches(false);
                            current.setDoInput(true);

                            if ("https".equals(url.getProtocol())) {
                                HttpsURLConnection sslConn = (HttpsURLConnection) current;
                                // A new TLS socket factory is made for every HTTPS hop, with the
                                // request timeout as its handshake timeout.
                                SSLSocketFactory factory = TlsSocketFactory.create(
                                        request.getTimeout());
                                sslConn.setSSLSocketFactory(factory);
                            }

                            // Must run before getResponseCode, which sends the request; request
                            // properties and output can't be set once the connection is made.
                            applyMethodAndHeaders(current, request);

                            int status = current.getResponseCode();
                            // Only 301 and 302 are followed; 303, 307 and other codes leave the
                            // loop and end as a response error.
                            if (status == HttpURLConnection.HTTP_MOVED_PERM
                                    || status == HttpURLConnection.HTTP_MOVED_TEMP) {
                                String newUrl = current.getHeaderField("Location");
                                request.mRedirectUrl = newUrl;
                                current.disconnect();
                                url = new URL(url, newUrl);
                                protocol = url.getProtocol();
                            } else {
                                break;
                            }//redirect
                        } else {
                            throw new Exception("PROTOCOL_ERROR_TAG:url = " + request.mUrl);
                        }
                    }
                    conn = current;

                    // The connection already holds its status from the loop, so no second request
                    // is sent.
                    responseCode = conn.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        // Index 0 is the status line, whose key is null, so reading starts at 1
                        // and stops at the first null key. A header name sent more than once keeps
                        // one entry, the value getHeaderField returns.
                        int i = 1;
                        while (true) {
                            String key = conn.getHeaderFieldKey(i);
                            if (key != null) {
                                headers.put(key, conn.getHeaderField(key));
                                i++;
                            } else {
                                break;
                            }
                        }
                        inputStream = conn.getInputStream();
                        String encoding = parseCharset(conn.getContentType());
                        if (listener != null) {
                            // The stream is closed in the finally block once onResponse returns,
                            // so the listener must read it within the call. An exception thrown by
                            // onResponse is caught below and reported through onError as well.
                            listener.onResponse(responseCode, headers, inputStream, encoding,
                                    conn.getContentLength());
                        } else {
                            // Without a listener the body is still read to the end and logged.
                            String str = readString(inputStream, encoding);
                            Logger.debug("Networking", "Discarded response data:"
                                    + str);
                        }
                    } else {
                        notifyError(listener, responseCode, ErrorCode.NETWORK_RESPONSE_ERROR);
                    }
                } catch (java.net.SocketTimeoutException e) {
                    // Caught before the general clause so connect and read timeouts get their own
                    // ErrorCode.
                    notifyError(listener, responseCode, ErrorCode.NETWORK_TIMEOUT_ERROR.withCause(e));
                } catch (Throwable t) {
                    // The prefixes written by the throws in this class and by
                    // HttpRequest.encodeForm pick the ErrorCode. Any other non-empty message is
                    // attached to the generic error, and a null or empty one gives the generic
                    // error with only its cause.
                    String errMsg = t.getMessage();
                    if (!TextUtils.isEmpty(errMsg)) {
                        if (errMsg.startsWith("ENCODING_ERROR_TAG:")) {
                            notifyError(listener, responseCode,
                                    ErrorCode.NETWORK_ENCODING_ERROR.withCause(t));
                        } else if (errMsg.startsWith("PROTOCOL_ERROR_TAG:")) {
                            notifyError(listener, responseCode,
                                    ErrorCode.NETWORK_PROTOCOL_ERROR.withCause(t));
                        } else if (errMsg.startsWith("REDIRECT_ERROR_TAG:")) {
                            notifyError(listener, responseCode,
                                    ErrorCode.NETWORK_REDIRECT_ERROR.withCause(t));
                        } else {
                            notifyError(listener, responseCode,
                                    ErrorCode.NETWORK_OTHER_ERROR.withMessage(errMsg)
                                            .withCause(t));
                        }
                    } else {
                        notifyError(listener, responseCode,
                                ErrorCode.NETWORK_OTHER_ERROR.withCause(t));
                    }
                } finally {
                    if (inputStream != null) {
                        try {
                            // Closing errors are only logged and never reach the listener.
                            inputStream.close();
                        } catch (IOException ex) {
                            Log.e("stacktrace_tag", "stackerror:", ex);
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        })) {
            return request;
        } else {
            return null;
        }
    }

    /**
     * Sends postData as UTF-8 with method POST, with no query string added; returns the pending
     * request, or null if the pool rejects it.
     */
    public static HttpRequest post(final String url, final String postData,
                                   final ResponseCallback listener) {
        // Overrides getBody so the body is postData instead of form parameters. A null postData
        // throws inside, which is caught and logged, and the POST then goes out without a body.
        HttpRequest request = new HttpRequest() {
            @Override
            public byte[] getBody() {
                try {
                    return postData.getBytes("UTF-8");
                } catch (Exception e) {
                    Log.e("stacktrace_tag", "stackerror:", e);
                }
                return null;
            }
        };
        request.setUrl(url);
        request.setListener(listener);
        request.setMethod(1);
        // The runnable matches the one in get; only the method and body written by
        // applyMethodAndHeaders differ.
        if (executeSafely(normalExecutor, new Runnable() {
            @Override
            public void run() {
                final ResponseCallback listener = request.mListener;
                if (TextUtils.isEmpty(request.mUrl)) {
                    notifyError(listener, -1, ErrorCode.NETWORK_URL_ERROR);
                    return;
                }

                HttpURLConnection conn = null;
                InputStream inputStream = null;
                int responseCode = -1;

                try {
                    URL url = new URL(request.mUrl);
                    int redirectTimes = 0;
                    String protocol = url.getProtocol();

                    HttpURLConnection current;
                    while (true) {
                        if (redirectTimes > 10 || request.aborted) {
                            throw new Exception("REDIRECT_ERROR_TAG:max count = 10");
                        }
                        redirectTimes++;
                        if ("https".equalsIgnoreCase(protocol) || "http".equalsIgnoreCase(protocol)) {
                            current = (HttpURLConnection) url.openConnection();
                            conn = current;
                            current.setInstanceFollowRedirects(false);
                            current.setConnectTimeout(request.getTimeout());
                            current.setReadTimeout(request.getTimeout());
                            current.setUseCaches(false);
                            current.setDoInput(true);

                            if ("https".equals(url.getProtocol())) {
                                HttpsURLConnection sslConn = (HttpsURLConnection) current;
                                SSLSocketFactory factory = TlsSocketFactory.create(
                                        request.getTimeout());
                                sslConn.setSSLSocketFactory(factory);
                            }

                            // Called on every hop, so after a 301 or 302 the POST and its body are
                            // sent again to the new URL rather than becoming a GET.
                            applyMethodAndHeaders(current, request);

                            int status = current.getResponseCode();
                            if (status == HttpURLConnection.HTTP_MOVED_PERM
                                    || status == HttpURLConnection.HTTP_MOVED_TEMP) {
                                String newUrl = current.getHeaderField("Location");
                                // mRedirectUrl ends up holding only the last Location seen.
                                request.mRedirectUrl = newUrl;
                                current.disconnect();
                                url = new URL(url, newUrl);
                                protocol = url.getProtocol();
                            } else {
                                break;
                            }//redirect
                        } else {
                            throw new Exception("PROTOCOL_ERROR_TAG:url = " + request.mUrl);
                        }
                    }
                    conn = current;

                    responseCode = conn.getResponseCode();

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        HashMap<String, String> headers = new HashMap<String, String>();
                        int i = 1;
                        while (true) {
                            String key = conn.getHeaderFieldKey(i);
                            if (key != null) {
                                headers.put(key, conn.getHeaderField(key));
                                i++;
                            } else {
                                break;
                            }
                        }
                        inputStream = conn.getInputStream();
                        String encoding = parseCharset(conn.getContentType());
                        if (listener != null) {
                            listener.onResponse(responseCode, headers, inputStream, encoding,
                                    conn.getContentLength());
                        } else {
                            String str = readString(inputStream, encoding);
                            Logger.debug("Networking", "Discarded response data:"
                                    + str);
                        }
                    } else {
                        notifyError(listener, responseCode, ErrorCode.NETWORK_RESPONSE_ERROR);
                    }
                } catch (java.net.SocketTimeoutException e) {
                    notifyError(listener, responseCode, ErrorCode.NETWORK_TIMEOUT_ERROR.withCause(e));
                } catch (Throwable t) {
                    String errMsg = t.getMessage();
                    if (!TextUtils.isEmpty(errMsg)) {
                        if (errMsg.startsWith("ENCODING_ERROR_TAG:")) {
                            notifyError(listener, responseCode,
                                    ErrorCode.NETWORK_ENCODING_ERROR.withCause(t));
                        } else if (errMsg.startsWith("PROTOCOL_ERROR_TAG:")) {
                            notifyError(listener, responseCode,
                                    ErrorCode.NETWORK_PROTOCOL_ERROR.withCause(t));
                        } else if (errMsg.startsWith("REDIRECT_ERROR_TAG:")) {
                            notifyError(listener, responseCode,
                                    ErrorCode.NETWORK_REDIRECT_ERROR.withCause(t));
                        } else {
                            notifyError(listener, responseCode,
                                    ErrorCode.NETWORK_OTHER_ERROR.withMessage(errMsg)
                                            .withCause(t));
                        }
                    } else {
                        notifyError(listener, responseCode,
                                ErrorCode.NETWORK_OTHER_ERROR.withCause(t));
                    }
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException ex) {
                            Log.e("stacktrace_tag", "stackerror:", ex);
                        }
                    }
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
        })) {
            return request;
        } else {
            return null;
        }

    }

    /**
     * Writes getBody only when it is non-null; doOutput must be set before getOutputStream. A null
     * body sends no output, so PUT, POST or PATCH then go out empty.
     */
    private static void writeBody(HttpURLConnection conn, HttpRequest request)
            throws IOException {
        byte[] body = request.getBody();
        if (body != null) {
            conn.setDoOutput(true);
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            out.write(body);
            out.close();
        }
    }

    /**
     * Adds all headers in request.headers, including the constructor's User-Agent, then maps the
     * method code: 0 GET, 1 POST, 2 PUT, 3 DELETE, 4 HEAD, 5 OPTIONS, 6 TRACE, 7 PATCH.
     */
    private static void applyMethodAndHeaders(HttpURLConnection conn,
                                              HttpRequest request) throws IOException {
        Map<String, String> headers = request.headers;
        for (String key : headers.keySet()) {
            // addRequestProperty adds to an existing value for the key rather than replacing it;
            // each redirect hop gets a fresh connection, so headers are not doubled.
            conn.addRequestProperty(key, headers.get(key));
        }

        switch (request.mMethod) {
            case 2:
                conn.setRequestMethod("PUT");
                writeBody(conn, request);
                break;
            case 3:
                conn.setRequestMethod("DELETE");
                break;
            case -1:
                // POST only when there is a body, otherwise the default method stays
                byte[] postBody = request.getBody();
                if (postBody != null) {
                    conn.setDoOutput(true);
                    conn.setRequestMethod("POST");
                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    out.write(postBody);
                    out.close();
                }
                break;
            case 1:
                conn.setRequestMethod("POST");
                writeBody(conn, request);
                break;
            case 0:
                // Not necessary, the GET method is default.
                conn.setRequestMethod("GET");
                break;
            case 4:
                conn.setRequestMethod("HEAD");
                break;
            case 5:
                conn.setRequestMethod("OPTIONS");
                break;
            case 6:
                conn.setRequestMethod("TRACE");
                break;
            case 7:
                conn.setRequestMethod("PATCH");
                writeBody(conn, request);
                break;
            default:
                // Thrown inside the runnable, so an unknown code ends as onError with the generic
                // ErrorCode carrying this message.
                throw new IllegalStateException("Unknown mMethod type.");
        }
    }

    /**
     * With a null listener, errors are dropped without logging.
     */
    private static void notifyError(ResponseCallback listener, int responseCode, ErrorCode error) {
        if (listener != null) {
            listener.onError(responseCode, error);
        }
    }

    /**
     * Turns a rejected submission into false, so get and post return null instead of throwing to
     * their caller.
     */
    private static boolean executeSafely(Executor executor, Runnable command) {
        try {
            executor.execute(command);
            return true;
        } catch (Exception e) {
            Log.e("stacktrace_tag", "stackerror:", e);
            return false;
        }
    }

    /**
     * Takes the charset parameter after the media type: "text/html; charset=ISO-8859-1" gives
     * "ISO-8859-1". The name must be lowercase "charset" with exactly one '='. A missing, empty or
     * unmatched header gives "UTF-8".
     */
    private static String parseCharset(String contentType) {
        if (!TextUtils.isEmpty(contentType)) {
            String[] parts = contentType.split(";");
            for (int i = 1; i < parts.length; i++) {
                String[] pair = parts[i].trim().split("=");
                if (pair.length == 2 && pair[0].equals("charset")) {
                    return pair[1];
                }
            }
        }
        return "UTF-8";
    }

    /**
     * Copies the stream in 1 KB chunks until read returns -1, or returns null if reading fails;
     * the stream is left open.
     */
    private static byte[] readBytes(InputStream inputStream) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] readBuffer = new byte[1024];
            int lenRead;
            while ((lenRead = inputStream.read(readBuffer)) >= 0) {
                bos.write(readBuffer, 0, lenRead);
            }
            bos.flush();
            return bos.toByteArray();
        } catch (Exception e) {
            Log.e("stacktrace_tag", "stackerror:", e);
        }
        return null;
    }

    /**
     * Null when reading fails or the charset name is not supported.
     */
    public static String readString(InputStream inputStream, String encoding) {
        try {
            byte[] bytes = readBytes(inputStream);
            if (bytes != null) {
                return new String(bytes, encoding);
            }
        } catch (Exception e) {
            Log.e("stacktrace_tag", "stackerror:", e);
        }
        return null;
    }

}
