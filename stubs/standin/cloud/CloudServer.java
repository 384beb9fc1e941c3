/*
 * Stands in for the vendor cloud that the app reaches through Retrofit (IRemoteService,
 * IOauthRemoteService, IUserRemoteService), through ILNetKit (com.veldevan.netkit /
 * com.fentaria.netkit) and through the Aliyun IoT API client. It is a small HTTP server on
 * 127.0.0.1 at a port the run picks, built on the JDK's com.sun.net.httpserver and fastjson, that
 * keeps in memory what the app sends (CloudStore) and answers from it. It commands no device.
 *
 * Two wire shapes are served on the same port:
 *
 * 1. The app's own gateway ("imiServer"/"cloudServer" base URLs, ILNetKit base URL, central
 *    host): the request path is the API path (e.g. POST /api/app_device/devices), fields come from
 *    the query string and/or a JSON (or form) body, the token from the "Authorization" or
 *    "X-TELVELIA-TOKEN" header. The answer is
 *        {"code":0,"message":"success","result":...}
 *    and on error {"code":<the app's own code>,"message":"...","result":null}; a missing or
 *    unknown account token is answered with HTTP 401 (code 401), a dead IoT token alone with HTTP
 *    403, as TokenRefreshInterceptor expects. An operation with nothing to hand back answers
 *    "result":true.
 *
 * 2. The IoT API gateway that the Aliyun IoT API client stand-in posts to: POST /iot/<api path>
 *    (e.g. /iot/uc/listBindingByAccount) with
 *        {"id":"..","version":"1.0","request":{"apiVer":"1.0.2","iotToken":"..."},"params":{...}}
 *    or POST /iot/api with
 *        {"path":"/uc/listBindingByAccount","apiVersion":"1.0.2","params":{...},"iotToken":"..."}
 *    (the token may instead come in the "X-IoT-Token" or "Authorization" header). The answer is
 *        {"code":200,"message":"success","localizedMsg":"","data":...}
 *    and on error {"code":<code>,"message":"...","localizedMsg":"...","data":null}.
 *
 * 3. A file bucket: PUT/POST /files/<key> keeps the body, GET /files/<key> returns it (the upload
 *    URLs, thumbnails, clips and avatars the other answers name).
 *
 * 4. The push channel: a WebSocket at app/channel?token=<account token> (CloudChannel, which
 *    holds the public port and passes every other request to the HTTP server). A property set
 *    through the IoT API is pushed to every account that sees the device as
 *    {"topic":"/thing/properties","data":{"iotId","items":{name:{"value","time"}}}}.
 *
 * 5. The picture captcha page (GET captcha/captcha_index.html, a new challenge each load) that
 *    oauth/captcha/v1/precheck asks for after repeated wrong verification codes.
 *
 * Log-in secrets come sealed: GET oauth/login/tick answers {"tick": Base64 of the X.509 RSA public
 * key}; "d" is Base64 of RSA/ECB/PKCS1Padding blocks of a JSON text (ILRSAUtils.str2RSA), "s" the
 * tick. A log-in answers the account's tokens (ILAuthInfo fields) and a one-time "authCode" that the
 * IoT path /account/createSessionByAuthCode turns into the IoT session (iotToken, refreshToken).
 * Every token the cloud issued is accepted on both gateways.
 *
 * Pointing the app here: start() sets the system property standin.cloud.url to the base URL
 * (e.g. "http://127.0.0.1:41234/") and aep.api.baseurl (read by the IoT API client stand-in,
 * IoTAPIClientFactory) to that URL + "iot/". The shipped assets (main_server_url_index.json,
 * country-server.json) name http://cloud.standin.test/ for every server; proxySelector() routes
 * that host, and every other http(s) request of the JVM, to this server, which serves only its own
 * hosts and refuses the rest (HTTP 502, no CONNECT tunnel). The app's ILNetKit base URL follows its
 * own "custom_service" setting. src/test/java/standin/cloud/CloudForApp does all of it for a run.
 *
 * What a run or test puts in (store()): accounts (addAccount), regions (addCountry), products (addProduct; add
 * "eventTypes", "layouts", "sceneAbilities", "minAppVersion" to the returned entry), events and
 * their clips (addEvent), cloud recordings (addCloudVideo), system messages, feedback categories,
 * an app release (setAppRelease), firmware (setFirmware), files (putFile), weather places (addWeather). The verification code
 * sent to an email or mobile number is read with pendingCode(), as the user reads the mail.
 */
