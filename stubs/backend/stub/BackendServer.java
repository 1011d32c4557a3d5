/*
 * Replacement for the app's backend (AppConfig.baseUrl), which can't be had here: a small server on
 * the JDK's own HTTP server that serves under /backend/service what the app calls.
 *   GET  /app_link/{list}/{appId}    the apps of that list in apps.txt, 404 for a list it lacks
 *   GET  /icon.png                   the placeholder icon that every icon_link names
 *   POST /Gstore/prank_id_maker      registers a push token (form fields app_id, device_token)
 * Start it from the project root: java stubs/backend/stub/BackendServer.java [port]
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BackendServer {
    public static final String SERVICE = "/backend/service";
    /** Every registration received, as its form fields. */
    public final List<Map<String, String>> registrations = new CopyOnWriteArrayList<>();
    private final Path dataDir;
    private final HttpServer server;

    public BackendServer(int port, Path dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(SERVICE + "/app_link/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                serveList(exchange);
            }
        });
        server.createContext(SERVICE + "/icon.png", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "image/png", Files.readAllBytes(BackendServer.this.dataDir.resolve("icon.png")));
            }
        });
        server.createContext(SERVICE + "/Gstore/prank_id_maker", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                register(exchange);
            }
        });
    }

    public BackendServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address the app's AppConfig.baseUrl is to hold. */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + SERVICE;
    }

    private void serveList(HttpExchange exchange) throws IOException {
        // /backend/service/app_link/{list}/{appId}
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String list = parts.length > 4 ? parts[4] : "";
        Map<String, String> links = new HashMap<>();
        StringBuilder apps = new StringBuilder();
        for (String line : Files.readAllLines(dataDir.resolve("apps.txt"), StandardCharsets.UTF_8)) {
            String[] fields = line.split("\t");
            if (line.startsWith("#")) {
                continue;
            } else if (fields.length == 1 && line.contains("=")) {
                links.put(line.substring(0, line.indexOf('=')), line.substring(line.indexOf('=') + 1));
            } else if (fields.length == 3 && fields[0].equals(list)) {
                apps.append(apps.length() == 0 ? "" : ",").append("{\"application_name\":").append(quote(fields[1]))
                        .append(",\"application_link\":").append(quote(fields[2]))
                        .append(",\"icon_link\":").append(quote(baseUrl() + "/icon.png")).append('}');
            }
        }
        if (apps.length() == 0) {
            send(exchange, 404, "application/json", "{\"error\":\"no such list\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String body = "{\"privacy_link\":" + quote(links.getOrDefault("privacy_link", "")) + ",\"ac_link\":"
                + quote(links.getOrDefault("ac_link", "")) + ",\"data\":[" + apps + "]}";
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        if (!fields.containsKey("app_id") || !fields.containsKey("device_token")) {
            send(exchange, 400, "application/json", "{\"error\":\"app_id and device_token are required\"}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        registrations.add(fields);
        System.out.println("registered device_token=" + fields.get("device_token") + " app_id=" + fields.get("app_id"));
        String body = "{\"success\":1,\"app_id\":" + quote(fields.get("app_id")) + ",\"registrations\":" + registrations.size() + "}";
        send(exchange, 200, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        BackendServer backend = new BackendServer(port, Paths.get("stubs", "backend")).start();
        System.out.println("Backend replacement on " + backend.baseUrl() + " (AppConfig.baseUrl)");
    }
}
