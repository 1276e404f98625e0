// Stand-in for the configuration and document service (an outside server): not the real service,
// a small in-process HTTP server on a free localhost port that serves the files shipped with it.
package standin.configservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Serves GET /PATH from the files under configservice/ (on the class path, else in
 * stubs/files/configservice under the working directory). In .json and .html files the text
 * ${BASE_URL} becomes this server's base URL, so the configuration can name its own documents.
 * The app reads the base URL from its setting (LabelingService.setBaseUrl).
 */
public final class ConfigServiceStandIn {
    private static final String ROOT = "configservice/";
    private static final String FALLBACK_DIR = "stubs/files/configservice";

    private final HttpServer server;
    private final String baseUrl;

    private ConfigServiceStandIn(HttpServer server) {
        this.server = server;
        this.baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Starts a server on a free port of the loopback address. */
    public static ConfigServiceStandIn start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        ConfigServiceStandIn standIn = new ConfigServiceStandIn(server);
        server.createContext("/", standIn::handle);
        server.start();
        return standIn;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = path.contains("..") || !"GET".equals(exchange.getRequestMethod()) ? null : read(path);
            if (body == null) {
                exchange.sendResponseHeaders(404, -1);
                return;
            }
            if (path.endsWith(".json") || path.endsWith(".html")) {
                body = new String(body, StandardCharsets.UTF_8).replace("${BASE_URL}", baseUrl)
                        .getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", contentType(path));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    private static byte[] read(String path) throws IOException {
        InputStream in = ConfigServiceStandIn.class.getClassLoader().getResourceAsStream(ROOT + path);
        if (in == null) {
            File file = new File(FALLBACK_DIR, path);
            if (!file.isFile()) {
                return null;
            }
            in = new FileInputStream(file);
        }
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static String contentType(String path) {
        if (path.endsWith(".json")) {
            return "application/json; charset=utf-8";
        } else if (path.endsWith(".html")) {
            return "text/html; charset=utf-8";
        }
        return "application/octet-stream";
    }
}
