/*
 * A stand-in for the ad server, not the real one: a small HTTP server for trying and testing the library.
 * The library's fixed server name reaches it through the JVM's proxy settings
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
 *
 * An ad request (GET /ad/?...) gets the next ad of its list, one after another, or "no ad" (204) when the list is
 * empty; an ad is one line of name=value pairs joined by &, the names being the fields of AdData.
 * A report (POST /ad/) is printed and answered with 200. Any other path serves the file of that name in its folder.
 * Every request's parameters and every report are printed.
 *
 * Run: java stubs/AdServer.java PORT   (from the project's folder; the ads are read from stubs/ads.txt)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AdServer {
    /** the ads served, one after another */
    public final List<String> ads = Collections.synchronizedList(new ArrayList<>());
    /** every ad request ("ad request: ...") and report ("report: ...") received, as printed */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    private final Path folder;
    private final HttpServer server;
    private int next = 0;

    /** Serves the ads of folder/ads.txt and the files of folder on port (0: any free port). */
    public AdServer(int port, Path folder) throws IOException {
        this.folder = folder;
        for (String line : Files.readAllLines(folder.resolve("ads.txt"), StandardCharsets.UTF_8)) {
            if (!line.isBlank() && !line.startsWith("#")) {
                ads.add(line.trim());
            }
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod())) {
            String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            log("report: " + URLDecoder.decode(form, StandardCharsets.UTF_8));
            reply(exchange, 200, null);
        } else if (path.equals("/ad/")) {
            log("ad request: " + exchange.getRequestURI().getQuery());
            String ad;
            synchronized (ads) {
                ad = ads.isEmpty() ? null : ads.get(next++ % ads.size());
            }
            reply(exchange, ad == null ? 204 : 200, ad == null ? null : ad.getBytes(StandardCharsets.UTF_8));
        } else {
            Path file = folder.resolve(Paths.get(path).getFileName().toString());
            boolean found = Files.isRegularFile(file);
            System.out.println("file " + path + (found ? "" : ": not found"));
            reply(exchange, found ? 200 : 404, found ? Files.readAllBytes(file) : null);
        }
    }

    private void log(String line) {
        received.add(line);
        System.out.println(line);
    }

    private static void reply(HttpExchange exchange, int code, byte[] body) throws IOException {
        exchange.sendResponseHeaders(code, body == null ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        AdServer server = new AdServer(Integer.parseInt(args[0]), Paths.get("stubs"));
        System.out.println("stand-in ad server on 127.0.0.1:" + server.port() + " with " + server.ads.size() + " ads");
    }
}
