/*
 * Sends HTTP requests built from a parameter map and returns the response body as text, attaching
 * cookies from a shared static cookie store. makeRequest turns GET parameters into a query string
 * and passes control to executeRequest. executeRequest reads timeouts from ApiClient.homeData,
 * builds a Cookie header with buildCookieHeader, opens the connection through openConnection
 * (which writes POST bodies via buildQueryString), follows 302 and 301 responses, reads the body
 * with readStream and sends timing events for some calls. cookieManager is created lazily by
 * initCookieManager when getCookies2 or addCookie first needs it. activeConnections lets each
 * app.getLaunchData request disconnect the connections still registered there.
 */
package app.ui;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

import app.deeplink.JioSaavnSdk;

@SuppressWarnings("all")
public class UrlBuilder {
    /**
     * Read only by openConnection, and applied only when the request's __call is one of the three
     * values checked there; every other request ignores these headers.
     */
    public static HashMap<String, String> extraHeaders = new HashMap<String, String>();
    /**
     * Null until initCookieManager runs; volatile so that a manager created on one thread is seen
     * by others that check it for null.
     */
    public static volatile CookieManager cookieManager = null;
    /**
     * Keyed by the start time that executeRequest uses as its request id. Only app.getLaunchData
     * connections are put in, and each executeRequest removes its own key in its outer finally.
     */
    public static ConcurrentHashMap<Long, HttpURLConnection> activeConnections = new ConcurrentHashMap<Long, HttpURLConnection>();

    /**
     * Passes a read timeout of 0, which HttpURLConnection treats as waiting indefinitely for data;
     * executeRequest uses the private overload to set both timeouts.
     */
    public static HttpURLConnection openConnection(final URL url, final int method, final HashMap<String, String> params, final int timeoutMillis, final String cookie) {
        return openConnection(url, method, params, timeoutMillis, 0, cookie);
    }

    /**
     * Configures the connection but doesn't connect it for GET; for POST, getOutputStream connects
     * and sends the body, so the later connect() in executeRequest has no effect. Exceptions are
     * printed and whatever connection exists is returned, which is null if url.openConnection
     * itself threw.
     */
    private static HttpURLConnection openConnection(final URL url, final int method, final HashMap<String, String> params, final int timeoutMillis, final int readTimeoutMillis, final String cookie) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(readTimeoutMillis);
            // Set even when the cookie string is empty, as it is whenever executeRequest runs with
            // withCookies false.
            connection.setRequestProperty("Cookie", cookie);
            final String call = params.get("__call");
            if (call != null && (call.equalsIgnoreCase("jiotune.setJioTune") || call.equalsIgnoreCase("jiotune.removeJioTune") || call.equalsIgnoreCase("jiotune.renewJioTune"))) {
                // Null keys are skipped because setRequestProperty throws NullPointerException for
                // a null key.
                for (final String str : extraHeaders.keySet()) {
                    if (str != null) {
                        connection.setRequestProperty(str, extraHeaders.get(str));
                    }
                }
            }
            // 2 = POST: parameters go in the request body
            if (method == 2) {
                // setDoOutput must be called before getOutputStream, otherwise the connection
                // refuses to provide an output stream.
                connection.setDoOutput(true);
                final OutputStream outputStream = connection.getOutputStream();
                final BufferedWriter bufferedWriter = new BufferedWriter(new OutputStreamWriter(outputStream, "UTF-8"));
                // The body uses the same form as buildQueryString's result: every key and value
                // URL-encoded and the pairs joined with '&', for example a=1&b=x+y.
                bufferedWriter.write(buildQueryString(params));
                bufferedWriter.flush();
                bufferedWriter.close();
                outputStream.close();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        return connection;
    }

