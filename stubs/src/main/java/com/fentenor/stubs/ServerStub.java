/*
 * Runs a local JDK HttpServer whose single root handler picks the answer by path: paths under
 * /images/ get the bundled PNG, /apps/{id}/sdk_config records only the app id and returns the data
 * file's sdk_config object, and the five known paths first merge query parameters into the JSON
 * body without overwriting body fields, then record it and build a reply. Any other path gets 404,
 * and an exception while building a JSON reply gets 500 with its text. Requests run on four daemon
 * threads and share the received and forced maps under the instance lock, so a variant set through
 * /force_clients shows up in later /get_flags_async replies for that client id.
 */
package com.fentenor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

/**
 * Stand-in for the experiment and tracking server, which cannot be had here.
 * <p>
 * Serves the few endpoints the SDK calls, from the data file
 * {@code /com/fentenor/stubs/server-data.json} on the classpath. Only the path of a request
 * matters (the SDK's HTTP clients point every URL at {@link #getBaseUrl()}), the method is not
 * checked. Every body received is kept, by path, for tests to look at; a gzipped one is gunzipped.
 * Any path under /images/ answers with one tiny solid PNG, for the images the visual config names.
 * An experiment that lists app_keys is served only to those apps.
 */
public final class ServerStub {

    private static final String DATA_RESOURCE = "/com/fentenor/stubs/server-data.json";
    private static final String IMAGE_RESOURCE = "/com/fentenor/stubs/images/solid.png";
    private static final Pattern SDK_CONFIG = Pattern.compile("/apps/([^/]+)/sdk_config");

    private final HttpServer server;
    private final ExecutorService executor;
    private final JSONObject data;

    /** Bodies received, by path ("/sdk_config" for the per-app config path). Guarded by this. */
    private final Map<String, List<JSONObject>> received = new HashMap<>();
    /** client id -> (experiment id -> variant name) forced by a QR code. Guarded by this. */
    private final Map<String, Map<String, String>> forced = new HashMap<>();