package standin.cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;

/** The stand-in cloud server. Start it with {@link #start()}, stop it with {@link #stop()}. */
public final class CloudServer {

    /** System property that start() sets to the base URL, for the stand-ins that need it. */
    public static final String PROPERTY = "standin.cloud.url";
    /** Path of the IoT API gateway on this server (the {path, apiVersion, params} form). */
    public static final String IOT_PATH = "iot/api";
    /** Prefix of the IoT API gateway for calls that carry the API path in the URL. */
    public static final String IOT_PREFIX = "iot/";
    /** System property the IoT API client stand-in (IoTAPIClientFactory) reads its base URL from. */
    public static final String IOT_CLIENT_PROPERTY = "aep.api.baseurl";

    private final HttpServer http;
    private final ExecutorService pool;
    private final CloudStore store = new CloudStore();
    private final KeyPair rsa;
    private final String tick;
    private final GatewayApi gateway;
    private final IotApi iot;
    private final CloudChannel channel;
    private final List<String> log = Collections.synchronizedList(new ArrayList<>());

    private CloudServer() throws IOException {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            g.initialize(2048);
            rsa = g.generateKeyPair();
        } catch (Exception e) {
            throw new IOException(e);
        }
        tick = Base64.getEncoder().encodeToString(rsa.getPublic().getEncoded());
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "standin-cloud");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        gateway = new GatewayApi(this);
        iot = new IotApi(this, gateway);
        http.createContext("/", this::serve);
        // the public port: the push channel's WebSocket, every other request passed to http
        channel = new CloudChannel(this, http.getAddress(), pool);
    }

    /**
     * Starts a server on 127.0.0.1 at a free port and publishes its URL in {@link #PROPERTY}, and
     * the IoT gateway URL ({@link #iotBaseUrl()}) in {@link #IOT_CLIENT_PROPERTY}.
     */
    public static CloudServer start() throws IOException {
        CloudServer s = new CloudServer();
        s.http.start();
        System.setProperty(PROPERTY, s.baseUrl());
        System.setProperty(IOT_CLIENT_PROPERTY, s.iotBaseUrl());
        return s;
    }

    /** Runs the server on its own until the process is stopped; prints its base URL. */
    public static void main(String[] args) throws Exception {
        CloudServer s = start();
        System.out.println(s.baseUrl());
        Thread.currentThread().join();
    }

    public void stop() {
        if (baseUrl().equals(System.getProperty(PROPERTY))) {
            System.clearProperty(PROPERTY);
        }
        if (iotBaseUrl().equals(System.getProperty(IOT_CLIENT_PROPERTY))) {
            System.clearProperty(IOT_CLIENT_PROPERTY);
        }
        channel.stop();
        http.stop(0);
        pool.shutdownNow();
    }

    public int port() {
        return channel.address().getPort();
    }

    /** "http://127.0.0.1:PORT/": the base URL for every server address the app takes. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** The IoT API gateway URL for the {path, apiVersion, params} form. */
    public String iotApiUrl() {
        return baseUrl() + IOT_PATH;
    }

    /** Base URL of the IoT API gateway for clients that append the API path: URL + "iot/". */
    public String iotBaseUrl() {
        return baseUrl() + IOT_PREFIX;
    }

    public CloudStore store() {
        return store;
    }

    /** "METHOD path -> code" of every request served so far, oldest first. */
    public List<String> requests() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    /**
     * Pushes {"topic": topic, "data": data} over the push channel (app/channel) to every app
     * logged in as one of these accounts.
     */
    public void push(java.util.Collection<String> uids, String topic, Object data) {
        channel.push(uids, topic, data);
    }

    /** Number of push channels open for this account. */
    public int openChannels(String uid) {
        return channel.openChannels(uid);
    }

    void logLine(String line) {
        log.add(line);
    }

    /** Host name the shipped assets use for the cloud; it resolves nowhere (RFC 2606 ".test"). */
    public static final String PLACEHOLDER_HOST = "cloud.standin.test";

    /**
     * A ProxySelector that sends every http and https request of the JVM to this server (install
     * it with ProxySelector.setDefault). Requests for PLACEHOLDER_HOST (the address the assets
     * name) and for this server are served; any other host is refused with HTTP 502 and https
     * tunnels (CONNECT) are refused, so nothing the code names is ever reached.
     */
    public java.net.ProxySelector proxySelector() {
        final java.net.Proxy proxy = new java.net.Proxy(java.net.Proxy.Type.HTTP, channel.address());
        return new java.net.ProxySelector() {
            @Override
            public List<java.net.Proxy> select(java.net.URI uri) {
                String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
                if (scheme.startsWith("http") || scheme.startsWith("ws") || "socket".equals(scheme)) {
                    // an HTTP client that an app singleton built while an earlier server ran
                    // (one test class per server, one JVM) keeps this selector: it follows the
                    // server started last
                    String latest = System.getProperty(PROPERTY);
                    if (latest != null && !latest.equals(baseUrl())) {
                        return Collections.singletonList(new java.net.Proxy(java.net.Proxy.Type.HTTP,
                                new InetSocketAddress(channel.address().getAddress(), java.net.URI.create(latest).getPort())));
                    }
                    return Collections.singletonList(proxy);
                }
                return Collections.singletonList(java.net.Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(java.net.URI uri, java.net.SocketAddress sa, IOException ioe) {
            }
        };
    }

    /** The RSA public key handed out as the login "tick" (Base64 of its X.509 encoding). */
    String tick() {
        return tick;
    }

    /**
     * Opens the "d" field the app sends with a tick: Base64 of the RSA/ECB/PKCS1Padding
     * encryption of a JSON text under the tick's public key (blocks of at most 245 bytes, each
     * 256 bytes when encrypted, joined). Throws CloudErrors when it does not open.
     */
    JSONObject openSealed(String s, String d) {
        if (s == null || s.isEmpty()) {
            throw CloudErrors.missing("s");
        }
        if (d == null || d.isEmpty()) {
            throw CloudErrors.missing("d");
        }
        if (!tick.equals(s.replaceAll("\\s", ""))) {
            throw new CloudErrors(CloudErrors.EXPIRED_CODE_OR_NOT_SENT, "tick unknown or expired");
        }
        try {
            byte[] sealed = Base64.getMimeDecoder().decode(d);
            Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            c.init(Cipher.DECRYPT_MODE, rsa.getPrivate());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int i = 0; i < sealed.length; i += 256) {
                out.write(c.doFinal(sealed, i, Math.min(256, sealed.length - i)));
            }
            return JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new CloudErrors(CloudErrors.PARAM_ERROR, "d does not open with the tick: " + e.getMessage());
        }
    }

    // ------------------------------------------------------------------------------ serving

    /** Runs before each answer with the request's path (a test holds an answer with it). */
    public volatile java.util.function.Consumer<String> beforeAnswer = path -> { };

    private void serve(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        String path = normalize(ex.getRequestURI().getRawPath());
        beforeAnswer.accept(path);
        int status = 200;
        String answer;
        String host = ex.getRequestURI().getHost();
        if ("CONNECT".equals(method) || (host != null && !isOwnHost(host))) {
            // a proxied request for another address: refused, nothing leaves this machine
            log.add(method + " " + ex.getRequestURI() + " -> 502 refused");
            ex.sendResponseHeaders(502, -1);
            ex.close();
            return;
        }
        if (path.startsWith(FILES_PREFIX)) {
            serveFile(ex, method, path.substring(FILES_PREFIX.length()));
            return;
        }
        if (path.equals(CAPTCHA_PAGE)) {
            serveCaptchaPage(ex);
            return;
        }
        try {
            Req req = parse(ex, method, path);
            if (path.equals(IOT_PATH) || path.startsWith(IOT_PREFIX)) {
                answer = iot.serve(req);
            } else {
                answer = gatewayAnswer(req);
                status = req.httpStatus;
            }
        } catch (CloudErrors e) {
            status = e.httpStatus;
            answer = envelope(e.code, e.getMessage(), null);
        } catch (RuntimeException e) {
            status = 500;
            answer = envelope(500, "stand-in cloud failed: " + e, null);
        }
        log.add(method + " /" + path + " -> " + status);
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The picture captcha page the app's CodeProtectUtils loads in its web view. */
    public static final String CAPTCHA_PAGE = "captcha/captcha_index.html";

    /**
     * A new challenge on each load: the characters to type (as text, where a captcha service
     * draws them) and its id. The page asks the app for its state (imiCaptcha.getBizState, which
     * calls back getBizState(json)) and hands {ret: 0 with the typed answer as ticket, or 2 when
     * closed; randstr: the id; bizState} to imiCaptcha.callbackResultToNative; the app sends that
     * to oauth/captcha/v1/check.
     */
    private void serveCaptchaPage(HttpExchange ex) throws IOException {
        String[] challenge = store.newCaptcha();
        String html = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>captcha</title></head><body>\n"
                + "<p>Type the characters:</p>\n"
                + "<div id=\"challenge\" data-randstr=\"" + challenge[0] + "\">" + challenge[1] + "</div>\n"
                + "<input id=\"answer\" autocomplete=\"off\">\n"
                + "<button onclick=\"send(0)\">OK</button> <button onclick=\"send(2)\">Close</button>\n"
                + "<script>\n"
                + "var bizState = '';\n"
                + "function getBizState(s) { bizState = s; }\n"
                + "if (window.imiCaptcha) { imiCaptcha.getBizState(); }\n"
                + "function send(ret) {\n"
                + "  imiCaptcha.callbackResultToNative(JSON.stringify({ret: ret, appid: 'standin',\n"
                + "    ticket: ret == 0 ? document.getElementById('answer').value : '',\n"
                + "    randstr: '" + challenge[0] + "', bizState: bizState}));\n"
                + "}\n"
                + "</script></body></html>\n";
        byte[] bytes = html.getBytes(StandardCharsets.UTF_8);
        log.add(ex.getRequestMethod() + " /" + CAPTCHA_PAGE + " -> 200");
        ex.getResponseHeaders().set("Content-Type", "text/html;charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Path prefix of the cloud's file bucket (upload URLs, thumbnails, clips, logs, avatars). */
    public static final String FILES_PREFIX = "files/";

    /** URL of a file in the cloud's bucket. */
    public String fileUrl(String key) {
        return baseUrl() + FILES_PREFIX + key;
    }

    /** PUT/POST stores the body under the key, GET returns it (404 when nothing is stored). */
    private void serveFile(HttpExchange ex, String method, String key) throws IOException {
        int status;
        byte[] body = new byte[0];
        if ("PUT".equals(method) || "POST".equals(method)) {
            store.putFile(key, readAll(ex.getRequestBody()));
            status = 200;
        } else if ("GET".equals(method) || "HEAD".equals(method)) {
            byte[] f = store.file(key);
            status = f == null ? 404 : 200;
            body = f == null ? body : f;
        } else if ("DELETE".equals(method)) {
            status = store.removeFile(key) ? 200 : 404;
        } else {
            status = 405;
        }
        log.add(method + " /" + FILES_PREFIX + key + " -> " + status);
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(status, "HEAD".equals(method) || body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (!"HEAD".equals(method)) {
                os.write(body);
            }
        }
    }

    private static boolean isOwnHost(String host) {
        String h = host.toLowerCase(Locale.ROOT);
        return h.equals("127.0.0.1") || h.equals("localhost") || h.equals(PLACEHOLDER_HOST);
    }

    private String gatewayAnswer(Req req) {
        try {
            Object result = gateway.serve(req);
            return envelope(0, "success", result);
        } catch (CloudErrors e) {
            req.httpStatus = e.httpStatus;
            return envelope(e.code, e.getMessage(), null);
        }
    }

    static String envelope(int code, String message, Object result) {
        JSONObject o = new JSONObject(true);
        o.put("code", code);
        o.put("message", message);
        o.put("result", result);
        o.put("success", code == 0); // IMIModeManager.updateModelStatus reads it
        return JSON.toJSONString(o, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
    }

    /** Path without leading slashes, doubled slashes or a trailing "?"; "" for the root. */
    static String normalize(String rawPath) {
        String p = rawPath == null ? "" : rawPath;
        try {
            p = URLDecoder.decode(p, "UTF-8");
        } catch (Exception ignored) {
        }
        p = p.replaceAll("/{2,}", "/");
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/") || p.endsWith("?")) {
            p = p.substring(0, p.length() - 1);
        }
        return p.trim();
    }

    private Req parse(HttpExchange ex, String method, String path) throws IOException {
        Req r = new Req(method, path);
        for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
            if (!h.getValue().isEmpty()) {
                r.headers.put(h.getKey().toLowerCase(Locale.ROOT), h.getValue().get(0));
            }
        }
        parseForm(ex.getRequestURI().getRawQuery(), r.params);
        byte[] body = readAll(ex.getRequestBody());
        r.rawBody = body;
        String ct = r.header("content-type");
        if (body.length > 0) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            if (ct != null && ct.toLowerCase(Locale.ROOT).contains("x-www-form-urlencoded")) {
                parseForm(text, r.params);
            } else if (text.startsWith("{")) {
                try {
                    JSONObject o = JSON.parseObject(text);
                    r.params.putAll(o);
                } catch (RuntimeException e) {
                    throw new CloudErrors(CloudErrors.PARAM_ERROR, "body is not JSON");
                }
            } else if (text.startsWith("[")) {
                try {
                    r.array = JSON.parseArray(text);
                } catch (RuntimeException e) {
                    throw new CloudErrors(CloudErrors.PARAM_ERROR, "body is not JSON");
                }
            } else if (ct != null && ct.toLowerCase(Locale.ROOT).contains("multipart")) {
                r.multipart = true;
            }
        }
        return r;
    }

    private static void parseForm(String text, JSONObject into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            try {
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.put(k, v);
            } catch (Exception ignored) {
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** One request: method, normalized path, lower-cased headers, fields, body. */
    static final class Req {
        final String method;
        final String path;
        final Map<String, String> headers = new HashMap<>();
        JSONObject params = new JSONObject(true);
        JSONArray array;
        byte[] rawBody;
        boolean multipart;
        CloudStore.Session session;
        int httpStatus = 200;

        Req(String method, String path) {
            this.method = method;
            this.path = path;
        }

        String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }

        /** The content of a multipart body's first part that names a file, or null. */
        byte[] filePart() {
            String ct = header("content-type");
            int b = ct == null ? -1 : ct.indexOf("boundary=");
            if (!multipart || b < 0) {
                return null;
            }
            String dash = "--" + ct.substring(b + 9).split(";")[0].replace("\"", "").trim();
            String body = new String(rawBody, StandardCharsets.ISO_8859_1); // one char per byte
            for (int at = body.indexOf(dash), next; at >= 0; at = next) {
                next = body.indexOf(dash, at + dash.length());
                int head = body.indexOf("\r\n\r\n", at);
                if (next < 0 || head < 0) {
                    return null;
                }
                if (head < next && body.substring(at, head).contains("filename=")) {
                    return java.util.Arrays.copyOfRange(rawBody, head + 4, next - 2);
                }
            }
            return null;
        }

        /** The field as text, or null when absent or blank. */
        String str(String k) {
            Object v = params.get(k);
            if (v == null) {
                return null;
            }
            String s = v instanceof String ? (String) v : JSON.toJSONString(v);
            return s.trim().isEmpty() || "null".equals(s) ? null : s;
        }

        String need(String k) {
            String v = str(k);
            if (v == null) {
                throw CloudErrors.missing(k);
            }
            return v;
        }

        long lng(String k, long def) {
            String v = str(k);
            if (v == null) {
                return def;
            }
            try {
                return Long.parseLong(v);
            } catch (NumberFormatException e) {
                try {
                    return (long) Double.parseDouble(v);
                } catch (NumberFormatException e2) {
                    throw new CloudErrors(CloudErrors.PARAM_ERROR, "param " + k + " is not a number");
                }
            }
        }

        long needLong(String k) {
            need(k);
            return lng(k, 0);
        }

        int integer(String k, int def) {
            return (int) lng(k, def);
        }

        boolean bool(String k, boolean def) {
            String v = str(k);
            return v == null ? def : "true".equalsIgnoreCase(v) || "1".equals(v);
        }

        @SuppressWarnings("unchecked")
        JSONArray arr(String k) {
            Object v = params.get(k);
            if (v == null) {
                return null;
            }
            if (v instanceof JSONArray) {
                return (JSONArray) v;
            }
            if (v instanceof List) {
                return new JSONArray((List<Object>) v);
            }
            String s = String.valueOf(v).trim();
            if (s.startsWith("[")) {
                return JSON.parseArray(s);
            }
            JSONArray a = new JSONArray();
            for (String part : s.split(",")) {
                if (!part.trim().isEmpty()) {
                    a.add(part.trim());
                }
            }
            return a;
        }

        @SuppressWarnings("unchecked")
        JSONObject obj(String k) {
            Object v = params.get(k);
            if (v == null) {
                return null;
            }
            if (v instanceof JSONObject) {
                return (JSONObject) v;
            }
            if (v instanceof Map) {
                return new JSONObject((Map<String, Object>) v);
            }
            String s = String.valueOf(v).trim();
            return s.startsWith("{") ? JSON.parseObject(s) : null;
        }

        String uid() {
            if (session == null) {
                throw new CloudErrors(CloudErrors.TOKEN_INVALID, "token invalid", 401);
            }
            return session.uid;
        }
    }
}
