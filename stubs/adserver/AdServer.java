/*
 * Stand-in for the ad server, not the real one: answers /native?blockId=N with the ads of
 * block-N.json beside this file (its own base URL filled in for {base}) or 404 for an unknown
 * block, serves the placeholder images here, and answers and records every other request as a
 * tracking hit. Run: java stubs/adserver/AdServer.java [port]
 */
package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AdServer {
    private static final Path DIR = Path.of("stubs", "adserver");

    public final HttpServer server;
    public final String baseUrl;
    public final List<String> hits = new CopyOnWriteArrayList<>();

    public AdServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        baseUrl = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    private void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String path = uri.getPath();
        byte[] body = new byte[0];
        int code = 200;
        if (path.equals("/native")) {
            Path block = DIR.resolve("block-" + uri.getQuery().replace("blockId=", "") + ".json");
            if (Files.exists(block)) {
                body = Files.readString(block).replace("{base}", baseUrl).getBytes(StandardCharsets.UTF_8);
            } else {
                code = 404;
                body = "{\"errorCode\":7,\"message\":\"Unknown block\"}".getBytes(StandardCharsets.UTF_8);
            }
        } else if (path.endsWith(".png")) {
            Path image = DIR.resolve(path.substring(1));
            if (Files.exists(image)) {
                body = Files.readAllBytes(image);
            } else {
                code = 404;
            }
        } else {
            hits.add(uri.toString());
            System.out.println("tracked " + uri);
        }
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    public static void main(String[] args) throws IOException {
        AdServer adServer = new AdServer(args.length > 0 ? Integer.parseInt(args[0]) : 8086);
        System.out.println("Ad server stand-in at " + adServer.baseUrl);
    }
}
