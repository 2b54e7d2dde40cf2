/*
 * Stand-in for the app's backend and its S3 bucket, for tests and the start (README: "The stand-in server").
 * The maker's server can't be had here: this small server on 127.0.0.1 serves only the calls that
 * ApiInterface and AppManager.updateImage make, doing the work on its own state, which starts from
 * stubs/seed.json. Every answer is {"status", "message", "data"} with the HTTP code equal to status.
 */
package com.obvalin.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StubServer {

    /** One call's handler; returns the answer. */
    public interface Handler {
        Reply handle(Request request) throws Exception;
    }

    /** What a call sent: form fields, or a JSON body, or raw bytes (S3). */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new HashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        public JsonObject json = new JsonObject();
        public byte[] body;

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        /** A field from the form or the JSON body, or null. */
        public String param(String name) {
            if (form.containsKey(name)) return form.get(name);
            JsonElement e = json.get(name);
            return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
    }

    /** The answer: status, message and data, or raw bytes with headers. */
    public static final class Reply {
        final int status;
        final byte[] body;
        final Map<String, String> headers = new HashMap<>();

        private Reply(int status, byte[] body) {
            this.status = status;
            this.body = body;
        }

        public static Reply of(int status, String message, JsonElement data) {
            JsonObject o = new JsonObject();
            o.addProperty("status", status);
            o.addProperty("message", message);
            o.add("data", data == null ? new JsonObject() : data);
            Reply r = new Reply(status, o.toString().getBytes(StandardCharsets.UTF_8));
            r.headers.put("Content-Type", "application/json; charset=utf-8");
            return r;
        }

        public static Reply ok(String message, JsonElement data) {
            return of(200, message, data);
        }

        public static Reply raw(int status, byte[] body) {
            return new Reply(status, body);
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    public static final Gson GSON = new Gson();
    public static final String SEED = "stubs/seed.json";

    /** The server's whole state, read from the seed file at start. */
    public final JsonObject state;
    private final HttpServer server;
    private final Map<String, Handler> routes = new HashMap<>();

    private StubServer(int port) throws IOException {
        state = JsonParser.parseString(new String(Files.readAllBytes(Paths.get(SEED)), StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::serve);
        AccountApi.register(this);
        FleetApi.register(this);
        TaskApi.register(this);
        SettingsApi.register(this);
        S3Api.register(this);
        PayoutApi.register(this);
    }

    /** Starts on the given port, or any free one when 0. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.server.start();
        return s;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL that the app's MANUAL server setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void route(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** The agent whose access token the request carries, or null. */
    public synchronized JsonObject agent(Request request) {
        String token = request.param("access_token");
        if (token == null) return null;
        for (JsonElement e : state.getAsJsonArray("agents")) {
            JsonElement t = e.getAsJsonObject().get("access_token");
            if (t != null && token.equals(t.getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    public static Reply badToken() {
        return Reply.of(401, "Invalid access token", null);
    }

    /** The state's array under the name, made when missing. */
    public synchronized JsonArray array(String name) {
        if (!state.has(name)) state.add(name, new JsonArray());
        return state.getAsJsonArray(name);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Request request = new Request(exchange.getRequestMethod(), path);
            exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
            try (InputStream in = exchange.getRequestBody()) {
                request.body = in.readAllBytes();
            }
            String type = request.headers.getOrDefault("content-type", "");
            String text = new String(request.body, StandardCharsets.UTF_8);
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseForm(text, request.form);
            } else if (type.startsWith("application/json") && !text.isEmpty()) {
                request.json = JsonParser.parseString(text).getAsJsonObject();
            }
            Handler handler = routes.get(path.substring(1));
            if (handler == null) handler = routes.get("*");
            synchronized (this) {
                reply = handler == null ? Reply.of(404, "Not found: " + path, null) : handler.handle(request);
            }
        } catch (Exception e) {
            reply = Reply.of(500, String.valueOf(e), null);
        }
        reply.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        boolean empty = reply.body.length == 0;
        exchange.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private static void parseForm(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }
}
