/*
 * Each handler is registered under a host and path prefix, and start opens both servers only once.
 * Any handler exception is turned into a 500 reply, and the exchange is always closed.
 */
package com.ixtefen.vetvchannel.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in servers for every host the app names. stubs/hosts maps those hosts to this machine;
 * one HTTP server on port 80 and one HTTPS server on port 443 (certificate made by the build)
 * hand each request to the stand-in registered for its Host header and the longest matching path
 * prefix. Started once per JVM, by the tests and by the start command.
 */
public final class StubServers {
    private static final Map<String, List<Route>> ROUTES = new HashMap<>();
    private static boolean sStarted;

    private static final class Route {
        final String prefix;
        final HttpHandler handler;

        Route(String prefix, HttpHandler handler) {
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private StubServers() {
    }

    public static synchronized void start() throws Exception {
        if (sStarted) {
            return;
        }
        LiveStub live = new LiveStub();
        route("api.example", "/restful/channel/", live);
        route("api.example", "/restful/schedule/", live);
        route("api.twitch.tv", "/", live);
        route("usher.justin.tv", "/", live);
        route("app-01.streamhost.example", "/", live);
        live.startStatsServer();
        GameMediaStub gameMedia = new GameMediaStub();
        route("api.example", "/restful/videos/", gameMedia);
        route("api.example", "/restful/playlists/", gameMedia);
        route("bugreport.example", "/", new BugReportStub());
        GoogleAccountsStub accounts = new GoogleAccountsStub();
        route("accounts.google.com", "/", accounts);
        route("www.googleapis.com", "/oauth2/", accounts);
        route("www.googleapis.com", "/youtube/v3/channels", accounts);
        route("www.googleapis.com", "/youtube/v3/", new YoutubeApiStub());

        // The servers listen where the hosts file points the app's hosts.
        InetAddress address = InetAddress.getByName("api.example");
        HttpServer http = HttpServer.create(new InetSocketAddress(address, 80), 0);
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer server : new HttpServer[] {http, https}) {
            server.createContext("/", StubServers::dispatch);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        sStarted = true;
    }

    private static void route(String host, String prefix, HttpHandler handler) {
        ROUTES.computeIfAbsent(host, h -> new ArrayList<>()).add(new Route(prefix, handler));
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        // The port is dropped from the Host header so that the same routes serve port 80 and port
        // 443. A request with no Host header becomes the text "null", which matches no route and
        // gets a 404.
        String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String path = exchange.getRequestURI().getPath();
        Route best = null;
        for (Route route : ROUTES.getOrDefault(host, new ArrayList<>())) {
            // Only a longer prefix can replace the current best match. For "/youtube/v3/channels",
            // "/youtube/v3/channels" (20 chars) therefore wins over "/youtube/v3/" (12 chars).
            if (path.startsWith(route.prefix) && (best == null || route.prefix.length() > best.prefix.length())) {
                best = route;
            }
        }
        try {
            if (best == null) {
                send(exchange, 404, "text/plain", "no stand-in for " + host + path);
            } else {
                best.handler.handle(exchange);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs-server.jks"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    // ---- helpers for the stand-ins ----

    public static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    public static void sendJson(HttpExchange exchange, int status, String json) throws IOException {
        send(exchange, status, "application/json", json);
    }

    public static String readBody(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    /**
     * The query string's parameters, or a form-encoded body's, decoded.
     */
    public static Map<String, String> parseQuery(String query) {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty()) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    public static Map<String, String> query(HttpExchange exchange) {
        return parseQuery(exchange.getRequestURI().getRawQuery());
    }

    /**
     * A data file under stubs/data.
     */
    public static String readData(String name) throws IOException {
        return Files.readString(dataPath(name), StandardCharsets.UTF_8);
    }

    public static Path dataPath(String name) {
        return Paths.get(System.getProperty("stubs.data", "stubs/data"), name);
    }
}
