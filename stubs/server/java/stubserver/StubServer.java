// A stand-in for the app's backend, which can't be had: a small HTTP server with in-memory state,
// seeded from stubs/server/*.json, answering the app's requests in its {error_code, info, data} envelope.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StubServer {

    public interface Handler {
        Object handle(Req r) throws ApiError;
    }

    private static final Gson GSON = new Gson();

    private final HttpServer http;
    private final Map<String, Handler> routes = new HashMap<>();
    /** GET pages by their first path segment: a maker of the page from the rest of the path (null: none). */
    private final Map<String, Function<String, String>> pages = new HashMap<>();
    private final JsonObject state = new JsonObject();
    private final List<byte[]> uploads = new ArrayList<>();
    /** Verification codes by mobile; stands in for the SMS. */
    final Map<String, String> codes = new HashMap<>();

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        loadData();
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newSingleThreadExecutor());
        Accounts.register(this);
        Meetings.register(this);
        Content.register(this);
        Cases.register(this);
    }

    public static StubServer start(int port) {
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
        System.out.println(s.baseUrl());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    /** The last verification code issued for a mobile (null if none). */
    public synchronized String codeFor(String mobile) {
        return codes.get(mobile);
    }

    void route(String path, Handler h) {
        routes.put(path, h);
    }

    void pageRoute(String segment, Function<String, String> page) {
        pages.put(segment, page);
    }

    // ---- state ----

    private void loadData() throws IOException {
        File dir = new File(System.getProperty("stub.data", "stubs/server"));
        File[] files = dir.listFiles((d, n) -> n.endsWith(".json"));
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            // Seeded picture and video addresses are written "{server}files/...": this server's own.
            String text = Files.readString(f.toPath()).replace("{server}", baseUrl());
            // Seeded dates relative to today keep the calendar current: "{today+N}" is N days from
            // today, "{month+N:D}" day D of the month N months from now.
            Matcher date = Pattern.compile("\\{(today|month)([+-]\\d+)(?::(\\d+))?}").matcher(text);
            StringBuilder seed = new StringBuilder();
            while (date.find()) {
                int n = Integer.parseInt(date.group(2));
                LocalDate d = date.group(1).equals("today") ? LocalDate.now().plusDays(n)
                        : LocalDate.now().plusMonths(n).withDayOfMonth(Integer.parseInt(date.group(3)));
                date.appendReplacement(seed, d.toString());
            }
            date.appendTail(seed);
            JsonObject o = JsonParser.parseString(seed.toString()).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : o.entrySet()) state.add(e.getKey(), e.getValue());
        }
    }

    /** A table of the server's state (the tests read it too). */
    public synchronized JsonArray table(String name) {
        if (!state.has(name)) state.add(name, new JsonArray());
        return state.getAsJsonArray(name);
    }

    /** A fresh numeric id for a table: the largest "id" (or "userid") + 1. */
    String nextId(String table) {
        long max = 0;
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            String id = o.has("id") ? o.get("id").getAsString() : o.has("userid") ? o.get("userid").getAsString() : "0";
            max = Math.max(max, Long.parseLong(id));
        }
        return String.valueOf(max + 1);
    }

    JsonObject find(String table, String key, String value) {
        for (JsonElement e : table(table)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equals(value)) return o;
        }
        return null;
    }

    /** A row's value as a string, "" when absent. */
    static String str(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : "";
    }

    /** Rows of one page, 10 a page, page 1 first. */
    JsonArray page(JsonArray rows, int page) {
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * 10; i >= 0 && i < rows.size() && i < page * 10; i++) out.add(rows.get(i));
        return out;
    }

    /** Keeps the bytes and answers the URL they are served from. */
    String saveUpload(Upload u) {
        uploads.add(u.bytes);
        String name = u.filename == null ? "" : u.filename;
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.') + 1) : "bin";
        return baseUrl() + "files/" + uploads.size() + "." + ext;
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        // The raw target: "//User/myFans" would parse as an authority "User" plus path "/myFans".
        String path = ex.getRequestURI().toString().replaceFirst("[?#].*", "").replaceAll("/+", "/").replaceFirst("^/", "");
        path = URLDecoder.decode(path, StandardCharsets.UTF_8);
        if (path.startsWith("files/") && ex.getRequestMethod().equals("GET")) {
            serveFile(ex, path.substring(6));
            return;
        }
        Function<String, String> page = pages.get(path.replaceFirst("/.*", ""));
        if (page != null && path.contains("/") && ex.getRequestMethod().equals("GET")) {
            String html;
            synchronized (this) {
                html = page.apply(path.substring(path.indexOf('/') + 1));
            }
            if (html == null) {
                ex.sendResponseHeaders(404, -1);
                ex.close();
            } else {
                send(ex, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        byte[] body = ex.getRequestBody().readAllBytes();
        JsonObject out = new JsonObject();
        synchronized (this) {
            Handler h = routes.get(path);
            try {
                if (h == null) throw new ApiError(404, "no such method");
                Req r = new Req(ex.getRequestURI().getRawQuery(), ex.getRequestHeaders().getFirst("Content-Type"), body);
                Object data = h.handle(r);
                out.addProperty("error_code", 0);
                out.addProperty("info", "ok");
                out.add("data", data == null ? new JsonObject() : GSON.toJsonTree(data));
            } catch (ApiError e) {
                out.addProperty("error_code", e.code);
                out.addProperty("info", e.info);
                out.add("data", new JsonObject());
            } catch (RuntimeException e) {
                e.printStackTrace();
                out.addProperty("error_code", 500);
                out.addProperty("info", String.valueOf(e));
                out.add("data", new JsonObject());
            }
        }
        System.out.println(ex.getRequestMethod() + " " + path + " " + out.get("error_code"));
        send(ex, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void serveFile(HttpExchange ex, String name) throws IOException {
        int n;
        try {
            n = Integer.parseInt(name.substring(0, name.indexOf('.')));
        } catch (RuntimeException e) {
            n = 0;
        }
        byte[] bytes;
        synchronized (this) {
            bytes = n >= 1 && n <= uploads.size() ? uploads.get(n - 1) : null;
        }
        if (bytes == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        String ext = name.substring(name.indexOf('.') + 1).toLowerCase();
        String type = ext.equals("png") ? "image/png" : ext.equals("jpg") || ext.equals("jpeg") ? "image/jpeg"
                : ext.equals("gif") ? "image/gif" : "application/octet-stream";
        send(ex, type, bytes);
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    // ---- request parsing, used by Req ----

    static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    static void parseJson(String s, Map<String, String> into) {
        for (Map.Entry<String, JsonElement> e : JsonParser.parseString(s).getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonNull()) continue;
            into.put(e.getKey(), v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() ? v.getAsString() : v.toString());
        }
    }

    /** Splits a multipart/form-data body: text parts into params, file parts into files. */
    static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, Upload> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2); // CRLF before the boundary
            String name = headerParam(head, "name");
            String filename = headerParam(head, "filename");
            if (filename != null) {
                Upload u = new Upload();
                u.filename = filename;
                u.bytes = content;
                files.put(name, u);
            } else if (name != null) {
                params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        Matcher m = Pattern.compile("[;\\s]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
