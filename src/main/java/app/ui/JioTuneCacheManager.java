/*
 * Keeps the signed-in account for the tunes feature in memory, persists it to shared preferences,
 * restores it, and refreshes its SSO token over HTTP. storeUser copies an account into the
 * volatile user field and writes its values AES-encrypted under fixed keys. loadDetailedUser reads
 * the same keys back and rebuilds the account. refreshSsoToken needs user set by one of those. It
 * posts device details to the token endpoint, and on success updates and re-persists the cookie
 * and token, reporting the outcome as a token_refresh stats event. One shared instance is reached
 * through getInstance.
 */
package app.ui;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import org.json.JSONException;
import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;

public class JioTuneCacheManager {
    /**
     * Read by most methods; volatile so a value set on one thread is seen by others.
     */
    public volatile AccountInfo user;
    public static volatile JioTuneCacheManager instance = null;
    public static Map<String, JSONObject> jsonCache = new HashMap();

    /**
     * Returns the vcode string inside info.more_info. A null media gives "", and a missing key
     * gives optString's "". A missing more_info throws a NullPointerException that is swallowed,
     * also giving "".
     */
    public String getVcode(Media media) {
        if (media == null) {
            return "";
        }
        String vcode = "";
        try {
            vcode = media.info.optJSONObject("more_info").optString("vcode");
        } catch (Exception ignored) {
        }
        return vcode;
    }

    /**
     * Produces {"type":"android","platform":{"name":<model>},"androidId":<secure setting>}; the
     * nested object carries the device model.
     */
    public final JSONObject buildDeviceInfo(Context con) throws JSONException {
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("name", Build.MODEL);
        JSONObject jSONObject2 = new JSONObject();
        jSONObject2.put("type", "android");
        jSONObject2.put("platform", jSONObject);
        jSONObject2.put("androidId", Settings.Secure.getString(con.getContentResolver(), "android_id"));
        return jSONObject2;
    }

