/*
 * Sends requests to set, renew or remove a tune for the cached user and reports the outcome
 * through toasts, broadcasts and analytics events. requestSetTune starts a JioTuneTask on the
 * thread pool only when a cached user exists. The task's doInBackground calls fetchJioTune and, if
 * the server reports an expired token, retries once after a refresh. Its onPostExecute then maps
 * the response to success, already set or failure. handleUserData stores the user that tasks read,
 * the static limit fields are shared counters that resetLimits restores, and a separate method
 * probes a network-check URL.
 */
package app.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

/**
* JioTune manager class
* Responsible for sending setCrbt state update
*/
public class JioTuneManager {

    /**
     * Cleared by resetLimits; nothing in this class sets it to true.
     */
    public static volatile boolean tuneActive = false;

    /**
     * Free sets left. It is shown in the success toast and sent with analytics. After a successful
     * set it is decremented, but only while limitEnabled is true and the request was neither a
     * renewal nor a removal.
     */
    public static volatile int remainingLimit = 3;
    public static volatile int maxLimit = 3;
    public static volatile boolean limitEnabled = false;
    /**
     * Sent with the limit values in analytics; resetLimits leaves it unchanged.
     */
    public static String maxLimitSource = "default";

    /**
     * Keyed by vcode; onPostExecute writes false for the task's vcode after it has handled each
     * response.
     */
    public static Map<String, Boolean> pendingRequests = new HashMap();

    public static Cipher cipher;


