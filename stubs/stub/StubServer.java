/*
 * Stand-in for the app's backend server (the real one cannot be reached here). Plain JDK HTTP server
 * that answers every `api/...` endpoint the app's ApiService calls, from the catalogue data file
 * stubs/catalogue.json, keeping what the app posts in memory. Replies use the app's protocol:
 * {"code":1000,"data":"<encrypted JSON>"}, other codes for errors.
 * Run: see README ("Stub server").
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    /** One endpoint: returns the object whose JSON goes encrypted into "data" (null: no data). */
    public interface Api {
        Object handle(Request request) throws ApiError;
    }

    /** Thrown by an endpoint to answer with another code than 1000. */
    public static class ApiError extends Exception {
        public final int code;

        public ApiError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** What the app sent: form or query parameters, the raw body, the headers. */
    public static class Request {
        public final String path;
        public final Map<String, String> params = new HashMap<>();
        public final Map<String, String> headers = new HashMap<>();
        public byte[] body = new byte[0];

        Request(String path) {
            this.path = path;
        }

        public String param(String name) {
            return params.get(name);
        }

        public String param(String name, String fallback) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? fallback : value;
        }

        public int intParam(String name, int fallback) {
            try {
                return Integer.parseInt(params.get(name));
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        /** The "token" header the app sends once a user is signed in, or null. */
        public String token() {
            return headers.get("token");
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    public static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, Api> routes = new ConcurrentHashMap<>();
    /** Raw (unencrypted) routes such as web pages and images: path -> [content type, bytes]. */
    private final Map<String, Object[]> files = new ConcurrentHashMap<>();
    public final JsonObject catalogue;

    public StubServer(int port) throws IOException {
        catalogue = loadCatalogue();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        InitApi.register(this);
        SearchApi.register(this);
        ExploreApi.register(this);
        MyApi.register(this);
        DetailApi.register(this);
        ReaderApi.register(this);
        AccountApi.register(this);
        LogApi.register(this);
    }

    private static JsonObject loadCatalogue() throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/stub/catalogue.json");
        if (in == null) {
            File file = new File("stubs/stub/catalogue.json");
            in = Files.newInputStream(file.toPath());
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        }
    }

    public void route(String path, Api api) {
        routes.put(path, api);
    }

    public void file(String path, String contentType, byte[] bytes) {
        files.put(path, new Object[]{contentType, bytes});
    }

    /** host:port of this server, as the app stores it for its server ip. */
    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public StubServer start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Request request = new Request(path);
        exchange.getRequestHeaders().forEach((k, v) -> request.headers.put(k.toLowerCase(), v.get(0)));
        request.body = readAll(exchange.getRequestBody());
        parseForm(exchange.getRequestURI().getRawQuery(), request.params);
        String type = request.headers.getOrDefault("content-type", "");
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(request.bodyText(), request.params);
        }
        Object[] file = files.get(path);
        if (file != null) {
            send(exchange, 200, (String) file[0], (byte[]) file[1]);
            return;
        }
        Api api = routes.get(path);
        if (api == null) {
            send(exchange, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject reply = new JsonObject();
        try {
            Object data;
            synchronized (this) {
                data = api.handle(request);
            }
            reply.addProperty("code", 1000);
            if (data != null) {
                reply.addProperty("data", Protocol.encrypt(data instanceof String ? (String) data : GSON.toJson(data)));
            }
        } catch (ApiError e) {
            reply.addProperty("code", e.code);
            reply.addProperty("msg", e.getMessage());
        } catch (RuntimeException e) {
            reply.addProperty("code", 1001);
            reply.addProperty("msg", String.valueOf(e));
        }
        send(exchange, 200, "application/json", GSON.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = new StubServer(port).start();
        System.out.println("stub server listening on " + server.address());
    }
}
