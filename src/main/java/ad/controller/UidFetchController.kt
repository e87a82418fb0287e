/*
 * Resolves two identifiers for ad requests, an advertising id and a subscriber id, and keeps them
 * in companion state shared by every instance: the ids, the limit-ad-tracking flag, the
 * in-progress flags and the waiting-listener list. On phones, startPhoneAdvidFetch reads the
 * advertising id through reflection on AdvertisingIdClient. It then calls fetchUid2, which tries
 * memory, then stored prefs, and last an HTTP call to uidUrl, reporting hit, success and fail
 * beacons to beaconUrl. On set-top boxes, fetchAdvidUidForStb tries storage, then a
 * content-provider cursor, and falls back to AdvertisingIdClient. Callers register through
 * startUidFetchTimer, and cancelUidFetch notifies them on the first of fetch completion or a
 * two-second timeout; getInstance must run first because it creates the listener list.
 */
package ad.controller

import android.content.Context
import android.content.SharedPreferences
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils
import callback.AdCallback
import callback.UidFetchListener
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.network.NetworkTaskListener
import ads.media.cache.NetworkRequest2
import org.json.JSONObject
import app.logging.AdUtils
import app.logging.Logger
import app.logging.SharedPrefsManager
import java.lang.reflect.Method
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit

/**
 * Only uid and the timer live on the instance; every other field is in the companion, so values
 * survive across instances until destroy clears some of them.
 */
class UidFetchController {

    companion object {
        private var instance: UidFetchController? = null
        /**
         * Synchronized on the companion. The instance and a fresh listener list are created only
         * while instance is null, but isSecure overwrites secureRequest on every call, so the most
         * recent caller's value wins. After destroy, the next call builds a new instance and a new
         * list.
         */
        @Synchronized
        fun getInstance(isSecure: Boolean): UidFetchController? {
            if (instance == null) {
                uidListeners = ArrayList()
                instance = UidFetchController()
            }
            secureRequest = isSecure
            return instance
        }

        /**
         * Set by whichever advertising-id read ran last; a null or empty value makes the phone
         * path report failure and keeps the ifa header off beacons.
         */
        private var advid: String? = null
        /**
         * Once non-empty, this short-circuits fetchUid2 and the set-top-box path, and
         * deliverAdvidOrUid reports success from it alone.
         */
        private var subscriberId: String? = null
        /**
         * Null until the first getInstance and again after destroy; while it is null,
         * startUidFetchTimer registers nothing.
         */
        private var uidListeners: MutableList<UidFetchListener>? = null
        /**
         * fetchUid2 reads this flag and skips the uid fetch on TV devices when it is true.
         */
        private var latEnabled = false
        /**
         * Each advertising-id read sets this to true and clears it on every exit path it reaches.
         */
        private var advidFetching = false
        /**
         * Guards fetchUid2 against a second concurrent network fetch. It is set just before
         * fetchMobileUid and cleared by each outcome of that call.
         */
        private var uidFetching = false
        private var secureRequest = false

        /** The carrier's user-id API and the beacon its fill status goes to; a run can point them at a local server. */
        @JvmStatic
        var uidUrl = "https://api.acme.example/v2/users/me"
        @JvmStatic
        var beaconUrl = "https://beacon.acme.example/beacon/anb.gif"
        fun getAdvid(): String? {
            return advid
        }

        fun isLatEnabled(): Boolean {
            return latEnabled
        }

        fun isUidFetching(): Boolean {
            return uidFetching
        }

        fun setUidFetching(uidFetching: Boolean) {
            UidFetchController.uidFetching = uidFetching
        }

        fun isAdvidFetching(): Boolean {
            return advidFetching
        }

        fun getSubscriberId(): String? {
            return subscriberId
        }

        fun setSubscriberId(subscriberId: String?) {
            UidFetchController.subscriberId = subscriberId
        }
    }

    /**
     * Last subscriber id parsed from the uid response. When the companion subscriberId is empty,
     * fetchUid2 prefers this value over stored prefs.
     */
    var uid: String? = null

    //Scheduler that cancels the UID fetch after a delay
    private var uidFetchScheduler: ScheduledExecutorService? = null


