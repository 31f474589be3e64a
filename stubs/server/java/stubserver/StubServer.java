// Stand-in for the servers the app calls: its own REST server, Twitter's API and LinkedIn's.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stands in for the three hosts the app calls: its own REST server (https://api.eventapp.example/v2.1/,
 * namespace "ocp"), Twitter's API (https://api.twitter.com, OAuth 1.0a and REST 1.1) and LinkedIn's
 * (https://www.linkedin.com OAuth 2.0, https://api.linkedin.com REST v1). One HTTPS server on
 * 127.0.0.1:443 (or the loopback address of -Dstub.ip) with the key store of -Dstub.keystore /
 * -Dstub.keystore.password; hosts are told apart by the Host header. State is in memory, seeded from
 * seed.json on the class path. Sign-in pages (Pelnolin, Twitter, LinkedIn) stand in for the user
 * signing in and redirect at once.
 */
public class StubServer {

    private static final String STARTED = "stubserver.started";
    private static final String APP_JOIN_PASSWORD = "stubserver.appJoinPassword";
    private static final String APP_JOIN_EVENT = "stubserver.appJoinEventId";
    private static final String LAST_CLAIM_CODE = "stubserver.lastClaimCode";
    private static final String LAST_RATING = "stubserver.lastRating";
    private static final String FAIL_NEXT = "stubserver.failNext";
    private static final DateTimeFormatter ZONED = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final DateTimeFormatter LOCAL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final DateTimeFormatter TWITTER = DateTimeFormatter.ofPattern("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
    private static final Pattern RELATIVE_DATE = Pattern.compile("now(?:([+-]\\d+)([dhm]))?(?:@(\\d\\d):(\\d\\d))?");

    /** Runs the server until the JVM is stopped. */
    public static void main(String[] args) throws Exception {
        ensureStarted();
        Thread.currentThread().join();
    }

    /**
     * Starts the server once per JVM. The flag is a system property, so a second class loader
     * (Robolectric's sandbox) finds it too; a bind failure means another loader serves already.
     */
    public static void ensureStarted() {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) return;
            try {
                new StubServer().start();
            } catch (BindException e) {
                log("port 443 already served: " + e.getMessage());
            } catch (Exception e) {
                throw new IllegalStateException("stub server failed to start", e);
            }
            System.setProperty(STARTED, "true");
        }
    }

    /** The last profile-claim verification code, as written to the log. Null before any claim. */
    public static String lastClaimCode() {
        return System.getProperty(LAST_CLAIM_CODE);
    }

    /** The last schedule-item rating stored, as JSON with "schedule_item" ({event id}/{item id}) added. Null before any. */
    public static String lastRating() {
        return System.getProperty(LAST_RATING);
    }

    /** Sets the app's join password; null or "" lets anyone join. Overrides the seed's. */
    public static void setAppJoinPassword(String password) {
        System.setProperty(APP_JOIN_PASSWORD, password == null ? "" : password);
    }

    /** Sets the event a successful app join puts the user in and answers; null or "" for none. */
    public static void setAppJoinEventId(String eventId) {
        System.setProperty(APP_JOIN_EVENT, eventId == null ? "" : eventId);
    }

    /** Answers the next request whose path matches the regex with this status and an error body; a null regex clears it. */
    public static void failNext(String pathRegex, int status) {
        if (pathRegex == null) System.clearProperty(FAIL_NEXT);
        else System.setProperty(FAIL_NEXT, status + " " + pathRegex);
    }

    // ---- state ----

    private static class User {
        String key, authToken, profileId;
        boolean joined;
        Set<String> events = new HashSet<>(), favorites = new HashSet<>();
    }

    private static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8", location;
        byte[] body = new byte[0];
    }

    private final SecureRandom random = new SecureRandom();
    private final JsonObject seed, app;
    private final List<JsonObject> events, profiles, tracks, schedule, newsfeed, tweets;
    private final List<JsonElement> ratings = new ArrayList<>(), follows = new ArrayList<>(), invitations = new ArrayList<>();
    private final Map<String, User> usersByKey = new HashMap<>(), usersByToken = new HashMap<>();
    /** Tokens this stand-in issued, keyed "kind:token" (pelnolin, claim, twitter-request, twitter, linkedin-code, linkedin). */
    private final Map<String, String> issued = new HashMap<>();
    private final Map<String, Reply> pictures = new HashMap<>();
    private int nextProfileId = 1000;
    private long nextTweetId = 1000;

    private StubServer() {
        InputStream in = StubServer.class.getResourceAsStream("/seed.json");
        seed = resolveDates(null, JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))).getAsJsonObject();
        app = seed.getAsJsonObject("app");
        events = list("events");
        profiles = list("profiles");
        tracks = list("tracks");
        schedule = list("schedule");
        newsfeed = list("newsfeed");
        tweets = list("tweets");
    }

    private List<JsonObject> list(String key) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) result.add(e.getAsJsonObject());
        return result;
    }

    /** Replaces relative dates: news date_created without a zone, tweets' created_at in Twitter's form, others zoned. */
    private static JsonElement resolveDates(String key, JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) entry.setValue(resolveDates(entry.getKey(), entry.getValue()));
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) a.set(i, resolveDates(key, a.get(i)));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = RELATIVE_DATE.matcher(e.getAsString());
            if (!m.matches()) return e;
            ZonedDateTime t = ZonedDateTime.now(ZoneOffset.UTC).truncatedTo(ChronoUnit.SECONDS);
            if (m.group(1) != null) t = t.plus(Long.parseLong(m.group(1)), m.group(2).equals("d") ? ChronoUnit.DAYS : m.group(2).equals("h") ? ChronoUnit.HOURS : ChronoUnit.MINUTES);
            if (m.group(3) != null) t = t.withHour(Integer.parseInt(m.group(3))).withMinute(Integer.parseInt(m.group(4))).withSecond(0);
            return new JsonPrimitive(format(key, t));
        }
        return e;
    }

    private static String format(String key, ZonedDateTime t) {
        return "date_created".equals(key) ? LOCAL.format(t.withZoneSameInstant(ZoneId.systemDefault()))
                : "created_at".equals(key) ? TWITTER.format(t) : ZONED.format(t);
    }

    private void start() throws Exception {
        char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/net/server.p12"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        String ip = System.getProperty("stub.ip", "127.0.0.1");
        HttpsServer server = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
        log("serving https://" + ip + ":443 for api.eventapp.example, api.twitter.com, www.linkedin.com, api.linkedin.com");
    }

    private static void log(String line) {
        System.out.println("[stub-server] " + line);
    }

    // ---- HTTP plumbing and a tiny router ----

    private void handle(HttpExchange ex) {
        Reply reply;
        String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
        String method = ex.getRequestMethod(), path = ex.getRequestURI().getPath();
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                String fail = System.getProperty(FAIL_NEXT);
                if (fail != null && path.matches(fail.substring(fail.indexOf(' ') + 1))) {
                    System.clearProperty(FAIL_NEXT);
                    reply = json(Integer.parseInt(fail.substring(0, fail.indexOf(' '))), error("failure set by a test"));
                } else {
                    reply = host.equals("api.twitter.com") ? twitter(ex, method, path, body)
                            : host.equals("www.linkedin.com") ? linkedInWww(ex, method, path, body)
                            : host.equals("api.linkedin.com") ? linkedInApi(ex, method, path, body)
                            : rest(ex, host, method, path, body);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply = json(500, error(String.valueOf(e)));
        }
        log(method + " " + host + ex.getRequestURI() + " -> " + reply.status);
        try {
            ex.getResponseHeaders().set("Content-Type", reply.type);
            if (reply.location != null) ex.getResponseHeaders().set("Location", reply.location);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            if (reply.body.length > 0) ex.getResponseBody().write(reply.body);
        } catch (Exception e) {
            log("reply failed: " + e);
        } finally {
            ex.close();
        }
    }

    /** Matches a path against a pattern whose "*" segments are captured; null if it doesn't match. */
    private static String[] route(String pattern, String path) {
        String[] p = pattern.split("/"), s = path.split("/");
        if (p.length != s.length) return null;
        List<String> captured = new ArrayList<>();
        for (int i = 0; i < p.length; i++) {
            if (p[i].equals("*")) captured.add(s[i]);
            else if (!p[i].equals(s[i])) return null;
        }
        return captured.toArray(new String[0]);
    }

    private static Map<String, List<String>> params(String query) {
        Map<String, List<String>> result = new HashMap<>();
        if (query == null || query.isEmpty()) return result;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq)), v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            result.computeIfAbsent(k, x -> new ArrayList<>()).add(v);
        }
        return result;
    }

    /** Query parameters plus form parameters of a url-encoded body. */
    private static Map<String, List<String>> params(HttpExchange ex, byte[] body) {
        Map<String, List<String>> result = params(ex.getRequestURI().getRawQuery());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            params(new String(body, StandardCharsets.UTF_8)).forEach((k, v) -> result.computeIfAbsent(k, x -> new ArrayList<>()).addAll(v));
        }
        return result;
    }

    private static String first(Map<String, List<String>> params, String key) {
        List<String> values = params.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static JsonObject body(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        return text.isEmpty() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
    }

    private static Reply json(int status, JsonElement json) {
        Reply r = new Reply();
        r.status = status;
        r.body = json.toString().getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Reply form(String text) {
        Reply r = new Reply();
        r.type = "application/x-www-form-urlencoded";
        r.body = text.getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Reply redirect(String base, String query) {
        Reply r = new Reply();
        r.status = 302;
        r.location = base + (base.contains("?") ? "&" : "?") + query;
        return r;
    }

    private static JsonObject error(String message) {
        return obj("error", message);
    }

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement ? (JsonElement) v
                    : v == null ? JsonNull.INSTANCE : v instanceof Boolean ? new JsonPrimitive((Boolean) v)
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private String token(String kind) {
        String t = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
        issued.put(kind + ":" + t, "");
        return t;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static JsonObject find(List<JsonObject> list, String id, String eventId) {
        for (JsonObject o : list) {
            if (id.equals(str(o, "id")) && (eventId == null || eventId.equals(str(o, "event_id")))) return o;
        }
        return null;
    }

    // ---- JSON views ----

    /** A copy without the server's own "_" keys, with title_profile ids replaced by the profile. */
    private JsonObject pub(JsonObject o) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().startsWith("_")) continue;
            boolean ref = e.getKey().equals("title_profile") && e.getValue().isJsonPrimitive();
            copy.add(e.getKey(), ref ? pub(find(profiles, e.getValue().getAsString(), null)) : e.getValue().deepCopy());
        }
        return copy;
    }

    private JsonObject appJson(User user) {
        JsonObject o = pub(app);
        o.addProperty("is_joined", user != null && user.joined);
        return o;
    }

    private JsonObject eventJson(JsonObject event, User user) {
        JsonObject o = pub(event);
        o.addProperty("is_joined", user.events.contains(str(event, "id")));
        return o;
    }

    private JsonArray eventsJson(User user, boolean joinedOnly) {
        JsonArray a = new JsonArray();
        for (JsonObject e : events) if (!joinedOnly || user.events.contains(str(e, "id"))) a.add(eventJson(e, user));
        return a;
    }

    private JsonObject itemJson(JsonObject item, User user) {
        JsonObject o = pub(item);
        o.addProperty("is_favorite", user.favorites.contains(str(item, "event_id") + "/" + str(item, "id")));
        return o;
    }

    // ---- the app's REST server ----

    private Reply rest(HttpExchange ex, String host, String method, String path, byte[] raw) {
        Matcher appPath = Pattern.compile("/v2\\.1/apps/([^/]+)/?(.*?)/*").matcher(path);
        if (!appPath.matches() || !appPath.group(1).equals(str(app, "namespace"))) return json(404, error("unknown namespace"));
        String ns = appPath.group(1), p = appPath.group(2);
        String[] m;
        Map<String, List<String>> q = params(ex.getRequestURI().getRawQuery());

        if (method.equals("GET") && p.equals("client/bootstrap")) return json(200, obj("app", appJson(null)));
        if (method.equals("POST") && p.equals("login")) return login(body(raw));
        if (method.equals("GET") && p.equals("signin")) {
            // Stands in for the user signing in with the seeded Pelnolin account.
            String userId = str(seed.getAsJsonObject("pelnolin_user"), "user_id"), token = token("pelnolin");
            issued.put("pelnolin:" + token, userId);
            return redirect(first(q, "redirect_uri"), "user_id=" + encode(userId) + "&token=" + encode(token));
        }
        if (method.equals("GET") && (m = route("pictures/*", p)) != null) {
            return pictures.containsKey(m[0]) ? pictures.get(m[0]) : json(404, error("no such picture"));
        }

        String auth = ex.getRequestHeaders().getFirst("Pelnolin-Authorization");
        // The server takes the key only in the form "Token {key}".
        User user = auth == null || !auth.startsWith("Token ") ? null : usersByToken.get(auth.substring("Token ".length()));
        if (user == null) return json(401, error("unknown token"));

        // events/{id}/profiles|newsfeed|schedule... are the app's routes scoped to that event; event "0" is the app.
        String eventId = "0";
        if ((m = route("events/*/*", p.replaceFirst("^(events/[^/]+/[^/]+).*", "$1"))) != null && Arrays.asList("profiles", "newsfeed", "schedule").contains(m[1])) {
            eventId = m[0];
            if (!eventId.equals("0") && find(events, eventId, null) == null) return json(404, error("unknown event"));
            p = p.substring(("events/" + eventId + "/").length());
        }
        JsonObject o;
        if (method.equals("GET") && p.equals("events")) return json(200, obj("events", eventsJson(user, false)));
        if (method.equals("GET") && p.equals("user/events")) return json(200, obj("events", eventsJson(user, true)));
        if (method.equals("POST") && (m = route("events/*/join", p)) != null) {
            if ((o = find(events, m[0], null)) == null) return json(404, error("unknown event"));
            String password = str(o, "_password");
            if (password != null && !password.equals(str(body(raw), "password"))) return json(403, obj("prompt", str(o, "_prompt")));
            user.events.add(m[0]);
            return json(200, obj("event", eventJson(o, user)));
        }
        if (method.equals("POST") && (m = route("events/*/leave", p)) != null) {
            if ((o = find(events, m[0], null)) == null) return json(404, error("unknown event"));
            user.events.remove(m[0]);
            return json(200, obj("event", eventJson(o, user)));
        }
        if (method.equals("POST") && p.equals("join")) {
            String password = System.getProperty(APP_JOIN_PASSWORD, str(app, "_join_password"));
            if (password != null && !password.isEmpty() && !password.equals(str(body(raw), "password"))) {
                return json(403, obj("prompt", str(app, "_join_prompt")));
            }
            user.joined = true;
            String joinEvent = System.getProperty(APP_JOIN_EVENT, str(app, "_join_event_id"));
            JsonObject event = joinEvent == null || joinEvent.isEmpty() ? null : find(events, joinEvent, null);
            if (event != null) user.events.add(joinEvent);
            return json(200, obj("app", appJson(user), "event", event == null ? null : eventJson(event, user)));
        }
        if ((method.equals("PUT") || method.equals("PATCH")) && p.equals("user/profile")) {
            JsonObject profile = find(profiles, user.profileId, null);
            for (Map.Entry<String, JsonElement> e : body(raw).entrySet()) {
                if (!Arrays.asList("id", "event_id", "roles").contains(e.getKey())) profile.add(e.getKey(), e.getValue());
            }
            return json(200, obj("profile", pub(profile)));
        }
        if (method.equals("POST") && p.equals("user/profile/picture")) return picture(ex, host, ns, user, raw);
        if (method.equals("POST") && (m = route("match/*/claim", p)) != null) {
            if ((o = find(profiles, m[0], "0")) == null || o.has("_owner")) return json(404, error("no such match"));
            String code = String.format("%06d", random.nextInt(1000000));
            issued.put("claim:" + user.authToken + "/" + m[0], code);
            System.setProperty(LAST_CLAIM_CODE, code);
            log("claim code for profile " + m[0] + ": " + code);
            return json(200, obj("sent", true));
        }
        if (method.equals("POST") && (m = route("match/*/verify", p)) != null) {
            String code = issued.get("claim:" + user.authToken + "/" + m[0]);
            if (code == null || !code.equals(str(body(raw), "claim_token"))) return json(403, error("wrong verification code"));
            issued.remove("claim:" + user.authToken + "/" + m[0]);
            profiles.remove(find(profiles, user.profileId, null));
            o = find(profiles, m[0], "0");
            o.addProperty("_owner", user.key);
            user.profileId = m[0];
            return json(200, obj("profile", pub(o)));
        }
        if (method.equals("GET") && p.equals("profiles")) {
            List<String> roles = q.get("profile_roles");
            JsonArray a = new JsonArray();
            for (JsonObject profile : profiles) {
                if (!eventId.equals(str(profile, "event_id"))) continue;
                boolean roleMatches = roles == null;
                for (JsonElement role : profile.getAsJsonArray("roles")) roleMatches |= roles != null && roles.contains(role.getAsString());
                if (roleMatches) a.add(pub(profile));
            }
            return json(200, obj("profiles", a));
        }
        if (method.equals("GET") && (m = route("profiles/*", p)) != null) {
            return (o = find(profiles, m[0], eventId)) == null ? json(404, error("no such profile")) : json(200, pub(o));
        }
        if (method.equals("GET") && p.equals("newsfeed")) {
            JsonArray a = new JsonArray();
            for (JsonObject item : newsfeed) if (eventId.equals(str(item, "event_id"))) a.add(pub(item));
            return json(200, obj("newsfeed", a));
        }
        if (method.equals("GET") && (m = route("newsfeed/*", p)) != null) {
            return (o = find(newsfeed, m[0], eventId)) == null ? json(404, error("no such news item")) : json(200, pub(o));
        }
        if (method.equals("GET") && p.equals("schedule")) {
            JsonArray items = new JsonArray(), trackList = new JsonArray();
            for (JsonObject item : schedule) if (eventId.equals(str(item, "event_id"))) items.add(itemJson(item, user));
            for (JsonObject track : tracks) if (eventId.equals(str(track, "event_id"))) trackList.add(pub(track));
            return json(200, obj("schedule", items, "tracks", trackList));
        }
        if ((m = route("schedule/*", p.replaceFirst("/(favorite|rate)$", ""))) != null) {
            if ((o = find(schedule, m[0], eventId)) == null) return json(404, error("no such schedule item"));
            String favorite = eventId + "/" + m[0];
            if (method.equals("GET") && p.equals("schedule/" + m[0])) return json(200, itemJson(o, user));
            if (method.equals("POST") && p.endsWith("/favorite")) user.favorites.add(favorite);
            else if (method.equals("DELETE") && p.endsWith("/favorite")) user.favorites.remove(favorite);
            else if (method.equals("POST") && p.endsWith("/rate")) {
                JsonObject rating = body(raw);
                rating.addProperty("schedule_item", favorite);
                rating.addProperty("user", user.key);
                ratings.add(rating);
                System.setProperty(LAST_RATING, rating.toString());
                log("rating stored: " + rating);
            } else return json(404, error("no such route"));
            return json(200, itemJson(o, user));
        }
        return json(404, error("no such route"));
    }

    private Reply login(JsonObject body) {
        String type = String.valueOf(str(body, "login_type")), userId = str(body, "user_id"), token = str(body, "token");
        JsonObject identity = new JsonObject();
        switch (type) {
            case "guest":
            case "google_plus":
                if (userId != null && userId.contains("@")) identity.addProperty("email", userId);
                break;
            case "pelnolin":
                if (userId == null || !userId.equals(issued.get("pelnolin:" + token))) return json(401, error("unknown token"));
                identity = seed.getAsJsonObject("pelnolin_user");
                break;
            case "twitter":
                String twitterUser = token == null ? null : issued.get("twitter:" + token.split("\\|")[0]);
                if (twitterUser == null) return json(401, error("unknown token"));
                String[] name = str(seed.getAsJsonObject("twitter_user"), "name").split(" ", 2);
                identity = obj("first_name", name[0], "last_name", name.length > 1 ? name[1] : null);
                break;
            case "linkedin":
                if (!issued.containsKey("linkedin:" + token)) return json(401, error("unknown token"));
                JsonObject person = seed.getAsJsonObject("linkedin_user");
                identity = obj("first_name", str(person, "firstName"), "last_name", str(person, "lastName"), "email", str(person, "emailAddress"));
                break;
            default:
                return json(400, error("unknown login_type"));
        }
        String key = type + ":" + (userId != null ? userId : token("guest-id"));
        User user = usersByKey.get(key);
        if (user == null) {
            user = new User();
            user.key = key;
            user.authToken = token("auth");
            user.profileId = String.valueOf(nextProfileId++);
            JsonObject profile = obj("id", user.profileId, "event_id", "0", "first_name", str(identity, "first_name"),
                    "last_name", str(identity, "last_name"), "email", str(identity, "email"), "_owner", key);
            for (String list : new String[]{"roles", "social_fields", "links", "tags", "groups"}) profile.add(list, new JsonArray());
            profiles.add(profile);
            usersByKey.put(key, user);
            usersByToken.put(user.authToken, user);
        }
        JsonObject mine = find(profiles, user.profileId, null);
        JsonArray matches = new JsonArray();
        for (JsonObject profile : profiles) {
            if (profile.has("_owner") || !"0".equals(str(profile, "event_id"))) continue;
            boolean sameName = str(mine, "first_name") != null && str(mine, "last_name") != null
                    && (str(mine, "first_name") + " " + str(mine, "last_name")).equalsIgnoreCase(str(profile, "first_name") + " " + str(profile, "last_name"));
            boolean sameEmail = str(mine, "email") != null && str(mine, "email").equalsIgnoreCase(str(profile, "email"));
            if (sameName || sameEmail) matches.add(pub(profile));
        }
        return json(200, obj("app", appJson(user), "my_profile", pub(mine), "auth_token", user.authToken,
                "my_events", eventsJson(user, true), "possible_matches", matches));
    }

    /** Takes the multipart part "picture", stores it, and serves it at pictures/{n} of this host. */
    private Reply picture(HttpExchange ex, String host, String ns, User user, byte[] raw) {
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        String text = new String(raw, StandardCharsets.ISO_8859_1);
        int part = text.indexOf("name=\"picture\"");
        if (!boundary.find() || part < 0) return json(400, error("multipart part 'picture' missing"));
        int start = text.indexOf("\r\n\r\n", part) + 4, end = text.indexOf("\r\n--" + boundary.group(1), start);
        Matcher partType = Pattern.compile("(?i)Content-Type:\\s*(\\S+)").matcher(text.substring(part, start));
        Reply image = new Reply();
        image.body = text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
        image.type = partType.find() ? partType.group(1) : "application/octet-stream";
        String id = String.valueOf(pictures.size() + 1);
        pictures.put(id, image);
        String url = "https://" + host + "/v2.1/apps/" + ns + "/pictures/" + id;
        JsonObject profile = find(profiles, user.profileId, null);
        profile.addProperty("picture_url", url);
        return json(200, obj("profile", pub(profile)));
    }

    // ---- Twitter ----

    private Reply twitter(HttpExchange ex, String method, String path, byte[] raw) {
        Map<String, String> oauth = new HashMap<>();
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header != null) {
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
            while (m.find()) oauth.put(m.group(1), decode(m.group(2)));
        }
        Map<String, List<String>> q = params(ex, raw);
        if (method.equals("POST") && path.equals("/oauth/request_token")) {
            String token = token("twitter-request"), secret = token("secret");
            issued.put("twitter-request:" + token, oauth.get("oauth_callback"));
            return form("oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
        }
        if (method.equals("GET") && path.equals("/oauth/authorize")) {
            // Stands in for the user signing in with the seeded Twitter account and allowing the app.
            String token = first(q, "oauth_token"), callback = issued.get("twitter-request:" + token);
            if (callback == null) return json(400, error("unknown request token"));
            String verifier = token("verifier");
            issued.put("twitter-verifier:" + token, verifier);
            return redirect(callback, "oauth_token=" + encode(token) + "&oauth_verifier=" + encode(verifier));
        }
        JsonObject me = seed.getAsJsonObject("twitter_user");
        if (method.equals("POST") && path.equals("/oauth/access_token")) {
            String token = oauth.get("oauth_token"), verifier = issued.remove("twitter-verifier:" + token);
            if (verifier == null || !verifier.equals(oauth.get("oauth_verifier"))) return json(401, error("bad verifier"));
            issued.remove("twitter-request:" + token);
            String access = token("twitter"), secret = token("secret");
            issued.put("twitter:" + access, str(me, "id_str"));
            return form("oauth_token=" + access + "&oauth_token_secret=" + secret + "&user_id=" + str(me, "id_str") + "&screen_name=" + str(me, "screen_name"));
        }
        // Twitter checks the request's signature as well as its access token. Here an issued token
        // alone admits the request, and that token never expires or is revoked for as long as the
        // server runs.
        if (!issued.containsKey("twitter:" + oauth.get("oauth_token"))) {
            return json(401, obj("errors", new JsonArray()));
        }
        if (method.equals("GET") && path.equals("/1.1/account/verify_credentials.json")) return json(200, me);
        if (method.equals("GET") && path.equals("/1.1/search/tweets.json")) {
            // The query is matched as a case-insensitive substring of each seeded tweet's text,
            // not with Twitter's search operators. Tweets come back in list order, and update.json
            // puts new posts at the front.
            String query = String.valueOf(first(q, "q")).toLowerCase(Locale.ROOT);
            int count = first(q, "count") == null ? 15 : Integer.parseInt(first(q, "count"));
            JsonArray statuses = new JsonArray();
            for (JsonObject tweet : tweets) {
                if (statuses.size() < count && str(tweet, "text").toLowerCase(Locale.ROOT).contains(query)) statuses.add(tweet);
            }
            return json(200, obj("statuses", statuses));
        }
        if (method.equals("POST") && path.equals("/1.1/statuses/update.json")) {
            long id = nextTweetId++;
            // Twitter answers with "id" as a number and id_str as its string; here both are
            // strings. Unlike Twitter, the status text is not checked for length or for being a
            // duplicate of an earlier post.
            JsonObject tweet = obj("id", String.valueOf(id), "id_str", String.valueOf(id), "text", first(q, "status"),
                    "created_at", format("created_at", ZonedDateTime.now(ZoneOffset.UTC)), "user", me.deepCopy());
            tweets.add(0, tweet);
            return json(200, tweet);
        }
        if (method.equals("POST") && path.equals("/1.1/friendships/create.json")) {
            JsonObject followed = obj("id_str", first(q, "user_id"), "screen_name", first(q, "screen_name"), "following", true);
            follows.add(obj("follower", str(me, "id_str"), "followed", followed));
            return json(200, followed);
        }
        return json(404, obj("errors", new JsonArray()));
    }

    // ---- LinkedIn ----

    private Reply linkedInWww(HttpExchange ex, String method, String path, byte[] raw) {
        Map<String, List<String>> q = params(ex, raw);
        if (method.equals("GET") && path.equals("/uas/oauth2/authorization")) {
            // Stands in for the user signing in with the seeded LinkedIn account and allowing the app.
            String code = token("linkedin-code"), state = first(q, "state");
            return redirect(first(q, "redirect_uri"), "code=" + code + (state == null ? "" : "&state=" + encode(state)));
        }
        if (path.equals("/uas/oauth2/accessToken")) {
            // Unlike LinkedIn, the exchange ignores client_id, client_secret, redirect_uri and the
            // HTTP method; only the code is checked. Removing the code makes it usable once.
            if (issued.remove("linkedin-code:" + first(q, "code")) == null) return json(400, obj("error", "invalid_grant"));
            // expires_in is a fixed value, but the token never expires here; it stays valid for as
            // long as the server runs.
            return json(200, obj("access_token", token("linkedin"), "expires_in", 5183999));
        }
        return json(404, error("no such route"));
    }

    private Reply linkedInApi(HttpExchange ex, String method, String path, byte[] raw) {
        String token = first(params(ex.getRequestURI().getRawQuery()), "oauth2_access_token");
        String bearer = ex.getRequestHeaders().getFirst("Authorization");
        if (token == null && bearer != null) token = bearer.replaceFirst("^Bearer ", "");
        if (!issued.containsKey("linkedin:" + token)) return json(401, obj("status", 401, "message", "Invalid access token."));
        if (method.equals("POST") && path.equals("/v1/people/~/mailbox")) {
            // LinkedIn validates the invitation's recipients and content. Any body at all is
            // recorded and answered with 201 here.
            invitations.add(body(raw));
            log("LinkedIn invitation recorded: " + new String(raw, StandardCharsets.UTF_8));
            return json(201, new JsonObject());
        }
        // LinkedIn's REST v1 honours field selectors such as people/~:(id,first-name). Here every
        // path under /v1/people/~ answers with the whole seeded person, whatever fields were asked
        // for.
        if (method.equals("GET") && path.startsWith("/v1/people/~")) return json(200, seed.getAsJsonObject("linkedin_user"));
        return json(404, error("no such route"));
    }
}
