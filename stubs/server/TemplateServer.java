package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the template server, on this machine, answering from the folder it is given. The
 * folder's templates.json holds a JSON array of templates in the list's form (see TemplateParser);
 * their "logo" and "url" fields name files of the folder, which are served under /files/, as is
 * any other file there (a promotion page, say). GET /v1/poster/list?page=N answers the N-th page of
 * 20 templates as {"isend": .., "data": [..]}, with logo and url made into this server's URLs; GET
 * /v1/poster/search?group=G&page=N&pagesize=S the same for the templates of category G. GET /v1/feed
 * answers the folder's feed.json, posts {"title", "image", "link"} whose image and link name files
 * of the folder, made into URLs the same way. A missing file or a bad request gets HTTP 404 or 400.
 * The app reaches it with -Dtemplate.server=http://127.0.0.1:port.
 * Run alone: java server.TemplateServer folder port
 */
public final class TemplateServer {
    private final HttpServer http;
    private final File folder;

    private TemplateServer(int port, File folder) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = TenorServer.params(exchange.getRequestURI().getRawQuery());
            try {
                if (path.startsWith("/files/")) {
                    File file = new File(folder, path.substring("/files/".length()));
                    if (!file.isFile() || !file.getCanonicalPath().startsWith(folder.getCanonicalPath())) {
                        send(exchange, 404, "text/plain", "no such file".getBytes("UTF-8"));
                    } else {
                        send(exchange, 200, path.endsWith(".html") ? "text/html" : "application/octet-stream",
                                Files.readAllBytes(file.toPath()));
                    }
                } else if (path.equals("/v1/poster/list")) {
                    send(exchange, 200, "application/json", page(-1, Integer.parseInt(params.get("page")), 20));
                } else if (path.equals("/v1/feed") && !new File(folder, "feed.json").isFile()) {
                    send(exchange, 404, "text/plain", "no feed".getBytes("UTF-8"));
                } else if (path.equals("/v1/feed")) {
                    JsonArray posts = JsonParser.parseString(new String(Files.readAllBytes(
                            new File(folder, "feed.json").toPath()), "UTF-8")).getAsJsonArray();
                    for (JsonElement post : posts) {
                        withUrls(post.getAsJsonObject());
                    }
                    send(exchange, 200, "application/json", posts.toString().getBytes("UTF-8"));
                } else if (path.equals("/v1/poster/search")) {
                    send(exchange, 200, "application/json", page(Integer.parseInt(params.get("group")),
                            Integer.parseInt(params.get("page")), Integer.parseInt(params.get("pagesize"))));
                } else {
                    send(exchange, 404, "text/plain", "not found".getBytes("UTF-8"));
                }
            } catch (RuntimeException e) {
                send(exchange, 400, "text/plain", ("bad request: " + e).getBytes("UTF-8"));
            }
        });
        http.start();
    }

    public static TemplateServer start(int port, File folder) throws IOException {
        return new TemplateServer(port, folder);
    }

    public static void main(String[] args) throws IOException {
        TemplateServer server = start(Integer.parseInt(args[1]), new File(args[0]));
        System.out.println("Template server stand-in at " + server.baseUrl());
    }

    /**
     * The value for template.server.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** One page (from 1) of the templates of the category (-1: all). */
    private byte[] page(int category, int page, int size) throws IOException {
        List<JsonObject> found = new ArrayList<>();
        String json = new String(Files.readAllBytes(new File(folder, "templates.json").toPath()), "UTF-8");
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            JsonObject template = element.getAsJsonObject();
            if (category == -1 || template.get("category").getAsInt() == category) {
                found.add(withUrls(template));
            }
        }
        JsonArray data = new JsonArray();
        int from = Math.max(0, (page - 1) * size);
        for (JsonObject template : found.subList(Math.min(from, found.size()), Math.min(from + size, found.size()))) {
            data.add(template);
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("isend", from + size >= found.size());
        reply.add("data", data);
        return reply.toString().getBytes("UTF-8");
    }

    private JsonObject withUrls(JsonObject template) {
        for (String key : new String[] {"logo", "url", "image", "link"}) {
            if (template.has(key)) {
                template.addProperty(key, baseUrl() + "/files/" + template.get(key).getAsString());
            }
        }
        if (template.has("sub")) {
            for (JsonElement sub : template.getAsJsonArray("sub")) {
                withUrls(sub.getAsJsonObject());
            }
        }
        return template;
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
