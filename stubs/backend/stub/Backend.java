/*
 * Stand-in for the app's backend server, which cannot be had here: a small HTTPS server on
 * 127.0.0.1:9001 answering every endpoint the app calls (LoginClient, NotificationServices,
 * PositionService, MapServices, WristbandsClient, MapTileClient) from state kept in memory, seeded
 * from backend.json beside it. It checks the API key at login, the X-Authenticate-Token of every
 * other call (403 when unknown or expired) and who owns a beacon (404 for one it does not know).
 * The app reaches it as primary.example or demo.example through the JVM's hosts file (stubs/hosts)
 * and trusts its certificate, which the build makes with keytool (pom.xml).
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Answers each request through handle, which reads the body, splits the raw path into URL-decoded
 * non-empty segments and, under the class lock, counts the request by its first segment before
 * either replying with a status set by fail or passing it to route; a status of 0 throws, so the
 * exchange closes unanswered, and a RuntimeException such as a malformed JSON body becomes a 400
 * carrying the exception text. route serves POST login and GET tiles without a token, resolves any
 * other token to its account (403 otherwise), then dispatches on first segment, segment count and
 * method, falling through to 404. All answers read and change one JsonObject, which state() hands
 * out live and reset replaces by reseeding from backend.json with empty tokens and mobiledevices.
 * start calls reset on each call but builds the server only once, reading the keystore path and
 * password from the stub.keystore and stub.keystore.password system properties and serving on
 * daemon threads.
 */
public final class Backend {

    public static final int PORT = 9001;
    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicLong TOKEN_COUNTER = new AtomicLong(System.currentTimeMillis());

    private static HttpsServer server;
    private static JsonObject state;
    private static final Map<String, Integer> failures = new HashMap<>();
    private static final Map<String, Integer> requests = new HashMap<>();

    private Backend() {
    }

    /** Starts the server once in this JVM, and (again) seeds its state from backend.json. */
    public static synchronized void start() throws Exception {
        reset();
        if (server != null) {
            return;
        }
        char[] password = System.getProperty("stub.keystore.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keyManagers.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stub");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", Backend::handle);
        server.start();
    }

    public static synchronized void reset() {
        InputStream seed = Backend.class.getResourceAsStream("/backend.json");
        state = new JsonParser().parse(new InputStreamReader(seed, StandardCharsets.UTF_8)).getAsJsonObject();
        state.add("tokens", new JsonObject());
        state.add("mobiledevices", new JsonObject());
        failures.clear();
        requests.clear();
    }

    /** Answers every later request under the first path segment with the status; 0 drops it unanswered. */
    public static synchronized void fail(String firstSegment, int status) {
        failures.put(firstSegment, status);
    }

    /** How many requests under the first path segment arrived since the last reset. */
    public static synchronized int requests(String firstSegment) {
        return requests.getOrDefault(firstSegment, 0);
    }

    /** The live state, as backend.json lays it out, plus "tokens" and "mobiledevices". */
    public static synchronized JsonObject state() {
        return state;
    }

