/*
 * Stands in for the app's own servers: the content API (/paint/v1/...: categories, paints, picture
 * detail, banner, news, packs, bonus, hints, feedback, sign-in: each account an ID token names is its
 * own user; sync: GET answers the user's data, sync.json to start with, POST merges an upload into
 * it; uploadUrl hands out an address under /uploads/ that takes one file by PUT and serves it back),
 * the A/B config service
 * (/abtest/getConfig) and the ad config service (/matrix/adconfig/getADConfig). Their real
 * addresses stay hidden in EncodedStrings; the app is pointed here with the system properties
 * that CdnConfig reads (pbn.content.url, pbn.abtest.url, pbn.adconfig.url, see
 * applySystemProperties), under a host name starting with "paint-api" (the only hosts
 * HttpClientFactory sends cookies to). Give the JVM -Djdk.net.hosts.file=stubs/server-data/hosts
 * so that name resolves to 127.0.0.1.
 *
 * Data comes from a folder (default stubs/server-data, or -Dpbn.stub.data): JSON files whose
 * string "@BASE@" is replaced by "http://" + the request's Host, whose "@pic:ID" strings (and
 * objects {"@pic":"ID", ...}) are replaced by that picture from pictures.json, and picture files
 * under files/. JDK HttpServer only; Gson for the JSON tree.
 */
