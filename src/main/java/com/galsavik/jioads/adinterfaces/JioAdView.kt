package com.galsavik.jioads.adinterfaces

import ad.controller.JioAdViewController
import ad.controller.UidFetchController
import ads.customvideo.AdSelector
import ads.media.cache.NetworkRequest2
import ads.selection.AdCache
import ads.selection.FcapChecker
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.RelativeLayout
import app.logging.AdUtils
import reporting.ErrorReport
import app.logging.Logger
import app.logging.SharedPrefsManager
import callback.AdCallback
import callback.UidFetchListener
import com.galsavik.jioads.network.NetworkTaskListener
import com.galsavik.jioads.util.Constants
import model.SelectedAd
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID

/**
 * The view an app places for an ad spot. For custom video ads it only asks: reading
 * customVideoAdData fetches the app's master config and the spot's campaigns from the ad server of
 * the environment set on JioAds, keeps them, lets AdSelector pick the paid ads from the campaigns
 * and the free ones from the master config's backup ads, and hands both lists to
 * onVideoAdDataPrepared; the app plays them itself.
 *
 * For a VAST video ad (INSTREAM_VIDEO or INTERSTITIAL), cacheAd asks the ad server for the spot's
 * ad and loads its video: the listener hears onAdReceived, then onAdPrepared (or
 * onAdFailedToLoad). showAd then plays it, in this view or full screen, with its trackers, skip
 * and call to action: onAdRender, onAdMediaProgress, onAdMediaEnd, onAdClosed.
 */
class JioAdView(context: Context, val adSpotId: String, val adType: AD_TYPE) : RelativeLayout(context) {

    enum class AD_TYPE { INSTREAM_VIDEO, INSTREAM_AUDIO, INTERSTITIAL, DYNAMIC_DISPLAY, CUSTOM_NATIVE, CONTENT_STREAM }

    enum class MediaPlayBack { MUTE, UNMUTE, PAUSE, RESUME }

    enum class AdState { NOT_REQUESTED, REQUESTED, RECEIVED, PREPARED, STARTED, FAILED, DESTROYED }

    enum class ORIENTATION_TYPE { LANDSCAPE, PORTRAIT }

    private var adListener: JioAdListener? = null
    private var state: String? = null
    private var city: String? = null
    private var pincode: String? = null
    private var meta: Map<String, String>? = null
    private val ccb = UUID.randomUUID().toString()
    private val main = Handler(Looper.getMainLooper())

    fun setAdListener(listener: JioAdListener?) {
        adListener = listener
    }

    fun setState(state: String) {
        this.state = state
    }

    fun setCity(city: String) {
        this.city = city
    }

    fun setPincode(pincode: String) {
        this.pincode = pincode
    }

    fun setMetaData(metaData: Map<String, String>?) {
        meta = metaData
    }

    /** Reading it asks for the custom video ads; they arrive at the listener. */
    val customVideoAdData: Unit
        get() = fetchIds { fetchMasterConfig() }

    /**
     * Fetches the device's ids before a request, then goes on (on the main thread) once they are
     * fetched or UidFetchController's two seconds are up: on a set-top box the advertising and
     * user ids its ad service keeps, elsewhere the advertising id from Google Play services
     * (unless disabled) and the carrier's user id.
     */
    private fun fetchIds(then: () -> Unit) {
        val ids = UidFetchController.getInstance(false) ?: return then()
        ids.startUidFetchTimer(object : UidFetchListener {
            override fun onFetchComplete() {
                main.post(then)
            }
        })
        Thread {
            when {
                AdUtils.getDeviceType(context) == Constants.DeviceType.DEVICE_TYPE_STB -> ids.startStbFetch(context)
                !JioAds.getInstance().isGooglePlayServiceDisabled() -> ids.startPhoneAdvidFetch(context)
                else -> ids.fetchUid2(context, object : AdCallback {
                    override fun onSuccess(result: Any?) = ids.cancelUidFetch()

                    override fun onFailure(error: JioAdError?) = ids.cancelUidFetch()
                })
            }
        }.start()
    }

    /** The device's ids, once fetched, as the ad server is sent them: advertising id (ifa) and user id (uid). */
    internal fun withIds(request: Uri.Builder): Uri.Builder = request.apply {
        AdUtils.getStoredAdvid(context)?.let { appendQueryParameter(Constants.AdRequestParameterKeys.M_ADV_ID, it) }
        AdUtils.getStoredUid(context)?.let { appendQueryParameter(Constants.AdRequestParameterKeys.SUBSCRIBERID, it) }
    }

    fun onDestroy() {
        adListener = null
        adState = AdState.DESTROYED
        jioAdViewController?.destroy()
    }

