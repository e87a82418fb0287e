/*
 * Stand-in for the ad SDK's ad server and the signage app's offline-ad servers, which can't be had here. It is not
 * the ad server: it is a plain local server that lets the app's own ad code run against it. It answers from the data
 * files in stubs/server/adserver/data/ (read relative to the project root; "{base}" in them stands for this server's
 * own address as the app reached it): the offline-ad config AdLoader fetches, the SDK's master config (with the
 * backup ads) and an ad spot's campaigns, each ad's status URL, the ads' video files, and the trackers the ads name
 * and AdLoader's batched tracker uploads, which it keeps (received(), target/adserver/received.log). Its port also
 * answers the app's connectivity probe. For the SDK's VAST video ads it answers an ad spot's ad request
 * (/delivery/api.php) with VAST it makes from vast.json (a wrapper's tag URI is /delivery/vast.php), and keeps the
 * trackers and VAST error beacons (/track/...) and the SDK's error log (/err/...) it gets. The spots of display.json
 * get an HTML ad or a native ad (JSON) or a product rail instead, whose images it serves and whose trackers it keeps
 * too. The multi-ad spots' ads in campaigns.json carry the VAST of the vast.json spot they name. For the device ids
 * it answers the carrier's user-id API (/v2/users/me, from user.json) and keeps its fill-status beacons; the SDK's
 * targeting script (/mdt/TargetingValidator.js) is the app's own asset.
 */
package adserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.zip.GZIPInputStream;

import static portal.PortalStandIn.send;

public final class AdServerStandIn {

    public static final int DEFAULT_PORT = 8407;

    static final Path DATA = Paths.get("stubs/server/adserver/data");
    static final Path OUT = Paths.get("target/adserver");

    /** One request the app made: its path, query parameters and body (a tracker batch decoded to its JSON). */
    public static final class Received {
        public final String path;
        public final Map<String, String> query;
        public final String body;