package com.minovex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ContentServer {

    /** Host name the app should use; maps to 127.0.0.1 through the hosts file. */
    public static final String HOST = "paint-api.local";
    public static final String SESSION_COOKIE = "pbn_session";

    public static final String PROP_CONTENT_URL = "pbn.content.url";
    public static final String PROP_ABTEST_URL = "pbn.abtest.url";
    public static final String PROP_ADCONFIG_URL = "pbn.adconfig.url";
    public static final String PROP_DATA_DIR = "pbn.stub.data";
    public static final String PROP_PORT = "pbn.stub.port";

    public static final String PATH_ABTEST = "/abtest/getConfig";

    private static HttpServer server;
    private static ExecutorService executor;
    private static volatile File dataDir;
    private static volatile int port;
    /** When set, the A/B config service answers this raw body instead of abtest.json. */
    private static volatile String abTestOverride;

    /** Session cookie -> user id. */
    private static final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** User id -> the data sync answers, as uploaded. */
    private static final Map<String, JsonObject> summaries = new ConcurrentHashMap<>();
    /** Upload name handed out -> the file PUT there (empty until then). */
    private static final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private static final List<String> feedbacks = new CopyOnWriteArrayList<>();
    private static final Map<String, int[]> hintCounts = new ConcurrentHashMap<>();

    private ContentServer() {
    }

    /**
     * Starts on 127.0.0.1 with the default data folder and port (-Dpbn.stub.port, default 0 =
     * ephemeral); returns the port. A running server is reused.
     */
    public static int start() throws IOException {
        return start(defaultDataDir(), Integer.getInteger(PROP_PORT, 0));
    }

    /**
     * Starts on 127.0.0.1:port (0 = ephemeral) serving dir; returns the bound port. A running
     * server is stopped first.
     */
    public static synchronized int start(File dir, int requestedPort) throws IOException {
        if (server != null) {
            if (dir.equals(dataDir) && (requestedPort == 0 || requestedPort == port)) {
                return port;
            }
            stop();
        }
        if (!new File(dir, "pictures.json").isFile()) {
            throw new IOException("no server data in " + dir.getAbsolutePath());
        }
        dataDir = dir;
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        s.createContext("/", ContentServer::handle);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-content-server");
            t.setDaemon(true);
            return t;
        });
        s.setExecutor(executor);
        s.start();
        server = s;
        port = s.getAddress().getPort();
        return port;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
        abTestOverride = null;
        sessions.clear();
        feedbacks.clear();
        summaries.clear();
        uploads.clear();
        hintCounts.clear();
        port = 0;
    }

    public static boolean isRunning() {
        return server != null;
    }

    public static int getPort() {
        return port;
    }

    /** Content API base, e.g. http://paint-api.local:41234 (no trailing '/'). */
    public static String getBaseUrl() {
        return "http://" + HOST + ":" + port;
    }

    public static String getAbTestUrl() {
        return getBaseUrl() + PATH_ABTEST;
    }

    public static String getAdConfigUrl() {
        return getBaseUrl() + "/";
    }

    /**
     * Points CdnConfig at this server. Call before ColorImageRepo is first loaded (its baseUrl is
     * read once). Host resolution needs -Djdk.net.hosts.file at JVM start.
     */
    public static void applySystemProperties() {
        System.setProperty(PROP_CONTENT_URL, getBaseUrl());
        System.setProperty(PROP_ABTEST_URL, getAbTestUrl());
        System.setProperty(PROP_ADCONFIG_URL, getAdConfigUrl());
    }

    /**
     * Makes the A/B config service answer body as it is (e.g. text that is no JSON, to test the
     * app's parse-error path); null goes back to abtest.json. stop() clears it.
     */
    public static void setAbTestResponse(String body) {
        abTestOverride = body;
    }

    /** Bodies of the feedback posts received, oldest first. */
    public static List<String> getFeedbacks() {
        return Collections.unmodifiableList(new ArrayList<>(feedbacks));
    }

    public static File defaultDataDir() {
        return new File(System.getProperty(PROP_DATA_DIR, "stubs/server-data"));
    }

    /**
     * Usage: ContentServer [port] [dataDir]. Prints the port and the property settings.
     */
    public static void main(String[] args) throws Exception {
        int p = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger(PROP_PORT, 0);
        File dir = args.length > 1 ? new File(args[1]) : defaultDataDir();
        start(dir, p);
        System.out.println("port " + getPort());
        System.out.println("-D" + PROP_CONTENT_URL + "=" + getBaseUrl());
        System.out.println("-D" + PROP_ABTEST_URL + "=" + getAbTestUrl());
        System.out.println("-D" + PROP_ADCONFIG_URL + "=" + getAdConfigUrl());
        System.out.println("-Djdk.net.hosts.file=" + new File(dir, "hosts").getAbsolutePath());
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ dispatch

    private static void handle(HttpExchange ex) throws IOException {
        try {
            route(ex);
        } catch (Exception e) {
            e.printStackTrace();
            sendEnvelope(ex, 500, 500, e.toString(), JsonNull.INSTANCE);
        } finally {
            ex.close();
        }
    }

    private static void route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String method = ex.getRequestMethod();
        if (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        if (path.startsWith("/imageView/")) {
            // /imageView/{w}/{h}/rest: the size is ignored, the original file is served
            String[] parts = path.split("/", 5);
            path = parts.length == 5 ? "/" + parts[4] : path;
        }
        if (path.startsWith("/files/")) {
            serveFile(ex, path.substring("/files/".length()));
            return;
        }
        if (path.startsWith("/uploads/")) {
            upload(ex, method, path.substring("/uploads/".length()));
            return;
        }
        switch (path) {
            case "/paint/v1/paintCategory":
                sendOk(ex, data(ex, "categories.json"));
                return;
            case "/paint/v1/paints":
                paints(ex);
                return;
            case "/paint/v1/bonus/daily":
                sendOk(ex, data(ex, "daily.json"));
                return;
            case "/paint/v1/news":
                news(ex);
                return;
            case "/paint/v1/pack/list":
                sendOk(ex, data(ex, "packs.json"));
                return;
            case "/paint/v1/operation/banner":
                sendOk(ex, data(ex, "banner.json"));
                return;
            case "/paint/v1/misc/timestamp": {
                JsonObject o = new JsonObject();
                o.addProperty("timestamp", System.currentTimeMillis() / 1000);
                sendOk(ex, o);
                return;
            }
            case "/paint/v1/misc/paintFeedback":
                feedback(ex, method);
                return;
            case "/paint/v1/user/sign_in":
                signIn(ex, method);
                return;
            case "/paint/v1/user/sign_out":
                signOut(ex);
                return;
            case "/paint/v1/user/check":
                if (requireSession(ex) != null) {
                    sendOk(ex, JsonNull.INSTANCE);
                }
                return;
            case "/paint/v1/user/sync":
                sync(ex, method, requireSession(ex));
                return;
            case "/paint/v1/user/uploadUrl":
                if (requireSession(ex) != null) {
                    String name = UUID.randomUUID().toString().replace("-", "") + ".png";
                    uploads.put(name, new byte[0]);
                    JsonObject o = new JsonObject();
                    o.addProperty("url", base(ex) + "/uploads/" + name);
                    sendOk(ex, o);
                }
                return;
            case PATH_ABTEST:
                if (abTestOverride != null) {
                    sendRaw(ex, 200, "application/json; charset=utf-8",
                            abTestOverride.getBytes(StandardCharsets.UTF_8), null);
                } else {
                    sendOk(ex, data(ex, "abtest.json"));
                }
                return;
            case "/matrix/adconfig/getADConfig":
            case "/static/com_example_app.json":
                sendRaw(ex, 200, "application/json; charset=utf-8",
                        text(ex, "adconfig.json").getBytes(StandardCharsets.UTF_8), null);
                return;
            default:
                break;
        }
        if (path.startsWith("/paint/v1/paint/")) {
            detail(ex, decode(path.substring("/paint/v1/paint/".length())));
        } else if (path.startsWith("/paint/v1/bonus/link/")) {
            bonus(ex, decode(path.substring("/paint/v1/bonus/link/".length())));
        } else if (path.startsWith("/paint/v1/operation/hint/")) {
            hint(ex, method, decode(path.substring("/paint/v1/operation/hint/".length())));
        } else {
            sendEnvelope(ex, 404, 404, "no such endpoint " + path, JsonNull.INSTANCE);
        }
    }

    // ------------------------------------------------------------------ endpoints

    /**
     * Paints listed under a key (category id or query). Paging from the JSON body
     * {key, limit, offset, firstPage}, or from the same names as query parameters.
     */
    private static void paints(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex);
        JsonObject body = null;
        if ("POST".equals(ex.getRequestMethod())) {
            String text = readBody(ex);
            if (!text.trim().isEmpty()) {
                body = JsonParser.parseString(text).getAsJsonObject();
            }
        }
        String key = param(body, q, "key", "");
        int limit = Integer.parseInt(param(body, q, "limit", "20"));
        int offset = Integer.parseInt(param(body, q, "offset", "0"));
        boolean firstPage = Boolean.parseBoolean(param(body, q, "firstPage", "false"));
        if (limit <= 0 || offset < 0) {
            sendEnvelope(ex, 200, 400, "bad paging", JsonNull.INSTANCE);
            return;
        }
        JsonObject lists = data(ex, "paints.json").getAsJsonObject();
        JsonArray ids = lists.has(key) ? lists.getAsJsonArray(key) : new JsonArray();
        Map<String, JsonObject> pictures = pictures(ex);
        JsonArray page = new JsonArray();
        for (int i = offset; i < ids.size() && i < offset + limit; i++) {
            JsonObject pic = pictures.get(ids.get(i).getAsString());
            if (pic != null) {
                page.add(pic.deepCopy());
            }
        }
        JsonObject out = new JsonObject();
        out.add("paintList", page);
        if (firstPage) {
            JsonArray tests = new JsonArray();
            for (JsonElement id : data(ex, "testPaints.json").getAsJsonArray()) {
                JsonObject pic = pictures.get(id.getAsString());
                if (pic != null) {
                    tests.add(pic.deepCopy());
                }
            }
            out.add("testPaintList", tests);
        }
        sendOk(ex, out);
    }

    private static void detail(HttpExchange ex, String id) throws IOException {
        JsonObject pic = pictures(ex).get(id);
        if (pic == null) {
            sendEnvelope(ex, 200, 404, "paint not found", JsonNull.INSTANCE);
        } else {
            sendOk(ex, pic);
        }
    }

    private static void bonus(HttpExchange ex, String linkId) throws IOException {
        JsonObject links = data(ex, "bonus.json").getAsJsonObject();
        if (!links.has(linkId)) {
            sendEnvelope(ex, 200, 404, "bonus link not found", JsonNull.INSTANCE);
        } else {
            sendOk(ex, links.get(linkId));
        }
    }

    /**
     * News with an ETag (md5 of the envelope). A matching If-None-Match gets 304.
     */
    private static void news(HttpExchange ex) throws IOException {
        byte[] bytes = envelope(0, "", data(ex, "news.json")).getBytes(StandardCharsets.UTF_8);
        String etag = "\"" + md5(bytes) + "\"";
        if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
            ex.getResponseHeaders().set("ETag", etag);
            ex.sendResponseHeaders(304, -1);
            return;
        }
        sendRaw(ex, 200, "application/json; charset=utf-8", bytes, etag);
    }

    private static void feedback(HttpExchange ex, String method) throws IOException {
        if (!"POST".equals(method)) {
            sendEnvelope(ex, 405, 405, "POST only", JsonNull.INSTANCE);
            return;
        }
        String text = readBody(ex);
        JsonElement json = text.trim().isEmpty() ? JsonNull.INSTANCE : JsonParser.parseString(text);
        if (!json.isJsonObject() || !json.getAsJsonObject().has("paint_id")) {
            sendEnvelope(ex, 200, 400, "paint_id required", JsonNull.INSTANCE);
            return;
        }
        feedbacks.add(text);
        sendOk(ex, JsonNull.INSTANCE);
    }

    /**
     * GET: the link's counters, or the status code hints.json's "codes" gives the link;
     * POST {num}: one more user, num fewer gifts left.
     */
    private static void hint(HttpExchange ex, String method, String linkId) throws IOException {
        JsonObject base = data(ex, "hints.json").getAsJsonObject();
        JsonObject codes = base.has("codes") ? base.remove("codes").getAsJsonObject() : new JsonObject();
        if (codes.has(linkId)) {
            // hints.json "codes": linkId -> status code (1000 not started yet, 1001 ended)
            sendEnvelope(ex, 200, codes.get(linkId).getAsInt(), "link not active", JsonNull.INSTANCE);
            return;
        }
        int[] counts = hintCounts.computeIfAbsent(linkId, k -> new int[]{
                base.get("user_count").getAsInt(), base.get("remaining_count").getAsInt()});
        if ("POST".equals(method)) {
            String text = readBody(ex);
            int num = 0;
            if (!text.trim().isEmpty()) {
                JsonObject o = JsonParser.parseString(text).getAsJsonObject();
                num = o.has("num") ? o.get("num").getAsInt() : 0;
            }
            synchronized (counts) {
                counts[0]++;
                counts[1] = Math.max(0, counts[1] - num);
            }
            sendOk(ex, JsonNull.INSTANCE);
            return;
        }
        JsonObject out = base.deepCopy();
        synchronized (counts) {
            out.addProperty("user_count", counts[0]);
            out.addProperty("remaining_count", counts[1]);
        }
        sendOk(ex, out);
    }

    /**
     * POST {type, idToken}. A token naming an account (its payload's uid) opens a session for that
     * user: Set-Cookie pbn_session and user.json with the uid as the user's id.
     */
    private static void signIn(HttpExchange ex, String method) throws IOException {
        if (!"POST".equals(method)) {
            sendEnvelope(ex, 405, 405, "POST only", JsonNull.INSTANCE);
            return;
        }
        String text = readBody(ex);
        JsonObject body = text.trim().isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
        String token = body.has("idToken") && !body.get("idToken").isJsonNull()
                ? body.get("idToken").getAsString() : "";
        String uid = uid(token);
        if (uid == null) {
            sendEnvelope(ex, 200, 1001, "valid idToken required", JsonNull.INSTANCE);
            return;
        }
        String session = UUID.randomUUID().toString().replace("-", "");
        JsonObject user = data(ex, "user.json").getAsJsonObject();
        user.getAsJsonObject("userInfo").addProperty("id", uid);
        sessions.put(session, uid);
        ex.getResponseHeaders().add("Set-Cookie",
                SESSION_COOKIE + "=" + session + "; Path=/; Max-Age=2592000; HttpOnly");
        sendOk(ex, user);
    }

    /** The uid in an ID token's payload (its second '.'-separated part, Base64url JSON); null when none. */
    private static String uid(String token) {
        try {
            byte[] payload = Base64.getUrlDecoder().decode(token.split("\\.")[1]);
            return JsonParser.parseString(new String(payload, StandardCharsets.UTF_8)).getAsJsonObject()
                    .get("uid").getAsString();
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The user's data, sync.json until the first upload. POST (a PaintSummaryDraft): hint replaces
     * the count, work and bonus entries replace those of the same paintId or are added, new
     * bonusIdList entries are added.
     */
    private static void sync(HttpExchange ex, String method, String user) throws IOException {
        if (user == null) {
            return;
        }
        JsonObject summary = summaries.get(user);
        if (summary == null) {
            summaries.putIfAbsent(user, data(ex, "sync.json").getAsJsonObject());
            summary = summaries.get(user);
        }
        synchronized (summary) {
            if ("POST".equals(method)) {
                JsonObject draft = JsonParser.parseString(readBody(ex)).getAsJsonObject();
                Map<String, JsonObject> pictures = pictures(ex);
                if (draft.has("hint")) {
                    summary.add("hint", draft.get("hint"));
                }
                putByPaint(summary, "work", draft, pictures);
                putByPaint(summary, "bonus", draft, pictures);
                JsonArray links = summary.getAsJsonArray("bonusIdList");
                for (JsonElement id : draft.has("bonusIdList") ? draft.getAsJsonArray("bonusIdList") : new JsonArray()) {
                    if (!links.contains(id)) {
                        links.add(id);
                    }
                }
            }
            sendOk(ex, summary);
        }
    }

    /** Each uploaded entry of draft[key] in sync's form: its paintId becomes the picture as "paint". */
    private static void putByPaint(JsonObject summary, String key, JsonObject draft, Map<String, JsonObject> pictures) {
        JsonArray list = summary.getAsJsonArray(key);
        for (JsonElement e : draft.has(key) ? draft.getAsJsonArray(key) : new JsonArray()) {
            JsonObject item = e.getAsJsonObject().deepCopy();
            String id = item.remove("paintId").getAsString();
            JsonObject paint = new JsonObject();
            paint.addProperty("@pic", id);
            paint.addProperty("id", id);
            item.add("paint", resolve(paint, pictures));
            for (int i = list.size() - 1; i >= 0; i--) {
                if (id.equals(list.get(i).getAsJsonObject().getAsJsonObject("paint").get("id").getAsString())) {
                    list.remove(i);
                }
            }
            list.add(item);
        }
    }

    private static void signOut(HttpExchange ex) throws IOException {
        String session = session(ex);
        if (session != null) {
            sessions.remove(session);
        }
        ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0");
        sendOk(ex, JsonNull.INSTANCE);
    }

    /**
     * The session's user id with a valid session cookie; otherwise answers 401 and returns null.
     */
    private static String requireSession(HttpExchange ex) throws IOException {
        String session = session(ex);
        String user = session == null ? null : sessions.get(session);
        if (user == null) {
            sendEnvelope(ex, 401, 401, "not signed in", JsonNull.INSTANCE);
        }
        return user;
    }

    private static String session(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies == null) {
            return null;
        }
        for (String header : cookies) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(SESSION_COOKIE)) {
                    return kv[1];
                }
            }
        }
        return null;
    }

    /**
     * PUT to a handed-out upload address keeps the body there and answers its md5 as ETag; GET
     * serves the file kept there.
     */
    private static void upload(HttpExchange ex, String method, String name) throws IOException {
        byte[] stored = uploads.get(name);
        if (stored != null && "PUT".equals(method)) {
            try (InputStream in = ex.getRequestBody()) {
                stored = in.readAllBytes();
            }
            uploads.put(name, stored);
            sendRaw(ex, 200, "text/plain", new byte[0], "\"" + md5(stored) + "\"");
        } else if (stored != null && stored.length > 0) {
            sendRaw(ex, 200, "image/png", stored, "\"" + md5(stored) + "\"");
        } else {
            sendEnvelope(ex, 404, 404, "no such upload", JsonNull.INSTANCE);
        }
    }

    /**
     * A file under files/ with ETag "md5" (the form FileHasher computes for the saved copy).
     */
    private static void serveFile(HttpExchange ex, String name) throws IOException {
        name = decode(name);
        File root = new File(dataDir, "files");
        File file = new File(root, name);
        if (name.contains("..") || !file.isFile()) {
            sendEnvelope(ex, 404, 404, "no such file", JsonNull.INSTANCE);
            return;
        }
        byte[] bytes = Files.readAllBytes(file.toPath());
        String etag = "\"" + md5(bytes) + "\"";
        if (etag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
            ex.getResponseHeaders().set("ETag", etag);
            ex.sendResponseHeaders(304, -1);
            return;
        }
        String type = name.endsWith(".png") ? "image/png"
                : name.endsWith(".jpg") ? "image/jpeg"
                : name.endsWith(".gif") ? "image/gif"
                : name.endsWith(".pdf") ? "application/pdf"
                : "application/octet-stream";
        sendRaw(ex, 200, type, bytes, etag);
    }

    // ------------------------------------------------------------------ data

    private static String base(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null || host.isEmpty() ? HOST + ":" + port : host);
    }

    private static String text(HttpExchange ex, String name) throws IOException {
        File file = new File(dataDir, name);
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        // "@NOW_S@" (quoted): the current time in seconds, e.g. a pack's startTime, so it is running
        return text.replace("@BASE@", base(ex))
                .replace("\"@NOW_S@\"", String.valueOf(System.currentTimeMillis() / 1000L));
    }

    /** A data file with @BASE@ and picture references resolved. */
    private static JsonElement data(HttpExchange ex, String name) throws IOException {
        JsonElement raw = JsonParser.parseString(text(ex, name));
        if (name.equals("pictures.json")) {
            return raw;
        }
        return resolve(raw, pictures(ex));
    }

    private static Map<String, JsonObject> pictures(HttpExchange ex) throws IOException {
        Map<String, JsonObject> map = new LinkedHashMap<>();
        for (JsonElement e : JsonParser.parseString(text(ex, "pictures.json")).getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            map.put(o.get("id").getAsString(), o);
        }
        return map;
    }

    private static JsonElement resolve(JsonElement e, Map<String, JsonObject> pictures) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            String s = e.getAsString();
            if (s.startsWith("@pic:")) {
                JsonObject pic = pictures.get(s.substring(5));
                return pic == null ? JsonNull.INSTANCE : pic.deepCopy();
            }
            return e;
        }
        if (e.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                out.add(resolve(item, pictures));
            }
            return out;
        }
        if (e.isJsonObject()) {
            JsonObject in = e.getAsJsonObject();
            JsonObject out = new JsonObject();
            if (in.has("@pic")) {
                JsonObject pic = pictures.get(in.get("@pic").getAsString());
                if (pic != null) {
                    for (Map.Entry<String, JsonElement> entry : pic.entrySet()) {
                        out.add(entry.getKey(), entry.getValue().deepCopy());
                    }
                }
            }
            for (Map.Entry<String, JsonElement> entry : in.entrySet()) {
                if (!entry.getKey().equals("@pic")) {
                    out.add(entry.getKey(), resolve(entry.getValue(), pictures));
                }
            }
            return out;
        }
        return e;
    }

    // ------------------------------------------------------------------ http helpers

    private static String envelope(int code, String message, JsonElement data) {
        JsonObject status = new JsonObject();
        status.addProperty("code", code);
        status.addProperty("message", message);
        JsonObject root = new JsonObject();
        root.add("status", status);
        root.add("data", data == null ? JsonNull.INSTANCE : data);
        return root.toString();
    }

    private static void sendOk(HttpExchange ex, JsonElement data) throws IOException {
        sendEnvelope(ex, 200, 0, "", data);
    }

    private static void sendEnvelope(HttpExchange ex, int httpCode, int code, String message,
                                     JsonElement data) throws IOException {
        byte[] bytes = envelope(code, message, data).getBytes(StandardCharsets.UTF_8);
        sendRaw(ex, httpCode, "application/json; charset=utf-8", bytes, null);
    }

    private static void sendRaw(HttpExchange ex, int httpCode, String type, byte[] bytes, String etag)
            throws IOException {
        Headers headers = ex.getResponseHeaders();
        headers.set("Content-Type", type);
        if (etag != null) {
            headers.set("ETag", etag);
        }
        boolean head = "HEAD".equals(ex.getRequestMethod());
        ex.sendResponseHeaders(httpCode, head ? -1 : (bytes.length == 0 ? -1 : bytes.length));
        if (!head && bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            map.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
        }
        return map;
    }

    private static String param(JsonObject body, Map<String, String> query, String name, String def) {
        if (body != null && body.has(name) && !body.get(name).isJsonNull()) {
            JsonElement v = body.get(name);
            return v.isJsonPrimitive() ? v.getAsJsonPrimitive().getAsString() : v.toString();
        }
        String v = query.get(name);
        return v == null ? def : v;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static String md5(byte[] bytes) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
