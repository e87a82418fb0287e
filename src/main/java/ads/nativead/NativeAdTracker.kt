/*
 * Tracks one native ad after it has loaded: it exposes the ad's fields from the cached response,
 * puts click handling on the publisher's views, watches how much of the container is visible, and
 * sends impression and click tracker requests. registerView is the entry point. It stores the ad
 * view and container, installs click or key handlers, and starts visibility tracking, which drives
 * onScrollChanged and the one-time refresh timer. A click goes through fireNativeClick, whose
 * callback starts ClickTrackerThread to run fireClickTrackers. Impressions come from the
 * controller's event listener through fireImpressions, or from fireTimedImpressions. Per-URL maps
 * and the impressionFired and clickTrackersFired flags stop tracker URLs from being sent again,
 * and onDestroy unhooks the listeners and nulls the shared state so that later callbacks find
 * nulls and return early.
 */
package ads.nativead

import android.content.Context
import android.graphics.Rect
import android.os.Handler
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import ad.controller.JioAdViewController
import ad.controller.VastAdController
import ads.media.cache.NetworkRequest2
import ads.nativead2.GifBinder
import ads.nativead2.GifListener
import ads.nativead2.GifLoadRequest
import app.logging.AdClickAction
import app.logging.AdUtils
import app.logging.EventLogger
import app.logging.Logger
import cache.AdCache
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAdView.AD_TYPE
import com.galsavik.jioads.util.Constants.DynamicDisplaySize
import reporting.ErrorReport
import org.json.JSONArray
import org.json.JSONException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Acts as its container's scroll listener, re-measuring visibility on each scroll. It also acts as
 * the container's attach-state listener, so that the scroll listener is bound while the container
 * is in a window and unbound when it leaves.
 */
