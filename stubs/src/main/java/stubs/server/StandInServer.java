// Stand-in for the hospital backend (and the cloud host) the app talks to: HTTP + websockets on 127.0.0.1, data from seed.json.
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import io.undertow.Handlers;
import io.undertow.Undertow;
import io.undertow.server.HttpHandler;
import io.undertow.server.HttpServerExchange;
import io.undertow.server.handlers.form.FormData;
import io.undertow.server.handlers.form.FormParserFactory;
import io.undertow.util.Headers;
import io.undertow.util.HttpString;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Start from tests with {@code StandInServer.start(0)} (returns the base URL, e.g. "http://127.0.0.1:41234/"),
 * stop with {@code StandInServer.stop()}; from the command line: {@code mvn -q -pl stubs compile exec:java -Dstub.port=18080}.
 * Every start loads a fresh copy of the seed. Answers use the envelope {code, message, success, data, extra}.
 */
public final class StandInServer {
    /** Business error codes the app reads: 0 success, 10401 token invalid/expired, 10444 forced (code-only) login,
     *  10445 password must be changed, 10000 server fault, 10001 any other refusal (message shown). */
    static final int OK = 0, FAULT = 10000, REFUSED = 10001, TOKEN = 10401, FORCE_LOGOUT = 10444, CHANGE_PWD = 10445;

    /** A refusal carried up to the envelope. */
    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    /** One call: decrypted JSON body (or form fields), multipart form, headers, the caller's session. */
    static final class Req {
        final HttpServerExchange ex;
        final String path, base;
        final JsonObject body;
        final FormData form;
        Store store;
        private Store.Session session;
        final Map<String, String> responseHeaders = new HashMap<>();
        Req(HttpServerExchange ex, String path, String base, JsonObject body, FormData form) {
            this.ex = ex; this.path = path; this.base = base; this.body = body; this.form = form;
        }
        String header(String name) { return ex.getRequestHeaders().getFirst(name); }
        String query(String name) {
            var q = ex.getQueryParameters().get(name);
            return q == null || q.isEmpty() ? "" : q.getFirst();
        }
        String str(String key) { return Store.str(body, key); }
        /** The caller's session from the Authorization header: 10401 when missing or expired, 10444 when revoked. */
        Store.Session auth() {
            if (session == null) {
                session = store.requireSession(header("Authorization"));
                String serial = header("X-DEVICE-SERIAL");
                if (serial != null) store.bindDevice(serial, session.empId);
            }
            return session;
        }
        /** The session when the call carries a valid one, else null (public endpoints). */
        Store.Session optionalAuth() {
            try { return auth(); } catch (Fail f) { return null; }
        }
    }

    interface Route { JsonElement handle(Req r) throws Exception; }

    private static StandInServer running;

    final Store store;
    final Sockets sockets;
    final Map<String, Route> routes = new HashMap<>();
    private final WorkRoutes work;
    private final Undertow undertow;
    private final String baseUrl;

    private StandInServer(int port) throws Exception {
        store = new Store(Files.createTempDirectory("stand-in-files"));
        sockets = new Sockets(store);
        new AuthRoutes(store).register(routes);
        work = new WorkRoutes(store, sockets);
        work.register(routes);
        HttpHandler http = this::serve;
        HttpHandler root = ex -> {
            if (sockets.accepts(ex.getRequestPath())) sockets.handler.handleRequest(ex);
            else if (ex.isInIoThread()) ex.dispatch(http);
            else http.handleRequest(ex);
        };
        undertow = Undertow.builder().addHttpListener(port, "127.0.0.1").setHandler(Handlers.disableCache(root)).build();
        undertow.start();
        int bound = ((InetSocketAddress) undertow.getListenerInfo().get(0).getAddress()).getPort();
        baseUrl = "http://127.0.0.1:" + bound + "/";
    }

    /** Starts a server on 127.0.0.1:port (0 = any free port) with fresh seed data, stopping one already running. */
    public static synchronized String start(int port) {
        stop();
        try {
            running = new StandInServer(port);
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
        return running.baseUrl;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.undertow.stop();
            running.store.deleteFiles();
            running = null;
        }
    }

    /** Base URL of the running server ("http://127.0.0.1:port/"), or null. */
    public static synchronized String baseUrl() { return running == null ? null : running.baseUrl; }

    /** The last SMS code sent to this phone (what the user would read on the phone), or null. */
    public static String lastSmsCode(String phone) { return server().store.lastSmsCode(phone); }

    /** Makes every issued access token expired, as if their lifetime had passed (refresh tokens stay valid). */
    public static void expireAccessTokens() { server().store.expireAccessTokens(); }

    /** Stores a message for the employee and pushes it to the employee's open push sockets; returns the message id. */
    public static String pushMessage(String empId, String title, String content, String link) {
        return server().sockets.push(empId, title, content, link);
    }

    /** A PC-login QR text (contains "loginQrCode") the app can confirm; see {@link #qrLoginConfirmedBy}. */
    public static String newLoginQrCode() { return server().store.newLoginQrCode(); }

    /** Account id that confirmed the QR login, or null while unconfirmed. */
    public static String qrLoginConfirmedBy(String qrText) { return server().store.qrConfirmedBy(qrText); }

    /** Bodies (JSON) the app reported, in order, of one kind: "visit", "buryingPoint", "screenshot", "pushInit", "meeting", "authCode". */
    public static java.util.List<String> events(String kind) {
        Store store = server().store;
        synchronized (store) {
            return store.events.stream().filter(e -> kind.equals(Store.str(e, "_kind"))).map(JsonElement::toString).toList();
        }
    }

