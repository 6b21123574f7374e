package com.branoro.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

/**
 * Stand-in backend (not the real servers): one HTTP server on 127.0.0.1 that answers the REST APIs
 * the app calls, from an in-memory store seeded from stubs/backend-data.json. Each API group
 * registers its routes in {@link #start(int)}. Run it alone with {@code main}; tests start it
 * in-process with {@link #ensureStarted()}.
 */
public class Backend {
    public static final int PORT = 18080;
    public static final String DATA_FILE = "stubs/backend-data.json";
    private static Backend sInstance;

    /** Answers one request; the returned object is sent as JSON (a String as plain text, a byte[] as is). */
    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    public static class Request {
        public String method;
        public String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public String body = "";
        /** The user that the access_token header names, or null. */
        public String uid;

        public String param(String name) {
            return params.get(name);
        }
    }

    public final Gson gson = new GsonBuilder().serializeNulls().create();
    public JsonObject seed;
    /** access token to uid. */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private HttpServer server;

    public static synchronized Backend ensureStarted() throws IOException {
        if (sInstance == null) {
            sInstance = start(PORT);
        }
        return sInstance;
    }

    public static Backend start(int port) throws IOException {
        Backend backend = new Backend();
        backend.reset();
        new PlatformApi(backend).register();
        new CalendarApi(backend).register();
        new AnalyticsApi(backend).register();
        new NewsApi(backend).register();
        new ModuleApi(backend).register();
        new IMApi(backend).register();
        new MailApi(backend).register();
        new LuckyMoneyApi(backend).register();
        new AVChatApi(backend).register();
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.server.createContext("/", backend::serve);
        backend.server.start();
        return backend;
    }

    /** Drops every change and reloads the seed data. */
    public synchronized void reset() throws IOException {
        seed = gson.fromJson(new String(Files.readAllBytes(new File(DATA_FILE).toPath()),
                StandardCharsets.UTF_8), JsonObject.class);
        tokens.clear();
        for (Runnable r : resetHooks) {
            r.run();
        }
    }

    private final java.util.List<Runnable> resetHooks = new java.util.ArrayList<>();

    /** Runs after each reset, so an API group can rebuild its state from the seed. */
    public void onReset(Runnable hook) {
        resetHooks.add(hook);
        hook.run();
    }

    /** A path ending in "/" answers every path under it. */
    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    public String newToken(String uid) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, uid);
        return token;
    }

    /** A plain placeholder picture (png, jpg): white with the label written on it. */
    public static byte[] picture(String format, String label) throws IOException {
        BufferedImage image = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 160, 120);
        g.setColor(Color.DARK_GRAY);
        g.drawString(label, 10, 60);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }

    public static Map<String, Object> ok(Object data) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", 0);
        result.put("msg", "ok");
        result.put("data", data);
        return result;
    }

    public static Map<String, Object> fail(int code, String msg) {
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("code", code);
        result.put("msg", msg);
        result.put("data", null);
        return result;
    }

    /** Thrown by a handler to answer with an HTTP error status. */
    public static class HttpError extends IOException {
        final int status;

        public HttpError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    private void serve(HttpExchange exchange) throws IOException {
        Request request = new Request();
        request.method = exchange.getRequestMethod();
        request.path = exchange.getRequestURI().getPath();
        parse(exchange.getRequestURI().getRawQuery(), request.params);
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        request.body = read(exchange.getRequestBody());
        String type = request.headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parse(request.body, request.params);
        }
        String token = request.headers.get("access_token");
        request.uid = token == null ? null : tokens.get(token);
        String key = request.method + " " + request.path;
        Handler handler = routes.get(key);
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            if (handler == null && e.getKey().endsWith("/") && key.startsWith(e.getKey())) {
                handler = e.getValue();
            }
        }
        int status = 200;
        Object answer;
        if (handler == null) {
            status = 404;
            answer = fail(404, "no such api: " + request.method + " " + request.path);
        } else {
            try {
                synchronized (this) {
                    answer = handler.handle(request);
                }
            } catch (Exception e) {
                status = e instanceof HttpError ? ((HttpError) e).status : 500;
                answer = fail(status, String.valueOf(e));
            }
        }
        boolean text = answer instanceof String;
        boolean binary = answer instanceof byte[];
        byte[] bytes = binary ? (byte[]) answer
                : (text ? (String) answer : gson.toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", binary ? "application/octet-stream"
                : (text ? "text/plain" : "application/json") + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parse(String query, Map<String, String> into) throws IOException {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("backend on http://127.0.0.1:" + (args.length > 0 ? args[0] : PORT) + "/");
        Thread.currentThread().join();
    }
}