    /*************************************Common part*********************************************/
    private fun fetchMobileUid(context: Context?, listener: AdCallback?) {
        // The request URL is uidUrl with a fixed app-name query parameter appended, e.g.
        // uidUrl?app-name=... with no other parameters.
        val reqUrl: String =
            uidUrl + "?app-name=" + "YOUR_APP_NAME"
        // Both callbacks finish by clearing uidFetching, so a new fetch can start after any
        // response or transport error.
        val networkTaskListener: NetworkTaskListener = object : NetworkTaskListener {
            override fun onError(responseCode: Int, data: Any?) {
                Logger.info("Error while getting uid-->$responseCode-$data")
                if (listener != null) {
                    val jioAdError =
                        JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_FETCHING_UID)
                    jioAdError.setErrorDescription("Not able to fetch uid")
                    listener.onFailure(jioAdError)
                }
                sendBeacon(context, "fail", "")
                setUidFetching(false)
            }

            override fun onSuccess(response: String?, headers: Map<String?, String?>?) {
                Logger.info("Fill status reported successfully")
                // A null body, or one made only of characters at or below the space character,
                // counts as failure.
                if (response == null || response.trim { it <= ' ' } == "") {
                    Logger.info("ZLA response is null")
                    if (listener != null) {
                        val jioAdError =
                            JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_FETCHING_UID)
                        jioAdError.setErrorDescription("Not able to fetch uid")
                        listener.onFailure(jioAdError)
                        sendBeacon(context, "fail", "")
                    }
                } else {
                    try {
                        // Expected shape: {"sessionAttributes":{"user":{"subscriberId":"U"}}}.
                        // isNull is true both for a missing key and for JSON null, so either case
                        // at any level throws into the catch below, which sends a fail beacon.
                        val jRoot: JSONObject = JSONObject(response)
                        if (jRoot.isNull("sessionAttributes")) {
                            throw Exception()
                        }
                        val jSessionAttr: JSONObject = jRoot.getJSONObject("sessionAttributes")
                        if (jSessionAttr.isNull("user")) {
                            throw Exception()
                        }
                        val jUser: JSONObject = jSessionAttr.getJSONObject("user")
                        if (jUser.isNull("subscriberId")) {
                            throw Exception()
                        }
                        // getString turns a non-string value into text, so a numeric subscriberId
                        // 123 is read as "123".
                        uid = jUser.getString("subscriberId")
                        if (uid == null || uid?.trim { it <= ' ' } == "") {
                            Logger.error("uid is NULL from ZLA")
                            if (listener != null) {
                                val jioAdError =
                                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_FETCHING_UID)
                                jioAdError.setErrorDescription("Not able to fetch uid")
                                listener.onFailure(jioAdError)
                            }
                        } else {
                            Logger.info("uid-->$uid")
                            // A good id goes to three places: the instance uid, the companion
                            // subscriberId, and prefs under subscriberId_key. Only then are the
                            // listener and the success beacon fired.
                            subscriberId = uid
                            AdUtils.saveString(context, "subscriberId_key", uid)
                            if (listener != null && !TextUtils.isEmpty(subscriberId)) {
                                listener.onSuccess(subscriberId)
                            }
                            sendBeacon(context, "success", uid)
                        }
                    } catch (e: Exception) {
                        sendBeacon(context, "fail", "")
                        if (listener != null) {
                            val jioAdError =
                                JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_FETCHING_UID)
                            jioAdError.setErrorDescription("Not able to fetch uid")
                            listener.onFailure(jioAdError)
                        }
                    }
                }
                setUidFetching(false)
            }
        }
        // The request goes out only when the ISP name matches a fixed value, ignoring case, and a
        // context exists, and a hit beacon is sent first. Any other network fails at once with no
        // beacon and clears uidFetching.
        val isp: String? = AdUtils.getIsp(context)
        Logger.info("isp-->$isp")
        if (isp != null && isp.equals("jionet", ignoreCase = true) && context != null) {
            sendBeacon(context, "hit", "")
            val networkRequest: NetworkRequest2 = NetworkRequest2(context)
            networkRequest.send(
                0,
                reqUrl.trim { it <= ' ' },
                null,
                null,
                0,
                networkTaskListener
            )
        } else {
            Logger.info("internet is other than Acme so ignoring uid call")
            if (listener != null) {
                val jioAdError = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_FETCHING_UID)
                jioAdError.setErrorDescription("Not connected with Acme network so can't fetch uid")
                listener.onFailure(jioAdError)
            }
            uidFetching = false
        }
    }

    /**
     * Builds the beacon URL from the status, a millisecond timestamp and a dt code. Example: a
     * fail status on wifi gives beaconUrl?bst=fail&timestamp=T&dt=2.
     */
    private fun sendBeacon(context: Context?, uidStatus: String, uid: String?) {
        var uidBeaconUrl: String
        val timestamp: Long = System.currentTimeMillis()
        // Only a successful beacon carries the uid. For example: bst=success&uid=U&timestamp=T, or
        // bst=fail&timestamp=T.
        uidBeaconUrl =
            if (uidStatus.equals("success", ignoreCase = true)) beaconUrl + "?bst=" + uidStatus + "&uid=" + uid + "&timestamp=" + timestamp else beaconUrl + "?bst=" + uidStatus + "&timestamp=" + timestamp
        // The type-4 check comes first, so when getNetworkType returns 4, isWifi is not consulted
        // and the session number is added.
        val dataConnectionType: Int = AdUtils.getNetworkType(context)

        // Connection type 4 also reports the session number
        if (dataConnectionType == 4) {
            uidBeaconUrl =
                uidBeaconUrl + "&dt=4&sn=" + AdUtils.getSessionNumber()
        } else if (AdUtils.isWifi(context)) {
            uidBeaconUrl += "&dt=2"
        } else {
            uidBeaconUrl += "&dt=1"
        }
        // No caller waits on the beacon's result: BeaconListener only logs either outcome.
        val beaconListener: NetworkTaskListener = BeaconListener()
        sendBeaconRequest(context, uidBeaconUrl, 0, beaconListener)
    }

    /**
     * Adds headers to the beacon request. ifa is sent only when advid is known; vr carries a fixed
     * SDK version string, ua the user agent, and ai the package name.
     */
    private fun sendBeaconRequest(
        context: Context?,
        beaconURL: String,
        method: Int,
        networkTaskListener: NetworkTaskListener
    ) {

        Logger.info("uid Beacon Url: $beaconURL")
        val headers: HashMap<String, String?> = HashMap<String, String?>()
        if (advid != null && !TextUtils.isEmpty(advid)) {
            headers.put("ifa", advid)
        }
        headers.put("vr", "AN-1.15.10")
        headers.put("ua", AdUtils.getUserAgent(context))
        headers.put("ai", context?.getPackageName())
        // The first three characters of the MCC/MNC string go into the nc header and the rest into
        // cc, e.g. 40445 gives nc=404 and cc=45. Both headers are left out when the string is
        // empty.
        val mccMnc: String? = AdUtils.getMccMnc(context)
        if (!TextUtils.isEmpty(mccMnc)) {
            Logger.info("mccmnc-->$mccMnc")
            var mcc: String? = "0"
            var mnc: String? = "0"
            if (mccMnc != null && !TextUtils.isEmpty(mccMnc)) {
                mcc = mccMnc.substring(0, 3)
                mnc = mccMnc.substring(3)
            }
            Logger.info("mcc-->$mcc")
            Logger.info("mnc-->$mnc")
            headers.put("nc", mcc)
            headers.put("cc", mnc)
        }
        if (context != null) {
            val networkRequest: NetworkRequest2 = NetworkRequest2(context)
            networkRequest.send(
                method,
                beaconURL.trim { it <= ' ' },
                null,
                headers,
                0,
                networkTaskListener
            )
        } else {
            // Without a context no request is sent, and the listener's onError runs at once with
            // code 0 and an unknown-error object.
            networkTaskListener.onError(
                0,
                JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_UNKNOWN)
            )
        }
    }

    /**
     * Beacon results are only logged; neither callback changes any fetch state.
     */
    private class BeaconListener : NetworkTaskListener {
        override fun onError(responseCode: Int, data: Any?) {
            Logger.info("uid status update failed")
        }

        override fun onSuccess(response: String?, headers: Map<String?, String?>?) {
            Logger.info("uid status reported successfully")
        }
    }


    /**
     * Success depends only on subscriberId: when it is non-empty the callback gets it, whatever
     * advid holds. Otherwise the callback gets a failure carrying errorMessage. A null callback
     * receives nothing.
     */
    private fun deliverAdvidOrUid(adCallback: AdCallback?, errorMessage: String?) {
        Logger.info("returning the listener")
        if (adCallback != null) {
            if (!TextUtils.isEmpty(subscriberId)) {
                adCallback.onSuccess(subscriberId)
            } else {
                val jioAdError: JioAdError =
                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_FETCHING_ADVID_OR_UID)
                jioAdError.setErrorDescription(errorMessage)
                adCallback.onFailure(jioAdError)
            }
        }
    }

    /**
     * Drops the identifiers, listener list and instance, so the next getInstance starts fresh.
     * latEnabled, both fetch flags and secureRequest keep their values.
     */
    fun destroy() {
        Logger.info("Destroying UidFetchController")
        advid = null
        subscriberId = null
        uidListeners = null
        uidFetchScheduler = null
        instance = null
    }