    /**
     * Returns a header value such as "a=1;b=2;", built from cookies whose domain matches the URL's
     * host cut down to its last two labels. Trace for "api.example.com": indexOf is 3 and
     * lastIndexOf is 11, so the loop sets length to 4 and finds the next dot at 11, and host
     * becomes "example.com". A host with one dot, or with no dot at all, keeps length at 0 and
     * stays unchanged.
     */
    public static String buildCookieHeader(final String url) {
        String cookieString = "";
        HashMap domainCookies = new HashMap<String, String>();
        final HashMap allCookies = new HashMap<String, String>();
        String host;
        try {
            host = new URI(url).getHost();
            final int indexOf = host.indexOf('.');
            final int lastIndexOf = host.lastIndexOf('.');
            int length = 0;
            int index = indexOf;
            // keep only the part after the second-to-last dot
            while (index < lastIndexOf) {
                length = index + 1;
                index = host.indexOf((int) '.', length);
            }
            if (length > 0) {
                host = host.substring(length);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when the URI can't be parsed or has no host (indexOf on null throws). An
            // empty host matches no cookie domain, so the header comes out empty.
            if (url.contains("saavn.com")) {
                host = "saavn.com";
            } else {
                host = "";
            }
        }
        // Cookies with the same name overwrite one another in both maps, so the last one in the
        // store's list wins.
        final List<HttpCookie> cookies = getCookies2();
        if (cookies != null) {
            for (final HttpCookie httpCookie : cookies) {
                try {
                    allCookies.put(httpCookie.getName(), httpCookie.getValue());
                    if (cookieDomainMatches(httpCookie.getDomain(), host)) {
                        domainCookies.put(httpCookie.getName(), httpCookie.getValue());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // For this host every stored cookie is sent, whatever its domain. Domain-matching values
        // are copied in last so they win over same-named cookies from other domains.
        if (host.equalsIgnoreCase("saavn.com")) {
            for (final Object s : domainCookies.keySet()) {
                allCookies.put(s, domainCookies.get(s));
            }
            domainCookies = allCookies;
        }
        // HashMap order is unspecified, so the order of pairs can differ between calls; each pair
        // ends with ';', including the last.
        for (final Object key : domainCookies.keySet()) {
            cookieString = new StringBuilder().append(cookieString).append((String) key).append("=").append((String) domainCookies.get(key)).append(";").toString();
        }
        return cookieString;
    }

    /**
     * Case-insensitive suffix match on a label boundary after stripping one leading dot. For
     * example, domain ".API.example.com" with host "example.com" gives "api.example.com", which
     * ends with ".example.com" and matches; "myexample.com" doesn't match. A cookie without a
     * domain (null) never matches.
     */
    private static boolean cookieDomainMatches(final String domain, final String host) {
        if (domain == null || host == null || host.isEmpty()) {
            return false;
        }
        String d = domain.toLowerCase(Locale.ROOT);
        if (d.startsWith(".")) {
            d = d.substring(1);
        }
        final String h = host.toLowerCase(Locale.ROOT);
        return d.equals(h) || d.endsWith("." + h);
    }

    /**
     * Returns the value of the cookie named "L", URL-decoded, or "" when there is no such cookie.
     * If several share the name, the loop keeps overwriting value, so the last one in the list is
     * used.
     */
    public static String getLoginCookieValue() {
        final List<HttpCookie> cookies;
        if ((cookies = getCookies2()) == null) {
            return "";
        }
        String value = "";
        for (int i = 0; i < cookies.size(); ++i) {
            final HttpCookie httpCookie = cookies.get(i);
            if (httpCookie.getName().contentEquals("L")) {
                value = httpCookie.getValue();
            }
        }
        try {
            value = URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Reads line by line and appends "\n" after every line, so line endings are normalised and a
     * final newline is added even if the input lacked one. Decodes with the platform default
     * charset. Returns "" for an empty stream and null on IOException; closing the reader also
     * closes inputStream.
     */
    public static String readStream(final InputStream inputStream) {
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            String result = "";
            while (true) {
                final String line = bufferedReader.readLine();
                if (line == null) {
                    return result; // finally -> close reader
                }
                result += (line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null; // finally -> close reader
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Unlike getLoginCookieValue, returns the first cookie with an exactly matching name, its raw
     * value undecoded, and null rather than "" when none matches.
     */
    public static String getCookieValue(final String s) {
        final List<HttpCookie> cookies = getCookies2();
        if (cookies != null) {
            for (int i = 0; i < cookies.size(); ++i) {
                if (cookies.get(i).getName().contentEquals(s)) {
                    return cookies.get(i).getValue();
                }
            }
        }
        return null;
    }

    /**
     * Only method values 1 and 2 are handled; any other value returns null without sending
     * anything. For GET, parameters are appended to the URL with keys left as they are and values
     * URL-encoded, so {q: "a b"} becomes "?q=a+b". For POST, the URL is used unchanged and
     * openConnection writes the parameters as the body.
     */
    public static String makeRequest(final String url, final HashMap<String, String> params, final int method, final Context context) {

        // method: 1 = GET, 2 = POST
        if (method == 1) {
            String mypost = "";
            if (!params.isEmpty()) {
                mypost += "?";
                for (final String key : params.keySet()) {
                    String tmp = null;
                    try {
                        tmp = key + "=" + java.net.URLEncoder.encode(params.get(key), "UTF-8");
                        // After the leading "?", length is exactly 1, so the first pair is
                        // appended without '&' and every later pair gets one.
                        if (mypost.length() > 1) {
                            mypost += ("&" + tmp);
                        } else {
                            mypost += (tmp);
                        }
                    } catch (UnsupportedEncodingException e) {
                        // A pair whose value can't be encoded is left out, and the request goes
                        // ahead with the others.
                        e.printStackTrace();
                    }
                }
            }

            DebugLog2.info("saavn URL ", "REQUEST: " + url + "?" + mypost);
            return executeRequest(url + mypost, method, params, true, context);

        } else if (method == 2) {

            return executeRequest(url, method, params, true, context);
        }
        return null;
    }


    public static String executeRequest(final String urlString, final int method, final HashMap<String, String> params, final boolean withCookies, final Context context) {
        // Serves as the request id in every log line and as this request's key in
        // activeConnections.
        final long currentTimeMillis = System.currentTimeMillis();
        long clock = 0;
        HttpURLConnection connection = null;
        int connectionTimeout = 0;
        try {
            clock = System.currentTimeMillis();
            connectionTimeout = 0;
            String loadedString;
            String socketString = "";
            // Timeouts come as strings from global_config. A missing or empty connection_timeout
            // falls back to ApiClient.timeoutMillis, and a missing socket_timeout reuses the
            // connection timeout, so {"connection_timeout":"5000"} alone gives 5000 ms for both. A
            // non-numeric value throws NumberFormatException, which the outer catch turns into a
            // null result.
            if (ApiClient.homeData.has("global_config")) {
                final JSONObject globalConfig = ApiClient.homeData.optJSONObject("global_config");
                loadedString = "";
                if (globalConfig.has("connection_timeout")) {
                    loadedString = globalConfig.optString("connection_timeout");
                }
                if (globalConfig.has("socket_timeout")) {
                    socketString = globalConfig.optString("socket_timeout");
                }
            } else {
                loadedString = "";
            }
            if (loadedString.contentEquals("")) {
                connectionTimeout = ApiClient.timeoutMillis;
            } else {
                connectionTimeout = Integer.parseInt(loadedString);
            }
            final int readTimeout = socketString.contentEquals("") ? connectionTimeout : Integer.parseInt(socketString);
            String cookieString = "";
            // With cookies disabled the Cookie header is still set, but to an empty value.
            if (withCookies) {
                cookieString = buildCookieHeader(urlString);
                DebugLog2.info("coockie_str", new StringBuilder().append("call:").append((String) params.get((Object) "__call")).append(" , cookieString: ").append("[hidden]").toString());
            }
            DebugLog2.debug("DATA_URL_MK", new StringBuilder().append("API request is: ").append(urlString).append(" resuest-id:").toString());
            DebugLog2.debug("DATA_URL_MK", new StringBuilder().append("API request params: ").append(params.keySet().toString()).toString());
            DebugLog2.debug("DATA_URL_LOG_MK", new StringBuilder().append("API request params: ").append(params.keySet().toString()).append(" resuest-id:").append(currentTimeMillis).toString());
            DebugLog2.debug("DATA_URL_LOG_MK", new StringBuilder().append("API request for: ").append((String) params.get((Object) "__call")).append(" resuest-id:").append(currentTimeMillis).toString());
            LogWriter.appendLog("data.txt", new StringBuilder().append("DATA_URL_LOGAPI request cookies: ").append("[hidden]").append(" resuest-id:").append(currentTimeMillis).append("\n").toString());
            LogWriter.appendLog("data.txt", new StringBuilder().append("DATA_URL_LOGAPI request params: ").append(params.keySet().toString()).append(" resuest-id:").append(currentTimeMillis).append("\n").toString());
            LogWriter.appendLog("data.txt", new StringBuilder().append("DATA_URL_LOGAPI request for: ").append((String) params.get((Object) "__call")).append(" resuest-id:").append(currentTimeMillis).append("\n").toString());
            DebugLog2.info("__JS-API__", new StringBuilder().append("method:").append(HttpMethods.methodName(method)).toString());
            DebugLog2.info("__JS-API__", new StringBuilder().append("urlString:").append(urlString).toString());
            // A null connection from openConnection makes connect() throw, which the outer catch
            // turns into a null result.
            connection = openConnection(new URL(urlString), method, params, connectionTimeout, readTimeout, cookieString);
            connection.connect();
            int responseCode = 0;
            final String call = params.get("__call");
            // A launch-data request disconnects and unregisters every connection still in the map,
            // then registers itself, so at most one launch request is tracked at a time and an
            // earlier one still in flight is cut off. The map's iterator tolerates removal during
            // the loop.
            if (UrlBuilder.activeConnections != null && StringUtils2.isNotBlank(call) && call.equals("app.getLaunchData")) {
                final Iterator<Long> iterator = UrlBuilder.activeConnections.keySet().iterator();
                while (iterator.hasNext()) {
                    final HttpURLConnection previousConnection = UrlBuilder.activeConnections.remove((Long) iterator.next());
                    if (previousConnection != null) {
                        try {
                            DebugLog2.debug("DATA_URL_LOG", "Disconnection previous request");
                            LogWriter.appendLog("data.txt", "DATA_URL_LOGDisconnection previous request\n");
                            previousConnection.disconnect();
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
                UrlBuilder.activeConnections.clear();
                UrlBuilder.activeConnections.put(currentTimeMillis, connection);
            }
            // A 200 ends the loop at once. 302 and 301 reopen the connection at the Location URL,
            // with cookies rebuilt for that URL, and check the new status on the next pass; POST
            // bodies are sent again to the new location. Any other status reconnects to the
            // original URL once and ends the loop without checking the new status. A missing
            // Location header makes new URL throw, and the result is null.
            boolean done = false;
            while (!done) {
                responseCode = connection.getResponseCode();
                DebugLog2.debug("DATA_URL_LOG", new StringBuilder().append("API request response for: ").append((String) params.get("__call")).append(" :status: ").append(responseCode).append(" resuest-id:").append(currentTimeMillis).toString());
                LogWriter.appendLog("data.txt", new StringBuilder().append("API request response for: ").append((String) params.get("__call")).append(" :status: ").append(responseCode).append(" resuest-id:").append(currentTimeMillis).append("\n").toString());
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                        final String location = connection.getHeaderField("Location");
                        final URL url = new URL(location);
                        // The check is case-insensitive, and no request is made to the maintenance
                        // URL; the caller gets {"maintenancemode":true} instead of a response
                        // body.
                        if (location.toLowerCase().contains("maintenance")) {
                            final JSONObject jsonObject = new JSONObject();
                            try {
                                jsonObject.put("maintenancemode", true);
                                return jsonObject.toString();
                            }
                            catch (JSONException e) {
                                e.printStackTrace();
                                continue;
                            }
                        }
                        connection = openConnection(url, method, params, connectionTimeout, readTimeout, withCookies ? buildCookieHeader(location) : "");
                        connection.connect();
                        continue;
                    }
                    if (responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                        final String permLocation = connection.getHeaderField("Location");
                        connection = openConnection(new URL(permLocation), method, params, connectionTimeout, readTimeout, withCookies ? buildCookieHeader(permLocation) : "");
                        connection.connect();
                        continue;
                    }
                    // any other status: reconnect once and read that response
                    connection = openConnection(new URL(urlString), method, params, connectionTimeout, readTimeout, cookieString);
                    connection.connect();
                }
                done = true;
            }
            // The inner finally disconnects whichever connection is current after any redirects,
            // on both the return and the error path.
            try {
                final String response;
                final Long value;
                try {
                    response = readStream(new BufferedInputStream(connection.getInputStream()));
                    // Elapsed time from just before setup to the end of the body read, so it
                    // includes connection time, every redirect and the download.
                    value = System.currentTimeMillis() - clock;
                }
                catch (Exception ex) {
                    DebugLog2.debug("DATA_URL_LOG", new StringBuilder().append("API request errro for: ").append((String) params.get("__call")).append(" :error: ").append(ex.getMessage()).append(" resuest-id:").append(currentTimeMillis).toString());
                    LogWriter.appendLog("data.txt", new StringBuilder().append("API request errro for: ").append((String) params.get("__call")).append(" :error: ").append(ex.getMessage()).append(" resuest-id:").append(currentTimeMillis).append("\n").toString());
                    ex.printStackTrace();
                    return null;
                }
                // Timing events are sent only with a context and only when the URL itself names
                // the call, which in practice means GET requests. The first matching branch wins.
                // Ids are taken from the URL with a lazy match up to the next '&', falling back to
                // the end of the string: "...albumid=123&x=1" yields "123", and "...albumid=123"
                // yields it through the fallback.
                if (context != null) {
                    try {
                        if (urlString.toLowerCase().contains("app.getlaunch")) {
                            StatsTracker.sendEvent(context, "android:get_launch:call_time;", null, "dur:".concat(String.valueOf(value)));
                        }
                        else if (urlString.toLowerCase().contains("content.getalbumdetails")) {
                            // Matches against the lowercased URL, so the reported id is lowercased
                            // too.
                            final Matcher matcher = Pattern.compile("albumid=(.*?)&").matcher(urlString.toLowerCase());
                            if (matcher.find()) {
                                final String albumId = matcher.group(1);
                                StatsTracker.sendEvent(context, "android:get_albumdetails:call_time;", null, "dur:" + String.valueOf(value) + ";a:" + albumId);
                            }
                            else {
                                final Matcher endMatcher = Pattern.compile("albumid=(.*?)$").matcher(urlString.toLowerCase());
                                if (endMatcher.find()) {
                                    final String albumId = endMatcher.group(1);
                                    StatsTracker.sendEvent(context, "android:get_albumdetails:call_time;", null, "dur:" + String.valueOf(value) + ";a:" + albumId);
                                }
                            }
                        }
                        else if (urlString.toLowerCase().contains("webradio.getsong")) {
                            StatsTracker.sendEvent(context, "android:get_webradiosong:call_time;", null, "dur:".concat(String.valueOf(value)));
                        }
                        else if (urlString.toLowerCase().contains("content.getmymusic")) {
                            StatsTracker.sendEvent(context, "android:get_mymusic:call_time;", null, "dur:".concat(String.valueOf(value)));
                        }
                        else if (urlString.toLowerCase().contains("autocomplete.get")) {
                            final Matcher matcher = Pattern.compile("query=(.*?)&").matcher(urlString.toLowerCase());
                            if (matcher.find()) {
                                // The query is URL-decoded before it is reported, so "query=a%20b"
                                // or "query=a+b" is sent as "a b".
                                final String query = URLDecoder.decode(matcher.group(1), "UTF-8");
                                StatsTracker.sendEvent(context, "android:get_autocomplete:call_time;", null, "dur:" + String.valueOf(value) + ";sq:" + query);
                            }
                            else {
                                final Matcher endMatcher = Pattern.compile("query=(.*?)$").matcher(urlString.toLowerCase());
                                if (endMatcher.find()) {
                                    final String query = URLDecoder.decode(endMatcher.group(1), "UTF-8");
                                    StatsTracker.sendEvent(context, "android:get_autocomplete:call_time;", null, "dur:" + String.valueOf(value) + ";sq:" + query);
                                }
                            }
                        }
                        else if (urlString.toLowerCase().contains("content.gethomepagedata")) {
                            StatsTracker.sendEvent(context, "android:get_homepagedata:call_time;", null, "dur:".concat(String.valueOf(value)));
                        }
                        else if (urlString.toLowerCase().contains("social.getmessages")) {
                            StatsTracker.sendEvent(context, "android:get_socialmessages:call_time;", null, "dur:".concat(String.valueOf(value)));
                        }
                        else if (urlString.toLowerCase().contains("user.login")) {
                            StatsTracker.sendEvent(context, "android:get_userlogin:call_time;", null, "dur:".concat(String.valueOf(value)));
                        }
                        else if (urlString.toLowerCase().contains("playlist.getdetails")) {
                            // No end-of-string fallback here or in the mix branch, so when listid
                            // is the last parameter no event is sent.
                            final Matcher matcher = Pattern.compile("listid=(.*?)&").matcher(urlString.toLowerCase());
                            if (matcher.find()) {
                                final String listId = matcher.group(1);
                                StatsTracker.sendEvent(context, "android:get_playlistdetails:call_time;", null, "dur:" + String.valueOf(value) + ";id:" + listId);
                            }
                        }
                        else if (urlString.toLowerCase().contains("mix.getdetails")) {
                            final Matcher matcher = Pattern.compile("listid=(.*?)&").matcher(urlString.toLowerCase());
                            if (matcher.find()) {
                                final String listId = matcher.group(1);
                                StatsTracker.sendEvent(context, "android:get_mixdetails:call_time;", null, "dur:" + String.valueOf(value) + ";id:" + listId);
                            }
                        }
                        else if (urlString.toLowerCase().contains("channel.getdetails")) {
                            final Matcher matcher = Pattern.compile("channel_id=(.*?)&").matcher(urlString.toLowerCase());
                            if (matcher.find()) {
                                final String channelId = matcher.group(1);
                                StatsTracker.sendEvent(context, "android:get_channeldetails:call_time;", null, "dur:" + String.valueOf(value) + ";chid:" + channelId);
                            }
                            else {
                                final Matcher endMatcher = Pattern.compile("channel_id=(.*?)$").matcher(urlString.toLowerCase());
                                if (endMatcher.find()) {
                                    final String channelId = endMatcher.group(1);
                                    StatsTracker.sendEvent(context, "android:get_channeldetails:call_time;", null, "dur:" + String.valueOf(value) + ";chid:" + channelId);
                                }
                            }
                        }
                        else if (urlString.toLowerCase().contains("show.gethomepage")) {
                            final Matcher matcher = Pattern.compile("show_id=(.*?)&").matcher(urlString.toLowerCase());
                            if (matcher.find()) {
                                final String showId = matcher.group(1);
                                StatsTracker.sendEvent(context, "android:get_showdetails:call_time;", null, "dur:" + String.valueOf(value) + ";shid:" + showId);
                            }
                            else {
                                final Matcher endMatcher = Pattern.compile("show_id=(.*?)$").matcher(urlString.toLowerCase());
                                if (endMatcher.find()) {
                                    final String showId = endMatcher.group(1);
                                    StatsTracker.sendEvent(context, "android:get_showdetails:call_time;", null, "dur:" + String.valueOf(value) + ";shid:" + showId);
                                }
                            }
                        }
                        else if (urlString.contains("artist.getArtistPageDetails")) {
                            final Matcher matcher = Pattern.compile("artistId=(.*?)&").matcher(urlString);
                            if (matcher.find()) {
                                final String artistId = matcher.group(1);
                                StatsTracker.sendEvent(context, "android:get_artistdetails:call_time;", null, "dur:" + String.valueOf(value) + ";art:" + artistId);
                            }
                            else {
                                final Matcher endMatcher = Pattern.compile("artistId=(.*?)$").matcher(urlString);
                                if (endMatcher.find()) {
                                    final String artistId = endMatcher.group(1);
                                    StatsTracker.sendEvent(context, "android:get_artistdetails:call_time;", null, "dur:" + String.valueOf(value) + ";art:" + artistId);
                                }
                            }
                        }
                        else if (urlString.toLowerCase().contains("reco.getreco")) {
                            final Matcher matcher = Pattern.compile("pid=(.*?)&").matcher(urlString.toLowerCase());
                            if (matcher.find()) {
                                final String songId = matcher.group(1);
                                StatsTracker.sendEvent(context, "android:get_songreco:call_time;", null, "dur:" + String.valueOf(value) + ";s:" + songId);
                            }
                            else {
                                final Matcher endMatcher = Pattern.compile("pid=(.*?)$").matcher(urlString.toLowerCase());
                                if (endMatcher.find()) {
                                    final String songId = endMatcher.group(1);
                                    StatsTracker.sendEvent(context, "android:get_songreco:call_time;", null, "dur:" + String.valueOf(value) + ";s:" + songId);
                                }
                            }
                        }
                    }
                    catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                }
                return response;
            }
            finally {
                connection.disconnect();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            DebugLog2.debug("DATA_URL_LOG", new StringBuilder().append("API request errro2 for: ").append((String) params.get("__call")).append(" :error2: ").append(e.getMessage()).append(" resuest-id:").append(currentTimeMillis).toString());
            return null;
        }
        finally {
            // Runs on every path, so this request's key never stays in the map; it is a no-op for
            // requests that were never registered.
            UrlBuilder.activeConnections.remove(currentTimeMillis);
        }
    }


    /**
     * Unlike the GET path in makeRequest, both keys and values are encoded here, so {"q": "a&b"}
     * becomes "q=a%26b". Pair order follows HashMap iteration, and an empty map gives "".
     */
    public static String buildQueryString(HashMap<String, String> params) throws UnsupportedEncodingException {
        StringBuilder postData = new StringBuilder();
        for (HashMap.Entry<String, String> param: params.entrySet()) {
            if (postData.length() != 0) postData.append('&');
            postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
            postData.append('=');
            postData.append(URLEncoder.encode(param.getValue(), "UTF-8"));
        }
        return postData.toString();
    }


    /**
     * Entering and leaving the synchronized block at once makes this call wait until no other
     * thread holds the shared lock before it touches the cookie store. The manager is built only
     * if none exists, and it accepts only cookies from the server that set them. It is installed
     * as the process-wide CookieHandler, which HttpURLConnection consults by default.
     */
    public static void initCookieManager(final Context context) {
        try {
            synchronized (JioSaavnSdk.lock) {
                DebugLog2.info("RestClient", "waited for cookies to be initialized in sdk initialization");
            }
            if (UrlBuilder.cookieManager == null) {
                UrlBuilder.cookieManager = new CookieManager(new PersistentCookieStore(context), CookiePolicy.ACCEPT_ORIGINAL_SERVER);
            }
            CookieHandler.setDefault(UrlBuilder.cookieManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mutates the given cookie's max age and stores it under a fixed http URI, whatever domain the
     * cookie declares. Any failure, including a failed lazy initialization, is printed and the
     * cookie isn't stored.
     */
    public static void addCookie(final HttpCookie httpCookie) {
        try {
            httpCookie.setMaxAge(630720000L);
            final URI uri = new URI("http://saavn.com");

            DebugLog2.info("l_cookie", "setting cookie from client " + httpCookie.getName() + " value : " + "[hidden]");

            if (UrlBuilder.cookieManager != null) {
                UrlBuilder.cookieManager.getCookieStore().add(uri, httpCookie);
            } else {
                initCookieManager(JioSaavnSdk.getNonUiAppContext());
                UrlBuilder.cookieManager.getCookieStore().add(uri, httpCookie);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns all cookies in the store regardless of URI, creating the manager on first use. If
     * initialization fails and leaves the manager null, the return line throws
     * NullPointerException to the caller.
     */
    public static List<HttpCookie> getCookies2() {
        if (cookieManager == null) {
            initCookieManager(JioSaavnSdk.getNonUiAppContext());
        }
        return UrlBuilder.cookieManager.getCookieStore().getCookies();
    }

}
