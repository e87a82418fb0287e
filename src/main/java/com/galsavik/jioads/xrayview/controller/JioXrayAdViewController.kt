/*
 * Parses an ad response into a list of ads, shows them inside the ad view as one scrolling
 * RecyclerView, and sends impression and click tracker requests for them. loadAds parses the
 * response, may start media caching, then posts renderAd to the main thread. renderAd builds the
 * adapter and list: a horizontal list in portrait, a vertical list in landscape. showSeeAll
 * switches that same RecyclerView to a grid inside a supplied container, and resetLayout and
 * refreshLayout re-apply the layout. Tracker URLs share one state map: 0 is sent and pending, 1 is
 * succeeded, 2 is failed. A URL is sent again only when it is absent from the map or its last
 * attempt failed.
 */
package com.galsavik.jioads.xrayview.controller

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ads.media.cache.MediaDownloader
import ads.media.cache.NetworkRequest2
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.adinterfaces.JioAds
import com.galsavik.jioads.network.NetworkTaskListener
import core.AdController
import reporting.ErrorReport
import app.logging.AdUtils
import app.logging.Logger
import ads.nativead2.GifLoadRequest
import com.galsavik.digitalsignageTv.R
import ads.response.AdData2
import ads.response.AdResponseParser
import ads.response.XrayItemAdapter

