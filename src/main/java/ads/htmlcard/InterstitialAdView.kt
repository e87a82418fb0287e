/*
 * Presents an interstitial ad by starting a full-screen activity and, for video, by preparing a
 * player under a timeout. After construction, setAdView stores the view and, for VIDEO or
 * renderable NATIVE types, builds a player, loads the first VAST video URL and starts a countdown.
 * showAd or showVideoAd then registers the controller, view, listener and this object with the
 * shared AdSessionManager instance and starts the matching activity with intent extras. Player
 * callbacks go to the VideoListener, while a timeout reports an error and calls cleanUp, which
 * releases the players and clears the references. The launched activities pass their contexts back
 * so forceCloseAd can close one that is still showing.
 */
package ads.htmlcard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.MutableContextWrapper
import android.os.CountDownTimer
import android.text.TextUtils

import app.logging.Logger

import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.interstitial.JioInterstitalAdActivity
import com.galsavik.jioads.interstitial.JioVastInterstitialActivity
import com.galsavik.jioads.util.Constants

import app.ads.player.ExoVideoView
import app.ads.player.InstreamVideoView
import app.ads.player.PlayerControl

import java.io.Serializable

import core.AdController
import core.AdPlayerListener
import core.VideoListener

import ad.controller.AdSessionManager
import ad.controller.JioAdViewController as AdViewController
import ad.controller.VastAdController
import ad.controller.VastErrorReporter

/**
 * Interstitial ad view.
 */
internal class InterstitialAdView {
    /**
     * Used as a log prefix and sent as an intent extra; this class never checks it for null.
     */
    private var adSpotId: String?
    private var jioAdViewController: AdViewController?
    private var adConfig: AdController?

    private var adView: JioAdView? = null
    /**
     * Used both to build players and to start activities, so it may be a plain Context, an
     * Activity or a MutableContextWrapper around one.
     */
    private val context: Context

    /**
     * The interstitial type(VIDEO/STATIC/NATIVE) of the interstitial ad.
     */
    private var interstitialType: InterstitialType?

    /**
     * The contextual data (adData) used to load the interstitial.
     */
    private var adData: Any? = null

    //Video Processing
    private var player: PlayerControl? = null
    /**
     * Only one of exoPlayer and mediaPlayer is created per setupPlayer call; player points at
     * whichever was built, and isExoPlayer records which one so the right handler is passed to the
     * session.
     */
    private var exoPlayer: ExoVideoView? = null
    private var mediaPlayer: InstreamVideoView? = null
    private var isExoPlayer = false

    private var videoListener: VideoListener? = null
    /**
     * Set only by the player's onReady callback and not reset by cleanUp; the timeout's onFinish
     * checks it to skip reporting a timeout.
     */
    private var adCompleted = false

    /**
     * Non-null only while media preparation is timed; onReady, the player's onError path and
     * cleanUp each cancel it and set it to null.
     */
    private var timeoutTimer: CountDownTimer? = null

    /**
     *
     * Get the Activity Ctx to listen to the close event for Interstial type
     */
    private var interstitialActivityContext: Context? = null
    /**
     * Stored by the VAST activity through setVastActivityContext so forceCloseAd can call
     * closeVastAd on it.
     */
    private var vastActivityContext: Context? = null

    /**
     * Stay -1 until showVideoAd stores the caller's layout IDs, and are then sent unchanged to the
     * VAST activity.
     */
    private var vastPortraitLayoutId = -1
    private var vastLandscapeLayoutId = -1

    /**
     * Defaults to 0 and is only forwarded when the controller reports a rewarded value.
     */
    private var rewardAmount: Long? = 0

    /**
     * Passed unchanged as the "ccbString" extra to every activity this class starts.
     */
    private var ccbString: String
    private var videoAdData: VastAdController? = null
    /**
     * Each entry is an array of values sent as a Serializable extra; this class only checks
     * whether the list is null or empty before launching video.
     */
    private var videoUrlList: List<Array<Any?>>? = null

    /**
     * Enum class defining types of interstitial.
     */
    internal enum class InterstitialType {
        /**
         * STATIC and COMPANION go to the webview path in showAd, NATIVE goes to showNativeAd, and
         * VIDEO goes through showVideoAd; no method in this class routes AUDIO.
         */
        NATIVE, STATIC,
        VIDEO,
        COMPANION,
        AUDIO
    }

