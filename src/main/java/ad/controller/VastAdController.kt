package ad.controller

import ads.media.cache.NetworkRequest2
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.logging.AdUtils
import app.logging.Logger
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.util.Constants
import model.TrackerItem
import vast.VastCreative
import vast.VastModel

/**
 * A VAST video ad as its renderer plays it: the ad's tracks (one per ad of the VAST, each with its
 * media file, trackers, clicks, skip offset and error URL), the clicks it handles, and the events
 * the renderer reports, which reach the app through the ad's JioAdViewController.
 */
class VastAdController(private val controller: JioAdViewController, private var adView: JioAdView?, vast: VastModel) {
    private val ads = vast.creatives.filter { it.inline != null }
    private val completedAds = mutableSetOf<String>()
    private var skipped = false
    private var loopCount = 0

    fun getAdView(): JioAdView? = adView

    /** One row a track: 0 its media file, 2 its ad id, 9 whether a mediation ad plays it, 11 that ad's skip seconds. */
    fun getTrackList(): List<Array<Any?>> = ads.mapIndexed { index, ad ->
        arrayOfNulls<Any?>(12).apply {
            this[0] = mediaFile(ad)?.url
            this[2] = adId(ad, index)
            this[9] = "false"
            this[11] = "-1"
        }
    }

    private fun adId(ad: VastCreative, index: Int) = ad.id ?: "ad-$index"

    private fun ad(adId: String?) = ads.filterIndexed { index, ad -> adId(ad, index) == adId }.firstOrNull()

    /** The ad's first media file a player plays, progressive before streaming. */
    private fun mediaFile(ad: VastCreative) = ad.inline?.mediaFiles.orEmpty()
        .filter { Constants.SupportedMimeTypes.values().any { type -> type.value == it.type } }
        .sortedBy { it.delivery == Constants.DELIVERY_TYPE.DELIVERY_STREAMING }.firstOrNull()

    fun getVideoUrl(track: Int): String? = ads.getOrNull(track)?.let { mediaFile(it)?.url }

    fun getVideoUrls(): ArrayList<String> = ArrayList(ads.mapNotNull { mediaFile(it)?.url })

    /** The track's VAST error URL, which the players and renderer report media errors to. */
    fun getTrackingUrl(track: Int): String? = ads.getOrNull(track)?.let { it.inline?.errorUrl ?: it.wrapper?.errorUrl }

    fun getTrackingUrls(event: String, adId: String?): ArrayList<String> = ArrayList(ad(adId)?.trackers(event).orEmpty())

    fun getImpressionUrls(adId: String?): List<String>? = ad(adId)?.impressions

    fun getCompanionTrackers(adId: String?): List<TrackerItem> = ad(adId)?.companionTrackers.orEmpty()

    /** Shows the ad's companion, when it has one, in the ad's layout. */
    fun showCompanion(adId: String?) = ad(adId)?.inline?.companion?.let { controller.showCompanion(it) }

    /** "audio" or "video", by the MIME type of the media file at mediaUrl. */
    fun getMediaType(mediaUrl: String): String? = ads.flatMap { it.inline?.mediaFiles.orEmpty() }
        .firstOrNull { it.url == mediaUrl }?.let { if (it.type.orEmpty().startsWith("audio")) "audio" else "video" }

    fun getClickThroughUrl(adId: String?): String? = ad(adId)?.inline?.clickThrough

    fun getClickTrackingUrl(adId: String?): String? = ad(adId)?.clickTrackings?.firstOrNull()

    /** The click-through and click trackers of the ad whose media file is mediaUrl. */
    fun getVastClickUrl(mediaUrl: String?): String? = ads.firstOrNull { mediaFile(it)?.url == mediaUrl }?.inline?.clickThrough

    fun getVastClickTrackers(mediaUrl: String?): List<String>? = ads.firstOrNull { mediaFile(it)?.url == mediaUrl }?.clickTrackings

    fun getNonLinearClickThroughUrl(adId: String?): String? = ad(adId)?.inline?.nonLinearClickThrough

    fun getSkipOffset(adId: String?): String? = ad(adId)?.inline?.skipOffset

    fun getVideoDuration(adId: String?): String? = ad(adId)?.inline?.duration

    /** A programmatic ad's bid; the ad server's VAST ads have none. */
    fun getBidId(): String? = null

    fun getAdData(): VastCreative? = ads.firstOrNull()

    /** Seconds before a pod may be skipped: the ad server's skd header. */
    fun getPodSkipDuration(): Number = controller.getResponseHeaderInt(Constants.ResponseHeaderKeys.Jio_SKIP_DURATION) ?: 0