/*************************************Common part*********************************************/

/**************************************Phone Part*********************************************/


    fun fetchAdvidForPhone(context: Context?, listener: AdCallback?) {
        // Reflection reads the limit-ad-tracking flag first and the id only when it is off. LAT on
        // clears advid and fails with the LAT message. A reflection error falls back to
        // AdUtils.getStoredAdvid, which can still succeed. When info is null, advid is left as it
        // was, so a value from an earlier read is reported as success.
        Logger.info("inside fetchAdvidForPhone")
        val info: Any? = getAdvertisingInfo(context)
        var errorMessage = "Error fetching Advertising Id"
        if (info != null) {
            try {
                Logger.debug("fetching google advid")
                advidFetching = true
                val infoclass: Class<*> = info.javaClass
                val method: Method = infoclass.getMethod("isLimitAdTrackingEnabled")
                // A result that is not a Boolean throws ClassCastException into the catch, which
                // takes the stored-advid fallback.
                val limitAdTracking = method.invoke(info) as Boolean
                Logger.info("Is LAT enabled $limitAdTracking")
                latEnabled = limitAdTracking
                if (limitAdTracking) {
                    advid = null
                    advidFetching = false
                    errorMessage = "Limit ad tracking is enabled in device"
                    Logger.info("google: Can't get ADVID")
                    //If LAT is enabled, the subscriber id is stored in place of the advid
                    AdUtils.saveAdvid(context, subscriberId, latEnabled)
                } else {
                    val advidMethod: Method = infoclass.getMethod("getId")
                    // A null id fails this non-null cast and lands in the catch, which uses the
                    // stored advid.
                    advid = advidMethod.invoke(info) as String
                    AdUtils.saveAdvid(context, advid, latEnabled)
                    advidFetching = false
                    Logger.debug("Google Advertisement Id: $advid")
                    errorMessage = "Error fetching Advertising Id"
                }
            } catch (e: Exception) {
                Logger.error("AdvertisingIdClient dependency not found")
                advidFetching = false
                advid = AdUtils.getStoredAdvid(context)
                errorMessage = "Error fetching ADVID"
            }
        }
        if (listener != null) {
            if (!TextUtils.isEmpty(advid)) {
                listener.onSuccess(advid)
            } else {
                val jioAdError: JioAdError =
                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_FETCHING_ADVID)
                jioAdError.setErrorDescription(errorMessage)
                listener.onFailure(jioAdError)
            }
        }
    }

    /**
     * Calls the static AdvertisingIdClient.getAdvertisingIdInfo through reflection. Any failure,
     * whether the class is missing or the call throws inside invoke, becomes a logged null instead
     * of an exception. The library call blocks and rejects the main thread, so that case also
     * comes back as null here.
     */
    private fun getAdvertisingInfo(context: Context?): Any? {
        try {
            val c: Class<*> = AdvertisingIdClient::class.java
            val m: Method = c.getMethod("getAdvertisingIdInfo", Context::class.java)
            return m.invoke(null, context)
        } catch (e: Exception) {
            Logger.error("AdvertisingIdClient dependency not found")
        }
        return null
    }

    /**
     * Phone entry point. The chain is advid read, then fetchUid2 when the uid service is enabled
     * and no subscriber id is in memory or storage. Every branch that gets a callback ends in
     * cancelUidFetch, and any exception is logged, not thrown.
     */
    fun startPhoneAdvidFetch(context: Context?) {
        try {
            Logger.debug("Fetching advid for Phone")
            fetchPhoneAdvid(context)
        } catch (ex: Exception) {
            Logger.error(AdUtils.stackTraceOf(ex))
        }
    }

    private fun fetchPhoneAdvid(context: Context?) {
        Logger.info("inside fetchPhoneAdvid")
        fetchAdvidForPhone(
            context,
            object : AdCallback {
                override fun onFailure(jioAdError: JioAdError) {
                    Logger.error("UidFetchController: fetchAdvertisingId failure")
                    cancelUidFetch()
                }

                override fun onSuccess(data: Any?) {
                    Logger.info("UidFetchController: Advertising Id received")
                    // Each branch ends in cancelUidFetch, either directly or through
                    // SubscriberIdListener, releasing waiting listeners before the timeout when
                    // possible.
                    if (JioAds.Companion.getInstance().isUidServiceDisabled()) {
                        Logger.info("UidFetchController: UID service is disabled")
                        cancelUidFetch()
                    } else {
                        if (TextUtils.isEmpty(getSubscriberId())) {
                            // The stored uid is copied into memory before deciding whether the
                            // network is needed, so a stored value skips fetchUid2 entirely.
                            setSubscriberId(AdUtils.getStoredUid(context))
                            if (TextUtils.isEmpty(getSubscriberId())) {
                                // Some fetchUid2 branches return without calling the listener (TV
                                // with LAT on, or subscriberId already set). In those cases
                                // waiting listeners are released only by the timer.
                                fetchUid2(context, SubscriberIdListener(context, this@UidFetchController))
                            } else {
                                Logger.info("UidFetchController: Subscriber Id present")
                                cancelUidFetch()
                            }
                        } else {
                            Logger.info("UidFetchController: Subscriber Id present")
                            cancelUidFetch()
                        }
                    }
                }
            }
        )
    }

    /**
     * Holds the controller so both outcomes can call cancelUidFetch; on success it also asks
     * AdUtils to refresh the subscriber id when a context exists.
     */
    private class SubscriberIdListener(
        private val context: Context?,
        private val controller: UidFetchController
    ) : AdCallback {
        override fun onFailure(jioAdError: JioAdError) {
            Logger.info("UidFetchController: Subscriber Id failure")
            controller.cancelUidFetch()
        }

        override fun onSuccess(data: Any?) {
            if (context != null) {
                AdUtils.refreshSubscriberId(context)
            }
            Logger.info("UidFetchController: Subscriber Id received")
            controller.cancelUidFetch()
        }
    }

    /**
     * Registers the listener and starts a one-thread timer only when none is pending. A later call
     * adds its listener without resetting the delay. Example: A registers at 0s and B at 1.5s;
     * both are notified at 2s unless a fetch ends earlier.
     */
    fun startUidFetchTimer(adData: UidFetchListener?) {
        Logger.info("Inside startUidFetchHandler")
        if (uidListeners != null) {
            uidListeners?.add(adData!!)
        }
        if (uidFetchScheduler == null) {
            Logger.info("Starting UID Fetch Timer from JioAdView")
            uidFetchScheduler = Executors.newScheduledThreadPool(1)
            val runnable: Runnable = Runnable {
                Logger.info("Inside run of uidFetchHandler")
                cancelUidFetch()
            }
            // Fixed two-second timeout; when it fires, cancelUidFetch notifies whoever is still
            // waiting.
            uidFetchScheduler?.schedule(runnable, 2, TimeUnit.SECONDS)
        }
    }

    //Stops the scheduler and notifies the waiting listeners
    fun cancelUidFetch() {
        // Acts only while a timer exists, so the first of timeout or fetch completion notifies the
        // listeners and later calls do nothing. Listeners run on the calling thread: the scheduler
        // thread on timeout. shutdown blocks new tasks but does not stop a task already running.
        try {
            if (uidFetchScheduler != null) {
                Logger.info("Cancelling UID fetch handler")
                uidFetchScheduler?.shutdown()
                uidFetchScheduler = null
                if (uidListeners != null && !uidListeners?.isEmpty()!!) {
                    for (uidListener: UidFetchListener in uidListeners!!) {
                        uidListener.onFetchComplete()
                    }
                    // Cleared after the loop so each registered listener is notified once per
                    // timer.
                    uidListeners?.clear()
                }
            }
        } catch (e: Exception) {
            Logger.error("Exception in cancelUidFetchHandler")
            e.printStackTrace()
            uidFetchScheduler = null
        }
    }

