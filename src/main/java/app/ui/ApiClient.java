/*
 * Builds requests for an api.php backend and parses its JSON replies into albums, playlists,
 * shows, media lists and plain maps. HTTP calls go through fetchApiString or fetchApiResponse into
 * executeApiCall, which adds the shared app, network and device parameters. The socket senders
 * instead build the full query URL by hand and send it with a token as one JSON message. Launch
 * data flows from fetchLaunchConfig into a cache file and then through applyLaunchData, which
 * fills the static homeData and userState, acts on device status and applies ad settings;
 * loadCachedLaunchData replays the cached copy. Later readers such as addAdParams, applyAdConfig,
 * isJioTuneBlocked and getWeeklyTopSongsListId depend on homeData having been set this way.
 * Failures are printed and turned into null, empty strings, empty lists or default objects rather
 * than thrown.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;
import app.deeplink.LinkTarget;

public class ApiClient {
    /**
     * Stays true until fetchLaunchConfig succeeds, so every launch request up to and including the
     * first successful one carries powerup=true.
     */
    public static boolean firstLaunch;
    /**
     * Holds the latest launch response set by applyLaunchData. It starts as an empty object, so
     * before launch data arrives the "ads" and "global_config" lookups return null and readers
     * fall back to empty values or defaults.
     */
    public static JSONObject homeData;
    public static JSONObject pendingData;
    public static boolean dataLoaded;
    /**
     * Cache file for the raw launch response: fetchLaunchConfig writes it, and
     * loadCachedLaunchData reads it back and replays it through applyLaunchData.
     */
    public static String launchConfigFile;
    /**
     * File that saveMyLibrary writes and loadUserMeta reads back.
     */
    public static String userMetaFile;
    public static PreviewPlayer dataLock;
    public static String defaultDeviceId;
    /**
     * parseUserState replaces this with a new map on every call, so code still holding the old
     * reference keeps the old values; getListeningHistory reads its "username" entry.
     */
    public static HashMap<String, String> userState;
    public static int timeoutMillis;
    /**
     * Class-load time in milliseconds as a decimal string; addAdParams sends it as idfa when no
     * advertising-id cookie is set.
     */
    public static String sessionStartTime;
    public static ViewMoreItem activeSocket;
    /**
     * Sent as the ctx parameter by executeApiCall and by each socket request builder in this
     * class.
     */
    public static String apiContext;
    public static AdAudioPlayer activeAdPlayer;
    public static JSONObject jioTuneCta;

    static {
        ApiClient.firstLaunch = true;
        ApiClient.homeData = new JSONObject();
        ApiClient.pendingData = new JSONObject();
        ApiClient.dataLoaded = false;
        ApiClient.launchConfigFile = "launch_config.txt";
        ApiClient.userMetaFile = "user_meta.txt";
        ApiClient.dataLock = new PreviewPlayer();
        ApiClient.defaultDeviceId = "none";
        ApiClient.userState = new HashMap<String, String>();
        ApiClient.timeoutMillis = 60000;
        ApiClient.sessionStartTime = "" + new Date().getTime();
        ApiClient.activeSocket = null;
        ApiClient.apiContext = "androidsdk";
    }

    /**
     * Does nothing unless activity is an instance of the activity subclass cast below, because
     * showDialog is called on that type.
     */
    public static void showMessageDialog(final Activity activity, final String s) {
        if (!(activity instanceof SaavnActivity)) {
            return;
        }
        final DialogHelper.DialogConfig dialogConfig = new DialogHelper.DialogConfig(R.layout.dialogTitle, s, null, null);
        final String stringResource = SaavnUtils.getStringResource(R.string.dialogLabel);
        // The listener's onDone is empty, so closing the dialog starts no follow-up action.
        dialogConfig.listener = new ActionCallback() {
            @Override
            public void onDone() {
            }
        };
        dialogConfig.prefix = stringResource;
        ((SaavnActivity) activity).showDialog(dialogConfig);
    }

    /**
     * Builds a "more trending songs" request URL and sends it through playerState.send as a
     * JSON message with "url", "token" and the caller's extra fields. This page is fixed at n=10,
     * while getMoreTrendingSongs asks for 20. Every exception, including a null hashMap, is
     * swallowed after printing, and nothing is delivered in that case.
     */
    public static void sendMoreTrendingSongsRequest(final Context context, final int i, final okhttp3.WebSocket playerState, final String str, final HashMap<String, String> hashMap) {
        // Each socket sender here follows the same URL-building sequence: a fixed api.php path,
        // ctx, then app and network details when context is non-null, then format, paging, device
        // and login-state pairs, and finally the session id.
        final JSONObject jsonObject = new JSONObject();
        try {
            // appendQueryParam only concatenates, so the path already holds its first parameters
            // and each call adds "&key=value"; for example, appending ctx=androidsdk to
            // "...&_marker=0" gives "...&_marker=0&ctx=androidsdk".
            String s = appendQueryParam("\\/api.php?__call=jiotunepage.getMoreTrendingSongs&_marker=0", "ctx", ApiClient.apiContext);
            // With a null context the package, partner, network, country and v pairs are all
            // skipped, while the helpers further down still receive the null context.
            if (context != null) {
                s = appendQueryParam(s, "sub_ctx", context.getPackageName());
                if (SaavnUtils.getApplicationId() != null) {
                    s = appendQueryParam(s, "parent_partner_id", SaavnUtils.getApplicationId());
                }
                if (SaavnUtils.getCustomerName() != null) {
                    s = appendQueryParam(s, "parent_user_name", SaavnUtils.getCustomerName());
                }
                s = appendQueryParam(s, "network_type", SaavnUtils.getNetworkTypeName(context));
                s = appendQueryParam(s, "network_subtype", SaavnUtils.getNetworkSubtypeName(context));
                s = appendQueryParam(s, "network_operator", SaavnUtils.getCarrierName(context));
                s = appendQueryParam(s, "cc", SaavnUtils.getSimCountry(context));
                String string = "";
                context.getPackageManager();
                // If the versionName resource cannot be read the exception is ignored and v is
                // sent with an empty value.
                try {
                    string = context.getString(R.string.versionName);
                }
                catch (Exception ex) {}
                s = appendQueryParam(s, "v", string);
            }
            // partner_app_version is added only when the label is not blank, so a blank label
            // leaves the key out entirely instead of sending it empty.
            final String a2 = SaavnUtils.getSdkLabel(context);
            if (StringUtils2.isNotBlank(a2)) {
                s = appendQueryParam(s, "partner_app_version", a2);
            }
            String a3 = appendQueryParam(s, "_format", "json");
            final String a4 = appendQueryParam(a3, "_marker", "0");
            a3 = appendQueryParam(a4, "search_client_ts", String.valueOf(System.currentTimeMillis()));
            final String a5 = appendQueryParam(a3, "api_version", "4");
            // p is the caller's page number, for example i=2 adds "&p=2"; n is fixed at 10 in this
            // sender.
            final String a6 = appendQueryParam(a5, "p", Integer.toString(i));
            final int n = 10;
            final String a7 = appendQueryParam(a6, "n", Integer.toString(n));
            final String a8 = appendQueryParam(a7, "readable_version", SaavnUtils.getAppNameWithOem(context));
            a3 = appendQueryParam(a8, "app_version", SaavnUtils.getAppNameString(context));
            a3 = appendQueryParam(a3, "manufacturer", Build.MANUFACTURER);
            a3 = appendQueryParam(a3, "model", Build.MODEL);
            a3 = appendQueryParam(a3, "build", Build.DISPLAY);
            String s2;
            // state reflects the login status at the moment of sending: "login" or "logout".
            if (SaavnUtils.isLoggedIn()) {
                s2 = "login";
            }
            else {
                s2 = "logout";
            }
            a3 = appendQueryParam(a3, "state", s2);
            a3 = appendQueryParam(a3, "search_client_ts", String.valueOf(System.currentTimeMillis()));
            a3 = appendQueryParam(a3, "search_client_ts", String.valueOf(System.currentTimeMillis()));
            String s3 = "none";
            // Falls back to "none" when the session id lookup throws.
            try {
                s3 = SaavnUtils.getSessionId(context);
            }
            catch (Exception ex2) {}
            s2 = appendQueryParam(a3, "session_device_id", s3);
            DebugLog2.info("MoreTrendingSongs", "websocket search query, " + s2);
            jsonObject.put("url", s2);
            // The token's time part is also stored in SearchViewModel.lastRank, so whoever reads
            // lastRank later can match responses to the latest request by this prefix. The token
            // format is "<millis>-<str>:".
            SearchViewModel.lastRank = System.currentTimeMillis();
            jsonObject.put("token", SearchViewModel.lastRank + "-" + str + ":");
            // Each extra entry becomes a top-level field beside url and token; because
            // JSONObject.put replaces existing keys, an extra key named "url" or "token" would
            // overwrite those values.
            for (final Map.Entry<String, String> entry : hashMap.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            playerState.send(jsonObject.toString());
        }
        catch (Exception ex3) {
            ex3.printStackTrace();
        }
    }

    /**
     * Sends a paged request for more songs matching query s over the socket. Unlike the trending
     * sender it URL-encodes the query, asks for 20 items, adds request_view from s2 when s2 is not
     * blank, and puts no caller-supplied fields into the message.
     */
    public static void sendMoreSongsRequest(final Context context, final String s, final int i, final okhttp3.WebSocket playerState, final String s2, final HashMap<String, String> hashMap) {
        final JSONObject jsonObject = new JSONObject();
        try {
            // URLEncoder with UTF-8 turns spaces into '+' and escapes reserved characters, so
            // "rock & roll" becomes "rock+%26+roll". A null query throws here, and the catch drops
            // the request.
            String s3 = appendQueryParam("\\/api.php?__call=jiotunepage.getMoreSongs&_marker=0&query=" + URLEncoder.encode(s, "utf-8"), "ctx", ApiClient.apiContext);
            if (context != null) {
                String a = appendQueryParam(s3, "sub_ctx", context.getPackageName());
                if (SaavnUtils.getApplicationId() != null) {
                    a = appendQueryParam(a, "parent_partner_id", SaavnUtils.getApplicationId());
                }
                if (SaavnUtils.getCustomerName() != null) {
                    a = appendQueryParam(a, "parent_user_name", SaavnUtils.getCustomerName());
                }
                a = appendQueryParam(a, "network_type", SaavnUtils.getNetworkTypeName(context));
                a = appendQueryParam(a, "network_subtype", SaavnUtils.getNetworkSubtypeName(context));
                a = appendQueryParam(a, "network_operator", SaavnUtils.getCarrierName(context));
                a = appendQueryParam(a, "cc", SaavnUtils.getSimCountry(context));
                String string = "";
                context.getPackageManager();
                try {
                    string = context.getString(R.string.versionName);
                }
                catch (Exception ex) {}
                // The partner, network and version pairs are built in a and copied back into s3
                // only at this step, so with a null context s3 remains the base URL with ctx.
                s3 = appendQueryParam(a, "v", string);
            }
            final String a2 = SaavnUtils.getSdkLabel(context);
            if (StringUtils2.isNotBlank(a2)) {
                s3 = appendQueryParam(s3, "partner_app_version", a2);
            }
            s3 = appendQueryParam(s3, "_format", "json");
            s3 = appendQueryParam(s3, "_marker", "0");
            s3 = appendQueryParam(s3, "search_client_ts", String.valueOf(System.currentTimeMillis()));
            s3 = appendQueryParam(s3, "api_version", "4");
            s3 = appendQueryParam(s3, "p", Integer.toString(i));
            final int n = 20;
            s3 = appendQueryParam(s3, "n", Integer.toString(n));
            s3 = appendQueryParam(s3, "readable_version", SaavnUtils.getAppNameWithOem(context));
            s3 = appendQueryParam(s3, "app_version", SaavnUtils.getAppNameString(context));
            s3 = appendQueryParam(s3, "manufacturer", Build.MANUFACTURER);
            s3 = appendQueryParam(s3, "model", Build.MODEL);
            s3 = appendQueryParam(s3, "build", Build.DISPLAY);
            s3 = appendQueryParam(s3, "state", SaavnUtils.isLoggedIn() ? "login" : "logout");
            s3 = appendQueryParam(s3, "search_client_ts", String.valueOf(System.currentTimeMillis()));
            s3 = appendQueryParam(s3, "search_client_ts", String.valueOf(System.currentTimeMillis()));
            // request_view carries the same s2 that forms the middle part of the token.
            if (StringUtils2.isNotBlank(s2)) {
                s3 = appendQueryParam(s3, "request_view", s2);
            }
            String s4 = "none";
            try {
                s4 = SaavnUtils.getSessionId(context);
            }
            catch (Exception ex2) {}
            s3 = appendQueryParam(s3, "session_device_id", s4);
            DebugLog2.info("jiotunepage.getMoreSongs", "websocket search query, " + s3);
            jsonObject.put("url", s3);
            // This method stamps JioTuneViewModel.lastLoadTime, and the token prefix is built
            // from that same value, so it carries this call's time.
            JioTuneViewModel.lastLoadTime = System.currentTimeMillis();
            // Token example: with lastLoadTime 1000, s2 "home" and s "rock" the token is
            // "1000-home:rock".
            jsonObject.put("token", JioTuneViewModel.lastLoadTime + "-" + s2 + ":" + s);
            playerState.send(jsonObject.toString());
        }
        catch (Exception ex3) {
            ex3.printStackTrace();
        }
    }

    /**
     * Sends an autocomplete request for str over the socket. It has no paging pairs, and its token
     * is "<lastRank>-<str2>:<str>", for example "1000-search:abc" for query "abc".
     */
    public static void sendAutocompleteRequest(final Context context, final String str, final okhttp3.WebSocket playerState, final String str2, final HashMap hashMap) {
        final JSONObject jsonObject = new JSONObject();
        try {
            String s = appendQueryParam("\\/api.php?__call=autocomplete.get&_marker=0&query=" + URLEncoder.encode(str, "utf-8"), "ctx", ApiClient.apiContext);
            if (context != null) {
                s = appendQueryParam(s, "sub_ctx", context.getPackageName());
                if (SaavnUtils.getApplicationId() != null) {
                    s = appendQueryParam(s, "parent_partner_id", SaavnUtils.getApplicationId());
                }
                if (SaavnUtils.getCustomerName() != null) {
                    s = appendQueryParam(s, "parent_user_name", SaavnUtils.getCustomerName());
                }
                s = appendQueryParam(s, "network_type", SaavnUtils.getNetworkTypeName(context));
                s = appendQueryParam(s, "network_subtype", SaavnUtils.getNetworkSubtypeName(context));
                s = appendQueryParam(s, "network_operator", SaavnUtils.getCarrierName(context));
                s = appendQueryParam(s, "cc", SaavnUtils.getSimCountry(context));
                String string = "";
                context.getPackageManager();
                try {
                    string = context.getString(R.string.versionName);
                }
                catch (Exception ex) {}
                s = appendQueryParam(s, "v", string);
            }
            final String a = SaavnUtils.getSdkLabel(context);
            if (StringUtils2.isNotBlank(a)) {
                s = appendQueryParam(s, "partner_app_version", a);
            }
            String a2 = appendQueryParam(s, "_format", "json");
            final String a3 = appendQueryParam(a2, "_marker", "0");
            a2 = appendQueryParam(a3, "search_client_ts", String.valueOf(System.currentTimeMillis()));
            final String a4 = appendQueryParam(a2, "api_version", "4");
            final String a5 = appendQueryParam(a4, "readable_version", SaavnUtils.getAppNameWithOem(context));
            a2 = appendQueryParam(a5, "app_version", SaavnUtils.getAppNameString(context));
            a2 = appendQueryParam(a2, "manufacturer", Build.MANUFACTURER);
            a2 = appendQueryParam(a2, "model", Build.MODEL);
            a2 = appendQueryParam(a2, "build", Build.DISPLAY);
            String s2;
            if (SaavnUtils.isLoggedIn()) {
                s2 = "login";
            }
            else {
                s2 = "logout";
            }
            a2 = appendQueryParam(a2, "state", s2);
            final String a6 = appendQueryParam(a2, "search_client_ts", String.valueOf(System.currentTimeMillis()));
            String s3 = "none";
            try {
                s3 = SaavnUtils.getSessionId(context);
            }
            catch (Exception ex2) {}
            // session_device_id is appended as the last pair while the URL is placed into the
            // message.
            jsonObject.put("url", appendQueryParam(a6, "session_device_id", s3));
            SearchViewModel.lastRank = System.currentTimeMillis();
            jsonObject.put("token", SearchViewModel.lastRank + "-" + str2 + ":" + str);
            for (final Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) hashMap.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            playerState.send(jsonObject.toString());
        }
        catch (Exception ex3) {
            ex3.printStackTrace();
        }
    }

    /**
     * Acts on a device status string, compared without regard to case. The three checks are
     * separate ifs, but the values are distinct, so at most one branch runs; any other value,
     * including an empty one, does nothing, and null throws NullPointerException.
     */
    public static void handleDeviceStatus(final String anObject, final Context context) {
        if (anObject.equalsIgnoreCase("authorized")) {
            // Turns the global flag on and stores true under "deviceToken" in the "app_state"
            // preferences; the blocked branch stores false under the same key.
            GlobalFlags.enabled = true;
            SharedPrefsHelper.putPrefBoolean(context, "app_state", "deviceToken", true);
        }
        if (anObject.equalsIgnoreCase("deauthorized")) {
            // Starts an AddDeviceTask built with false, passing context as its single argument.
            new SaavnUtils.AddDeviceTask(false).execute(new Context[] { context });
        }
        if (anObject.equalsIgnoreCase("blocked")) {
            // The alert needs a current activity; if there is none the alert is skipped, but the
            // flag and the preference are still cleared below.
            final Activity activity = SaavnActivity.currentActivity;
            if (activity != null) {
                // The alert is posted to the UI thread, so it is shown no matter which thread
                // called this method.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((SaavnActivity) SaavnActivity.currentActivity).showAlert("Device Blocked", "Sorry! This device is blocked for this account.\nPlease contact feedback@musicservice.example");
                    }
                });
            }
            GlobalFlags.enabled = false;
            SharedPrefsHelper.putPrefBoolean(context, "app_state", "deviceToken", false);
            final int api = SaavnUtils.sdkVersion;
            // OpenLinkRunnable with "device_blocked" runs on its own thread, so this method
            // returns without waiting for it.
            new Thread(new OpenLinkRunnable(context, "device_blocked")).start();
        }
    }

    /**
     * General socket search: s is the __call name and s2 the query. artist_id is placed before ctx
     * when it is non-empty, the page is i with n fixed at 10, and the token is
     * "<lastRank>-<s3>:<s2>".
     */
    public static void sendSearchRequest(final String s, final Context context, final String s2, final okhttp3.WebSocket playerState, final String s3, final int i, final String s4) {
        final JSONObject jsonObject = new JSONObject();
        try {
            // Only the query is URL-encoded; s and s4 are inserted as given.
            String s5 = "\\/api.php?__call=" + s + "&_marker=0&query=" + URLEncoder.encode(s2, "utf-8");
            // A null or empty s4 both skip the artist filter.
            if (s4 != null && !s4.isEmpty()) {
                s5 = appendQueryParam(s5, "artist_id", s4);
            }
            s5 = appendQueryParam(s5, "ctx", ApiClient.apiContext);
            if (context != null) {
                s5 = appendQueryParam(s5, "sub_ctx", context.getPackageName());
                if (SaavnUtils.getApplicationId() != null) {
                    s5 = appendQueryParam(s5, "parent_partner_id", SaavnUtils.getApplicationId());
                }
                if (SaavnUtils.getCustomerName() != null) {
                    s5 = appendQueryParam(s5, "parent_user_name", SaavnUtils.getCustomerName());
                }
                s5 = appendQueryParam(s5, "network_type", SaavnUtils.getNetworkTypeName(context));
                s5 = appendQueryParam(s5, "network_subtype", SaavnUtils.getNetworkSubtypeName(context));
                s5 = appendQueryParam(s5, "network_operator", SaavnUtils.getCarrierName(context));
                s5 = appendQueryParam(s5, "cc", SaavnUtils.getSimCountry(context));
                String string = "";
                context.getPackageManager();
                try {
                    string = context.getString(R.string.versionName);
                }
                catch (Exception ex) {}
                s5 = appendQueryParam(s5, "v", string);
            }
            final String a = SaavnUtils.getSdkLabel(context);
            if (StringUtils2.isNotBlank(a)) {
                s5 = appendQueryParam(s5, "partner_app_version", a);
            }
            String a2 = appendQueryParam(s5, "_format", "json");
            final String a3 = appendQueryParam(a2, "_marker", "0");
            a2 = appendQueryParam(a3, "search_client_ts", String.valueOf(System.currentTimeMillis()));
            final String a4 = appendQueryParam(a2, "api_version", "4");
            final String a5 = appendQueryParam(a4, "p", Integer.toString(i));
            final int n = 10;
            final String a6 = appendQueryParam(a5, "n", Integer.toString(n));
            final String a7 = appendQueryParam(a6, "readable_version", SaavnUtils.getAppNameWithOem(context));
            a2 = appendQueryParam(a7, "app_version", SaavnUtils.getAppNameString(context));
            a2 = appendQueryParam(a2, "manufacturer", Build.MANUFACTURER);
            a2 = appendQueryParam(a2, "model", Build.MODEL);
            a2 = appendQueryParam(a2, "build", Build.DISPLAY);
            String s6;
            if (SaavnUtils.isLoggedIn()) {
                s6 = "login";
            }
            else {
                s6 = "logout";
            }
            a2 = appendQueryParam(a2, "state", s6);
            final String a8 = appendQueryParam(a2, "search_client_ts", String.valueOf(System.currentTimeMillis()));
            final String a9 = appendQueryParam(a8, "search_client_ts", String.valueOf(System.currentTimeMillis()));
            String s7 = "none";
            try {
                s7 = SaavnUtils.getSessionId(context);
            }
            catch (Exception ex2) {}
            // a10 is the finished URL; it is both sent in the message and written to the log
            // below.
            final String a10 = appendQueryParam(a9, "session_device_id", s7);
            final HashMap<String, String> hashMap = new HashMap<String, String>();
            jsonObject.put("url", a10);
            long lastRank = System.currentTimeMillis();
            SearchViewModel.lastRank = lastRank;
            // This re-reads the static field just written, so the token uses the same value stored
            // in SearchViewModel.lastRank.
            lastRank = (long) SearchViewModel.lastRank;
            jsonObject.put("token", lastRank + "-" + s3 + ":" + s2);
            for (final Map.Entry<String, String> entry : hashMap.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            DebugLog2.info("WebSocketManager", "getWebSocketResults search query, " + a10);
            final String string2 = jsonObject.toString();
            playerState.send(string2);
        }
        catch (Exception ex3) {
            ex3.printStackTrace();
        }
    }

    /**
     * Applies a launch response in this order: store it, load languages from global_config, apply
     * user state, act on device status, reorder sections, start the home data task, then apply ad
     * settings. Later steps read homeData or userState that earlier steps set.
     */
    public static void applyLaunchData(final JSONObject o, final Context context) {
        try {
            // Stored first because handleDeviceStatus and applyAdConfig read homeData rather than
            // o.
            ApiClient.homeData = o;
            SaavnUtils.loadAppLanguages(o.optJSONObject("global_config"));
            applyUserState(o);
            // Device status is acted on only for logged-in active subscribers; for any other user
            // an authorized, deauthorized or blocked status is ignored here.
            if (SaavnUtils.isLoggedIn() && SubscriptionManager.getInstance().isActiveSubscriber(JioSaavnSdk.getNonUiAppContext())) {
                handleDeviceStatus(ApiClient.homeData.optString("device_status"), context);
            }
            // The inner try lets applyAdConfig still run when reordering sections or starting the
            // home task fails.
            try {
                DebugLog2.debug("DATA:", "parseHomePageData");
                HomeSections.getInstance().reorderSections(o);
                // HomePageDataTask runs on a new thread, so this method can return before the home
                // data has been processed.
                new Thread(new HomePageDataTask(o)).start();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            applyAdConfig();
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
    }

    /**
     * Fetches fresh launch data and applies it, returning true only after the response has been
     * cached and handed to applyLaunchData. It calls fetchApiResponse, so it first waits on the
     * initialization lock's monitor.
     */
    public static boolean fetchLaunchConfig() {
        DebugLog2.info("APICALL", "fetchLaunchConfigParams is being called");
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        DebugLog2.info("jiosaavnsdk.h3", "fetching launch data");
        hashMap.put("__call", "app.getLaunchData");
        hashMap.put("_v", "3");
        // The advertising id comes from stored preferences and is sent empty when none is stored.
        hashMap.put("phone_adv_id", SharedPrefsHelper.getPrefString(JioSaavnSdk.getNonUiAppContext(), "sdk_app_state", "advertising_id", ""));
        // Because firstLaunch is cleared only on the success path, powerup is sent on every
        // attempt until one succeeds.
        if (ApiClient.firstLaunch) {
            hashMap.put("powerup", "true");
        }
        try {
            final long currentTimeMillis = System.currentTimeMillis();
            final int api = SaavnUtils.sdkVersion;
            final String fetchApiResponse = fetchApiResponse(JioSaavnSdk.getNonUiAppContext(), hashMap, true);
            // A null or empty body counts as a failure. The elapsed time is reported (a start at
            // 1000 and a return at 4500 sends "dur:3500"), the subscription refresh still starts,
            // and the method returns false.
            if (fetchApiResponse == null || fetchApiResponse.isEmpty()) {
                final String string = Long.toString(System.currentTimeMillis() - currentTimeMillis);
                StatsTracker.sendEvent(JioSaavnSdk.getNonUiAppContext(), "android:get_launch_failed:call_time;", null, "dur:" + string);
                new Thread(new SubscriptionRefreshTask()).start();
                return false;
            }
            DebugLog2.info("jiosaavnsdk.h3", "Response:" + fetchApiResponse);
            // A body that is not a JSON object throws here, and the catch returns false without
            // caching anything.
            final JSONObject json = new JSONObject(fetchApiResponse);
            json.optString("device_status").equals("deauthorized");
            if (AdTargeting.isInfeedAdsEnabled()) {
                JioSaavnSdk.getNonUiAppContext();
                InfeedAdManager.scheduleRefresh();
            }
            // The response is cached before it is applied, so loadCachedLaunchData can replay it
            // on a later start even if applying it throws partway.
            SaavnUtils.writeFile(JioSaavnSdk.getNonUiAppContext(), ApiClient.launchConfigFile, json.toString());
            applyLaunchData(json, JioSaavnSdk.getNonUiAppContext());
            // The subscription refresh starts on both the success path and the empty-response
            // path.
            new Thread(new SubscriptionRefreshTask()).start();
            if (ApiClient.firstLaunch) {
                ApiClient.firstLaunch = false;
            }
            // An open socket instance is closed after a close event with reason new_launch_data is
            // logged.
            if (WebSocketManager.instance != null) {
                StatsTracker.sendEvent(SaavnActivity.currentActivity, "android:search:socket:close;", null, "reason:new_launch_data");
                WebSocketManager.instance.close();
            }
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Builds an Album from an album JSON object. id and title are required: if either is missing,
     * getString throws and the method returns null. Other text fields default to empty strings,
     * and counts take whatever parseIntSafe returns for empty or malformed input.
     */
    public static Album parseAlbum(final JSONObject jsonObject) {
        final JSONObject jsonObject2 = new JSONObject();
        try {
            final String string = jsonObject.getString("id");
            final String string2 = jsonObject.getString("title");
            final String optString = jsonObject.optString("perma_url");
            final String optString2 = jsonObject.optString("image");
            final String optString3 = jsonObject.optString("language");
            final String optString4 = jsonObject.optString("year");
            final int parseInt = SaavnUtils.parseIntSafe(jsonObject.optString("play_count"));
            final boolean equals = jsonObject.optString("explicit_content").equals("1");
            final int parseInt2 = SaavnUtils.parseIntSafe(jsonObject.optString("list_count"));
            final String optString5 = jsonObject.optString("list_type");
            // A missing "list" array is passed to parseMediaList as null.
            final List objects = SaavnUtils.parseMediaList(jsonObject.optJSONArray("list"));
            JSONObject jsonObject3 = jsonObject2;
            if (jsonObject.optJSONObject("more_info") != null) {
                jsonObject3 = jsonObject.optJSONObject("more_info");
            }
            final int parseInt3 = SaavnUtils.parseIntSafe(jsonObject3.optString("song_count"));
            final String optString6 = jsonObject3.optString("release_date");
            return new Album(string, string2, optString, optString2, optString3, optString4, parseInt, equals, parseInt2, optString5, objects, parseInt3, optString6, (jsonObject3.optJSONObject("artistMap") != null) ? jsonObject3.optJSONObject("artistMap") : new JSONObject(), jsonObject3.optString("copyright_text", ""));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Sends the page request for query s over the socket. It has no paging pairs, copies the
     * caller's hashMap entries into the message, and builds its token from lastLoadTime, s2 and s,
     * for example "1000-tab:abc".
     */
    public static void sendJioTunePageRequest(final Context context, final String s, final okhttp3.WebSocket playerState, final String s2, final HashMap hashMap) {
        final JSONObject jsonObject = new JSONObject();
        try {
            String s3 = appendQueryParam("\\/api.php?__call=jiotunepage.get&_marker=0&query=" + URLEncoder.encode(s, "utf-8"), "ctx", ApiClient.apiContext);
            if (context != null) {
                String a = appendQueryParam(s3, "sub_ctx", context.getPackageName());
                if (SaavnUtils.getApplicationId() != null) {
                    a = appendQueryParam(a, "parent_partner_id", SaavnUtils.getApplicationId());
                }
                if (SaavnUtils.getCustomerName() != null) {
                    a = appendQueryParam(a, "parent_user_name", SaavnUtils.getCustomerName());
                }
                a = appendQueryParam(a, "network_type", SaavnUtils.getNetworkTypeName(context));
                a = appendQueryParam(a, "network_subtype", SaavnUtils.getNetworkSubtypeName(context));
                a = appendQueryParam(a, "network_operator", SaavnUtils.getCarrierName(context));
                a = appendQueryParam(a, "cc", SaavnUtils.getSimCountry(context));
                String string = "";
                context.getPackageManager();
                try {
                    string = context.getString(R.string.versionName);
                }
                catch (Exception ex) {}
                s3 = appendQueryParam(a, "v", string);
            }
            final String a2 = SaavnUtils.getSdkLabel(context);
            if (StringUtils2.isNotBlank(a2)) {
                s3 = appendQueryParam(s3, "partner_app_version", a2);
            }
            s3 = appendQueryParam(s3, "_format", "json");
            s3 = appendQueryParam(s3, "_marker", "0");
            s3 = appendQueryParam(s3, "search_client_ts", String.valueOf(System.currentTimeMillis()));
            s3 = appendQueryParam(s3, "api_version", "4");
            s3 = appendQueryParam(s3, "readable_version", SaavnUtils.getAppNameWithOem(context));
            s3 = appendQueryParam(s3, "app_version", SaavnUtils.getAppNameString(context));
            s3 = appendQueryParam(s3, "manufacturer", Build.MANUFACTURER);
            s3 = appendQueryParam(s3, "model", Build.MODEL);
            s3 = appendQueryParam(s3, "build", Build.DISPLAY);
            s3 = appendQueryParam(s3, "state", SaavnUtils.isLoggedIn() ? "login" : "logout");
            s3 = appendQueryParam(s3, "search_client_ts", String.valueOf(System.currentTimeMillis()));
            s3 = appendQueryParam(s3, "search_client_ts", String.valueOf(System.currentTimeMillis()));
            String s4 = "none";
            try {
                s4 = SaavnUtils.getSessionId(context);
            }
            catch (Exception ex2) {}
            s3 = appendQueryParam(s3, "session_device_id", s4);
            DebugLog2.info("jiotunepage.get", "websocket search query, " + s3);
            jsonObject.put("url", s3);
            JioTuneViewModel.lastLoadTime = System.currentTimeMillis();
            jsonObject.put("token", JioTuneViewModel.lastLoadTime + "-" + s2 + ":" + s);
            for (final Map.Entry<String, String> entry : (Set<Map.Entry<String, String>>) hashMap.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
            playerState.send(jsonObject.toString());
        }
        catch (Exception ex3) {
            ex3.printStackTrace();
        }
    }

    /**
     * Loads one page of listening history as Media items, sending n as "page".
     */
    public static List getListeningHistory(final Context context, final int n) {
        final ArrayList<Media> list = new ArrayList<Media>();
        DebugLog2.info("queue", "HistoryTabSongsFragment : page # : " + n);
        try {
            final HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("__call", "content.getListeningHistory");
            hashMap.put("page", Integer.toString(n));
            JSONObject object;
            try {
                object = new JSONObject(executeApiCall(context, hashMap, 1, false));
            }
            catch (Exception ex) {
                ex.printStackTrace();
                // When the call or the parse fails, object stays null, the next access throws, and
                // the outer catch returns the empty list.
                object = null;
            }
            ((Boolean) object.get("endReach")).booleanValue();
            // results is read with getString and parsed again, so it can arrive as a JSON array or
            // as a string holding one.
            final JSONArray jsonArray = new JSONArray(object.getString("results"));
            for (int i = 0; i < jsonArray.length(); ++i) {
                final Media fromJsonString = Media.fromJsonString(((JSONObject) jsonArray.get(i)).getJSONObject("media").toString(), true);
                final int api = SaavnUtils.sdkVersion;
                final HashMap<String, String> userState = ApiClient.userState;
                String s;
                // The referral tag falls back to "" when no user state or username is held.
                if (userState != null && userState.get("username") != null) {
                    s = ApiClient.userState.get("username");
                }
                else {
                    s = "";
                }
                fromJsonString.setReferral("user_history", "", s);
                fromJsonString.setSourceView("test-alex");
                // Items are added one at a time, so if one item fails to parse, the loop stops and
                // the items parsed before it are returned.
                list.add(fromJsonString);
            }
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
        return list;
    }

    /**
     * Adds the shared request parameters to hashMap, posts it to "<base>/api.php" through
     * UrlBuilder.makeRequest with mode i, logs request and response to data.txt, and returns the
     * body. It changes the caller's map, so a reused map carries the added keys. Errors return the
     * empty string unless a body has already been received.
     */
    public static String executeApiCall(final Context context, final HashMap hashMap, final int i, final boolean b) {
        String s = "";
        if (hashMap != null) {
            DebugLog2.info("__JS-API__", StringBuilderUtil.create("params:").append(hashMap.toString()).toString());
        }
        try {
            // A null map gets past the log guard above but throws here, ending in the general
            // catch with an empty result.
            hashMap.put("ctx", ApiClient.apiContext);
            hashMap.put("_format", "json");
            hashMap.put("_marker", "0");
            String s2;
            // Without a context only ctx, _format and _marker are added, and the request goes to a
            // fixed base URL.
            if (context == null) {
                s2 = "https://www.musicservice.example";
            }
            else {
                hashMap.put("sub_ctx", context.getPackageName());
                if (SaavnUtils.getApplicationId() != null) {
                    hashMap.put("parent_partner_id", SaavnUtils.getApplicationId());
                }
                if (SaavnUtils.getCustomerName() != null) {
                    hashMap.put("parent_user_name", SaavnUtils.getCustomerName());
                }
                SaavnUtils.getAppNameString(context);
                hashMap.put("network_type", SaavnUtils.getNetworkTypeName(context));
                hashMap.put("network_subtype", SaavnUtils.getNetworkSubtypeName(context));
                hashMap.put("network_operator", SaavnUtils.getCarrierName(context));
                hashMap.put("api_version", "4");
                hashMap.put("cc", SaavnUtils.getSimCountry(context));
                String string = "";
                context.getPackageManager();
                try {
                    string = context.getString(R.string.versionName);
                }
                catch (Exception ex) {}
                hashMap.put("v", string);
                final String a = SaavnUtils.getSdkLabel(context);
                if (StringUtils2.isNotBlank(a)) {
                    hashMap.put("partner_app_version", a);
                }
                hashMap.put("readable_version", SaavnUtils.getAppNameWithOem(context));
                hashMap.put("app_version", SaavnUtils.getAppNameString(context));
                hashMap.put("manufacturer", Build.MANUFACTURER);
                hashMap.put("model", Build.MODEL);
                hashMap.put("build", Build.DISPLAY);
                String s3;
                if (SaavnUtils.isLoggedIn()) {
                    s3 = "login";
                }
                else {
                    s3 = "logout";
                }
                hashMap.put("state", s3);
                // Sends whether the cache manager holds a subscriber, as "true" or "false".
                hashMap.put("is_jio_user", "" + JioTuneCacheManager.getInstance().hasSubscriber());
                s3 = "none";
                try {
                    s3 = SaavnUtils.getSessionId(context);
                }
                catch (Exception ex2) {}
                hashMap.put("session_device_id", s3);
                s2 = SaavnUtils.getServerUrl(context);
                if (s2.startsWith("http://")) {
                    s2 = s2.replace("http", "https");
                }
            }
            // Only the parameter names are logged for the request, while the response body below
            // is logged in full.
            LogWriter.appendLog("data.txt", "#############API_REQUEST_BEGINS#############\n" + s2 + "/api.php " + hashMap.keySet().toString() + "\n#############API_REQUEST_ENDS#############\n");
            DebugLog2.info("l_cookie", "before __call : " + (String) hashMap.get("__call") + " l cookie " + UrlBuilder.getLoginCookieValue());
            // If makeRequest throws, s stays empty and the catches return "".
            s = UrlBuilder.makeRequest(s2 + "/api.php", hashMap, i, context);
            DebugLog2.info("l_cookie", "after __call : " + (String) hashMap.get("__call") + " l cookie " + UrlBuilder.getLoginCookieValue());
            if (s != null && !s.isEmpty()) {
                DebugLog2.info("DATA", "API response is : " + s);
            }
            LogWriter.appendLog("data.txt", "#############API_RESPONSE_BEGINS#############\n" + s + "\n#############API_RESPONSE_ENDS#############\n");
            return s;
        }
        catch (UncheckedIOException ex3) {
            // Unchecked I/O failures return without notifying the error listener.
            DebugLog2.debug("DATA", StringBuilderUtil.create("DATA:Response from server for call:").append((String) hashMap.get(0)).append("::::  Exception;").toString());
            return s;
        }
        catch (Exception ex5) {
            DebugLog2.debug("DATA", "DATA:Response from server: Exception;");
            if (JioSaavnSdk.isSignageDevice() && JioSaavnSdk.getListener() != null) {
                JioSaavnSdk.getListener().onError("503", "Service Unavailable. Servers are down or no internet.");
            }
            ex5.printStackTrace();
            return s;
        }
    }

    /**
     * Creates a radio station and returns its stationid. It returns "" when the request or the
     * parse fails, and null when an artist station has no id. Bit 5 of type selects an artist
     * station; otherwise a featured station is requested.
     */
    public static String createStation(final Context context, final DisplayTitleItem displayTitleItem) {
        String s = new String();
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        final String mode = displayTitleItem.mode;
        // For artist stations the id becomes the query, label becomes artistid when non-empty, the
        // queued media's id becomes pid, and mode is sent when non-empty.
        if (BitUtils.hasBit(displayTitleItem.type, 5)) {
            if (displayTitleItem.id == null) {
                return null;
            }
            hashMap.put("__call", "webradio.createArtistStation");
            hashMap.put("query", displayTitleItem.id);
            final String subtitle2 = displayTitleItem.label;
            if (subtitle2 != null && !subtitle2.equals("")) {
                hashMap.put("artistid", displayTitleItem.label);
            }
            final Media seedSong = displayTitleItem.queue;
            if (seedSong != null) {
                hashMap.put("pid", seedSong.getId2());
            }
            if (mode != null && !mode.isEmpty()) {
                hashMap.put("mode", mode);
            }
        }
        else {
            hashMap.put("__call", "webradio.createFeaturedStation");
        }
        final int api = SaavnUtils.sdkVersion;
        // name and language are sent for both station kinds; seedId is put even when null, and
        // language only when name is non-null.
        hashMap.put("name", displayTitleItem.seedId);
        // t carries the current time in milliseconds.
        hashMap.put("t", String.valueOf(System.currentTimeMillis()));
        final String name = displayTitleItem.name;
        if (name != null) {
            hashMap.put("language", name);
        }
        try {
            s = new JSONObject(fetchApiResponse(context, hashMap, false)).getString("stationid");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return s;
    }

    /**
     * Parses a show page into a ShowModel. Header fields come from show_details and its more_info,
     * while seasons and episodes are read from the top-level object. Any exception, including a
     * non-numeric followers_count or fan_count, makes the method return null.
     */
    public static ShowModel parseShow(final JSONObject jsonObject) {
        try {
            final JSONObject jsonObject2 = new JSONObject();
            JSONObject jsonObject3 = jsonObject2;
            if (jsonObject.optJSONObject("show_details") != null) {
                jsonObject3 = jsonObject.optJSONObject("show_details");
            }
            final String optString = jsonObject3.optString("id");
            final String optString2 = jsonObject3.optString("title");
            final String optString3 = jsonObject3.optString("perma_url");
            final String optString4 = jsonObject3.optString("image");
            final String optString5 = jsonObject3.optString("language");
            final String optString6 = jsonObject3.optString("year");
            final int parseInt = SaavnUtils.parseIntSafe(jsonObject3.optString("play_count"));
            final boolean equals = jsonObject3.optString("explicit_content").equals("1");
            JSONObject jsonObject4 = new JSONObject();
            if (jsonObject3.optJSONObject("more_info") != null) {
                jsonObject4 = jsonObject3.optJSONObject("more_info");
            }
            final JSONObject optJSONObject = jsonObject4.optJSONObject("_tags");
            final String optString7 = jsonObject4.optString("release_date");
            final String optString8 = jsonObject4.optString("description");
            final String optString9 = jsonObject4.optString("partner_id");
            final String optString10 = jsonObject4.optString("partner_name");
            final boolean contentEquals = jsonObject4.optString("disable_ads").contentEquals("1");
            final String optString11 = jsonObject4.optString("label_id");
            final String optString12 = jsonObject4.optString("label");
            final String optString13 = jsonObject4.optString("header_logo");
            final String optString14 = jsonObject4.optString("header_color");
            final String optString15 = jsonObject4.optString("header_image");
            final String optString16 = jsonObject4.optString("square_image");
            final JSONObject optJSONObject2 = jsonObject4.optJSONObject("artistMap");
            final String optString17 = jsonObject4.optString("origin");
            final String optString18 = jsonObject4.optString("sort_order");
            final String optString19 = jsonObject4.optString("season_number");
            final String optString20 = jsonObject4.optString("total_episodes");
            // Boolean.parseBoolean ignores case, so "TRUE" and "true" both give true and any other
            // text gives false.
            final boolean boolean1 = Boolean.parseBoolean(jsonObject4.optString("is_followed", "false"));
            // Missing counts default to "0" and give 0, but a value such as "12k" throws
            // NumberFormatException and the whole parse returns null.
            final int int1 = Integer.parseInt(jsonObject4.optString("followers_count", "0"));
            final int int2 = Integer.parseInt(jsonObject4.optString("fan_count", "0"));
            LinkTarget linkTarget;
            // editors_note becomes a LinkTarget built from its title, message and image; without
            // it linkTarget is null.
            if (jsonObject4.optJSONObject("editors_note") != null) {
                final String optString21 = jsonObject4.optJSONObject("editors_note").optString("title");
                final String optString22 = jsonObject4.optJSONObject("editors_note").optString("message");
                final String optString23 = jsonObject4.optJSONObject("editors_note").optString("image");
                linkTarget = new LinkTarget(optString21, optString22, optString23);
                // The content type decides which reference is filled: "playlist" is parsed by
                // parsePlaylist into albumRef, "album" by parseAlbum into playlistRef, and "song"
                // or "episode" into trackRef; any other type only sets query.
                if (jsonObject4.optJSONObject("editors_note").optJSONObject("content") != null) {
                    final JSONObject optJSONObject3 = jsonObject4.optJSONObject("editors_note").optJSONObject("content");
                    final String optString24 = optJSONObject3.optString("type");
                    linkTarget.query = optString24;
                    if (optString24.equals("playlist")) {
                        linkTarget.albumRef = parsePlaylist(optJSONObject3);
                    }
                    else if (optString24.equals("album")) {
                        linkTarget.playlistRef = parseAlbum(optJSONObject3);
                    }
                    else if (optString24.equals("song") || optString24.equals("episode")) {
                        linkTarget.trackRef = Media.fromJsonString(optJSONObject3.toString(), true);
                    }
                }
            }
            else {
                linkTarget = null;
            }
            ArrayList<ShowSeason> list;
            // Each season takes id, title, image and perma_url from the item and the rest from its
            // more_info, where a missing more_info gives empty strings and a null artistMap.
            // Without a seasons array, list is null rather than empty.
            if (jsonObject.optJSONArray("seasons") != null) {
                final JSONArray optJSONArray = jsonObject.optJSONArray("seasons");
                list = new ArrayList<ShowSeason>();
                for (int i = 0; i < optJSONArray.length(); ++i) {
                    final JSONObject jsonObject5 = optJSONArray.getJSONObject(i);
                    JSONObject jsonObject6 = new JSONObject();
                    if (jsonObject5.optJSONObject("more_info") != null) {
                        jsonObject6 = jsonObject5.optJSONObject("more_info");
                    }
                    list.add(new ShowSeason(jsonObject5.optString("id"), jsonObject5.optString("title"), jsonObject5.optString("image"), jsonObject5.optString("perma_url"), jsonObject6.optString("release_date"), jsonObject6.optString("description"), jsonObject6.optString("show_id"), jsonObject6.optString("show_title"), jsonObject6.optString("season_number"), jsonObject6.optJSONObject("artistMap"), jsonObject5.optString("explicit_content").equals("1")));
                }
            }
            else {
                list = null;
            }
            List list2;
            if (jsonObject.optJSONArray("episodes") != null) {
                list2 = SaavnUtils.parseMediaList(jsonObject.optJSONArray("episodes"));
            }
            else {
                list2 = null;
            }
            // Each episode is tagged as coming from this show, using the show's title and id.
            if (list2 != null) {
                for (int j = 0; j < list2.size(); ++j) {
                    ((Media) list2.get(j)).setReferral("show", optString2, optString);
                    final Media media = (Media) list2.get(j);
                    final int api = SaavnUtils.sdkVersion;
                    media.setSourceView("test-alex");
                }
            }
            return new ShowModel(optString, optString2, optString4, optString3, optString5, optString6, parseInt, equals, optJSONObject, optString7, optString8, optString9, optString10, contentEquals, optString11, optString12, optString14, optString15, optString16, optString13, optJSONObject2, optString17, optString19, optString20, boolean1, linkTarget, list, list2, int1, optString18, int2);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Lists the shows of channel s. Each item's id, title, image and perma_url come from the item
     * and the remaining fields from its more_info. It returns an empty list on failure, or the
     * items parsed before an exception.
     */
    public static List<ShowModel> getChannelShows(final Context context, final String s, final int n, final int n2) {
        final ArrayList<ShowModel> list = new ArrayList<ShowModel>();
        final HashMap hashMap = MapUtils2.of("__call", "channel.getDetails", "entity_type", "shows");
        // p is set to the value returned by the nested helper calls, which receive channel_id with
        // n2 and n with n.
        hashMap.put("p", ParamUtils.addParamAndSuffix(hashMap, "n", ParamUtils.addParamAndSuffix(hashMap, "channel_id", s, n2, ""), n, ""));
        try {
            final String fetchApiResponse = fetchApiResponse(context, hashMap, false);
            if (fetchApiResponse != null && !fetchApiResponse.isEmpty()) {
                final JSONObject jsonObject = new JSONObject(fetchApiResponse);
                // data is read as a string and parsed again, as with the history results.
                final JSONArray jsonArray = new JSONArray(jsonObject.optString("data"));
                for (int i = 0; i < jsonArray.length(); ++i) {
                    final JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    JSONObject optJSONObject = new JSONObject();
                    if (jsonObject2.optJSONObject("more_info") != null) {
                        optJSONObject = jsonObject2.optJSONObject("more_info");
                    }
                    final ShowModel showModel = new ShowModel(jsonObject2.optString("id"), jsonObject2.optString("title"), jsonObject2.optString("image"), jsonObject2.optString("perma_url"), optJSONObject.optString("release_date"), optJSONObject.optString("year"), optJSONObject.optString("badge"));
                    showModel.artistJson = optJSONObject.optJSONObject("artistMap");
                    showModel.seasonNumber = optJSONObject.optString("season_number");
                    showModel.squareImage = optJSONObject.optString("square_image");
                    // explicit is true only for the exact string "1".
                    showModel.explicit = jsonArray.optJSONObject(i).optString("explicit_content").equals("1");
                    list.add(showModel);
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Fills ad-targeting parameters. A null map is replaced by a new one, and with a null context
     * that map is returned without any additions.
     */
    public static Map<String, Object> addAdParams(final Context context, Map<String, Object> map) {
        if (map == null) {
            map = new HashMap<String, Object>();
        }
        if (context == null) {
            return map;
        }
        final String cookieValue = UrlBuilder.getCookieValue("advertising_id");
        // idfa falls back to sessionStartTime when the advertising-id cookie is blank.
        map.put("idfa", !StringUtils2.isNotBlank(cookieValue) ? ApiClient.sessionStartTime : cookieValue);
        map.put("genre", "");
        map.put("age", "");
        // gender, latitude and longitude come from homeData's "ads" object and stay empty until
        // launch data containing ads has been applied.
        final JSONObject jsonObject = ApiClient.homeData.optJSONObject("ads");
        map.put("gender", jsonObject != null ? jsonObject.optString("gender") : "");
        map.put("zipcode", "");
        final JSONObject jsonObject2 = ApiClient.homeData.optJSONObject("ads");
        map.put("latitude", jsonObject2 != null ? jsonObject2.optString("lat") : "");
        final JSONObject jsonObject3 = ApiClient.homeData.optJSONObject("ads");
        map.put("longitude", jsonObject3 != null ? jsonObject3.optString("long") : "");
        map.put("ip", "");
        return map;
    }

    /**
     * Fetches a mix when s2 is "mix" and a playlist otherwise, both parsed with parsePlaylist. On
     * failure it returns an empty Playlist instead of null; a null s2 throws to the caller.
     */
    public static Playlist getPlaylistOrMix(final Context context, final String s, final int i, final int n, final String s2) {
        if (s2.equals("mix")) {
            Playlist playlist = new Playlist();
            final HashMap<String, String> hashMap = MapUtils2.of("__call", "mix.getDetails", "listid", s);
            // Paging is sent only when both page and size are non-zero, so (0, 20) sends neither
            // value.
            if (i != 0 && n != 0) {
                hashMap.put("p", "" + i);
                hashMap.put("n", "" + n);
            }
            try {
                final String fetchApiResponse = fetchApiResponse(context, hashMap, false);
                playlist = parsePlaylist(new JSONObject(fetchApiResponse));
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            return playlist;
        }
        Playlist playlist2 = new Playlist();
        final HashMap<String, String> hashMap2 = MapUtils2.of("__call", "playlist.getDetails", "listid", s);
        if (i != 0 && n != 0) {
            hashMap2.put("p", "" + i);
            hashMap2.put("n", "" + n);
        }
        try {
            final String fetchApiResponse2 = fetchApiResponse(context, hashMap2, false);
            playlist2 = parsePlaylist(new JSONObject(fetchApiResponse2));
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
        }
        return playlist2;
    }

    /**
     * Resolves token str as content of type s and parses the result as a playlist; b adds
     * prot=http. It returns null on failure.
     */
    public static Playlist fetchTokenContent(final Context context, final String str, final String s, final boolean b) {
        new ArrayList<Media>();
        new ArrayList<String>();
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("__call", "content.decodeTokenAndFetchResults");
        hashMap.put("token", str);
        if (b) {
            hashMap.put("prot", "http");
        }
        hashMap.put("type", s);
        try {
            return parsePlaylist(new JSONObject(fetchApiString(context, hashMap)));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Builds a summary Playlist from a list item. title and id are required, and on any error the
     * playlist built so far is returned, which is the default one if construction was not reached.
     */
    public static Playlist parsePlaylistSummary(final JSONObject jsonObject, final Boolean b) {
        Playlist playlist = new Playlist();
        JSONObject jsonObject2 = new JSONObject();
        try {
            final String string = jsonObject.getString("title");
            final String string2 = jsonObject.getString("id");
            final String optString = jsonObject.optString("image");
            final String optString2 = jsonObject.optString("perma_url");
            if (jsonObject.optJSONObject("more_info") != null) {
                jsonObject2 = jsonObject.optJSONObject("more_info");
            }
            final String optString3 = jsonObject.optString("type");
            // Type code: 2 by default, 4 when the title contains the charts marker, and 6 when
            // type is "mix" (ignoring case and surrounding spaces). A mix whose title holds the
            // marker still gives 6.
            int n = 2;
            if (string.contains("CHARTS_SAAVN")) {
                n = 4;
            }
            int n2 = n;
            if (optString3.trim().equalsIgnoreCase("mix")) {
                n2 = 6;
            }
            playlist = new Playlist(string2, string, optString, optString2, SaavnUtils.parseIntSafe(jsonObject2.optString("song_count")), SaavnUtils.parseIntSafe(jsonObject2.optString("follower_count")), n2, SaavnUtils.parseIntSafe(jsonObject2.optString("fan_count")));
            // When b is true the type becomes 3, overriding the codes above. A null b throws while
            // unboxing after the playlist is built, so the catch returns that playlist.
            if (b) {
                playlist.type = 3;
            }
            return playlist;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return playlist;
        }
    }

    /**
     * Fetches a show's home page and parses it with parseShow. A null season_number or sort_order
     * is sent as an empty string, n is sent as given, and the method returns null on failure.
     */
    public static ShowModel getShowHomePage(final Context context, final String s, final String s2, final String s3, final String s4) {
        final HashMap<String, String> hashMap = MapUtils2.of("__call", "show.getHomePage", "show_id", s);
        String s5;
        if (s2 == null) {
            s5 = "";
        }
        else {
            s5 = s2;
        }
        hashMap.put("season_number", s5);
        hashMap.put("n", s3);
        String s6;
        if (s4 == null) {
            s6 = "";
        }
        else {
            s6 = s4;
        }
        hashMap.put("sort_order", s6);
        try {
            final ShowModel show = parseShow(new JSONObject(fetchApiString(context, hashMap)));
            final List<Media> episodes = show.episodes;
            // If parseShow returned null, reading show.episodes throws and the catch returns null.
            if (episodes != null && !episodes.isEmpty()) {
                for (final Media media : show.episodes) {
                }
            }
            return show;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Performs the same token lookup as fetchTokenContent, fixed to type album and parsed with
     * parseAlbum.
     */
    public static Album fetchAlbumByToken(final Context context, final String str, final boolean b) {
        new JSONObject();
        new ArrayList<Media>();
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("__call", "content.decodeTokenAndFetchResults");
        hashMap.put("token", str);
        if (b) {
            hashMap.put("prot", "http");
        }
        hashMap.put("type", "album");
        try {
            return parseAlbum(new JSONObject(fetchApiString(context, hashMap)));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * All token fields come from the cached JioTune user. With no cached user it returns null.
     */
    public static JSONObject updateJioUser(final Context context) {
        if (JioTuneCacheManager.getInstance().user == null) return null;
        final HashMap hashMap = new HashMap<String, String>();
        hashMap.put("ssotoken", JioTuneCacheManager.getInstance().user.ssoToken);
        hashMap.put("jtoken", JioTuneCacheManager.getInstance().user.jToken);
        hashMap.put("lbCookie", JioTuneCacheManager.getInstance().user.lbCookie);
        hashMap.put("validate", "true");
        hashMap.put("subscriberId", JioTuneCacheManager.getInstance().user.subscriberId);
        hashMap.put("platform", "android");
        hashMap.put("device_identifier_name", "android_id");
        // Identifies the device by Android's ANDROID_ID secure setting, the same name and value
        // pair that the authentication method further down sends.
        hashMap.put("device_identifier_value", Settings.Secure.getString(context.getContentResolver(), "android_id"));
        hashMap.put("__call", "user.jioupdate");
        DebugLog2.debug("Jiotune", "Calling user.jioupdate");
        try {
            // Sent with mode 2; an empty or non-JSON response fails to parse, and the method
            // returns null.
            final String executeApiCall = executeApiCall(context, hashMap, 2, false);
            DebugLog2.debug("Jiotune", "Resp Of user.jioupdate " + executeApiCall);
            return new JSONObject(executeApiCall);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches the whole library; b adds send_migration_info=yes. It returns null when the call or
     * the parse fails.
     */
    public static JSONObject getLibrary(final Context context, final boolean b) {
        final HashMap<String, String> singletonMap = MapUtils.singletonMap("__call", "library.getAll");
        if (b) {
            singletonMap.put("send_migration_info", "yes");
            DebugLog2.debug("MyLibMig", "asking for send_migration_info");
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(fetchApiString(context, singletonMap));
            return jsonObject;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return jsonObject;
        }
    }

    /**
     * General paged library call: s is the __call, i and n are page and size, and id is added only
     * when s2 is not blank. It always uses the non-UI app context.
     */
    public static JSONObject fetchLibraryPage(final String s, final int i, final int n, final String s2) {
        final HashMap<String, String> singletonMap = MapUtils.singletonMap("__call", s);
        singletonMap.put("p", Integer.toString(i));
        singletonMap.put("n", Integer.toString(n));
        if (StringUtils2.isNotBlank(s2)) {
            singletonMap.put("id", s2);
        }
        try {
            return new JSONObject(executeApiCall(JioSaavnSdk.getNonUiAppContext(), singletonMap, 1, true));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Posts a toast showing s with option n to the UI thread; failures while posting and while
     * showing are both printed and ignored.
     */
    public static void showToastOnUiThread(final Activity activity, final String s, final int n) {
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        SaavnUtils.showToast("", s, 0, n);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The same trending request as the socket sender, but over HTTP; it returns the raw body, or
     * "" on failure.
     */
    public static String getMoreTrendingSongs(final Context context, final int i) {
        final HashMap<String, String> singletonMap = MapUtils.singletonMap("__call", "jiotunepage.getMoreTrendingSongs");
        singletonMap.put("p", Integer.toString(i));
        singletonMap.put("n", Integer.toString(20));
        String fetchApiResponse = "";
        try {
            fetchApiResponse = fetchApiResponse(context, singletonMap, false);
            return fetchApiResponse;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Shorthand for executeApiCall with mode 1 and true; unlike fetchApiResponse it does not wait
     * on the initialization lock first.
     */
    public static String fetchApiString(final Context context, final HashMap<String, String> hashMap) {
        return executeApiCall(context, hashMap, 1, true);
    }

    /**
     * Returns a mix's songs. p and n are sent only when i is non-zero, and a reply without a list
     * gives an empty list.
     */
    public static List<Media> getMixSongs(final Context context, final String s, final int i, final int n) {
        final List<Media> list = new ArrayList<Media>();
        final HashMap<String, String> hashMap = MapUtils2.of("__call", "mix.getDetails", "listid", s);
        if (i != 0) {
            hashMap.put("p", "" + i);
            hashMap.put("n", "" + n);
        }
        try {
            final JSONArray optJSONArray = new JSONObject(fetchApiString(context, hashMap)).optJSONArray("list");
            if (optJSONArray != null) {
                return SaavnUtils.parseMediaList(optJSONArray);
            }
            return list;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return list;
        }
    }

    /**
     * Looks up a show by token and parses it with parseShow; season_number is sent only when it is
     * non-empty.
     */
    public static ShowModel getShowByToken(final Context context, final String s, final String s2) {
        final HashMap<String, String> hashMap = MapUtils2.of("__call", "content.decodeTokenAndFetchResults", "token", s);
        hashMap.put("type", "show");
        if (s2 != null && s2.length() > 0) {
            hashMap.put("season_number", s2);
        }
        try {
            return parseShow(new JSONObject(fetchApiString(context, hashMap)));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the episode details as raw JSON, or null on failure.
     */
    public static JSONObject getEpisodeDetails(final Context context, final String s) {
        final HashMap<String, String> hashMap = MapUtils2.of("__call", "show.getEpisodeDetails", "episode_id", s);
        try {
            return new JSONObject(fetchApiString(context, hashMap));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * JSON counterpart of getPlaylistOrMix, with the same choice of call and paging rule,
     * returning null on failure.
     */
    public static JSONObject getPlaylistDetailsJson(final Context context, final String s, final int i, final int n, final String s2) {
        if (s2.equals("mix")) {
            final HashMap<String, String> hashMap = MapUtils2.of("__call", "mix.getDetails", "listid", s);
            if (i != 0 && n != 0) {
                hashMap.put("p", "" + i);
                hashMap.put("n", "" + n);
            }
            try {
                final String fetchApiResponse = fetchApiResponse(context, hashMap, false);
                return new JSONObject(fetchApiResponse);
            }
            catch (Exception ex) {
                return null;
            }
        }
        final HashMap<String, String> hashMap2 = MapUtils2.of("__call", "playlist.getDetails", "listid", s);
        if (i != 0 && n != 0) {
            hashMap2.put("p", "" + i);
            hashMap2.put("n", "" + n);
        }
        try {
            final String fetchApiResponse2 = fetchApiResponse(context, hashMap2, false);
            return new JSONObject(fetchApiResponse2);
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
            return null;
        }
    }

    /**
     * JSON counterpart of getShowHomePage, with the same handling of null values as empty strings.
     */
    public static JSONObject getShowHomePageJson(final Context context, final String s, final String s2, final String s3, final String s4) {
        final HashMap<String, String> hashMap = MapUtils2.of("__call", "show.getHomePage", "show_id", s);
        String s5;
        if (s2 == null) {
            s5 = "";
        }
        else {
            s5 = s2;
        }
        hashMap.put("season_number", s5);
        hashMap.put("n", s3);
        String s6;
        if (s4 == null) {
            s6 = "";
        }
        else {
            s6 = s4;
        }
        hashMap.put("sort_order", s6);
        try {
            return new JSONObject(fetchApiString(context, hashMap));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * JSON counterpart of fetchTokenContent, returning the unparsed response object.
     */
    public static JSONObject getTokenContentJson(final Context context, final String s, final String s2, final boolean b) {
        final HashMap<String, String> hashMap = MapUtils2.of("__call", "content.decodeTokenAndFetchResults", "token", s);
        if (b) {
            hashMap.put("prot", "http");
        }
        hashMap.put("type", s2);
        try {
            return new JSONObject(fetchApiString(context, hashMap));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Marks the tune feature active and returns early for users with plus access. Otherwise it
     * enables the limit and loads the remaining and total counts. Any failure resets both counts
     * to 3 and sets the source to "default".
     */
    public static void fetchJioTuneLimit() {
        final HashMap<String, String> singletonMap = MapUtils.singletonMap("__call", "jiotune.jioTuneLimit");
        try {
            JioTuneManager.tuneActive = true;
            if (SubscriptionManager.getInstance().hasPlusAccess()) {
                return;
            }
            JioTuneManager.limitEnabled = true;
            final String executeApiCall = executeApiCall(JioSaavnSdk.getNonUiAppContext(), singletonMap, 1, false);
            final JSONObject json = new JSONObject(executeApiCall);
            DebugLog2.info("jioTuneDialogFragment", "response, " + json.toString());
            json.optBoolean("available", true);
            final Cipher cipher = JioTuneManager.cipher;
            // left and total are applied only when present and non-blank; a non-numeric value
            // throws and leads to the defaults of 3.
            if (StringUtils2.isNotBlank(json.optString("left"))) {
                JioTuneManager.remainingLimit = Integer.parseInt(json.optString("left"));
            }
            if (StringUtils2.isNotBlank(json.optString("total"))) {
                JioTuneManager.maxLimit = Integer.parseInt(json.optString("total"));
                JioTuneManager.maxLimitSource = "backend";
            }
            // Reports the counts as a success event, for example remaining "2" with
            // "maxJioTune:5".
            StatsTracker.sendContextEvent("android:success;", "remaining_jiotunes", "" + JioTuneManager.remainingLimit, "maxJioTune:" + JioTuneManager.maxLimit);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            JioTuneManager.remainingLimit = 3;
            JioTuneManager.maxLimit = 3;
            JioTuneManager.maxLimitSource = "default";
            DebugLog2.info("jioTuneDialogFragment", StringBuilderUtil.create("exception, ").append(ex.getMessage()).toString());
            StatsTracker.sendContextEvent("android:failure;", "remaining_jiotunes", "" + JioTuneManager.remainingLimit, StringBuilderUtil.create("errorMsg:").append(ex.getMessage()).append(";maxJioTune:").append(JioTuneManager.maxLimit).toString());
        }
    }

    /**
     * Logs which thread runs the save, then writes jsonObject to the user meta file; a null object
     * writes nothing.
     */
    public static void saveMyLibrary(final JSONObject jsonObject, final Context context) {
        LogBuilder.appendAndLog(StringBuilderUtil.create("time : thread : "), (Looper.myLooper() == Looper.getMainLooper()) ? "Main thread" : "bkg thread", "MyLibraryFragment");
        if (jsonObject != null) {
            SaavnUtils.writeFile(context, ApiClient.userMetaFile, jsonObject.toString());
        }
    }

    /**
     * Replays the launch file written by fetchLaunchConfig. It returns false when the file is
     * missing, empty or not a JSON object; because applyLaunchData catches its own errors, true
     * only means the file parsed.
     */
    public static boolean loadCachedLaunchData(final Context context) {
        final String readFile = SaavnUtils.readFile(context, ApiClient.launchConfigFile);
        if (readFile == null || readFile.isEmpty()) {
            return false;
        }
        try {
            applyLaunchData(new JSONObject(readFile), context);
            return true;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Looks up the weekly top-songs list id for the first selected language, lowercased, in
     * homeData's global_config. Any missing level yields "", but an empty language list throws
     * before the try is reached.
     */
    public static String getWeeklyTopSongsListId() {
        final String s = (String) SaavnUtils.capitalizeList(SaavnUtils.getSelectedLanguages()).get(0);
        String string = "";
        try {
            string = ApiClient.homeData.optJSONObject("global_config").optJSONObject("weekly_top_songs_listid").getJSONObject(s.toLowerCase()).getString("listid");
            return string;
        }
        catch (Exception ex) {
            return string;
        }
    }

    /**
     * uid is sent only when s is non-empty; each request asks for contents=1 and onlypids=true
     * along with page i and type s2.
     */
    public static String getPlaylistList(final Context context, final String s, final int i, final String s2) {
        final HashMap<String, String> singletonMap = MapUtils.singletonMap("__call", "playlist.list");
        if (!s.equals("")) {
            singletonMap.put("uid", s);
        }
        singletonMap.put("p", Integer.toString(i));
        singletonMap.put("ptype", s2);
        singletonMap.put("contents", Integer.valueOf(1).toString());
        singletonMap.put("onlypids", "true");
        String fetchApiResponse = "";
        try {
            fetchApiResponse = fetchApiResponse(context, singletonMap, false);
            return fetchApiResponse;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return fetchApiResponse;
        }
    }

    /**
     * Splits the comma-separated ids, fetches them in one call, and returns them in input order,
     * dropping ids missing from the reply. For example, "a,b,c" with only a and c found gives [a,
     * c]. An empty string returns an empty list without a request.
     */
    public static List<Media> getSongsByIds(final Context context, final String s) {
        final ArrayList<Media> list = new ArrayList<Media>();
        if (!s.isEmpty()) {
            final List<String> asList = Arrays.asList(s.split(","));
            final HashMap<String, Media> songsMapByIds = getSongsMapByIds(context, asList);
            for (final String s2 : asList) {
                if (songsMapByIds.get(s2) != null) {
                    list.add(songsMapByIds.get(s2));
                }
            }
        }
        return list;
    }

    /**
     * Maps sort "date" to latest, "name" to alphabetical and anything else to empty; a null sort
     * throws to the caller. The page is sent zero-based, so i=1 sends page "0".
     */
    public static String getArtistMoreSongs(final Context context, final String s, final String obj, final int i) {
        String s2;
        if (obj.equals("date")) {
            s2 = "latest";
        }
        else if (obj.equals("name")) {
            s2 = "alphabetical";
        }
        else {
            s2 = "";
        }
        final HashMap<String, String> hashMap = MapUtils2.of("__call", "artist.getArtistMoreSong", "artistId", s);
        hashMap.put("page", Integer.toString(i - 1));
        hashMap.put("category", s2);
        try {
            return executeApiCall(context, hashMap, 1, false);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Works like getMixSongs but for playlists.
     */
    public static List<Media> getPlaylistSongs(final Context context, final String s, final int i, final int n) {
        final List<Media> list = new ArrayList<Media>();
        final HashMap<String, String> hashMap = MapUtils2.of("__call", "playlist.getDetails", "listid", s);
        if (i != 0) {
            hashMap.put("p", "" + i);
            hashMap.put("n", "" + n);
        }
        try {
            final JSONArray optJSONArray = new JSONObject(fetchApiString(context, hashMap)).optJSONArray("list");
            if (optJSONArray != null) {
                return SaavnUtils.parseMediaList(optJSONArray);
            }
            return list;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return list;
        }
    }

    /**
     * Uses the same sort and page mapping as getArtistMoreSongs; b adds n_song=10.
     */
    public static String getArtistMoreAlbums(final Context context, final String s, final String obj, final int i, final boolean b) {
        String s2;
        if (obj.equals("date")) {
            s2 = "latest";
        }
        else if (obj.equals("name")) {
            s2 = "alphabetical";
        }
        else {
            s2 = "";
        }
        final HashMap<String, String> hashMap = MapUtils2.of("__call", "artist.getArtistMoreAlbum", "artistId", s);
        hashMap.put("page", Integer.toString(i - 1));
        if (b) {
            final Artist currentArtist = SongsListFragment.currentArtist;
            hashMap.put("n_song", Integer.toString(10));
        }
        hashMap.put("category", s2);
        String s3 = "";
        try {
            s3 = fetchApiResponse(context, hashMap, false);
            return s3;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return s3;
        }
    }

    /**
     * Fully parses a playlist. id is required, the owner is built from the username and the first
     * and last names in more_info, and on any error the default Playlist is returned.
     */
    public static Playlist parsePlaylist(final JSONObject jsonObject) {
        Playlist playlist = new Playlist();
        JSONObject jsonObject2 = new JSONObject();
        try {
            final String optString = jsonObject.optString("title");
            final String string = jsonObject.getString("id");
            final String optString2 = jsonObject.optString("perma_url");
            final String optString3 = jsonObject.optString("image");
            final String optString4 = jsonObject.optString("language");
            final String optString5 = jsonObject.optString("year");
            final int parseInt = SaavnUtils.parseIntSafe(jsonObject.optString("play_count"));
            final boolean equals = jsonObject.optString("explicit_content").equals("1");
            final int parseInt2 = SaavnUtils.parseIntSafe(jsonObject.optString("list_count"));
            final String optString6 = jsonObject.optString("list_type");
            final String optString7 = jsonObject.optString("header_desc");
            final List objects = SaavnUtils.parseMediaList(jsonObject.optJSONArray("list"));
            JSONObject jsonObject3;
            if (jsonObject.optJSONObject("more_info") != null) {
                jsonObject3 = jsonObject.optJSONObject("more_info");
            }
            else {
                jsonObject3 = jsonObject2;
            }
            final String optString8 = jsonObject3.optString("username");
            final String optString9 = jsonObject3.optString("uid");
            final String optString10 = jsonObject3.optString("contents", "");
            final boolean contentEquals = jsonObject3.optString("share").contentEquals("1");
            final boolean contentEquals2 = jsonObject3.optString("favourite").contentEquals("1");
            final int parseInt3 = SaavnUtils.parseIntSafe(jsonObject3.optString("follower_count"));
            final int parseInt4 = SaavnUtils.parseIntSafe(jsonObject3.optString("song_count"));
            final int parseInt5 = SaavnUtils.parseIntSafe(jsonObject3.optString("fan_count"));
            final String optString11 = jsonObject3.optString("last_updated", "");
            final String optString12 = jsonObject3.optString("description", "");
            final String optString13 = jsonObject3.optString("firstname");
            final String optString14 = jsonObject3.optString("lastname");
            final Owner owner = new Owner(optString8, optString13, optString14);
            final boolean parseBooleanFlag = SaavnUtils.parseBooleanFlag(jsonObject3.optString("is_followed"));
            final String optString15 = jsonObject.optString("type");
            // Uses the same type codes as parsePlaylistSummary, without the Boolean override; for
            // example, a title holding the charts marker with type "playlist" gives 4.
            int n = 2;
            if (optString.contains("CHARTS_SAAVN")) {
                n = 4;
            }
            int n2 = n;
            if (optString15.trim().equalsIgnoreCase("mix")) {
                n2 = 6;
            }
            return new Playlist(string, optString, optString3, optString2, optString4, optString5, parseInt, equals, parseInt2, objects, optString6, optString9, owner, parseBooleanFlag, parseInt3, contentEquals2, optString10, parseInt4, contentEquals, optString11, n2, parseInt5, optString12, optString7);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return playlist;
        }
    }

    /**
     * Returns the cached user meta only if it parses as a JSON object; an array, scalar, empty,
     * missing or malformed file gives null.
     */
    public static JSONObject loadUserMeta(final Context context) {
        final String readFile = SaavnUtils.readFile(context, ApiClient.userMetaFile);
        if (readFile != null) {
            if (!readFile.equals("")) {
                try {
                    // nextValue reads the top-level value first, so a valid array is rejected
                    // without an exception being thrown.
                    final Object nextValue = new JSONTokener(readFile).nextValue();
                    if (nextValue instanceof JSONObject) {
                        return new JSONObject(readFile);
                    }
                }
                catch (JSONException ex) {
                    ex.printStackTrace();
                    return null;
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Enters the initialization lock's monitor and releases it right after the log line, so only
     * the start of the request waits for initialization; once initialization is done, requests run
     * concurrently.
     */
    public static String fetchApiResponse(final Context context, final HashMap<String, String> hashMap, final boolean b) {
        // Waits until the SDK initialization releases the lock.
        synchronized (JioSaavnSdk.lock) {
            DebugLog2.info("Data", "wait for initialization before any request");
        }
        return executeApiCall(context, hashMap, 1, b);
    }

    /**
     * JSON counterpart of getShowByToken, with the same season_number rule.
     */
    public static JSONObject getShowDetailsJson(final Context context, final String s, final String s2) {
        final HashMap<String, String> hashMap = MapUtils2.of("__call", "content.decodeTokenAndFetchResults", "token", s);
        hashMap.put("type", "show");
        if (s2 != null && s2.length() > 0) {
            hashMap.put("season_number", s2);
        }
        try {
            return new JSONObject(fetchApiString(context, hashMap));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Adds when b is true and deletes otherwise, with s as the entity type and s2 as the ids. It
     * returns true only when the response status equals "success".
     */
    public static boolean updateLibraryItem(final Context context, final String s, final String s2, final boolean b) {
        final StringBuilder create = StringBuilderUtil.create("updateRemoteMyLib time : thread : ");
        String s3;
        if (Looper.myLooper() == Looper.getMainLooper()) {
            s3 = "Main thread";
        }
        else {
            s3 = "bkg thread";
        }
        DebugLog2.info("MyLibraryFragment", create.append(s3).toString());
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        String string;
        if (b) {
            string = "library.add";
        }
        else {
            string = "library.delete";
        }
        hashMap.put("__call", string);
        hashMap.put("entity_ids", s2);
        hashMap.put("entity_type", s);
        try {
            if (new JSONObject(fetchApiString(context, hashMap)).optString("status").equals("success")) {
                return true;
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * Plain concatenation of "&key=value" with no encoding: ("x?a=1", "p", "2") gives "x?a=1&p=2",
     * and a null value becomes the text "null".
     */
    public static String appendQueryParam(final String str, final String str2, final String str3) {
        return str + "&" + str2 + "=" + str3;
    }

    /**
     * Saves playlist s with contents from array and count i. It returns the error map when the
     * reply has an error, a status OK map with listid, song_count, contents, image and
     * last_modified when it has details, and null when the call fails or the reply has neither.
     */
    public static HashMap<String, String> savePlaylist(final Context context, final String s, final String[] array, final int i) {
        final HashMap<String, String> singletonMap = MapUtils2.of("__call", "playlist.save", "listid", s);
        singletonMap.put("n", String.valueOf(i));
        singletonMap.put("contents", SaavnUtils.joinArray(array));
        int parseInt;
        JSONObject json;
        HashMap<String, String> hashMap;
        try {
            // song_count stays 0 when details has no more_info.
            parseInt = 0;
            json = new JSONObject(executeApiCall(context, singletonMap, 2, false));
            hashMap = parseErrorMap(json);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        if (hashMap != null) {
            return hashMap;
        }
        final JSONObject optJSONObject = json.optJSONObject("details");
        if (optJSONObject != null) {
            hashMap = MapUtils.singletonMap("status", "OK");
            hashMap.put("listid", optJSONObject.optString("id"));
            String optString;
            if (optJSONObject.optJSONObject("more_info") != null) {
                parseInt = SaavnUtils.parseIntSafe(optJSONObject.optJSONObject("more_info").optString("song_count"));
                optString = optJSONObject.optJSONObject("more_info").optString("contents");
            }
            else {
                optString = "";
            }
            hashMap.put("song_count", Integer.toString(parseInt));
            hashMap.put("contents", optString);
            hashMap.put("image", optJSONObject.optString("image"));
            hashMap.put("last_modified", optJSONObject.optJSONObject("more_info") != null ? optJSONObject.optJSONObject("more_info").optString("last_updated") : "");
        }
        return hashMap;
    }

    /**
     * Returns the raw album details, or null on failure.
     */
    public static JSONObject getAlbumDetailsJson(final Context context, final String s) {
        final HashMap<String, String> hashMap = MapUtils2.of("__call", "content.getAlbumDetails", "albumid", s);
        try {
            return new JSONObject(fetchApiString(context, hashMap));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Fetches songs by id in one request and keys each by its own id, so duplicate songs in the
     * reply keep the last one. The list must be non-empty, because an empty join makes
     * substring(0, -1) throw before the try.
     */
    public static HashMap<String, Media> getSongsMapByIds(final Context context, final List<String> list) {
        String string = "";
        for (int i = 0; i < list.size(); ++i) {
            // For ["a", "b"] this builds "a,b,"; the trailing comma is cut on the next line.
            string = StringBuilderUtil.create(string).append(list.get(i)).append(",").toString();
        }
        final HashMap<String, String> hashMap = MapUtils2.of("__call", "song.getDetails", "pids", string.substring(0, string.length() - 1));
        hashMap.put("modules", "false");
        final HashMap<String, Media> hashMap2 = new HashMap<String, Media>();
        try {
            final JSONArray optJSONArray = new JSONObject(executeApiCall(context, hashMap, 2, false)).optJSONArray("songs");
            if (optJSONArray != null) {
                for (int j = 0; j < optJSONArray.length(); ++j) {
                    final JSONObject optJSONObject = optJSONArray.optJSONObject(j);
                    if (optJSONObject != null) {
                        final Media song = JsonUtils.toMedia(optJSONObject);
                        hashMap2.put(song.getId2(), song);
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return hashMap2;
    }

    /**
     * Returns the global_config flag, which defaults to true when the key is missing, and the
     * catch also returns true when global_config is absent. The feature therefore counts as
     * blocked until the config explicitly says false.
     */
    public static boolean isJioTuneBlocked() {
        try {
            return ApiClient.homeData.optJSONObject("global_config").optBoolean("jiotune_feature_block", true);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return true;
        }
    }

    /**
     * Returns {"error": msg} when the reply has an error object and null otherwise, so callers
     * treat null as success.
     */
    public static HashMap<String, String> parseErrorMap(final JSONObject jsonObject) {
        final JSONObject optJSONObject = jsonObject.optJSONObject("error");
        HashMap<String, String> hashMap = null;
        if (optJSONObject != null) {
            hashMap = new HashMap<String, String>();
            hashMap.put("error", optJSONObject.optString("msg"));
        }
        return hashMap;
    }

    /**
     * Requests the artist page with 3 songs and 4 albums and returns the raw body, or "" on
     * failure.
     */
    public static String getArtistPageJson(final Context context, final String s) {
        final HashMap<String, String> hashMap = MapUtils2.of("__call", "artist.getArtistPageDetails", "artistId", s);
        hashMap.put("n_song", Integer.toString(3));
        hashMap.put("n_album", Integer.toString(4));
        String fetchApiResponse = "";
        try {
            fetchApiResponse = fetchApiResponse(context, hashMap, false);
            return fetchApiResponse;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Replaces userState with a new map of twelve fields and logs the whole object to data.txt.
     * Missing text fields become "", and a missing user_logged_in becomes "0".
     */
    public static HashMap<String, String> parseUserState(final JSONObject obj) {
        DebugLog2.debug("DATA_URL_LOG", StringBuilderUtil.create("parseUserState: ").append(obj.toString()).toString());
        LogWriter.appendLog("data.txt", "  DATA_URL_LOG RespparseUserState: " + obj.toString() + "\n");
        ApiClient.userState = new HashMap<String, String>();
        ApiClient.userState.put("user_logged_in", Integer.toString(obj.optInt("user_logged_in")));
        ApiClient.userState.put("username", obj.optString("username"));
        ApiClient.userState.put("firstname", obj.optString("firstname"));
        ApiClient.userState.put("fbid", obj.optString("fbid"));
        ApiClient.userState.put("network", obj.optString("network"));
        ApiClient.userState.put("lastname", obj.optString("lastname"));
        ApiClient.userState.put("encrypted_uid", obj.optString("encrypted_uid"));
        ApiClient.userState.put("enc_uid", obj.optString("enc_uid"));
        ApiClient.userState.put("registered_phone", obj.optString("registered_phone"));
        ApiClient.userState.put("header_enriched_phone", obj.optString("header_enriched_phone"));
        ApiClient.userState.put("image", obj.optString("image"));
        ApiClient.userState.put("uid", obj.optString("uid"));
        return ApiClient.userState;
    }

    /**
     * Returns at most one song, the first entry of the reply's songs array, with a referral set by
     * type: album name and id for "album", title for "song". It returns null on failure and an
     * empty list when there are no songs.
     */
    public static List<Media> getSongsByToken(final Context context, final String s, final String s2) {
        final ArrayList<Media> list = new ArrayList<Media>();
        final HashMap<String, String> hashMap = MapUtils2.of("__call", "content.decodeTokenAndFetchResults", "token", s);
        hashMap.put("type", s2);
        hashMap.put("modules", "false");
        try {
            final JSONObject jsonObject = new JSONObject(fetchApiString(context, hashMap));
            final JSONArray optJSONArray = jsonObject.optJSONArray("songs");
            if (optJSONArray != null && optJSONArray.length() > 0) {
                final JSONObject jsonObject2 = optJSONArray.getJSONObject(0);
                if (jsonObject2 != null) {
                    list.add(Media.fromJsonString(jsonObject2.toString(), true));
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        if (s2.equals("album")) {
            for (final Media media : list) {
                media.setReferral("album", media.getAlbum(), media.getAlbumId());
            }
        }
        else if (s2.equals("song")) {
            for (final Media media2 : list) {
                media2.setReferral("song", media2.getTitle2(), "");
            }
        }
        return list;
    }

    /**
     * Applies ad settings from homeData's ads object. timer_duration is in minutes and is
     * multiplied by 60, so "5" gives 300. audio_ads or display_ads equal to 0 turn the matching
     * flag off, and nothing here turns it back on. A non-numeric value stops the remaining steps.
     */
    public static void applyAdConfig() {
        try {
            final JSONObject optJSONObject = ApiClient.homeData.optJSONObject("ads");
            if (optJSONObject != null && optJSONObject.has("timer_duration")) {
                AdConfigManager.adWidthThreshold = Integer.parseInt(optJSONObject.optString("timer_duration")) * 60;
            }
            if (optJSONObject != null && optJSONObject.has("audio_ads")) {
                if (optJSONObject.optInt("audio_ads", 1) == 0) {
                    AdTargeting.spotAdsEnabled = false;
                }
            }
            if (optJSONObject != null && optJSONObject.has("display_ads")) {
                if (optJSONObject.optInt("display_ads", 1) == 0) {
                    AdTargeting.infeedAdsEnabled = false;
                }
            }
            // idle_initial_time takes effect only while adCounter is 0, and idle_refresh_time only
            // after it has moved off 0, so each launch applies just one of the two to
            // defaultInterval.
            if (optJSONObject != null && optJSONObject.has("idle_initial_time")) {
                final int int1 = Integer.parseInt(optJSONObject.optString("idle_initial_time"));
                if (AudioAdManager.adCounter == 0) {
                    AudioAdManager.defaultInterval = int1;
                }
            }
            if (optJSONObject != null && optJSONObject.has("idle_refresh_time")) {
                final int int2 = Integer.parseInt(optJSONObject.optString("idle_refresh_time"));
                if (AudioAdManager.adCounter != 0) {
                    AudioAdManager.defaultInterval = int2;
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Lists episodes of show s. p and n are sent only when non-zero, sort_order only when
     * non-empty, and offset always. The reply must be a top-level array, and items parsed before
     * an error are kept.
     */
    public static List<Media> getAllEpisodes(final Context context, final String s, final String s2, final int i, final int n, final String s3, final String s4) {
        final ArrayList<Media> list = new ArrayList<Media>();
        final HashMap<String, String> hashMap = MapUtils2.of("__call", "show.getAllEpisodes", "show_id", s);
        String s5;
        if (s2 == null) {
            s5 = "";
        }
        else {
            s5 = s2;
        }
        hashMap.put("season_number", s5);
        if (i != 0) {
            hashMap.put("p", "" + i);
        }
        if (n != 0) {
            hashMap.put("n", "" + n);
        }
        hashMap.put("offset", s4);
        if (s3 != null && !s3.isEmpty()) {
            hashMap.put("sort_order", s3);
        }
        DebugLog2.info("table_query", "called");
        DebugLog2.info("table_query", "done");
        try {
            final JSONArray jsonArray = new JSONArray(fetchApiString(context, hashMap));
            for (int i2 = 0; i2 < jsonArray.length(); ++i2) {
                list.add(Media.fromJsonString(((JSONObject) jsonArray.get(i2)).toString(), true));
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Requests autocomplete results over HTTP and returns the trimmed body, or "" on failure.
     */
    public static String autocompleteQuery(final Context context, final String s) {
        final HashMap<String, String> singletonMap = MapUtils.singletonMap("__call", "autocomplete.get");
        singletonMap.put("search_client_ts", String.valueOf(System.currentTimeMillis()));
        singletonMap.put("query", s);
        String trim = "";
        try {
            trim = fetchApiString(context, singletonMap).trim();
            return trim;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Prefers "results" over "data", parsing either one again from its string form. With neither
     * present, parseMiniObjects receives null; on failure the method returns null.
     */
    public static List<MediaEntity> getSearchResults(final Context context, final HashMap<String, String> hashMap) {
        try {
            final JSONObject jsonObject = new JSONObject(fetchApiString(context, hashMap));
            JSONArray jsonArray;
            if (jsonObject.has("results")) {
                jsonArray = new JSONArray(jsonObject.optString("results"));
            }
            else if (jsonObject.has("data")) {
                jsonArray = new JSONArray(jsonObject.optString("data"));
            }
            else {
                jsonArray = null;
            }
            return MediaFactory.getInstance().parseMiniObjects(jsonArray);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * user_state is required: if it is missing, getJSONObject throws before parseUserState runs,
     * so userState keeps its previous value. prostatus is optional and is passed to the
     * subscription manager when present.
     */
    public static void applyUserState(final JSONObject jsonObject) {
        try {
            ApiClient.userState = parseUserState(jsonObject.getJSONObject("user_state"));
            if (jsonObject.getJSONObject("user_state").optJSONObject("prostatus") != null) {
                final SubscriptionManager instance = SubscriptionManager.getInstance();
                final Context nonUiAppContext = JioSaavnSdk.getNonUiAppContext();
                final JSONObject jsonObject2 = jsonObject.getJSONObject("user_state").optJSONObject("prostatus");
                instance.updateFromJson(nonUiAppContext, jsonObject2);
            }
            final String s = ApiClient.userState.get("username");
            final String str = ApiClient.userState.get("firstname");
            if (str != null) {
                str.equals("");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static JSONObject getChannelDetailsJson(final Context context, final String s) {
        final HashMap<String, String> hashMap = MapUtils2.of("__call", "channel.getDetails", "channel_id", s);
        try {
            return new JSONObject(fetchApiString(context, hashMap));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Copies every key of homeData's ads object into map as a string. A null map is replaced by a
     * new one, and with no ads object the map is returned unchanged.
     */
    public static Map<String, Object> addAdConfigParams(Map<String, Object> map) {
        final JSONObject homeData = ApiClient.homeData;
        try {
            final JSONObject optJSONObject = homeData.optJSONObject("ads");
            if (map == null) {
                map = new HashMap<String, Object>();
            }
            if (optJSONObject != null) {
                final Iterator keys = optJSONObject.keys();
                while (keys.hasNext()) {
                    final String string = keys.next().toString();
                    final String optString = optJSONObject.optString(string);
                    if (optString != null) {
                        map.put(string, optString);
                    }
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return map;
    }

    /**
     * HTTP counterpart of the socket page request; it returns the raw body, or "" on failure.
     */
    public static String getJioTunePageJson(final Context context, final String s) {
        final HashMap<String, String> singletonMap = MapUtils.singletonMap("__call", "jiotunepage.get");
        singletonMap.put("search_client_ts", String.valueOf(System.currentTimeMillis()));
        singletonMap.put("query", s);
        String fetchApiResponse = "";
        try {
            fetchApiResponse = fetchApiResponse(context, singletonMap, false);
            return fetchApiResponse;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
    }

    /**
     * Fetches recommendations for song s and tags each result with referral song_reco and s. The
     * reply must be a top-level array, and items added before an error are kept.
     */
    public static List<Media> getRecommendedSongs(final Context context, final String s) {
        final ArrayList<Media> list = new ArrayList<Media>();
        final HashMap<String, String> hashMap = MapUtils2.of("__call", "reco.getreco", "pid", s);
        hashMap.put("modules", "false");
        try {
            final JSONArray jsonArray = new JSONArray(fetchApiString(context, hashMap));
            for (int i = 0; i < jsonArray.length(); ++i) {
                final Media song = JsonUtils.toMedia((JSONObject) jsonArray.get(i));
                song.setReferral("song_reco", "", s);
                final int api = SaavnUtils.sdkVersion;
                song.setSourceView("test-alex");
                list.add(song);
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the raw song details fetched with mode 2, or null on failure.
     */
    public static JSONObject getSongDetailsJson(final Context context, final String s) {
        final HashMap<String, String> hashMap = MapUtils2.of("__call", "song.getDetails", "pids", s);
        try {
            return new JSONObject(executeApiCall(context, hashMap, 2, false));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Resolves a channel token and parses the result with a MediaFactory built for channels.
     */
    public static Channel getChannelByToken(final Context context, final String s) {
        final HashMap<String, String> hashMap = MapUtils2.of("__call", "content.decodeTokenAndFetchResults", "token", s);
        hashMap.put("type", "channel");
        try {
            final JSONObject jsonObject = new JSONObject(fetchApiString(context, hashMap));
            return new MediaFactory("channel").parseChannel(jsonObject);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Returns request-status page i with 20 entries per page, or null on failure.
     */
    public static JSONObject getJioTuneStatus(final Context context, final int i) {
        final HashMap<String, String> singletonMap = MapUtils.singletonMap("__call", "jiotune.jioTuneRequestStatus");
        singletonMap.put("p", Integer.toString(i));
        singletonMap.put("n", Integer.toString(20));
        try {
            return new JSONObject(executeApiCall(context, singletonMap, 1, false));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * s is the __call name; the tokens, lbCookie and subscriber id are sent together with the
     * device identifier pair, using mode 2 and true.
     */
    public static JSONObject authenticateJioUser(final Context context, final String s, final String s2, final String s3, final String s4, final String s5) {
        final HashMap<String, String> hashMap = MapUtils2.of("ssotoken", s4, "jtoken", s5);
        hashMap.put("lbCookie", s3);
        hashMap.put("subscriberId", s2);
        hashMap.put("platform", "android");
        hashMap.put("device_identifier_name", "android_id");
        hashMap.put("device_identifier_value", Settings.Secure.getString(context.getContentResolver(), "android_id"));
        hashMap.put("__call", s);
        try {
            return new JSONObject(executeApiCall(context, hashMap, 2, true));
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Chooses the call: s2 "1" removes and anything else sets, while s "1" renews and overrides
     * both, so s="1" with s2="1" renews. The chosen __call is written into the caller's map.
     */
    public static JSONObject setJioTune(final Context context, final HashMap<String, String> hashMap, final String s, final String s2) {
        String s3;
        if (s2.equals("1")) {
            s3 = "jiotune.removeJioTune";
        }
        else {
            s3 = "jiotune.setJioTune";
        }
        if (s.equals("1")) {
            s3 = "jiotune.renewJioTune";
        }
        hashMap.put("__call", s3);
        try {
            final StringBuilder append = new StringBuilder().append("set jiotune jsonObject before, ").append(hashMap.toString()).append(",");
            final String s4 = hashMap.get("__call");
            DebugLog2.info("jiotune.setJioTune", append.append(s4).toString());
            final String executeApiCall = executeApiCall(context, hashMap, 1, false);
            final JSONObject jsonObject = new JSONObject(executeApiCall);
            DebugLog2.info("jiotune.setJioTune", "set jiotune jsonObject, " + jsonObject + " params");
            return jsonObject;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