    /**
     *
     * @param context Context for Interstitial Ad View
     * @param adSpotId adSpotId
     */
    constructor(
        context: Context, adSpotId: String?, interstitialType: InterstitialType?,
        jioAdViewController: AdViewController, adConfig: AdController?, ccbString: String
    ) {
        // This constructor leaves videoAdData and videoUrlList null, so its error paths report
        // nothing through videoAdData and initVideoView reports an empty list.
        this.context = context
        this.adSpotId = adSpotId
        this.interstitialType = interstitialType
        this.jioAdViewController = jioAdViewController
        this.adConfig = adConfig
        this.ccbString = ccbString
    }

    /**
     * Creates the view for a video interstitial with its downloaded videos.
     */
    constructor(
        context: Context, adSpotId: String?,
        interstitialType: InterstitialType?, jioAdViewController: AdViewController,
        adConfig: AdController?, videoAdData: VastAdController?, videoUrlList: List<Array<Any?>>?,
        rewardAmount: Long?, ccbString: String
    ) : this(context, adSpotId, interstitialType, jioAdViewController, adConfig, ccbString) {
        // Both IDs already start at -1; showVideoAd replaces them later.
        vastPortraitLayoutId = -1
        vastLandscapeLayoutId = -1
        this.videoAdData = videoAdData
        this.videoUrlList = videoUrlList
        this.rewardAmount = rewardAmount
    }