    /** Moves the expiry of every token issued so far into the past. */
    public static synchronized void expireTokens() {
        for (Map.Entry<String, JsonElement> token : state.getAsJsonObject("tokens").entrySet()) {
            token.getValue().getAsJsonObject().addProperty("expires", 0);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            List<String> path = segments(exchange.getRequestURI().getRawPath());
            String first = path.isEmpty() ? "" : path.get(0);
            synchronized (Backend.class) {
                requests.merge(first, 1, Integer::sum);
                Integer failure = failures.get(first);
                reply = failure != null ? status(failure) : route(exchange.getRequestMethod(), path,
                        exchange.getRequestHeaders().getFirst("X-Authenticate-Token"), body);
            }
            if (reply.status == 0) {
                throw new IOException("dropped"); // the server closes the connection unanswered
            }
        } catch (RuntimeException e) {
            reply = new Reply(400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        if (reply.body.length == 0) {
            exchange.sendResponseHeaders(reply.status, -1);
        } else {
            exchange.sendResponseHeaders(reply.status, reply.body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    private static Reply route(String method, List<String> path, String token, String body) throws IOException {
        String first = path.isEmpty() ? "" : path.get(0);
        if (method.equals("POST") && path.equals(Arrays.asList("login"))) {
            return login(new JsonParser().parse(body).getAsJsonObject());
        }
        if (method.equals("GET") && first.equals("tiles")) {
            return tile(path);
        }
        String account = account(token);
        if (account == null) {
            return status(403);
        }
        int n = path.size();
        String second = n > 1 ? path.get(1) : null;
        switch (first + "/" + n + "/" + method) {
            case "mobiledevices/1/GET": {
                JsonArray ids = new JsonArray();
                for (Map.Entry<String, JsonElement> device : state.getAsJsonObject("mobiledevices").entrySet()) {
                    if (device.getValue().getAsJsonObject().get("owner").getAsString().equals(account)) {
                        ids.add(device.getKey());
                    }
                }
                return json(ids);
            }
            case "mobiledevices/1/POST": {
                JsonObject device = new JsonParser().parse(body).getAsJsonObject();
                device.addProperty("owner", account);
                device.add("notifications", new JsonArray());
                state.getAsJsonObject("mobiledevices").add(device.get("Id").getAsString(), device);
                return status(201);
            }
            case "mobiledevices/2/DELETE":
                return status(state.getAsJsonObject("mobiledevices").remove(second) == null ? 404 : 204);
            case "mobiledevices/3/POST": {
                JsonObject device = state.getAsJsonObject("mobiledevices").getAsJsonObject(second);
                if (device == null) {
                    return status(404);
                }
                device.getAsJsonArray("notifications").add(new JsonParser().parse(body));
                return status(204);
            }
            case "beacons/1/GET": {
                JsonArray ids = new JsonArray();
                for (Map.Entry<String, JsonElement> beacon : beacons().entrySet()) {
                    if (owner(beacon.getValue()).equals(account)) {
                        ids.add(beacon.getKey());
                    }
                }
                return json(ids);
            }
            case "beacons/2/POST": {
                JsonObject beacon = beacons().getAsJsonObject(second);
                if (beacon != null && !owner(beacon).equals(account)) {
                    return status(403);
                }
                if (beacon == null) {
                    beacon = new JsonObject();
                    beacons().add(second, beacon);
                }
                beacon.addProperty("owner", account);
                beacon.addProperty("state", "active");
                beacon.add("virtual", new JsonObject());
                return status(201);
            }
            case "beacons/2/GET":
            case "beacons/2/DELETE":
            case "beacons/3/GET":
            case "beacons/4/PUT": {
                JsonObject beacon = beacons().getAsJsonObject(second);
                if (beacon == null) {
                    return status(404);
                }
                String part = n > 2 ? path.get(2) : "";
                if (part.equals("user") || part.equals("object")) {
                    // any staff member may look up whose a scanned wristband is
                    return beacon.has(part) ? json(beacon.get(part)) : status(404);
                }
                if (!owner(beacon).equals(account)) {
                    return status(403);
                }
                if (method.equals("DELETE")) {
                    beacons().remove(second);
                    return status(204);
                }
                if (part.equals("virtual")) {
                    if (method.equals("GET")) {
                        return json(keyValues(beacon.getAsJsonObject("virtual")));
                    }
                    beacon.getAsJsonObject("virtual").add(key(path.subList(3, n)), new JsonParser().parse(body));
                    return status(204);
                }
                JsonObject reply = new JsonObject();
                reply.add("State", beacon.get("state"));
                return part.isEmpty() ? json(reply) : status(404);
            }
            default:
                break;
        }
        if (first.equals("users") && n == 3 && method.equals("GET") && path.get(2).equals("objects")) {
            JsonObject user = users().getAsJsonObject(second);
            return user == null ? status(404) : json(user.get("objects"));
        }
        if (first.equals("users") && n >= 3 && path.get(2).equals("virtual")) {
            if (!second.equals(account)) {
                return status(403);
            }
            JsonObject virtual = state.getAsJsonObject("virtual").getAsJsonObject(account);
            if (virtual == null) {
                virtual = new JsonObject();
                state.getAsJsonObject("virtual").add(account, virtual);
            }
            if (method.equals("GET") && n == 3) {
                return json(keyValues(virtual));
            }
            String key = key(path.subList(3, n));
            if (method.equals("PUT")) {
                virtual.add(key, new JsonParser().parse(body));
                return status(204);
            }
            if (method.equals("DELETE")) {
                return status(virtual.remove(key) == null ? 404 : 204);
            }
        }
        if (first.equals("users") && n == 3 && method.equals("POST") && path.get(2).equals("notifications")) {
            JsonObject user = users().getAsJsonObject(second);
            if (user == null) {
                return status(404);
            }
            if (!user.has("notifications")) {
                user.add("notifications", new JsonArray());
            }
            user.getAsJsonArray("notifications").add(new JsonParser().parse(body));
            return status(204);
        }
        if (first.equals("objects") && n >= 3 && method.equals("GET")) {
            JsonObject object = state.getAsJsonObject("objects").getAsJsonObject(second);
            if (object == null) {
                return status(404);
            }
            if (n == 3 && path.get(2).equals("pos")) {
                return object.has("pos") ? json(object.get("pos")) : status(404);
            }
            if (path.get(2).equals("properties")) {
                JsonObject properties = object.getAsJsonObject("properties");
                if (n == 3) {
                    return json(keyValues(properties));
                }
                JsonElement value = properties.get(key(path.subList(3, n)));
                return value == null ? status(404) : json(value);
            }
        }
        if (first.equals("configuration") && n == 3 && method.equals("GET")) {
            JsonElement value = state.getAsJsonObject("configuration").get(path.get(2));
            return value == null ? status(404) : json(value);
        }
        if (path.equals(Arrays.asList("locations", "maps")) && method.equals("GET")) {
            return json(state.get("maps"));
        }
        return status(404);
    }

    private static Reply login(JsonObject login) {
        String apiKey = login.has("Password") && !login.get("Password").isJsonNull() ? login.get("Password").getAsString() : "";
        for (Map.Entry<String, JsonElement> account : state.getAsJsonObject("accounts").entrySet()) {
            JsonObject details = account.getValue().getAsJsonObject();
            if (!apiKey.isEmpty() && details.get("apiKey").getAsString().equals(apiKey)) {
                String signature = Long.toHexString(RANDOM.nextLong());
                String token = account.getKey() + ":" + TOKEN_COUNTER.incrementAndGet() + ":" + signature;
                JsonObject issued = new JsonObject();
                issued.addProperty("account", account.getKey());
                issued.add("expires", login.get("ExpirationTime"));
                state.getAsJsonObject("tokens").add(token, issued);
                JsonObject reply = new JsonObject();
                reply.addProperty("AuthenticateToken", token);
                reply.addProperty("Id", account.getKey());
                reply.add("IsAdmin", details.get("isAdmin"));
                return json(reply);
            }
        }
        return status(401);
    }

    /** The account a token was issued to, or null when it is unknown or has expired. */
    private static String account(String token) {
        JsonObject issued = token == null ? null : state.getAsJsonObject("tokens").getAsJsonObject(token);
        if (issued == null || issued.get("expires").getAsLong() < System.currentTimeMillis() / 1000) {
            return null;
        }
        return issued.get("account").getAsString();
    }

    /** tiles/{floor...}/bounds.json, and tiles/{floor...}/{zoom}/{x}/{y}.png inside those bounds. */
    private static Reply tile(List<String> path) throws IOException {
        for (Map.Entry<String, JsonElement> floor : state.getAsJsonObject("tiles").entrySet()) {
            List<String> floorPath = Arrays.asList(floor.getKey().split("/"));
            if (path.size() <= floorPath.size() || !path.subList(0, floorPath.size()).equals(floorPath)) {
                continue;
            }
            JsonObject tiles = floor.getValue().getAsJsonObject();
            List<String> rest = path.subList(floorPath.size(), path.size());
            if (rest.equals(Arrays.asList("bounds.json"))) {
                String bounds = GSON.toJson(tiles.get("bounds"));
                if (tiles.get("wrapped").getAsBoolean()) {
                    bounds = "bounderies_callback(" + bounds + ")";
                }
                return new Reply(200, "application/json", bounds.getBytes(StandardCharsets.UTF_8));
            }
            if (rest.size() == 3 && rest.get(2).endsWith(".png")) {
                JsonArray range = tiles.getAsJsonObject("bounds").getAsJsonObject("bounds").getAsJsonArray(rest.get(0));
                int x = Integer.parseInt(rest.get(1));
                int y = Integer.parseInt(rest.get(2).replace(".png", ""));
                if (range == null || !within(range.get(0).getAsJsonArray(), x) || !within(range.get(1).getAsJsonArray(), y)) {
                    return status(404);
                }
                BufferedImage image = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
                java.awt.Graphics graphics = image.getGraphics();
                graphics.setColor(Color.decode(tiles.get("colour").getAsString()));
                graphics.fillRect(0, 0, 256, 256);
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                return new Reply(200, "image/png", png.toByteArray());
            }
        }
        return status(404);
    }

    private static boolean within(JsonArray minMax, int value) {
        return value >= minMax.get(0).getAsInt() && value <= minMax.get(1).getAsInt();
    }

    private static JsonObject beacons() {
        return state.getAsJsonObject("beacons");
    }

    private static JsonObject users() {
        return state.getAsJsonObject("users");
    }

    private static String owner(JsonElement beacon) {
        JsonElement owner = beacon.getAsJsonObject().get("owner");
        return owner == null ? "" : owner.getAsString();
    }

    /** A key is stored with one leading slash, however the app spells it: "name", "/name", "children/0/name". */
    private static String key(List<String> parts) {
        return "/" + String.join("/", parts).replaceAll("^/+", "");
    }

    private static JsonArray keyValues(JsonObject values) {
        JsonArray list = new JsonArray();
        for (Map.Entry<String, JsonElement> value : values.entrySet()) {
            JsonObject keyValue = new JsonObject();
            keyValue.addProperty("Key", value.getKey());
            keyValue.add("Value", value.getValue());
            list.add(keyValue);
        }
        return list;
    }

    private static List<String> segments(String rawPath) throws IOException {
        List<String> segments = new ArrayList<>();
        for (String segment : rawPath.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(URLDecoder.decode(segment, "UTF-8"));
            }
        }
        return segments;
    }

    private static Reply json(JsonElement value) {
        return new Reply(200, "application/json", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply status(int status) {
        return new Reply(status, "text/plain", new byte[0]);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int read; (read = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }
}