/**************************************Phone Part*********************************************/

/**************************************STB Part***********************************************/

    fun startStbFetch(context: Context) {
        // Set-top-box entry point; both outcomes end in cancelUidFetch, and exceptions are logged,
        // not thrown.
        try {
            Logger.debug("Fetching advid uid for STB")
            fetchStbAdvidUid(context)
        } catch (ex: Exception) {
            Logger.error(AdUtils.stackTraceOf(ex))
        }
    }

    /**
     * Checks run in order: uid service disabled fails; a fetch already in progress fails; TV with
     * LAT on returns silently. With subscriberId empty, the instance uid succeeds first, stored
     * prefs second, and only then does the network fetch start. When subscriberId is already set,
     * the listener is not called.
     */
    fun fetchUid2(context: Context?, listener: AdCallback?) {
        try {
            Logger.info("inside fetchUid() for Phone")
            if (JioAds.Companion.getInstance().isUidServiceDisabled()) {
                if (listener != null) {
                    Logger.info("UID service is disabled")
                    val jioAdError: JioAdError =
                        JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_FETCHING_UID)
                    jioAdError.setErrorDescription("UID service is disabled")
                    listener.onFailure(jioAdError)
                }
                return
            }
            if (uidFetching) {
                if (listener != null) {
                    Logger.error("UID service is already processing")
                    val jioAdError: JioAdError =
                        JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_FETCHING_UID)
                    jioAdError.setErrorDescription("UID service is already processing")
                    listener.onFailure(jioAdError)
                }
                return
            }
            if (AdUtils.isTvDevice(context) && isLatEnabled()) {
                //On Android TV with LAT enabled no uid is fetched
            } else {
                if (TextUtils.isEmpty(getSubscriberId())) {
                    Logger.info("subscriberId is null in UidFetchController so trying to fetch")
                    if (!TextUtils.isEmpty(uid)) {
                        subscriberId = uid
                        Logger.info("uid is not null in UidFetchController class->$subscriberId")
                        if (listener != null) {
                            listener.onSuccess(subscriberId)
                        }
                    } else {
                        val uidStored: String? = AdUtils.getStoredUid(context)
                        if (!TextUtils.isEmpty(uidStored)) {
                            subscriberId = uidStored
                            Logger.info("uid is available in pref.uid->$uidStored")
                            if (listener != null) {
                                listener.onSuccess(subscriberId)
                            }
                        } else {
                            // Set before the call so a concurrent fetchUid2 sees the fetch in
                            // progress; each outcome in fetchMobileUid clears it.
                            uidFetching = true
                            Logger.info("Getting uid for mobile")
                            fetchMobileUid(context, listener)
                        }
                    }
                } else {
                    Logger.info("uid is not null in JioAdView class")
                }
            }
        } catch (e: Exception) {
            Logger.error("Exception while fetching uid->$e")
            if (listener != null) {
                val jioAdError: JioAdError =
                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_FETCHING_UID)
                jioAdError.setErrorDescription("Not able to fetch uid")
                listener.onFailure(jioAdError)
            }
        }
    }

    private fun fetchStbAdvidUid(context: Context) {
        Logger.info("Inside fetchSTBAdvidUid")
        fetchAdvidUidForStb(
            context,
            object : AdCallback {
                override fun onFailure(jioAdError: JioAdError) {
                    Logger.error("onFailure of fetchAdvidUidForSTB")
                    cancelUidFetch()
                }

                override fun onSuccess(data: Any?) {
                    Logger.info("onSuccess of fetchAdvidUidForSTB")
                    cancelUidFetch()
                }
            }
        )
    }

    /**
     * Marks both fetches in progress, then fills empty values from storage: getStoredUid for
     * subscriberId and loadAdvid for advid. It returns early when an advid is known (or the
     * provider flag is set) and the uid is either not wanted or already present. Otherwise it
     * reads the content provider's first row for an advid and a subscriber id.
     */
    fun fetchAdvidUidForStb(context: Context, listener: AdCallback?) {
        var tempAdvId: String? = null
        var tempSubId: String? = null
        Logger.info("Inside fetchAdvidUidForSTB")
        advidFetching = true
        uidFetching = true
        // The editor is created up front but applied only when a provider advid is adopted below.
        val editor: SharedPreferences.Editor =
            SharedPrefsManager.getPrefs(context, "common_prefs").edit()
        val receivedFromCP: Boolean = SharedPrefsManager.readPref(context, 4, "common_prefs", "isReceivedFromCP", false) as Boolean
        Logger.info("Checking subscriberId in sharedPref")
        if (TextUtils.isEmpty(subscriberId)) {
            subscriberId = AdUtils.getStoredUid(context)
        }
        if (TextUtils.isEmpty(advid)) {
            loadAdvid(context)
        }
        try {
            // Example: flag true, uid service disabled, subscriberId empty. This branch is taken,
            // and deliverAdvidOrUid then reports a failure, because it checks only subscriberId.
            if ((receivedFromCP || !TextUtils.isEmpty(advid)) && (JioAds.Companion.getInstance().isUidServiceDisabled() || !TextUtils.isEmpty(
                    subscriberId
                ))
            ) {
                Logger.info("advid & subscriber id are present")
                advidFetching = false
                uidFetching = false
                deliverAdvidOrUid(listener, "Exception while computing ADVID or UID for STB")
            } else {
                Logger.info("Checking in jioads push service")
                val CONTENT_URI: Uri = Uri.parse("content://com.galsavik.stbadservice.SubscriberIdProvider/cte")
                // A null cursor or an empty one both lead to the AdvertisingIdClient fallback; the
                // advid and subid columns are each optional.
                val cursor: Cursor? = context.getContentResolver()
                    .query(CONTENT_URI, null, null, null, null)
                if (cursor != null && cursor.getCount() > 0) {
                    try {
                        Logger.info("Jioads push service cursor is not null")
                        if (cursor.getColumnIndex("advid") >= 0) {
                            Logger.debug("Attempting to fetch advId from JioAdsPushService content provider for STB")
                            cursor.moveToFirst()
                            tempAdvId = cursor.getString(cursor.getColumnIndex("advid"))
                            Logger.info("JioAdsPushService advid= $tempAdvId")
                        }
                    } catch (exception: Exception) {
                        Logger.error("Exception while getting advid JioAdsPushService for STB")
                        Logger.error(AdUtils.stackTraceOf(exception))
                        // The fallback reports to the same listener itself. This method still
                        // continues afterward and reports again through deliverAdvidOrUid.
                        fetchAdvidForAndroidTv(context, listener)
                    }
                    try {
                        if (cursor.getColumnIndex("subid") >= 0) {
                            // A subid is read only when the uid service is enabled and no
                            // subscriber id is known yet; a null or empty value is ignored.
                            if (!JioAds.Companion.getInstance().isUidServiceDisabled() && TextUtils.isEmpty(
                                    subscriberId
                                )
                            ) {
                                cursor.moveToFirst()
                                val sid: String? = cursor.getString(cursor.getColumnIndex("subid"))
                                if (sid != null && !TextUtils.isEmpty(sid)) {
                                    Logger.debug("JioAdsPushService UID = $sid")
                                    tempSubId = sid
                                }
                            }
                        }
                    } catch (e: Exception) {
                        Logger.error("Exception while getting uid from JioAdsPushService for STB")
                        Logger.error(AdUtils.stackTraceOf(e))
                    }
                    cursor.close()
                } else {
                    Logger.error("JioAdsPushService contentprovider is null for STB")
                    fetchAdvidForAndroidTv(context, listener)
                }
                // A provider advid is adopted only when no advid was loaded. It is then stored
                // with isReceivedFromCP true, which lets loadAdvid and the early-return check
                // accept it on later runs.
                if (TextUtils.isEmpty(advid)) {
                    Logger.debug("ADVID fetched from content provider : $tempAdvId")
                    if (!TextUtils.isEmpty(tempAdvId)) {
                        editor.putString("storeAdvertisingId", tempAdvId)
                        editor.putBoolean("isReceivedFromCP", true)
                        editor.apply()
                        advid = tempAdvId
                    }
                }
                Logger.debug("ADVID: $advid")
                if (!TextUtils.isEmpty(advid)) {
                    // Saves any non-empty advid, including one that fetchAdvidForAndroidTv has
                    // already saved.
                    AdUtils.saveAdvid(context, advid, latEnabled)
                }
                advidFetching = false
                // Every branch here clears uidFetching and calls deliverAdvidOrUid, so the
                // messages are used only when subscriberId is still empty.
                if (!JioAds.Companion.getInstance().isUidServiceDisabled() && TextUtils.isEmpty(
                        subscriberId
                    )
                ) {
                    Logger.debug("UID fetched from content provider : $tempSubId")
                    if (!TextUtils.isEmpty(tempSubId)) {
                        Logger.info("uid present")
                        if (TextUtils.isEmpty(subscriberId)) {
                            subscriberId = tempSubId
                        }
                        Logger.debug("UID: $subscriberId")
                        if (!TextUtils.isEmpty(subscriberId)) {
                            AdUtils.saveString(context, "subscriberId_key", subscriberId)
                        }
                        uidFetching = false
                        deliverAdvidOrUid(listener, "Error fetching Subscriber Id For STB")
                    } else {
                        uidFetching = false
                        deliverAdvidOrUid(listener, "Error fetching Subscriber Id from CP For STB")
                    }
                } else {
                    Logger.info("UID service is disabled or subscriber id is present")
                    uidFetching = false
                    deliverAdvidOrUid(listener, "UID service is disabled")
                }
            }
        } catch (e: Exception) {
            // Any exception in the lookup resets both flags and reports through deliverAdvidOrUid,
            // which still succeeds if subscriberId was filled before the exception.
            Logger.error("Exception while computing ADVID or UID for STB")
            TextUtils.isEmpty(advid)
            uidFetching = false
            advidFetching = false
            deliverAdvidOrUid(listener, "Error fetching Advertising Id or Subscriber Id For STB")
        }
    }

