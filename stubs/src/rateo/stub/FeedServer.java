/*
 * Serves JSON feeds, solid-colour JPEGs and analytics POSTs over the JDK HttpServer on the
 * loopback address, building each answer from one JSON data object. handle sends POSTs under
 * /analytics/ to a recorded list, /jpg/N.jpg to image, and other GETs and HEADs to feed. It then
 * tags the body with a truncated SHA-1 ETag and a Last-Modified taken from publishedAt, and
 * answers 304 when If-None-Match (checked first) or If-Modified-Since matches. generation and
 * publishedAt are guarded by the instance lock, and publish moves publishedAt forward by at least
 * a second so second-precision dates still change.
 */
package rateo.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stub server for tests and the start command: a small working stand-in for the app's servers (the JSON feeds of
 * api.quotes.example, the story images of api.widget-images.example, the analytics and update endpoints), on
 * 127.0.0.1 only. Every feed is computed from the data file stubs/data/market.json in the shapes the app parses
 * (MarketDataRepository, QuoteMapper, MainActivity's pulse code): each latest/charts pair carries the current
 * generation_id, responses carry ETag and Last-Modified, and a matching If-None-Match / If-Modified-Since gets 304.
 * The app reaches it through the system property rateo.api.base (unnamed.ApiHosts) set to {@link #baseUrl()}.
 */
public final class FeedServer {
    private static final String[] RANGES = {"1h", "24h", "7d", "30d", "365d", "3y", "5y"};
    private static final long[] SPANS = {3600, 86400, 7 * 86400, 30 * 86400, 365 * 86400, 3 * 365 * 86400, 5 * 365 * 86400};
    private static final String[] HORIZONS = {"1h", "24h", "7d", "30d"};

    private final HttpServer server;
    private final JSONObject data;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final List<String[]> posts = Collections.synchronizedList(new ArrayList<>());
    private int generation = 1;
    private long publishedAt;

    private FeedServer(JSONObject data, int port) throws IOException {
        this.data = data;
        publishedAt = System.currentTimeMillis() / 1000 * 1000;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1 (port 0: any free port) with the data of stubs/data/market.json. */
    public static FeedServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("basedir", "."), "stubs/data/market.json"));
    }

    public static FeedServer start(int port, File dataFile) throws IOException {
        try {
            return new FeedServer(new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8)), port);
        } catch (JSONException e) {
            throw new IOException(dataFile + ": " + e.getMessage(), e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The value for the system property rateo.api.base, e.g. "http://127.0.0.1:40123/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The live data; after changing it, call {@link #publish()} so the feeds carry a new generation. */
    public JSONObject data() {
        return data;
    }

    /** Sets the price of one entry (section "currencies", "gold", "coins", "crypto", "fmp", "fred" or "bourse") and publishes. */
    public synchronized void setPrice(String section, String key, double price) throws JSONException {
        data.getJSONObject(section).getJSONObject(key).put("price", price);
        publish();
    }

    /** Starts a new generation: a new generation_id, ETags and Last-Modified on every feed. */
    public synchronized void publish() {
        generation++;
        publishedAt = Math.max(System.currentTimeMillis() / 1000 * 1000, publishedAt + 1000);
    }

    public synchronized String generationId() {
        return "g" + generation;
    }

    /** The bodies POSTed to a path such as "/analytics/report" or "/analytics/delete", in order. */
    public List<String> received(String path) {
        List<String> bodies = new ArrayList<>();
        synchronized (posts) {
            for (String[] post : posts) {
                if (post[0].equals(path)) bodies.add(post[1]);
            }
        }
        return bodies;
    }

    /** Every request so far as "METHOD path status", e.g. "GET /widget_latest.json 304". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        int status = 200;
        try {
            byte[] body = null;
            String type = "application/json; charset=utf-8";
            if (method.equals("POST") && path.startsWith("/analytics/")) {
                posts.add(new String[]{path, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)});
                body = "{\"ok\":true}".getBytes(StandardCharsets.UTF_8);
            } else if ((method.equals("GET") || method.equals("HEAD")) && path.matches("/jpg/[1-9][0-9]*\\.jpg")) {
                body = image(Integer.parseInt(path.substring(5, path.length() - 4)));
                type = "image/jpeg";
            } else if (method.equals("GET") || method.equals("HEAD")) {
                JSONObject json;
                synchronized (this) {
                    json = feed(path.substring(1));
                }
                body = json == null ? null : json.toString().getBytes(StandardCharsets.UTF_8);
            }
            if (body == null) {
                status = method.equals("GET") || method.equals("HEAD") || method.equals("POST") ? 404 : 405;
                exchange.sendResponseHeaders(status, -1);
                return;
            }
            String etag = "\"" + digest(body) + "\"";
            SimpleDateFormat http = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            http.setTimeZone(TimeZone.getTimeZone("GMT"));
            long modified;
            synchronized (this) {
                modified = publishedAt;
            }
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.getResponseHeaders().set("ETag", etag);
            exchange.getResponseHeaders().set("Last-Modified", http.format(new Date(modified)));
            String ifNoneMatch = exchange.getRequestHeaders().getFirst("If-None-Match");
            String ifModifiedSince = exchange.getRequestHeaders().getFirst("If-Modified-Since");
            boolean notModified = false;
            if (!method.equals("POST") && ifNoneMatch != null) {
                notModified = ifNoneMatch.contains(etag);
            } else if (!method.equals("POST") && ifModifiedSince != null) {
                try {
                    notModified = http.parse(ifModifiedSince).getTime() >= modified;
                } catch (java.text.ParseException ignored) {
                    // an unreadable date is no match
                }
            }
            if (notModified) {
                status = 304;
                exchange.sendResponseHeaders(304, -1);
            } else if (method.equals("HEAD")) {
                exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
        } catch (Exception e) {
            status = 500;
            exchange.sendResponseHeaders(500, -1);
        } finally {
            requests.add(method + " " + path + " " + status);
            exchange.close();
        }
    }

    /** Builds one feed from the data, or null for an unknown name. */
    private JSONObject feed(String name) throws JSONException {
        String generationId = generationId();
        long now = publishedAt / 1000;
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        iso.setTimeZone(TimeZone.getTimeZone("UTC"));
        String utc = iso.format(new Date(publishedAt));
        JSONObject out = new JSONObject().put("generation_id", generationId);
        JSONObject body = new JSONObject();
        switch (name) {
            case "widget_latest.json": {
                SimpleDateFormat tehran = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
                tehran.setTimeZone(TimeZone.getTimeZone("Asia/Tehran"));
                String[][] groups = {{"currencies", "currencies"}, {"gold", "gold"}, {"coins", "coins"}};
                for (String[] group : groups) {
                    JSONObject section = data.getJSONObject(group[0]);
                    JSONObject values = new JSONObject();
                    for (Iterator<String> it = section.keys(); it.hasNext(); ) {
                        String key = it.next();
                        JSONObject entry = section.getJSONObject(key);
                        JSONObject price = new JSONObject().put("sell", entry.getLong("price"));
                        if (entry.has("buy")) price.put("buy", entry.getLong("buy"));
                        values.put(key, price);
                    }
                    body.put(group[1], values);
                }
                return out.put("updated_at", tehran.format(new Date(publishedAt))).put("values", body);
            }
            case "widget_charts.json": {
                String[][] groups = {{"currencies", "currency"}, {"gold", "gold"}, {"coins", "coin"}};
                for (String[] group : groups) {
                    JSONObject section = data.getJSONObject(group[0]);
                    for (Iterator<String> it = section.keys(); it.hasNext(); ) {
                        String key = it.next();
                        JSONObject chart = charts(section.getJSONObject(key), now, 4);
                        chart.put("changes", changes(section.getJSONObject(key), "sell_pct"));
                        body.put(group[1] + ":" + key, chart);
                    }
                }
                return out.put("data", body);
            }
            case "crypto_latest.json":
            case "fmp_latest.json":
            case "bourse_latest.json":
            case "fred_macro_latest.json": {
                String section = name.startsWith("fred") ? "fred" : name.substring(0, name.indexOf('_'));
                JSONObject entries = data.getJSONObject(section);
                for (Iterator<String> it = entries.keys(); it.hasNext(); ) {
                    String key = it.next();
                    JSONObject entry = entries.getJSONObject(key);
                    JSONObject quote = new JSONObject();
                    for (Iterator<String> fields = entry.keys(); fields.hasNext(); ) {
                        String field = fields.next();
                        if (!field.equals("history") && !field.equals("price") && !field.equals("buy")) {
                            quote.put(field, entry.get(field));
                        }
                    }
                    if (section.equals("fred")) {
                        quote.put("latest", entry.getDouble("price")).put("changes", macroChanges(entry));
                    } else {
                        quote.put(section.equals("crypto") ? "price_num" : "price", entry.getDouble("price"));
                        quote.put("changes", changes(entry, "pct"));
                    }
                    if (section.equals("crypto")) {
                        double day = changes(entry, "pct").getJSONObject("24h").getDouble("pct");
                        quote.put("day_change_nobitex", String.format(Locale.US, "%+.2f%%", day));
                    }
                    body.put(key, quote);
                }
                out.put("updated_at", utc).put("updated_at_utc", utc).put("generated_at_utc", utc).put("source_as_of_utc", utc);
                if (section.equals("bourse")) out.put("status", "open");
                return out.put(section.equals("fred") ? "values" : "data", body);
            }
            case "crypto_charts.json":
            case "fmp_charts.json":
            case "bourse_charts.json":
            case "fred_macro_charts.json": {
                String section = name.startsWith("fred") ? "fred" : name.substring(0, name.indexOf('_'));
                JSONObject entries = data.getJSONObject(section);
                for (Iterator<String> it = entries.keys(); it.hasNext(); ) {
                    String key = it.next();
                    body.put(key, charts(entries.getJSONObject(key), now, section.equals("fred") ? 7 : 4));
                }
                return out.put("data", body);
            }
            case "fx_latest.json":
                return out.put("updated_at", utc).put("global_fx_status", "ok").put("global_fx", data.getJSONObject("fx"));
            case "update.json":
                return data.getJSONObject("update");
            default:
                return null;
        }
    }

    /** The entry's values, oldest first: its history, then its price. */
    private static double[] series(JSONObject entry) throws JSONException {
        JSONArray history = entry.optJSONArray("history");
        int count = history == null ? 0 : history.length();
        double[] values = new double[count + 1];
        for (int i = 0; i < count; i++) values[i] = history.getDouble(i);
        values[count] = entry.getDouble("price");
        return values;
    }

    /** The last n values for range index r: 2 for 1h, 3 for 24h, 4 for 7d, all for longer ranges. */
    private static double[] tail(double[] values, int r) {
        int n = Math.min(values.length, r < 3 ? r + 2 : values.length);
        double[] out = new double[n];
        System.arraycopy(values, values.length - n, out, 0, n);
        return out;
    }

    /** {range: [[unix seconds, value], ...]} for the first rangeCount ranges, the points spread over the range's span. */
    private static JSONObject charts(JSONObject entry, long now, int rangeCount) throws JSONException {
        double[] values = series(entry);
        JSONObject charts = new JSONObject();
        for (int r = 0; r < rangeCount; r++) {
            double[] points = tail(values, r);
            JSONArray array = new JSONArray();
            for (int i = 0; i < points.length; i++) {
                long time = now - SPANS[r] * (points.length - 1 - i) / Math.max(1, points.length - 1);
                array.put(new JSONArray().put(time).put(points[i]));
            }
            charts.put(RANGES[r], array);
        }
        return charts;
    }

    /** {"1h": {field: pct}, "24h": ..., "7d": ..., "30d": ...}, each from the first and last point of that range. */
    private static JSONObject changes(JSONObject entry, String field) throws JSONException {
        double[] values = series(entry);
        JSONObject changes = new JSONObject();
        for (int r = 0; r < HORIZONS.length; r++) {
            double[] points = tail(values, r);
            double pct = (points[points.length - 1] - points[0]) / points[0] * 100.0;
            changes.put(HORIZONS[r], new JSONObject().put(field, Math.round(pct * 100.0) / 100.0));
        }
        return changes;
    }

    /** FRED changes: "previous" against the value before, "yearly" against the first; percent rates in points. */
    private static JSONObject macroChanges(JSONObject entry) throws JSONException {
        double[] values = series(entry);
        double latest = values[values.length - 1];
        boolean points = entry.optString("unit_kind").equals("percent_rate");
        JSONObject changes = new JSONObject();
        double[] bases = {values[Math.max(0, values.length - 2)], values[0]};
        String[] names = {"previous", "yearly"};
        for (int i = 0; i < 2; i++) {
            double pct = Math.round((latest - bases[i]) / bases[i] * 10000.0) / 100.0;
            double diff = Math.round((latest - bases[i]) * 100.0) / 100.0;
            JSONObject preferred = new JSONObject().put("value", points ? diff : pct).put("unit", points ? "pp" : "%");
            changes.put(names[i], new JSONObject().put("pct", pct).put("preferred", preferred));
        }
        return changes;
    }

    /** A small JPEG in one colour of the data's story_colors, or null past the last colour. */
    private byte[] image(int index) throws IOException {
        JSONArray colors = data.optJSONArray("story_colors");
        if (colors == null || index < 1 || index > colors.length()) return null;
        BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(colors.optString(index - 1)).getRGB();
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    private static String digest(byte[] body) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(body)) hex.append(String.format("%02x", b));
        return hex.substring(0, 16);
    }
}
