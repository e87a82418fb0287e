package ad.controller

import ads.htmlcard.InterstitialAdView
import ads.media.cache.NetworkRequest2
import ad.webview.AdWebView
import ad.webview.WebViewControllerContainer
import ads.nativead.NativeAdTracker
import ads.nativead2.GifBinder
import ads.nativead2.GifListener
import ads.nativead2.NativeAdController
import android.net.Uri
import app.logging.SharedPrefsManager
import cache.AdCache
import org.json.JSONObject
import ads.selection.MultiAdSelector
import com.galsavik.jioads.xrayview.controller.JioXrayAdViewController
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import app.ads.player.AdUnit
import app.ads.player.ExoVideoView
import app.ads.player.InstreamVideoView
import app.ads.player.PlayerControl
import app.logging.AdUtils
import app.logging.Logger
import callback.AdCallback
import com.galsavik.digitalsignageTv.R
import com.galsavik.jioads.adinterfaces.CompanionAdListener
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.network.NetworkTaskListener
import com.galsavik.jioads.util.Constants
import core.AdController
import core.AdPlayerListener
import core.VideoListener
import vast.VastCreative
import vast.VastModel
import java.util.TreeMap

/**
 * The VAST video ad of a JioAdView. It asks the ad server for the spot's ad, keeps the answer's
 * headers, reads the VAST (following wrappers, reporting their errors) into a VastAdController,
 * and loads the video: into the view for an instream ad, through an InterstitialAdView for an
 * interstitial, which JioVastInterstitialActivity then shows full screen. A VastRenderer plays the
 * ad; this controller is what the renderer, the players and the interstitial report to, and it
 * passes on to the view's JioAdListener what the app hears.
 */
class JioAdViewController(private val adView: JioAdView) : AdController {
    private val context = adView.context
    private val ccb = AdUtils.getCcbString(context, adView.adSpotId)
    private var headers: Map<String, String> = emptyMap()
    private var vastAd: VastAdController? = null
    private var renderer: VastRenderer? = null
    private var player: PlayerControl? = null
    private var playerListener: AdPlayerListener? = null
    private var interstitial: InterstitialAdView? = null
    private var prepared = false
    private var showCalled = false
    private var closed = false
    private var destroyed = false
    private var adError: JioAdError? = null
    private var currentAdId: String? = null
    private var html: String? = null
    private var nativeAd: AdCache? = null
    private var nativeTracker: NativeAdTracker? = null
    private var nativeRenderer: NativeAdController? = null
    private var nativeEventHandler: GifListener? = null
    private var rendered = false
    private val main = Handler(Looper.getMainLooper())
    private var rail: JioXrayAdViewController? = null
    private var railAnswer: String? = null
    private var companionFrame: ViewGroup? = null

    /**
     * Asks the ad server for the spot's campaigns first: when it has some, MultiAdSelector picks
     * one of their ads (by weight, frequency cap, status URL and the ad's targeting), whose VAST
     * and headers the ad then is; else the spot's ad is asked for on its own.
     */
    fun requestAd() {
        NetworkRequest2(context).send(0, request(JioAds.getInstance().getEnvironment().multiAdUrl), null,
            AdUtils.getRequestHeaders(context), 0, object : NetworkTaskListener {
                override fun onSuccess(response: String?, headers: Map<String, String>?) {
                    SharedPrefsManager.getPrefs(context, "multiad_pref").edit().putString(adView.adSpotId, response).commit()
                    val campaigns = ads.selection.AdCache.Instance.getCampaigns(context, adView.adSpotId, true, context.packageName)
                    if (destroyed) return
                    if (campaigns == null || campaigns.length() == 0) return fetch(request(JioAds.getInstance().getEnvironment().adRequestUrl), null, null, 0)
                    MultiAdSelector(context, ads.selection.AdCache.Instance.sessionMap, adView.adType, HashMap(adView.metaData.orEmpty()),
                        adView.targetingOf(response!!), false, { ad, _, _, _, _, _, _, _, last -> main.post { selected(ad, last) } }, null, adView.adSpotId, ccb,
                        true, JSONObject().apply { headers?.forEach { (key, value) -> if (key != null) put(key, value) } }, context.packageName, false, false, adView.adpodVariant, null
                    ).getAdDetails3(campaigns, ArrayList(), ArrayList(), -1, 0)
                }

                override fun onError(code: Int, data: Any?) = fetch(request(JioAds.getInstance().getEnvironment().adRequestUrl), null, null, 0)
            })
    }