class NativeAdTracker(
    context: Context?,
    adResponse: AdCache?,
    adUnitId: String?,
    ccb: String?,
    requestId: String?,
    requestParams: String?,
    customParams: Map<String, String>?,
    adController: JioAdViewController?,
) : ViewTreeObserver.OnScrollChangedListener, View.OnAttachStateChangeListener {
    /**
     * Replaced by registerView and nulled by onDestroy. reportClick and fireImpression send
     * nothing while it is null.
     */
    private var context: Context? = null
    /**
     * Source of every ad field and tracker list. It can be replaced later through setAdResponse,
     * for example by the controller's onSuccess event.
     */
    private var adResponse: AdCache? = null
    /**
     * Stays null until registerView or setAdView runs. Until then, the controller's event
     * callbacks and the refresh thread do nothing.
     */
    private var adView: JioAdView? = null
    private var adContainer: ViewGroup? = null
    /**
     * Set once the first impression URL is sent. While it is false, setupVisibilityTracking still
     * installs listeners and fireImpressions still adds to the "i" fcap count.
     */
    private var impressionFired = false
    private var adController: JioAdViewController? = null
    private var adStateListener: GifBinder? = null
    private var eventListener: GifListener? = null
    private var adUnitId: String? = null
    private var requestId: String? = null
    private var requestParams: String? = null
    private var customParams: Map<String, String>? = null
    /**
     * Expected as [width, height]. customImageUrl builds a "WxH" key from it, fireNativeClick
     * needs at least two entries, and reportClick and fireImpression need exactly two, for example
     * [300, 250] gives "300x250".
     */
    var adSize: IntArray? = null
    private var ccb = ""
    /**
     * Once true, fireClickTrackers returns at once, so the click trackers go out at most once per
     * tracker.
     */
    private var clickTrackersFired = false

    /**
     * Set only when registerClickListeners has to fall back to the CTA URL.
     */
    private var fallbackClickUsed = false
    /**
     * Written by resolveClickUrl and registerClickListeners, and read by fireNativeClick. It
     * therefore holds whichever URL was resolved last.
     */
    private var clickUrl: String? = null
    private var brandPageUrl: String? = null
    /**
     * Guards startRefreshTimer so that the refresh thread is started at most once, however many
     * times visibility crosses 50%.
     */
    private var refreshScheduled = false
    /**
     * -1 until registerClickListeners checks the given views. After that it is 0 if any view was
     * not found inside the click view, or 1 if all were found.
     */
    private var viewMatchState = -1
    /**
     * Keys are impression URLs already sent. fireImpressions and fireTimedImpressions share it, so
     * a URL that appears in both lists is sent once. It is never cleared before onDestroy sets it
     * to null.
     */
    private var impressionUrlsFired: HashMap<String, Boolean>? = HashMap()
    /**
     * Keys are click tracker URLs sent during the current fireClickTrackers call. The map is
     * cleared at the end of each call.
     */
    private var clickUrlsFired: HashMap<String, Boolean>? = HashMap()

    init {
        this.context = context
        this.adResponse = adResponse
        this.adUnitId = adUnitId
        this.ccb = ccb ?: ""
        if (customParams != null) {
            this.customParams = customParams
        }
        this.requestId = requestId
        this.requestParams = requestParams
        this.adController = adController
        // Without a controller no event listener is registered, so impressions can only be fired
        // by calling fireImpressions or fireTimedImpressions directly.
        if (adController != null) {
            registerAdListener()
        }
    }

    companion object {
        /**
         * Returns the share of the view's area that is on screen, as a whole percent, or -1 when
         * the view is null, not shown, or has no visible rect. For example, a 200x100 view with a
         * 200x50 visible rect gives 10000 * 100 / 20000 = 50.
         */
        fun getVisiblePercent(view: View?): Int {
            return if (view != null && view.isShown()) {
                val rect = Rect()
                if (view.getGlobalVisibleRect(rect)) {
                    val visibleArea: Int = rect.width() * rect.height()
                    val totalArea: Int = view.getWidth() * view.getHeight()
                    return (visibleArea.toDouble() * 100 / totalArea).toInt()
                }
                -1
            } else {
                -1
            }
        }

        /**
         * These read the field at the moment of the call. Callbacks and threads created earlier
         * therefore get the current value, which is null after onDestroy.
         */
        internal fun getAdResponse(g: NativeAdTracker) = g.adResponse
        internal fun getAdView(g: NativeAdTracker) = g.adView
    }

    private fun registerAdListener() {
        if (adController == null) {
            return
        }
        // Both callbacks check the ad view first, so events that arrive before registerView or
        // after onDestroy are ignored.
        eventListener = object : GifListener {
            override fun onSuccess(response: AdCache) {
                if (getAdView(this@NativeAdTracker) == null || getAdView(this@NativeAdTracker)?.isDestroyed() == true) {
                    return
                }
                setAdResponse(response)
            }



            override fun onStart2() {
                if (getAdView(this@NativeAdTracker) == null || getAdView(this@NativeAdTracker)?.isDestroyed() == true) {
                    return
                }
                // The controller's start event is what fires the impression trackers.
                // Deduplication happens inside fireImpressions.
                fireImpressions()
            }



            override fun setPlaying(playing: Boolean) {

            }
        }
        // The cast only changes the static type, because eventListener has just been assigned a
        // GifListener.
        adController?.setEventHandler(eventListener as GifListener)
    }

    val adHeadline: String? get() {
        return adResponse?.getAdHeadline()
    }

    val adBody: String? get() {
        return adResponse?.getAdBody()
    }

    val adIconUrl: String? get() {
        return adResponse?.getAdIconUrl()
    }

    fun getAdImageUrl(): String? {
        return adResponse?.getAdImageUrl()
    }

    val advertiserName: String? get() {
        return adResponse?.getAdvertiserName()
    }

    val ratingValue: String? get() {
        return adResponse?.getRatingValue()
    }

    val downloadCount: String? get() {
        return adResponse?.getDownloadCount()
    }

    val priceText: String? get() {
        return adResponse?.getPriceText()
    }

    fun getSalePrice(): String? {
        return adResponse?.getSalePrice()
    }

    val subscriberId: String? get() {
        return adResponse?.getSubscriberId()
    }

    val phoneNumber: String? get() {
        return adResponse?.getPhoneNumber()
    }

    val likesCount: String? get() {
        return adResponse?.getLikesCount()
    }

    val discountText: String? get() {
        return adResponse?.getDiscountText()
    }

    fun getAddress(): String? {
        return adResponse?.getAddress()
    }

    fun getAdId(): String? {
        return adResponse?.getAdId()
    }

    val displayUrl: String? get() {
        return adResponse?.getDisplayUrl()
    }

    val brandName: String? get() = adResponse?.getBrandName()

    val ctaText: String? get() = adResponse?.getCtaText()

    val ctaTextColor: String? get() = adResponse?.getCtaTextColor()

    val publisherRating: String? get() = adResponse?.getPublisherRating()

    /** "UNIFIED_AD" when a mediation partner renders the ad itself. */
    val adPodId: String? get() = adResponse?.getAdPodId()

    /**
     * Returns null instead of throwing if the response's lookup fails.
     */
    fun getBrandPageUrl(): String? {
        return try {
            adResponse?.getBrandPageUrl()
        } catch (e: Exception) {
            Logger.logger.error("Error in cTABrandPage(): " + AdUtils.stackTraceOf(e))
            null
        }
    }

    fun getCtaUrl2(): String? {
        return try {
            adResponse?.getCtaUrl()
        } catch (e: Exception) {
            Logger.logger.error("Error in getCtaUrl(): " + AdUtils.stackTraceOf(e))
            null
        }
    }

    /**
     * Prefers the response's click URL and falls back to the CTA URL when the click URL is null,
     * empty, or rejected by AdUtils.canOpenUrl. Any exception gives null.
     */
    val nativeClickUrl: String? get() {
        return try {
            var nativeClickUrl: String? = adResponse?.getClickUrl()
            Logger.logger.debug("${adView?.adSpotId}: Native click url: $nativeClickUrl")

            // The fallback may itself be null or empty, because the CTA URL is not checked.
            if (nativeClickUrl == null || TextUtils.isEmpty(nativeClickUrl) ||
                !TextUtils.isEmpty(nativeClickUrl) && !AdUtils.canOpenUrl(context, nativeClickUrl)
            ) {
                nativeClickUrl = adResponse?.getCtaUrl()
                Logger.logger.debug("${adView?.adSpotId}: Native fallback click url: $nativeClickUrl")
            }
            nativeClickUrl
        } catch (e: Exception) {
            Logger.logger.error("Error in getCtaUrl(): " + AdUtils.stackTraceOf(e))
            null
        }
    }

    /**
     * Looks up an image URL for the current adSize in the response's size JSON, keyed "WxH", for
     * example "300x250". It returns null when adSize is null, the key is missing, or any exception
     * is caught.
     */
    val customImageUrl: String? get() {
        var data: String? = null
        try {
            val adSize = adSize
            if (adSize != null) {
                val keyJson = adResponse?.getSizeJson()
                val key = "${adSize[0]}x${adSize[1]}"
                if (keyJson != null) {
                    if (keyJson.has(key)) {
                        data = try {
                            keyJson.getString(key)
                        } catch (e: JSONException) {
                            Logger.logger.error(AdUtils.stackTraceOf(e))
                            null
                        }
                    }
                } else {
                    // Only when there is no size JSON and the response says the ad is not a video
                    // is a no-fill error raised and the ad view hidden. A null answer from
                    // isVideoType skips this, because of the == false test.
                    if (adResponse?.isVideoType(adView?.adType) == false) {
                        val customImageError =
                            JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NOFILL)
                        customImageError.errorDescription = ("Custom image is not available")
                        adView?.adFailedToLoad(
                            customImageError,
                            false,
                            ErrorReport.ErrorPriority.MED,
                            adController?.getVastMediaUrl(),
                            "getCustomImage",
                            "JioBaseNativeAd"
                        )
                        adView?.setVisibility(View.GONE)
                    }

                }
            }
        } catch (e: Exception) {
            Logger.logger.error("Error in getCustomImage(): " + AdUtils.stackTraceOf(e))
        }

        return data
    }

    /**
     * Returns an empty list unless the response JSON has a "clktrackers" key. The URLs themselves
     * come from getClickTrackerUrls, through addClickTrackers.
     */
    fun getClickTrackers(): List<String> {
        val clickTrackers: MutableList<String> = ArrayList<String>()
        try {
            if (adResponse?.getResponseJson() != null && adResponse?.getResponseJson()
                    ?.has("clktrackers") == true
            ) {
                return addClickTrackers(clickTrackers)
            }
        } catch (e: Exception) {
            AdUtils.stackTraceOf(e)
        }
        return clickTrackers
    }

    /**
     * Resolves and stores clickUrl, and in most paths brandPageUrl, for later use by
     * fireNativeClick. On an exception it returns whatever clickUrl held before.
     */
    fun resolveClickUrl(): String? {
        try {
            val adController = adController
            val adType = adView?.adType

            // The VAST-first path applies only to CONTENT_STREAM and CUSTOM_NATIVE ads, and only
            // when the controller reports the native ad as renderable. Any other case uses the
            // plain JSON path below.
            if (adController != null && (adType === AD_TYPE.CONTENT_STREAM || adType === AD_TYPE.CUSTOM_NATIVE)) {
                if (adController.isNativeAdRenderable() == true) {
                    Logger.logger.info("${adView?.adSpotId}: Native video ad so trying to get VAST click URL first")
                    // If the tracker is not a VastAdController, this cast throws, and the catch at
                    // the end returns the previously stored clickUrl.
                    val tracker = adController.getTracker() as VastAdController
                    clickUrl = tracker.getVastClickUrl(adController.getVastMediaUrl())
                    if (clickUrl == null) {
                        Logger.logger.info("${adView?.adSpotId}:VAST click url is null so considering json clickUrl")
                        clickUrl = adResponse?.getClickUrl()
                        // In this branch brandPageUrl is only refreshed when the VAST click URL is
                        // missing. A VAST hit leaves the old value in place.
                        brandPageUrl = adResponse?.getBrandPageUrl()
                        if (clickUrl == null || TextUtils.isEmpty(clickUrl)) {
                            clickUrl = adResponse?.getCtaUrl()
                        }
                    }
                    return clickUrl
                }
            }

            // fallback for all other cases
            clickUrl = adResponse?.getClickUrl()
            brandPageUrl = adResponse?.getBrandPageUrl()
            if (clickUrl == null || TextUtils.isEmpty(clickUrl)) {
                clickUrl = adResponse?.getCtaUrl()
            }

            return clickUrl
        } catch (e: Exception) {
            Logger.logger.error("Error while getting native click URL")
            AdUtils.stackTraceOf(e)
            return clickUrl
        }
    }

    fun getAdvertiserUrl(): String? {
        return try {
            adResponse?.getAdvertiserUrl()
        } catch (e: Exception) {
            Logger.logger.error("Error in getCtaUrl(): " + AdUtils.stackTraceOf(e))
            null
        }
    }

    /**
     * True only when isVideoType returns true. A null response or a null answer counts as false.
     */
    val isNativeVideoAd: Boolean get() {
        Logger.logger.info("isNativeVideoAd: " + adResponse?.isVideoType(adView?.adType))
        if (adResponse?.isVideoType(adView?.adType) == true) {
            return true
        }
        return false
    }

    /**
     * The order matters: the container's scroll and attach listeners are removed while adContainer
     * still points at it, and only after that are the fields nulled.
     */
    fun onDestroy() {
        Logger.logger.info("Inside onDestroy of JioNativeAd")
        unbindContainer(adContainer)
        context = null
        Logger.logger.info("Removed statechange list")
        adContainer?.removeOnAttachStateChangeListener(this)
        if (adResponse != null) {
            // Drops queued URLs and detaches from the response, so the cached response stops
            // calling back into this tracker.
            if (adResponse?.getPendingUrls() != null) {
                adResponse?.getPendingUrls()?.clear()
            }
            adResponse?.setResponseListener(null)
            adResponse = null
        }
        adController = null
        eventListener = null
        adView = null
        adContainer = null
        adStateListener = null
        // With these maps null, the containsKey(...) == false checks fail. Any later fire call
        // therefore treats every URL as already registered and sends nothing.
        impressionUrlsFired = null
        clickUrlsFired = null
        customParams = null
    }

    /**
     * Merges the response's click tracker URLs with the VAST click trackers when the native ad is
     * renderable, adds to the "c" fcap count, then sends each distinct URL once through
     * reportClick and logs a CLK_FIRED event for each one sent.
     */
    fun fireClickTrackers() {
        if (clickTrackersFired) {
            Logger.logger.info("${adView?.adSpotId}: Click tracker is already fired")
            return
        }
        try {
            var jsonArr: JSONArray? = adResponse?.getClickTrackerUrls()
            val adController = adController

            // Always try to get VAST trackers if native ad is renderable
            if (adController != null && adController.isNativeAdRenderable() == true) {
                // A failure while reading VAST trackers is logged and the JSON trackers are still
                // fired.
                try {
                    val tracker = adController.getTracker()
                    val vastKey = adController.getVastMediaUrl()
                    if (tracker is VastAdController && vastKey != null) {
                        val vastTrackers = tracker.getVastClickTrackers(vastKey)
                        if (vastTrackers != null) {
                            // When the response has no click trackers, a new array is made so that
                            // VAST-only trackers still get fired.
                            if (jsonArr == null) {
                                jsonArr = JSONArray()
                            }
                            for (url in vastTrackers) {
                                Logger.logger.info("Vast click tracker URL: $url")
                                jsonArr.put(url)
                            }
                        }
                    }
                } catch (e: Exception) {
                    Logger.logger.error("Exception while getting Vast url " + AdUtils.stackTraceOf(e))
                }
            }

            // The fcap count is added before any URL is sent, and on every call that gets this
            // far. A call with no URLs therefore counts but leaves clickTrackersFired false.
            if (!clickTrackersFired && adController != null && adResponse != null) {
                adController.addFcapCount(adResponse!!.getFcapKey(), "c")
            }

            if (jsonArr != null && jsonArr.length() > 0) {
                val len = jsonArr.length()
                for (i in 0 until len) {
                    val value = jsonArr.getString(i)
                    // Skips a URL already sent in this call, so a tracker listed in both the JSON
                    // and the VAST lists is reported once.
                    if (clickUrlsFired?.containsKey(value) == false) {
                        clickUrlsFired?.put(value, true)
                        reportClick(value)
                        // The flag is set only when at least one URL is actually sent, which makes
                        // later calls return at the top.
                        clickTrackersFired = true

                        EventLogger.logEvent(
                            context, "TS: " +
                                    SimpleDateFormat("dd-MM-yyyy HH:mm:ss.SSS", Locale.getDefault()).format(Date())
                                    + " | AdvID: " + adController?.getPrimaryMacroValue()
                                    + " | SubscriberID: " + adController?.getSecondaryMacroValue()
                                    + " | Adspot:" + adView?.adSpotId
                                    + " | event: CLK_FIRED | ccb: " + ccb
                        )
                    } else {
                        Logger.logger.info("${adView?.adSpotId}: click URL already registered")
                    }
                }
                // Clearing the map is safe for deduplication, because clickTrackersFired now
                // blocks any further call.
                clickUrlsFired?.clear()
            }
        } catch (e: JSONException) {
            Logger.logger.error(AdUtils.stackTraceOf(e))
        }
    }

    /**
     * Sends each impression URL from the response that has not been sent before, and logs an
     * IMP_FIRED event for each one. Repeated calls, such as repeated start events, send nothing
     * new.
     */
    fun fireImpressions() {
        try {
            val impression_jsonArray: JSONArray? = adResponse?.getImpressionUrls()

            // The "i" fcap count goes up on every call until the first impression URL is sent,
            // including on calls where the list is empty.
            if (!impressionFired && adController != null && adResponse != null) {
                adController?.addFcapCount(
                    adResponse!!.getFcapKey(), "i"
                )
            }


            if (impression_jsonArray != null && impression_jsonArray.length() > 0) {
                val len: Int = impression_jsonArray.length()
                for (i in 0 until len) {
                    val value = impression_jsonArray.getString(i)
                    // Because impressionUrlsFired is never cleared during the tracker's life, each
                    // URL goes out at most once, unlike the per-call click map.
                    if (impressionUrlsFired?.containsKey(value) == false) {
                        impressionUrlsFired?.put(value, true)
                        fireImpression(value, true)
                        // Marks the impression as fired, which stops the fcap count above and
                        // makes setupVisibilityTracking skip on later registrations.
                        impressionFired = true

                        EventLogger.logEvent(
                            context, "TS: " +
                                    SimpleDateFormat(
                                        "dd-MM-yyyy HH:mm:ss.SSS", Locale.getDefault()
                                    ).format(Date()) + " | "
                                    + "AdvID: " + adController?.getPrimaryMacroValue() + " | "
                                    + "SubscriberID: " + adController?.getSecondaryMacroValue() + " | "
                                    + "Adspot:" + adView?.adSpotId + " | "
                                    + "event: IMP_FIRED | ccb: " + ccb
                        )
                    } else {
                        Logger.logger.info("${adView?.adSpotId}: impression URL already registered")
                    }
                }
            }
        } catch (e: Exception) {
            AdUtils.stackTraceOf(e)
        }
    }

    /**
     * On each scroll it either measures visibility or, when the response flags a config change,
     * defers to the response. Exceptions are logged, so a scroll event never throws out of here.
     */
    override fun onScrollChanged() {
        try {
            var isConfigChangeHappneded = false
            // The key must be present in the response JSON before the config value is read. The
            // value is cast to Boolean, and a non-Boolean value throws into the outer catch.
            if (adResponse?.getResponseJson() != null && adResponse?.getResponseJson()
                    ?.has("onConfigChangeHappened") == true
            ) isConfigChangeHappneded =
                adResponse?.getConfigValue("onConfigChangeHappened") as Boolean
            if (!isConfigChangeHappneded) {
                val visiblePercent = getVisiblePercent(adContainer)
                // At 50% or more this starts the one-time refresh timer.
                onVisibilityPercent(visiblePercent)
                adView?.let {
                    // The ad view is told 2 when AdUtils finds it at least 50% visible, and 1
                    // otherwise.
                    if (AdUtils.isViewVisible(it, 50)) {
                        adView?.onAdView(2, false)
                    } else {
                        adView?.onAdView(1, false)
                    }
                }
            } else {
                // A no-argument Handler uses the looper of the current thread, which is the thread
                // that dispatches scroll events. The response is notified one second (1000 ms)
                // later.
                val handler = Handler()
                handler.postDelayed({
                    try {
                        adResponse?.notifyEvent("onConfigChangeHappened")
                    } catch (e: Exception) {
                    }
                }, 1000)
            }
        } catch (e: Exception) {
            Logger.logger.error(AdUtils.stackTraceOf(e))
        }
    }

    /**
     * Each time the container enters a window, the scroll listener is rebound.
     * attachVisibilityObserver removes it first, so it is never added twice.
     */
    override fun onViewAttachedToWindow(v: View) {
        attachVisibilityObserver(adContainer)
    }

    override fun onViewDetachedFromWindow(v: View) {
        // Detaching the container stops scroll callbacks until it is attached again.
        unbindContainer(adContainer)
    }

    /**
     * Binds this tracker to the displayed ad. It stores the ad view and container, resets
     * listeners on the given views, and then either hands impression and click handling to the
     * controller's renderer or installs its own click handling. Visibility tracking starts in both
     * cases.
     */
    fun registerView(
        context: Context,
        adView: JioAdView?,
        container: ViewGroup?,
        clickView: View?,
        views: List<View>?
    ) {
        // The context is stored even when adView is null and the method returns early.
        this.context = context

        if (adView == null) {
            return
        }

        try {
            this.adView = adView
            adContainer = container

            // Old click and touch listeners are removed from every given view before new ones are
            // set. In the renderer path these views are left without listeners of this tracker.
            views?.forEach { v ->
                v?.let {
                    it.setOnClickListener(null)
                    it.setOnTouchListener(null)
                }
            }

            // When the controller reports itself visible, the renderer registers the views, and no
            // click URL is resolved here.
            if (adController?.isVisible() == true) {
                Logger.logger.info("registerImpression from mediation NativeAd")
                adController?.getRenderer()?.registerImpression(container, clickView, views)
            } else {
                registerClickListeners(clickView, views)
            }

            setupVisibilityTracking()
        } catch (e: Exception) {
            Logger.logger.error(AdUtils.stackTraceOf(e))
        }
    }

    /**
     * Runs only until the first impression. It checks visibility once right away, and it listens
     * for attach and detach so the scroll listener follows the container's window state.
     */
    private fun setupVisibilityTracking() {
        val view = adContainer
        if (view == null) {
            Logger.logger.info("Oops! requesting view group is null");
        } else {
            if (!impressionFired) {
                onVisibilityPercent(getVisiblePercent(view))
                view.addOnAttachStateChangeListener(this)
                // A non-null window token means the container is already attached, so the scroll
                // listener is bound now instead of waiting for onViewAttachedToWindow.
                if (view.windowToken != null) {
                    attachVisibilityObserver(adContainer)
                }
            }
        }
    }

    /**
     * -1 from getVisiblePercent never reaches the 50 threshold. The timer is started at most once,
     * because startRefreshTimer sets refreshScheduled.
     */
    private fun onVisibilityPercent(visibilityPercent: Int) {
        if (visibilityPercent >= 50 && !refreshScheduled) {
            startRefreshTimer()
        }
    }

    /**
     * Runs the click action using the clickUrl and brandPageUrl stored by registerClickListeners
     * or resolveClickUrl. It does nothing when context, ad view or controller is null. Exceptions
     * are logged and reported as a high-priority error event.
     */
    private fun fireNativeClick() {
        try {
            val adSize = adSize
            // Gives "WxH" from the first two entries, for example "300x250", or an empty string
            // when adSize is null or has fewer than two entries.
            val adSizeString = if (adSize != null && adSize.isNotEmpty()) {
                if (adSize.size >= 2) {
                    "${adSize[0]}x${adSize[1]}"
                } else ""
            } else ""

            val ctx = context
            val adViewLocal = adView
            if (ctx != null && adViewLocal != null) {
                val adLoader = adController

                if (adLoader != null) {
                    AdClickAction(
                        ctx,
                        adViewLocal,
                        adLoader,
                        brandPageUrl,
                        clickUrl,
                        getCtaUrl2(),
                        null,
                        adSizeString,
                        1,
                        false,
                        object : AdClickAction.ClickListener {
                            // The ad view is checked again here because the callback may run after
                            // onDestroy. The click trackers are then fired on a new
                            // ClickTrackerThread.
                            override fun onClick() {
                                val adViewLocal2 = getAdView(this@NativeAdTracker)
                                if (adViewLocal2 == null || adViewLocal2.isDestroyed()) return
                                if (getAdView(this@NativeAdTracker) != null) getAdView(this@NativeAdTracker)?.adClicked()

                                ClickTrackerThread(this@NativeAdTracker).start()
                            }
                        },
                        null
                    ).execute()
                }
            }
        } catch (e: Exception) {
            Logger.logger.error("Exception while native ad click: " + AdUtils.stackTraceOf(e))
            context?.let {
                adView?.let { it1 ->
                    AdUtils.logErrorEvent(
                        it,
                        it1.adSpotId,
                        ErrorReport.ErrorPriority.HIGH,
                        "NATIVE AD CLICK ERROR",
                        "exception:" + e.stackTrace,
                        null,
                        adController?.getVastMediaUrl(),
                        "handleNativeAdClick",
                        "JiiBaseNativeAd",
                        adController?.isOfflineMode(),
                        null
                    )
                }
            }
        }
    }

    /**
     * Appends each click tracker URL from the response to the given list, in order, and returns
     * the same list. A missing array is logged and the list is left unchanged.
     */
    private fun addClickTrackers(clickTrackers: MutableList<String>): MutableList<String> {
        val click_jsonArray: JSONArray?
        try {
            click_jsonArray = adResponse?.getClickTrackerUrls()
            if (click_jsonArray != null) {
                // getString throws on a non-string entry. The catch then stops the copy, and the
                // URLs added so far remain in the list.
                for (i in 0 until click_jsonArray.length()) {
                    val value = click_jsonArray.getString(i)
                    clickTrackers.add(value)
                }
            } else {
                Logger.logger.error("click_jsonArray is null")
            }
        } catch (e: Exception) {
            AdUtils.stackTraceOf(e)
        }
        return clickTrackers
    }

    /**
     * Starts a thread that asks the ad view to set its refresh timer, unless the view is gone or
     * destroyed, or it is a video ad of one of the three native or dynamic types. refreshScheduled
     * is set right after start, so later visibility changes do not start another thread.
     */
    private fun startRefreshTimer() {
        object : Thread() {
            override fun run() {
                if (getAdView(this@NativeAdTracker) != null && getAdView(this@NativeAdTracker)?.isDestroyed() == false) {
                    val adType = getAdView(this@NativeAdTracker)?.adType
                    if (adType === AD_TYPE.CONTENT_STREAM || adType === AD_TYPE.CUSTOM_NATIVE || adType === AD_TYPE.DYNAMIC_DISPLAY) {
                        val response = getAdResponse(this@NativeAdTracker)
                        if (response != null && response.isVideoType(getAdView(this@NativeAdTracker)?.adType) == true) {
                            Logger.logger.info("NativeVideo ad so not calling refresh")
                            return
                        }
                    }

                    Logger.logger.info("Not Native video ad so calling refresh")
                    getAdView(this@NativeAdTracker)!!.setRefreshTimerOnRender()
                }
            }
        }.start()
        refreshScheduled = true
    }

    /**
     * Resolves the click URL, VAST first for video-capable ads, and then installs exactly one kind
     * of handler. That is a D-pad key listener when the controller returns a non-null
     * getRequestedDuration, click listeners on the click view's children or on the view itself
     * when views is empty, or click listeners on each given view.
     */
    private fun registerClickListeners(view: View?, views: List<View>?) {
        try {
            Logger.logger.info("${adView?.adSpotId}: registerClick on view $view")
            Logger.logger.info("${adView?.adSpotId}: registerClick on list of views: $views")
            if (view == null) {
                Logger.logger.info("Must provide a View")
                return
            }

            val adType = adView?.adType
            val dynamicDisplaySizes = adController?.getDynamicDisplaySizes()
            // DYNAMIC_DISPLAY counts here only when the controller's sizes include 300x600,
            // 300x250 or 970x250. CONTENT_STREAM and CUSTOM_NATIVE always count.
            val isVideoAd = adType === AD_TYPE.CONTENT_STREAM ||
                    adType === AD_TYPE.CUSTOM_NATIVE ||
                    (adType === AD_TYPE.DYNAMIC_DISPLAY && dynamicDisplaySizes != null &&
                            (dynamicDisplaySizes.contains(DynamicDisplaySize.SIZE_300x600) ||
                                    dynamicDisplaySizes.contains(DynamicDisplaySize.SIZE_300x250) ||
                                    dynamicDisplaySizes.contains(DynamicDisplaySize.SIZE_970x250)))

            val adController = adController
            if (adController != null && adController.isNativeAdRenderable() == true && isVideoAd) {
                Logger.logger.info("Native video ad so trying to get VAST click URL first")
                val tracker = adController.getTracker()
                tracker?.let {
                    if (tracker is VastAdController) {
                        clickUrl = tracker.getVastClickUrl(adController.getVastMediaUrl())
                    }
                }
                // A null VAST URL, or a tracker that is not a VastAdController, falls back to the
                // JSON click URL and brand page URL.
                if (clickUrl == null) {
                    Logger.logger.info("VAST click url is null so considering json clickUrl")
                    clickUrl = adResponse?.getClickUrl()
                    brandPageUrl = adResponse?.getBrandPageUrl()
                }
            } else {
                Logger.logger.info("Not a native video so considering json ctaUrl")
                clickUrl = adResponse?.getClickUrl()
                brandPageUrl = adResponse?.getBrandPageUrl()
            }
            Logger.logger.info("${adView?.adSpotId}: Native ad click url: $clickUrl")

            // The CTA URL is the last fallback for both paths. If it is also empty, the view
            // branches below that require a URL install no click listeners.
            if (clickUrl == null || TextUtils.isEmpty(clickUrl)) {
                clickUrl = adResponse?.getCtaUrl()
                fallbackClickUsed = true
                Logger.logger.info("${adView?.adSpotId}Native ad fallback click url: $clickUrl")
            }

            Logger.logger.info("${adView != null} --- ${adController?.getRequestedDuration()}")

            // When getRequestedDuration is non-null, the ad view takes focus and only key presses
            // are handled. No click listeners are installed in this case, even when views are
            // given.
            if (adView != null && adController?.getRequestedDuration() != null) {
                Logger.logger.info("Setting key listener")
                adView?.isFocusable = true
                adView?.isFocusableInTouchMode = true
                adView?.requestFocus()
                adView?.setOnKeyListener { _, keyCode, event ->
                    event.action == KeyEvent.ACTION_DOWN && handleDPadKey(keyCode)
                }
            } else if (views.isNullOrEmpty() && !(clickUrl.isNullOrEmpty())) {
                // Case 1:views is null or empty and clickUrl is not null or empty
                if (view is ViewGroup) {
                    for (i in 0..<view.childCount) {
                        // This shadows the outer view parameter inside the loop.
                        val view = view.getChildAt(i)
                        view.setOnClickListener { v1: View? ->
                            Logger.logger.info("${adView?.adSpotId}: onClick list of viewgroup1: $v1")
                            fireNativeClick()
                        }
                    }
                } else {
                    view.setOnClickListener { v1: View? ->
                        Logger.logger.info("${adView?.adSpotId}: onClick list of viewgroup2= $v1")
                        fireNativeClick()
                    }
                }
            } else if (views != null && views.isNotEmpty()) {
                // Case 2:views is not null or empty and clickUrl is not null or empty
                if (!(clickUrl.isNullOrEmpty())) {
                    val viewSize: Int = views.size

                    // Every given view must be found by id inside the click view. The first miss
                    // sets viewMatchState to 0 and stops the check, for example views [a, b] with
                    // only a inside gives 0 and no listeners.
                    for (i in 0..<viewSize) {
                        if (view.findViewById<View?>(views[i].id) == null) {
                            viewMatchState = 0
                            break
                        } else {
                            viewMatchState = 1
                        }
                    }
                    if (viewMatchState == 1) {
                        for (i in 0..<viewSize) {
                            views[i].setOnClickListener { v: View ->
                                fireNativeClick()
                            }
                        }
                    } else {
                        Logger.logger.info("${adView?.adSpotId}: Invalid view provided for registering click")
                    }
                }
            }
        } catch (e: Exception) {
            Logger.logger.error(AdUtils.stackTraceOf(e))
        }
    }

    /**
     * Treats a key as a click when its code equals the value from getRequestedDuration. A null
     * value or -1 disables this, and other keys return false so the event is passed on.
     */
    private fun handleDPadKey(keyCode: Int): Boolean {
        Logger.logger.info("Inside applyDPadKeyListener key clicked: $keyCode")
        if (adController?.getRequestedDuration() != null && adController?.getRequestedDuration() != -1) {
            if (keyCode == adController?.getRequestedDuration()
            ) {
                Logger.logger.info("handling click as valid key pressed")
                fireNativeClick()
                return true
            }
        }
        Logger.logger.info("Inside applyDPadKeyListener key clicked: returning false: " + adController?.getRequestedDuration())
        return false
    }

    /**
     * Sends one click tracker URL after macro replacement. It does nothing without a context, a
     * non-empty URL and a known ad type.
     */
    private fun reportClick(value: String?) {
        val ctx = context
        if (ctx != null && value != null && !TextUtils.isEmpty(value)) {
            if (adView?.adType != null) {
                var adSize: String? = ""
                // The size macro gets "WxH" only when adSize has exactly two entries. Otherwise it
                // gets an empty string.
                if (this@NativeAdTracker.adSize != null && this@NativeAdTracker.adSize?.size == 2) {
                    adSize =
                        this@NativeAdTracker.adSize?.get(0)
                            .toString() + "x" + this@NativeAdTracker.adSize?.get(1)
                            .toString()
                }
                val clickString: String? =
                    AdUtils.replaceMacros(
                        ctx,
                        value,
                        this@NativeAdTracker.adUnitId,
                        this@NativeAdTracker.ccb,
                        this@NativeAdTracker.requestId,
                        this@NativeAdTracker.requestParams,
                        this@NativeAdTracker.customParams,
                        null,
                        adView?.adType,
                        adSize,
                        1,
                        false,
                        adView?.packageName,
                        adController?.getClickId(null),
                        adView,
                        true /*is click report */
                    )
                // The !! holds, because the adType check above already required a non-null ad
                // view.
                Logger.logger.info("${adView!!.adSpotId}: Reporting click to server.Click url = $clickString")

                val fireClick = NetworkRequest2(ctx)
                fireClick.send(
                    0,
                    clickString?.trim { it <= ' ' },
                    null,
                    null,
                    0,
                    null,
                    adView?.isUsingVolley(),
                    true
                )
            }
        }
    }

    /**
     * Sends one impression URL after macro replacement, with the click-report flag false.
     * registerToServer only chooses the log message. The request sent is the same either way.
     */
    private fun fireImpression(
        value: String?,
        registerToServer: Boolean,
    ) {
        Logger.logger.info("${adView?.adSpotId}: Inside makeImpressionRequest()")
        val ctx: Context? = context
        // Unlike reportClick, this needs a non-null ad view but not a known ad type.
        if (ctx != null && adView != null && value != null && !TextUtils.isEmpty(value)) {
            var adSize: String? = ""
            if (this@NativeAdTracker.adSize != null && this@NativeAdTracker.adSize?.size == 2) {
                adSize =
                    this@NativeAdTracker.adSize?.get(0)
                        .toString() + "x" + this@NativeAdTracker.adSize?.get(1)
                        .toString()
            }
            val impressionString: String? =
                AdUtils.replaceMacros(
                    ctx,
                    value,
                    this@NativeAdTracker.adUnitId,
                    this@NativeAdTracker.ccb,
                    this@NativeAdTracker.requestId,
                    this@NativeAdTracker.requestParams,
                    this@NativeAdTracker.customParams,
                    null,
                    adView?.adType,
                    adSize,
                    1,
                    false,
                    adView?.packageName,
                    adController?.getClickId(null),
                    adView,
                    false /*is click report */
                )
            if (registerToServer) {
                Logger.logger.info("${adView?.adSpotId}: Informing impression to server.Impression url = $impressionString")
            } else {
                Logger.logger.info("viewableImpression timer Impression url fired: $impressionString")
            }

            val fireImpression = NetworkRequest2(ctx)
            fireImpression.send(
                0,
                impressionString?.trim { it <= ' ' },
                null,
                null,
                0,
                null,
                adView?.isUsingVolley(),
                true
            )
        } else {
            Logger.logger.info("${adView?.adSpotId}: Context or AdView is null or no urls available to fire for impression")
        }
    }

    /**
     * Sends the timed impression URLs the same way as fireImpressions, sharing the same sent-URL
     * map. It does not add to the fcap count or set impressionFired.
     */
    fun fireTimedImpressions() {
        try {
            val viewableImpression_jsonArray: JSONArray? = adResponse?.getTimedImpressionUrls()

            if (viewableImpression_jsonArray != null && viewableImpression_jsonArray.length() > 0) {
                val len: Int = viewableImpression_jsonArray.length()
                for (i in 0 until len) {
                    val value = viewableImpression_jsonArray.getString(i)
                    if (impressionUrlsFired?.containsKey(value) == false) {
                        impressionUrlsFired?.put(value, true)
                        fireImpression(
                            value,
                            false
                        )

                        EventLogger.logEvent(
                            context, "TS: " +
                                    SimpleDateFormat(
                                        "dd-MM-yyyy HH:mm:ss.SSS", Locale.getDefault()
                                    ).format(Date()) + " | "
                                    + "AdvID: " + adController?.getPrimaryMacroValue() + " | "
                                    + "SubscriberID: " + adController?.getSecondaryMacroValue() + " | "
                                    + "Adspot:" + adView?.adSpotId + " | "
                                    + "event: IMP_FIRED | ccb: " + ccb
                        )
                    } else {
                        Logger.logger.info("${adView?.adSpotId}:viewable impression URL already registered")
                    }
                }
            }
        } catch (e: Exception) {
            AdUtils.stackTraceOf(e)
        }
    }

    /** The tracker hears the container's scroll changes (onScrollChanged), once however often it is attached. */
    fun attachVisibilityObserver(group: ViewGroup?) {
        unbindContainer(group)
        group?.viewTreeObserver?.addOnScrollChangedListener(this)
    }

    /**
     * Removing the listener when it was never added has no effect, so this is also called on
     * containers that were never bound.
     */
    private fun unbindContainer(group: ViewGroup?) {
        group?.viewTreeObserver?.removeOnScrollChangedListener(this)
    }

    /**
     * The new response is used by every later field read and fire call. The sent-URL maps are not
     * reset.
     */
    fun setAdResponse(adResponse: AdCache?) {
        this.adResponse = adResponse
    }

    /**
     * Setting the ad view lets the controller's event callbacks and the refresh thread start
     * acting.
     */
    fun setAdView(adView: JioAdView?) {
        this.adView = adView
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class ViewIdNames {
        /**
         * The private setters limit writes to this companion. Readers outside it, such as Holder,
         * only get the fixed names.
         */
        companion object {
            val xrayIconLayout: String? = "XrayIconLayout"
            var nativeCustomImageLayout: String? = "NativeCustomImageLayout"
                private set
            var nativeIconLayout: String? = "NativeIconLayout"
                private set
            var nativeTitle: String? = "NativeTitle"
                private set
            var nativeDescription: String? = "NativeDescription"
                private set
            var nativeCta: String? = "NativeCTA"
                private set
            var nativeDescription2: String? = "NativeDescription2"
                private set
            var rating: String? = "Rating"
                private set
            var downloads: String? = "Downloads"
                private set
            var salePrice: String? = "SalePrice"
                private set
            var likes: String? = "Likes"
                private set
            var price: String? = "Price"
                private set
            var discount: String? = "Discount"
                private set
            var phone: String? = "Phone"
                private set
            var address: String? = "Address"
                private set
            var displayUrl: String? = "DisplayUrl"
                private set
            var nativeMediaLayout: String? = "NativeMediaLayout"
                private set
            var adSource: String? = "AdSource"
                private set
            private var jioSponsored: String? = "JioSponsored"
            private val exoPlayer: String? = "ExoPlayer"
            private var nativeAdChoice: String? = "NativeAdchoice"
            var nativeAdSkipElement: String? = "NativeAdSkipElement"
                private set
            var nativeAdSkipElementFocused: Any? = "NativeAdSkipElementFocused"
                private set
            private var videoAdSkipElement: String? = "VideoAdSkipElement"
            private var videoAdSkipElementFocused: String? = "VideoAdSkipElementFocused"

            /** The tags the SDK's layouts give their views, as the renderers look them up. */
            val holder = Holder
        }
    }

    /**
     * Some tags are fixed literals here. The rest delegate to ViewIdNames, so both stay in step.
     */
    object Holder {
        fun getCloseAdTag() = "CloseAd"
        fun getSkipAdTag() = "SkipAd"
        fun title() = ViewIdNames.nativeTitle
        fun description() = ViewIdNames.nativeDescription
        fun cta() = ViewIdNames.nativeCta
        fun iconLayout() = ViewIdNames.nativeIconLayout
        fun mediaLayout() = ViewIdNames.nativeMediaLayout
        fun customImageLayout() = ViewIdNames.nativeCustomImageLayout
        fun rating() = ViewIdNames.rating
        fun priceText() = ViewIdNames.price
        fun discount() = ViewIdNames.discount
        fun xrayIconLayout() = ViewIdNames.xrayIconLayout
        fun displayUrl() = ViewIdNames.displayUrl
        fun downloadCount() = ViewIdNames.downloads
        fun likeCount() = ViewIdNames.likes
        fun advertiseName() = "AdvertiserName"
        fun publisherRating() = "PublisherRating"
        fun subscriberCount() = "SubscriberCount"
        fun disclaimer() = "Disclaimer"
    }

    /**
     * Passes its arguments unchanged to a new GifLoadRequest.
     */
    fun createImageRequest(s: String?, view: View?, width: Int, height: Int, isMutedInitially: Boolean): GifLoadRequest {
        return GifLoadRequest(s, view, width, height, isMutedInitially)
    }

}