    private static synchronized StandInServer server() {
        if (running == null) throw new IllegalStateException("stand-in server not started");
        return running;
    }

    public static void main(String[] args) throws Exception {
        String url = start(Integer.getInteger("stub.port", 18080));
        System.out.println("stand-in server at " + url + " (seed accounts: 13800000001 / Passw0rd!, 13800000002 / Nurse#2024)");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------------------------------------

    private void serve(HttpServerExchange ex) throws Exception {
        String rawPath = ex.getRequestPath();
        String path = rawPath.replaceAll("/+", "/").replaceAll("^/|/$", "");
        String host = ex.getRequestHeaders().getFirst(Headers.HOST);
        String base = "http://" + (host == null ? "127.0.0.1" : host);
        // file store: downloads, OSS links, H5 pages and app packages (raw bytes, no envelope)
        boolean h5 = path.equals("appsvc/app/h5_download");
        if (ex.getRequestMethod().toString().equals("GET") && !routes.containsKey(path)) {
            String appName = ex.getQueryParameters().containsKey("appName") ? ex.getQueryParameters().get("appName").getFirst() : "";
            byte[] bytes = h5 ? work.h5Zip(appName) : store.readFile(path.replaceFirst("^(files|oss)/", ""));
            if (bytes == null) { ex.setStatusCode(404); ex.getResponseSender().send("404"); return; }
            ex.getResponseHeaders().put(Headers.CONTENT_TYPE, path.endsWith(".html") ? "text/html;charset=UTF-8" : "application/octet-stream");
            ex.getResponseSender().send(java.nio.ByteBuffer.wrap(bytes));
            return;
        }
        ex.startBlocking();
        JsonObject envelope;
        int status = 200;
        Req req = null;
        try {
            req = parse(ex, path, base);
            Route route = routes.get(path);
            if (route == null && req.form != null) route = routes.get("*upload");
            if (route == null) {
                status = 404;
                envelope = envelope(10404, "接口不存在: " + path, JsonNull.INSTANCE);
            } else {
                envelope = envelope(OK, "成功", route.handle(req));
            }
        } catch (Fail f) {
            envelope = envelope(f.code, f.getMessage(), JsonNull.INSTANCE);
        } catch (Exception | Error e) {
            e.printStackTrace();
            envelope = envelope(FAULT, "服务异常: " + e, JsonNull.INSTANCE);
        }
        Map<String, String> extraHeaders = req == null ? Map.of() : req.responseHeaders;
        String text = envelope.toString().replace("{{base}}", base).replace("{{ws}}", base.replaceFirst("^http", "ws"));
        ex.setStatusCode(status);
        ex.getResponseHeaders().put(Headers.CONTENT_TYPE, "application/json;charset=UTF-8");
        extraHeaders.forEach((k, v) -> ex.getResponseHeaders().put(new HttpString(k), v));
        ex.getResponseSender().send(text, StandardCharsets.UTF_8);
    }

    /** Reads the body: multipart fields, form fields, or JSON (AES-decrypted when X-ENCRYPT-REQUEST came with a non-JSON body). */
    private Req parse(HttpServerExchange ex, String path, String base) throws Exception {
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst(Headers.CONTENT_TYPE)).toLowerCase(Locale.ROOT);
        JsonObject body = new JsonObject();
        FormData form = null;
        if (contentType.startsWith("multipart/")) {
            form = FormParserFactory.builder().build().createParser(ex).parseBlocking();
            for (String name : form) {
                var v = form.getFirst(name);
                if (!v.isFileItem()) body.addProperty(name, v.getValue());
            }
        } else {
            String raw = new String(ex.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (contentType.startsWith("application/x-www-form-urlencoded")) {
                for (String pair : raw.split("&")) {
                    if (pair.isEmpty()) continue;
                    String[] kv = pair.split("=", 2);
                    body.addProperty(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
                }
            } else if (!raw.isEmpty()) {
                if (ex.getRequestHeaders().contains("X-ENCRYPT-REQUEST") && !raw.startsWith("{") && !raw.startsWith("[")) {
                    raw = decrypt(raw);
                }
                try {
                    JsonElement parsed = JsonParser.parseString(raw);
                    if (parsed.isJsonObject()) body = parsed.getAsJsonObject();
                    else body.add("_", parsed);
                } catch (RuntimeException e) {
                    body.addProperty("_", raw);
                }
            }
        }
        Req req = new Req(ex, path, base, body, form);
        req.store = store;
        return req;
    }

    static JsonObject envelope(int code, String message, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.addProperty("success", code == OK);
        o.add("data", data == null ? JsonNull.INSTANCE : data);
        return o;
    }

    /** Body sent as Base64(AES/ECB/PKCS5(json)) with the app's transport key (NetAgent.randomKey, settings.transportKey). */
    private String decrypt(String base64) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(store.settings.get("transportKey").getAsString().getBytes(StandardCharsets.UTF_8), "AES"));
            return new String(c.doFinal(Base64.getMimeDecoder().decode(base64)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new Fail(REFUSED, "请求体解密失败");
        }
    }

    static JsonObject readSeed() {
        try (InputStream in = StandInServer.class.getResourceAsStream("/seed.json")) {
            String over = System.getProperty("stub.seed");
            if (over != null) return JsonParser.parseString(Files.readString(Path.of(over))).getAsJsonObject();
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new IllegalStateException("seed.json unreadable", e);
        }
    }

    static JsonArray array(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        items.forEach(a::add);
        return a;
    }

    static JsonPrimitive text(String s) { return new JsonPrimitive(s); }
}
