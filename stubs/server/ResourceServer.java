package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the app's resource hosts (the filter, music and face-sticker CDNs), on this machine.
 * It answers from the folder it is given: the catalogues GET /v2/filter/lite, GET
 * /api/camera_music_json and GET /v1/wow come from its files filter.json, music.json and
 * stickers.json (each a JSON array of packages; "{base}" in them stands for this server's address),
 * as {"data":{"packages":[..]}}, cut to one page where page and pagesize are given (pages count
 * from 1); the camera's sticker tabs GET /v1/camera/stickers are its file camera_stickers.json as it
 * stands ("{base}" put in); any other path is the file of that name in the folder (archives, icons),
 * or HTTP 404.
 * The app reaches it with -Dresource.server=http://127.0.0.1:port.
 * Run alone: java server.ResourceServer folder port
 */
public final class ResourceServer {
    private static final Map<String, String> CATALOGUES = new HashMap<>();

    static {
        CATALOGUES.put("/v2/filter/lite", "filter.json");
        CATALOGUES.put("/api/camera_music_json", "music.json");
        CATALOGUES.put("/v1/wow", "stickers.json");
    }

    private static final String CAMERA_STICKERS = "/v1/camera/stickers";

    private final HttpServer http;
    private final File folder;

    private ResourceServer(int port, File folder) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static ResourceServer start(int port, File folder) throws IOException {
        return new ResourceServer(port, folder);
    }

    public static void main(String[] args) throws IOException {
        ResourceServer server = start(Integer.parseInt(args[1]), new File(args[0]));
        System.out.println("resource server at " + server.baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String catalogue = CATALOGUES.get(path);
        File file = new File(folder, catalogue != null ? catalogue : CAMERA_STICKERS.equals(path) ? "camera_stickers.json" : path.substring(1));
        byte[] body;
        int status = 200;
        if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator)) {
            status = 404;
            body = ("no such file: " + path).getBytes("UTF-8");
        } else if (CAMERA_STICKERS.equals(path)) {
            body = new String(Files.readAllBytes(file.toPath()), "UTF-8").replace("{base}", baseUrl()).getBytes("UTF-8");
        } else if (catalogue != null) {
            body = catalogue(file, TenorServer.params(exchange.getRequestURI().getRawQuery())).getBytes("UTF-8");
        } else {
            body = Files.readAllBytes(file.toPath());
        }
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String catalogue(File file, Map<String, String> params) throws IOException {
        String text = new String(Files.readAllBytes(file.toPath()), "UTF-8").replace("{base}", baseUrl());
        JsonArray packages = JsonParser.parseString(text).getAsJsonArray();
        int size = number(params.get("pagesize"));
        if (size > 0) {
            int first = Math.max(0, number(params.get("page")) - 1) * size;
            JsonArray page = new JsonArray();
            for (int i = first; i < Math.min(packages.size(), first + size); i++) {
                page.add(packages.get(i));
            }
            packages = page;
        }
        JsonObject data = new JsonObject();
        data.add("packages", packages);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply.toString();
    }

    private static int number(String value) {
        try {
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