    private fun fetchMasterConfig() {
        val packageName = context.packageName
        NetworkRequest2(context).send(0, JioAds.getInstance().getEnvironment().masterConfigUrl + packageName, null, null, 0,
            object : NetworkTaskListener {
                override fun onSuccess(response: String?, headers: Map<String, String>?) {
                    SharedPrefsManager.getPrefs(context, "master_config_pref").edit()
                        .putString("master_config_$packageName", response).apply()
                    fetchCampaigns()
                }

                /** The master config kept from an earlier answer still serves. */
                override fun onError(code: Int, data: Any?) {
                    Logger.error("$adSpotId: master config not fetched ($code): $data")
                    fetchCampaigns()
                }
            })
    }

    private fun fetchCampaigns() {
        val request = Uri.parse(JioAds.getInstance().getEnvironment().multiAdUrl).buildUpon()
            .appendQueryParameter(Constants.AdRequestParameterKeys.M_ZONE_ID, adSpotId)
            .appendQueryParameter(Constants.AdRequestParameterKeys.APP_PACKAGE, context.packageName)
            .appendQueryParameter(Constants.AdRequestParameterKeys.M_CCB, ccb)
        listOf(Constants.ResponseHeaderKeys.Jio_STATE to state, Constants.ResponseHeaderKeys.Jio_CITY to city,
            Constants.ResponseHeaderKeys.Jio_PINCODE to pincode).forEach { (key, value) ->
            if (value != null) request.appendQueryParameter(key.responseHeader, value)
        }
        meta?.forEach { (key, value) -> request.appendQueryParameter(key, value) }
        NetworkRequest2(context).send(0, withIds(request).build().toString(), null, null, 0, object : NetworkTaskListener {
            override fun onSuccess(response: String?, headers: Map<String, String>?) {
                SharedPrefsManager.getPrefs(context, "multiad_pref").edit().putString(adSpotId, response).apply()
                val targeting = targetingOf(response!!)
                select(true, targeting) { paid -> select(false, targeting) { free -> deliver(paid, free) } }
            }

            override fun onError(code: Int, data: Any?) {
                Logger.error("$adSpotId: ad request failed ($code): $data")
                fail(JioAdError.JioAdErrorType.ERROR_NETWORK_ERROR)
            }
        })
    }

    /** Whether the spot asks for targeting (its te) in the ad server's campaigns answer. */
    fun targetingOf(campaigns: String): String? =
        JSONObject(campaigns).optJSONObject(Constants.MasterConfigKeys.ASI)?.optJSONObject(adSpotId)?.optString(Constants.MasterConfigKeys.TE)

    /** Picks the paid (isProd) or backup ads of this spot, those with a targeting expression where the spot asks (targeting), and passes them on as JioAds. */
    private fun select(isProd: Boolean, targeting: String?, then: (ArrayList<JioAd>) -> Unit) {
        val campaigns = AdCache.Instance.getCampaigns(context, adSpotId, isProd, context.packageName)
        AdSelector(context, adType, HashMap(meta ?: emptyMap()), targeting, isProd, adSpotId, ccb, isProd,
            campaigns?.optJSONObject(Constants.MasterConfigKeys.CONFIG), context.packageName
        ) { ads, _ -> then(ArrayList(ads.orEmpty().mapNotNull { toJioAd(it) })) }.getAdDetails(campaigns)
    }

    /** A selected ad as the app takes it; an ad without its "ad" JSON is dropped. */
    private fun toJioAd(selected: SelectedAd): JioAd? {
        val metadata = selected.adObject?.optJSONObject(Constants.MasterConfigKeys.AD) ?: return null
        val ad = metadata.optJSONArray(Constants.MasterConfigKeys.ADS)?.optJSONObject(0)
        val media = ad?.optJSONObject("media")
        val fcr = selected.campaignObject?.optJSONObject(Constants.MasterConfigKeys.CONFIG)
            ?.optJSONObject(Constants.MasterConfigKeys.FCR)
        val caps = fcr?.let { FcapChecker(context).getIterationCounts(it) }
        val impressions = ad?.optJSONArray("impression") ?: JSONArray()
        return JioAd(selected.adId, metadata.toString(), JioAd.VideoAd(
            JioAd.VideoAd.Media(media?.optString("url"), media?.optString("duration")),
            caps?.get(1)?.toString(), caps?.get(2)?.toString(),
            List(impressions.length()) { impressions.getString(it) },
            selected.adObject?.optString(Constants.MasterConfigKeys.CID), selected.expiry))
    }

    private fun deliver(paid: ArrayList<JioAd>, free: ArrayList<JioAd>) = main.post {
        Logger.info("$adSpotId: custom video ads: ${paid.size} paid, ${free.size} free")
        if (paid.isEmpty() && free.isEmpty()) {
            fail(JioAdError.JioAdErrorType.ERROR_NOFILL)
        } else {
            adListener?.onVideoAdDataPrepared(arrayListOf(paid, free))
        }
    }

