/*
 * Stand-in for the publisher's content server that the app talks to through Retrofit
 * (API and JSON as in the project contract). It serves the data in stubs/server/catalogue.json
 * and the media in stubs/server/files/, and counts likes, views and downloads in memory only.
 * Relative "files/..." URLs in the data are answered as absolute URLs on this server's address.
 */
package stub.contentserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ContentServer {
    private final int port;
    private final File files;
    private final JsonObject data;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private HttpServer server;
    private ExecutorService pool;

    public ContentServer(int port, File dir) {
        this.port = port;
        this.files = new File(dir, "files");
        try (Reader r = new InputStreamReader(new FileInputStream(new File(dir, "catalogue.json")), UTF_8)) {
            data = new JsonParser().parse(r).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newFixedThreadPool(4);
        server.setExecutor(pool);
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            pool.shutdownNow();
            server = null;
        }
    }

    public String baseUrl() {
        return "http://localhost:" + (server != null ? server.getAddress().getPort() : port) + "/";
    }

    public static void main(String[] args) throws InterruptedException {
        ContentServer s = new ContentServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080,
                new File(args.length > 1 ? args[1] : "stubs/server"));
        s.start();
        System.out.println("Content server at " + s.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath(), method = ex.getRequestMethod();
            if (method.equals("GET") && path.startsWith("/files/")) {
                sendFile(ex, path.substring("/files/".length()));
                return;
            }
            Map<String, String> form = method.equals("POST") ? form(ex) : Map.of();
            JsonElement answer;
            synchronized (data) {
                answer = route(method, path.substring(1).split("/", -1), form);
            }
            json(ex, answer == null ? 404 : 200, answer == null ? response("error", "not found", null) : answer);
        } catch (RuntimeException e) {
            json(ex, 500, response("error", e.toString(), null));
        } finally {
            ex.close();
        }
    }

    /** Answers a JSON route, or null for 404. Called with the data lock held. */
    private JsonElement route(String method, String[] p, Map<String, String> form) {
        if (method.equals("POST") && p.length == 2 && p[0].equals("ringtone")) {
            String field = p[1].equals("like") ? "total_likes" : p[1].equals("download") ? "total_downloads" : null;
            for (JsonElement r : data.getAsJsonArray("ringtones")) {
                if (field != null && abs(r.getAsJsonObject().get("url").getAsString()).equals(form.get("url"))) {
                    return raise(r.getAsJsonObject(), field);
                }
            }
            return null;
        }
        if (p.length < 2 || !p[1].equals(data.get("publisher").getAsString())) return null;
        if (method.equals("POST") && p.length == 3 && (p[0].equals("like") || p[0].equals("view"))) {
            String field = p[0].equals("like") ? "total_likes" : "total_views", id = form.get("id");
            for (JsonElement e : data.getAsJsonArray("wallpapers")) {
                JsonObject w = e.getAsJsonObject();
                if (w.get("id").getAsString().equals(id) || abs(w.get("wallpaper_image").getAsString()).equals(id)) {
                    return raise(w, field);
                }
            }
            for (JsonElement e : data.getAsJsonArray("videos")) {
                if (e.getAsJsonObject().get("youtube_id").getAsString().equals(id)) return raise(e.getAsJsonObject(), field);
            }
            return null;
        }
        if (!method.equals("GET")) return null;
        switch (p[0] + "/" + p.length) {
            case "ads/3": return out(data.get("ads"));
            case "apps/2": return out(data.get("apps"));
            case "categories/3": {
                JsonArray a = new JsonArray();
                for (JsonElement c : data.getAsJsonArray("categories")) a.add(category(c.getAsJsonObject()));
                return a;
            }
            case "category/4":
                for (JsonElement c : data.getAsJsonArray("categories")) {
                    if (c.getAsJsonObject().get("cid").getAsString().equals(p[3])) return category(c.getAsJsonObject());
                }
                return null;
            case "wallpapers/3": {
                JsonObject o = new JsonObject();
                o.add("wallpapers", items("wallpapers", null));
                return o;
            }
            case "videos/3": return items("videos", null);
            case "gifs/3": return out(data.get("gifs"));
            case "ringtones/3": return out(data.get("ringtones"));
            default: return null;
        }
    }

    private JsonObject category(JsonObject c) {
        JsonObject o = out(c).getAsJsonObject();
        o.add("wallpapers", items("wallpapers", c.get("cid").getAsString()));
        o.add("videos", items("videos", c.get("cid").getAsString()));
        return o;
    }

    /** Wallpapers or videos (of one category when cid is not null), with category_name on wallpapers. */
    private JsonArray items(String kind, String cid) {
        JsonArray a = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(kind)) {
            JsonObject o = out(e).getAsJsonObject();
            JsonElement itemCid = o.remove("cid");
            if (cid != null && (itemCid == null || !itemCid.getAsString().equals(cid))) continue;
            if (kind.equals("wallpapers")) {
                for (JsonElement c : data.getAsJsonArray("categories")) {
                    if (c.getAsJsonObject().get("cid").equals(itemCid)) o.add("category_name", c.getAsJsonObject().get("category_name"));
                }
            }
            a.add(o);
        }
        return a;
    }

    /** A deep copy with every relative "files/..." string turned into an absolute URL. */
    private JsonElement out(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) return new JsonPrimitive(abs(e.getAsString()));
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            for (JsonElement x : e.getAsJsonArray()) a.add(out(x));
            return a;
        }
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) o.add(x.getKey(), out(x.getValue()));
            return o;
        }
        return e;
    }

    private String abs(String s) {
        return s.startsWith("files/") ? baseUrl() + s : s;
    }

    private static JsonObject raise(JsonObject item, String field) {
        String total = String.valueOf(Long.parseLong(item.get(field).getAsString()) + 1);
        item.addProperty(field, total);
        return response("success", field + " raised", total);
    }

    private static JsonObject response(String status, String message, String total) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        if (total != null) o.addProperty("total", total);
        return o;
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> m = new HashMap<>();
        for (String kv : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    private void sendFile(HttpExchange ex, String name) throws IOException {
        File root = files.getCanonicalFile(), f = new File(root, name).getCanonicalFile();
        if (!f.getPath().startsWith(root.getPath() + File.separator) || !f.isFile()) {
            json(ex, 404, response("error", "not found", null));
            return;
        }
        String n = f.getName().toLowerCase(Locale.ROOT);
        String type = n.endsWith(".png") ? "image/png" : n.endsWith(".gif") ? "image/gif"
                : n.endsWith(".wav") ? "audio/x-wav" : n.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    private void json(HttpExchange ex, int code, JsonElement answer) throws IOException {
        send(ex, code, "application/json; charset=utf-8", gson.toJson(answer).getBytes(UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
    }
}
