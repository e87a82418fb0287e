package core

import ad.controller.JioAdViewController
import callback.AdCallback
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.util.Constants

/**
 * What an ad view's renderers, players and interstitials ask of the ad they show, and report back
 * to it: its state and settings, the values of its trackers' macros, and the events of its media.
 */
interface AdController {
    fun isDestroyed(): Boolean

    /** True once the ad's media is ready to show. */
    fun isPrepared(): Boolean

    fun getViewController(): JioAdViewController?

    fun getAdError(): JioAdError?

    // Ad pods: several ads played as one break.
    fun isPodEnabled(): Boolean

    fun isPodRequest(): Boolean

    fun getAdPodVariant(): Constants.AdPodVariant

    /** The pod's length in seconds, -1 without a pod timer. */
    fun getAdPodTimer(): Long

    fun getAdPodCount(): Int

    // Settings of the ad's playback.
    /** The key that closes a skippable ad, -1 for Back, B and Select. */
    fun getCloseKeyCode(): Int

    fun isCtaFocusMode(): Boolean

    fun useExoPlayer(): Boolean

    fun getPlayerConfig(): AdCallback?

    fun isVideoCached(): Boolean

    fun isWaitingForNativeVideo(): Boolean

    /** Whether the ad's errors are also logged to the ad server's error log. */
    fun isOfflineMode(): Boolean

    /** Width and height of a display ad, null for video. */
    fun getAdSize(): IntArray?

    // Values of the trackers' macros.
    /** The device's advertising id. */
    fun getPrimaryMacroValue(): String?

    /** The user's id. */
    fun getSecondaryMacroValue(): String?

    /** The id trackers report for the ad (the ad now playing when null). */
    fun resolveAdId(adId: String?): String?

    fun setCurrentAdId(adId: String?)

    // Events of the ad and its media.
    /** The video of an interstitial is loaded and may be shown. */
    fun onVideoCompleted()

    fun onNativeRendered()

    fun onNativeResume()

    fun readyToShow()

    fun refreshAd()

    fun setStartPending(pending: Boolean)

    fun setProgressStarted(started: Boolean)

    fun onTrackStarted(adView: JioAdView?, trackNumber: Int)

    fun onProgress(duration: Long, position: Long)

    fun onAdPodProgress(total: Long, remaining: Long)

    fun onMediaPlayback(playBack: JioAdView.MediaPlayBack)

    // A product rail's.
    /** Values of the client and partner macros; null leaves them. */
    fun getClientId(): String?

    fun getPartnerId(): String?

    /** The rail is drawn (again, after a rotation or "see all"). */
    fun onLayoutUpdated()

    fun onSeeAllOpened(adView: JioAdView?)

    /** A product is clicked: the click counts for the ad's campaign. */
    fun fireClickTrackers()

    fun onAdClosed(completed: Boolean, skipped: Boolean)

    // An HTML or native ad's life, as its web view, card and renderers report it.
    /** The ad's content is loaded and it may be shown. */
    fun isAdReady(): Boolean

    /** Released: the ad is over, and late callbacks do nothing. */
    fun isReleased(): Boolean

    fun showAd()

    /** The ad's HTML has loaded in its web view. */
    fun onAdReady()

    fun onAdRendered()

    fun onAdShown()

    fun setAdLoading(loading: Boolean)

    /** An interstitial's close button may be used. */
    fun onSkipAvailable()

    fun onClickRecorded()

    /** The creative the ad's clicks report. */
    fun getCreativeId(adId: String?): String?
}
