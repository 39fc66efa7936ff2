package com.belnelia.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's HTTP servers (iEPG, DEPG, FUC, update, statistics, agent), on 127.0.0.1
 * at a free port. Its answers are computed from a data folder (default stubs/data) and the request;
 * the areas' endpoints register themselves under their path prefixes.
 */
public class StubServer {

    /** A request as the endpoints see it: query and form parameters merged. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final String body;

        Request(String method, String path, Map<String, String> params, String body) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.body = body;
        }

        public String param(String name, String def) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? def : value;
        }
    }

    /** An answer: status, content type and bytes. */
    public static class Reply {
        final int status;
        final String type;
        final byte[] bytes;

        public Reply(int status, String type, byte[] bytes) {
            this.status = status;
            this.type = type;
            this.bytes = bytes;
        }

        public static Reply json(Object value) {
            return new Reply(200, "application/json; charset=utf-8",
                    new Gson().toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        public static Reply notFound(String what) {
            return new Reply(404, "text/plain; charset=utf-8", ("not found: " + what).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** One area's endpoints under a path prefix. */
    public interface Endpoint {
        Reply handle(StubServer server, Request request) throws IOException;
    }

    private final File dataDir;
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer http;
    private XmppStub xmpp;

    public StubServer(File dataDir) {
        this.dataDir = dataDir;
        route("/files/", new FileEndpoint());
        LauncherLiveRoutes.register(this);
        PortalRoutes.register(this);
        CoreRoutes.register(this);
        StatisticsRoutes.register(this);
    }

    /** Serves the paths that start with the prefix; the longest matching prefix wins. */
    public void route(String prefix, Endpoint endpoint) {
        endpoints.put(prefix, endpoint);
    }

    public StubServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        http.start();
        xmpp = new XmppStub().start();
        return this;
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
        }
        if (xmpp != null) {
            xmpp.stop();
        }
    }

    /** http://127.0.0.1:port */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** The XMPP push server stand-in started with this one. */
    public XmppStub xmpp() {
        return xmpp;
    }

    public File dataDir() {
        return dataDir;
    }

    /** "METHOD path?query" of every request served so far. */
    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /**
     * The data file's JSON, with {base} replaced by this server's base URL and {xmpp} by the XMPP
     * stand-in's host:port. The data folder is only
     * read: what requests add or delete is kept in memory by the endpoints.
     */
    public JsonElement readJson(String relativePath) throws IOException {
        File file = new File(dataDir, relativePath);
        if (!file.exists()) {
            return null;
        }
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        return new JsonParser().parse(text.replace("{base}", baseUrl()).replace("{xmpp}", xmpp.address()));
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            String body = read(exchange.getRequestBody());
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(query, params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(body, params);
            }
            log.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query));
            String best = null;
            for (String prefix : endpoints.keySet()) {
                if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                    best = prefix;
                }
            }
            Reply reply = best == null ? Reply.notFound(path) : endpoints.get(best).handle(this,
                    new Request(exchange.getRequestMethod(), path, params, body));
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.bytes.length == 0 ? -1 : reply.bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.bytes);
            }
        } catch (RuntimeException | IOException e) {
            byte[] bytes = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } finally {
            exchange.close();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void parseForm(String text, Map<String, String> params) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Runs the stand-in alone: java ... StubServer [dataDir]; prints its base URL. */
    public static void main(String[] args) throws Exception {
        StubServer server = new StubServer(new File(args.length > 0 ? args[0] : "stubs/data")).start();
        System.out.println(server.baseUrl());
    }
}
