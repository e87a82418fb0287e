/*
 * Stand-in for the music service the music SDK calls, which can't be had here. It is not that service: it is a plain
 * local server that lets the SDK's own code run against it. HTTPS (JDK HttpsServer) answers <server>/api.php?__call=...
 * (GET or POST form), the stats posts, the receipts page and the media files; a secure WebSocket answers the search
 * socket ({"url": "\/api.php?__call=...", "token": ...} in, {"action": "search", "token": ..., "resp": ...} out); a small
 * HTTP CONNECT proxy carries the socket host the SDK names (ws.streaming.example) to that WebSocket. The answers are
 * computed by MusicApi from the data files in stubs/server/music/data/, read relative to the project root. Sign-in is a
 * plain stand-in that accepts the credentials of data/users.json; billing answers unpaid unless a test calls setPaid.
 * What the SDK sends is kept in memory (received()) and in target/music/received.log.
 */
package music;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class MusicStandIn {

    /** HTTPS port when none is given; the WebSocket listens on the next one and the proxy on the one after. */
    public static final int DEFAULT_PORT = 8410;

    static final Path DATA = Paths.get("stubs/server/music/data");
    static final Path KEYSTORE = DATA.resolve("standin.p12");
    static final char[] KEYSTORE_PASSWORD = "standin".toCharArray();
    static final Path OUT = Paths.get("target/music");
    /** The socket hosts the SDK names (WebSocketManager): the proxy sends only these to the WebSocket. */
    static final Pattern SOCKET_HOST = Pattern.compile("wss?(staging)?\\.streaming\\.example");
    static final Pattern MEDIA = Pattern.compile("/(audio|images)/(?:\\w+/)?([a-z0-9-]+?)(_\\d+)?\\.(mp4|mp3|png)");

    /** One call the SDK made: over HTTP (path "api.php", "stats.php", a media file's path, ...) or on the socket (path "websocket"). */
    public static final class Received {
        public final String path;
        /** The __call of an API call, else null. */
        public final String call;
        /** The device (from session_device_id) and the user signed in on it, or null. */
        public final String device;
        public final String user;
        public final Map<String, String> params;

        Received(String path, String call, String device, String user, Map<String, String> params) {
            this.path = path;
            this.call = call;
            this.device = device;
            this.user = user;
            this.params = params;
        }
    }

    private final SSLContext ssl;
    private final HttpsServer https;
    private final Sockets sockets;
    private final ServerSocket proxy;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Received> received = new CopyOnWriteArrayList<>();
    final MusicApi api;

    private MusicStandIn(int port) throws Exception {
        ssl = sslContext();
        api = new MusicApi(this);
        https = HttpsServer.create(new InetSocketAddress(port), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(executor);
        sockets = new Sockets(port == 0 ? 0 : port + 1);
        sockets.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        proxy = new ServerSocket(port == 0 ? 0 : port + 2, 50, InetAddress.getLoopbackAddress());
    }

    /** Starts the stand-in on port (0: free ports), the WebSocket on the next port and the proxy on the one after. */
    public static MusicStandIn start(int port) throws Exception {
        MusicStandIn music = new MusicStandIn(port);
        music.https.start();
        music.sockets.start();
        music.executor.execute(music::proxyLoop);
        if (!music.sockets.started.await(10, TimeUnit.SECONDS) || music.sockets.failure != null) {
            music.stop();
            throw new IOException("WebSocket did not start", music.sockets.failure);
        }
        return music;
    }

    public void stop() throws Exception {
        https.stop(0);
        sockets.stop(1000);
        proxy.close();
        executor.shutdownNow();
    }

    public int port() {
        return https.getAddress().getPort();
    }

    public int webSocketPort() {
        return sockets.getPort();
    }

    public int proxyPort() {
        return proxy.getLocalPort();
    }

    /** The SDK's server setting (prefs sdk_app_state/persistentServer) for this stand-in on this machine. */
    public String serverUrl() {
        return "https://127.0.0.1:" + port();
    }

    /** A context whose clients trust the stand-in's certificate (data/standin.p12, made with keytool). */
    public static SSLContext sslContext() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(KEYSTORE)) {
            store.load(in, KEYSTORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, KEYSTORE_PASSWORD);
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
        return context;
    }

    /**
     * The JVM settings of a run that hosts the SDK: its TLS clients (HttpURLConnection, ExoPlayer, Glide, OkHttp, the
     * trust store WebSocketManager loads) trust this stand-in, and https.proxyHost/Port send the socket host the SDK
     * names to its WebSocket (the proxy refuses every other host; this machine's addresses go direct).
     */
    public void configureClients() {
        SSLContext.setDefault(ssl);
        HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
        System.setProperty("javax.net.ssl.trustStore", KEYSTORE.toAbsolutePath().toString());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(KEYSTORE_PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(proxyPort()));
    }

    /**
     * Billing: the user's plan becomes the tier of data/products.json named (e.g. "tier_pro"), a free trial of
     * paid_days with "trial", or unpaid with null.
     */
    public void setPaid(String username, String tierId) {
        api.setPaid(username, tierId);
    }

    /**
     * The carrier's network: the user of data/users.json whose subscriber the device is (its network check and
     * zero-login answer for that subscriber), or null when the device is on no carrier's network.
     */
    public volatile String carrierUser;

    /** The launch data's ads settings (e.g. {"audio_ads": 1}) in place of data/home.json's (ads off), or null. */
    public volatile String ads;

    /** Media paths (e.g. "/audio/S1/tone-a_96.mp4") answered with 404, as a stream URL that fails. */
    public final Set<String> missingMedia = ConcurrentHashMap.newKeySet();

    public List<Received> received() {
        return new ArrayList<>(received);
    }

    public List<Received> received(String call) {
        return received.stream().filter(r -> call.equals(r.call)).collect(Collectors.toList());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String base = "https://" + exchange.getRequestHeaders().getFirst("Host");
            Map<String, String> params = form(exchange.getRequestURI().getRawQuery());
            params.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            Matcher media = MEDIA.matcher(path);
            if (path.equals("/api.php")) {
                sendJson(exchange, api.answer(params, base, "api.php"));
            } else if (path.equals("/v1/network/check")) {
                record("network check", null, params);
                sendJson(exchange, "{\"success\":" + (carrierUser != null) + "}");
            } else if (path.equals("/v2/users/me/advance")) {
                record("zero-login", null, params);
                sendJson(exchange, api.zeroLogin(carrierUser));
            } else if (path.equals("/stats.php")) {
                record("stats.php", null, params);
                sendJson(exchange, "{\"status\":\"success\"}");
            } else if (path.equals("/showReceipt.php")) {
                record("showReceipt.php", null, params);
                send(exchange, 200, "text/html", api.receiptPage(params.get("enc_id")).getBytes(StandardCharsets.UTF_8));
            } else if (media.matches() && !missingMedia.contains(path) && Files.isRegularFile(DATA.resolve("media/" + media.group(2) + "." + media.group(4)))) {
                record(path, null, params);
                sendFile(exchange, DATA.resolve("media/" + media.group(2) + "." + media.group(4)), media.group(4));
            } else {
                send(exchange, 404, "text/plain", "No such page".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    /** Keeps what the SDK sent, printed and appended to target/music/received.log. */
    void record(String path, MusicApi.Call call, Map<String, String> params) {
        Received r = new Received(path, call == null ? null : call.name, call == null ? null : call.device,
                call == null ? null : call.user, params);
        received.add(r);
        String line = System.currentTimeMillis() + " " + path + (r.call == null ? "" : " " + r.call) + " device=" + r.device
                + " user=" + r.user + " " + params + "\n";
        try {
            Files.createDirectories(OUT);
            Files.writeString(OUT.resolve("received.log"), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("[music] " + (line.length() > 300 ? line.substring(0, 300) + "..." : line.trim()));
    }

    /** Form or query pairs; the socket's urls carry some values unencoded, which are kept as they are. */
    static Map<String, String> form(String text) {
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : text == null ? new String[0] : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
        }
        return fields;
    }

    static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /** Media with byte ranges, as ExoPlayer asks for them. */
    private static void sendFile(HttpExchange exchange, Path file, String type) throws IOException {
        byte[] bytes = Files.readAllBytes(file);
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range == null ? "" : range);
        exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
        String mime = type.equals("png") ? "image/png" : type.equals("mp3") ? "audio/mpeg" : "audio/mp4";
        if (!m.matches()) {
            send(exchange, 200, mime, bytes);
            return;
        }
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(Integer.parseInt(m.group(2)), bytes.length - 1);
        if (from >= bytes.length) {
            exchange.getResponseHeaders().set("Content-Range", "bytes */" + bytes.length);
            send(exchange, 416, mime, new byte[0]);
            return;
        }
        exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        send(exchange, 206, mime, java.util.Arrays.copyOfRange(bytes, from, to + 1));
    }

    private static void sendJson(HttpExchange exchange, String json) throws IOException {
        send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    /** CONNECT tunnels: a socket host the SDK names goes to the WebSocket, any other host is refused. */
    private void proxyLoop() {
        while (!proxy.isClosed()) {
            try {
                Socket client = proxy.accept();
                executor.execute(() -> tunnel(client));
            } catch (IOException e) {
                if (!proxy.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void tunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
            }
            Matcher m = Pattern.compile("CONNECT ([^:\\s]+):\\d+ ").matcher(head.toString(StandardCharsets.ISO_8859_1));
            OutputStream out = c.getOutputStream();
            if (!m.lookingAt() || !SOCKET_HOST.matcher(m.group(1)).matches()) {
                out.write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            try (Socket target = new Socket(InetAddress.getLoopbackAddress(), webSocketPort())) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                executor.execute(() -> pump(in, target));
                target.getInputStream().transferTo(out);
            }
        } catch (IOException e) {
            // the SDK or the socket closed the tunnel
        }
    }

    private static void pump(InputStream in, Socket target) {
        try {
            in.transferTo(target.getOutputStream());
            target.shutdownOutput();
        } catch (IOException e) {
            // closed from the other side
        }
    }

    /** The search socket: each message names a call in its url; the answer goes back with the message's token. */
    private final class Sockets extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);
        volatile Exception failure;

        Sockets(int port) {
            super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
            setReuseAddr(true);
        }

        @Override
        public void onOpen(WebSocket socket, ClientHandshake handshake) {
            System.out.println("[music] SDK connected on the search socket");
        }

        @Override
        public void onMessage(WebSocket socket, String message) {
            JsonObject reply = new JsonObject();
            reply.addProperty("action", "search");
            try {
                JsonObject request = JsonParser.parseString(message).getAsJsonObject();
                String url = request.get("url").getAsString().replaceFirst("^[\\\\/]*api\\.php\\?", "");
                Map<String, String> params = form(url);
                reply.addProperty("token", request.has("token") ? request.get("token").getAsString() : "");
                reply.addProperty("resp", api.answer(params, serverUrl(), "websocket"));
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply.addProperty("resp", "");
            }
            socket.send(reply.toString());
        }

        @Override
        public void onClose(WebSocket socket, int code, String reason, boolean remote) {
            System.out.println("[music] SDK left the search socket: " + code + " " + reason);
        }

        @Override
        public void onError(WebSocket socket, Exception e) {
            if (socket == null) {
                failure = e;
                started.countDown();
            }
            System.out.println("[music] search socket error: " + e);
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }

    /** Port from the first argument or -Dmusic.port, else DEFAULT_PORT; serves until the process is stopped. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("music.port", DEFAULT_PORT);
        MusicStandIn music = start(port);
        System.out.println("[music] music service stand-in: server setting " + music.serverUrl() + " (HTTPS, certificate "
                + KEYSTORE + ", password standin), search socket wss port " + music.webSocketPort()
                + ", proxy for the socket host 127.0.0.1:" + music.proxyPort());
        new CountDownLatch(1).await();
    }
}
