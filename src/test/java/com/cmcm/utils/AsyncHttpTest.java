/*
 * Runs AsyncHttp's get and post against a local JDK HttpServer on a free loopback port and checks
 * what reaches the callback: the status, the body text or an ErrorCode. Result.of sends one
 * request with a new Result as its callback, then blocks on a latch until onResponse or onError
 * counts it down, so every assertion sees a finished request. The server is created before each
 * test and stopped after it, so base differs between tests.
 */
package com.cmcm.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cmcm.adsdk.ErrorCode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AsyncHttpTest {
    private HttpServer server;
    private String base;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the OS pick a free port, and base is built from the port actually bound; a
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /hop/N redirects (relative Location) to /hop/N-1; /hop/0 answers "end".
        server.createContext("/hop/", exchange -> {
            // substring(5) strips "/hop/" and leaves the hop count; for example, /hop/3 gives 3
            // and redirects to /hop/2.
            int n = Integer.parseInt(exchange.getRequestURI().getPath().substring(5));
            if (n > 0) {
                exchange.getResponseHeaders().add("Location", "/hop/" + (n - 1));
                // A length of -1 sends no body, and close ends the exchange.
                exchange.sendResponseHeaders(302, -1);
                exchange.close();
            } else {
                answer(exchange, 200, "end".getBytes("UTF-8"));
            }
        });
        // Returns the request body unchanged, so the post test sees exactly the form string it
        // sent.
        server.createContext("/echo", exchange -> answer(exchange, 200, readAll(exchange.getRequestBody())));
        server.createContext("/missing", exchange -> answer(exchange, 404, new byte[0]));
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void getFollowsUpToTenRedirects() throws Exception {
        // /hop/10 needs ten redirects before the 200 and get is expected to follow them all.
        // /hop/11 needs eleven and must end in NETWORK_REDIRECT_ERROR instead.
        Result ten = Result.of(callback -> AsyncHttp.get(base + "/hop/10", null, callback));
        assertEquals(200, ten.code);
        assertEquals("end", ten.body);
        Result eleven = Result.of(callback -> AsyncHttp.get(base + "/hop/11", null, callback));
        assertEquals(ErrorCode.NETWORK_REDIRECT_ERROR.getCode(), eleven.error.getCode());
    }

    @Test
    public void postHandsTheResponseToItsCallback() throws Exception {
        Result echo = Result.of(callback -> AsyncHttp.post(base + "/echo", "a=1&b=2", callback));
        assertEquals(200, echo.code);
        assertEquals("a=1&b=2", echo.body);
    }

    @Test
    public void failuresReachTheCallbackWithTheirKind() throws Exception {
        // The 404 arrives through onError with its status kept, so code and error are both set.
        Result missing = Result.of(callback -> AsyncHttp.get(base + "/missing", "q=1", callback));
        assertEquals(404, missing.code);
        assertEquals(ErrorCode.NETWORK_RESPONSE_ERROR.getCode(), missing.error.getCode());
        // An ftp URL and an empty URL each fail with their own ErrorCode, without any server
        // handler involved.
        assertEquals(ErrorCode.NETWORK_PROTOCOL_ERROR.getCode(),
                Result.of(callback -> AsyncHttp.get("ftp://127.0.0.1/file", null, callback)).error.getCode());
        assertEquals(ErrorCode.NETWORK_URL_ERROR.getCode(),
                Result.of(callback -> AsyncHttp.post("", "x", callback)).error.getCode());
    }

    /**
     * For an empty body the length is -1, because the JDK server reads 0 as a chunked body of
     * unknown length. Closing the stream completes the exchange.
     */
    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /**
     * Copies the stream in 1 KB chunks until read returns no bytes.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /**
     * What one request handed its callback.
     */
    static final class Result implements ResponseCallback {
        /**
         * Counted down once by whichever callback fires; of waits on it for up to ten seconds and
         * fails the test on timeout.
         */
        final CountDownLatch done = new CountDownLatch(1);
        int code;
        String body;
        ErrorCode error;

        /**
         * Lets a test pass the call as a lambda that receives the callback; the HttpRequest it
         * returns is not used.
         */
        interface Request {
            HttpRequest send(ResponseCallback callback);
        }

        static Result of(Request request) throws InterruptedException {
            Result result = new Result();
            request.send(result);
            assertTrue(result.done.await(10, TimeUnit.SECONDS));
            return result;
        }

        @Override
        public void onResponse(int responseCode, HashMap<String, String> headers, InputStream inputStream,
                               String encoding, int contentLength) {
            code = responseCode;
            // The body is decoded inside the callback, with the encoding the callback was given.
            body = AsyncHttp.readString(inputStream, encoding);
            done.countDown();
        }

        @Override
        public void onError(int responseCode, ErrorCode errorCode) {
            // code keeps the status the failure came with, such as 404 for /missing.
            code = responseCode;
            error = errorCode;
            done.countDown();
        }
    }
}
