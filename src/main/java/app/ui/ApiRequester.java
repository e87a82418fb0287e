/*
 * Sends a blocking HTTP request built from a parameter map and returns the response body as text,
 * or null on failure. requestApi opens each connection through openConnection, which for method 2
 * writes the map as a UTF-8 form body via buildQuery. It then follows 301 and 302 responses by
 * opening new connections, and finally reads the body with readStream. The static connections map
 * is shared by all callers: a request whose __call is app.getLaunchData disconnects every
 * connection still registered there and registers its own, and each request removes its own id
 * when it ends.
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiRequester {
    /**
     * Keyed by the request id (start time in milliseconds) from requestApi. Only app.getLaunchData
     * requests are put here, and only their first connection; connections opened while following
     * redirects are not registered. As a ConcurrentHashMap it can be iterated and changed from
     * several request threads at once.
     */
    public static ConcurrentHashMap<Long,HttpURLConnection> connections = new ConcurrentHashMap<Long,HttpURLConnection>();

    /**
     * Reads line by line and puts a newline after every line, the last included, so a body of
     * a\r\nb yields a\nb\n and an empty stream yields an empty string. Characters are decoded with
     * the platform default charset. An IOException while reading yields null rather than partial
     * text, and closing the reader also closes the stream.
     */
    public static String readStream(InputStream in) {
        BufferedReader reader = null;
        String response = "";
        try {
            reader = new BufferedReader(new InputStreamReader(in));
            String line = "";
            while ((line = reader.readLine()) != null) {
                response += line + "\n";
            }
        } catch (IOException e) {
            e.printStackTrace();
            response = null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return response;
    }
    /**
     * Performs one request to url_in and returns the body, the JSON text {"maintenancemode":true}
     * when a 302 points at a location containing maintenance in any case, or null when anything
     * fails. method is passed straight to openConnection, where 2 means a form POST; context only
     * decides whether the URL parameter matching after the read runs.
     */
    public static String requestApi (String url_in, int method, HashMap params, Context context) {
        String page = null;
        // Serves as the key in connections and as the tag that ties one request's log lines
        // together.
        long requestId = System.currentTimeMillis();
        try {
            long start = System.currentTimeMillis();
            DebugLog.d("DATA_URL_MK", "API request is: " + url_in + " resuest-id:");
            DebugLog.d("DATA_URL_MK", "API request params: " + params.toString());
            DebugLog.d("DATA_URL_LOG_MK", "API request params: " + params.toString() + " resuest-id:" + requestId);
            DebugLog.d("DATA_URL_LOG_MK", "API request for: " + (String) params.get("__call") + " resuest-id:" + requestId);
            URL url = new URL(url_in);
            // Applied as the connect timeout only (60 seconds); no read timeout is set here.
            int timeout = 60000;
            // Seeded with 301 so the loop below runs at least once; the real status is read at the
            // top of each pass.
            int responseStatus = HttpURLConnection.HTTP_MOVED_PERM;
            HttpURLConnection httpConn = null;
            // The cookie string is always empty here. For method 2, openConnection has already
            // opened the connection by writing the body, and connect() on a connected
            // HttpURLConnection does nothing.
            httpConn = openConnection(url, method, params, timeout, "");
            httpConn.connect();
            String __callGetLaunche = (String) params.get("__call");
            // A launch-data request ends every other registered request: each entry is removed and
            // disconnected, and only then is this connection put in.
            if(null!=connections && StringUtils.isNotEmpty(__callGetLaunche) && __callGetLaunche.equals("app.getLaunchData")){
                for (Long id : connections.keySet()) {
                    // remove returns null if another thread took the same id first; the null check
                    // covers that.
                    HttpURLConnection key = connections.remove(id);
                    if (key != null) {
                        try{
                            DebugLog.d("DATA_URL_LOG", "Disconnection previous request");
                            key.disconnect();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                connections.clear();
                connections.put(requestId, httpConn);
            }

            // Follow redirects; any other non-OK status is retried once on the original URL
            while (responseStatus == HttpURLConnection.HTTP_MOVED_PERM || responseStatus == HttpURLConnection.HTTP_MOVED_TEMP) {
                // Each pass reads the status of the latest connection. Example: the first call
                // answers 301 with Location B, so a connection to B is opened; on the next pass B
                // answers 200 and the loop breaks. If B answered 500, the last branch reopens the
                // original URL, and because 500 ends the loop condition, that retry's response is
                // read next.
                responseStatus = httpConn.getResponseCode();
                DebugLog.d("DATA_URL_LOG", "API request response for: " + (String) params.get("__call") + " :status: " + responseStatus + " resuest-id:" + requestId);
                if (responseStatus == HttpURLConnection.HTTP_OK) {
                    break;
                } else if (responseStatus == HttpURLConnection.HTTP_MOVED_TEMP) {
                    String redirectUrl = httpConn.getHeaderField("Location");
                    URL url11 = new URL(redirectUrl);
                    // The test runs on the Location text, so a redirect to any URL containing
                    // maintenance ends the request with the JSON marker instead of being followed.
                    if (redirectUrl.toLowerCase().contains("maintenance")) {
                        JSONObject jsonObjectMaintenance = new JSONObject();
                        try {
                            jsonObjectMaintenance.put("maintenancemode", true);
                            return jsonObjectMaintenance.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            continue;
                        }
                    } else {
                        httpConn = openConnection(url11, method, params, timeout, "");
                        httpConn.connect();
                    }
                } else if (responseStatus == HttpURLConnection.HTTP_MOVED_PERM) {
                    String redirectUrl = httpConn.getHeaderField("Location");
                    URL url2 = new URL(redirectUrl);
                    httpConn = openConnection(url2, method, params, timeout, "");
                    httpConn.connect();
                } else {
                    // Reached for any status other than 200, 301 or 302.
                    httpConn = openConnection(url, method, params, timeout, "");
                    httpConn.connect();
                }
            }

            BufferedInputStream bufferedStream = null;
            try {
                // getInputStream throws for error statuses, so a final 4xx or 5xx ends in the
                // catch below with page set to null.
                bufferedStream = new BufferedInputStream(httpConn.getInputStream());
                page = readStream(bufferedStream);
                String diff = Long.toString(System.currentTimeMillis()-start);

                // Runs only when a context is given, and never for launch calls. It inspects the
                // request URL, not the response, and has its own catch so page is kept even if it
                // throws.
                if (context != null) {
                    try {
                        if (!url_in.toLowerCase().contains("app.getlaunch")) {
                            final String lowerCaseUrl = url_in.toLowerCase();
                            if (lowerCaseUrl.contains("content.getalbumdetails")) {
                                // The lazy group stops at the first & after the key: in
                                // ...albumid=42&x=1 it captures 42. The $ fallback handles a key
                                // that is the last parameter, as in ...albumid=42.
                                Pattern pattern = Pattern.compile("albumid=(.*?)&");
                                Matcher matcher = pattern.matcher(lowerCaseUrl);
                                if (matcher.find()) {

                                } else {
                                    pattern = Pattern.compile("albumid=(.*?)$");
                                    matcher = pattern.matcher(lowerCaseUrl);
                                    if (matcher.find()) {
                                    }
                                }
                            } else if (lowerCaseUrl.contains("webradio.getsong") || lowerCaseUrl.contains("content.getmymusic")) {

                            } else if (lowerCaseUrl.contains("autocomplete.get")) {
                                Pattern pattern = Pattern.compile("query=(.*?)&");
                                String q = "";
                                Matcher matcher = pattern.matcher(lowerCaseUrl);
                                if(matcher.find()) {
                                    // The captured query value is URL-decoded as UTF-8 into q; an
                                    // invalid escape makes decode throw, and the catch at the end
                                    // of this block absorbs it.
                                    q=URLDecoder.decode(matcher.group(1), "UTF-8");
                                } else{
                                    pattern = Pattern.compile("query=(.*?)$");
                                    matcher = pattern.matcher(lowerCaseUrl);
                                    if(matcher.find()) {
                                        q= URLDecoder.decode(matcher.group(1), "UTF-8");
                                    }
                                }
                            } else if (lowerCaseUrl.contains("content.gethomepagedata")) {
                            } else if (lowerCaseUrl.contains("social.getmessages")) {

                            } else if (lowerCaseUrl.contains("user.login")) {

                            } else if (lowerCaseUrl.contains("playlist.getdetails")) {
                                Pattern pattern = Pattern.compile("listid=(.*?)&");
                                Matcher matcher = pattern.matcher(lowerCaseUrl);
                                if (matcher.find()) {

                                }
                            } else if (lowerCaseUrl.contains("mix.getdetails")) {
                                Pattern pattern = Pattern.compile("listid=(.*?)&");
                                Matcher matcher = pattern.matcher(lowerCaseUrl);
                                if (matcher.find()) {

                                }
                            } else if (lowerCaseUrl.contains("channel.getdetails")) {
                                Pattern pattern = Pattern.compile("channel_id=(.*?)&");
                                Matcher matcher = pattern.matcher(lowerCaseUrl);
                                if (matcher.find()) {
                                } else {
                                    pattern = Pattern.compile("channel_id=(.*?)$");
                                    matcher = pattern.matcher(lowerCaseUrl);
                                    if (matcher.find()) {

                                    }
                                }
                            } else if (lowerCaseUrl.contains("show.gethomepage")) {
                                Pattern pattern = Pattern.compile("show_id=(.*?)&");
                                Matcher matcher = pattern.matcher(lowerCaseUrl);
                                if (matcher.find()) {

                                } else {
                                    pattern = Pattern.compile("show_id=(.*?)$");
                                    matcher = pattern.matcher(lowerCaseUrl);
                                    if (matcher.find()) {
                                    }
                                }
                            } else if (url_in.contains("artist.getArtistPageDetails")) {
                                Pattern pattern = Pattern.compile("artistId=(.*?)&");
                                Matcher matcher = pattern.matcher(url_in);
                                if (matcher.find()) {
                                } else {
                                    pattern = Pattern.compile("artistId=(.*?)$");
                                    matcher = pattern.matcher(url_in);
                                    if (matcher.find()) {
                                    }
                                }
                            } else if (lowerCaseUrl.contains("reco.getreco")) {
                                Pattern pattern = Pattern.compile("pid=(.*?)&");
                                Matcher matcher = pattern.matcher(lowerCaseUrl);
                                if (matcher.find()) {
                                } else {
                                    pattern = Pattern.compile("pid=(.*?)$");
                                    matcher = pattern.matcher(lowerCaseUrl);
                                    if (matcher.find()) {
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                DebugLog.d("DATA_URL_LOG", "API request errro for: " + (String) params.get("__call") + " :error: " + e.getMessage() + " resuest-id:" + requestId);
                e.printStackTrace();
                page = null;
            } finally {
                httpConn.disconnect();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            DebugLog.d("DATA_URL_LOG", "API request errro2 for: " + (String) params.get("__call") + " :error2: " + ex.getMessage() + " resuest-id:" + requestId);
            page = null;
        } finally {
            // Runs on every path, the maintenance return included; removing an id that was never
            // registered does nothing.
            connections.remove(requestId);
        }
        return page;
    }

    /**
     * Joins entries as key=value pairs separated by &, each part URL-encoded as UTF-8, in the
     * HashMap's iteration order; {q=a b} gives q=a+b. An empty map gives an empty string, and a
     * null key or value makes URLEncoder.encode throw.
     */
    public static String buildQuery(HashMap<String, String> data) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> pair : data.entrySet()) {
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(pair.getKey(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }

        return result.toString();
    }

    /**
     * Creates a connection with the given connect timeout and Cookie header. When method is 2,
     * setting doOutput makes HttpURLConnection use POST, and writing the form body opens the
     * connection. Any other method writes no body and keeps the default GET. Exceptions are only
     * printed, so the result may be null or a connection whose body was not fully written.
     */
    public static HttpURLConnection openConnection(URL url, int method, HashMap params, int timeout, String cookies) {
        HttpURLConnection httpConn = null;
        try {
            httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setConnectTimeout(timeout);
            httpConn.setRequestProperty("Cookie", cookies);
            if (method == 2) {
                httpConn.setDoOutput(true);
                OutputStream os = httpConn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                writer.write(buildQuery(params));
                writer.flush();
                writer.close();
                os.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpConn;
    }
}
