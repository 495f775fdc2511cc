/*
 * Stand-in for the app's HTTP backend (the server behind LookdoorApi, RequestTask and HttpClient),
 * which can't be had. It speaks the protocol of ../shared/backend.md on a localhost port: the reply
 * envelope {"code","message","data"}, session cookies, the AES login, object and multipart calls.
 * Everything lives in memory, seeded from stubs/server/data/seed.json; stubs/server/data/routes.json
 * says what each path does (Store), and Actions holds what the table can't say (login, SMS and
 * captcha codes, doors, uploads, moments). Static pages come from stubs/server/static/.
 * The root folder is stubs/server under the working directory; -Dbackend.root=DIR overrides it.
 *
 * HTTP is served from a plain ServerSocket, not com.sun.net.httpserver: that server rewrites header
 * names ("Set-cookie"), and the app looks its session up with a case-sensitive get("Set-Cookie") on
 * the JDK's HttpURLConnection, which is what it runs on under Robolectric.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.ToNumberPolicy;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackendServer {

    static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .disableHtmlEscaping().create();
    static final String COOKIE = "JSESSIONID";

    private final ServerSocket socket;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "backend-stand-in");
        t.setDaemon(true);
        return t;
    });
    private final Path root;
    final Store store;
    final Actions actions;
    final Map<String, Session> sessions = new ConcurrentHashMap<>();
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    volatile String lastCaptcha;

    /** One client session: the cookie's value, its password key, its captcha and who logged in. */
    static class Session {
        final String id = UUID.randomUUID().toString().replace("-", "");
        String aesKey;
        String captcha;
        String phone;
        boolean kept;           // a new session is stored (and its cookie sent) only when set
        boolean replaced;       // the account signed in on another device: answers 1069 once, then is dropped
    }

    /** One request as the handlers see it. */
    static class Req {
        String path;
        final Map<String, String> params = new LinkedHashMap<>();
        Object body;            // parsed JSON of an object call
        byte[] file;            // file part of a multipart call
        String fileName;
        Session session;
        Map<String, Object> user;
        String base;            // http://host:port as the client called it
        Object id;              // key of the item being saved, for "$id"

        String p(String name) {
            return params.get(name);
        }
    }

    /** A reply: code, message, and data (left out when null). */
    static class Reply {
        final String code;
        final String message;
        final Object data;

        Reply(String code, String message, Object data) {
            this.code = code;
            this.message = message == null ? "" : message;
            this.data = data;
        }

        static Reply ok(Object data) {
            return new Reply("200", "操作成功", data);
        }

        static Reply fail(String code, String message) {
            return new Reply(code, message, null);
        }
    }

    private BackendServer(int port) throws IOException {
        root = Paths.get(System.getProperty("backend.root", "stubs/server"));
        store = new Store(root.resolve("data"));
        actions = new Actions(this);
        socket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
    }

    public static BackendServer start(int port) {
        try {
            BackendServer server = new BackendServer(port);
            server.pool.execute(server::accept);
            log("backend stand-in on http://127.0.0.1:" + server.getPort() + " (root " + server.root.toAbsolutePath() + ")");
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in could not start: " + e.getMessage(), e);
        }
    }

    public int getPort() {
        return socket.getLocalPort();
    }

    public void stop() {
        try {
            socket.close();
        } catch (IOException ignored) {
            // already closed
        }
        pool.shutdownNow();
    }

    public String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    public String lastCaptcha() {
        return lastCaptcha;
    }

    /** Forgets every session, as a restarted server would: each client's next call answers code "2". */
    public void expireSessions() {
        sessions.clear();
    }

    /** The account signs in on another device: its sessions here answer code "1069" once, then are dropped. */
    public void signInElsewhere(String phone) {
        for (Session session : sessions.values()) {
            if (phone.equals(session.phone)) session.replaced = true;
        }
    }

    /** The platform's reviewer refuses the account's real-name check, giving the reason on a submission of it. */
    public void refuseIdentity(String phone, String reason) {
        synchronized (store) {
            Map<String, Object> account = store.account(phone);
            account.put("certificateCheckFlag", "3");
            Map<String, Object> refused = new java.util.LinkedHashMap<>();
            refused.put("id", store.newId());
            refused.put("owner", account.get("id"));
            refused.put("telmobile", phone);
            refused.put("createTime", now());
            refused.put("checkFlag", 3);
            refused.put("remark", reason);
            store.coll("registrations").add(refused);
        }
    }

    public List<Map<String, Object>> list(String collection) {
        synchronized (store) {
            return new ArrayList<>(store.coll(collection));
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        Thread.currentThread().join();
    }

    static void log(String line) {
        System.out.println("[backend] " + line);
    }

    // ---- HTTP ----

    /** One HTTP request on a connection, and its response headers. */
    static class Exchange {
        String method;
        String path;
        String rawQuery;
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        byte[] body;
        final List<String> responseHeaders = new ArrayList<>();
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket connection = socket.accept();
                pool.execute(() -> serve(connection));
            } catch (IOException e) {
                if (!socket.isClosed()) e.printStackTrace();
            }
        }
    }

    /** One request per connection: the reply says "Connection: close". */
    private void serve(Socket connection) {
        try (Socket c = connection) {
            InputStream in = new BufferedInputStream(c.getInputStream());
            OutputStream out = c.getOutputStream();
            Exchange ex = read(in);
            if (ex == null) return;
            try {
                handle(ex, out);
            } catch (Exception e) {
                e.printStackTrace();
                send(ex, out, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        } catch (IOException e) {
            log("connection failed: " + e);
        }
    }

    private static Exchange read(InputStream in) throws IOException {
        String requestLine = line(in);
        if (requestLine == null || requestLine.isEmpty()) return null;
        String[] parts = requestLine.split(" ");
        Exchange ex = new Exchange();
        ex.method = parts[0];
        String target = parts.length > 1 ? parts[1] : "/";
        int q = target.indexOf('?');
        ex.path = q < 0 ? target : target.substring(0, q);
        ex.rawQuery = q < 0 ? null : target.substring(q + 1);
        for (String h = line(in); h != null && !h.isEmpty(); h = line(in)) {
            int colon = h.indexOf(':');
            if (colon > 0) ex.headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(ex.headers.get("Transfer-Encoding"))) {
            for (int size = Integer.parseInt(line(in).split(";")[0].trim(), 16); size > 0;
                 size = Integer.parseInt(line(in).split(";")[0].trim(), 16)) {
                body.write(bytes(in, size));
                line(in);
            }
            while (!String.valueOf(line(in)).isEmpty()) {
                // trailer lines
            }
        } else if (ex.headers.containsKey("Content-Length")) {
            body.write(bytes(in, Integer.parseInt(ex.headers.get("Content-Length"))));
        }
        ex.body = body.toByteArray();
        return ex;
    }

    private static String line(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') if (b != '\r') buf.write(b);
        return b == -1 && buf.size() == 0 ? null : new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    private static byte[] bytes(InputStream in, int n) throws IOException {
        byte[] data = new byte[n];
        for (int off = 0, r; off < n; off += r) {
            r = in.read(data, off, n - off);
            if (r < 0) throw new IOException("body cut short");
        }
        return data;
    }

    private void handle(Exchange ex, OutputStream out) throws IOException {
        String path = ex.path;
        if (path.startsWith("/static/")) {
            Path file = root.resolve(path.substring(1)).normalize();
            boolean found = file.startsWith(root.resolve("static").normalize()) && Files.isRegularFile(file);
            send(ex, out, found ? 200 : 404, type(path), found ? Files.readAllBytes(file) : new byte[0]);
        } else if (path.startsWith("/upload/")) {
            byte[] bytes = uploads.get(path);
            send(ex, out, bytes == null ? 404 : 200, type(path), bytes == null ? new byte[0] : bytes);
        } else {
            handleCall(ex, out);
        }
    }

    private void handleCall(Exchange ex, OutputStream out) throws IOException {
        Req req = new Req();
        req.path = ex.path;
        req.base = "http://" + ex.headers.getOrDefault("Host", "127.0.0.1:" + getPort());
        parseQuery(ex.rawQuery, req.params);
        String contentType = String.valueOf(ex.headers.get("Content-Type"));
        if (contentType.startsWith("multipart/form-data")) {
            parseMultipart(ex.body, contentType, req);
        } else if (ex.body.length > 0 && "uploadObject".equals(req.p("uOi"))) {
            req.body = GSON.fromJson(new String(ex.body, StandardCharsets.UTF_8), Object.class);
        }
        req.session = sessions.get(String.valueOf(cookie(ex.headers.get("Cookie"))));
        boolean fresh = req.session == null;
        if (fresh) req.session = new Session();   // kept only if the call needs one (aes key, captcha)
        log(ex.method + " " + req.path + " " + shorten(req.params) + (req.body != null ? " body=" + cut(GSON.toJson(req.body)) : "")
                + (req.file != null ? " file=" + req.fileName + " (" + req.file.length + " bytes)" : ""));

        byte[] captcha = null;
        Reply reply = null;
        if (req.path.equals("/func/bizapp/v2/getVerifyCode.json")) {
            captcha = actions.captchaImage(req.session);
        } else if (req.session.replaced) {
            sessions.remove(req.session.id);   // answered once: the cookie then names no session
            reply = Reply.fail("1069", "您的账号已在其他设备登录");
        } else {
            synchronized (store) {
                reply = store.dispatch(this, req);
            }
        }
        if (fresh && req.session.kept) {
            sessions.put(req.session.id, req.session);
            // HttpClient keeps what comes before the first ';' of each Set-Cookie.
            ex.responseHeaders.add("Set-Cookie: " + COOKIE + "=" + req.session.id + "; Path=/; HttpOnly");
        }
        if (captcha != null) {
            send(ex, out, 200, "image/png", captcha);
            return;
        }
        JsonObject envelope = new JsonObject();
        envelope.addProperty("code", reply.code);
        envelope.addProperty("message", reply.message);
        if (reply.data != null && !"2".equals(reply.code)) {
            envelope.add("data", GSON.toJsonTree(Store.visible(reply.data)));
        }
        String text = GSON.toJson(envelope).replace("{base}", req.base);   // seeded picture URLs
        log("  -> " + reply.code + " " + reply.message + (reply.data != null ? " " + cut(text) : ""));
        send(ex, out, 200, "application/json;charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(Exchange ex, OutputStream out, int status, String contentType, byte[] body) throws IOException {
        // Every status other than 200 gets the reason phrase "Error", where an HTTP/1.1 server
        // normally sends the standard phrase for each code, such as "Not Found" for 404 or
        // "Internal Server Error" for 500. Clients built on the JDK's HttpURLConnection take the
        // status from the number alone, so they still see 404 or 500.
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(status).append(status == 200 ? " OK" : " Error").append("\r\n");
        head.append("Content-Type: ").append(contentType).append("\r\n");
        head.append("Content-Length: ").append(body.length).append("\r\n");
        for (String h : ex.responseHeaders) head.append(h).append("\r\n");
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.UTF_8));
        if (!"HEAD".equals(ex.method)) out.write(body);
        out.flush();
    }

    private static String type(String name) {
        if (name.endsWith(".html")) return "text/html;charset=utf-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        return "application/octet-stream";
    }

    // ---- request parsing ----

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null) return;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            // A key sent twice (savePrivacyVersion's userNum and the one every call appends)
            // keeps its first value.
            into.putIfAbsent(key, eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** The session id from a Cookie header such as "JSESSIONID=abc;" (the app keeps the ';'). */
    static String cookie(String header) {
        if (header == null) return null;
        for (String part : header.split(";")) {
            String p = part.trim();
            if (p.startsWith(COOKIE + "=")) return p.substring(COOKIE.length() + 1);
        }
        return null;
    }

    /** HttpClient.postMultipart: fields h, the params, uFi, and the file part uploadFile. */
    private static void parseMultipart(byte[] raw, String contentType, Req req) {
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(raw, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            int next = indexOf(raw, delimiter, start);
            if (next < 0) break;
            String head;
            int headEnd = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            head = new String(raw, start, headEnd - start, StandardCharsets.UTF_8);
            int valueEnd = next - 2 >= headEnd + 4 ? next - 2 : next; // drop the \r\n before the delimiter
            byte[] value = new byte[valueEnd - headEnd - 4];
            System.arraycopy(raw, headEnd + 4, value, 0, value.length);
            String name = attribute(head, "name");
            String fileName = attribute(head, "filename");
            if (fileName != null) {
                req.file = value;
                req.fileName = fileName;
            } else if (name != null) {
                req.params.putIfAbsent(name, new String(value, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attribute(String head, String name) {
        int i = head.indexOf(" " + name + "=\"");
        if (i < 0) i = head.indexOf(";" + name + "=\"");
        if (i < 0) return null;
        int from = i + name.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static String shorten(Map<String, String> params) {
        Map<String, String> shown = new HashMap<>();
        for (Map.Entry<String, String> e : params.entrySet()) shown.put(e.getKey(), cut(e.getValue()));
        return shown.toString();
    }

    private static String cut(String s) {
        return s == null || s.length() <= 300 ? s : s.substring(0, 300) + "...(" + s.length() + ")";
    }

    // ---- helpers shared by Store and Actions ----

    /** Keeps uploaded bytes and returns the path they are served at. */
    String keepUpload(byte[] bytes, String extension) {
        String path = "/upload/" + UUID.randomUUID().toString().replace("-", "") + "." + extension;
        uploads.put(path, bytes);
        log("  upload kept at " + path + " (" + bytes.length + " bytes)");
        return path;
    }

    static String now() {
        return Store.date(new Date());
    }
}