    /** Seconds of all tracks, and of those played to their end. */
    fun getPodTotalDuration(): Long = ads.sumOf { AdUtils.parseDuration(it.inline?.duration).coerceAtLeast(0).toLong() }

    fun getPodElapsedDuration(): Long = ads.filterIndexed { index, ad -> adId(ad, index) in completedAds }
        .sumOf { AdUtils.parseDuration(it.inline?.duration).coerceAtLeast(0).toLong() }

    fun isShowCalled() = controller.isShowCalled()

    fun setLoopCount(count: Int) {
        loopCount = count
    }

    // What the renderer reports.
    /** The first track's video is loaded. */
    fun shouldShowAd() = controller.onPrepared()

    fun onAdRender() {
        adView?.let { it.listener?.onAdRender(it) }
    }

    fun onStartEvent() {
        Logger.debug("${adView?.adSpotId}: ad started, loop $loopCount")
    }

    /** A tracker event fired; an ad's first complete is the end of its media. */
    fun onEventFired(event: String, adId: String) {
        when (event) {
            Constants.VastTrackingEvents.EVENT_COMPLETE -> if (completedAds.add(adId)) adView?.let { it.listener?.onAdMediaEnd(it) }
            Constants.VastTrackingEvents.EVENT_SKIP -> skipped = true
        }
    }

    fun onSkipEnabled() {
        Logger.debug("${adView?.adSpotId}: ad may be skipped")
    }

    fun onVideoAdEnd(completed: Boolean, adType: JioAdView.AD_TYPE?) {
        Logger.debug("${adView?.adSpotId}: $adType ad ends, completed: $completed")
    }

    /** An instream ad ended. */
    fun onAdCompleted(completed: Boolean) = controller.onClosed(completed, skipped)

    /** The ad was closed: by the end of an interstitial, its skip or back. */
    fun onAdClose() = controller.onClosed(completedAds.isNotEmpty(), !completedAds.isNotEmpty())

    /** An interstitial ends at position; its activity closes next, which reports the close. */
    fun onInterstitialClose(position: Int?) {
        Logger.debug("${adView?.adSpotId}: interstitial ends at $position ms")
    }

    fun onPodTimerClosed() = controller.onClosed(completedAds.isNotEmpty(), false)

    fun onBackPress() {
        Logger.debug("${adView?.adSpotId}: interstitial closed with back")
    }

    fun onAdInView(state: Int, byApp: Boolean) {
        Logger.debug("${adView?.adSpotId}: ad in view $state")
    }

    fun onError(error: JioAdError?) = controller.failed(error)

    /** A click on the ad: its click trackers fire and its click-through opens. */
    fun handleClick(context: Context?, adId: String?, ccb: String?, track: Int) =
        open(context, adId, ccb, track, getClickThroughUrl(adId) ?: getNonLinearClickThroughUrl(adId))

    /** A click on a call to action of the ad, which opens its own URL. */
    fun handleCtaClick(context: Context?, adId: String?, ccb: String, track: Int, ctaUrl: String) =
        open(context, adId, ccb, track, ctaUrl)

    private fun open(context: Context?, adId: String?, ccb: String?, track: Int, url: String?) {
        context ?: return
        ad(adId)?.clickTrackings?.forEach { fireVastClickTracking(context, it, ccb, track, adId) }
        if (url.isNullOrEmpty()) return
        try {
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: Exception) {
            Logger.error("${adView?.adSpotId}: click-through $url not opened: ${e.message}")
        }
    }

    /** Fires a click tracker of the ad, its macros filled. */
    fun fireVastClickTracking(context: Context, url: String, ccb: String?, track: Int, adId: String? = null) {
        val view = adView
        val tracker = AdUtils.replaceMacros(context, url, view?.adSpotId, ccb, controller.getPrimaryMacroValue(),
            controller.getSecondaryMacroValue(), view?.metaData, null, view?.adType, null, track, true,
            view?.packageName, controller.resolveAdId(adId), view, false) ?: return
        Logger.debug("${view?.adSpotId}: firing click tracker $tracker")
        NetworkRequest2(context).send(0, tracker.trim(), null, AdUtils.getRequestHeaders(context), 0, null)
    }

    /** A click on the ad's companion: the click trackers of the ad whose media file is mediaUrl fire. */
    fun fireVastClickTracking(context: Context, mediaUrl: String?, ccb: String?, track: Int) =
        getVastClickTrackers(mediaUrl)?.forEach { fireVastClickTracking(context, it, ccb, track, null) }

    fun release() {
        adView = null
    }
}
