/*
 * Stand-in for the signage portal, which can't be had here. It is not the portal: it is a plain local server that lets
 * the app's own code run against it. HTTP (JDK HttpServer) answers the login, the content download and the reports the
 * app posts; a WebSocket (sub-protocol "notify") carries the portal's commands to the app. Its answers are built from
 * the data files in stubs/server/portal/data/, read relative to the project root; "{base}" in them stands for this
 * server's own address as the app reached it. What the app posts is kept in memory (posted()) and in
 * target/portal/posted.log, uploaded files in target/portal/uploads/.
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.java_websocket.WebSocket;
import org.java_websocket.drafts.Draft_6455;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.protocols.Protocol;
import org.java_websocket.server.WebSocketServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public final class PortalStandIn {

    /** HTTP port when none is given; the WebSocket listens on the next one. */
    public static final int DEFAULT_PORT = 8405;

    static final Path DATA = Paths.get("stubs/server/portal/data");
    static final Path OUT = Paths.get("target/portal");
    static final Pattern SESSION_COOKIE = Pattern.compile("js_digital_signage_session=([^;\\s]+)");
    static final Pattern SCHEDULE = Pattern.compile("/v1/(delivery_schedule|delivery_schedule_for_part)/\\d{8}-\\d{8}");
    static final Pattern RESOURCE = Pattern.compile("/v1/(delivery_cm_set|delivery_schedule|delivery_schedule_for_part)/resources/(\\d+)\\.json");
    static final List<String> REPORTS = List.of("/v1/device_status", "/v1/hdmi_detection_details",
            "/v1/downloaded_bandwidth", "/v1/played_logs_post", "/v1/log_details", "/v1/jiosaavn_log_details",
            "/screen_capture_response", "/v1/upload_debugLog");

    /** One request the app posted, or one message it sent on the WebSocket (path "websocket"). */
    public static final class Posted {
        public final String path;
        /** The display of the session it came in, or null. */
        public final String displayId;
        public final String body;
        /** Form fields or multipart parts; a file part holds the path of the saved file. */
        public final Map<String, String> fields;

        Posted(String path, String displayId, String body, Map<String, String> fields) {
            this.path = path;
            this.displayId = displayId;
            this.body = body;
            this.fields = fields;
        }
    }

    private static final class Session {
        final String displayId;
        final String csrfToken = UUID.randomUUID().toString();
        String authToken;

        Session(String displayId) {
            this.displayId = displayId;
        }
    }

    private final HttpServer http;
    private final Sockets sockets;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    private final List<Posted> posted = new CopyOnWriteArrayList<>();
    /** Paths of the web files that a run makes fail (404), e.g. to fail a content download. */
    public final java.util.Set<String> missing = ConcurrentHashMap.newKeySet();
    /** The port, free when the stand-in starts, that displays.json gives a master display for its slaves ("{syncPort}"). */
    private final int syncPort;

    private PortalStandIn(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
        sockets = new Sockets(port == 0 ? 0 : port + 1);
        try (ServerSocket free = new ServerSocket(0)) {
            syncPort = free.getLocalPort();
        }
    }

    /** Starts the stand-in on port (0: a free port) and the WebSocket on the next port (or a free one). */
    public static PortalStandIn start(int port) throws Exception {
        PortalStandIn portal = new PortalStandIn(port);
        portal.http.start();
        portal.sockets.start();
        if (!portal.sockets.started.await(10, TimeUnit.SECONDS) || portal.sockets.failure != null) {
            portal.stop();
            throw new IOException("WebSocket did not start", portal.sockets.failure);
        }
        return portal;
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        sockets.stop(1000);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The app's base URL setting for this stand-in on this machine. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The app's websocket host setting for this stand-in on this machine. */
    public String webSocketUrl() {
        return "ws://127.0.0.1:" + sockets.getPort();
    }

    public List<Posted> posted() {
        return new ArrayList<>(posted);
    }

    public List<Posted> posted(String path) {
        return posted.stream().filter(p -> p.path.equals(path)).collect(Collectors.toList());
    }

    /**
     * Sends a command to every app connected on the WebSocket and returns how many got it. The line is a JSON object
     * as is, or "type [value] [key=value ...]": a bare value is put under the key named like the type, e.g.
     * "volume_percentage 40"; current_content gets a requestId when it has none.
     */
    public int sendCommand(String line) {
        String command = line.trim();
        if (!command.startsWith("{")) {
            String[] words = command.split("\\s+");
            JsonObject json = new JsonObject();
            json.addProperty("type", words[0]);
            for (int i = 1; i < words.length; i++) {
                int eq = words[i].indexOf('=');
                json.addProperty(eq < 0 ? words[0] : words[i].substring(0, eq), words[i].substring(eq + 1));
            }
            if (words[0].equals("current_content") && !json.has("requestId")) {
                json.addProperty("requestId", UUID.randomUUID().toString());
            }
            command = json.toString();
        }
        int sent = 0;
        for (WebSocket socket : sockets.getConnections()) {
            socket.send(command);
            sent++;
        }
        System.out.println("[portal] sent to " + sent + " app(s): " + command);
        return sent;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String host = exchange.getRequestHeaders().getFirst("Host");
            String base = "http://" + host;
            boolean post = exchange.getRequestMethod().equals("POST");
            byte[] body = exchange.getRequestBody().readAllBytes();
            Session session = sessionOf(exchange.getRequestHeaders().getFirst("Cookie"));
            Map<String, String> fields = post ? fields(exchange, body) : Map.of();
            if (post && !path.equals("/stand-in/command")) {
                record(path, session == null ? null : session.displayId, new String(body, StandardCharsets.UTF_8), fields);
            }
            if (path.equals("/stand-in/command") && post) {
                send(exchange, 200, "text/plain", "sent to " + sendCommand(new String(body, StandardCharsets.UTF_8)));
            } else if (path.equals("/v1/displays/sign_in") && post) {
                signIn(exchange, fields, base, host);
            } else if (path.equals("/v1/displays/token") && post) {
                Session owner = sessions.values().stream()
                        .filter(s -> s.csrfToken.equals(fields.get("authenticity_token"))).findFirst().orElse(null);
                if (owner == null) {
                    refuse(exchange, 401, "Unauthorized", "Invalid authenticity token");
                    return;
                }
                owner.authToken = UUID.randomUUID().toString();
                JsonObject token = new JsonObject();
                token.addProperty("auth_token", owner.authToken);
                sendJson(exchange, 200, token.toString());
            } else if (!path.startsWith("/v1/") && !post && !missing.contains(path)) {
                sendStatic(exchange, path);
            } else if (session == null) {
                refuse(exchange, 401, "Unauthorized", "Session expired, please log in again");
            } else if (path.equals("/v1/displays/my_info") && post) {
                sendJson(exchange, 200, display(session, base, host).toString());
            } else if (path.equals("/v1/content_hash_security") && post) {
                JsonObject hash = new JsonObject();
                hash.addProperty("content_hash", contentHash());
                sendJson(exchange, 200, hash.toString());
            } else if (REPORTS.contains(path) && post) {
                sendJson(exchange, 200, "{\"status\":\"200\",\"message\":\"Received\"}");
            } else if (path.equals("/v1/display_content_templates")) {
                sendJson(exchange, 200, data("templates.json", base));
            } else if (path.startsWith("/v1/display_content_templates/")) {
                sendData(exchange, "templates/" + path.substring(path.lastIndexOf('/') + 1) + ".json", base);
            } else if (path.equals("/v1/delivery_cm_set")) {
                sendJson(exchange, 200, data("delivery_cm_set.json", base));
            } else if (SCHEDULE.matcher(path).matches()) {
                sendJson(exchange, 200, data(path.split("/")[2] + ".json", base));
            } else if (RESOURCE.matcher(path).matches()) {
                Matcher m = RESOURCE.matcher(path);
                m.matches();
                String file = resourceFile(m.group(1), m.group(2));
                if (file == null) {
                    refuse(exchange, 404, "Not Found", "No such resource");
                    return;
                }
                JsonObject url = new JsonObject();
                url.addProperty("url", base + "/files/" + file);
                sendJson(exchange, 200, url.toString());
            } else {
                refuse(exchange, 404, "Not Found", "No such page");
            }
        } catch (Exception e) {
            e.printStackTrace();
            refuse(exchange, 500, "Internal Server Error", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** The login: display id and password come encoded as AppUtils.encodeWithNoise encodes them. */
    private void signIn(HttpExchange exchange, Map<String, String> fields, String base, String host) throws IOException {
        String displayId = decodeLoginParam(fields.get("display_id"));
        String password = decodeLoginParam(fields.get("password"));
        for (JsonElement element : JsonParser.parseString(displays(base)).getAsJsonArray()) {
            JsonObject entry = element.getAsJsonObject();
            if (!entry.get("display_id").getAsString().equals(displayId) || !entry.get("password").getAsString().equals(password)) {
                continue;
            }
            if (entry.has("refusal")) {
                JsonObject refusal = entry.getAsJsonObject("refusal");
                sendJson(exchange, refusal.get("status").getAsInt(), refusal.toString());
                return;
            }
            Session session = new Session(displayId);
            String sessionId = UUID.randomUUID().toString().replace("-", "");
            sessions.put(sessionId, session);
            exchange.getResponseHeaders().add("Set-Cookie", "js_digital_signage_session=" + sessionId + "; path=/; HttpOnly");
            sendJson(exchange, 200, display(session, base, host).toString());
            return;
        }
        refuse(exchange, 401, "Unauthorized", "Invalid display id or password");
    }

    /** Base64, then "$$$$" + that + five noise characters, Base64 again: undone here; null when malformed. */
    static String decodeLoginParam(String encoded) {
        try {
            String outer = new String(Base64.getMimeDecoder().decode(encoded), StandardCharsets.UTF_8);
            if (!outer.startsWith("$$$$") || outer.length() < 9) {
                return null;
            }
            return new String(Base64.getMimeDecoder().decode(outer.substring(4, outer.length() - 5)), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** The display JSON of sign_in and my_info: the data file's display, with the session's token and this host. */
    private JsonObject display(Session session, String base, String host) throws IOException {
        for (JsonElement element : JsonParser.parseString(displays(base)).getAsJsonArray()) {
            JsonObject entry = element.getAsJsonObject();
            if (entry.get("display_id").getAsString().equals(session.displayId)) {
                JsonObject display = entry.getAsJsonObject("display");
                display.addProperty("csrf_token", session.csrfToken);
                display.addProperty("ping_ip", host.replaceFirst(":\\d+$", "").replaceAll("[\\[\\]]", ""));
                return display;
            }
        }
        throw new IOException("display " + session.displayId + " left the data file");
    }

    private String displays(String base) throws IOException {
        return data("displays.json", base).replace("{syncPort}", String.valueOf(syncPort));
    }

    private Session sessionOf(String cookie) {
        Matcher m = SESSION_COOKIE.matcher(cookie == null ? "" : cookie);
        return m.find() ? sessions.get(m.group(1)) : null;
    }

    /** The file behind a delivery resource id, from the "file" of that resource in its set. */
    private String resourceFile(String set, String id) throws IOException {
        JsonObject data = JsonParser.parseString(data(set + ".json", "")).getAsJsonObject().getAsJsonObject("data");
        for (JsonElement content : data.getAsJsonArray("contents")) {
            for (String key : List.of("delivery_resources", "delivery_cm_resources")) {
                JsonArray resources = content.getAsJsonObject().getAsJsonArray(key);
                for (JsonElement resource : resources == null ? new JsonArray() : resources) {
                    if (resource.getAsJsonObject().get("id").getAsString().equals(id)) {
                        return resource.getAsJsonObject().get("file").getAsString();
                    }
                }
            }
        }
        return null;
    }

    /** SHA-256 over the content files (all data but the displays), so changing content changes the hash. */
    private static String contentHash() throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        try (Stream<Path> files = Files.walk(DATA)) {
            for (Path file : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
                if (!file.endsWith("displays.json")) {
                    digest.update(DATA.relativize(file).toString().getBytes(StandardCharsets.UTF_8));
                    digest.update(Files.readAllBytes(file));
                }
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String data(String name, String base) throws IOException {
        return Files.readString(DATA.resolve(name)).replace("{base}", base);
    }

    private static Map<String, String> fields(HttpExchange exchange, byte[] body) throws IOException {
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        Map<String, String> fields = new LinkedHashMap<>();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        } else if (type.startsWith("multipart/form-data")) {
            String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
            // ISO-8859-1 keeps every byte as one char, so file parts are written back byte for byte
            String raw = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : raw.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (split < 0 || !name.find()) {
                    continue;
                }
                String content = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, split));
                if (file.find()) {
                    Path saved = OUT.resolve("uploads").resolve(System.currentTimeMillis() + "-" + Paths.get(file.group(1)).getFileName());
                    Files.createDirectories(saved.getParent());
                    Files.write(saved, content.getBytes(StandardCharsets.ISO_8859_1));
                    fields.put(name.group(1), saved.toString());
                } else {
                    fields.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        }
        return fields;
    }

    private void record(String path, String displayId, String body, Map<String, String> fields) {
        posted.add(new Posted(path, displayId, body, fields));
        String line = System.currentTimeMillis() + " " + path + " display=" + displayId + " "
                + (fields.isEmpty() ? body : fields.toString()).replace("\n", "\\n") + "\n";
        try {
            Files.createDirectories(OUT);
            Files.writeString(OUT.resolve("posted.log"), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("[portal] " + (line.length() > 300 ? line.substring(0, 300) + "..." : line.trim()));
    }

    private static void sendStatic(HttpExchange exchange, String path) throws IOException {
        Path web = DATA.resolve("web").normalize();
        Path file = web.resolve(path.substring(1)).normalize();
        if (!file.startsWith(web) || !Files.isRegularFile(file)) {
            refuse(exchange, 404, "Not Found", "No such file");
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".html") ? "text/html" : name.endsWith(".js") ? "application/javascript"
                : name.endsWith(".css") ? "text/css" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/plain";
        send(exchange, 200, type, Files.readAllBytes(file));
        System.out.println("[portal] served " + path);
    }

    private static void sendData(HttpExchange exchange, String name, String base) throws IOException {
        if (Files.isRegularFile(DATA.resolve(name))) {
            sendJson(exchange, 200, data(name, base));
        } else {
            refuse(exchange, 404, "Not Found", "No such template");
        }
    }

    /** A refusal as the app's safeApiCall reads it: status (a number in a string), message, user_message. */
    private static void refuse(HttpExchange exchange, int code, String message, String userMessage) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("status", String.valueOf(code));
        error.addProperty("message", message);
        error.addProperty("user_message", userMessage);
        sendJson(exchange, code, error.toString());
    }

    private static void sendJson(HttpExchange exchange, int code, String json) throws IOException {
        send(exchange, code, "application/json", json);
    }

    /** Answers with the text; the ad server stand-in answers this way too. */
    public static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        send(exchange, code, type, text.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** The portal's notify socket: it takes the app's cookie message, and keeps and prints what the app sends. */
    private final class Sockets extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;

        Sockets(int port) {
            super(new InetSocketAddress(port), Collections.singletonList(
                    new Draft_6455(Collections.emptyList(), Collections.singletonList(new Protocol("notify")))));
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
            System.out.println("[portal] app connected on the WebSocket from " + socket.getRemoteSocketAddress());
        }

        @Override
        public void onMessage(WebSocket socket, String message) {
            try {
                JsonObject json = JsonParser.parseString(message).getAsJsonObject();
                if (json.has("cookie") && !json.get("cookie").isJsonNull()) {
                    socket.setAttachment(sessionOf(json.get("cookie").getAsString()));
                }
            } catch (RuntimeException e) {
                System.out.println("[portal] WebSocket message is not a JSON object");
            }
            Session session = socket.getAttachment();
            record("websocket", session == null ? null : session.displayId, message, Map.of());
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            System.out.println("[portal] app left the WebSocket: " + code + " " + reason);
        }

        @Override
        public void onError(WebSocket socket, Exception e) {
            if (socket == null) {
                failure = e;
                started.countDown();
            }
            System.out.println("[portal] WebSocket error: " + e);
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    /** Port from the first argument or -Dportal.port, else DEFAULT_PORT; each console line is sent as a command. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("portal.port", DEFAULT_PORT);
        PortalStandIn portal = start(port);
        System.out.println("[portal] signage portal stand-in: base URL http://<this host>:" + portal.port()
                + ", websocket host ws://<this host>:" + portal.sockets.getPort() + " (here: " + portal.baseUrl()
                + " and " + portal.webSocketUrl() + ")");
        System.out.println("[portal] type a command to send it to the app, e.g. request_update_content, "
                + "volume_percentage 40, or a JSON object");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = console.readLine()) != null; ) {
            if (!line.isBlank()) {
                portal.sendCommand(line);
            }
        }
        // No console left: serve until the process is stopped
        new CountDownLatch(1).await();
    }
}