class JioXrayAdViewController(
    private var adView: JioAdView?,
    private var context: Context?,
    private val adViewListener: AdController?,
    private val adSize: IntArray?
) {

    /**
     * Replaced on each loadAds. Its indices are assumed to match adapter positions, because
     * trackers look up ads by scroll position.
     */
    private var adList: ArrayList<AdData2> = ArrayList()
    /**
     * Set only by renderAd, to the size of the rendered list.
     */
    var adCount = 0
        private set
    /**
     * Set by renderAd and showSeeAll and cleared by removeAd, so removeAd acts at most once per
     * showing.
     */
    private var adShown = false
    private var defaultText = ""
    private var recyclerView: RecyclerView? = null
    private val appContext = context
    /**
     * Maps each tracker URL, impression or click, to 0, 1 or 2. It is never cleared here, so
     * states carry over between loadAds calls.
     */
    private var trackerStates: HashMap<String, Int>? = HashMap()
    /**
     * Keyed by media key. cacheMedia reads each request's source name from it.
     */
    private var mediaMap: HashMap<String, GifLoadRequest> = HashMap()
    /**
     * Remembered by showSeeAll so resetLayout can empty the container later.
     */
    private var seeAllContainer: ViewGroup? = null
    /**
     * Set in loadAds, refreshLayout and resetLayout, so trackVisibleItems measures along the axis
     * the list currently scrolls, including after a rotation.
     */
    private var cachedOrientation = 0
    /**
     * True while the grid is shown. It makes trackVisibleItems measure height whatever the
     * orientation.
     */
    private var seeAllMode = false

    /**
     * These three values are read once, when the controller is built, and then used in every macro
     * replacement.
     */
    private val adSpotId = adView?.adSpotId
    private val clientId = adViewListener?.getClientId()
    private val partnerId = adViewListener?.getPartnerId()
    private val emptyValue = ""

    /**
     * getLocalVisibleRect returns false for a view that is entirely off screen, which gives 0.
     * Example: measured height 200 with 120 visible gives 60.0. Doubles are used, so a zero
     * measured height yields NaN or Infinity rather than an exception.
     */
    private fun visibleHeightPercent(view: View): Double {
        val rect = Rect()
        val visible: Boolean = view.getLocalVisibleRect(rect)
        val height: Double = view.getMeasuredHeight().toDouble()
        val visibleHeight: Double = rect.height().toDouble()
        return if (visible) {
            visibleHeight / height * 100
        } else 0.0
    }

    /**
     * Same calculation along the width. Example: width 300 with 100 visible gives about 33.3,
     * which is below the firing threshold.
     */
    private fun visibleWidthPercent(view: View): Double {
        val rect = Rect()
        val visible = view.getLocalVisibleRect(rect)
        val width = view.measuredWidth.toDouble()
        val visibleWidth = rect.width().toDouble()
        return if (visible) {
            visibleWidth / width * 100
        } else 0.0
    }

    // Scroll listener for horizontal layout
    private val linearScrollListener = object : RecyclerView.OnScrollListener() {
        // Checks each position from the first to the last visible one. With an empty list both
        // positions are -1, findViewByPosition(-1) returns null, and nothing fires.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            // A null listener makes this comparison false as well, so no tracking happens without
            // a live listener.
            if (adViewListener?.isDestroyed() == false) {
                val linearLayoutManager = recyclerView.getLayoutManager() as LinearLayoutManager
                val firstVisible: Int = linearLayoutManager.findFirstVisibleItemPosition()
                val lastVisible: Int =
                    linearLayoutManager.findLastVisibleItemPosition()
                val view = Rect()
                recyclerView.getGlobalVisibleRect(view)
                for (i in firstVisible..lastVisible) {
                    trackVisibleItems(i, linearLayoutManager)
                }
            }
        }
    }

    // Scroll listener for the grid (see all) layout
    private val gridScrollListener = object : RecyclerView.OnScrollListener() {
        // GridLayoutManager extends LinearLayoutManager, so either cast gives the
        // find*VisibleItemPosition methods.
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            if (adViewListener?.isDestroyed() == false) {
                val linearLayoutManager: LinearLayoutManager
                linearLayoutManager = if (recyclerView.layoutManager is GridLayoutManager) {
                    recyclerView.layoutManager as GridLayoutManager
                } else {
                    recyclerView.layoutManager as LinearLayoutManager
                }
                val firstVisible: Int = linearLayoutManager.findFirstVisibleItemPosition()
                val lastVisible: Int =
                    linearLayoutManager.findLastVisibleItemPosition()
                val view = Rect()
                recyclerView.getGlobalVisibleRect(view)
                for (i in firstVisible..lastVisible) {
                    trackVisibleItems(i, linearLayoutManager)
                }
            }
        }
    }

    /**
     * Sends impression trackers for the ad at position i once more than half of its view is on
     * screen. In grid mode, or in landscape, height is measured, because both scroll vertically.
     * In portrait, width is measured. Example: portrait, item 300 wide with 180 visible is 60%, so
     * its trackers fire.
     */
    private fun trackVisibleItems(i: Int, linearLayoutManager: RecyclerView.LayoutManager) {
        val view = linearLayoutManager.findViewByPosition(i)
        if (view != null) {
            val visibleVisibilityPercent: Double = if (seeAllMode) {
                visibleHeightPercent(view)
            } else {
                if (cachedOrientation == Configuration.ORIENTATION_PORTRAIT) {
                    visibleWidthPercent(view)
                } else {
                    visibleHeightPercent(view)
                }
            }
            // The comparison is strict, so an item exactly 50% visible does not fire.
            if (visibleVisibilityPercent > 50) {
                val adModel = adList[i]
                for (url in adModel.getImpressionUrls()) {
                    // State 2 is reset to 0 and sent again. An absent URL is marked 0 and then
                    // sent. States 0 and 1 are skipped. Marking 0 before sending stops later
                    // scroll events from resending while the request is pending.
                    if (trackerStates?.get(url) == 2) {  //failed earlier
                        //fire again
                        trackerStates?.put(url, 0)
                        reportImpression(url, i)
                    } else if (null != trackerStates && !trackerStates!!.containsKey(
                            url
                        )
                    ) {
                        //fire
                        trackerStates?.put(url, 0)
                        reportImpression(url, i)
                    }
                }
            }
        }
    }

    /**
     * Runs on the main thread, posted by loadAds. onLayoutUpdated is called first, even when the
     * list is empty. Each call inflates a fresh RecyclerView and replaces the ad view's children
     * with it.
     */
    private fun renderAd(layoutId: Int?) {
        adViewListener?.onLayoutUpdated()
        if (adList.size > 0 && (appContext != null)) {
            adCount = adList.size
            Logger.debug("Ad size is $adCount")
            // Index 0 is the width and index 1 the height. The portrait layout manager applies
            // width with !!, so portrait rendering needs a non-null adSize.
            val width = adSize?.get(0)
            val height = adSize?.get(1)
            Logger.debug("Ad cached, rendering started, width = $width, height = $height")
            // Click trackers follow the same 0/1/2 scheme as impressions. A URL in state 0 or 1 is
            // logged instead of being resent.
            val adViewClickListener = object : XrayItemAdapter.XrayItemClickListener {
                override fun onItemClick(prismAdModel: AdData2, pos: Int) {
                    for (clickUrl in prismAdModel.getClickTrackers()) {
                        if (null != trackerStates && trackerStates?.containsKey(clickUrl) == true && trackerStates?.get(
                                clickUrl
                            ) == 2
                        ) {  //failed earlier
                            //fire again
                            trackerStates?.put(clickUrl, 0)
                            reportClick(clickUrl, pos)
                        } else if (null != trackerStates && !trackerStates!!.containsKey(
                                clickUrl
                            )
                        ) {
                            //fire
                            trackerStates?.put(clickUrl, 0)
                            reportClick(clickUrl, pos)
                        } else {
                            Logger.error("click tracker already fired")
                        }
                    }
                }
            }
            // The same check is passed to getColumnCount in showSeeAll and refreshLayout.
            val landscapeEnabled = AdUtils.isPackageInstalled(context, "com.galsavik.web", 4)
            val adapter = XrayItemAdapter(
                adList,
                appContext!!,
                layoutId,
                adView,
                adViewListener,
                adViewClickListener,
                width,
                height,
                landscapeEnabled
            )
            val inflater = LayoutInflater.from(context)
            // The view is inflated with no root, and the layout params set below replace the ones
            // from the XML.
            recyclerView = inflater.inflate(R.layout.jw_prism_ad_view, null, false) as RecyclerView
            adView?.removeAllViews()
            // Emptying the parent also detaches adView itself from that parent.
            if (adView?.parent != null) {
                val parentView = adView?.parent as ViewGroup
                parentView.removeAllViews()
            }
            val lp: RelativeLayout.LayoutParams
            // The axis chosen here matches the axis trackVisibleItems measures through
            // cachedOrientation. appContext and context are the same object at construction.
            if (appContext.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
                recyclerView?.setLayoutManager(object :
                    LinearLayoutManager(appContext, RecyclerView.HORIZONTAL, false) {
                    // Every item takes the configured ad width
                    override fun checkLayoutParams(lp: RecyclerView.LayoutParams?): Boolean {
                        lp?.width = width!!
                        return true
                    }
                })
                lp = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                recyclerView?.setLayoutParams(lp)
            } else {
                lp = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                recyclerView?.setLayoutManager(
                    LinearLayoutManager(appContext, RecyclerView.VERTICAL, false)
                )
                recyclerView?.setLayoutParams(lp)
            }
            recyclerView?.setAdapter(adapter)
            // Runs 100 ms later. It focuses the first child and sends a focus accessibility event.
            // If no child exists yet, getChildAt returns null and nothing happens.
            recyclerView?.postDelayed({
                recyclerView?.getChildAt(0)?.requestFocus()
                recyclerView?.getChildAt(0)
                    ?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            }, 100)
            // showSeeAll removes this listener and adds the grid listener.
            recyclerView?.addOnScrollListener(linearScrollListener)

            //add background to list
            if (AdUtils.getDeviceType(context) == 4) {
                adView?.setBackgroundColor(Color.parseColor("#353535"))
            } else {
                when (appContext.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_NIGHT_MASK)) {
                    Configuration.UI_MODE_NIGHT_NO -> adView?.setBackgroundColor(Color.parseColor("#F5F5F5"))
                    Configuration.UI_MODE_NIGHT_YES -> adView?.setBackgroundColor(Color.parseColor("#353535"))
                    Configuration.UI_MODE_NIGHT_UNDEFINED -> adView?.setBackgroundColor(
                        Color.parseColor(
                            "#F5F5F5"
                        )
                    )
                }
            }
            adView?.setBackgroundColor(0)
            adView?.addView(recyclerView)
            // Lets removeAd take effect.
            adShown = true
        } else {
            // Reached when the list is empty or appContext is null.
            Logger.error("Ad is not cached")
        }
    }

    /**
     * Sends one click tracker for the ad at pos, but only when adView reports an ad type. The ccb
     * string is generated once per ad and stored on the model, so later clicks and impressions for
     * that ad reuse it. The URL's macros are filled in and the request is sent. The callback then
     * records state 1 or 2.
     */
    private fun reportClick(
        clickUrl: String?,
        pos: Int
    ) {
        if (appContext != null && clickUrl != null && !TextUtils.isEmpty(clickUrl)) {
            if (adView?.adType != null) {
                val model = adList[pos]
                val ccbString: String
                if (TextUtils.isEmpty(model.ccbString)) {
                    ccbString = AdUtils.getCcbString(context, adSpotId)
                    model.ccbString = ccbString
                    adList[pos] = model
                } else {
                    ccbString = model.ccbString
                }
                val clickParams = AdUtils.replaceMacros(
                    appContext!!,
                    clickUrl,
                    adSpotId,
                    ccbString,
                    partnerId,
                    clientId,
                    null, null,
                    adView?.adType, "",
                    1, false,
                    adView?.packageName, "1", adView, true
                )
                Logger.debug("${adView!!.adSpotId}: Reporting click to server.Click url = $clickParams")
                val networkRequest = NetworkRequest2(appContext!!)
                // Strips leading and trailing characters at or below a space, which includes
                // control characters.
                val finalClickUrl = clickParams?.trim { it <= ' ' }
                networkRequest.send(
                    0,
                    finalClickUrl,
                    null,
                    null,
                    0,
                    object : NetworkTaskListener {

                        // After destroy, the state stays at 0, so this URL is never retried.
                        override fun onSuccess(response: String?, headerFields: Map<String, String>?) {
                            if (adViewListener != null &&
                                adViewListener?.isDestroyed() == false
                            ) {
                                trackerStates?.put(clickUrl, 1)
                            }
                        }

                        // State 2 lets the next click on the ad resend this URL.
                        override fun onError(errorCode: Int, errorReason: Any?) {
                            if (adViewListener != null &&
                                adViewListener?.isDestroyed() == false
                            ) {
                                trackerStates?.put(clickUrl, 2)
                            }

                        }

                    },
                    adView?.isUsingVolley(), true
                )
            }
        }
    }

    /**
     * Builds a key-to-source-name map, skipping null requests, and starts an image download that
     * reports to MediaCacheListener. It does nothing once the listener is destroyed or null.
     */
    private fun cacheMedia(mediaMap: HashMap<String, GifLoadRequest>) {
        if (adViewListener?.isDestroyed() == false) {

            val urls: MutableMap<String, String> = HashMap()
            for (key in mediaMap.keys) {
                val request: GifLoadRequest? = mediaMap[key]
                if (null != request) {
                    urls[key] = request.getSourceName()
                }
            }
            val downloader = MediaDownloader(
                appContext!!,
                urls,
                "",
                "",
                true,
                JioAds.MediaType.IMAGE,
                MediaCacheListener(),
                true,
                ""
            )
            downloader.start()
        }
    }

    /**
     * Works like reportClick, but also passes adView metadata and the resolved ad id, with the
     * final flag false. It does not require an ad type. The ccb string is shared with clicks
     * through the model.
     */
    private fun reportImpression(url: String, pos: Int) {
        if (appContext != null && !TextUtils.isEmpty(url)) {
            val model = adList[pos]
            val ccbString: String
            if (TextUtils.isEmpty(model.ccbString)) {
                ccbString = AdUtils.getCcbString(context, adSpotId)
                model.ccbString = ccbString
                adList[pos] = model
            } else {
                ccbString = model.ccbString
            }
            val impressionParams = AdUtils.replaceMacros(
                appContext,
                url,
                adSpotId,
                ccbString,
                partnerId,
                clientId,
                adView?.metaData, null,
                adView?.adType, "",
                1, false,
                adView?.packageName, adViewListener?.resolveAdId(adView?.getAdId()),
                adView, false
            )
            Logger.debug("${adView!!.adSpotId}: Informing impression to server.Impression url = $impressionParams")
            val networkRequest = NetworkRequest2(appContext)
            val finalImpressionUrl = impressionParams?.trim { it <= ' ' }
            // A success records 1, so the URL is never resent. An error records 2, so the next
            // time the item is more than half visible the URL is sent again.
            networkRequest.send(
                0,
                finalImpressionUrl, null, null, 0,
                object : NetworkTaskListener {

                    override fun onSuccess(response: String?, headerFields: Map<String, String>?) {
                        if (adViewListener != null &&
                            adViewListener?.isDestroyed() == false
                        ) {
                            Logger.debug("Impression Url success")
                            trackerStates?.put(
                                url,
                                1
                            )
                        }
                    }

                    override fun onError(errorCode: Int, errorReason: Any?) {

                        if (adViewListener != null &&
                            adViewListener?.isDestroyed() == false
                        ) {
                            Logger.debug("Impression Url failed")
                            trackerStates?.put(
                                url,
                                2
                            )
                        }
                    }

                },
                adView?.isUsingVolley(), true
            )
        }
    }

    /**
     * context must be an Activity, or the cast throws ClassCastException. In grid mode only the
     * column count is recomputed, and the container is left as it is. Otherwise the linear axis is
     * chosen again and the RecyclerView is put back into adView.
     */
    fun refreshLayout() {
        val orientation: Int = (context as Activity).resources.configuration.orientation
        cachedOrientation = orientation
        var lp: RelativeLayout.LayoutParams? = null
        if (seeAllMode) {
            // Checks the orientation of the screen
            val spanCount = AdUtils.getColumnCount(
                (context as Activity),
                adSize?.get(0)!!,
                AdUtils.isPackageInstalled(context, "com.galsavik.web", 4)
            )
            Logger.debug("Count of columns $spanCount")
            // Both branches are the same. getColumnCount adapts the column count to the current
            // orientation.
            when (orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> {
                    recyclerView?.setLayoutManager(GridLayoutManager(context, spanCount))
                }
                Configuration.ORIENTATION_PORTRAIT -> {
                    recyclerView?.setLayoutManager(GridLayoutManager(context, spanCount))
                }
            }
        } else {
            when (orientation) {
                Configuration.ORIENTATION_LANDSCAPE -> {
                    recyclerView?.setLayoutManager(
                        LinearLayoutManager(
                            context, RecyclerView.VERTICAL, false
                        )
                    )
                    lp = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
                Configuration.ORIENTATION_PORTRAIT -> {
                    recyclerView?.setLayoutManager(
                        LinearLayoutManager(
                            context,
                            RecyclerView.HORIZONTAL,
                            false
                        )
                    )
                    lp = RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            }
            recyclerView?.setLayoutParams(lp)
            // Views are removed before addView, because addView throws IllegalStateException for a
            // child that still has a parent.
            if (adView?.parent != null) {
                val parentView: ViewGroup = adView?.parent as ViewGroup
                parentView.removeAllViews()
            }
            adView?.removeAllViews()
            adView?.addView(recyclerView)
            adViewListener?.onLayoutUpdated()
        }
    }

    /**
     * Entry point. It resets grid mode and caches the orientation before parsing. With ads, it may
     * start caching and posts rendering to the main looper. With none, it reports a no-fill error
     * through adFailedToLoad and renders nothing.
     */
    fun loadAds(adResponse: String?, layoutId: Int?) {
        if (adViewListener?.isDestroyed() == false) {
            seeAllMode = false
            cachedOrientation = (context as Activity).resources.configuration.orientation
            // parseAds returns the ad list together with its media map, destructured here.
            val (list, map) = AdResponseParser.Companion(null).parseAds(adResponse, adSize)
            adList = list
            mediaMap = map
            if (list.size > 0) {
                if (adView?.isPrismMediaCachingEnabled() == true) {
                    cacheMedia(mediaMap)
                }
                // Posting defers rendering until after the current message, even when loadAds is
                // already on the main thread.
                Handler(Looper.getMainLooper()).post {
                    renderAd(layoutId)
                }
            } else {
                Logger.error("No Ad in inventory")
                val error = JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NOFILL)
                error.setErrorDescription(
                    "No Ad in Inventory"
                )
                adView?.adFailedToLoad(
                    error,
                    false,
                    ErrorReport.ErrorPriority.LOW,
                    "",
                    "loadPrism",
                    "JioXrayAdViewController"
                )
            }
        }
    }

    /**
     * Does nothing unless an ad is showing. Otherwise it clears the ad view and reports onAdClosed
     * once.
     */
    fun removeAd() {
        if (adShown) {
            adShown = false
            adView?.removeAllViews()
            adViewListener?.onAdClosed(false, false)
        } else {
            Logger.error("Ad not cached")
        }
    }

    /**
     * Returns to the linear list for the current orientation and leaves grid mode. Emptying the
     * see-all container also detaches adView from it.
     */
    fun resetLayout() {
        val lp: RelativeLayout.LayoutParams
        if (appContext?.getResources()
                ?.getConfiguration()?.orientation == Configuration.ORIENTATION_PORTRAIT
        ) {
            cachedOrientation = Configuration.ORIENTATION_PORTRAIT
            recyclerView?.setLayoutManager(
                LinearLayoutManager(appContext, RecyclerView.HORIZONTAL, false)
            )
            lp = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            recyclerView?.setLayoutParams(lp)
        } else {
            cachedOrientation = Configuration.ORIENTATION_LANDSCAPE
            lp = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            recyclerView?.setLayoutManager(
                LinearLayoutManager(appContext, RecyclerView.VERTICAL, false)
            )
            recyclerView?.setLayoutParams(lp)
        }
        seeAllMode = false
        seeAllContainer?.removeAllViews()
        adViewListener?.onLayoutUpdated()
    }

    /**
     * Switches the RecyclerView built by renderAd to a grid and moves adView into the given
     * container. Without a prior render, recyclerView is null and the calls on it do nothing.
     */
    fun showSeeAll(parent: View?, type: Int, layoutId: Int) {
        // A null listener also returns here, because null != false is true.
        if (null == context || adViewListener?.isDestroyed() != false) {
            Logger.error("Context is empty")
            return
        }
        if (adList.isNotEmpty()) {
            seeAllMode = true
            recyclerView?.setNestedScrollingEnabled(false)

            recyclerView?.removeOnScrollListener(linearScrollListener)
            recyclerView?.addOnScrollListener(gridScrollListener)
            val manager = GridLayoutManager(
                appContext,
                AdUtils.getColumnCount(
                    (context as Activity),
                    adSize?.get(0)!!,
                    AdUtils.isPackageInstalled(context, "com.galsavik.web", 4)
                )
            )
            recyclerView?.setLayoutManager(manager)
            recyclerView?.postDelayed({
                recyclerView?.getChildAt(0)?.requestFocus()
                recyclerView?.getChildAt(0)
                    ?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            }, 100)
            adShown = true
            // A parent that is not a ViewGroup throws ClassCastException here.
            val container = parent as ViewGroup?
            seeAllContainer = container
            if (container != null) {
                container.removeAllViews()
                if (recyclerView?.getLayoutParams() is RelativeLayout.LayoutParams) {
                    val lp: RelativeLayout.LayoutParams?
                    lp = recyclerView?.getLayoutParams() as RelativeLayout.LayoutParams
                    lp.addRule(RelativeLayout.CENTER_IN_PARENT, -1)
                } else if (recyclerView?.getLayoutParams() is FrameLayout.LayoutParams) {
                    val lp: FrameLayout.LayoutParams
                    lp = recyclerView?.getLayoutParams() as FrameLayout.LayoutParams
                    lp.gravity = Gravity.CENTER_HORIZONTAL
                }
                // New wrap-content RelativeLayout params replace whatever the RecyclerView had
                // before.
                val lp = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                recyclerView?.setLayoutParams(lp)
                adView?.setGravity(Gravity.CENTER)
                // addView requires adView to have no parent. renderAd and refreshLayout detach it
                // by emptying its parent.
                seeAllContainer?.addView(adView)
                adViewListener?.onSeeAllOpened(adView)
            } else {
                Logger.error("See All container is null")
            }
        } else {
            Logger.error("Ad List is empty")
        }
    }
}