    /** The request to url for the spot's ad: spot, app, cache-buster, the device's ids and the app's metadata. */
    private fun request(url: String): String {
        val request = Uri.parse(url).buildUpon()
            .appendQueryParameter(Constants.AdRequestParameterKeys.M_ZONE_ID, adView.adSpotId)
            .appendQueryParameter(Constants.AdRequestParameterKeys.APP_PACKAGE, context.packageName)
            .appendQueryParameter(Constants.AdRequestParameterKeys.M_CCB, ccb)
        adView.metaData?.forEach { (key, value) -> request.appendQueryParameter(key, value) }
        adView.customImageSize?.let { request.appendQueryParameter(Constants.AdRequestParameterKeys.PRISM_IMAGE_SIZE, "${it[0]}x${it[1]}") }
        return adView.withIds(request).build().toString()
    }

    /**
     * The ad MultiAdSelector picked: its config is the answer's headers, its ad the VAST. A programmatic pick (the
     * last instruction pgm) is the ad its ad_url answers; none (a mediation pick among them, whose networks this SDK
     * has not) is no fill.
     */
    private fun selected(ad: JSONObject?, last: String?) {
        if (destroyed) return
        if (ad == null && last == Constants.MasterConfigKeys.PROGRAMMATIC) return fetch(AdUtils.pgmDetailsMap[adView.adSpotId]
            ?.optString(Constants.MasterConfigKeys.AD_URL).orEmpty(), null, null, 0)
        if (ad == null) return failed(JioAdError.JioAdErrorType.ERROR_NOFILL)
        headers = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER).apply {
            ad.optJSONObject(Constants.MasterConfigKeys.CONFIG)?.let { config -> config.keys().forEach { put(it, config.optString(it)) } }
        }
        answered(ad.optString(Constants.MasterConfigKeys.AD), null, null, 0)
    }

    /** The ad's answer, by its ad type header: HTML, a native ad's JSON or VAST. */
    private fun answered(response: String, outer: VastModel?, wrapper: VastCreative?, depth: Int) {
        when (if (depth == 0) getResponseHeaderInt(Constants.ResponseHeaderKeys.Jio_AD_TYPE) else null) {
            Constants.ResponseType.RESPONSE_HTML -> receivedHtml(response)
            Constants.ResponseType.RESPONSE_JSON -> if (adView.customImageSize != null) receivedRail(response) else receivedNative(response)
            else -> read(response, outer, wrapper, depth)
        }
    }

    /**
     * A VAST document: the ad server's answer, or (depth > 0) the one a wrapper points to, outer
     * being the document and wrapper the ad with the trackers of the wrappers around it.
     */
    private fun fetch(url: String, outer: VastModel?, wrapper: VastCreative?, depth: Int) {
        NetworkRequest2(context).send(0, url, null, AdUtils.getRequestHeaders(context), 0, object : NetworkTaskListener {
            override fun onSuccess(response: String?, headers: Map<String, String>?) {
                if (depth == 0) this@JioAdViewController.headers = TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER).apply {
                    headers?.forEach { (key, value) -> if (key != null) put(key, value) }
                }
                if (destroyed) return
                answered(response.orEmpty(), outer, wrapper, depth)
            }

            override fun onError(code: Int, data: Any?) {
                Logger.error("${adView.adSpotId}: ad request failed ($code): $data")
                if (wrapper != null) report(wrapper.id) { s, i, u, m, p, a, v -> fireRedirectError(wrapper, s, i, u, m, p, a, v) }
                if (!destroyed) failed(JioAdError.JioAdErrorType.ERROR_NETWORK_ERROR)
            }
        })
    }

    private fun read(xml: String, outer: VastModel?, wrapper: VastCreative?, depth: Int) {
        val vast = try {
            VastModel.parse(xml)
        } catch (e: Exception) {
            Logger.error("${adView.adSpotId}: VAST not read: ${e.message}")
            if (outer != null) report(wrapper?.id) { s, i, u, m, p, a, v -> fireWrapperMediaErrors(outer, s, i, u, m, p, a, v) }
            return failed(JioAdError.JioAdErrorType.ERROR_PARSING)
        }
        val ad = vast.creatives.firstOrNull()
        val inline = ad?.inline
        val tagUri = ad?.wrapper?.adTagUri
        when {
            ad == null -> {
                if (wrapper != null) {
                    report(wrapper.id) { s, i, u, m, p, a, v -> fireEmptyWrapperError(wrapper.wrapper?.errorUrl, s, i, u, m, p, a, v) }
                }
                failed(JioAdError.JioAdErrorType.ERROR_NOFILL)
            }
            inline == null && tagUri != null && depth < MAX_WRAPPERS ->
                fetch(tagUri, vast, VastCreative(ad.id, null, ad.wrapper.joinedWith(wrapper?.wrapper)), depth + 1)
            inline == null -> {
                report(ad.id) { s, i, u, m, p, a, v -> fireWrapperError(ad, s, i, u, m, p, a, v) }
                failed(JioAdError.JioAdErrorType.ERROR_PARSING)
            }
            inline.mediaFiles.none { Constants.SupportedMimeTypes.values().any { type -> type.value == it.type } } -> {
                report(ad.id) { s, i, u, m, p, a, v -> fireInvalidSchemaError(ad, s, i, u, m, p, a, v) }
                failed(JioAdError.JioAdErrorType.ERROR_FETCHING_VAST_META_DATA)
            }
            else -> received(VastModel(vast.creatives.map { VastCreative(it.id, it.inline, wrapper?.wrapper) }, vast.errorUrl))
        }
    }

    private fun received(vast: VastModel) {
        val ad = VastAdController(this, adView, vast)
        vastAd = ad
        AdSessionManager.holder.getInstance().setAdController(ad)
        adView.listener?.onAdReceived(adView)
        if (adView.adType == JioAdView.AD_TYPE.INTERSTITIAL) {
            interstitial = InterstitialAdView(context, adView.adSpotId, InterstitialAdView.InterstitialType.VIDEO, this,
                this, ad, ad.getTrackList(), getRewardedValue()?.toLongOrNull(), ccb).apply {
                setVideoListener(object : VideoListener {
                    override fun onVideoError() = failed(JioAdError.JioAdErrorType.ERROR_PLAYER_PREPARATION_FAILED)
                })
                setAdView(adView)
            }
        } else {
            val layout = LayoutInflater.from(context).inflate(R.layout.jio_vast_ad_layout, adView, false)
            adView.removeAllViews()
            adView.addView(layout)
            val player: PlayerControl = if (useExoPlayer()) ExoVideoView(context) else InstreamVideoView(context)
            startRendering(VastRenderer(context, adView.adSpotId, this, ad, player,
                getResponseHeaderInt(Constants.ResponseHeaderKeys.Jio_SKIP_DURATION) ?: -1, ccb), layout, player)
        }
    }

    /**
     * Plays the ad through renderer in layout (the SDK's jio_vast_ad_layout or one with its ids):
     * the player goes in its AdUnit, the skip, progress and call-to-action views (with the focused
     * looks of skip and call to action) join the renderer,
     * and the player's events drive the renderer.
     */
    fun startRendering(renderer: VastRenderer, layout: View, player: PlayerControl) {
        this.player = player
        companionFrame = layout.findViewById(R.id.jio_vast_companion)
        (player as View).let { (it.parent as? ViewGroup)?.removeView(it) }
        layout.findViewById<AdUnit>(R.id.jio_vast_player).addView(player as View)
        renderer.bindUiControls(null, null, layout.findViewById<TextView>(R.id.jio_vast_skip),
            layout.findViewById<TextView>(R.id.jio_vast_progress), null, "VideoAdProgressCountUp", null, null, null,
            layout.findViewById<RelativeLayout>(R.id.jio_vast_controls), null,
            layout.findViewById<TextView>(R.id.jio_vast_skip_focused), null, layout.findViewById<TextView>(R.id.jio_vast_cta),
            layout.findViewById<TextView>(R.id.jio_vast_cta_focused))
        this.renderer = renderer
        val listener = object : AdPlayerListener {
            override fun getAdType() = adView.adType

            override fun onReady() = renderer.onPrepared2(false)

            override fun onComplete() = renderer.onComplete2()

            override fun onError() = renderer.onError2(false)

            /** A pod's player moved on to its ad at index, the one before having completed (it reports its first, set up, too). */
            override fun onAdChanged(index: Int) {
                if (index > 0) renderer.onTrackChange(index)
            }

            override fun onEvent(event: String) = renderer.fireVastEvent(event)

            override fun onProgress(duration: Long, position: Long) = renderer.onProgressUpdate2(duration, position)

            /** The ad may now be clicked (the ad server's vce delay has passed): its call to action shows. */
            override fun setClickEnabled(enabled: Boolean) {
                if (enabled && renderer.hasCtaUrl()) layout.findViewById<View>(R.id.jio_vast_cta).visibility = View.VISIBLE
            }
        }
        playerListener = listener
        renderer.preparePlayer2(listener, 0)
    }

    /** Shows the ad now, or as soon as it is loaded (a refresh asks before the ad is there). */
    override fun showAd() {
        if (showCalled) return
        showCalled = true
        if (prepared) show()
    }

    private fun show() {
        when {
            railAnswer != null -> rail?.loadAds(railAnswer, 0)
            html != null -> interstitial?.showAd(html)
            nativeAd != null && interstitial != null -> interstitial?.showAd(nativeAd)
            nativeAd != null -> renderNative()
            adView.adType == JioAdView.AD_TYPE.INTERSTITIAL -> interstitial?.showVideoAd(-1, -1)
            else -> renderer?.startVideo2(true)
        }
    }

    /**
     * An HTML ad (the ad server's at header 2) shows full screen: JioInterstitalAdActivity loads it
     * in an AdWebView through HtmlInterstitialCard. With an impression script (the im header) the
     * page is loaded now, in the web view WebViewControllerContainer keeps, and the ad is prepared
     * once it has loaded; the card then shows that web view and runs the script in it.
     */
    private fun receivedHtml(response: String) {
        html = response
        adView.listener?.onAdReceived(adView)
        interstitial = InterstitialAdView(context, adView.adSpotId, InterstitialAdView.InterstitialType.STATIC, this, this, ccb)
            .apply { setAdView(adView) }
        if (getResponseHeaderValue(Constants.ResponseHeaderKeys.Jio_IM).isNullOrEmpty()) return onPrepared()
        val page = AdWebView(context, this, false)
        page.adView = adView
        WebViewControllerContainer.getInstance().setup(adView, page)
        page.loadHtmlAd(response, object : AdWebView.CompanionAdListener {
            override fun onAdLoaded() = onPrepared()

            override fun onError(errorMsg: String?) = failed(JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR)
                .also { it.errorDescription = errorMsg })
        })
    }

    /**
     * A native ad (at header 0): its JSON becomes the AdCache a NativeAdTracker counts and a
     * NativeAdController renders, into the view (dynamic display, content stream, or in-feed for a
     * custom native spot) or full screen for an interstitial spot.
     */
    private fun receivedNative(response: String) {
        val ad = try {
            AdCache(JSONObject(response))
        } catch (e: Exception) {
            Logger.error("${adView.adSpotId}: native ad not read: ${e.message}")
            return failed(JioAdError.JioAdErrorType.ERROR_PARSING)
        }
        nativeAd = ad
        nativeTracker = NativeAdTracker(context, ad, ccb, ccb, null, null, adView.metaData, this)
        adView.listener?.onAdReceived(adView)
        if (adView.adType == JioAdView.AD_TYPE.INTERSTITIAL) {
            AdSessionManager.holder.getInstance().setAdRenderer(ad)
            interstitial = InterstitialAdView(context, adView.adSpotId, InterstitialAdView.InterstitialType.NATIVE, this, this, ccb)
                .apply { setAdView(adView) }
        }
        onPrepared()
    }

    /**
     * A product rail (the JSON answer to a view given a custom image size): JioXrayAdViewController
     * lists its products in the view, firing their impression and click trackers.
     */
    private fun receivedRail(response: String) {
        railAnswer = response
        rail = JioXrayAdViewController(adView, context, this, adView.customImageSize)
        adView.listener?.onAdReceived(adView)
        onPrepared()
    }

    private fun renderNative() {
        val controller = NativeAdController(context, nativeTracker, adView, this, object : GifBinder {
            override fun attachTo(viewGroup: ViewGroup?) {
                if (destroyed) return
                if (viewGroup != null) {
                    adView.removeAllViews()
                    adView.addView(viewGroup)
                }
                onAdReady()
            }

            override fun setSource(sourceName: String?) {
                Logger.error("${adView.adSpotId}: native ad not rendered: $sourceName")
                failed(JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR).also { it.errorDescription = sourceName })
            }
        })
        nativeRenderer = controller
        when (adView.adType) {
            JioAdView.AD_TYPE.DYNAMIC_DISPLAY -> controller.setDynamicDisplayAd()
            JioAdView.AD_TYPE.CONTENT_STREAM -> controller.setNativeContentStream()
            else -> controller.setNativeInfeedAd()
        }
    }

    fun isShowCalled() = showCalled

    /** The ad's video is loaded: the app hears it, and a show asked for before goes on. */
    internal fun onPrepared() {
        if (prepared) return
        prepared = true
        adView.listener?.onAdPrepared(adView)
        if (showCalled && (adView.adType == JioAdView.AD_TYPE.INTERSTITIAL || vastAd == null)) show()
    }

    /**
     * The ad ended, played to its end (completed) or skipped by the user: the app hears it once,
     * and the view lets go of the ad.
     */
    internal fun onClosed(completed: Boolean, skipped: Boolean) {
        if (closed) return
        closed = true
        interstitial?.cleanUp()
        if (adView.adType == JioAdView.AD_TYPE.INSTREAM_VIDEO) adView.removeAllViews()
        adView.listener?.onAdClosed(adView, completed, skipped)
    }

    internal fun failed(type: JioAdError.JioAdErrorType) = failed(JioAdError.getJioAdError(type))

    internal fun failed(error: JioAdError?) {
        adError = error
        adView.setAdState(JioAdView.AdState.FAILED)
        adView.listener?.onAdFailedToLoad(adView, error)
    }

    /** A close key: the ad ends as skipped. */
    fun closeAd() {
        renderer?.performCompletionTask(true)
    }

    fun destroy() {
        destroyed = true
        nativeRenderer?.release()
        nativeTracker?.onDestroy()
        renderer?.cleanUp()
        interstitial?.cleanUp()
    }

    fun setAdError(error: JioAdError?) {
        adError = error
    }

    /** Reports a VAST error with the ad's macro values: spot, ids, metadata, package, ad and view. */
    private fun report(adId: String?, fire: VastErrorReporter.(String, String?, String?, Map<String, String>?, String,
                                                             String?, JioAdView) -> Unit) =
        VastErrorReporter(context, isOfflineMode()).fire(adView.adSpotId, getPrimaryMacroValue(), getSecondaryMacroValue(),
            adView.metaData, adView.packageName, resolveAdId(adId), adView)

    // What the renderer and the interstitial ask of the ad's answer.
    fun getResponseHeaderValue(key: Constants.ResponseHeaderKeys): String? = headers[key.responseHeader]

    fun getResponseHeaderInt(key: Constants.ResponseHeaderKeys): Int? = getResponseHeaderValue(key)?.toIntOrNull()

    /** When the ad may be clicked: {"type", "time"}. */
    fun getVceFromHeaders(adId: String?): String? = getResponseHeaderValue(Constants.ResponseHeaderKeys.JIO_VCE)

    fun getRewardedValue(): String? = getResponseHeaderValue(Constants.ResponseHeaderKeys.Jio_REWARDED)

    fun getAdFormat(): Int = getResponseHeaderInt(Constants.ResponseHeaderKeys.Jio_AD_TYPE) ?: 0

    fun getTracker(): VastAdController? = vastAd

    /** The media file of the ad now playing. */
    fun getVastMediaUrl(): String? =
        vastAd?.getTrackList()?.firstOrNull { it[2] == currentAdId }?.get(0) as String? ?: vastAd?.getVideoUrl(0)

    /** Who enables clicks on the ad once it may be clicked: the player's listener. */
    fun getEventHandler(): AdPlayerListener? = playerListener

    fun isNativeAdRenderable() = false

    fun isMuted() = player?.getVolume() == 0

    /** The ad now playing is the one its trackers report. */
    fun updateAdInfo() {
        renderer?.currentAdId?.let { currentAdId = it }
    }

    /** Programmatic ads report their bids; the ad server's VAST ads carry none. */
    fun reportBidEvent(bidId: String?, event: String) {
        if (bidId != null) Logger.debug("${adView.adSpotId}: bid $bidId event $event")
    }

    fun onVideoRendered() {
        Logger.debug("${adView.adSpotId}: video ad rendered")
    }

    /** A video ad has no viewability timer. */
    fun stopViewableTimer() {}

    /**
     * The video of a display spot (or a native ad's) is loaded: the renderer leaves its start to
     * this controller, so the app hears it is prepared, and a show asked for before goes on.
     */
    fun setVideoPrepared2(prepared: Boolean) {
        if (!prepared || this.prepared) return
        onPrepared()
        if (showCalled) show()
    }

    /** Who hears a native ad's events: its renderer, which fires its impressions when it is shown. */
    fun setEventHandler(handler: GifListener) {
        nativeEventHandler = handler
    }

    /** The ad's id, the id its clicks report, and the campaign its caps count for. */
    fun getAdId(): String? = nativeAd?.getAdId() ?: getResponseHeaderValue(Constants.ResponseHeaderKeys.JIO_AD_ID) ?: resolveAdId(null)

    fun getClickId(adId: String?): String? = getAdId()

    val campaignId: String?
        get() = nativeAd?.getFcapKey() ?: getResponseHeaderValue(Constants.ResponseHeaderKeys.Jio_AD_CAMPAIGN_ID) ?: getAdId()

    /** The cache-buster of the ad's request, which its trackers carry. */
    val adUnitId: String
        get() = ccb

    val appPackageName: String
        get() = adView.packageName

    /** Seconds of the ad's video, null for an ad without one. */
    val adDuration2: Int?
        get() = vastAd?.getVideoDuration(null)?.let { AdUtils.parseDuration(it) }?.takeIf { it >= 0 }

    /**
     * Counts an impression ("i") or click ("c") of the campaign in this device's frequency caps
     * (fcap_pref: campaign_type -> count).
     */
    fun addFcapCount(campaignId: String?, type: String) {
        val prefs = SharedPrefsManager.getPrefs(context, "fcap_pref")
        val key = "${campaignId}_$type"
        prefs.edit().putInt(key, prefs.getInt(key, 0) + 1).apply()
    }

    /** Counts an ad shown in the spot (fcap_pref: spot -> count). */
    fun incrementLocalAdCounter() {
        val prefs = SharedPrefsManager.getPrefs(context, "fcap_pref")
        prefs.edit().putInt(adView.adSpotId, prefs.getInt(adView.adSpotId, 0) + 1).apply()
    }

    /**
     * Shows a VAST companion (its HTML, or the URL of its iframe or image) in the ad's layout, in a
     * companion AdWebView, which fires its creativeView trackers (fireCompanionTracking) once loaded.
     */
    fun showCompanion(companion: String) {
        val frame = companionFrame ?: return
        val page = AdWebView(frame.context, this, true).also { it.adView = adView }
        frame.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        page.loadHtmlAd(companion, CompanionAdListener(companion))
    }

    /** A VAST companion's web view is shown: its creativeView trackers fire. */
    fun fireCompanionTracking() {
        vastAd?.getCompanionTrackers(currentAdId)?.filter { it.getEvent() == "creativeView" }?.forEach {
            vastAd?.fireVastClickTracking(context, it.getUrl(), ccb, 0, currentAdId)
        }
    }

    /** The display sizes the app asked for; none, so the view's room decides. */
    fun getDynamicDisplaySizes(): List<Constants.DynamicDisplaySize>? = null

    /** A key that clicks a native ad; none, so its views take clicks. */
    fun getRequestedDuration(): Int? = null

    /** Whether a mediation partner shows the ad; this SDK shows its own ads. */
    fun isVisible() = false

    fun getRenderer(): MediationRenderer? = null

    /** A mediation partner's renderer, which counts and clicks an ad it shows itself. */
    interface MediationRenderer {
        fun registerImpression(container: ViewGroup?, clickView: View?, views: List<View>?)
    }

    /** The ad is loaded and the app has asked to show it. */
    override fun isAdReady() = prepared && showCalled

    override fun isReleased() = destroyed

    /** The HTML or native ad is on screen: the app hears it and its impressions are counted. */
    override fun onAdReady() {
        if (rendered) return
        rendered = true
        adView.setAdState(JioAdView.AdState.STARTED)
        nativeEventHandler?.onStart2()
        adView.listener?.onAdRender(adView)
    }

    override fun onAdRendered() = onAdReady()

    override fun onAdShown() {
        Logger.debug("${adView.adSpotId}: ad shown")
    }

    override fun setAdLoading(loading: Boolean) {}

    override fun onSkipAvailable() {
        Logger.debug("${adView.adSpotId}: ad may be closed")
    }

    override fun onClickRecorded() = adView.adClicked()

    override fun getCreativeId(adId: String?) = getAdId()

    // core.AdController
    override fun isDestroyed() = destroyed

    override fun isPrepared() = prepared

    override fun getViewController() = this

    override fun getAdError() = adError

    /** An answer with more than one ad is a pod: its ads play in turn, in one playlist. */
    override fun isPodEnabled() = (vastAd?.getTrackList()?.size ?: 0) > 1

    override fun isPodRequest() = false

    override fun getAdPodVariant() = adView.adpodVariant

    override fun getAdPodTimer() = -1L

    override fun getAdPodCount() = 0

    override fun getCloseKeyCode() = -1

    override fun isCtaFocusMode() = false

    /** The ad server's plr header: 1 plays through ExoPlayer, else MediaPlayer. */
    override fun useExoPlayer() = getResponseHeaderValue(Constants.ResponseHeaderKeys.Jio_PLAYER) == "1"

    override fun getPlayerConfig(): AdCallback? = null

    override fun isVideoCached() = prepared

    override fun isWaitingForNativeVideo() = false

    /** The ad server's cls header: 1 sends the ad's errors to its error log too. */
    override fun isOfflineMode() = getResponseHeaderValue(Constants.ResponseHeaderKeys.Jio_ERROR_LOGGING) == "1"

    override fun getAdSize(): IntArray? = adView.customImageSize

    override fun getPrimaryMacroValue() = AdUtils.getStoredAdvid(context)

    override fun getSecondaryMacroValue() = AdUtils.getStoredUid(context)

    override fun resolveAdId(adId: String?) = adId ?: currentAdId

    override fun setCurrentAdId(adId: String?) {
        currentAdId = adId
    }

    override fun onVideoCompleted() = onPrepared()

    override fun onNativeRendered() {}

    override fun onNativeResume() {}

    override fun readyToShow() {}

    override fun refreshAd() = adView.cacheAd()

    override fun setStartPending(pending: Boolean) {}

    override fun setProgressStarted(started: Boolean) {}

    override fun onTrackStarted(adView: JioAdView?, trackNumber: Int) {
        Logger.debug("${this.adView.adSpotId}: track $trackNumber started")
    }

    override fun onProgress(duration: Long, position: Long) {
        adView.listener?.onAdMediaProgress(position, duration)
    }

    override fun onAdPodProgress(total: Long, remaining: Long) {}

    override fun getClientId(): String? = null

    override fun getPartnerId(): String? = null

    override fun onLayoutUpdated() = onAdReady()

    override fun onSeeAllOpened(adView: JioAdView?) {
        Logger.debug("${this.adView.adSpotId}: all products shown")
    }

    override fun fireClickTrackers() = addFcapCount(campaignId, "c")

    override fun onAdClosed(completed: Boolean, skipped: Boolean) = onClosed(completed, skipped)

    override fun onMediaPlayback(playBack: JioAdView.MediaPlayBack) {
        Logger.debug("${adView.adSpotId}: media $playBack")
    }

    private companion object {
        /** How many wrappers deep an ad is followed. */
        const val MAX_WRAPPERS = 5
    }
}
