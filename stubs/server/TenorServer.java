package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the Tenor GIF API (v1), on this machine. It holds the GIF entries it is given, each a
 * result in Tenor's reply form: {"id": .., "tags": [..], "media": [{"gif": {"url": .., "dims": [w, h]},
 * "nanogif": {..}}]}. GET /v1/search answers the entries whose tags hold every word of q, GET
 * /v1/trending all entries, both the most shared first as {"results": [..]} cut to limit (default 20);
 * GET /v1/registershare counts a share of the entry with that id. A request without key, a search
 * without words or a share of an unknown id gets HTTP 400 and {"error": ..}.
 * The app reaches it with -Dtenor.server=http://127.0.0.1:port.
 * Run alone: java server.TenorServer entries.json port (the file holds a JSON array of entries)
 */
public final class TenorServer {
    private final HttpServer http;
    private final List<JsonObject> entries = new ArrayList<>();
    private final Map<String, Integer> shares = new ConcurrentHashMap<>();

    private TenorServer(int port, String entriesJson) throws IOException {
        for (JsonElement entry : JsonParser.parseString(entriesJson).getAsJsonArray()) {
            entries.add(entry.getAsJsonObject());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/v1/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
                JsonObject reply = new JsonObject();
                String path = exchange.getRequestURI().getPath();
                String q = params.containsKey("q") ? params.get("q").trim().toLowerCase(Locale.US) : "";
                if (!params.containsKey("key")) {
                    reply.addProperty("error", "an API key is needed");
                } else if (path.equals("/v1/search") && !q.isEmpty()) {
                    reply.add("results", list(q.split("\\s+"), limit(params)));
                } else if (path.equals("/v1/trending")) {
                    reply.add("results", list(new String[0], limit(params)));
                } else if (path.equals("/v1/registershare") && find(params.get("id")) != null) {
                    shares.merge(params.get("id"), 1, Integer::sum);
                    reply.addProperty("status", "ok");
                } else {
                    reply.addProperty("error", "bad request: " + path);
                }
                byte[] body = reply.toString().getBytes("UTF-8");
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.sendResponseHeaders(reply.has("error") ? 400 : 200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        http.start();
    }

    public static TenorServer start(int port, String entriesJson) throws IOException {
        return new TenorServer(port, entriesJson);
    }

    public static void main(String[] args) throws IOException {
        TenorServer server = start(Integer.parseInt(args[1]), new String(Files.readAllBytes(Paths.get(args[0])), "UTF-8"));
        System.out.println("Tenor stand-in at " + server.baseUrl());
    }

    /**
     * The value for tenor.server.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public int shareCount(String id) {
        return shares.containsKey(id) ? shares.get(id) : 0;
    }

    public void stop() {
        http.stop(0);
    }

    /** The decoded parameters of a raw query string; the stand-in servers share it. */
    static Map<String, String> params(String query) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        return params;
    }

    private static int limit(Map<String, String> params) {
        return params.containsKey("limit") ? Integer.parseInt(params.get("limit")) : 20;
    }

    private JsonObject find(String id) {
        for (JsonObject entry : entries) {
            if (entry.get("id").getAsString().equals(id)) {
                return entry;
            }
        }
        return null;
    }

    /**
     * The entries whose tags hold every word, the most shared first, at most limit of them.
     */
    private JsonArray list(String[] words, int limit) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject entry : entries) {
            boolean all = true;
            for (String word : words) {
                boolean tagged = false;
                for (JsonElement tag : entry.getAsJsonArray("tags")) {
                    tagged |= tag.getAsString().toLowerCase(Locale.US).contains(word);
                }
                all &= tagged;
            }
            if (all) {
                found.add(entry);
            }
        }
        Collections.sort(found, (a, b) -> shareCount(b.get("id").getAsString()) - shareCount(a.get("id").getAsString()));
        JsonArray results = new JsonArray();
        for (JsonObject entry : found.subList(0, Math.min(limit, found.size()))) {
            results.add(entry);
        }
        return results;
    }
}