/**************************************STB Part***********************************************/

/**************************************Android Part***********************************************/

    fun loadAdvid(context: Context): String? {
        // Returns the in-memory advid. When that is empty, it takes the stored storeAdvertisingId,
        // but only if the isReceivedFromCP flag is true and the stored value is non-empty;
        // otherwise the empty value comes back unchanged.
        if (TextUtils.isEmpty(advid)) {
            val isReceivedFromCP: Boolean =
                SharedPrefsManager.readPref(context, 4, "common_prefs", "isReceivedFromCP", false) as Boolean
            val cpAdvId: String =
                SharedPrefsManager.readPref(context, 0, "common_prefs", "storeAdvertisingId", "") as String
            Logger.info("isReceivedFromCP : $isReceivedFromCP")
            if (isReceivedFromCP && !TextUtils.isEmpty(cpAdvId)) {
                //advid present in storage
                Logger.debug("stored ADVID : $cpAdvId")
                advid = cpAdvId
            }
        }
        return advid
    }

    /**
     * The TV fallback: with LAT off, it stores the id under storeAdvertisingId and sets
     * isReceivedFromCP, so later loadAdvid calls return it. With a null info the listener is never
     * called. On a reflection error advid keeps its earlier value, with no stored fallback.
     */
    private fun fetchAdvidForAndroidTv(context: Context, listener: AdCallback?) {
        Logger.info("inside fetchAdvidForAndroidTV")
        val info: Any? = getAdvertisingInfo(context)
        var errorMessage = ""
        if (info != null) {
            try {
                Logger.debug("fetching google advid for Android TV")
                val c = info.javaClass
                val limitAdTracking =
                    c.getMethod("isLimitAdTrackingEnabled").invoke(info) as Boolean
                Logger.info("Is LAT enabled for Android TV $limitAdTracking ")
                latEnabled = limitAdTracking
                if (!limitAdTracking) {
                    // A null or non-string id fails this cast and takes the catch path, which
                    // reports failure unless advid already held a value.
                    advid = c.getMethod("getId").invoke(info) as String
                    AdUtils.saveAdvid(context, advid, latEnabled)
                    advidFetching = false
                    AdUtils.saveStringPref(context, "storeAdvertisingId", advid)
                    AdUtils.saveBoolean(context, "isReceivedFromCP", true)
                    Logger.debug("Google Advertisement Id for Android TV: $advid")
                } else {
                    advid = null
                    advidFetching = false
                    errorMessage = "Limit ad tracking is enabled in device"
                    Logger.info("google: Can't get ADVID for Android TV")
                }
            } catch (e: Exception) {
                Logger.error("AdvertisingIdClient dependency not found for Android TV")
                advidFetching = false
                errorMessage = "Error fetching ADVID"
            }
            if (listener != null) {
                if (!TextUtils.isEmpty(advid)) {
                    listener.onSuccess(advid)
                } else {
                    val jioAdError: JioAdError =
                        JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_FETCHING_ADVID)
                    jioAdError.setErrorDescription(errorMessage)
                    listener.onFailure(jioAdError)
                }
            }
        }
    }


/**************************************Android Part***********************************************/

}
