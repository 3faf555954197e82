// Stand-in for the app's backend server (URLUtils.base): an in-memory JDK HttpServer seeded from seed.json.
// It also stands in for the payment provider (always unpaid: only a test's subclass overrides paid()), the analytics collector,
// and the video server, whose HLS streams it writes itself (see media()).
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class Backend {
    private static final String HOST = "127.0.0.1";
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=");
    private static final int SEGMENT = 6;                                   // seconds of one media segment
    private static final int[][] VARIANTS = {{640, 360, 800000}, {1280, 720, 2500000}};   // width, height, bandwidth
    /** A media file's name: stream, variant height, segment number, extension. */
    private static final Pattern MEDIA = Pattern.compile("(.+?)(?:_(" + Arrays.stream(VARIANTS).map(v -> String.valueOf(v[1]))
            .collect(Collectors.joining("|")) + ")(?:_(\\d+))?)?\\.(m3u8|ts)");

    /** Every request the tracker stand-in sent to site_url, one JSONObject of parameters per hit. */
    public final List<JSONObject> trackerHits = new CopyOnWriteArrayList<>();
    /** Every feedback the app sent. */
    public final List<JSONObject> feedback = new CopyOnWriteArrayList<>();

    private final HttpServer server;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, Route> routes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, JSONObject> categories = new LinkedHashMap<>(), subCategories = new LinkedHashMap<>(),
            videos = new LinkedHashMap<>(), series = new LinkedHashMap<>(), channels = new LinkedHashMap<>(),
            contentChannels = new LinkedHashMap<>(), plans = new LinkedHashMap<>(), transactions = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Set<String>> followers = new HashMap<>();
    private final Map<String, String> deviceTokens = new HashMap<>();
    private JSONObject settings, pages;
    private JSONArray languages;
    private int nextId = 1000;

    private static class User {
        JSONObject info;                 // id, name, email, password, mobile, picture, push_status, login_by, sub_profile_id
        String token = "";
        byte[] picture;
        JSONObject sub;                  // current subscription: plan_id, transaction_id, expiry_date, cancelled...
        boolean trialUsed;
        final List<String> wishlist = new ArrayList<>(), history = new ArrayList<>();   // "video:101"/"series:201"; video ids; newest first
        final Map<String, String> positions = new HashMap<>();                          // video id -> ms
        final Set<String> liked = new HashSet<>(), bought = new HashSet<>();
        final JSONArray subPayments = new JSONArray(), ppvPayments = new JSONArray();
        String id() { return info.optString("id"); }
    }

    private static class Req {
        String path;
        String[] seg;
        final JSONObject p = new JSONObject();
        final Map<String, byte[]> files = new HashMap<>();
        String s(String k) { return p.optString(k); }
    }

    private interface Route { Object apply(Req r) throws Exception; }

    private interface Card { JSONObject of(JSONObject c) throws JSONException; }

    private record Raw(int status, String type, byte[] body) {}

    private static class Fail extends RuntimeException {
        final int code;
        Fail(int code, String msg) { super(msg); this.code = code; }
        JSONObject reply() throws JSONException {
            JSONObject o = new JSONObject().put("success", "false").put("error_messages", getMessage())
                    .put("error_message", getMessage()).put("error", getMessage());
            return code == 0 ? o : o.put("error_code", code);
        }
    }

    // ---------------------------------------------------------------- public API

    public static Backend start(int port, String seedPath) throws IOException {
        try {
            return new Backend(port, seedPath);
        } catch (JSONException e) {
            throw new IOException("Bad seed " + seedPath, e);
        }
    }

    public int port() { return server.getAddress().getPort(); }

    /** Ends in "api/": the JDK server can't route a bare "//cancelSubscription" (it parses it as a host), but "/api//.." is fine. */
    public String base() { return "http://" + HOST + ":" + port() + "/api/"; }

    public void stop() { server.stop(0); pool.shutdownNow(); }

    /** The payment stand-in: a billing service that is not rebuilt, so no payment is ever settled. */
    protected boolean paid() { return false; }

    /** Tests only: changes a settings key (login_mode, live_channel, version, site_id, page_size). */
    public synchronized void set(String key, Object value) {
        try {
            settings.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, args.length > 1 ? args[1] : "stubs/backend/seed.json");
        System.out.println(b.base());
        Thread.currentThread().join();
    }

    protected Backend(int port, String seedPath) throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName(HOST), port), 0);
        load(new JSONObject(new String(Files.readAllBytes(Paths.get(seedPath)), UTF_8).replace("{base}", base())));
        routes();
        server.createContext("/", this::exchange);
        server.setExecutor(pool);
        server.start();
    }

    private void load(JSONObject s) throws JSONException {
        settings = s.optJSONObject("settings");
        pages = s.optJSONObject("pages");
        languages = s.optJSONArray("languages");
        index(s, "categories", categories, null);
        index(s, "sub_categories", subCategories, null);
        index(s, "videos", videos, "0");
        index(s, "series", series, "1");
        index(s, "channels", channels, null);
        index(s, "content_channels", contentChannels, null);
        index(s, "plans", plans, null);
        JSONArray a = s.optJSONArray("users");
        for (int i = 0; i < a.length(); i++) {
            User u = new User();
            u.info = a.optJSONObject(i);
            if (u.info.optString("picture").isEmpty()) u.info.put("picture", img("u" + u.id()));
            users.put(u.id(), u);
        }
    }

    private static void index(JSONObject s, String key, Map<String, JSONObject> map, String isSeries) throws JSONException {
        JSONArray a = s.optJSONArray(key);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (isSeries != null) o.put("is_series", isSeries);
            map.put(o.optString("id"), o);
        }
    }

    // ---------------------------------------------------------------- HTTP plumbing

    private void exchange(HttpExchange ex) throws IOException {
        Raw raw;
        try {
            raw = reply(ex);
        } catch (Exception e) {
            raw = new Raw(500, "text/plain", String.valueOf(e).getBytes(UTF_8));
        }
        if (raw.type() != null) ex.getResponseHeaders().set("Content-Type", raw.type());
        boolean empty = raw.body() == null || raw.body().length == 0;
        ex.sendResponseHeaders(raw.status(), empty ? -1 : raw.body().length);
        if (!empty) ex.getResponseBody().write(raw.body());
        ex.close();
    }

    private Raw reply(HttpExchange ex) throws Exception {
        Req r = parse(ex);
        Route f = routes.get(r.path);
        if (f == null && r.seg.length > 1) f = routes.get(r.seg[0] + "/*");
        Object out;
        try {
            if (f == null) return new Raw(404, "application/json", new Fail(0, "Not found").reply().toString().getBytes(UTF_8));
            synchronized (this) { out = f.apply(r); }
        } catch (Fail e) {
            out = e.reply();
        }
        return out instanceof Raw ? (Raw) out : new Raw(200, "application/json; charset=utf-8", out.toString().getBytes(UTF_8));
    }

    private static Req parse(HttpExchange ex) throws IOException, JSONException {
        Req r = new Req();
        URI uri = ex.getRequestURI();   // a request line "//start_transaction/.." parses with "start_transaction" as authority
        String path = (uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "") + uri.getRawPath();
        String[] seg = path.replaceAll("/+", "/").replaceFirst("^/api(?=/|$)", "").replaceAll("^/|/$", "").split("/");
        for (int i = 0; i < seg.length; i++) seg[i] = URLDecoder.decode(seg[i].replace("+", "%2B"), UTF_8);
        r.seg = seg;
        r.path = String.join("/", seg);
        form(uri.getRawQuery(), r.p);
        byte[] body = ex.getRequestBody().readAllBytes();
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String text = new String(body, UTF_8).trim();
        if (ct.startsWith("multipart/")) multipart(body, ct, r);
        else if (text.startsWith("{")) {
            JSONObject o = new JSONObject(text);
            for (Iterator<String> k = o.keys(); k.hasNext(); ) { String key = k.next(); r.p.put(key, o.get(key)); }
        } else form(text, r.p);
        return r;
    }

    private static void form(String q, JSONObject p) throws JSONException {
        if (q == null) return;
        for (String kv : q.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), UTF_8), v = e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), UTF_8);
            if (k.endsWith("[]")) {
                JSONArray a = p.optJSONArray(k);
                if (a == null) p.put(k, a = new JSONArray());
                a.put(v);
            } else p.put(k, v);
        }
    }

    private static void multipart(byte[] body, String ct, Req r) throws JSONException {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
        if (!b.find()) return;
        for (String part : new String(body, ISO_8859_1).split(Pattern.quote("--" + b.group(1)))) {
            int h = part.indexOf("\r\n\r\n");
            Matcher n = Pattern.compile("; name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
            if (!n.find()) continue;
            byte[] v = part.substring(h + 4, Math.max(h + 4, part.length() - 2)).getBytes(ISO_8859_1);
            if (part.substring(0, h).contains("filename=")) r.files.put(n.group(1), v);
            else r.p.put(n.group(1), new String(v, UTF_8));
        }
    }

    private void on(String path, Route f) { routes.put(path, f); }

    private static JSONObject ok() throws JSONException { return new JSONObject().put("success", "true"); }

    private static JSONObject ok(String message) throws JSONException { return ok().put("message", message); }

    private static Fail fail(String message) { return new Fail(0, message); }

    private static void check(boolean condition, String message) { if (!condition) throw fail(message); }

    // ---------------------------------------------------------------- users and sessions

    /** The signed-in user named by id + token, or a 103/104 failure. */
    private User auth(Req r) {
        User u = users.get(r.s("id"));
        if (u == null) throw new Fail(103, "User not found. Please sign in.");
        if (r.s("token").isEmpty() || !r.s("token").equals(u.token)) throw new Fail(104, "Your session has expired. Please sign in again.");
        return u;
    }

    /** Like auth, but a request without id and token is a guest (null). */
    private User optUser(Req r) { return r.s("id").isEmpty() && r.s("token").isEmpty() ? null : auth(r); }

    private User byEmail(String email) {
        return users.values().stream().filter(u -> u.info.optString("email").equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    private JSONObject signIn(User u, String message) throws JSONException {
        byte[] b = new byte[16];
        random.nextBytes(b);
        u.token = new java.math.BigInteger(1, b).toString(16);
        return ok(message).put("data", user(new JSONObject(), u));
    }

    /** Puts the user's fields into o (the sign-in reply nests them in "data", userDetails has them at the top). */
    private JSONObject user(JSONObject o, User u) throws JSONException {
        JSONObject i = u.info;
        return o.put("id", u.id()).put("token", u.token).put("name", i.optString("name")).put("email", i.optString("email"))
                .put("mobile", i.optString("mobile")).put("picture", i.optString("picture")).put("user_type", userType(u))
                .put("push_status", i.optString("push_status", "1")).put("login_by", i.optString("login_by", "manual"))
                .put("sub_profile_id", i.optString("sub_profile_id", u.id())).put("one_time", u.trialUsed ? "1" : "0");
    }

    private static boolean validEmail(String e) { return e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"); }

    private boolean subscribed(User u) {
        return u != null && u.sub != null && !LocalDate.now().isAfter(LocalDate.parse(u.sub.optString("expiry_date")));
    }

    private String userType(User u) { return subscribed(u) ? "1" : "0"; }

    // ---------------------------------------------------------------- content

    private String img(String name) { return base() + "img/" + name + ".png"; }

    private JSONObject content(String type, String id) {
        JSONObject c = "series".equals(type) ? series.get(id) : videos.get(id);
        if (c == null) throw fail("Content not found");
        return c;
    }

    private static boolean isSeries(JSONObject c) { return c.optString("is_series").equals("1"); }

    private static String key(JSONObject c) { return (isSeries(c) ? "series:" : "video:") + c.optString("id"); }

    private JSONObject contentByKey(String key) { String[] k = key.split(":"); return content(k[0], k[1]); }

    private int rawAvailability(JSONObject c) {
        return c.has("availability") ? c.optInt("availability") : series.get(c.optString("series_id")).optInt("availability");
    }

    /** 1 subscribe, 2 pay-per-view, 3 playable: a paid plan unlocks 1, a bought title (or its series) unlocks 2. */
    private int availability(JSONObject c, User u) {
        int a = rawAvailability(c);
        if (a == 1 && subscribed(u)) return 3;
        if (a == 2 && u != null && (u.bought.contains(key(c)) || c.has("series_id") && u.bought.contains("series:" + c.optString("series_id")))) return 3;
        return a;
    }

    private String url(JSONObject v) { return v.optString("url", base() + "media/" + v.optString("id") + ".m3u8"); }

    private List<JSONObject> episodes(String seriesId) {
        return videos.values().stream().filter(v -> seriesId.equals(v.optString("series_id"))).collect(Collectors.toList());
    }

    private int watchCount(JSONObject c) {
        return isSeries(c) ? episodes(c.optString("id")).stream().mapToInt(v -> v.optInt("watch_count")).sum() : c.optInt("watch_count");
    }

    private String lastEpisode(User u, String seriesId) {
        if (u == null) return "";
        return u.history.stream().filter(id -> seriesId.equals(videos.get(id).optString("series_id"))).findFirst().orElse("");
    }

    private boolean inWishlist(User u, JSONObject c) {
        return u != null && (u.wishlist.contains(key(c)) || c.has("series_id") && u.wishlist.contains("series:" + c.optString("series_id")));
    }

    /** A list card: a stand-alone video or a series. */
    private JSONObject item(JSONObject c, User u) throws JSONException {
        String id = c.optString("id");
        return new JSONObject().put("id", id).put("title", c.optString("title")).put("description", c.optString("description"))
                .put("publish_time", c.optString("publish_time")).put("watch_count", String.valueOf(watchCount(c)))
                .put("default_image", img("d" + id)).put("poster", img("p" + id)).put("category_name", categoryName(c))
                .put("subscription_type", String.valueOf(rawAvailability(c))).put("is_series", c.optString("is_series"))
                .put("wishlist_id", inWishlist(u, c) ? "1" : "0").put("video_id", isSeries(c) ? lastEpisode(u, id) : "");
    }

    private String categoryName(JSONObject c) {
        JSONObject cat = categories.get((c.has("series_id") ? series.get(c.optString("series_id")) : c).optString("category_id"));
        return cat == null ? "" : cat.optString("name");
    }

    private List<JSONObject> entries() {
        List<JSONObject> all = videos.values().stream().filter(v -> !v.has("series_id")).collect(Collectors.toList());
        all.addAll(series.values());
        all.sort((a, b) -> b.optString("publish_time").compareTo(a.optString("publish_time")));
        return all;
    }

    /** The list behind a section key: latest, continue, a category id, or sub_<sub category id>. */
    private List<JSONObject> list(String key, String category, User u) throws JSONException {
        List<JSONObject> out;
        if (key.startsWith("popular_")) key = key.substring(8);
        if (key.equals("latest")) out = entries();
        else if (key.equals("continue"))
            out = u == null ? new ArrayList<>() : u.history.stream().filter(u.positions::containsKey).map(videos::get)
                    .map(v -> v.has("series_id") ? series.get(v.optString("series_id")) : v).distinct().collect(Collectors.toList());
        else if (key.startsWith("sub_")) out = filter(entries(), "sub_category_id", key.substring(4));
        else if (categories.containsKey(key)) {
            out = filter(entries(), "category_id", key);
            out.sort((a, b) -> watchCount(b) - watchCount(a));
        } else throw fail("Unknown list");
        if (category != null && !category.isEmpty())
            out.removeIf(c -> !categories.get(c.optString("category_id")).optString("name").equalsIgnoreCase(category)
                    && !c.optString("category_id").equals(category));
        return out;
    }

    private static List<JSONObject> filter(List<JSONObject> l, String field, String value) {
        return l.stream().filter(c -> c.optString(field).equals(value)).collect(Collectors.toList());
    }

    private static String orientation(String listKey) { return listKey.matches("\\d+") ? "1" : "2"; }

    /** One page of cards from offset skip. */
    private JSONArray page(List<JSONObject> l, Object skip, Card card) throws JSONException {
        int from = Math.min(Math.max(0, skip instanceof Number ? ((Number) skip).intValue() : toInt(skip)), l.size());
        JSONArray a = new JSONArray();
        for (JSONObject c : l.subList(from, Math.min(l.size(), from + settings.optInt("page_size", 12)))) a.put(card.of(c));
        return a;
    }

    private static int toInt(Object o) { try { return Integer.parseInt(String.valueOf(o).trim()); } catch (NumberFormatException e) { return 0; } }

    private JSONObject section(String name, String key, User u) throws JSONException {
        return new JSONObject().put("name", name).put("key", key).put("orientation", orientation(key.replace("popular_", "")))
                .put("list", page(list(key, null, u), 0, c -> item(c, u)));
    }

    private static void history(User u, String videoId) {
        u.history.remove(videoId);
        u.history.add(0, videoId);
    }

    // ---------------------------------------------------------------- payments

    private JSONObject transaction(User u, String type, String contentKey, String method, String amount) throws JSONException {
        String id = "tr_" + (++nextId);
        JSONObject tx = new JSONObject().put("transaction_id", id).put("user_id", u.id()).put("type", type).put("content", contentKey)
                .put("method", method).put("amount", amount).put("date", LocalDate.now().toString()).put("status", "open")
                .put("trial", type.equals("subscription") && !u.trialUsed);
        transactions.put(id, tx);
        if (paid()) settle(tx);
        return tx;
    }

    private void settle(JSONObject tx) throws JSONException {
        User u = users.get(tx.optString("user_id"));
        if (u == null) return;
        tx.put("status", "paid");
        String today = LocalDate.now().toString();
        if (tx.optString("type").equals("ppv")) {
            JSONObject c = contentByKey(tx.optString("content"));
            u.bought.add(tx.optString("content"));
            u.ppvPayments.put(new JSONObject().put("content_title", c.optString("title")).put("transaction_date", today)
                    .put("amount", "€" + tx.optString("amount")).put("expiry_date", "").put("payment_method", tx.optString("method"))
                    .put("payment_id", tx.optString("transaction_id")).put("payment_status", "Paid").put("content_type", isSeries(c) ? "series" : "video"));
            return;
        }
        JSONObject plan = plans.get(tx.optString("content"));
        String expiry = (tx.optBoolean("trial") ? LocalDate.now().plusDays(14) : LocalDate.now().plusMonths(plan.optInt("plan"))).toString();
        u.trialUsed = true;
        u.sub = new JSONObject().put("plan_id", plan.optString("id")).put("transaction_id", tx.optString("transaction_id"))
                .put("expiry_date", expiry).put("cancelled", false);
        u.subPayments.put(new JSONObject().put("no_of_month", plan.optString("plan")).put("plan_name", plan.optString("title")).put("date", today)
                .put("amount", plan.optString("currency") + tx.optString("amount")).put("expiry_date", expiry)
                .put("payment_method", tx.optString("method")).put("payment_id", tx.optString("transaction_id")).put("payment_status", "Paid"));
    }

    private String seg(Req r, int i) { return r.seg.length > i ? r.seg[i] : ""; }

    // ---------------------------------------------------------------- routes

    private void routes() {
        // sign-in and account
        on("userApi/login", r -> {
            User u = byEmail(r.s("email"));
            check(u != null && !u.info.optString("password").isEmpty() && u.info.optString("password").equals(r.s("password")), "Wrong email or password");
            return signIn(u, "Welcome back, " + u.info.optString("name"));
        });
        on("userApi/demo_user", r -> {   // a fresh account without password
            User u = new User();
            String id = String.valueOf(++nextId);
            u.info = new JSONObject().put("id", id).put("name", "Demo").put("email", "demo" + id + "@example.com").put("picture", img("u" + id))
                    .put("login_by", "demo");
            users.put(id, u);
            return signIn(u, "Signed in as a demo user");
        });
        on("userApi/logout", r -> { auth(r).token = ""; return ok("You are signed out"); });
        on("userApi/userDetails", r -> user(ok(), auth(r)));
        on("userApi/updateProfile", r -> {
            User u = auth(r);
            check(!r.s("name").trim().isEmpty(), "The name is required");
            check(validEmail(r.s("email")), "Enter a valid email");
            User other = byEmail(r.s("email"));
            check(other == null || other == u, "This email is already registered");
            u.info.put("name", r.s("name").trim()).put("email", r.s("email").trim()).put("mobile", r.s("mobile"));
            byte[] pic = r.files.get("picture");
            if (pic != null && pic.length > 0) {
                u.picture = pic;
                u.info.put("picture", base() + "pic/" + u.id() + "?v=" + (++nextId));
            }
            return user(ok("Your profile has been updated"), u);
        });
        on("pic/*", r -> {
            User u = users.get(seg(r, 1));
            return u == null || u.picture == null ? new Raw(404, null, null) : new Raw(200, "application/octet-stream", u.picture);
        });
        on("userApi/changePassword", r -> {
            User u = auth(r);
            check(u.info.optString("password").equals(r.s("old_password")), "The current password is wrong");
            check(r.s("password").length() >= 6, "The password needs at least 6 characters");
            check(r.s("password").equals(r.s("password_confirmation")), "The passwords do not match");
            u.info.put("password", r.s("password"));
            return ok("Your password has been changed");
        });
        on("userApi/deleteAccount", r -> {
            User u = auth(r);
            check(u.info.optString("password").isEmpty() || u.info.optString("password").equals(r.s("password")), "The password is wrong");
            users.remove(u.id());
            u.token = "";
            return ok("Your account has been deleted");
        });
        on("userApi/settings", r -> {
            User u = auth(r);
            u.info.put("push_status", r.s("status").equals("1") ? "1" : "0");
            return ok(r.s("status").equals("1") ? "Notifications are on" : "Notifications are off").put("push_status", u.info.optString("push_status"));
        });
        on("userApi/metero_login_token", r -> {
            auth(r);
            return ok().put("mtoken", String.format("%06d", random.nextInt(1000000)));
        });
        on("userApi/fcm_device_token", r -> {
            check(!r.s("device_token").isEmpty(), "The device token is missing");
            deviceTokens.put(r.s("device_id"), r.s("device_token"));
            return ok("Device registered");
        });
        on("userApi/user_feedback", r -> {
            JSONObject f = new JSONObject().put("type", r.s("type")).put("content", r.s("content")).put("device", r.p.optJSONObject("data"));
            if (!r.s("id").isEmpty() || !r.s("token").isEmpty()) f.put("user_id", auth(r).id());
            else if (!validEmail(r.s("email"))) return new JSONObject().put("success", "false").put("data", "Please enter a valid email");
            else f.put("email", r.s("email"));
            if (r.s("content").trim().isEmpty()) return new JSONObject().put("success", "false").put("data", "Please write your feedback");
            feedback.add(f);
            return ok().put("data", "Thank you for your feedback");
        });

        // app start
        on("userApi/platformVersion", r -> ok().put("login_mode", settings.optInt("login_mode")).put("live_channel", settings.optInt("live_channel"))
                .put("data", new JSONObject().put("version", settings.opt("version"))));
        on("userApi/analyticsParameters", r -> ok().put("site_url", base() + "tracker").put("site_id", settings.optString("site_id")));
        on("tracker", r -> {
            JSONArray bulk = r.p.optJSONArray("requests");
            if (bulk == null) trackerHits.add(r.p);
            else for (int i = 0; i < bulk.length(); i++) {
                JSONObject h = new JSONObject();
                form(bulk.optString(i).replaceFirst("^\\?", ""), h);
                trackerHits.add(h);
            }
            return new Raw(204, null, null);
        });
        on("userApi/content_languages", r -> ok().put("data", languages));

        // browsing
        on("userApi/categories", r -> {
            optUser(r);
            JSONArray a = new JSONArray();
            for (JSONObject c : categories.values()) a.put(new JSONObject().put("id", c.optString("id")).put("name", c.optString("name")));
            return ok().put("categories", a);
        });
        on("userApi/home", r -> {
            User u = optUser(r);
            JSONArray banner = new JSONArray(), data = new JSONArray();
            for (JSONObject c : entries())
                if (c.optBoolean("banner")) banner.put(new JSONObject().put("title", c.optString("title")).put("id", c.optString("id"))
                        .put("banner_image", img("b" + c.optString("id"))).put("is_series", c.optString("is_series")));
            if (u != null) data.put(section("Continue watching", "continue", u));
            data.put(section("Latest", "latest", u));
            for (JSONObject c : categories.values()) data.put(section(c.optString("name"), "popular_" + c.optString("id"), u));
            return ok().put("banner", new JSONObject().put("list", banner)).put("data", data);
        });
        on("userApi/categoryVideos", r -> {
            User u = optUser(r);
            check(categories.containsKey(r.s("category_id")), "Category not found");
            JSONArray data = new JSONArray();
            for (JSONObject s : filter(new ArrayList<>(subCategories.values()), "category_id", r.s("category_id")))
                data.put(new JSONObject().put("sub_category_name", s.optString("name")).put("key", "sub_" + s.optString("id"))
                        .put("orientation", "2").put("videos", page(list("sub_" + s.optString("id"), null, u), 0, c -> item(c, u))));
            return ok().put("data", data);
        });
        on("userApi/keyBasedDetails", r -> {
            User u = optUser(r);
            List<JSONObject> l = list(r.s("key"), r.s("categoryId"), u);
            return ok().put("orientation", Integer.parseInt(orientation(r.s("key").replace("popular_", "")))).put("total", l.size()).put("data", page(l, r.p.opt("skip"), c -> item(c, u)));
        });
        on("userApi/searchall", r -> {
            String term = r.s("term").trim().toLowerCase();
            List<JSONObject> l = entries();
            l.removeIf(c -> term.isEmpty() || !c.optString("title").toLowerCase().contains(term));
            return videosAndSeries(l, optUser(r));
        });
        on("userApi/more_like_videos", r -> {
            JSONObject v = content("video", r.s("admin_video_id")), c = v.has("series_id") ? series.get(v.optString("series_id")) : v;
            List<JSONObject> l = filter(entries(), "category_id", c.optString("category_id"));
            l.remove(c);
            return videosAndSeries(l, optUser(r));
        });

        // series and videos
        on("userApi/series", r -> {
            User u = optUser(r);
            JSONObject s = content("series", r.s("series_id"));
            String last = lastEpisode(u, s.optString("id"));
            JSONObject o = new JSONObject();
            for (String k : new String[]{"producer", "director", "actor", "writer", "is_season", "ppv_sub_amt", "ppv_nor_amt", "id", "category_id", "sub_category_id"})
                o.put(k, s.optString(k));
            o.put("name", s.optString("title")).put("raw_description", s.optString("description")).put("poster", img("p" + s.optString("id")))
                    .put("availability", String.valueOf(availability(s, u))).put("user_type", userType(u))
                    .put("wishlist_status", u != null && u.wishlist.contains(key(s)) ? 1 : 0)
                    .put("position", last.isEmpty() ? "0" : u.positions.getOrDefault(last, "0"));
            JSONArray seasons = new JSONArray(), trailers = new JSONArray(), t = s.optJSONArray("trailers"), ss = s.optJSONArray("seasons");
            for (int i = 0; ss != null && i < ss.length(); i++)
                seasons.put(new JSONObject().put("season_id", ss.optJSONObject(i).optString("id")).put("season_name", ss.optJSONObject(i).optString("name")));
            for (int i = 0; t != null && i < t.length(); i++) {
                JSONObject tr = t.optJSONObject(i);
                trailers.put(new JSONObject().put("name", tr.optString("name")).put("description", tr.optString("description"))
                        .put("trailer_image", img("t" + s.optString("id") + "_" + i)).put("trailer_video_exists", tr.optInt("video_type"))
                        .put("trailer_video_type", tr.optInt("video_type")).put("season_id", tr.optInt("season_id"))
                        .put("trailer_video", tr.optString("url", base() + "media/t" + s.optString("id") + "_" + i + ".m3u8")));
            }
            return ok().put("series", o).put("season_videos", seasons).put("trailer_videos", trailers);
        });
        on("userApi/season", r -> {
            optUser(r);
            content("series", r.s("series_id"));
            return ok().put("season_videos", page(filter(episodes(r.s("series_id")), "season_id", r.s("season_id")), 0, this::episodeCard));
        });
        on("userApi/series/videos", r -> {
            optUser(r);
            content("series", r.s("series_id"));
            return ok().put("series_videos", page(episodes(r.s("series_id")), r.p.opt("skip"), this::episodeCard));
        });
        on("userApi/singleVideo", r -> {
            User u = optUser(r);
            JSONObject v = content("video", r.s("admin_video_id"));
            String id = v.optString("id");
            int a = availability(v, u);
            if (u != null && a == 3) history(u, id);
            JSONObject video = new JSONObject().put("type_of_user", userType(u)).put("type_of_subscription", String.valueOf(rawAvailability(v)))
                    .put("video_type", v.optString("video_type")).put("ad_tag", v.optString("ad_tag")).put("title", v.optString("title"))
                    .put("description", v.optString("description")).put("admin_video_id", id).put("default_image", img("d" + id))
                    .put("poster", img("p" + id)).put("publish_time", v.optString("publish_time")).put("series_id", v.optString("series_id"))
                    .put("watched_duration", u == null ? "0" : u.positions.getOrDefault(id, "0"));
            return ok().put("video", video).put("ios_video", a == 3 ? url(v) : "").put("availability", a).put("orientation", 2)
                    .put("wishlist_status", inWishlist(u, v) ? "1" : "0").put("is_liked", u != null && u.liked.contains(id) ? "1" : "0")
                    .put("share_link", base() + "watch/" + id);
        });
        on("userApi/save/watching/video", r -> {
            User u = auth(r);
            content("video", r.s("admin_video_id"));
            u.positions.put(r.s("admin_video_id"), r.s("duration"));
            history(u, r.s("admin_video_id"));
            return ok("Position saved");
        });
        on("userApi/like_video", r -> {
            User u = auth(r);
            String id = content("video", r.s("admin_video_id")).optString("id");
            boolean liked = u.liked.add(id) || !u.liked.remove(id);
            return ok().put("is_liked", liked ? "1" : "0");
        });
        on("userApi/ppv", r -> {
            User u = auth(r);
            JSONObject c = content(r.s("content_type"), r.s("content_id"));
            JSONArray options = new JSONArray();
            int a = availability(c, u);
            if (a != 3 && !subscribed(u)) {
                JSONObject cheapest = plans.values().stream().min(Comparator.comparingDouble(p -> p.optDouble("amount"))).orElseThrow();
                options.put(new JSONObject().put("redirect_id", "1").put("name", "Subscribe").put("amount", cheapest.optString("plan_detail")));
            }
            if (a == 2) options.put(new JSONObject().put("redirect_id", "2").put("name", "Pay per view")
                    .put("amount", c.optString(subscribed(u) ? "ppv_sub_amt" : "ppv_nor_amt")));
            return ok().put("content_id", c.optString("id")).put("content_type", isSeries(c) ? "series" : "video")
                    .put("content_title", c.optString("title")).put("content_desc", c.optString("description"))
                    .put("content_image", img("p" + c.optString("id"))).put("data", options);
        });

        // my list and history
        on("userApi/addWishlist", r -> {
            User u = auth(r);
            String k = key(r.s("content_id").isEmpty() ? content("video", r.s("admin_video_id")) : content(r.s("content_type"), r.s("content_id")));
            boolean added = !u.wishlist.remove(k);
            if (added) u.wishlist.add(0, k);
            return ok(added ? "Added to my list" : "Removed from my list").put("wishlist_status", added ? "1" : "0");
        });
        on("userApi/getWishlist", r -> {
            User u = auth(r);
            List<JSONObject> l = u.wishlist.stream().filter(k -> r.s("type").isEmpty() || k.startsWith(r.s("type") + ":"))
                    .map(this::contentByKey).collect(Collectors.toList());
            return ok().put("total_count", l.size()).put("orientation", "1").put("data", page(l, r.p.opt("skip"), c -> item(c, u)));
        });
        on("userApi/deleteWishlist", r -> {
            User u = auth(r);
            if (!r.s("history_id").isEmpty()) {
                check(u.history.remove(r.s("history_id")), "This video is not in your history");
                u.positions.remove(r.s("history_id"));
                return ok("Removed from your history");
            }
            if (!r.s("content_id").isEmpty()) {
                check(u.wishlist.remove(key(content(r.s("content_type"), r.s("content_id")))), "This title is not in your list");
                return ok("Removed from my list").put("total_count", u.wishlist.size());
            }
            check(r.s("status").equals("1"), "Nothing to remove");
            u.wishlist.clear();
            return ok("Your list is empty now").put("total_count", 0);
        });
        on("userApi/getHistory", r -> {
            User u = auth(r);
            List<JSONObject> l = u.history.stream().map(videos::get).collect(Collectors.toList());
            return ok().put("history", page(l, r.p.opt("skip"), v -> new JSONObject().put("admin_video_id", v.optString("id"))
                    .put("history_id", v.optString("id")).put("title", v.optString("title")).put("category_name", categoryName(v))
                    .put("default_image", img("d" + v.optString("id"))).put("publish_time", v.optString("publish_time"))
                    .put("subscription_type", String.valueOf(rawAvailability(v)))));
        });
        on("userApi/deleteHistory", r -> {
            User u = auth(r);
            if (!r.s("history_id").isEmpty()) {
                check(u.history.remove(r.s("history_id")), "This video is not in your history");
                u.positions.remove(r.s("history_id"));
            } else {
                check(r.s("status").equals("1"), "Nothing to remove");
                u.history.clear();
                u.positions.clear();
            }
            return ok("Your history has been cleared");
        });

        // live channels and content channels
        on("userApi/channels", r -> {
            User u = optUser(r);
            JSONArray a = new JSONArray();
            for (JSONObject c : channels.values())
                a.put(new JSONObject(c.toString()).put("picture", img("c" + c.optString("id"))).put("user_type", userType(u))
                        .put("video_url", c.optString("subscription_type").equals("1") && !subscribed(u) ? ""
                                : c.optString("video_url", base() + "media/live" + c.optString("id") + ".m3u8")));
            return ok().put("data", a);
        });
        on("userApi/content/channel", r -> {
            JSONObject ch = contentChannels.get(r.s("content_channel_id"));
            check(ch != null, "Channel not found");
            JSONArray langs = r.p.optJSONArray("language_ids[]"), subs = new JSONArray(), all = ch.optJSONArray("sub_channels");
            Set<String> wanted = new HashSet<>();
            for (int i = 0; langs != null && i < langs.length(); i++) wanted.add(langs.optString(i));
            for (int i = 0; i < all.length(); i++) {
                JSONObject s = all.optJSONObject(i);
                boolean keep = wanted.isEmpty();
                for (int j = 0; !keep && j < s.optJSONArray("items").length(); j++)
                    keep = wanted.contains(subItem(s, j).optString("language_id", "1"));
                if (keep) subs.put(new JSONObject().put("id", s.optString("id")).put("name", s.optString("name")).put("is_series", s.optString("is_series")));
            }
            return ok().put("data", new JSONObject().put("id", ch.optString("id")).put("name", ch.optString("name"))
                    .put("raw_description", ch.optString("raw_description")).put("picture", img("cc" + ch.optString("id")))
                    .put("subscribed_users", followerCount(ch)).put("sub_channels", subs));
        });
        on("userApi/sub_content_channel/videos", r -> {
            for (JSONObject ch : contentChannels.values()) {
                JSONArray all = ch.optJSONArray("sub_channels");
                for (int i = 0; i < all.length(); i++) {
                    JSONObject s = all.optJSONObject(i);
                    if (!s.optString("id").equals(r.s("sub_content_channel_id"))) continue;
                    List<JSONObject> l = new ArrayList<>();
                    for (int j = 0; j < s.optJSONArray("items").length(); j++) {
                        JSONObject c = subItem(s, j), o = new JSONObject();
                        String id = c.optString("id");
                        int a = rawAvailability(c);
                        o.put("id", id).put("title", c.optString("title")).put("description", c.optString("description"))
                                .put("amount", c.optString("ppv_nor_amt")).put("content_channel_id", ch.optString("id"))
                                .put("sub_content_channel_id", s.optString("id")).put("content_language_id", c.optString("language_id", "1"))
                                .put("duration", c.optString("duration")).put("first_image", img("d" + id)).put("is_ppv", a == 2 ? "1" : "0")
                                .put("pay_per_view_status", a == 2 ? "1" : "0").put("subscription_type", String.valueOf(a))
                                .put("publish_time", c.optString("publish_time")).put("season_id", c.optString("season_id"))
                                .put("series_id", isSeries(c) ? id : c.optString("series_id"))
                                .put(isSeries(c) ? "poster" : "default_image", img((isSeries(c) ? "p" : "d") + id));
                        l.add(o);
                    }
                    return ok().put("key", s.optString("is_series").equals("1") ? "series" : "videos").put("data", page(l, r.p.opt("skip"), c -> c));
                }
            }
            throw fail("Channel not found");
        });
        on("userApi/subscribe_channel", r -> {
            User u = auth(r);
            JSONObject ch = contentChannels.get(r.s("content_channel_id"));
            check(ch != null, "Channel not found");
            Set<String> f = followers.computeIfAbsent(ch.optString("id"), k -> new HashSet<>());
            boolean on = f.add(u.id()) || !f.remove(u.id());
            return ok(on ? "You follow this channel" : "You no longer follow this channel")
                    .put("user_subscription", String.valueOf(on)).put("followers", String.valueOf(followerCount(ch)));
        });
        on("userApi/channel_subscribe/status", r -> {
            User u = auth(r);
            JSONObject ch = contentChannels.get(r.s("content_channel_id"));
            check(ch != null, "Channel not found");
            return ok().put("user_subscription", String.valueOf(followers.getOrDefault(ch.optString("id"), Set.of()).contains(u.id())))
                    .put("followers", String.valueOf(followerCount(ch)));
        });

        // plans, payments and billing
        on("userApi/subscription_plans", r -> {
            User u = auth(r);
            JSONArray a = new JSONArray();
            for (JSONObject p : plans.values()) {
                boolean mine = subscribed(u) && u.sub.optString("plan_id").equals(p.optString("id"));
                a.put(new JSONObject(p.toString()).put("user_subscription_id", mine ? 1 : 0).put("user_type", mine ? "1" : userType(u))
                        .put("expiry_date", mine ? u.sub.optString("expiry_date") : "").put("orderId", mine ? u.sub.optString("transaction_id") : "")
                        .put("cancelSubscription", mine ? (u.sub.optBoolean("cancelled") ? "1" : "0") : ""));
            }
            return ok().put("one_time", u.trialUsed ? "1" : "0").put("data", a);
        });
        on("start_transaction/*", r -> {
            JSONObject plan = plans.get(seg(r, 1));
            User u = users.get(seg(r, 2));
            check(plan != null && u != null, "Unknown plan or user");
            JSONObject tx = transaction(u, "subscription", plan.optString("id"), seg(r, 3), u.trialUsed ? plan.optString("amount") : "0.01");
            return ok().put("transaction_id", tx.optString("transaction_id")).put("redirect_url", base() + "pay/" + tx.optString("transaction_id"));
        });
        on("start_transaction_ppv/*", r -> {   // /start_transaction_ppv/{content_type}/{content_id}/{user id}/{visa|ideal}/android
            JSONObject c = content(seg(r, 1), seg(r, 2));
            User u = users.get(seg(r, 3));
            check(u != null && rawAvailability(c) == 2, "Unknown title or user");
            JSONObject tx = transaction(u, "ppv", key(c), seg(r, 4), c.optString(subscribed(u) ? "ppv_sub_amt" : "ppv_nor_amt"));
            return ok().put("transaction_id", tx.optString("transaction_id")).put("redirect_url", base() + "pay/" + tx.optString("transaction_id"));
        });
        on("pay/*", r -> {
            JSONObject tx = transactions.get(seg(r, 1));
            check(tx != null, "Payment not found");
            return ok().put("transaction_id", tx.optString("transaction_id")).put("status", tx.optString("status")).put("amount", tx.optString("amount"));
        });
        on("start_mandate/*", r -> {
            JSONObject plan = plans.get(seg(r, 1));
            User u = users.get(seg(r, 2));
            if (plan == null || u == null || seg(r, 4).isEmpty() || seg(r, 5).isEmpty())
                return new JSONObject().put("success", "false").put("id", "").put("name", u == null ? "" : u.info.optString("name"))
                        .put("payment_status", "FAILED").put("subscription_plan", plan == null ? "" : plan.optString("title"))
                        .put("payment_message", "The mandate could not be set up");
            JSONObject tx = transaction(u, "subscription", plan.optString("id"), "incasso", u.trialUsed ? plan.optString("amount") : "0.01");
            boolean done = tx.optString("status").equals("paid");
            if (!done) tx.put("status", "failed");
            return ok().put("id", tx.optString("transaction_id")).put("transaction_id", tx.optString("transaction_id"))
                    .put("name", u.info.optString("name")).put("order_date", tx.optString("date")).put("payment_mode", "incasso")
                    .put("payment_status", done ? "SUCCESS" : "FAILED").put("subscription_plan", plan.optString("title"))
                    .put("payment_message", done ? "Your subscription is active" : "The bank did not confirm the direct debit");
        });
        on("cancelSubscription", r -> {
            User u = users.get(r.s("user_id"));
            check(u != null && subscribed(u) && u.sub.optString("plan_id").equals(r.s("plan_id")) && !u.sub.optBoolean("cancelled"),
                    "There is no active subscription to cancel");
            u.sub.put("cancelled", true).put("cancelled_date", LocalDate.now().toString());
            return ok("Your subscription has been cancelled. You can watch until it expires.").put("name", u.info.optString("name"))
                    .put("expiry_date", u.sub.optString("expiry_date")).put("transaction_id", u.sub.optString("transaction_id"))
                    .put("cancelled_date", u.sub.optString("cancelled_date"));
        });
        on("userApi/user_payments", r -> {
            User u = auth(r);
            return ok().put("subscriptions", u.subPayments).put("ppv", u.ppvPayments);
        });

        // pages and media
        on("contact", r -> page("contact"));
        on("privacy", r -> page("privacy"));
        on("static/terms", r -> page("terms"));
        // Every image path gets the same fixed PNG bytes whatever name it carries, so all
        // thumbnails, posters, banners, trailer images and avatars the app loads from here come
        // back identical.
        on("img/*", r -> new Raw(200, "image/png", PNG));
        on("media/*", r -> media(seg(r, 1)));
    }

    // ---------------------------------------------------------------- HLS streams

    /**
     * media/{name}.m3u8 is a master playlist of the two VARIANTS; {name}_{height}.m3u8 lists their MPEG-TS segments
     * {name}_{height}_{n}.ts. A video's list covers its seed duration, a trailer's two minutes, and a live channel's
     * ("live{id}") is a moving window of five segments without an end tag.
     */
    private Raw media(String file) throws JSONException {
        Matcher m = MEDIA.matcher(file);
        check(m.matches(), "Media not found");
        String name = m.group(1);
        boolean live = name.startsWith("live");
        check(live ? channels.containsKey(name.substring(4)) : name.startsWith("t") || videos.containsKey(name), "Media not found");
        int[] variant = Arrays.stream(VARIANTS).filter(v -> String.valueOf(v[1]).equals(m.group(2))).findFirst().orElse(null);
        StringBuilder b = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n");
        if (m.group(2) == null) {
            for (int[] v : VARIANTS)
                b.append("#EXT-X-STREAM-INF:BANDWIDTH=").append(v[2]).append(",RESOLUTION=").append(v[0]).append('x').append(v[1])
                        .append(",CODECS=\"avc1.42c0").append(v[1] > 480 ? "1f" : "1e").append("\"\n").append(name).append('_').append(v[1]).append(".m3u8\n");
            return new Raw(200, "application/vnd.apple.mpegurl", b.toString().getBytes(UTF_8));
        }
        check(variant != null, "Media not found");
        // The segment number in the file name only sets the timestamp. Each segment holds
        // parameter sets and no coded picture, so a player gets a well-formed stream that has no
        // frames to show.
        if (m.group(4).equals("ts")) return new Raw(200, "video/mp2t", segment(variant, Long.parseLong(m.group(3)) * SEGMENT));
        long first = live ? System.currentTimeMillis() / 1000 / SEGMENT - 5 : 0, seconds = live ? 5 * SEGMENT : duration(name);
        b.append("#EXT-X-TARGETDURATION:").append(SEGMENT).append("\n#EXT-X-MEDIA-SEQUENCE:").append(first).append('\n');
        if (!live) b.append("#EXT-X-PLAYLIST-TYPE:VOD\n");
        for (long n = 0; n * SEGMENT < seconds; n++)
            b.append("#EXTINF:").append(Math.min(SEGMENT, seconds - n * SEGMENT)).append(".0,\n").append(name).append('_').append(variant[1]).append('_').append(first + n).append(".ts\n");
        if (!live) b.append("#EXT-X-ENDLIST\n");
        return new Raw(200, "application/vnd.apple.mpegurl", b.toString().getBytes(UTF_8));
    }

    /** A video's "hh:mm:ss" duration in seconds; a trailer runs two minutes. */
    private long duration(String name) {
        if (!videos.containsKey(name)) return 120;
        long s = 0;
        for (String part : videos.get(name).optString("duration", "00:10:00").split(":")) s = s * 60 + Integer.parseInt(part);
        return s;
    }

    /** One MPEG-TS segment: PAT, PMT with one H.264 stream, and a PES (timestamped at start) whose access unit carries the variant's SPS and PPS. */
    private static byte[] segment(int[] variant, long start) {
        byte[] pat = section(0x00, 1, new byte[]{0x00, 0x01, (byte) 0xF0, 0x00});                          // program 1 -> PMT on PID 0x1000
        byte[] pmt = section(0x02, 1, new byte[]{(byte) 0xE1, 0x00, (byte) 0xF0, 0x00,                       // PCR PID 0x100, no program info
                0x1B, (byte) 0xE1, 0x00, (byte) 0xF0, 0x00});                                                // H.264 on PID 0x100
        long pts = start * 90000;
        byte[] aud = {0, 0, 0, 1, 0x09, (byte) 0xF0};
        byte[] pes = concat(new byte[]{0, 0, 1, (byte) 0xE0, 0, 0, (byte) 0x80, (byte) 0x80, 5, (byte) (0x21 | (pts >> 29) & 0x0E),
                (byte) (pts >> 22), (byte) (pts >> 14 | 1), (byte) (pts >> 7), (byte) (pts << 1 | 1)},
                aud, nal(sps(variant[0], variant[1])), nal(new Bits().ue(0).ue(0).u(0, 2).ue(0).ue(0).ue(0).u(0, 3).se(0).se(0).se(0).u(4, 3).trail(0x68)), aud);
        return concat(packet(0x0000, pat), packet(0x1000, pmt), packet(0x0100, pes));
    }

    /** Baseline SPS for width x height (pic_order_cnt_type 2, bottom cropped to the height). */
    private static byte[] sps(int width, int height) {
        int rows = (height + 15) / 16;
        Bits b = new Bits().u(66, 8).u(0xC0, 8).u(height > 480 ? 31 : 30, 8).ue(0).ue(0).ue(2).ue(1).u(0, 1)
                .ue(width / 16 - 1).ue(rows - 1).u(3, 2);
        if (rows * 16 == height) b.u(0, 1);
        else b.u(1, 1).ue(0).ue(0).ue(0).ue((rows * 16 - height) / 2);
        return b.u(0, 1).trail(0x67);
    }

    /** Writes the bits of a NAL unit's payload (RBSP). */
    private static class Bits {
        private final StringBuilder bits = new StringBuilder();
        Bits u(long value, int n) { for (int i = n - 1; i >= 0; i--) bits.append(value >> i & 1); return this; }
        Bits ue(int v) { int n = 32 - Integer.numberOfLeadingZeros(v + 1); return u(0, n - 1).u(v + 1, n); }
        Bits se(int v) { return ue(v > 0 ? 2 * v - 1 : -2 * v); }
        /** The NAL header byte, then the RBSP with its stop bit and alignment. */
        byte[] trail(int header) {
            u(1, 1);
            while (bits.length() % 8 != 0) bits.append(0);
            byte[] out = new byte[bits.length() / 8 + 1];
            out[0] = (byte) header;
            for (int i = 1; i < out.length; i++) out[i] = (byte) Integer.parseInt(bits.substring(8 * i - 8, 8 * i), 2);
            return out;
        }
    }

    /** A NAL unit behind its start code, with emulation prevention bytes. */
    private static byte[] nal(byte[] unit) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        out.writeBytes(new byte[]{0, 0, 0, 1});
        int zeros = 0;
        for (byte x : unit) {
            if (zeros >= 2 && (x & 0xFF) <= 3) { out.write(3); zeros = 0; }
            out.write(x);
            zeros = x == 0 ? zeros + 1 : 0;
        }
        return out.toByteArray();
    }

    /** A PSI section (table id, id, body) with its pointer field and CRC-32/MPEG-2. */
    private static byte[] section(int table, int id, byte[] body) {
        byte[] s = concat(new byte[]{(byte) table, (byte) 0xB0, (byte) (body.length + 9), 0, (byte) id, (byte) 0xC1, 0, 0}, body, new byte[4]);
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < s.length - 4; i++)
            for (int k = 7; k >= 0; k--) crc = (crc << 1) ^ (((crc >>> 31) ^ (s[i] >> k & 1)) != 0 ? 0x04C11DB7 : 0);
        for (int i = 0; i < 4; i++) s[s.length - 4 + i] = (byte) (crc >>> 24 - 8 * i);
        return concat(new byte[1], s);
    }

    /** Transport packets of 188 bytes carrying payload on pid; the last is padded by an adaptation field. */
    private static byte[] packet(int pid, byte[] payload) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (int at = 0, cc = 0; at < payload.length; at += 184, cc++) {
            int n = Math.min(184, payload.length - at), pad = 184 - n;
            out.writeBytes(new byte[]{0x47, (byte) ((at == 0 ? 0x40 : 0) | pid >> 8), (byte) pid, (byte) ((pad > 0 ? 0x30 : 0x10) | cc & 15)});
            if (pad > 0) {
                out.write(pad - 1);
                if (pad > 1) out.write(0);
                for (int i = 2; i < pad; i++) out.write(0xFF);
            }
            out.write(payload, at, n);
        }
        return out.toByteArray();
    }

    private static byte[] concat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }

    /** data[0].list = videos, data[1].list = series, as search and "more like this" read them. */
    private JSONObject videosAndSeries(List<JSONObject> l, User u) throws JSONException {
        JSONArray vids = new JSONArray(), ser = new JSONArray();
        for (JSONObject c : l) (isSeries(c) ? ser : vids).put(item(c, u).put("poster_2", img("p" + c.optString("id"))));
        return ok().put("data", new JSONArray().put(new JSONObject().put("orientation", 2).put("list", vids)).put(new JSONObject().put("list", ser)));
    }

    private JSONObject page(String name) throws JSONException { return ok().put("page", pages.optJSONObject(name)); }

    private JSONObject episodeCard(JSONObject v) throws JSONException {
        int a = rawAvailability(v);
        return new JSONObject().put("id", v.optString("id")).put("title", v.optString("title")).put("description", v.optString("description"))
                .put("default_image", img("d" + v.optString("id"))).put("pay_per_view_status", a == 2 ? "1" : "0")
                .put("subscription_status", a == 1 ? "1" : "0");
    }

    private JSONObject subItem(JSONObject sub, int j) throws JSONException {
        String id = sub.optJSONArray("items").optString(j);
        return content(sub.optString("is_series").equals("1") ? "series" : "video", id);
    }

    private int followerCount(JSONObject ch) throws JSONException { return ch.optInt("subscribed_users") + followers.getOrDefault(ch.optString("id"), Set.of()).size(); }
}