    /**
     * Cancel video preparing after a specific time interval.
     */
    private fun cancelVideoPreparing() {
        Logger.debug("$adSpotId: JioInterstitialAdView cancelVideoPreparing")
        try {
            // The error goes through the VAST controller before cleanUp, because cleanUp sets
            // videoAdData to null and the report would then be skipped.
            videoAdData?.apply {
                this.onError(
                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_TIMEOUT).also {
                        it.errorDescription = "Video Ad Timeout Error"
                    }
                )
            }
            // Stops and releases the half-prepared player and clears all references, so later
            // player callbacks stop at their adConfig null check.
            cleanUp()
        } catch (e: Exception) {

        }
    }

    /**
     * Launches Native Ad Interstitial in case of native Ad
     */
    private fun showNativeAd() {
        try {
            // The session manager instance is how the launched activity gets the controller, view,
            // listener and this object, so these setters must run before startActivity.
            val adSessionController = AdSessionManager.holder.getInstance()

            adSessionController?.setAdRequest(jioAdViewController)
            adSessionController?.setAdView(adView)
            adSessionController?.setAdListener(adConfig)
            adSessionController?.setAdTracker(this)

            // The native and HTML paths both use this activity and are told apart by the "adType"
            // extra; orientation is read as a string header value here, while the video path reads
            // it as an int.
            val intent = Intent(context, JioInterstitalAdActivity::class.java).apply {
                putExtra("adType", "native")
                putExtra("adSpotId", adSpotId)
                putExtra("ccbString", ccbString)
                putExtra(
                    "screen_orientation",
                    jioAdViewController?.getResponseHeaderValue(Constants.ResponseHeaderKeys.Jio_AD_ORIENTATION)
                )
                putExtra(
                    "close_delay",
                    jioAdViewController?.getResponseHeaderInt(Constants.ResponseHeaderKeys.Jio_SKIP_DURATION)
                )
                // NEW_TASK lets the activity start from a non-Activity context, and
                // REORDER_TO_FRONT brings an existing instance forward instead of stacking a new
                // one.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            }
            context.startActivity(intent)
            // A native ad that is not renderable is reported as rendered right after launch; a
            // renderable one instead gets the player that setAdView prepared for this case.
            if (adConfig != null && jioAdViewController != null && !jioAdViewController!!.isNativeAdRenderable()) {
                adConfig?.onNativeRendered()
            } else if (jioAdViewController != null && jioAdViewController!!.isNativeAdRenderable()) {
                if (isExoPlayer) {
                    adSessionController?.setAdEventHandler(exoPlayer)
                } else {
                    adSessionController?.setAdMediaHandler(mediaPlayer)
                }
            }
            // Passing 0, 0 turns off the transition animation; a MutableContextWrapper is checked
            // first because the wrapper itself is not an Activity even when its base context is.
            if (context is MutableContextWrapper && (context as MutableContextWrapper).baseContext is Activity) {
                ((context as MutableContextWrapper).baseContext as Activity).overridePendingTransition(
                    0,
                    0
                )
            } else if (context is Activity) {
                (context as Activity?)!!.overridePendingTransition(0, 0)
            }
        } catch (e: Exception) {
            // Any exception from setup or launch is reported as a rendition error, and only when a
            // VAST controller is present.
            videoAdData?.apply {
                this.onError(
                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR).also {
                        it.errorDescription = "Interstitial native Ad Error"
                    }
                )
            }
        }
    }

    /**
     * Play a video from one of the downloaded list of videos.
     */
    private fun initVideoView() {
        try {
            Logger.debug("Inside initVideoView")
            // A null or empty list skips the session setup and launch and goes to the
            // preparation-failed branch below.
            if (videoUrlList != null && !videoUrlList!!.isEmpty()) {
                val adSessionController = AdSessionManager.holder.getInstance()
                adSessionController?.setAdListener(adConfig)
                adSessionController?.setAdView(adView)
                adSessionController?.setAdTracker(this)

                // The same player that setupPlayer started caching is given to the session, so the
                // VAST activity can use it without preparing the video again.
                if (isExoPlayer) {
                    adSessionController?.setAdEventHandler(exoPlayer)
                } else {
                    adSessionController?.setAdMediaHandler(mediaPlayer)
                }
                val intent = Intent(context, JioVastInterstitialActivity::class.java).apply {
                    // Always sends the first URL from the VAST controller, while the full list
                    // travels separately in "videoUrlList".
                    putExtra("video_url", videoAdData?.getVideoUrl(0))
                    putExtra("adSpotId", adView?.adSpotId)
                    putExtra(
                        "close_delay",
                        jioAdViewController?.getResponseHeaderInt(Constants.ResponseHeaderKeys.Jio_SKIP_DURATION)
                    )
                    putExtra("videoUrlList", videoUrlList as Serializable?)
                    putExtra("vastPortraitLayoutId", vastPortraitLayoutId)
                    putExtra("vastLandscapeLayoutId", vastLandscapeLayoutId)
                    // Records the launching context's orientation at the moment of launch.
                    putExtra("prevOrientation", context.resources.configuration.orientation)
                    putExtra(
                        "screen_orientation",
                        jioAdViewController?.getResponseHeaderInt(Constants.ResponseHeaderKeys.Jio_AD_ORIENTATION)
                    )
                    // When the controller has no rewarded value the "rewardAmount" extra is left
                    // out.
                    if (jioAdViewController?.getRewardedValue() != null) {
                        putExtra("rewardAmount", rewardAmount)
                    }
                    putExtra("ccbString", ccbString)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                }
                context.startActivity(intent)
                Logger.debug("$adSpotId startActivity fired")

                if (context is MutableContextWrapper && (context as MutableContextWrapper).baseContext is Activity) {
                    ((context as MutableContextWrapper).baseContext as Activity).overridePendingTransition(
                        0,
                        0
                    )
                } else if (context is Activity) {
                    (context as Activity?)!!.overridePendingTransition(0, 0)
                }
            } else {
                // Reports a preparation failure, not a rendition error, because no video is
                // available to show.
                Logger.error("$adSpotId: Video list empty")
                videoAdData?.apply {
                    this.onError(
                        JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_PLAYER_PREPARATION_FAILED)
                            .also {
                                it.errorDescription = "Player preparation failed"
                            }
                    )
                }
            }
        } catch (e: Exception) {
            // Reached when building the intent or starting the activity throws.
            videoAdData?.apply {
                this.onError(
                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR).also {
                        it.errorDescription = "Interstitial Video Ad Error"
                    }
                )
            }
        }
    }

    /**
     * Shows the html content inside a webview.
     */
    private fun initWebview() {
        try {
            Logger.debug("Inside initWebview")
            val adSessionController = AdSessionManager.holder.getInstance()
            adSessionController?.setAdRequest(jioAdViewController)
            adSessionController?.setAdView(adView)
            adSessionController?.setAdListener(adConfig)
            adSessionController?.setAdTracker(this)

            val intent: Intent = Intent(context, JioInterstitalAdActivity::class.java).apply {
                putExtra("adType", "html")
                // A null adData becomes the string "null" through toString.
                putExtra("adData", adData.toString())
                // Marks the HTML as an end card only for COMPANION, so the same activity serves
                // both STATIC and companion content.
                putExtra("isEndCard", (interstitialType == InterstitialType.COMPANION))
                putExtra("ccbString", ccbString)
                putExtra(
                    "close_delay",
                    jioAdViewController?.getResponseHeaderInt(Constants.ResponseHeaderKeys.Jio_SKIP_DURATION)
                )
                putExtra(
                    "screen_orientation",
                    jioAdViewController?.getResponseHeaderValue(Constants.ResponseHeaderKeys.Jio_AD_ORIENTATION)
                )
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
            }
            context.startActivity(intent)
            Logger.debug("$adSpotId startActivity fired")
            if (context is MutableContextWrapper && (context as MutableContextWrapper).baseContext is Activity) {
                ((context as MutableContextWrapper).baseContext as Activity).overridePendingTransition(
                    0,
                    0
                )
            } else if (context is Activity) {
                (context as Activity?)!!.overridePendingTransition(0, 0)
            }
        } catch (e: Exception) {
            videoAdData?.apply {
                this.onError(
                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_RENDITION_ERROR).also {
                        it.errorDescription = "Interstitial HTML Ad Error"
                    }
                )
            }
        }
    }

    /**
     * Called with the interstitial activity's context; forceCloseAd later casts it back to that
     * activity type.
     */
    fun setInterstitialActivityContext(context: Context) {
        Logger.debug("$adSpotId: setting aliveInterstitialActivityContext")
        interstitialActivityContext = context
    }

    fun setAdView(adView: JioAdView?) {
        this.adView = adView
        // Only VIDEO and renderable NATIVE ads need a player, so only they start caching and the
        // timeout here, before anything is shown.
        when (interstitialType) {
            InterstitialType.VIDEO -> {
                setupPlayer()
            }
            InterstitialType.NATIVE -> {
                if (jioAdViewController != null && jioAdViewController!!.isNativeAdRenderable()) {

                    setupPlayer()
                }
            }
            else -> {

            }
        }
    }

    /**
     * Display the Ad.
     * @param adData the adData.
     */
    fun showAd(adData: Any?) {

        this.adData = adData
        // Closes any interstitial already on screen before starting a new one.
        if (JioInterstitalAdActivity.isAlive() || JioVastInterstitialActivity.isAlive()) {
            forceCloseAd()
        }
        // VIDEO is not handled here; video ads are shown through showVideoAd.
        when (interstitialType) {
            InterstitialType.STATIC, InterstitialType.COMPANION -> {
                initWebview()
            }
            InterstitialType.NATIVE -> {
                showNativeAd()
            }
            else -> {

            }
        }
    }

    /**
     * Used to set the interstitial type.
     */
    fun setInterstitialType(interstitialType: InterstitialType) {
        // Changing the type after setAdView does not create or remove the player.
        this.interstitialType = interstitialType
    }

    /**
     * Used to set the listener.
     */
    fun setVideoListener(jioInterstitialVideoListener: VideoListener) {
        // Player callbacks read this field when they fire, so a listener set after setupPlayer
        // still gets events.
        videoListener = jioInterstitialVideoListener
    }

    /**
     * Used to release the player view. This also releases the player.
     */
    fun cleanUp() {
        Logger.debug("$adSpotId: JioInterstitialAdView cleanUp")
        try {
            // The timer is cancelled first so a pending onFinish cannot run after the references
            // below are cleared.
            vastActivityContext = null
            interstitialActivityContext = null
            if (timeoutTimer != null) {
                timeoutTimer!!.cancel()
                timeoutTimer = null
            }
            // Each player is stopped and then released; player and exoPlayer or mediaPlayer point
            // at the same object, so it gets stop and release calls through both references.
            player?.stop()
            player?.release()
            videoAdData = null
            player = null
            exoPlayer?.stop()
            exoPlayer?.release()
            exoPlayer = null
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
            // Clearing jioAdViewController and adConfig makes later player and timer callbacks
            // return at their null checks.
            jioAdViewController = null
            // Removes the key listener before the view reference is dropped.
            adView?.setOnKeyListener(null)
            adView = null
            videoUrlList = null
            adConfig = null
            videoListener = null
        } catch (e: Exception) {
            // Failures during cleanup are logged and not rethrown, so callers always continue.
            Logger.error("Exception while doing cleanUp.Error: " + e.stackTrace)
        }
    }

    private fun setupPlayer() {
        // A missing adConfig gives false and selects InstreamVideoView.
        isExoPlayer = adConfig?.useExoPlayer() ?: false
        if (isExoPlayer) {
            exoPlayer = ExoVideoView(context)
            player = exoPlayer
        } else {
            mediaPlayer = InstreamVideoView(context)
            player = mediaPlayer
        }
        // This listener is the only path from the player to videoListener and adConfig; each
        // active callback first checks that adConfig is present and not destroyed.
        player?.setJioVastViewListener(object : AdPlayerListener {

            override fun onStart() {
                videoListener?.onStart()
            }

            override fun onPause() {
                // Not applicable by InterstitialAdView
            }

            // Sets adCompleted before calling onFinish by hand, so the timeout body returns early
            // instead of reporting a timeout.
            override fun onReady() {
                if (adConfig == null || adConfig!!.isDestroyed()) {
                    return
                }
                adCompleted = true
                if (timeoutTimer != null) {
                    timeoutTimer?.onFinish()
                    timeoutTimer?.cancel()
                    timeoutTimer = null
                }
                adConfig?.onVideoCompleted()
            }

            override fun onBufferingUpdate(percent: Int) {
                // Not applicable by InterstitialAdView
            }

            // videoListener hears about every error while the ad is alive, but the teardown below
            // runs only when adConfig reports that preparation had not finished.
            override fun onError() {
                if (adConfig == null || adConfig!!.isDestroyed()) {
                    return
                }
                videoListener?.onVideoError()
                if (adConfig == null || adConfig!!.isPrepared()) {
                    return
                }
                // Cancelling the timer keeps it from firing a second, timeout error for the same
                // failure.
                if (timeoutTimer != null) {
                    timeoutTimer?.cancel()
                    timeoutTimer = null
                }
                cleanUp()
                if (videoAdData != null) {
                    Logger.debug("prepareVideo error")
                    videoAdData?.apply {
                        this.onError(
                            JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_PLAYER_PREPARATION_FAILED)
                                .also {
                                    it.errorDescription = "Player preparation failed"
                                }
                        )
                    }
                }
            }

            // Progress is forwarded with the player's current and total time while adConfig is
            // alive.
            override fun onProgress(currentTime: Long, totalTime: Long) {
                if (adConfig == null || adConfig!!.isDestroyed()) {
                    return
                }
                videoListener?.onProgress(currentTime, totalTime)
            }

            override fun onClosed() {
                // Not applicable by InterstitialAdView
            }

            override fun onSkipped() {
                // Not applicable by InterstitialAdView
            }

            override fun onUrlChanged(currentUrl: String) {
                // Not applicable by InterstitialAdView
            }

            override fun onCompanionEvent(
                closedByUser: Boolean,
                companionUrl: String,
                campaignId: String?
            ) {
                // Not applicable by InterstitialAdView
            }

            // Forwards play and pause changes to the listener while adConfig is alive.
            override fun onPlayStateChanged(isPlaying: Boolean) {
                if (adConfig == null || adConfig!!.isDestroyed()) {
                    return
                }
                videoListener?.onPlayStateChanged(isPlaying)
            }

            // Marks this player's events as coming from an interstitial ad.
            override fun getAdType(): JioAdView.AD_TYPE {
                return JioAdView.AD_TYPE.INTERSTITIAL
            }
        })
        // Without a VAST controller the URL is null, so nothing is cached, but the timeout still
        // starts.
        val videoUrl = videoAdData?.getVideoUrl(0)
        Logger.debug("$adSpotId: JioInterstitialAdView caching with $videoUrl")
        // The trim removes leading and trailing characters at or below a space, so "  clip.mp4\n"
        // becomes "clip.mp4".
        if (!TextUtils.isEmpty(videoUrl) && player != null) {
            player!!.setVideoURI(videoUrl!!.trim { it <= ' ' })
        }
        // Runs even when no URL was set; the timer expiring then goes through the timeout path.
        startTimeoutTimer()
    }

    private fun startTimeoutTimer() {

        // With no view or no media timeout, preparation runs without a time limit.
        if (adView == null || adView!!.mediaTimeout == null) return

        // mediaTimeout is in seconds; for example 10 gives a 10 × 1000 = 10000 ms countdown that
        // ticks about once every 1000 ms.
        Logger.info("Ad timeout in seconds : ${adView?.mediaTimeout}")

        //StartTimer
        timeoutTimer = object : CountDownTimer(
            (adView?.mediaTimeout!! * 1000).toLong(),
            1000
        ) {
            override fun onFinish() {
                // Copied into a local so later statements read the value as it was when the timer
                // ran.
                val adSpotId = adSpotId

                // onFinish is also called by hand from onReady, so the adCompleted check keeps
                // a finished video from being reported as a timeout.
                if (adConfig == null || adConfig!!.isDestroyed() || adCompleted) {
                    // ad has rendered and displayed. Return
                    return
                }

                Logger.debug("$adSpotId: JioInterstitialAdView Video Timed out")

                // The tracking URL at index 0 is reported as a media URI timeout only when it
                // exists; the macros, metadata, package name and ad ID come from adConfig and
                // adView.
                val mediaFileUrl = videoAdData?.getTrackingUrl(0)
                if (mediaFileUrl != null) {
                    VastErrorReporter(
                        context,
                        adConfig?.isOfflineMode()
                    ).fireMediaUriTimeoutRetry(
                        mediaFileUrl,
                        adSpotId,
                        adConfig?.getPrimaryMacroValue(),
                        adConfig?.getSecondaryMacroValue(),
                        adView?.metaData,
                        adView?.packageName,
                        adConfig?.resolveAdId(null),
                        adView
                    )
                }

                // Reports the timeout error and then releases everything through cleanUp.
                cancelVideoPreparing()
            }

            // Only logs while waiting; the timer never changes the player's state.
            override fun onTick(millisUntilFinished: Long) {
                if (isExoPlayer) {
                    Logger.debug("$adSpotId: JioInterstitialAdView ExoPlayer is getting prepared...")
                } else {
                    Logger.debug("JioInterstitialAdView MediaPlayer is getting prepared...")
                }
            }
        }.start()
    }

    /**
     * Shows the vast video ad.
     */
    fun showVideoAd(vastPortraitLayoutId: Int, vastLandscapeLayoutId: Int) {
        // Any open interstitial is closed even when the type is not VIDEO and nothing new is
        // shown.
        if (JioInterstitalAdActivity.isAlive() || JioVastInterstitialActivity.isAlive()) {
            forceCloseAd()
        }
        // The layout IDs are stored only for VIDEO, just before initVideoView puts them into the
        // intent.
        if (interstitialType == InterstitialType.VIDEO) {
            this.vastPortraitLayoutId = vastPortraitLayoutId
            this.vastLandscapeLayoutId = vastLandscapeLayoutId
            initVideoView()
        }
    }

    /**
     * Called with the VAST activity's context so forceCloseAd can close it.
     */
    fun setVastActivityContext(context: Context) {
        Logger.debug("$adSpotId: setting aliveVastActivityContext")
        vastActivityContext = context
    }

    /**
     * Each activity is closed only when it reports itself alive and has registered its context;
     * the stored reference is then cleared, so a second call does nothing.
     */
    fun forceCloseAd() {
        Logger.debug("${adView?.adSpotId} : inside forceCloseAd()")
        if (JioInterstitalAdActivity.isAlive() && interstitialActivityContext != null) {
            (interstitialActivityContext as JioInterstitalAdActivity?)!!.closeAd()
            interstitialActivityContext = null
        }
        if (JioVastInterstitialActivity.isAlive() && vastActivityContext != null) {
            (vastActivityContext as JioVastInterstitialActivity?)!!.closeVastAd()
            vastActivityContext = null
        }
    }

    /**
     * Returns whichever listener setVideoListener stored last, or null after cleanUp.
     */
    fun getVideoListener(): VideoListener? {
        return videoListener
    }


}
