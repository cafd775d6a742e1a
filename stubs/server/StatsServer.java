package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the stats server, on this machine. The socket (the app's port 6508) reads one
 * record, up to a line break or a pause, and answers a length byte and
 * "[common]\r\nresult=R\r\ntime=T". POST /c/v2/ takes one record, POST /bulk/v2/ a gzipped batch
 * of records, one a line, answered with the same text. A record is taken (R=1) when it is a query
 * string with a "_table" field, a batch when all its records are; taken records are kept in order.
 * The app reaches it with -Dinfoc.server=http://host:port. Run alone: java server.StatsServer port
 */
public final class StatsServer {
    public final List<String> records = new CopyOnWriteArrayList<>();

    private final HttpServer http;
    private final ServerSocket socket;
    private final Thread accept;

    private StatsServer(int httpPort, int socketPort) throws IOException {
        socket = new ServerSocket(socketPort, 50, InetAddress.getByName("127.0.0.1"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        http.createContext("/c/v2/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, CrashServer.readAll(exchange.getRequestBody()));
            }
        });
        http.createContext("/bulk/v2/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                byte[] body = CrashServer.readAll(exchange.getRequestBody());
                answer(exchange, CrashServer.readAll(new GZIPInputStream(new ByteArrayInputStream(body))));
            }
        });
        http.start();
        accept = new Thread("StatsServer socket") {
            @Override
            public void run() {
                while (!socket.isClosed()) {
                    try (Socket client = socket.accept()) {
                        if (socket.isClosed()) {
                            break; // taken while stopping: dropped unanswered
                        }
                        client.setSoTimeout(300);
                        byte[] reply = reply(readRecord(client.getInputStream()));
                        byte[] framed = new byte[reply.length + 1];
                        framed[0] = (byte) reply.length;
                        System.arraycopy(reply, 0, framed, 1, reply.length);
                        client.getOutputStream().write(framed);
                    } catch (IOException e) {
                        // a closed server ends the loop; a broken client is dropped
                    }
                }
            }
        };
        accept.setDaemon(true);
        accept.start();
    }

    public static StatsServer start(int httpPort, int socketPort) throws IOException {
        return new StatsServer(httpPort, socketPort);
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]), 6508);
    }

    /**
     * The value for infoc.server.
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /**
     * Returns once neither port takes connections any more.
     */
    public void stop() throws IOException {
        http.stop(0);
        socket.close();
        try {
            accept.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static byte[] readRecord(InputStream in) throws IOException {
        ByteArrayOutputStream record = new ByteArrayOutputStream();
        try {
            for (int b; (b = in.read()) >= 0 && b != '\n'; ) {
                record.write(b);
            }
        } catch (SocketTimeoutException e) {
            // the client sent all it had
        }
        return record.toByteArray();
    }

    private void answer(HttpExchange exchange, byte[] body) throws IOException {
        byte[] reply = reply(body);
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /**
     * Takes all the records, one a line, or none of them.
     */
    private byte[] reply(byte[] body) throws IOException {
        List<String> lines = new ArrayList<>();
        for (String line : new String(body, "UTF-8").split("\n")) {
            if (!line.isEmpty()) {
                lines.add(line);
            }
        }
        boolean taken = !lines.isEmpty();
        for (String line : lines) {
            taken &= ("&" + line).matches(".*&_table=[^&]+.*");
        }
        if (taken) {
            records.addAll(lines);
        }
        return ("[common]\r\nresult=" + (taken ? 1 : 0) + "\r\ntime=" + System.currentTimeMillis() / 1000)
                .getBytes("UTF-8");
    }
}
