// Stand-in for the app's API server: an HTTP server on 127.0.0.1 that speaks the app's protocol
// (form field p = DES/CBC/PKCS5 of "k=v&…" with the key as IV, Base64; token or mToken beside it, in
// the form or the query string; replies are DES of the JSON reply). It answers the API under /app/,
// the analytics path /qkk-log/log/user, and stores OSS objects PUT to any other path (GET serves them).
// Start: java -cp <test-classes>:<jars> stubserver.StubServer [port]   (seed: -Dstub.seed=stubs/server/seed.json)
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {
    static final String DES_KEY = "CHANGEME";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final Db db;
    private final Api api;
    private final HttpServer http;
    private ExecutorService pool;

    public StubServer(int port) {
        db = Db.load(System.getProperty("stub.seed", "stubs/server/seed.json"));
        api = new Api(db);
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        http.createContext("/", this::handle);
    }

    public void start() {
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.start();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        if (pool != null) pool.shutdownNow();
    }

    /** The last SMS code sent to a mobile number, or null. */
    public String lastSmsCode(String phone) {
        synchronized (db) {
            Db.Sms s = db.sms.get(phone);
            return s == null ? null : s.code;
        }
    }

    /** The stored state; lock on it while reading or changing it from a test. */
    public Db db() {
        return db;
    }

    public static void main(String[] args) {
        StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        String base = "http://127.0.0.1:" + s.getPort();
        System.out.println("stub API server on " + base + "  (app settings: -Dqkk.urlHost=" + base
                + "/app -Dqkk.mdUrl=" + base + "/qkk-log/log/user)");
    }

    // ---- protocol ----
    static String des(String text, boolean encrypt) throws GeneralSecurityException {
        byte[] key = DES_KEY.getBytes(UTF_8);
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE,
                SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)), new IvParameterSpec(key));
        if (encrypt) return Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(UTF_8)));
        return new String(c.doFinal(Base64.getDecoder().decode(text.trim())), UTF_8);
    }

    static Map<String, String> parseForm(String s) {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    /** The decrypted "k=v&k2=v2" (values not encoded): split only where "&name=" follows. */
    static Map<String, String> parsePlain(String s) {
        Map<String, String> m = new HashMap<>();
        for (String kv : s.split("&(?=[A-Za-z_][A-Za-z0-9_]*=)")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(kv.substring(0, i), kv.substring(i + 1));
        }
        return m;
    }

    private static String first(String... vs) {
        for (String v : vs) if (v != null && !v.isEmpty()) return v;
        return null;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            boolean analytics = path.startsWith("/qkk-log/");
            if (!path.startsWith("/app/") && !analytics) {
                oss(ex, path, body);
                return;
            }
            Map<String, String> q = parseForm(ex.getRequestURI().getRawQuery()), form = new HashMap<>();
            String ct = ex.getRequestHeaders().getFirst("Content-Type");
            if (ct != null && ct.startsWith("application/x-www-form-urlencoded")) form = parseForm(new String(body, UTF_8));
            Map<String, String> params = new HashMap<>(q);
            params.putAll(form);
            String token = first(form.get("token"), form.get("mToken"), q.get("token"), q.get("mToken"));
            String p = params.remove("p");
            params.remove("token");
            params.remove("mToken");
            Object reply;
            try {
                // the query string form of UrlBuild leaves p unencoded, so a '+' arrives as ' '
                if (p != null && !p.isEmpty()) params.putAll(parsePlain(des(p.replace(' ', '+'), false)));
                if (token == null) token = params.get("token");
                synchronized (db) {
                    String base = "http://" + first(ex.getRequestHeaders().getFirst("Host"), "127.0.0.1:" + getPort());
                    reply = analytics ? api.report(params, token) : api.call(path.substring(5), params, token, base);
                }
            } catch (GeneralSecurityException | IllegalArgumentException e) {
                reply = Api.res("2", "参数错误");
            }
            if (reply == null) send(ex, 404, "text/plain", "no such API".getBytes(UTF_8));
            else send(ex, 200, "text/plain; charset=utf-8", des(GSON.toJson(reply), true).getBytes(UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) ex.getResponseBody().write(body);
    }

    // ---- OSS objects (path-style: /<bucket>/<objectKey>) ----
    private void oss(HttpExchange ex, String path, byte[] body) throws IOException, GeneralSecurityException {
        // Requests get no signature check here, so any PUT, GET or HEAD is served whatever its
        // Authorization header; OSS rejects an unsigned or wrongly signed request to a private
        // bucket.
        String key = path.substring(1), method = ex.getRequestMethod();
        Headers h = ex.getResponseHeaders();
        h.set("x-oss-request-id", Db.newId());
        // PUT stores the body without checking a Content-MD5 request header; OSS answers 400
        // InvalidDigest when that header does not match the body.
        if (method.equals("PUT")) {
            Db.Obj o = new Db.Obj();
            o.data = body;
            o.type = first(ex.getRequestHeaders().getFirst("Content-Type"), "application/octet-stream");
            synchronized (db) {
                db.objects.remove(key);
                db.objects.put(key, o);
            }
            byte[] md5 = MessageDigest.getInstance("MD5").digest(body);
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) hex.append(String.format("%02X", b));
            h.set("ETag", "\"" + hex + "\"");
            h.set("Content-MD5", Base64.getEncoder().encodeToString(md5));
            h.set("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(body)));
            ex.sendResponseHeaders(200, -1);
            return;
        }
        Db.Obj o;
        synchronized (db) {
            o = db.objects.get(key);
        }
        // Any method other than PUT, GET or HEAD gets 405 on a stored key and 404 on a missing
        // one, so DELETE always fails here; OSS deletes the object on DELETE and answers 204, even
        // when the key does not exist.
        if (o == null || !method.equals("GET") && !method.equals("HEAD")) {
            send(ex, o == null ? 404 : 405, "application/xml", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>"
                    + (o == null ? "NoSuchKey" : "MethodNotAllowed") + "</Code><Key>" + key + "</Key></Error>").getBytes(UTF_8));
            return;
        }
        // GET and HEAD send no ETag and ignore a Range header, always returning the whole object;
        // OSS returns the object's ETag and answers a valid Range with 206 and only the requested
        // bytes.
        h.set("Content-Type", o.type);
        h.set("x-oss-hash-crc64ecma", Long.toUnsignedString(crc64(o.data)));
        if (method.equals("HEAD")) {
            h.set("Content-Length", String.valueOf(o.data.length));
            ex.sendResponseHeaders(200, -1);
        } else {
            ex.sendResponseHeaders(200, o.data.length == 0 ? -1 : o.data.length);
            ex.getResponseBody().write(o.data);
        }
    }

    /** CRC-64/ECMA-182 as OSS reports it (reflected, all bits set in and out). */
    static long crc64(byte[] data) {
        long crc = -1;
        for (byte b : data) {
            crc ^= b & 0xff;
            for (int i = 0; i < 8; i++) crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xC96C5795D7870F42L : crc >>> 1;
        }
        return ~crc;
    }
}
