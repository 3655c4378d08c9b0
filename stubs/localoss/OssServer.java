/*
 * Replacement for the OSS object-storage server (not to be had here): a small HTTP server on this
 * machine (127.0.0.1, the port given to start) for the OSS SDK's path-style requests. PUT stores the
 * body under its path (/bucket/key), GET answers it, or 404 for what it does not hold.
 */
package localoss;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class OssServer {
    private static OssServer instance;
    private final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private HttpServer server;

    public static OssServer getInstance() {
        if (instance == null) {
            instance = new OssServer();
        }
        return instance;
    }

    // Port 0 takes a free one; answers the port it listens on.
    public int start(int port) throws IOException {
        stop();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        int status = 200;
        if ("PUT".equals(exchange.getRequestMethod())) {
            objects.put(path, exchange.getRequestBody().readAllBytes());
        } else if ("GET".equals(exchange.getRequestMethod())) {
            body = objects.get(path);
            status = body == null ? 404 : 200;
        } else {
            status = 405;
        }
        exchange.sendResponseHeaders(status, body == null ? -1 : body.length);
        if (body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }
}