    /**
     * Needs user to be non-null, since its jToken and deviceInfo are read at once. It blocks on
     * network I/O, which Android rejects on the main thread.
     */
    @Deprecated
    public void refreshSsoToken(Context context) {
        String lbCookieKey = "lbCookie";
        String ssoTokenKey = "ssoToken";
        String jToken = this.user.jToken;
        String deviceInfo = this.user.deviceInfo;
        String result = "";
        // Request headers; the body fields go in the second map, not here.
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put("Content-Type", "application/json");
        Cipher cipher = JioTuneManager.cipher;
        hashMap.put("x-api-key", "YOUR_API_KEY");
        hashMap.put("app-name", "YOUR_APP_NAME");
        // Despite its name, this map holds the request body, whose only field is deviceInfo.
        HashMap<String, String> contentType = new HashMap<>();
        // With no stored deviceInfo, a fresh one is built from Build values, buildDeviceInfo and
        // the jToken; otherwise the inner deviceInfo string of the stored JSON is reused.
        if (!StringUtils2.isNotBlank(deviceInfo)) {
            contentType = new HashMap<>();
            try {
                JSONObject obj = new JSONObject();
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                // Prefixes the manufacturer unless the model already starts with it: "Acme" and
                // "X1" give "Acme X1", while a model of "Acme X1" stays as is.
                if (!model.startsWith(manufacturer)) {
                    model = manufacturer + " " + model;
                }
                obj.put("consumptionDeviceName", model);
                obj.put("info", buildDeviceInfo(context));
                obj.put("jToken", jToken);
                contentType.put("deviceInfo", obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                contentType.put("deviceInfo", new JSONObject(deviceInfo).optString("deviceInfo"));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        // Logs only the header and body key names, never their values.
        DebugLog2.info("ssorefresh", StringBuilderUtil.create("request: headers:").append(hashMap.keySet().toString()).append(", body: ").append(contentType.keySet().toString()).toString());
        ConcurrentHashMap<Long, HttpURLConnection> connections = UrlBuilder.activeConnections;
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL("https://api.tunes.example/v3/dip/user/authtoken/verify").openConnection();
            try {
                StringBuilder response = new StringBuilder();
                // A read stalls for up to 15 s and a connect for up to 10 s before throwing; the
                // catch below absorbs that and leaves result empty.
                urlConnection.setReadTimeout(15000);
                urlConnection.setConnectTimeout(10000);
                urlConnection.setRequestMethod("POST");
                Iterator<String> it = hashMap.keySet().iterator();
                while (it.hasNext()) {
                    String headerKey = it.next();
                    if (headerKey != null) {
                        urlConnection.setRequestProperty(headerKey, hashMap.get(headerKey));
                    }
                }
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
                String inputStream;
                String requestContentType = hashMap.get("Content-Type");
                // Serializes the body to match the Content-Type header. That header is set to
                // application/json above, so the JSON branch is the one taken, and any other value
                // would write an empty body.
                switch (requestContentType) {
                    case "application/json":
                        inputStream = new JSONObject(contentType.toString()).toString();
                        writer.write(inputStream);
                        break;
                    case "application/x-www-form-urlencoded":
                        inputStream = UrlBuilder.buildQueryString(contentType);
                        writer.write(inputStream);
                        break;
                }
                writer.flush();
                writer.close();
                os.close();
                BufferedReader reader;
                // A non-200 reply is read from the error stream so its body can still be checked
                // for an errors key below.
                if (urlConnection.getResponseCode() != 200) {
                    InputStream errorStream = urlConnection.getErrorStream();
                    reader = new BufferedReader(new InputStreamReader(errorStream));
                } else {
                    InputStream responseStream = urlConnection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(responseStream));
                }
                // Lines are joined without separators, which the JSON parse below does not need.
                for (String entry = reader.readLine(); entry != null; entry = reader.readLine()) {
                    response.append(entry);
                }
                reader.close();
                result = response.toString();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // disconnect runs even when writing or reading fails, releasing the connection.
                urlConnection.disconnect();
            }
        } catch (Exception ignored) {
        }
        // Reached with an empty result when opening, sending or reading failed.
        DebugLog2.info("ssorefresh", "response length: " + result.length());
        // Each outcome below reports a token_refresh event: failure on an empty reply, on an
        // errors key (with the reply attached) or on a parse error, and success otherwise.
        if (StringUtils2.isNotBlank(result)) {
            try {
                JSONObject jResponse = new JSONObject(result);
                if (jResponse.has("errors")) {
                    StatsTracker.sendEvent(JioSaavnSdk.getNonUiAppContext(), "android:sso:token_refresh", null, "status:failure;error_msg:" + jResponse + ";jiotunecache:true;subId:" + this.user.subscriberId + ";encId:" + SaavnUtils.getEncUid());
                    return;
                }
                // optString yields "" for an absent key, so a reply lacking it replaces the old
                // value with an empty one.
                this.user.lbCookie = jResponse.optString(lbCookieKey);
                this.user.ssoToken = jResponse.optString(ssoTokenKey);
                // Written encrypted under the same keys loadDetailedUser reads, so a restart picks
                // up the new values.
                SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getPrefsName(), lbCookieKey, SaavnUtils.encryptAes(this.user.lbCookie, "YOUR_16_BYTE_KEY"));
                SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getPrefsName(), ssoTokenKey, SaavnUtils.encryptAes(this.user.ssoToken, "YOUR_16_BYTE_KEY"));
                StatsTracker.sendEvent(JioSaavnSdk.getNonUiAppContext(), "android:sso:token_refresh", null, "status:success;jiotunecache:true;subId:" + this.user.subscriberId + ";encId:" + SaavnUtils.getEncUid());
                return;
            } catch (Exception e6) {
                e6.printStackTrace();
                StatsTracker.sendEvent(JioSaavnSdk.getNonUiAppContext(), "android:sso:token_refresh", null, StringBuilderUtil.create("status:failure;jiotunecache:true;subId:").append(this.user.subscriberId).append(";encId:").append(SaavnUtils.getEncUid()).toString());
                return;
            }
        }
        StatsTracker.sendEvent(JioSaavnSdk.getNonUiAppContext(), "android:sso:token_refresh", null, StringBuilderUtil.create("status:failure;jiotunecache:true;subId:").append(this.user.subscriberId).append(";encId:").append(SaavnUtils.getEncUid()).toString());
    }

    /**
     * Ignores the account, keeping the previous user, unless ssoToken, subscriberId and uid are
     * non-null and jToken is non-blank.
     */
    public void storeUser(AccountInfo user) {
        String ssoToken = user.ssoToken;
        String jToken = user.jToken;
        String uid = user.uid;
        String subscriberId = user.subscriberId;
        if (ssoToken == null || subscriberId == null || uid == null || !StringUtils2.isNotBlank(jToken)) {
            return;
        }
        DebugLog2.info("TAG", "in JTCache/setDetailedUser");
        // Keeps a fresh AccountInfo built from the fields rather than the caller's object.
        this.user = new AccountInfo(user.ssoToken, user.subscriberId, user.jToken, user.deviceInfo, user.lbCookie, user.commonName, user.unique, user.uid, user.profileId, user.encryptedPhone, user.getMaskedPhoneNumber());
        // Persisting also needs a non-blank subscriberId and encryptedPhone; without them the
        // account is held in memory only.
        if (StringUtils2.isNotBlank(user.subscriberId) && StringUtils2.isNotBlank(user.encryptedPhone)) {
            try {
                // Each value is AES-encrypted with the same key string. An exception partway stops
                // the remaining writes, and earlier writes stay in place.
                SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getPrefsName(), "jToken", SaavnUtils.encryptAes(user.jToken, "YOUR_16_BYTE_KEY"));
                SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getPrefsName(), "deviceInfo", SaavnUtils.encryptAes(user.deviceInfo, "YOUR_16_BYTE_KEY"));
                SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getPrefsName(), "lbCookie", SaavnUtils.encryptAes(user.lbCookie, "YOUR_16_BYTE_KEY"));
                SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getPrefsName(), "commonName", SaavnUtils.encryptAes(user.commonName, "YOUR_16_BYTE_KEY"));
                SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getPrefsName(), "ssoToken", SaavnUtils.encryptAes(user.ssoToken, "YOUR_16_BYTE_KEY"));
                SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getPrefsName(), "subscriberId", SaavnUtils.encryptAes(user.subscriberId, "YOUR_16_BYTE_KEY"));
                SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getPrefsName(), "uid", SaavnUtils.encryptAes(user.uid, "YOUR_16_BYTE_KEY"));
                SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getPrefsName(), "unique", SaavnUtils.encryptAes(user.unique, "YOUR_16_BYTE_KEY"));
                SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getPrefsName(), "profileId", SaavnUtils.encryptAes(user.profileId, "YOUR_16_BYTE_KEY"));
                SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getPrefsName(), "encPhoneNumber", SaavnUtils.encryptAes(user.encryptedPhone, "YOUR_16_BYTE_KEY"));
                // The masked number is stored in plain text, matching the plain read in
                // loadDetailedUser.
                SharedPrefsHelper.putPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getPrefsName(), "maskedPhoneNumber", user.getMaskedPhoneNumber());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean hasSubscriber() {
        return this.user != null && StringUtils2.isNotBlank(this.user.subscriberId);
    }

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static JioTuneCacheManager getInstance() {
        if (instance == null) {
            instance = new JioTuneCacheManager();
        }
        return instance;
    }

    /**
     * Rebuilds the account from the values storeUser saved. It applies the same required-field
     * test first, so an incomplete saved set leaves user unchanged.
     */
    public void loadDetailedUser(AccountInfo info) {
        String subscriberId = PreferenceReader.readPreference(JioSaavnSdk.getNonUiAppContext(), "subscriberId", null, "YOUR_16_BYTE_KEY");
        String uid = PreferenceReader.readPreference(JioSaavnSdk.getNonUiAppContext(), "uid", null, "YOUR_16_BYTE_KEY");
        String ssoToken = PreferenceReader.readPreference(JioSaavnSdk.getNonUiAppContext(), "ssoToken", null, "YOUR_16_BYTE_KEY");
        String jToken = PreferenceReader.readPreference(JioSaavnSdk.getNonUiAppContext(), "jToken", null, "YOUR_16_BYTE_KEY");
        String deviceInfo = PreferenceReader.readPreference(JioSaavnSdk.getNonUiAppContext(), "deviceInfo", null, "YOUR_16_BYTE_KEY");

        if (ssoToken == null || subscriberId == null || uid == null || !StringUtils2.isNotBlank(jToken)) {
            return;
        }
        // These optional fields come back null when absent, given the null default.
        String lbCookie = PreferenceReader.readPreference(JioSaavnSdk.getNonUiAppContext(), "lbCookie", null, "YOUR_16_BYTE_KEY");
        String commonName = PreferenceReader.readPreference(JioSaavnSdk.getNonUiAppContext(), "commonName", null, "YOUR_16_BYTE_KEY");
        String unique = PreferenceReader.readPreference(JioSaavnSdk.getNonUiAppContext(), "unique", null, "YOUR_16_BYTE_KEY");
        String profileId = PreferenceReader.readPreference(JioSaavnSdk.getNonUiAppContext(), "profileId", null, "YOUR_16_BYTE_KEY");
        String encryptedPhone = PreferenceReader.readPreference(JioSaavnSdk.getNonUiAppContext(), "encPhoneNumber", null, "YOUR_16_BYTE_KEY");
        String maskedPhoneNumber = SharedPrefsHelper.getPrefString(JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getPrefsName(), "maskedPhoneNumber", null);
        DebugLog2.info("TAG", "in JioTUneCacheManager/initDetailJioUser" + maskedPhoneNumber);
        this.user = new AccountInfo(ssoToken, subscriberId, jToken, deviceInfo, lbCookie, commonName, unique, uid, profileId, encryptedPhone, maskedPhoneNumber);
    }

    /**
     * True only for a non-null media that reports multiple tunes.
     */
    public boolean isTrackAvailable(Media media) {
        return media != null && media.hasMultipleTunes();
    }
}
