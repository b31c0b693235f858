/*
 * Stand-in for the app's backend server: the HTTP API of http/Api.kt (POST app/..., answers in the
 * {code, message, data} envelope) and the Aliyun OSS bucket that avatar and recording uploads go to.
 * The real server cannot be had, so this small replacement does the work on an in-memory store
 * seeded from seed.json. Not shipped in the app: the app's tests start it in-process, and
 * `mvn -q -pl stubs/server compile exec:java` (or main) serves it on this machine.
 */
package org.bridato.gyfc.stubserver;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.bridato.gyfc.stubserver.Store.ApiError;
import static org.bridato.gyfc.stubserver.Store.obj;

public final class StubServer {

    /** One API call: the request fields and the logged-in user (null on the open paths). */
    static final class Call {
        final JsonObject body;
        final JsonObject user;

        Call(JsonObject body, JsonObject user) {
            this.body = body;
            this.user = user;
        }

        long userId() {
            return Store.n(user, "userId");
        }
    }

    interface Handler {
        JsonElement handle(Call call);
    }

    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> openRoutes = new HashMap<>();
    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    final Store store;
    final FileStore files;
    private final Accounts accounts;
    Shop shop;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        store = new Store(host());
        files = new FileStore(this);
        accounts = new Accounts(this);
        new Teaching(this);
        shop = new Shop(this);
        http.createContext("/", this::serve);
        http.setExecutor(pool);
        http.start();
    }

    /** Starts a server on port (0 = any free port) of this machine's loopback address. */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The app's base URL, with the trailing slash Retrofit needs. */
    public String baseUrl() {
        return host() + "/";
    }

    /** Scheme, address and port, as the upload credentials name it. */
    public String host() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** The verification code last sent to phone and not yet used, or null. */
    public String lastCode(String phone) {
        synchronized (store) {
            return accounts.lastCode(phone);
        }
    }

    /** The shop's back office: a paid order (201) is shipped (301). */
    public void ship(String orderSn) {
        synchronized (store) {
            shop.move(orderSn, Shop.PAID, Shop.SHIPPED);
        }
    }

    /** The shop's back office: an unpaid order (101) is cancelled (102). */
    public void cancel(String orderSn) {
        synchronized (store) {
            shop.move(orderSn, Shop.UNPAID, Shop.CANCELLED);
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server: " + server.baseUrl());
    }

    // ---- routing

    void on(String path, Handler handler) {
        routes.put(path, handler);
    }

    void open(String path, Handler handler) {
        openRoutes.put(path, handler);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] body = readAll(ex.getRequestBody());
            if (method.equals("POST") && (routes.containsKey(path) || openRoutes.containsKey(path))) {
                api(ex, path, body);
            } else if (method.equals("PUT")) {
                files.put(ex, path, body);
            } else if (method.equals("GET")) {
                files.get(ex, path);
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void api(HttpExchange ex, String path, byte[] body) throws IOException {
        JsonObject reply;
        synchronized (store) {
            try {
                JsonObject req = parse(ex.getRequestHeaders().getFirst("Content-Type"), body);
                Handler open = openRoutes.get(path);
                JsonElement data;
                if (open != null) {
                    data = open.handle(new Call(req, null));
                } else {
                    Long userId = accounts.userOf(ex.getRequestHeaders().getFirst("authorization"));
                    if (userId == null) throw new ApiError(1002, "登录已失效，请重新登录");
                    data = routes.get(path).handle(new Call(req, store.user(userId)));
                }
                reply = obj("code", 200, "message", "成功", "data", data);
            } catch (ApiError e) {
                reply = obj("code", e.code, "message", e.getMessage(), "data", null);
            }
        }
        send(ex, 200, "application/json;charset=UTF-8", new GsonBuilder().disableHtmlEscaping().create().toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    /** A JSON body, or the fields of a form-urlencoded one; an empty body has no fields. */
    private static JsonObject parse(String contentType, byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        JsonObject req = new JsonObject();
        if (text.isEmpty()) return req;
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) {
            try {
                for (String pair : text.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) req.addProperty(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            } catch (IOException e) {
                throw new ApiError(400, "请求格式错误");
            }
            return req;
        }
        try {
            JsonElement e = JsonParser.parseString(text);
            if (!e.isJsonObject()) throw new ApiError(400, "请求格式错误");
            return e.getAsJsonObject();
        } catch (JsonParseException e) {
            throw new ApiError(400, "请求格式错误");
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }
}