    private fun fail(type: JioAdError.JioAdErrorType) = main.post {
        adListener?.onAdFailedToLoad(this, JioAdError.getJioAdError(type))
    }

    val metaData: Map<String, String>?
        get() = meta

    val packageName: String
        get() = context.packageName

    internal val listener: JioAdListener?
        get() = adListener

    /** The controller of the VAST ad cacheAd asked for. */
    var jioAdViewController: JioAdViewController? = null
        private set

    /** Seconds the ad's media may take to load: the ad server's mdt header, else 15. */
    val mediaTimeout: Int
        get() = jioAdViewController?.getResponseHeaderInt(Constants.ResponseHeaderKeys.Jio_MEDIA_TIMEOUT) ?: 15

    /** Seconds between refreshes of a display ad: the ad server's adr header. */
    val refreshRate: Int
        get() = jioAdViewController?.getResponseHeaderInt(Constants.ResponseHeaderKeys.Jio_Ad_REFRESH) ?: 0

    /** The view asks for one ad at a time, not for pods. */
    val adpodVariant = Constants.AdPodVariant.NONE

    val adPodTimerClosedFromVOD = false

    /** A video ad is the primary ad, which its companions go with. */
    val isPrimaryAd: Boolean
        get() = adType == AD_TYPE.INSTREAM_VIDEO || adType == AD_TYPE.INTERSTITIAL

    /** Whether the view shows a native ad's video; its VAST ads are not native. */
    val isNativeVideoAd = false

    /** Asks for the spot's VAST video ad and loads it; a second call asks for a new one. */
    fun cacheAd() {
        jioAdViewController?.destroy()
        adState = AdState.REQUESTED
        val controller = JioAdViewController(this).also { jioAdViewController = it }
        fetchIds { controller.requestAd() }
    }

    /** Plays the ad cacheAd loaded, as soon as it is prepared. */
    fun showAd() {
        jioAdViewController?.showAd()
    }

    /** Closes the video ad (a close key pressed once the ad may be skipped). */
    fun closeVideoAd() {
        jioAdViewController?.closeAd()
    }

    /** Sets (or with null clears) the ad's error; with notify the listener hears of it. */
    fun setJioAdError(error: JioAdError?, notify: Boolean) {
        jioAdViewController?.setAdError(error)
        if (notify && error != null) adListener?.onAdFailedToLoad(this, error)
    }

    private var adState = AdState.NOT_REQUESTED

    fun getAdState() = adState

    internal fun setAdState(state: AdState) {
        adState = state
    }

    fun isDestroyed() = adState == AdState.DESTROYED

    /** The ad failed: the app hears of it, and it goes to the error log when the ad's answer asks. */
    fun adFailedToLoad(error: JioAdError, isPod: Boolean, priority: ErrorReport.ErrorPriority?, mediaUrl: String?,
                       method: String?, className: String?) {
        adState = AdState.FAILED
        AdUtils.logErrorEvent(context, adSpotId, priority ?: ErrorReport.ErrorPriority.HIGH, error.errorTitle.toString(),
            error.errorDescription.toString(), null, jioAdViewController?.resolveAdId(null), method, className,
            jioAdViewController?.isOfflineMode(), mediaUrl)
        main.post { adListener?.onAdFailedToLoad(this, error) }
    }

    /** How much of the ad is on screen: 2 at least half, 1 less. */
    fun onAdView(state: Int, byApp: Boolean) {
        Logger.debug("$adSpotId: ad in view: $state")
    }

    fun adClicked() {
        Logger.info("$adSpotId: ad clicked")
    }

    /** The id of the ad the view shows. */
    fun getAdId(): String? = jioAdViewController?.getAdId()

    /**
     * The width and height (px) of a product rail's items and the size of their images: a view
     * given one asks the ad server for a product rail.
     */
    var customImageSize: IntArray? = null
        private set

    fun setCustomImageSize(width: Int, height: Int) {
        customImageSize = intArrayOf(width, height)
    }

    /** A product rail's images are downloaded to the cache as soon as it is received. */
    fun isPrismMediaCachingEnabled() = true

    /** Requests go through HttpRequestTask, not Volley. */
    fun isUsingVolley() = false

    /** A layout of the app's own for native ads; the app gives none, so the SDK's layouts serve. */
    fun getCustomNativeContainer(): ViewGroup? = null

    /** A shown display or native ad is replaced by a new one after the ad server's refresh rate (adr), when it gives one. */
    fun setRefreshTimerOnRender() {
        if (refreshRate > 0) main.postDelayed({
            if (!isDestroyed()) {
                cacheAd()
                showAd()
            }
        }, refreshRate * 1000L)
    }
}