        Received(String path, Map<String, String> query, String body) {
            this.path = path;
            this.query = query;
            this.body = body;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<Received> received = new CopyOnWriteArrayList<>();

    private AdServerStandIn(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(executor);
    }

    /** Starts the stand-in on port (0: a free port). */
    public static AdServerStandIn start(int port) throws IOException {
        AdServerStandIn server = new AdServerStandIn(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public List<Received> received() {
        return new ArrayList<>(received);
    }

    public List<Received> received(String path) {
        return received.stream().filter(r -> r.path.equals(path)).collect(Collectors.toList());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.equals("/offline/ad_config.json")) {
                record(path, query, "");
                send(exchange, 200, "application/json", data("ad_config.json", base));
            } else if (path.startsWith("/cfg/an/")) {
                record(path, query, "");
                send(exchange, 200, "application/json", data("master_config.json", base));
            } else if (path.equals("/delivery/mapi.php")) {
                record(path, query, "");
                send(exchange, 200, "application/json", campaigns(query.get("asi"), base));
            } else if (path.equals("/delivery/status")) {
                record(path, query, "");
                send(exchange, 200, "application/json", status(query.get("ad")));
            } else if (path.startsWith("/media/") && Files.isRegularFile(DATA.resolve(path.substring(1)).normalize())) {
                record(path, query, "");
                send(exchange, 200, path.endsWith(".png") ? "image/png" : "video/mp4", Files.readAllBytes(DATA.resolve(path.substring(1)).normalize()));
            } else if (path.startsWith("/track/")) {
                record(path, query, "");
                send(exchange, 200, "text/plain", "");
            } else if (path.equals("/delivery/api.php") || path.equals("/delivery/vast.php")) {
                record(path, query, "");
                if (!display(exchange, query.get("asi"), base)) {
                    vast(exchange, query.get("asi"), base, path.equals("/delivery/api.php"));
                }
            } else if (path.equals("/v2/users/me")) {
                record(path, query, "");
                send(exchange, 200, "application/json", data("user.json", base));
            } else if (path.equals("/mdt/TargetingValidator.js")) {
                record(path, query, "");
                send(exchange, 200, "application/javascript", Files.readString(Paths.get("src/main/assets/TargetingValidator.js")));
            } else if (path.equals("/beacon/anb.gif")) {
                record(path, query, "");
                send(exchange, 200, "image/gif", "");
            } else if (path.startsWith("/err/")) {
                record(path, query, "");
                send(exchange, 200, "image/gif", "");
            } else if (path.matches("/delivery/m(lg|er|ve)\\.php")) {
                record(path, query, unpack(body));
                send(exchange, 200, "application/json", "{\"statusCode\":200,\"success\":true,\"result\":[\"received\"],\"errors\":[]}");
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /**
     * The ad spot's campaigns from campaigns.json, in the shape the SDK keeps: {"asi": {spot: {...}}}. An ad that
     * names a "vast" spot of vast.json gets that spot's VAST as its "ad" and its headers as its "config"; one that
     * names a "display" spot of display.json, that spot's native ad and headers.
     */
    private static String campaigns(String adspot, String base) throws IOException {
        JsonObject all = JsonParser.parseString(data("campaigns.json", base)).getAsJsonObject();
        JsonObject spots = new JsonObject();
        if (adspot != null && all.has(adspot)) {
            spots.add(adspot, all.get(adspot));
            JsonObject vast = JsonParser.parseString(data("vast.json", base)).getAsJsonObject();
            JsonObject display = JsonParser.parseString(data("display.json", base)).getAsJsonObject();
            for (String tier : new String[]{"cpd", "dd", "prm"}) {
                JsonObject campaigns = all.getAsJsonObject(adspot).getAsJsonObject("cmps").getAsJsonObject(tier);
                for (String campaign : campaigns == null ? Set.<String>of() : campaigns.keySet()) {
                    for (Map.Entry<String, JsonElement> ad : campaigns.getAsJsonObject(campaign).getAsJsonObject("ads").entrySet()) {
                        JsonObject spot = ad.getValue().getAsJsonObject().has("vast") ? vast.getAsJsonObject(ad.getValue().getAsJsonObject().get("vast").getAsString()) : null;
                        if (spot != null) {
                            ad.getValue().getAsJsonObject().addProperty("ad", vastXml(spot, "", base, false));
                            ad.getValue().getAsJsonObject().add("config", spot.get("headers"));
                        }
                        JsonObject shown = ad.getValue().getAsJsonObject().has("display") ? display.getAsJsonObject(ad.getValue().getAsJsonObject().get("display").getAsString()) : null;
                        if (shown != null) {
                            ad.getValue().getAsJsonObject().addProperty("ad", shown.get("ad").toString());
                            ad.getValue().getAsJsonObject().add("config", shown.get("headers"));
                        }
                    }
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("asi", spots);
        return answer.toString();
    }

    /** The instruction status.json gives the ad, NOACTION (play it) for any other. */
    private static String status(String adId) throws IOException {
        JsonObject instructions = JsonParser.parseString(data("status.json", "")).getAsJsonObject();
        String instruction = adId != null && instructions.has(adId) ? instructions.get(adId).toString() : "{\"action\":\"NOACTION\"}";
        return "{\"instructions\":[" + instruction + "]}";
    }

    /**
     * The ad spot's VAST video ad, made from vast.json with the spot's headers: an InLine ad (its
     * impression, error URL with [ERRORCODE], linear trackers, click-through and click tracker,
     * skip offset and media file, and a companion's HTML with its creativeView tracker), or, for a
     * spot marked "wrapper", first a Wrapper with trackers of its own whose tag URI
     * (/delivery/vast.php) gives the InLine; a spot's "pod" gives several InLine ads in sequence.
     * Trackers go to /track/EVENT with the ad's id (a) and, from the wrapper, w=1 (a companion's to
     * /track/companion). An unknown spot gets an empty VAST (no ad).
     */
    private static void vast(HttpExchange exchange, String adspot, String base, boolean first) throws IOException {
        JsonObject spots = JsonParser.parseString(data("vast.json", base)).getAsJsonObject();
        JsonObject spot = adspot != null && spots.has(adspot) ? spots.getAsJsonObject(adspot) : null;
        if (spot != null) {
            spot.getAsJsonObject("headers").entrySet().forEach(h -> exchange.getResponseHeaders().set(h.getKey(), h.getValue().getAsString()));
        }
        send(exchange, 200, "application/xml", vastXml(spot, adspot, base, first));
    }

    private static String vastXml(JsonObject spot, String adspot, String base, boolean first) {
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<VAST version=\"3.0\">");
        Iterable<JsonElement> ads = spot == null ? List.of() : spot.has("pod") ? spot.getAsJsonArray("pod") : List.of(spot.get("ad"));
        int sequence = 0;
        for (JsonElement each : ads) {
            JsonObject ad = each.getAsJsonObject();
            String id = ad.get("id").getAsString();
            boolean wrapper = first && spot.has("wrapper") && spot.get("wrapper").getAsBoolean();
            String track = base + "/track/%s?a=" + id + (wrapper ? "&w=1" : "") + "&ccb=[ccb]";
            xml.append("<Ad id=\"").append(id).append(spot.has("pod") ? "\" sequence=\"" + ++sequence : "").append("\">").append(wrapper ? "<Wrapper>" : "<InLine>")
                    .append("<AdSystem>ad server stand-in</AdSystem>")
                    .append(wrapper ? cdata("VASTAdTagURI", base + "/delivery/vast.php?asi=" + adspot)
                            : "<AdTitle>" + ad.get("title").getAsString() + "</AdTitle>")
                    .append(cdata("Error", String.format(track, "error") + "&code=[ERRORCODE]"))
                    .append(cdata("Impression", String.format(track, "impression")))
                    .append("<Creatives><Creative><Linear")
                    .append(ad.has("skipoffset") && !wrapper ? " skipoffset=\"" + ad.get("skipoffset").getAsString() + "\"" : "")
                    .append(">").append(wrapper ? "" : "<Duration>" + ad.get("duration").getAsString() + "</Duration>")
                    .append("<TrackingEvents>");
            for (String event : new String[]{"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip", "close"}) {
                xml.append("<Tracking event=\"").append(event).append("\"><![CDATA[").append(String.format(track, event)).append("]]></Tracking>");
            }
            xml.append("</TrackingEvents><VideoClicks>")
                    .append(ad.has("clickThrough") && !wrapper ? cdata("ClickThrough", ad.get("clickThrough").getAsString()) : "")
                    .append(cdata("ClickTracking", String.format(track, "click"))).append("</VideoClicks>")
                    .append(wrapper ? "" : "<MediaFiles><MediaFile delivery=\"progressive\" type=\"video/mp4\" width=\"32\" height=\"32\">"
                            + base + "/media/" + ad.get("media").getAsString() + "</MediaFile></MediaFiles>");
            xml.append("</Linear></Creative>").append(ad.has("companion") && !wrapper ? "<Creative><CompanionAds><Companion width=\"300\" height=\"250\">"
                    + cdata("HTMLResource", ad.get("companion").getAsString()) + "<TrackingEvents><Tracking event=\"creativeView\"><![CDATA["
                    + String.format(track, "companion") + "]]></Tracking></TrackingEvents></Companion></CompanionAds></Creative>" : "")
                    .append("</Creatives>").append(wrapper ? "</Wrapper>" : "</InLine>").append("</Ad>");
        }
        return xml.append("</VAST>").toString();
    }

    /**
     * The ad spot's HTML or native ad from display.json, with the spot's headers (at: 2 HTML, 0
     * native JSON; X-Jio-AdId and X-Jio-CampaignId name an HTML ad; oia 1 opens its clicks in the
     * app): false when display.json has no such spot, which then gets a VAST ad.
     */
    private static boolean display(HttpExchange exchange, String adspot, String base) throws IOException {
        JsonObject spots = JsonParser.parseString(data("display.json", base)).getAsJsonObject();
        if (adspot == null || !spots.has(adspot)) {
            return false;
        }
        JsonObject spot = spots.getAsJsonObject(adspot);
        spot.getAsJsonObject("headers").entrySet().forEach(h -> exchange.getResponseHeaders().set(h.getKey(), h.getValue().getAsString()));
        if (spot.has("html")) {
            send(exchange, 200, "text/html", spot.get("html").getAsString());
        } else {
            send(exchange, 200, "application/json", spot.get("ad").toString());
        }
        return true;
    }

    private static String cdata(String element, String text) {
        return "<" + element + "><![CDATA[" + text + "]]></" + element + ">";
    }

    /** A tracker batch is gzipped JSON in Base64. */
    private static String unpack(byte[] body) throws IOException {
        byte[] zipped = Base64.getMimeDecoder().decode(new String(body, StandardCharsets.UTF_8).trim());
        return new String(new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String data(String name, String base) throws IOException {
        return Files.readString(DATA.resolve(name)).replace("{base}", base);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private void record(String path, Map<String, String> query, String body) {
        received.add(new Received(path, query, body));
        String line = System.currentTimeMillis() + " " + path + " " + query + (body.isEmpty() ? "" : " " + body) + "\n";
        try {
            Files.createDirectories(OUT);
            Files.writeString(OUT.resolve("received.log"), line, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException e) {
            e.printStackTrace();
        }
        System.out.println("[adserver] " + (line.length() > 300 ? line.substring(0, 300) + "..." : line.trim()));
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("adserver.port", DEFAULT_PORT);
        AdServerStandIn server = start(port);
        System.out.println("[adserver] ad server stand-in on " + server.baseUrl() + ": offline-ad config "
                + server.baseUrl() + "/offline/ad_config.json, master config " + server.baseUrl() + "/cfg/an/, campaigns "
                + server.baseUrl() + "/delivery/mapi.php, VAST ads " + server.baseUrl() + "/delivery/api.php, tracker batches " + server.baseUrl() + "/delivery/{mlg,mer,mve}.php");
        new CountDownLatch(1).await();
    }
}
