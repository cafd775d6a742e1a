/*
 * Runs StringRequest and a bare HttpRequest synchronously through run() against a local JDK
 * HttpServer, then checks what the callback left in a Result. /text counts its hits and sends a
 * UTF-8 body that may be cached for 600 seconds. /missing answers 404, and /form records the
 * Content-Type and body it received. Requests go through the shared CachedHttpClient, so the
 * assertions on hit counts and idle connections concern that shared client.
 */
package com.gallevio.baselib.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.gallevio.baselib.httpcache.CachedHttpClient;
import com.sun.net.httpserver.HttpServer;

import okhttp3.ConnectionPool;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {
    private HttpServer server;
    /**
     * Server handler threads write these fields and the test thread reads them after run returns;
     * AtomicInteger and volatile make those writes visible.
     */
    private final AtomicInteger hits = new AtomicInteger();
    private volatile String lastBody;
    private volatile String lastContentType;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/text", exchange -> {
            hits.incrementAndGet();
            // é takes two bytes in UTF-8, so the body is six bytes, and decoding with any other
            // charset would change the text.
            byte[] body = "héllo".getBytes("UTF-8");
            // max-age=600 lets the client's cache answer the same URL for ten minutes, which the
            // caching test relies on.
            exchange.getResponseHeaders().add("Cache-Control", "max-age=600");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/missing", exchange -> {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.createContext("/form", exchange -> {
            lastContentType = exchange.getRequestHeaders().getFirst("Content-Type");
            lastBody = read(exchange.getRequestBody());
            byte[] body = "ok".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Holds whatever the request passed to its callback; fields still null or 0 show that a
     * callback never ran.
     */
    static final class Result implements StringCallback {
        String data;
        int code;
        Exception error;

        @Override
        public void onSuccess(String data) {
            this.data = data;
        }

        @Override
        public void onError(int code, Exception e) {
            this.code = code;
            this.error = e;
        }
    }

    @Test
    public void getReturnsUtf8TextAndTheSharedClientCachesIt() {
        Result first = new Result();
        new StringRequest(url("/text"), first).run();
        Result second = new Result();
        new StringRequest(url("/text"), second).run();

        assertEquals("héllo", first.data);
        assertEquals("héllo", second.data);
        assertEquals("the second answer comes from the HTTP cache", 1, hits.get());
    }

    @Test
    public void errorCodeReachesOnErrorOnBothPaths() {
        Result get = new Result();
        new StringRequest(url("/missing"), get).run();
        // On a plain GET the 404 arrives in code, and data stays null.
        assertEquals(404, get.code);
        assertNull(get.data);

        Result post = new Result();
        StringRequest request = new StringRequest(url("/missing"), post);
        // Adding form parts makes the request a multipart POST, and the error message for its 404
        // contains the status.
        request.setFormParts(Arrays.<FormPart>asList(new FormDataBytes("a", "1")));
        request.run();
        assertEquals(404, post.code);
        assertTrue(post.error.getMessage().contains("404"));
    }

    @Test
    public void formPartsArePostedAsMultipart() {
        Result result = new Result();
        StringRequest request = new StringRequest(url("/form"), result);
        request.setFormParts(Arrays.<FormPart>asList(new FormDataBytes("name", "value"), new FormDataBytes("n2", "v2")));
        request.run();

        assertEquals("ok", result.data);
        // Takes everything after "boundary=" in the header; 9 is the length of that prefix.
        String boundary = lastContentType.substring(lastContentType.indexOf("boundary=") + 9);
        assertTrue(lastContentType.startsWith("multipart/form-data"));
        // Each part is a boundary line, a Content-Disposition header, a blank line and the value,
        // all joined with CRLF; the closing boundary ends with two dashes.
        assertEquals("--" + boundary + "\r\nContent-Disposition: form-data; name=\"name\"\r\n\r\nvalue\r\n"
                + "--" + boundary + "\r\nContent-Disposition: form-data; name=\"n2\"\r\n\r\nv2\r\n"
                + "--" + boundary + "--\r\n", lastBody);
    }

    @Test
    public void cancelledRequestCallsNothing() {
        Result result = new Result();
        StringRequest request = new StringRequest(url("/text"), result);
        // Cancelling before run means no connection is made and neither callback runs, so the
        // server counts no hit.
        request.cancel();
        request.run();
        assertNull(result.data);
        assertEquals(0, result.code);
        assertEquals(0, hits.get());
    }

    @Test
    public void aGetWhoseParsingFailsGivesItsConnectionBack() {
        // evictAll empties the shared pool, so the idle count below reflects only this request's
        // connection.
        ConnectionPool pool = CachedHttpClient.getInstance().getClient().connectionPool();
        pool.evictAll();
        Result result = new Result();
        // The parser throws on the /form reply. The test expects that exception in onError with
        // its own message, and expects the connection back in the pool as idle.
        new HttpRequest<String>(url("/form"), result) {
            @Override
            protected String parseResponse(InputStream in) throws Exception {
                throw new Exception("unreadable");
            }
        }.run();

        assertEquals("unreadable", result.error.getMessage());
        assertEquals(1, pool.idleConnectionCount());
    }

    /**
     * Reads the request body in 4096-byte chunks and decodes it as UTF-8.
     */
    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        return out.toString("UTF-8");
    }
}
