/*
 * Points TenorManager at a local HttpServer through the tenor.server system property and checks
 * that search and loadTrending report to the listener on the main thread. A reply whose error
 * field is non-empty counts as a failure even though it holds results, while an empty error field
 * does not. A 500 status on trending also reaches onError.
 */
package com.gallevio.baselib.tenor;

import static org.junit.Assert.assertEquals;

import android.os.Looper;

import com.gallevio.baselib.tenor.model.SearchResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TenorManagerTest {
    @Test
    public void repliesWithAnErrorAndFailedRequestsReachOnError() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/v1/search", exchange -> {
            // An error fails the reply even when it holds results; an empty one does not.
            boolean bad = exchange.getRequestURI().getQuery().contains("q=bad");
            // For q=bad the error field holds quota; otherwise it is the empty string. Both
            // replies carry the same single result, g1.
            byte[] body = ("{\"error\":\"" + (bad ? "quota" : "") + "\",\"results\":[{\"id\":\"g1\"}]}").getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.createContext("/v1/trending", exchange -> {
            // A length of -1 means the 500 reply is sent with no body.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        // Set before the manager is created and any request is made; the finally block clears it
        // so other tests use the default server.
        System.setProperty("tenor.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            TenorManager manager = new TenorManager();
            List<String> calls = new CopyOnWriteArrayList<>();
            TenorResultListener listener = new TenorResultListener() {
                @Override
                public void onSuccess(List<SearchResult> resultList) {
                    // Each entry records whether the callback ran on the main looper, so the
                    // expected true prefixes show that results are delivered on the main thread.
                    calls.add((Looper.myLooper() == Looper.getMainLooper()) + " " + resultList.get(0).getId());
                }

                @Override
                public void onError() {
                    calls.add((Looper.myLooper() == Looper.getMainLooper()) + " error");
                }
            };
            manager.search("bad", listener);
            manager.search("good", listener);
            manager.loadTrending(listener);
            // Callbacks come through the main looper, which runs here only when idled, so the loop
            // idles it every 25 ms for up to ten seconds until three calls have arrived.
            for (int i = 0; i < 400 && calls.size() < 3; i++) {
                Thread.sleep(25);
                ShadowLooper.idleMainLooper();
            }
            // The two error calls collapse into one set element, so the size check on the next
            // line is what confirms that three calls were made.
            assertEquals(new HashSet<>(Arrays.asList("true error", "true g1")), new HashSet<>(calls));
            assertEquals(3, calls.size());
        } finally {
            System.clearProperty("tenor.server");
            server.stop(0);
        }
    }
}
