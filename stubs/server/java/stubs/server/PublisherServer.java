/*
 * Stand-in for the publisher's distribution server (the "reader/3" API the app talks to), for tests
 * and local runs only. It is not part of the app. It binds to 127.0.0.1 on a free port and serves
 * the sample project folder stubs/server/project/ (project.json, resources/, content/, art/; menu-project.json is a
 * second project, with the hamburger menu and an offline-able collection, over the same files),
 * working every answer out from those files.
 *
 * Every error answer is JSON {"error": text} with the same text as the HTTP reason phrase.
 *
 * Endpoint table. Every call also carries the app's base values (see TWXRetrofitBase.getBaseValues:
 * udid, app_id, app_version, device_model, os_version, platform, include_unpublished, ...), as
 * query parameters on GET and as form fields on POST. {base} is baseUrl(). JSON keys are the
 * field names of the app's models (plain Gson); "{server}" in project.json becomes baseUrl().
 *
 * GET  /reader/3/application      app_key, token (entitlement token, may be empty), with_relations=1,
 *                                 include_unpublished=0|1, custom_*, purchases
 *      200 {"project":{TWXProject}, "collections":[TWXCollection], "items":[TWXContentItem],
 *           "collectionStyles":[..], "itemStyles":[..], "fonts":[{"id","fontType","checksum"}],
 *           "durations":[..], "entitlements":{"token"} (only for a token the server knows)}
 *      with ETag; If-None-Match equal -> 304; unknown app_key -> 404 {"error":"Invalid app key"}.
 *      Items with "published": false are sent only with include_unpublished=1. A known token makes
 *      the collections it grants, and their items, free.
 * GET  /reader/3/resources        app_key, installed_fonts (comma separated checksums)
 *      200 application/zip with custom-fonts/<id>.<type> (less installed ones), images/*,
 *      content-templates/*.html; ETag; If-None-Match equal -> 304; unknown app_key -> 404.
 * GET  /reader/3/download-uri     app_key, item_id
 *      200 {"url":"{base}/reader/3/download/<app_key>/<item_id>/v<contentVersion>"};
 *      unknown key or item, or an item without content -> 404 {"error":"Unknown content item"}.
 * GET  /reader/3/download/<app_key>/<item_id>/v<version>   header Range: bytes=N- (optional)
 *      200 or 206 (Content-Range): a zip of the item's content folder for article,
 *      indesign-article and embedded-webviewer (index.html, index.json, publication[_WxH].xml and
 *      their files), the raw file for pdf, image and movie; 404 unknown; 416 range past the end.
 * GET  /reader/3/download-art/<file>      placeholder art (PNG) named in project.json.
 * GET  /reader/3/search           app_key, q, device_type
 *      200 {"items":["<item id>", ...]} ranked by how often the query words (as word prefixes) occur
 *      in title, name and text values; 404 {"error":"Invalid app key"}.
 * GET  /reader/3/search-database  app_key
 *      200 an SQLite file with FTS4 table search_index(ContentItemUUID, Title, Text), one row per
 *      published item; ETag; If-None-Match equal -> 304; unknown app_key -> 404.
 * POST /reader/3/register-push-token   push_token, app_key, project_id
 *      200 {"result":"ok"}; bad input -> 200 {"result":"error","error":"..."} (RegisterModel).
 * POST /reader/3/register-test-device  app_key (+ udid from the base values)
 *      200 {"result":"ok"}; bad input -> 200 {"result":"error","error":"..."}.
 * POST /reader/3/purchase         purchases (JSON array of {"product_identifier","purchased_on",
 *                                 "receipt","auto_renewal"?}), app_key, project_id
 *      200 {"result":"ok"}; bad input -> 400 {"error":"..."}.
 * POST /reader/3/report-a-problem to, email, message, log, include_log, ticket_id, subject, app_key
 *      200 {"result":"ok"}; empty message -> 400 {"error":"..."}.
 * POST /reader/3/analytics-submit JSON body {base values, "analyticsData", "appKey", "uuid"}
 *      200 {"result":"ok"}; not JSON, unknown appKey or no analyticsData -> 400 {"error":"..."}.
 * GET  /entitlements/<app_key>?do=signin_form|signin_succeeded|signin_error   small HTML pages
 *      (the form sends do=signin, username, password by GET; the app turns that into the POST).
 * POST /entitlements/<app_key>?do=signin   form: username, password, udid, app_id, ...
 *      200 {"token":"..."} for a known user; 401 {"error":"Invalid username or password"}.
 *
 * What was stored can be read with stored(kind): "push-tokens", "test-devices", "purchases",
 * "problem-reports", "analytics", "sign-ins".
 */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class PublisherServer {

    private static final String API = "/reader/3/";
    private static final List<String> ZIPPED_TYPES = Arrays.asList("article", "indesign-article", "embedded-webviewer");

    private final Path folder;
    private final JsonObject data;
    private final String appKey;
    private final Map<String, List<Map<String, String>>> stored = new ConcurrentHashMap<>();
    private final Map<String, byte[]> cache = new ConcurrentHashMap<>();
    private ServerSocket server;
    private ExecutorService executor;

    /** Serves stubs/server/project/ as found from the working directory (the project root). */
    public PublisherServer() throws IOException {
        this(Paths.get("stubs", "server", "project"));
    }

    public PublisherServer(Path projectFolder) throws IOException {
        this(projectFolder, "project.json");
    }

    /** Serves another project file of the folder (e.g. "menu-project.json"), sharing its content, art and resources. */
    public PublisherServer(Path projectFolder, String projectFile) throws IOException {
        folder = projectFolder;
        data = JsonParser.parseString(new String(Files.readAllBytes(folder.resolve(projectFile)), StandardCharsets.UTF_8)).getAsJsonObject();
        appKey = data.getAsJsonObject("project").get("id").getAsString();
    }

    public PublisherServer start() throws IOException {
        server = new ServerSocket();
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0));
        executor = Executors.newCachedThreadPool();
        executor.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    executor.execute(() -> serve(socket));
                } catch (IOException closed) {
                    return;
                }
            }
        });
        return this;
    }

    public void stop() {
        try {
            if (server != null) server.close();
        } catch (IOException ignored) {
        }
        if (executor != null) executor.shutdownNow();
    }

    public int port() {
        return server.getLocalPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The API base the app's TWXRetrofitBase is pointed at. */
    public String apiUrl() {
        return baseUrl() + API;
    }

    public String appKey() {
        return appKey;
    }

    public List<Map<String, String>> stored(String kind) {
        return stored.getOrDefault(kind, Collections.emptyList());
    }

    private void store(String kind, Map<String, String> values) {
        stored.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>()).add(values);
    }

    // ---- dispatch

    private void serve(Socket socket) {
        try (Socket s = socket) {
            handle(new Exchange(s));
        } catch (IOException ignored) {
            // the client went away
        }
    }

    private void handle(Exchange ex) throws IOException {
        try {
            String path = ex.path;
            Map<String, String> p = params(ex);
            // Methods compare ignoring case, though HTTP method names are case-sensitive, so
            // "post" counts as POST here.
            boolean post = "POST".equalsIgnoreCase(ex.method);
            if (path.startsWith("/entitlements/")) {
                entitlements(ex, path.substring("/entitlements/".length()), p, post);
                return;
            }
            if (!path.startsWith(API)) {
                json(ex, 404, error("Not found"));
                return;
            }
            String call = path.substring(API.length());
            // Calls listed as GET answer to any method, and a POST-only call reached by another
            // method falls through to 404, where HTTP's status for a method that a known path
            // refuses is 405.
            if (call.startsWith("download/")) download(ex, call.substring("download/".length()));
            else if (call.startsWith("download-art/")) art(ex, call.substring("download-art/".length()));
            else if (call.equals("application")) application(ex, p);
            else if (call.equals("resources")) resources(ex, p);
            else if (call.equals("download-uri")) downloadUri(ex, p);
            else if (call.equals("search")) search(ex, p);
            else if (call.equals("search-database")) searchDatabase(ex, p);
            else if (call.equals("register-push-token") && post) registerPushToken(ex, p);
            else if (call.equals("register-test-device") && post) registerTestDevice(ex, p);
            else if (call.equals("purchase") && post) purchase(ex, p);
            else if (call.equals("report-a-problem") && post) reportAProblem(ex, p);
            else if (call.equals("analytics-submit") && post) analytics(ex, p);
            else json(ex, 404, error("Not found"));
        } catch (Exception e) {
            json(ex, 500, error(String.valueOf(e.getMessage())));
        }
    }

    // ---- application

    private void application(Exchange ex, Map<String, String> p) throws IOException {
        if (!appKey.equals(p.get("app_key"))) {
            json(ex, 404, error("Invalid app key"));
            return;
        }
        boolean unpublished = "1".equals(p.get("include_unpublished")) || "true".equalsIgnoreCase(p.get("include_unpublished"));
        JsonObject user = userByToken(p.get("token"));
        Set<String> granted = new HashSet<>();
        if (user != null) user.getAsJsonArray("grants").forEach(g -> granted.add(g.getAsString()));

        JsonObject out = new JsonObject();
        out.add("project", data.getAsJsonObject("project").deepCopy());
        JsonArray collections = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("collections")) {
            JsonObject c = e.getAsJsonObject().deepCopy();
            c.addProperty("projectId", appKey);
            if (granted.contains(c.get("id").getAsString())) c.addProperty("isFree", true);
            collections.add(c);
        }
        out.add("collections", collections);
        JsonArray items = new JsonArray();
        for (JsonObject i : items(unpublished)) {
            JsonObject item = i.deepCopy();
            item.remove("published");
            item.remove("content");
            item.addProperty("projectId", appKey);
            for (String flag : new String[]{"isFree", "showInToc", "showInBrowse", "showInDetail", "hasContent"}) {
                if (!item.has(flag)) item.addProperty(flag, true);
            }
            if (granted.contains(str(item, "collectionId"))) item.addProperty("isFree", true);
            if (i.has("content")) item.addProperty("contentSize", content(i).length);
            items.add(item);
        }
        out.add("items", items);
        out.add("collectionStyles", withProject(data.getAsJsonArray("collectionStyles")));
        out.add("itemStyles", withProject(data.getAsJsonArray("itemStyles")));
        out.add("durations", withProject(data.getAsJsonArray("durations")));
        JsonArray fonts = new JsonArray();
        for (Path font : list(folder.resolve("resources/custom-fonts"))) {
            JsonObject f = new JsonObject();
            String name = font.getFileName().toString();
            f.addProperty("id", name.substring(0, name.lastIndexOf('.')));
            f.addProperty("fontType", name.substring(name.lastIndexOf('.') + 1));
            f.addProperty("checksum", md5(Files.readAllBytes(font)));
            f.addProperty("projectId", appKey);
            fonts.add(f);
        }
        out.add("fonts", fonts);
        if (user != null) {
            JsonObject entitlements = new JsonObject();
            entitlements.addProperty("token", user.get("token").getAsString());
            out.add("entitlements", entitlements);
        }
        String body = new Gson().toJson(out).replace("{server}", baseUrl());
        withETag(ex, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    private List<JsonObject> items(boolean unpublished) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("items")) {
            JsonObject i = e.getAsJsonObject();
            if (unpublished || !i.has("published") || i.get("published").getAsBoolean()) list.add(i);
        }
        return list;
    }

    private JsonObject item(String id) {
        for (JsonObject i : items(true)) if (i.get("id").getAsString().equals(id)) return i;
        return null;
    }

    private JsonArray withProject(JsonArray array) {
        JsonArray copy = array.deepCopy();
        copy.forEach(e -> e.getAsJsonObject().addProperty("projectId", appKey));
        return copy;
    }

    // ---- resource pack

    private void resources(Exchange ex, Map<String, String> p) throws IOException {
        if (!appKey.equals(p.get("app_key"))) {
            json(ex, 404, error("Invalid app key"));
            return;
        }
        Set<String> installed = new HashSet<>(Arrays.asList(p.getOrDefault("installed_fonts", "").split(",")));
        Map<String, byte[]> entries = new LinkedHashMap<>();
        for (String dir : new String[]{"custom-fonts", "images", "content-templates"}) {
            for (Path f : list(folder.resolve("resources").resolve(dir))) {
                byte[] bytes = Files.readAllBytes(f);
                if (dir.equals("custom-fonts") && installed.contains(md5(bytes))) continue;
                entries.put(dir + "/" + f.getFileName(), bytes);
            }
        }
        withETag(ex, "application/zip", zip(entries));
    }

    // ---- downloads

    private void downloadUri(Exchange ex, Map<String, String> p) throws IOException {
        JsonObject item = appKey.equals(p.get("app_key")) ? item(p.get("item_id")) : null;
        if (item == null || !item.has("content")) {
            json(ex, 404, error("Unknown content item"));
            return;
        }
        JsonObject out = new JsonObject();
        out.addProperty("url", apiUrl() + "download/" + appKey + "/" + str(item, "id") + "/v" + item.get("contentVersion").getAsLong());
        json(ex, 200, out);
    }

    private void download(Exchange ex, String rest) throws IOException {
        String[] parts = rest.split("/");
        JsonObject item = parts.length == 3 && parts[0].equals(appKey) ? item(parts[1]) : null;
        if (item == null || !item.has("content") || !parts[2].equals("v" + item.get("contentVersion").getAsLong())) {
            json(ex, 404, error("Unknown content item"));
            return;
        }
        String type = str(item, "contentType");
        String mime = ZIPPED_TYPES.contains(type) ? "application/zip"
                : "pdf".equals(type) ? "application/pdf" : "movie".equals(type) ? "video/mp4" : "image/png";
        ranged(ex, mime, content(item));
    }

    /** The bytes an item downloads as: its folder zipped, or its file as is; built once. */
    private byte[] content(JsonObject item) throws IOException {
        String key = "content:" + str(item, "id");
        byte[] bytes = cache.get(key);
        if (bytes == null) {
            Path path = folder.resolve("content").resolve(str(item, "content"));
            if (Files.isDirectory(path)) {
                Map<String, byte[]> entries = new LinkedHashMap<>();
                try (Stream<Path> files = Files.walk(path)) {
                    for (Path f : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                        entries.put(path.relativize(f).toString().replace('\\', '/'), Files.readAllBytes(f));
                    }
                }
                bytes = zip(entries);
            } else {
                bytes = Files.readAllBytes(path);
            }
            cache.put(key, bytes);
        }
        return bytes;
    }

    private void art(Exchange ex, String name) throws IOException {
        Path f = folder.resolve("art").resolve(name).normalize();
        if (!f.startsWith(folder.resolve("art")) || !Files.isRegularFile(f)) {
            json(ex, 404, error("Not found"));
            return;
        }
        ranged(ex, "image/png", Files.readAllBytes(f));
    }

    private void ranged(Exchange ex, String mime, byte[] bytes) throws IOException {
        String range = ex.header("Range");
        ex.responseHeaders.put("Accept-Ranges", "bytes");
        ex.responseHeaders.put("Content-Type", mime);
        if (range != null && range.startsWith("bytes=")) {
            String[] se = range.substring(6).split("-", -1);
            // Only bytes=N- and bytes=N-M are understood: a suffix range such as bytes=-500 or a
            // list such as bytes=0-9,20-29 throws here, and handle answers 500 with the exception
            // text, where an HTTP server answers with the last 500 bytes, the parts, or the whole
            // file.
            int start = Integer.parseInt(se[0].trim());
            int end = se[1].trim().isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(se[1].trim()), bytes.length - 1);
            // A start past the end, e.g. bytes=5000- on 4000 bytes, gives 416 as HTTP does; a
            // reversed range such as bytes=10-5 also gives 416 here, where HTTP says to ignore the
            // Range header and answer 200.
            if (start >= bytes.length || start > end) {
                ex.responseHeaders.put("Content-Range", "bytes */" + bytes.length);
                send(ex, 416, new byte[0]);
                return;
            }
            ex.responseHeaders.put("Content-Range", "bytes " + start + "-" + end + "/" + bytes.length);
            send(ex, 206, Arrays.copyOfRange(bytes, start, end + 1));
            return;
        }
        send(ex, 200, bytes);
    }

    // ---- search

    private void search(Exchange ex, Map<String, String> p) throws IOException {
        if (!appKey.equals(p.get("app_key"))) {
            json(ex, 404, error("Invalid app key"));
            return;
        }
        List<String> terms = words(p.getOrDefault("q", ""));
        Map<String, Integer> scores = new LinkedHashMap<>();
        for (JsonObject item : items(false)) {
            List<String> title = words(str(item, "title"));
            List<String> rest = words(str(item, "name") + " " + texts(item));
            int score = 0;
            for (String term : terms) {
                score += 3 * title.stream().filter(w -> w.startsWith(term)).count();
                score += rest.stream().filter(w -> w.startsWith(term)).count();
            }
            if (score > 0) scores.put(str(item, "id"), score);
        }
        JsonArray ids = new JsonArray();
        scores.entrySet().stream().sorted((a, b) -> b.getValue() - a.getValue()).forEach(e -> ids.add(e.getKey()));
        JsonObject out = new JsonObject();
        out.add("items", ids);
        json(ex, 200, out);
    }

    private void searchDatabase(Exchange ex, Map<String, String> p) throws Exception {
        if (!appKey.equals(p.get("app_key"))) {
            json(ex, 404, error("Invalid app key"));
            return;
        }
        byte[] db = cache.get("search-db");
        if (db == null) {
            Path file = Files.createTempFile("search", ".sqlite");
            Files.delete(file);
            try (Connection c = DriverManager.getConnection("jdbc:sqlite:" + file)) {
                try (Statement s = c.createStatement()) {
                    s.execute("CREATE VIRTUAL TABLE search_index USING fts4(ContentItemUUID, Title, Text, notindexed=ContentItemUUID)");
                }
                try (PreparedStatement insert = c.prepareStatement("INSERT INTO search_index (ContentItemUUID, Title, Text) VALUES (?, ?, ?)")) {
                    for (JsonObject item : items(false)) {
                        insert.setString(1, str(item, "id"));
                        insert.setString(2, str(item, "title"));
                        insert.setString(3, str(item, "name") + " " + texts(item));
                        insert.executeUpdate();
                    }
                }
            }
            db = Files.readAllBytes(file);
            Files.delete(file);
            cache.put("search-db", db);
        }
        withETag(ex, "application/x-sqlite3", db);
    }

    private static String texts(JsonObject item) {
        if (!item.has("text")) return "";
        return item.getAsJsonObject("text").entrySet().stream().map(e -> e.getValue().getAsString()).collect(Collectors.joining(" "));
    }

    private static List<String> words(String text) {
        return Arrays.stream(text.toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")).filter(w -> !w.isEmpty()).collect(Collectors.toList());
    }

    // ---- registrations, receipts, reports, analytics

    private void registerPushToken(Exchange ex, Map<String, String> p) throws IOException {
        if (!appKey.equals(p.get("app_key"))) registerResult(ex, "Invalid app key");
        else if (isEmpty(p.get("push_token"))) registerResult(ex, "Missing push token");
        else {
            store("push-tokens", p);
            registerResult(ex, null);
        }
    }

    private void registerTestDevice(Exchange ex, Map<String, String> p) throws IOException {
        if (!appKey.equals(p.get("app_key"))) registerResult(ex, "Invalid app key");
        else if (isEmpty(p.get("udid"))) registerResult(ex, "Missing device id");
        else {
            store("test-devices", p);
            registerResult(ex, null);
        }
    }

    private void registerResult(Exchange ex, String error) throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("result", error == null ? "ok" : "error");
        if (error != null) out.addProperty("error", error);
        json(ex, 200, out);
    }

    private void purchase(Exchange ex, Map<String, String> p) throws IOException {
        if (!appKey.equals(p.get("app_key"))) {
            json(ex, 400, error("Invalid app key"));
            return;
        }
        JsonArray receipts;
        try {
            receipts = JsonParser.parseString(p.getOrDefault("purchases", "")).getAsJsonArray();
        } catch (RuntimeException e) {
            json(ex, 400, error("purchases is not a JSON array"));
            return;
        }
        for (JsonElement r : receipts) {
            if (!r.isJsonObject() || isEmpty(str(r.getAsJsonObject(), "product_identifier"))) {
                json(ex, 400, error("A purchase has no product_identifier"));
                return;
            }
        }
        for (JsonElement r : receipts) {
            Map<String, String> receipt = new LinkedHashMap<>();
            receipt.put("udid", p.get("udid"));
            r.getAsJsonObject().entrySet().forEach(e -> receipt.put(e.getKey(), e.getValue().getAsString()));
            store("purchases", receipt);
        }
        json(ex, 200, ok());
    }

    private void reportAProblem(Exchange ex, Map<String, String> p) throws IOException {
        if (isEmpty(p.get("message"))) {
            json(ex, 400, error("The report is empty"));
            return;
        }
        store("problem-reports", p);
        json(ex, 200, ok());
    }

    private void analytics(Exchange ex, Map<String, String> p) throws IOException {
        JsonObject body;
        try {
            body = JsonParser.parseString(p.getOrDefault("", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            json(ex, 400, error("The body is not a JSON object"));
            return;
        }
        if (!appKey.equals(str(body, "appKey"))) json(ex, 400, error("Invalid app key"));
        else if (!body.has("analyticsData") || body.get("analyticsData").isJsonNull()) json(ex, 400, error("No analyticsData"));
        else {
            Map<String, String> entry = new LinkedHashMap<>();
            entry.put("uuid", str(body, "uuid"));
            entry.put("analyticsData", body.get("analyticsData").toString());
            store("analytics", entry);
            json(ex, 200, ok());
        }
    }

    // ---- entitlements

    private void entitlements(Exchange ex, String key, Map<String, String> p, boolean post) throws IOException {
        if (!appKey.equals(key)) {
            json(ex, 404, error("Invalid app key"));
            return;
        }
        String action = p.getOrDefault("do", "");
        if (post && action.equals("signin")) {
            for (JsonElement e : data.getAsJsonArray("users")) {
                JsonObject u = e.getAsJsonObject();
                if (str(u, "username").equalsIgnoreCase(p.getOrDefault("username", "")) && str(u, "password").equals(p.get("password"))) {
                    Map<String, String> signIn = new LinkedHashMap<>(p);
                    signIn.remove("password");
                    store("sign-ins", signIn);
                    JsonObject out = new JsonObject();
                    out.addProperty("token", str(u, "token"));
                    json(ex, 200, out);
                    return;
                }
            }
            json(ex, 401, error("Invalid username or password"));
            return;
        }
        String page;
        if (action.equals("signin_succeeded")) page = "<p>You are signed in.</p><p><a href=\"tp-close://\">Close</a></p>";
        else if (action.equals("signin_error")) page = "<p>" + html(p.getOrDefault("error", "")) + "</p>" + form(key);
        else page = form(key);
        byte[] body = ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>Sign in</title></head><body>" + page + "</body></html>").getBytes(StandardCharsets.UTF_8);
        ex.responseHeaders.put("Content-Type", "text/html; charset=utf-8");
        send(ex, 200, body);
    }

    private String form(String key) {
        return "<form method=\"get\" action=\"" + baseUrl() + "/entitlements/" + key + "\"><input type=\"hidden\" name=\"do\" value=\"signin\">"
                + "<p><input name=\"username\" type=\"email\" placeholder=\"E-mail\"></p><p><input name=\"password\" type=\"password\" placeholder=\"Password\"></p>"
                + "<p><button type=\"submit\">Sign in</button></p></form>";
    }

    private JsonObject userByToken(String token) {
        if (isEmpty(token)) return null;
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (token.equals(str(e.getAsJsonObject(), "token"))) return e.getAsJsonObject();
        }
        return null;
    }

    // ---- HTTP helpers

    /** Query parameters plus form fields; a body that is not a form is kept under the key "". */
    private static Map<String, String> params(Exchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        decode(ex.query, p);
        byte[] body = ex.body;
        if (body.length > 0) {
            String type = String.valueOf(ex.header("Content-Type"));
            String text = new String(body, StandardCharsets.UTF_8);
            if (type.startsWith("application/x-www-form-urlencoded")) decode(text, p);
            else p.put("", text);
        }
        return p;
    }

    private static void decode(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(k, v);
        }
    }

    /** Answers 304 when If-None-Match names the ETag of these bytes, else 200 with the ETag. */
    private void withETag(Exchange ex, String mime, byte[] bytes) throws IOException {
        String etag = "\"" + md5(bytes) + "\"";
        ex.responseHeaders.put("ETag", etag);
        ex.responseHeaders.put("Cache-Control", "no-cache");
        String ifNoneMatch = ex.header("If-None-Match");
        // Only exact strong tags match: "*" and weak forms such as W/"..." never do, though HTTP's
        // If-None-Match matches "*" against any existing representation and compares tags weakly.
        if (ifNoneMatch != null && Arrays.stream(ifNoneMatch.split(",")).map(String::trim).anyMatch(etag::equals)) {
            send(ex, 304, null);
            return;
        }
        ex.responseHeaders.put("Content-Type", mime);
        send(ex, 200, bytes);
    }

    /** An error answer also carries its text as the reason phrase (the app's download jobs read that). */
    private static void json(Exchange ex, int code, JsonObject body) throws IOException {
        ex.responseHeaders.put("Content-Type", "application/json; charset=utf-8");
        String reason = code >= 400 && body.has("error") ? body.get("error").getAsString() : null;
        send(ex, code, reason, body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(Exchange ex, int code, byte[] body) throws IOException {
        send(ex, code, null, body);
    }

    private static void send(Exchange ex, int code, String reason, byte[] body) throws IOException {
        ex.send(code, reason != null ? reason : code == 200 ? "OK" : code == 206 ? "Partial Content" : code == 304 ? "Not Modified"
                : code == 401 ? "Unauthorized" : code == 404 ? "Not Found" : code == 416 ? "Range Not Satisfiable" : "Error", body);
    }

    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("error", message);
        return o;
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("result", "ok");
        return o;
    }

    private static byte[] zip(Map<String, byte[]> entries) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                ZipEntry entry = new ZipEntry(e.getKey());
                entry.setTime(1704067200000L); // fixed, so the same files give the same bytes and ETag
                zip.putNextEntry(entry);
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static List<Path> list(Path dir) throws IOException {
        if (!Files.isDirectory(dir)) return Collections.emptyList();
        try (Stream<Path> files = Files.list(dir)) {
            return files.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