    private ServerStub(HttpServer server, JSONObject data) {
        this.server = server;
        this.data = data;
        this.executor = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "server-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Binds to host:port (port 0 picks a free one), loads the data file and starts serving. */
    public static ServerStub start(String host, int port) {
        try {
            HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
            ServerStub stub = new ServerStub(server, loadData());
            server.start();
            return stub;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("server stub could not start", e);
        }
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The JSON bodies received on that path, in order. */
    public synchronized List<JSONObject> getReceived(String path) {
        List<JSONObject> list = received.get(path);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** Every entry of the "stats" arrays received on /tracker, flattened, in order. */
    public synchronized List<JSONObject> getEvents() {
        List<JSONObject> events = new ArrayList<>();
        for (JSONObject body : getReceived("/tracker")) {
            JSONArray stats = body.optJSONArray("stats");
            for (int i = 0; stats != null && i < stats.length(); i++) {
                JSONObject event = stats.optJSONObject(i);
                if (event != null) {
                    events.add(event);
                }
            }
        }
        return events;
    }

    private static JSONObject loadData() throws IOException, JSONException {
        try (InputStream in = ServerStub.class.getResourceAsStream(DATA_RESOURCE)) {
            if (in == null) {
                throw new IOException("missing resource " + DATA_RESOURCE);
            }
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    // ---- request handling ----

    private void handle(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().startsWith("/images/")) {
            serveImage(ex);
            return;
        }
        int status = 200;
        JSONObject answer;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = parseQuery(ex.getRequestURI().getRawQuery());
            String text = readBody(ex);
            JSONObject body = text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
            Matcher m = SDK_CONFIG.matcher(path);
            if (m.matches()) {
                record("/sdk_config", new JSONObject().put("app_id", m.group(1)));
                answer = data.getJSONObject("sdk_config");
            } else if (isKnown(path)) {
                // Query parameters (e.g. client_id of a GET) count as body fields.
                for (Map.Entry<String, String> e : query.entrySet()) {
                    if (!body.has(e.getKey())) {
                        body.put(e.getKey(), e.getValue());
                    }
                }
                record(path, body);
                Object[] result = answer(path, body);
                status = (Integer) result[0];
                answer = (JSONObject) result[1];
            } else {
                status = 404;
                answer = error("not found");
            }
        } catch (Exception e) {
            status = 500;
            answer = new JSONObject();
            try {
                answer.put("error", String.valueOf(e));
            } catch (JSONException ignored) {
            }
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private void serveImage(HttpExchange ex) throws IOException {
        record(ex.getRequestURI().getPath(), new JSONObject());
        byte[] png;
        try (InputStream in = ServerStub.class.getResourceAsStream(IMAGE_RESOURCE)) {
            png = in.readAllBytes();
        }
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(png);
        }
    }

    private static boolean isKnown(String path) {
        switch (path) {
            case "/tracker":
            case "/get_flags_async":
            case "/force_clients":
            case "/delete_all_force_clients":
            case "/sdk_latest_version":
                return true;
            default:
                return false;
        }
    }

    /** Returns {status, JSON answer} for one of the known paths. */
    private Object[] answer(String path, JSONObject body) throws JSONException {
        switch (path) {
            case "/tracker": {
                JSONArray stats = body.optJSONArray("stats");
                if (stats == null || stats.length() == 0) {
                    return new Object[] {400, error("no stats")};
                }
                return new Object[] {200, ok()};
            }
            case "/get_flags_async": {
                String clientId = body.optString("client_id", "");
                if (clientId.isEmpty()) {
                    return new Object[] {400, error("client_id required")};
                }
                return new Object[] {200, flagsFor(clientId, body.optString("app_key"))};
            }
            case "/force_clients":
                return forceClient(body.optString("client_id", ""), body.optString("qr_code", ""));
            case "/delete_all_force_clients": {
                String clientId = body.optString("client_id", "");
                if (clientId.isEmpty()) {
                    return new Object[] {400, error("client_id required")};
                }
                int removed;
                synchronized (this) {
                    Map<String, String> gone = forced.remove(clientId);
                    removed = gone == null ? 0 : gone.size();
                }
                return new Object[] {200, ok().put("removed", removed)};
            }
            default: // "/sdk_latest_version"
                return new Object[] {200, new JSONObject().put("tag_name", data.optString("latest_version"))};
        }
    }

    /** The client's variant of each experiment: a forced one, else one picked by hash. */
    private JSONObject flagsFor(String clientId, String appKey) throws JSONException {
        Map<String, String> forcedHere;
        synchronized (this) {
            Map<String, String> f = forced.get(clientId);
            forcedHere = f == null ? new HashMap<>() : new HashMap<>(f);
        }
        JSONObject flags = new JSONObject();
        JSONArray experiments = new JSONArray();
        JSONArray all = data.getJSONArray("experiments");
        for (int i = 0; i < all.length(); i++) {
            JSONObject exp = all.getJSONObject(i);
            if (exp.has("app_keys") && !exp.getJSONArray("app_keys").toString().contains("\"" + appKey + "\"")) {
                continue;
            }
            String expId = exp.getString("id");
            JSONArray variants = exp.getJSONArray("variants");
            JSONObject variant = null;
            String forcedName = forcedHere.get(expId);
            for (int v = 0; forcedName != null && v < variants.length(); v++) {
                if (forcedName.equals(variants.getJSONObject(v).getString("name"))) {
                    variant = variants.getJSONObject(v);
                }
            }
            if (variant == null) {
                int index = Math.floorMod((clientId + ":" + expId).hashCode(), variants.length());
                variant = variants.getJSONObject(index);
            }
            JSONObject variantFlags = variant.optJSONObject("flags");
            JSONArray names = new JSONArray();
            if (variantFlags != null) {
                JSONArray keys = variantFlags.names();
                for (int k = 0; keys != null && k < keys.length(); k++) {
                    String name = keys.getString(k);
                    flags.put(name, variantFlags.get(name));
                    names.put(name);
                }
            }
            experiments.put(new JSONObject()
                    .put("id", expId)
                    .put("name", exp.optString("name"))
                    .put("variant", variant.getString("name"))
                    .put("flags", names));
        }
        return new JSONObject().put("flags", flags).put("experiments", experiments)
                .put("adhoc_has_auto_experiment", flags.has("__autoexperiment__"));
    }

    /** Forces the client into the variant whose qr_code matches, replacing an earlier force. */
    private Object[] forceClient(String clientId, String qrCode) throws JSONException {
        JSONArray all = data.getJSONArray("experiments");
        for (int i = 0; i < all.length(); i++) {
            JSONObject exp = all.getJSONObject(i);
            JSONArray variants = exp.getJSONArray("variants");
            for (int v = 0; v < variants.length(); v++) {
                JSONObject variant = variants.getJSONObject(v);
                if (!qrCode.isEmpty() && qrCode.equals(variant.optString("qr_code"))) {
                    synchronized (this) {
                        forced.computeIfAbsent(clientId, k -> new LinkedHashMap<>())
                                .put(exp.getString("id"), variant.getString("name"));
                    }
                    return new Object[] {200, new JSONObject()
                            .put("experiment_id", exp.getString("id"))
                            .put("experiment_name", exp.optString("name"))
                            .put("variant", variant.getString("name"))};
                }
            }
        }
        return new Object[] {404, error("unknown qr code")};
    }

    // ---- helpers ----

    private synchronized void record(String path, JSONObject body) {
        received.computeIfAbsent(path, k -> new ArrayList<>()).add(body);
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        try (InputStream body = in) {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            body.transferTo(buf);
            return buf.toString(StandardCharsets.UTF_8);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return query;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "ok");
    }

    private static JSONObject error(String message) throws JSONException {
        return new JSONObject().put("error", message);
    }
}
