package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Stand-in for the crash servers, on this machine. The crash ping (GET /api/index) answers 200
 * when its calc checksum matches the query, 400 otherwise. The dump upload (POST
 * /common_dump.php) takes the multipart zip, unpacks it into the given folder and answers
 * {"code":"0"}, or {"code":"1"} when it holds no zip. The app reaches it with
 * -Dcrash.server=host:port. Run alone: java server.CrashServer port folder
 */
public final class CrashServer {
    /**
     * Queries of the pings that checked out, and "query: entry names" of each taken upload.
     */
    public final List<String> pings = new CopyOnWriteArrayList<>();
    public final List<String> uploads = new CopyOnWriteArrayList<>();

    private final HttpServer http;
    private final File folder;

    private CrashServer(int port, File folder) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/api/index", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                ping(exchange);
            }
        });
        http.createContext("/common_dump.php", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                upload(exchange);
            }
        });
        http.start();
    }

    public static CrashServer start(int port, File folder) throws IOException {
        return new CrashServer(port, folder);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }

    /**
     * host:port, the value for crash.server.
     */
    public String address() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * The checksum is a CRC32 of the URL up to "&calc=" plus "&calc=acme".
     */
    private void ping(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        int calc = query == null ? -1 : query.lastIndexOf("&calc=");
        int status = 400;
        if (calc > 0) {
            String signed = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/api/index?"
                    + query.substring(0, calc) + "&calc=acme";
            CRC32 crc = new CRC32();
            crc.update(signed.getBytes("UTF-8"));
            if (query.substring(calc + 6).equals(Long.toString(crc.getValue()))) {
                status = 200;
                pings.add(query);
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    private void upload(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String names = null;
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b >= 0) {
            byte[] boundary = ("\r\n--" + type.substring(b + 9)).getBytes("ISO-8859-1");
            int start = indexOf(body, "\r\n\r\n".getBytes("ISO-8859-1"), 0) + 4;
            int end = indexOf(body, boundary, start);
            if (start >= 4 && end > start) {
                names = unzip(body, start, end);
            }
        }
        if (names != null) {
            uploads.add(exchange.getRequestURI().getRawQuery() + ": " + names);
        }
        byte[] reply = (names != null ? "{\"code\":\"0\"}" : "{\"code\":\"1\"}").getBytes("UTF-8");
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /**
     * Returns the entry names, or null when the part is not a zip with entries.
     */
    private String unzip(byte[] body, int start, int end) throws IOException {
        StringBuilder names = new StringBuilder();
        File dir = new File(folder, Long.toString(System.nanoTime()));
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(body, start, end - start))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                File file = new File(dir, new File(entry.getName()).getName());
                dir.mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    out.write(readAll(zip));
                }
                names.append(names.length() == 0 ? "" : " ").append(file.getName());
            }
        }
        return names.length() == 0 ? null : names.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }
}
