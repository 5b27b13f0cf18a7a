// Stand-in for the app's backend: an in-memory HTTP server (com.sun.net.httpserver) on 127.0.0.1 that
// answers every request of com.fenvato.utils.HttpUtils from what earlier requests stored. Each *Api
// class beside this one serves one area. Run alone: java backend.Backend [port] (default 8080).
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class Backend {

    /** Answers one request with a whole JSON reply. */
    public interface Route {
        JsonObject handle(Req req) throws Exception;
    }

    /** Answers one request with bytes of its own type. */
    public interface RawRoute {
        Raw handle(Req req) throws Exception;
    }

    public static class Raw {
        final int status;
        final String type;
        final byte[] body;

        public Raw(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** Ends a request early with the given reply. */
    public static class Fail extends RuntimeException {
        final JsonObject reply;

        public Fail(JsonObject reply) {
            super(reply.toString());
            this.reply = reply;
        }
    }

    /** A request: its form fields (urlencoded or multipart, and the query) and uploaded files. */
    public static class Req {
        public final Map<String, String> fields = new HashMap<>();
        public final Map<String, byte[]> files = new HashMap<>();
        public final Map<String, String> fileNames = new HashMap<>();

        public String get(String name) {
            String v = fields.get(name);
            return v == null ? "" : v;
        }

        public int getInt(String name) {
            try {
                return (int) Double.parseDouble(get(name));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        public double getDouble(String name) {
            try {
                return Double.parseDouble(get(name));
            } catch (NumberFormatException e) {
                return 0;
            }
        }
    }

    private final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, RawRoute> rawRoutes = new HashMap<>();
    private final Map<String, List<JsonObject>> tables = new HashMap<>();
    /** One id sequence for every table, so that an id names one record of any kind. */
    private int lastId;
    /** token -> user */
    public final Map<String, JsonObject> tokens = new HashMap<>();
    /** mobile -> the SMS code last sent */
    public final Map<String, String> codes = new HashMap<>();
    /** stored name -> bytes of an uploaded file */
    public final Map<String, byte[]> files = new HashMap<>();

    public Backend(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        UserApi.register(this);
        FileApi.register(this);
        CertApi.register(this);
        VehicleApi.register(this);
        DriverApi.register(this);
        GoodsApi.register(this);
        WaybillApi.register(this);
        ESignApi.register(this);
        RatingApi.register(this);
        AccountApi.register(this);
        GasApi.register(this);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("backend.port", 8080);
        Backend b = new Backend(port);
        System.out.println("backend on " + b.url());
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** Serves POST/GET /api/NAME. */
    public void route(String name, Route route) {
        routes.put("/api/" + name, route);
    }

    /** Serves a whole path with bytes of its own. */
    public void raw(String path, RawRoute route) {
        rawRoutes.put(path, route);
    }

    public synchronized List<JsonObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    public synchronized int nextId(String table) {
        return ++lastId;
    }

    /** Adds a row with a new id to a table. */
    public synchronized JsonObject insert(String table, JsonObject row) {
        row.addProperty("id", nextId(table));
        table(table).add(row);
        return row;
    }

    public synchronized JsonObject find(String table, String key, Object value) {
        for (JsonObject row : table(table)) {
            if (row.has(key) && !row.get(key).isJsonNull() && row.get(key).getAsString().equals(String.valueOf(value))) {
                return row;
            }
        }
        return null;
    }

    public synchronized JsonObject byId(String table, int id) {
        return find(table, "id", id);
    }

    /** The user of the request's token, else the request ends with 901. */
    public synchronized JsonObject user(Req req) {
        JsonObject u = tokens.get(req.get("token"));
        if (u == null) throw new Fail(reply(901, "登录已失效，请重新登录", null));
        return u;
    }

    public static JsonObject reply(int status, String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("ret_status", status);
        o.addProperty("ret_msg", msg);
        if (data != null) o.add("ret_data", data);
        return o;
    }

    public static JsonObject ok(JsonElement data) {
        return reply(1, "成功", data);
    }

    public static JsonObject ok() {
        return reply(1, "成功", new JsonObject());
    }

    /** Ends the request with status 0 and the message. */
    public static Fail fail(String msg) {
        return new Fail(reply(0, msg, null));
    }

    /** The lines of a data file beside this class, without blank lines and "#" lines. */
    static List<String> dataLines(String file) {
        try (InputStream in = Backend.class.getResourceAsStream(file)) {
            List<String> lines = new ArrayList<>();
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\r?\n")) {
                if (!line.startsWith("#") && !line.trim().isEmpty()) lines.add(line);
            }
            return lines;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** A page of rows under "list", 0-based pages. */
    public static JsonObject page(List<JsonObject> rows, int pageIndex, int pageSize) {
        JsonArray list = new JsonArray();
        int from = Math.max(0, pageIndex) * Math.max(1, pageSize);
        for (int i = from; i < rows.size() && i < (long) from + pageSize; i++) list.add(rows.get(i));
        JsonObject data = new JsonObject();
        data.add("list", list);
        data.addProperty("total", rows.size());
        return data;
    }

    public static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }

    private void serve(HttpExchange ex) throws IOException {
        byte[] out;
        String type = "application/json; charset=utf-8";
        int status = 200;
        try {
            Req req = parse(ex);
            String path = ex.getRequestURI().getPath();
            RawRoute rr = rawRoutes.get(path);
            Route r = routes.get(path);
            if (rr != null) {
                Raw raw = rr.handle(req);
                status = raw.status;
                type = raw.type;
                out = raw.body;
            } else if (r != null) {
                JsonObject reply;
                try {
                    synchronized (this) {
                        reply = r.handle(req);
                    }
                } catch (Fail f) {
                    reply = f.reply;
                }
                out = reply.toString().getBytes(StandardCharsets.UTF_8);
            } else {
                status = 404;
                out = reply(404, "没有这个接口", null).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req req = new Req();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) form(query, req);
        byte[] body = readAll(ex.getRequestBody());
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/form-data")) {
            multipart(body, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""), req);
        } else if (body.length > 0) {
            form(new String(body, StandardCharsets.UTF_8), req);
        }
        return req;
    }

    private static void form(String text, Req req) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            req.fields.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String boundary, Req req) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length + 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0 || start >= body.length) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headEnd + 4, next - 2);
            String name = attr(head, "name");
            String fileName = attr(head, "filename");
            if (fileName != null) {
                req.files.put(name, content);
                req.fileNames.put(name, fileName);
            } else if (name != null) {
                req.fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(key + "=\"");
        if (i < 0) return null;
        int s = i + key.length() + 2;
        return head.substring(s, head.indexOf('"', s));
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = from; i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toByteArray();
    }
}