    /**
     * Sets a jio tune for the cached user
     *
     * @param entity  Base entity details
     * @param artist  Variable data for a jio tune
     * @param renewType        renewal when "1"
     * @param setOrUnset       removal when "1"
     */
    public static void requestSetTune(
            MediaEntity entity, ArtistItem artist, String vCode,
            String songId, String encodedLanguage, String encodedArtistName,
            String artistId, String artistName, String renewType, String setOrUnset) {
        // Does nothing when no user is cached. Otherwise the task runs on the shared thread pool,
        // so several requests can overlap, and the stat event below is sent right after starting
        // it, before any outcome is known.
        if (JioTuneCacheManager.getInstance().user != null) {
            new JioTuneTask(
                    entity, artist, vCode, songId, encodedLanguage, encodedArtistName,
                    true, artistId, artistName, renewType, setOrUnset
            ).executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR);
            StatsTracker.sendEvent(
                    JioSaavnSdk.getNonUiAppContext(),
                    "android:jiotune:cache:setjiotune", // event type
                    "", // when
                    "jiotunecache:" + true + ";"
                            + "vcode:" + vCode + ";"
                            + "songId:" + songId + ";"
                            + "encId:" + SaavnUtils.getEncUid());
        }
    }

    /**
     * The carrier's network check that isJioNetworkAvailable asks, a setting (a run points it at a
     * stand-in on this machine).
     */
    public static String networkCheckUrl = "http://api.network-check.example/v1/network/check?app_name=YOUR_APP_NAME";

    /**
     * Returns true only when the check answers with JSON whose success field is true. Connection
     * type 1 returns false without making a request. Any network, read or parse failure leaves the
     * response empty, which also gives false. The call blocks on the network, so it must not run
     * on the UI thread.
     */
    public static boolean isJioNetworkAvailable() {

        String response = "";
        int network_type = SaavnUtils.getConnectionType(JioSaavnSdk.getNonUiAppContext());

        if (network_type == 1) {
            return false;
        } else {
            HashMap<String, String> requestHeaders = MapUtils2.of("x-api-key",
                    "YOUR_API_KEY", "app-name", "YOUR_APP_NAME");

            HttpURLConnection con;
            try {
                con = (HttpURLConnection) new URL(networkCheckUrl).openConnection();
                try {
                    con.setReadTimeout(15000);
                    con.setConnectTimeout(10000);
                    con.setRequestMethod("GET");
                    // Headers are copied onto the connection, skipping any null key.
                    for (String key : requestHeaders.keySet()) {
                        if (key != null)
                            con.setRequestProperty(key, requestHeaders.get(key));
                    }

                    DebugLog2.info("NetworkConnectionStatus", "jio network connection url, " + con.getURL() + ", " + con.getRequestMethod());

                    int responseCode = con.getResponseCode();
                    DebugLog2.info("NetworkConnectionStatus", "jio network connection response code , " + responseCode);

                    BufferedReader reader;
                    // A non-200 status is still read, from the error stream, so a JSON error body
                    // can still be parsed below.
                    if (responseCode == 200) {
                        reader = new BufferedReader(new
                                InputStreamReader(con.getInputStream()));

                    } else {
                        InputStream errorStream = con.getErrorStream();
                        reader = new BufferedReader(new
                                InputStreamReader(errorStream));
                    }

                    String inputLine = reader.readLine();
                    while (inputLine != null) {
                        // Lines are joined without separators, which JSON parsing tolerates.
                        response += inputLine;
                        inputLine = reader.readLine();
                    }
                    reader.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    DebugLog2.info("NetworkConnectionStatus", "jiotune network connection  api connection failed, " + ex.getMessage());
                } finally {
                    // The connection is closed in finally, whether or not the read succeeds.
                    con.disconnect();
                }
            } catch (Exception e) {
            }

            // An empty or non-JSON response makes the constructor throw, which leaves this null
            // and the method returns false.
            JSONObject resultJSONObject = null;
            try {

                resultJSONObject = new JSONObject(response);
                DebugLog2.info("JioTune", "jio network jsonObject 2, " + resultJSONObject);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            if (resultJSONObject != null && resultJSONObject.optBoolean("success")) {
                return true;
            }
            return false;
        }
    }

    /**
     * Builds an AccountInfo from the nested user object in userInfo together with the header and
     * session values passed in. It stores that object as the cached user, which requestSetTune and
     * fetchJioTune read. Nothing is stored when the nested object is absent, and any missing field
     * inside it becomes an empty string.
     */
    public static void handleUserData(JSONObject userInfo, String textResponseHeader_ssoToken, String textResponseHeader_lbCookie, String vcodeTextEntity, String param_sessiontoken, String param_deviceid) {

        JSONObject data = userInfo.optJSONObject("jio_user_data");

        if (data != null) {
            String userG = data.optString("profileId");
            String encId = data.optString("uid");
            String jUniqueId = data.optString("unique");
            String caasaUId = data.optString("phone_number");
            String masked_phone_number = data.optString("masked_phone_number");

            DebugLog2.info("TAG", masked_phone_number + "?");

            AccountInfo user = new AccountInfo(vcodeTextEntity, textResponseHeader_ssoToken, param_sessiontoken, param_deviceid, textResponseHeader_lbCookie,
                    JioSaavnSdk.getAccessToken(), jUniqueId, encId, userG, caasaUId, masked_phone_number);
            DebugLog2.info("TAG", "in JioDataUtils/handle");

            JioTuneCacheManager.getInstance().storeUser(user);
        }
    }

    /**
     * One set, renew or remove request. The three analytics sources are captured when the task is
     * constructed, on the calling thread, and are attached to every analytics event it sends.
     */
    public static class JioTuneTask extends AsyncTask<Void, Void, JSONObject> {

        public MediaEntity mediaEntity;
        public ArtistItem artistItem;
        public String vcode = null;
        /**
         * Masked phone number, filled by fetchJioTune only once all its checks pass; while it is
         * null or blank, the messages use the generic wording.
         */
        public String msisdn = null;
        public String songId = "";
        public String language = "";
        public String artists = "";
        /**
         * True when the cached user supplies the token headers; when false, fetchJioTune has no
         * user and returns an error response.
         */
        public boolean cacheEnabled = false;
        public String artistId = "";
        public String artistName = "";
        public AnalyticsEvent topSource = SaavnActionHelper.getLastSource();
        public AnalyticsEvent botSource = SaavnActionHelper.getCurrentSource();
        public AnalyticsEvent midSource = SaavnActionHelper.getPendingSource();
        /**
         * A value of "1" in either flag marks a renewal or a removal, and neither uses up a free
         * set; both flags are dereferenced in several places and must be non-null.
         */
        public String renewFlag, unsetFlag;

        /**
         * Note the mapping: the artistName parameter is stored in artists, and artistTextEntity is
         * stored in artistName.
         */
        public JioTuneTask(MediaEntity mediaEntity, ArtistItem item, String vCode, String songid, String songLanguage,
                              String artistName, boolean fromCache, String artistId, String artistTextEntity, String renew_flag, String unsetFlag) {

            this.mediaEntity = mediaEntity;
            this.artistItem = item;
            this.vcode = vCode;

            this.songId = songid;
            this.language = songLanguage;
            this.artists = artistName;
            this.artistId = artistId;
            this.artistName = artistTextEntity;

            this.cacheEnabled = fromCache;
            this.renewFlag = renew_flag;
            this.unsetFlag = unsetFlag;
        }

        @Override
        public void onPreExecute() {
        }

        /**
         * Runs on the UI thread and takes the first outcome that applies, in this order: null
         * response, a logic_error set by fetchJioTune, a token still expired, an invalid number,
         * already set, Success equal to "1", and otherwise a generic failure.
         */
        @Override
        public void onPostExecute(JSONObject response) {
            String logicError;
            String vCode;

            if (response == null) {
                logicError = "crbt resp is null";
                reportFailure(logicError, response);
            } else {
                logicError = response.optString("logic_error");
                if (StringUtils2.isNotBlank(logicError)) {
                    logicError = response.optString("logic_error");
                    reportFailure(logicError, null);
                } else {

                    vCode = vcode;
                    String isAlreadySetStatusMsisdn = msisdn;
                    // Starts empty; the failure branches hand it to reportFailure, which fills it
                    // in.
                    JSONObject analyticsEventDetail = new JSONObject();

                    int msgCode = response.optInt("messageCode");
                    String showMessage = SaavnUtils.getStringResource(R.string.jiotuneSetSuccess);
                    String showMessageAlready = SaavnUtils.getStringResource(R.string.jiotuneAlreadySet);

                    // When the number is known, both messages name it; otherwise the generic
                    // strings from resources are used.
                    if (StringUtils2.isNotBlank(isAlreadySetStatusMsisdn)) {
                        showMessage = JioSaavnSdk.getAppContext().getString(R.string.jiotuneSetSuccessForNumber, isAlreadySetStatusMsisdn);
                        showMessageAlready = JioSaavnSdk.getAppContext().getString(R.string.jiotuneAlreadySetForNumber, isAlreadySetStatusMsisdn);
                    }

                    // Missing result or data objects fall back to empty objects, so the lookups
                    // below give defaults instead of throwing.
                    JSONObject result = new JSONObject();
                    if (response.optJSONObject("result") != null)
                        result = response.optJSONObject("result");

                    JSONObject data = new JSONObject();
                    if (result.optJSONObject("data") != null)
                        data = result.optJSONObject("data");

                    // An error flag under either key counts as an error.
                    boolean flagRes_err = data.optBoolean("errro");
                    if (!flagRes_err)
                        flagRes_err = data.optBoolean("error");
                    String message = data.optString("message");
                    String success = data.optString("Success");
                    String msg = data.optString("msg");
                    String toast = data.optString("toast", "");

                    // A token reported expired at this point means the single retry in
                    // doInBackground got the same answer.
                    if ((msgCode == 401) && (flagRes_err) && (message.equals("SSO Token is expired"))) {

                        logicError = "token expired again";
                        reportFailure(logicError, analyticsEventDetail);

                    } else if (msg.equals("Invalid Phoner Number Passed")) {

                        logicError = "Invalid Phoner Number Passed";
                        reportFailure(logicError, analyticsEventDetail);

                    } else if (msg.equals("Alert - This JioTune has already been set for your number.")) {

                        // Already set counts as a non-failure: it shows its own toast and sends an
                        // already_set event, and the free-set counter is left untouched.
                        SaavnUtils.showToast("", showMessageAlready, Toast.LENGTH_SHORT, SaavnUtils.toastDuration);

                        try {
                            analyticsEventDetail.put("status", "already_set");
                            analyticsEventDetail.put("songid", songId);
                            analyticsEventDetail.put("jiotuneid", artistItem.jioTuneId);
                            analyticsEventDetail.put("vcode", artistItem.vcode);
                            analyticsEventDetail.put("language", language);
                            analyticsEventDetail.put("artists", artists);
                            analyticsEventDetail.put("msisdn", isAlreadySetStatusMsisdn);
                            analyticsEventDetail.put("artist_id", artistId);
                            analyticsEventDetail.put("artist_name", artistName);
                            analyticsEventDetail.put("remaining_limit", remainingLimit);
                            analyticsEventDetail.put("max_limit", maxLimit);
                            analyticsEventDetail.put("max_limit_source", maxLimitSource);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sendAnalytics(analyticsEventDetail);

                        StatsTracker.sendEvent(
                                JioSaavnSdk.getNonUiAppContext(),
                                "android:song:jiotune:alreadyset:success;", // event type
                                "status:success", // when
                                "jiotunecache:" + cacheEnabled + ";"
                                        + "vcode:" + vCode + ";"
                                        + "songId:" + songId);

                    } else if (success.equals("1")) {

                        int remain = remainingLimit;

                        // Example with limits enabled, remainingLimit 3 and maxLimit 3: a new set
                        // gives remain 2, so the toast reads "used 2 of 3"; a renewal or a removal
                        // leaves it at 3.
                        if (limitEnabled && !renewFlag.equals("1") && !unsetFlag.equals("1")) remain = remain - 1;

                        String textNknow = showMessage + "\nYou have used " + remain + " of " + maxLimit + " Free JioTunes";

                        // A toast text supplied by the server replaces the built message.
                        if (!toast.equals("")) {
                            SaavnUtils.showToast("", toast, Toast.LENGTH_LONG, SaavnUtils.toastDuration);
                        }else {
                            SaavnUtils.showToast("", textNknow, Toast.LENGTH_LONG, SaavnUtils.toastDuration);
                        }
                        ApiClient.dataLoaded = true;

                        // A removal broadcasts the remove action at once. Any other success
                        // schedules the refresh runnable two seconds later, on a Handler bound to
                        // the current thread, which here is the UI thread.
                        if (unsetFlag.equals("1")) {
                            Intent intent = new Intent();
                            intent.setAction("com.jiosaavnsdk.jiotunepage.removeJiotune");
                            JioSaavnSdk.getNonUiAppContext().sendBroadcast(intent);

                        } else {
                            new Handler().postDelayed(new JiotuneRefreshTask(this), 2000L);
                        }

                        // Takes the text after the last "Order Ref number: " marker as the order
                        // reference; a msg ending in "Order Ref number: 123" gives "123", and a
                        // msg without the marker gives an empty string.
                        String hi = response.optJSONObject("result").optJSONObject("data").optString("msg");
                        String s = "";
                        if (hi != null && hi.contains("Order Ref number: ")) {
                            s = hi.substring(hi.lastIndexOf("Order Ref number: ") + "Order Ref number: ".length());
                        }

                        JSONObject analyticsData = new JSONObject();
                        if (limitEnabled) {
                            // The shared counter is decremented here, after the toast worked from
                            // its own copy, so the analytics below already carry the new value.
                            if (!renewFlag.equals("1") && !unsetFlag.equals("1")) remainingLimit--;
                            try {
                                analyticsData.put("remaining_limit", remainingLimit);
                                analyticsData.put("max_limit", maxLimit);
                                analyticsData.put("max_limit_source", maxLimitSource);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        try {
                            analyticsEventDetail.put("status", "success");
                            analyticsEventDetail.put("songid", songId);
                            analyticsEventDetail.put("jiotuneid", artistItem.jioTuneId);
                            analyticsEventDetail.put("vcode", artistItem.vcode);
                            analyticsEventDetail.put("language", language);
                            analyticsEventDetail.put("artists", artists);
                            analyticsEventDetail.put("artist_id", artistId);
                            analyticsEventDetail.put("artist_name", artistName);
                            analyticsEventDetail.put("orn", s);
                            analyticsEventDetail.put("msisdn", isAlreadySetStatusMsisdn);
                            analyticsEventDetail.put("remaining_limit", remainingLimit);
                            analyticsEventDetail.put("max_limit", maxLimit);
                            analyticsEventDetail.put("max_limit_source", maxLimitSource);
                            analyticsEventDetail.put("renew_flag", renewFlag);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        sendAnalytics(analyticsEventDetail);

                        // The order reference also goes into this stat string, so both reporting
                        // paths carry it.
                        StatsTracker.sendContextEvent(
                                "android:success;",
                                "JioTune",      // source
                                songId,         // when
                                "jiotunecache:" + cacheEnabled + ";"
                                        + "vcode:" + vCode + ";"
                                        + "orn:" + s + ";"
                                        + "songId:" + songId + ";"
                                        + "encId:" + SaavnUtils.getEncUid());


                        // Navigation is posted on the main looper, two seconds after the success
                        // has been reported.
                        new Handler(Looper.getMainLooper()).postDelayed(new ActivityNavigateRunnable(this), 2000);

                    } else {
                        logicError = "crbt success is not 1";
                        reportFailure(logicError, analyticsEventDetail);
                    }
                }
            }
            // Clears the pending entry for this task's vcode once the response has been handled.
            pendingRequests.put(vcode, false);
        }

        /**
         * Shows the generic failure toast and sends a failure event carrying errorMsg. The detail
         * object is created when it is null and then filled here. Every exception inside is
         * caught, so reporting a failure never throws to onPostExecute.
         */
        public final void reportFailure(String errorMsg, JSONObject analyticsDetail) {
            try {
                if (analyticsDetail == null) {
                    analyticsDetail = new JSONObject();
                }

                SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.jiotuneSetFailed), Toast.LENGTH_SHORT, 0);
                String isAlreadySetStatusMsisdn = msisdn;
                // A null number or vcode becomes an empty string in the stat string; the analytics
                // detail gets msisdn as it is.
                isAlreadySetStatusMsisdn = (isAlreadySetStatusMsisdn == null ? "" : isAlreadySetStatusMsisdn);
                String vCode = vcode;
                vCode = (vCode == null ? "" : vCode);

                JSONObject analyticsData = new JSONObject();
                if (limitEnabled) {
                    try {
                        analyticsData.put("remaining_limit", remainingLimit);
                        analyticsData.put("max_limit", maxLimit);
                        analyticsData.put("max_limit_source", maxLimitSource);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    analyticsDetail.put("status", "failure");
                    analyticsDetail.put("songid", songId);
                    analyticsDetail.put("jiotuneid", artistItem.jioTuneId);
                    analyticsDetail.put("vcode", artistItem.vcode);
                    analyticsDetail.put("language", language);
                    analyticsDetail.put("artists", artists);
                    analyticsDetail.put("msisdn", msisdn);
                    analyticsDetail.put("artist_id", artistId);
                    analyticsDetail.put("artist_name", artistName);
                    analyticsDetail.put("error_msg", errorMsg);
                    analyticsDetail.put("remaining_limit", remainingLimit);
                    analyticsDetail.put("max_limit", maxLimit);
                    analyticsDetail.put("max_limit_source", maxLimitSource);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                sendAnalytics(analyticsDetail);

                StatsTracker.sendContextEvent(
                        "android:failure;",
                        "JioTune",      // source
                        songId,         // when
                        "jiotunecache:" + cacheEnabled + ";"
                                + "vcode:" + vCode + ";"
                                + "msisdn:" + isAlreadySetStatusMsisdn + ";"
                                + "errorMsg:" + errorMsg + ";"
                                + "songId:" + songId + ";"
                                + "encId:" + SaavnUtils.getEncUid());

            } catch (Exception ignored) {
            }
        }

        /**
         * Marks previewed as "1" only when ApiClient.dataLock is set and PreviewPlayer.stateStack
         * holds this vcode. It then appends each source that is not null and sends the event as an
         * unset or a set, depending on unsetFlag.
         */
        public final void sendAnalytics(JSONObject eventParams) {
            String preview = "0";
            if (ApiClient.dataLock != null && PreviewPlayer.stateStack.contains(vcode)) {
                preview = "1";
            }

            try {
                eventParams.put("previewed", preview);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Resulting form is event_params: followed by the JSON, then ;top_src:, ;mid_src: and
            // ;bot_src: parts for each source present.
            String parameters = "event_params:" + eventParams.toString();

            if (topSource != null)
                parameters = parameters + ";top_src:" + topSource.toJson();
            if (midSource != null)
                parameters = parameters + ";mid_src:" + midSource.toJson();
            if (botSource != null)
                parameters = parameters + ";bot_src:" + botSource.toJson();

            if (unsetFlag.equals("1")) {
                StatsTracker.sendEvent(
                        JioSaavnSdk.getNonUiAppContext(),
                        "android:jiotune_unset;",       //event type
                        "",        // when
                        parameters);
            } else {
                StatsTracker.sendEvent(
                        JioSaavnSdk.getNonUiAppContext(),
                        "android:jiotune_set;", // event type
                        "",    // when
                        parameters);
            }
        }

        /**
         * Runs on the background thread. It builds the headers, then checks the user, the number
         * and the vcode, returning a logic_error object from buildErrorResponse for the first one
         * missing. When all checks pass it returns what ApiClient.setJioTune returns, or null if
         * that call throws.
         */
        public JSONObject fetchJioTune(String vCode, boolean fromCache) {

            HashMap<String, String> requestHeaders =
                    MapUtils2.of(
                            "Accept", "application/json",
                            "Content-Type", "application/x-www-form-urlencoded");

            requestHeaders.put("api-key", "YOUR_API_KEY");

            AccountInfo detail = null;
            JSONObject result = null;
            // When fromCache is false, detail stays null and the check below returns an error.
            if (fromCache) {
                detail = JioTuneCacheManager.getInstance().user;
                // Reads the cached user once into detail, so a null user reaches the null check
                // below.
                if (detail != null) {
                    requestHeaders.put("ssotoken", detail.ssoToken);
                    requestHeaders.put("lbcookie", detail.lbCookie);
                }
            }

            // Assigned before validation, so this static changes even when the call then returns
            // an error.
            UrlBuilder.extraHeaders = requestHeaders;

            if (detail == null) {
                result = buildErrorResponse("detail data is null");
                return result;
            }

            HashMap<String, String> requestParams = new HashMap<>();

            String msisdn = detail.encryptedPhone;
            msisdn = (msisdn == null ? "" : msisdn);
            try {
                // Encoded before the blank check; an absent encrypted phone becomes an empty
                // string and fails that check.
                msisdn = URLEncoder.encode(msisdn, "UTF-8");
            } catch (UnsupportedEncodingException ue) {
                ue.printStackTrace();
            }
            if (!StringUtils2.isNotBlank(msisdn)) {
                return buildErrorResponse("msisdn is null");
            }

            if (!StringUtils2.isNotBlank(vCode)) {
                return buildErrorResponse("Vcode is Empty");
            }

            requestParams.put("msisdn", msisdn);
            requestParams.put("renew", renewFlag);
            requestParams.put("vcode", vCode);
            requestParams.put("uid", detail.uid);

            // Stored on the task for the UI-thread messages; this happens only after every check
            // has passed.
            this.msisdn = detail.getMaskedPhoneNumber();
            try {
                result = ApiClient.setJioTune(
                        JioSaavnSdk.getNonUiAppContext(), requestParams, renewFlag, unsetFlag);
                DebugLog2.info("JioTune", "jiotune response, " + result);

            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * The logic_error key marks errors detected on the device; onPostExecute sends any
         * non-blank one to reportFailure.
         */
        public final JSONObject buildErrorResponse(String errorMessage) {
            JSONObject result = new JSONObject();
            try {
                result.put("logic_error", errorMessage);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return result;
        }

        /**
         * Fetches once. A reply with messageCode 401, an error flag and the expired-token message
         * triggers a token refresh, done only for cached users, and exactly one more fetch. The
         * second reply is returned whatever it says.
         */
        @Override
        public JSONObject doInBackground(Void... voids) {

            DebugLog2.debug("JioTune", "Back. task started");
            JSONObject response = fetchJioTune(vcode, cacheEnabled);

            boolean needsRetry = false;
            if (response != null) {
                int code = response.optInt("messageCode");
                JSONObject result = new JSONObject();
                if (response.optJSONObject("result") != null)
                    result = response.optJSONObject("result");
                JSONObject data = new JSONObject();
                if (result.optJSONObject("data") != null)
                    data = result.optJSONObject("data");
                boolean flagRes_err = data.optBoolean("errro");
                if (!flagRes_err)
                    flagRes_err = data.optBoolean("error");
                String errorMsg = data.optString("message");
                DebugLog2.debug("JioTune", " errorMsg from crbt : " + errorMsg);
                if ((code == 401) && (flagRes_err) && (errorMsg.equals("SSO Token is expired"))) {
                    try {
                        // A failure while building or sending this stat event is ignored, so the
                        // retry still goes ahead.
                        String subId = JioTuneCacheManager.getInstance().user.subscriberId;
                        StatsTracker.sendEvent(
                                JioSaavnSdk.getNonUiAppContext(),
                                "android:sso:token_refresh",
                                null,
                                "jiotunecache:" + false + ";"
                                        + "subId:" + subId + ";"
                                        + ";"
                                        + "trigger_srcsetcrbt");
                    } catch (Exception e) {
                        /* ignore */
                    }
                    needsRetry = true;
                }
            }
            DebugLog2.debug("JioTune", "needsRetry to refresh sso : " + needsRetry);
            if (needsRetry) {
                if (cacheEnabled) {
                    JioTuneCacheManager.getInstance().refreshSsoToken(
                            JioSaavnSdk.getNonUiAppContext());
                }
                // Reads the cached user again, so this request uses whatever token the cache holds
                // after the refresh call.
                response = fetchJioTune(vcode, cacheEnabled);
                DebugLog2.debug("JioTune", "sso token refreshed ");
                if (response != null) {
                    DebugLog2.debug("JioTune", "response after sso refreshed : " + response.toString());
                }
            }
            return response;
        }
    }


    /**
     * Restores 3 free sets out of 3 with limits off; maxLimitSource and pendingRequests are left
     * as they are.
     */
    public static void resetLimits() {
        tuneActive = false;
        remainingLimit = 3;
        maxLimit = 3;
        limitEnabled = false;
    }
}
