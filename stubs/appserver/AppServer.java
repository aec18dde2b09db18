/*
 * Stand-in for the app's HTTP server (Config.IP, "http://<host>/app"), which can't be had here.
 * It implements, for real with the JDK and Gson, the six endpoints the app calls, keeping its data
 * in one folder:
 *
 *   <folder>/state.json                         draft/print entries and id counters
 *   <folder>/files/<id>_<name>                  uploaded files, served at GET /files/<id>_<name>
 *   <folder>/firmware/<platform>/<version>.bin  firmware image, served at GET /firmware/<platform>/<version>.bin
 *   <folder>/firmware/<platform>/<version>.txt  its release notes ("content"), optional
 *
 * Firmware is given with addFirmware(platform, versionName, content, bytes), or by dropping files
 * in that layout; check_version answers the highest version_name of the platform asked for.
 *
 * Path prefix: every path is served both as is and with a leading "/app", and getBaseUrl() is
 * "http://127.0.0.1:PORT" (no "/app"). So Config's IP may be pointed at either getBaseUrl() or
 * getBaseUrl() + "/app". API paths are matched case-insensitively.
 *
 * Replies are always HTTP 200 with {"code":200|4xx|500, "msg":..., "data":...}; only unknown
 * paths and missing files give HTTP 404. uid/token are taken as sent (uid 0 when missing): there
 * is no login server.
 *
 * Start it alone:  GSON=~/.m2/repository/com/google/code/gson/gson/2.8.9/gson-2.8.9.jar
 *                  javac -cp $GSON -d /tmp/srv stubs/appserver/AppServer.java
 *                  java -cp /tmp/srv:$GSON appserver.AppServer [port (0 = any free)] [data folder]
 * It prints the base URL and runs until killed.
 */
package appserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializer;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppServer {
    private static final String PREFIX = "/app";
    private static final String SAFE_NAME = "[A-Za-z0-9_-][A-Za-z0-9._-]*"; // no "/", no leading "."
    /** JSON as maps/lists; integers of up to 18 digits read as Long, other numbers as Double (overflow written as null). */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls()
            .setObjectToNumberStrategy(in -> { String n = in.nextString(); return n.matches("-?\\d{1,18}") ? (Number) Long.valueOf(n) : Double.valueOf(n); })
            .registerTypeAdapter(Double.class, (JsonSerializer<Double>) (d, t, c) -> d.isNaN() || d.isInfinite() ? JsonNull.INSTANCE : new JsonPrimitive(d))
            .create();

    private final File filesDir, firmwareDir, stateFile;
    private final Object lock = new Object();
    private final Map<String, Object> state;
    private volatile HttpServer server;
    private ExecutorService executor;

    /** Opens (or creates) the data folder; call start(port) to serve it. */
    public AppServer(File dataDir) throws IOException {
        filesDir = new File(dataDir, "files");
        firmwareDir = new File(dataDir, "firmware");
        stateFile = new File(dataDir, "state.json");
        if (!filesDir.isDirectory() && !filesDir.mkdirs()) throw new IOException("cannot create " + filesDir);
        if (!firmwareDir.isDirectory() && !firmwareDir.mkdirs()) throw new IOException("cannot create " + firmwareDir);
        state = stateFile.isFile() ? asMap(parse(new String(Files.readAllBytes(stateFile.toPath()), StandardCharsets.UTF_8)))
                : map("next_id", 1L, "next_file_id", 1L, "entries", new ArrayList<Object>());
    }

    /** Binds 127.0.0.1:port (0 = any free port) and starts serving. */
    public AppServer start(int port) throws IOException {
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.createContext("/", this::serve);
        executor = Executors.newFixedThreadPool(4);
        s.setExecutor(executor);
        s.start();
        server = s;
        return this;
    }

    public void stop() {
        if (server != null) server.stop(0);
        if (executor != null) executor.shutdownNow();
        server = null;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:PORT"; paths work with or without "/app" after it. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    /** Stores a firmware image (and its notes) for a platform, e.g. ("3", "V1.0.3", "fixes", bytes). */
    public void addFirmware(String platform, String versionName, String content, byte[] file) throws IOException {
        if (!platform.matches(SAFE_NAME) || !versionName.matches(SAFE_NAME))
            throw new IllegalArgumentException("platform and versionName must match " + SAFE_NAME);
        File dir = new File(firmwareDir, platform);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("cannot create " + dir);
        Files.write(new File(dir, versionName + ".bin").toPath(), file);
        Files.write(new File(dir, versionName + ".txt").toPath(), (content == null ? "" : content).getBytes(StandardCharsets.UTF_8));
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        AppServer s = new AppServer(new File(args.length > 1 ? args[1] : "appserver-data")).start(port);
        System.out.println(s.getBaseUrl());
        System.out.flush();
    }

    // ---- dispatch ----

    /** A failed request: answered as {"code": code, "msg": msg, "data": {}}. */
    private static final class ApiError extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int code;
        ApiError(int code, String msg) { super(msg); this.code = code; }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith(PREFIX + "/")) path = path.substring(PREFIX.length());
            if (path.startsWith("/files/")) { sendFile(ex, filesDir, path.substring("/files/".length())); return; }
            if (path.startsWith("/firmware/")) { sendFile(ex, firmwareDir, path.substring("/firmware/".length())); return; }
            byte[] body = readAll(ex.getRequestBody());
            Map<String, Object> reply;
            try {
                String api = path.toLowerCase();
                if (api.equals("/upload/app_upload") || api.equals("/upload/upload_files")) {
                    reply = upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
                } else if (api.equals("/print_temp/add_print_data")) {
                    reply = addPrintData(jsonBody(body));
                } else if (api.equals("/print_temp/drafts_list")) {
                    reply = draftsList(jsonBody(body));
                } else if (api.equals("/print_temp/del_drafts")) {
                    reply = delDrafts(jsonBody(body));
                } else if (api.equals("/index/check_version")) {
                    reply = checkVersion(jsonBody(body));
                } else {
                    send(ex, 404, "application/json; charset=utf-8", json(result(404, "no such path: " + path, null)));
                    return;
                }
            } catch (ApiError e) {
                reply = result(e.code, e.getMessage(), map());
            } catch (Exception e) {
                reply = result(500, "server error: " + e, map());
            }
            send(ex, 200, "application/json; charset=utf-8", json(reply));
        } finally {
            ex.close();
        }
    }

    private static Map<String, Object> result(int code, String msg, Object data) {
        return map("code", code, "msg", msg, "data", data);
    }

    private static Map<String, Object> jsonBody(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return map();
        Object v;
        try { v = parse(text); } catch (IllegalArgumentException e) { throw new ApiError(400, "参数错误: " + e.getMessage()); }
        if (v instanceof Map) return asMap(v);
        throw new ApiError(400, "参数错误: body must be a JSON object");
    }

    // ---- endpoints ----

    private Map<String, Object> upload(String contentType, byte[] body) throws IOException {
        String boundary = headerParam(contentType, "boundary");
        if (contentType == null || !contentType.toLowerCase().startsWith("multipart/form-data") || boundary == null)
            throw new ApiError(400, "需要 multipart/form-data 上传");
        Part chosen = null; // the part named "file", else the first part carrying a file name
        for (Part p : parseMultipart(body, boundary)) {
            if (p.filename == null) continue;
            if (chosen == null || ("file".equals(p.name) && !"file".equals(chosen.name))) chosen = p;
        }
        if (chosen == null) throw new ApiError(400, "没有上传文件");
        String original = new File(chosen.filename.replace('\\', '/')).getName();
        synchronized (lock) {
            long id = nextId("next_file_id");
            String name = id + "_" + (original.isEmpty() ? "upload" : original.replaceAll("[^A-Za-z0-9._-]", "_"));
            Files.write(new File(filesDir, name).toPath(), chosen.data);
            save();
            return result(200, "上传成功", map("id", id, "url", getBaseUrl() + "/files/" + name, "name", original, "size", chosen.data.length));
        }
    }

    private Map<String, Object> addPrintData(Map<String, Object> req) throws IOException {
        long uid = toLong(req.get("uid"), 0);
        Object idValue = req.get("id");
        synchronized (lock) {
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
            Map<String, Object> e;
            if (idValue != null && !String.valueOf(idValue).trim().isEmpty()) {
                e = findEntry(toLong(idValue, -1));
                if (e == null || toLong(e.get("uid"), 0) != uid) throw new ApiError(404, "记录不存在");
            } else { // drafts unless told otherwise (the memo/checklist editors send no status)
                e = map("id", nextId("next_id"), "uid", uid, "status", 1L, "create_time", now);
                entries().add(e);
            }
            for (Map.Entry<String, Object> f : req.entrySet()) {
                String k = f.getKey();
                if (!k.equals("id") && !k.equals("create_time") && !k.equals("update_time")) e.put(k, f.getValue());
            }
            e.put("uid", uid);
            e.put("type", toLong(e.get("type"), 0));
            e.put("status", toLong(e.get("status"), 1));
            if (e.get("type_id") != null) e.put("type_id", String.valueOf(e.get("type_id")));
            e.put("update_time", now);
            save();
            return result(200, "保存成功", map("id", e.get("id")));
        }
    }

    private Map<String, Object> draftsList(Map<String, Object> req) {
        long uid = toLong(req.get("uid"), 0), type = toLong(req.get("type"), 0);
        Long status = req.get("status") == null ? null : toLong(req.get("status"), 0);
        long num = Math.max(1, toLong(req.get("num"), 10)), page = Math.max(1, toLong(req.get("page"), 1));
        List<Map<String, Object>> rows = new ArrayList<>();
        synchronized (lock) {
            for (Object o : entries()) {
                Map<String, Object> e = asMap(o);
                if (toLong(e.get("uid"), 0) != uid) continue;
                if (type != 0 && toLong(e.get("type"), 0) != type) continue;
                if (status != null && toLong(e.get("status"), 0) != status) continue;
                Map<String, Object> row = new LinkedHashMap<>(e);
                row.remove("token");
                rows.add(row);
            }
        }
        rows.sort((a, b) -> { // newest first
            int c = String.valueOf(b.get("update_time")).compareTo(String.valueOf(a.get("update_time")));
            return c != 0 ? c : Long.compare(toLong(b.get("id"), 0), toLong(a.get("id"), 0));
        });
        int from = (int) Math.min(rows.size(), (page - 1) * num), to = (int) Math.min(rows.size(), from + num);
        return result(200, "获取成功", new ArrayList<Object>(rows.subList(from, to)));
    }

    private Map<String, Object> delDrafts(Map<String, Object> req) throws IOException {
        long uid = toLong(req.get("uid"), 0);
        List<Long> ids = new ArrayList<>();
        for (String s : String.valueOf(req.get("ids") == null ? "" : req.get("ids")).split(",")) {
            if (s.trim().isEmpty()) continue;
            try { ids.add(Long.parseLong(s.trim())); } catch (NumberFormatException e) { throw new ApiError(400, "ids 有误: " + s); }
        }
        if (ids.isEmpty()) throw new ApiError(400, "请选择要删除的记录");
        int deleted = 0;
        synchronized (lock) {
            for (Iterator<Object> it = entries().iterator(); it.hasNext(); ) {
                Map<String, Object> e = asMap(it.next());
                if (toLong(e.get("uid"), 0) == uid && ids.contains(toLong(e.get("id"), -1))) { it.remove(); deleted++; }
            }
            if (deleted == 0) throw new ApiError(404, "记录不存在");
            save();
        }
        return result(200, "删除成功", map("deleted", deleted));
    }

    private Map<String, Object> checkVersion(Map<String, Object> req) throws IOException {
        String platform = req.get("platform") == null ? "" : String.valueOf(req.get("platform")).trim();
        if (!platform.matches(SAFE_NAME)) throw new ApiError(400, "缺少 platform");
        File[] bins = new File(firmwareDir, platform).listFiles();
        String best = null;
        for (File f : bins == null ? new File[0] : bins) {
            String n = f.getName();
            if (!f.isFile() || !n.endsWith(".bin")) continue;
            String version = n.substring(0, n.length() - 4);
            if (best == null || compareVersions(version, best) > 0) best = version;
        }
        if (best == null) throw new ApiError(404, "暂无固件");
        File bin = new File(firmwareDir, platform + "/" + best + ".bin"), notes = new File(firmwareDir, platform + "/" + best + ".txt");
        return result(200, "获取成功", map("platform", platform, "version_name", best,
                "content", notes.isFile() ? new String(Files.readAllBytes(notes.toPath()), StandardCharsets.UTF_8) : "",
                "file", getBaseUrl() + "/firmware/" + platform + "/" + bin.getName(), "size", bin.length()));
    }

    /** Compares the numbers in two version names ("V1.0.10" > "V1.0.9"), then the text. */
    static int compareVersions(String a, String b) {
        String[] x = a.replaceAll("^\\D+", "").split("\\D+"), y = b.replaceAll("^\\D+", "").split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) return Long.compare(p, q);
        }
        return a.compareTo(b);
    }

    // ---- storage and JSON ----

    @SuppressWarnings("unchecked")
    private List<Object> entries() {
        return (List<Object>) state.get("entries");
    }

    private Map<String, Object> findEntry(long id) {
        for (Object o : entries()) if (toLong(asMap(o).get("id"), -1) == id) return asMap(o);
        return null;
    }

    private long nextId(String key) {
        long n = toLong(state.get(key), 1);
        state.put(key, n + 1);
        return n;
    }

    private void save() throws IOException {
        File tmp = new File(stateFile.getPath() + ".tmp");
        Files.write(tmp.toPath(), json(state));
        Files.move(tmp.toPath(), stateFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** Strict JSON (one value, nothing after it); malformed text gives IllegalArgumentException. */
    static Object parse(String text) {
        try {
            JsonReader r = new JsonReader(new StringReader(text));
            Object v = GSON.getAdapter(Object.class).read(r);
            if (r.peek() != JsonToken.END_DOCUMENT) throw new IOException("trailing characters");
            return v;
        } catch (IOException | RuntimeException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    static byte[] json(Object v) {
        return GSON.toJson(v).getBytes(StandardCharsets.UTF_8);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> asMap(Object o) {
        return (Map<String, Object>) o;
    }

    /** A number, or a number written as text (the app sends "3" as well as 3); def otherwise. */
    static long toLong(Object v, long def) {
        if (v instanceof Number) return ((Number) v).longValue();
        if (v != null) {
            try { return Long.parseLong(String.valueOf(v).trim()); } catch (NumberFormatException ignored) { }
        }
        return def;
    }

    // ---- HTTP helpers ----

    private static void sendFile(HttpExchange ex, File root, String rel) throws IOException {
        File f = new File(root, rel).getCanonicalFile();
        if (rel.isEmpty() || !f.getPath().startsWith(root.getCanonicalPath() + File.separator) || !f.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", ("not found: " + rel).getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = URLConnection.guessContentTypeFromName(f.getName());
        send(ex, 200, type != null ? type : "application/octet-stream", Files.readAllBytes(f.toPath()));
    }

    private static void send(HttpExchange ex, int status, String contentType, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head ? -1 : body.length);
        if (!head) try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** The value of key in a header such as `form-data; name="file"; filename="a.jpg"`. */
    static String headerParam(String header, String key) {
        if (header == null) return null;
        for (String seg : header.split(";(?=(?:[^\"]*\"[^\"]*\")*[^\"]*$)")) {
            int eq = seg.indexOf('=');
            if (eq < 0 || !seg.substring(0, eq).trim().equalsIgnoreCase(key)) continue;
            String v = seg.substring(eq + 1).trim();
            return v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"") ? v.substring(1, v.length() - 1) : v;
        }
        return null;
    }

    static final class Part {
        String name, filename;
        byte[] data;
    }

    /** Splits a multipart/form-data body into parts; part bytes are kept exactly. */
    static List<Part> parseMultipart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break; // closing delimiter
            int headerEnd = indexOf(body, blank, start);
            int end = headerEnd < 0 ? -1 : indexOf(body, next, headerEnd + blank.length);
            if (end < 0) break;
            Part p = new Part();
            for (String line : new String(body, start, headerEnd - start, StandardCharsets.UTF_8).split("\r\n")) {
                if (line.toLowerCase().startsWith("content-disposition:")) {
                    p.name = headerParam(line, "name");
                    p.filename = headerParam(line, "filename");
                }
            }
            p.data = Arrays.copyOfRange(body, headerEnd + blank.length, end);
            parts.add(p);
            pos = end + 2;
        }
        return parts;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(0, from); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) if (hay[i + j] != needle[j]) continue outer;
            return i;
        }
        return -1;
    }
}
