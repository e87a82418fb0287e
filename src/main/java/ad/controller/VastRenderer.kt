/*
 * Plays VAST video ads inside an ad view and keeps the skip control, the CTA button, the progress
 * display and TV focus in step with playback. The player is prepared with one URL or a pod
 * playlist while a media timeout runs. Player callbacks then report back: preparation ends the
 * timeout and may start playback, progress updates fire quartile trackers and drive refresh
 * looping, and completion or a skip closes the ad. Trackers go through fireVastEvent, which
 * expands macros and sends each URL once per call. Most flows end in cleanUp, which nulls most
 * references so later calls fall through their null checks.
 */
package ad.controller

import android.app.Activity
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import ads.media.cache.NetworkRequest2
import app.ads.player.PlayerControl
import app.logging.AdUtils
import app.logging.Logger
import app.logging.SharedPrefsManager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.galsavik.jioads.adinterfaces.JioAdError
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.companionads.CompanionManager
import com.galsavik.jioads.network.NetworkTaskListener
import com.galsavik.jioads.util.Constants
import core.AdController
import core.AdPlayerListener
import model.TrackerItem
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.math.ceil

/**
 * Renders one VAST ad, or one pod of tracks, for a single ad view. The constructor's
 * skipHeaderValue parameter does not initialise the field of the same name. The field starts at 0
 * and the init block chooses its value, so the parameter is used only on the non-pod-skip path.
 */
class VastRenderer(
    context: Context, private var adTag: String?,
    private var adController: AdController?, private var adEventListener: VastAdController?,
    private var videoPlayer: PlayerControl?, skipHeaderValue: Int, ccbString: String?
) {

    /**
     * Readable from outside but only written here. resetForAdPod replaces it with a fresh value
     * from AdUtils.getCcbString, so each instream pod track expands its tracker macros with a new
     * value.
     */
    var ccbString: String? = ccbString
        private set
    private var context: Context? = context
    /**
     * Seconds taken from the server's skip header. It is -1 when the header gives none, which
     * makes computeSkipDelay fall back to the VAST skip offset.
     */
    private var skipHeaderValue = 0

    // Render-related
    private var adView: JioAdView? = null

    // Ad meta
    private var trackList: ArrayList<Array<Any?>>? = ArrayList()
    /**
     * Metadata from the ad view. It is passed into macro replacement for every tracker URL and
     * into error reporting.
     */
    private var metaData: Map<String, String>? = HashMap()
    /**
     * Read once in init. When true and more than one track is present, preparePlayer2 hands the
     * player the whole URL list instead of a single URL.
     */
    private var podEnabled = false
    /**
     * Row of trackList that is playing now. preparePlayer2 and onTrackChange set it. It picks the
     * ad id, the tracking URLs and the 1-based tracker index (trackIndex + 1).
     */
    private var trackIndex = 0
    /**
     * Times the same creative has replayed for refresh-driven ad types. creativeView is sent only
     * when it is 0, and quartiles are sent only on the first loop of those types.
     */
    private var loopCount = 0

    // Skip + CTA UI
    private var skipIcon: ImageView? = null
    private var pauseIcon: ImageView? = null
    private var skipText: TextView? = null
    private var progressText: TextView? = null
    private var progressBar: ProgressBar? = null
    private var loaderBar: ProgressBar? = null
    private var controlsLayout: RelativeLayout? = null
    private var skipTextFocused: TextView? = null
    private var adCounterText: TextView? = null
    private var ctaButtonFocused: TextView? = null
    private var ctaButton: TextView? = null
    private var skipIconHidden = false
    private var skipEnded = false
    private var skipBlocked = false
    private var progressHidden = false
    private var skipTextHidden = false
    /**
     * Seconds left before the ad may be skipped. 0 means skippable now and -1 means no skip at
     * all. A positive value is counted down by one on each skip timer tick, so after a pause it
     * still holds the seconds that remain.
     */
    private var skipAdDelay = 0

    // Time/progress
    private var videoDurationSec = 0L
    /**
     * Seconds watched across all loops, computed as loopCount * videoDurationSec + position in
     * seconds. It is compared against refreshRateSec to time a refresh.
     */
    private var elapsedSec = 0L
    /**
     * True while a host-app countdown text is on screen. toggleFocus will not move focus to the
     * skip view while this is set.
     */
    private var skipCounterRunning = false
    private var skipEnabled = false
    /**
     * Set when playback reached its end (onComplete2 or performMediaEnd). Once set, pause and
     * resume trackers are no longer sent. resetForAdPod clears it for the next pod track.
     */
    @JvmField
    var completed = false
    /**
     * Guards onPrepared2 against running twice. It also tells the fetch timer's onFinish that a
     * prepare, not a timeout, ended the wait.
     */
    @JvmField
    var prepared = false
    /**
     * Set by performCompletionTask when it has to dismiss a showing expand window.
     */
    @JvmField
    var companionDismissed = false
    /**
     * True from the first real start until completion or resetForAdPod. startVideo2 treats a
     * second call as a resume, and pauseAd2 ignores calls before it is set.
     */
    @JvmField
    var startVideoFired = false
    /**
     * videoPaused, resumeApplied, resumedByDev and pausedByDev record who paused and who resumed.
     * A pause requested by the developer is only undone by a resume that is also requested by the
     * developer.
     */
    private var videoPaused = false
    private var resumeApplied = false
    private var resumedByDev = false
    private var pausedByDev = false
    /**
     * If the pod timer has no more than this many seconds left when the last track ends,
     * onComplete2 delays completion by those seconds instead of closing at once.
     */
    private var freezeThresholdSec = 2 // seconds
    /**
     * Nullable Boolean that starts false. toggleFocus reads it with !!, so it must never be set to
     * null.
     */
    private var skipVisibleFlag: Boolean? = false

    // Pod/state flags
    private var companionShown = true
    /**
     * Set by closeCompanionAd2 so performCompletionTask does not close the companion a second
     * time.
     */
    private var companionClosed = false
    /**
     * Set when elapsedSec reaches refreshRateSec. onComplete2 and performCompletionTask then treat
     * the current play as the last iteration.
     */
    private var refreshEnded = false
    @JvmField
    var cleanedUp = false
    private var companionAdId: String? = ""
    /**
     * Quartile state for fireQuartileEvents. -1 means start has not been sent; 1, 2, 3 and 4 mean
     * start, first quartile, midpoint and third quartile have been sent. resetForAdPod puts it
     * back to -1.
     */
    private var qEvent = -1
    /**
     * Blocks key handling for one second after each accepted key press while the video plays.
     */
    private var keyDebounce = false
    /**
     * Pod countdown baseline in ms for the current track. For track 0 it is the pod total; for
     * later tracks it is the shared remainder left by the previous track.
     */
    private var remainingBaseMs = 0L
    private var loopUrl: String? = ""
    /**
     * JSON string read from the response headers for the ad. Its "type" field hides the CTA for
     * types 1 to 3, and type 1 with a "time" field enables clicks after that many seconds. An
     * empty string means no such rule.
     */
    private var clickEnableFlag = ""

    // Listeners / callbacks
    private var viewListener: AdPlayerListener? = null

    // Timers & timeouts
    private var fetchTimer: CountDownTimer? = null
    /**
     * Countdown behind the skip label. It is replaced whenever a new countdown starts, and its
     * onFinish is called directly by the end paths so skip state is settled before the timer is
     * cancelled.
     */
    private var skipTimer: CountDownTimer? = null
    /**
     * Read in init only. The value 9 selects the pod skip-duration rules there.
     */
    private var adFormatCode: Int? = 0

    /**
     * Skip label text captured in startVideo2. Its SKIP_COUNTER placeholder is replaced on every
     * countdown tick, so the template survives while the visible text changes.
     */
    private var currentSkipText: String? = null
    /**
     * Index within an INFINITE_AD_DURATION_WITH_LOOP pod, set from outside. For INSTREAM_VIDEO
     * with that variant it replaces trackIndex in tracker indices, logs and the start callback.
     */
    private var adPodIndex = 0

    // Misc
    private var expandWindow: PopupWindow? = null
    /**
     * Chooses the progress text format in updateProgress: "VideoAdProgressCountUp",
     * "VideoAdProgressCountTotalDuration", or any other value for the remaining time of this
     * video.
     */
    private var progressType: String? = null
    /**
     * Compound drawables of the skip view, captured the first time updateSkipButton runs. They are
     * shown only once skipping is allowed, and clearSkipState returns early until they exist.
     */
    private var skipDrawables: Array<Drawable?>? = null
    private var pauseDrawable: Drawable? = null
    private var resumeDrawable: Drawable? = null
    private var defaultSkipText: String? = null
    private var playDrawable: Drawable? = null
    private var trackingUrl: String? = null
    private var skipOffset: String? = null

    // AdPod remaining baseline and timer state
    private var remainingTimerSet = false

    /**
     * Seconds before the end of the refresh period, or of the video, at which onProgressUpdate2
     * asks for a new ad.
     */
    private val refreshWindowSec = 5 // seconds before refresh/freeze window
    /**
     * Makes requestAdRefresh run once per refresh cycle. It is cleared only when onComplete2
     * restarts after an ad error.
     */
    private var refreshRequested = false

    // Refresh
    private var refreshRateSec = 0

    /**
     * Resolves skip rules at construction. For ad format code 9, a pod skip duration of 0 blocks
     * the skip control and takes the delay from the ad data. A non-zero pod skip duration becomes
     * the header value. Other formats take the constructor value, and interstitials compute the
     * delay at once.
     */
    init {
        adView = adEventListener?.getAdView()
        // The !! throws during construction when adController is null.
        podEnabled = adController?.isPodEnabled()!!
        loadTrackList()
        metaData = adView?.metaData
        adFormatCode = adController!!.getViewController()?.getAdFormat()
        val listener = adEventListener
        if (listener != null && adFormatCode == 9) {
            // toInt truncates the pod skip duration, so any value below 1 counts as 0 and takes
            // the blocked path.
            if (listener.getPodSkipDuration().toInt() == 0) {
                skipBlocked = true
                val skipDuration = listener.getAdData()?.getSkipDuration()
                if (skipDuration != null) {
                    skipAdDelay = skipDuration
                    this.skipHeaderValue = skipDuration
                }
            } else {
                this.skipHeaderValue = listener.getPodSkipDuration().toInt()
            }
        } else {
            this.skipHeaderValue = skipHeaderValue
            if (adView?.adType == JioAdView.AD_TYPE.INTERSTITIAL) {
                // The track list was loaded just above, so computeSkipDelay can already read row
                // trackIndex (0 at this point).
                computeSkipDelay()
            }
        }
    }

    /**
     * Arms a timeout of mediaTimeout seconds, for example 10 gives a 10000 ms timer ticking each
     * second. It is armed only while the ad view exists and preparation has not finished. The
     * ticks only log; all timeout handling happens in onFinish.
     */
    private fun startMediaTimeout() {
        try {
            if (adView != null && !prepared) {
                Logger.info("Ad timeout in seconds : " + adView?.mediaTimeout)
                fetchTimer =
                    object : CountDownTimer((adView!!.mediaTimeout * 1000).toLong(), 1000L) {
                        override fun onTick(millisUntilFinished: Long) {
                            if (podEnabled) Logger
                                .debug("JioVastAdRendererUtility ExoPlayer is getting prepared for track $trackIndex...") else Logger
                                .debug("JioVastAdRendererUtility MediaPlayer is getting prepared for track $trackIndex...")
                        }

                        // cancelFetchTimer calls onFinish directly. The prepared check keeps a
                        // normal prepare from being treated as a timeout, because onPrepared2 sets
                        // prepared before it cancels the timer. The timer is let go first: an
                        // interstitial's timeout closes the ad, whose back press cancels the timer.
                        override fun onFinish() {
                            // Clears the field only when it still points at this timer, so a newer
                            // timer started meanwhile is left alone.
                            if (fetchTimer === this) fetchTimer = null
                            // The same onFinish runs for a real expiry and for cancelFetchTimer.
                            // The prepared check lets only a real timeout of a live controller
                            // proceed.
                            if (adController != null && !adController!!.isDestroyed() && !prepared) {
                                try {
                                    Logger
                                        .debug("JioVastAdRendererUtility Video Timed out for trackNumber: $trackIndex ")
                                    // Sends the media timeout error to the current track's
                                    // tracking URL before deciding how to recover. No URL means
                                    // nothing is reported.
                                    val tracker = adEventListener?.getTrackingUrl(trackIndex)
                                    if (tracker != null) {
                                        VastErrorReporter(
                                            context,
                                            adController?.isOfflineMode()
                                        ).fireMediaUriTimeout(
                                            tracker,
                                            adTag,
                                            adController?.getPrimaryMacroValue(),
                                            adController?.getSecondaryMacroValue(),
                                            adView?.metaData,
                                            adView?.packageName,
                                            adController?.resolveAdId(trackList!![trackIndex][2]?.toString()),
                                            adView
                                        )
                                    }
                                    // Only INSTREAM_VIDEO separates the last track from the
                                    // others. On the last track, a looping infinite pod reports
                                    // the timeout to the view listener. Any other last track goes
                                    // through cancelVideoPrep. On an earlier track the player is
                                    // stopped and the view listener is told through
                                    // onVideoTimeout.
                                    if (adView?.adType == JioAdView.AD_TYPE.INSTREAM_VIDEO) {
                                        if (trackList != null && trackIndex == trackList!!.size - 1) {
                                            if (adController != null && adController!!.isPodRequest()) {
                                                if (adController?.getAdPodVariant() == Constants.AdPodVariant.INFINITE_AD_DURATION_WITH_LOOP) {
                                                    // Without a loop URL or a view listener the handler
                                                    // returns and no recovery runs.
                                                    val url = loopUrl ?: return
                                                    val listener = viewListener ?: return
                                                    listener.onPodLoopTimeout(
                                                        true,
                                                        url,
                                                        currentAdId
                                                    )
                                                    return
                                                }
                                            }
                                            cancelVideoPrep()
                                            return
                                        }
                                        if (videoPlayer != null) videoPlayer?.stop()
                                        if (viewListener != null) viewListener?.onVideoTimeout()
                                    } else cancelVideoPrep()
                                } catch (e: Exception) {
                                }
                            }
                        }
                    }.start()
            }
        } catch (e: Exception) {
            Logger
                .debug("JioVastAdRendererUtility Exception in cancelVideo_on_timeout: " + AdUtils.stackTraceOf(e))
            e.printStackTrace()
        }
    }

    /**
     * Gives the drawable a 32 dp square bounds and returns the same object, which is changed in
     * place. A null drawable passes through unchanged.
     */
    private fun scaleDrawable(buttonDrawable: Drawable?): Drawable? {
        buttonDrawable?.setBounds(0, 0, AdUtils.dpToPx(32.0f), AdUtils.dpToPx(32.0f))
        return buttonDrawable
    }

    /**
     * Fires VAST progress events as a chain in which each event can only follow the one before.
     * Thresholds are in the player's units, ms here: for 20000 a quarter is 5000, the midpoint
     * 10000 and the third quartile 20000 / 1.3333334 ≈ 15000. Each later event also needs the
     * position to lie inside its window, for example the midpoint fires only between 10000 and
     * 15000.
     */
    private fun fireQuartileEvents(totalDuration: Long, playPosition: Long) {
        val firstQuartile = totalDuration.toFloat() / 4
        val midpoint = totalDuration.toFloat() / 2
        val thirdQuartile = totalDuration.toFloat() / 1.3333334f

        try {
            if (qEvent == -1) {
                // Uses the view controller's VAST media URL as the key for the media type lookup.
                // An empty value logs and leaves qEvent at -1, so start is tried again on the next
                // update.
                val adId = adController?.getViewController()?.getVastMediaUrl()
                // Clears the controller's pending-start state and refreshes ad info on every
                // update until start is sent, whatever the result of the checks below.
                adController?.setStartPending(false)
                adController?.getViewController()?.updateAdInfo()
                if (TextUtils.isEmpty(adId)) {
                    Logger
                        .debug("adid is null from fireEvents from JioVastAdRendererUtility")
                } else {
                    val mediaType = adEventListener?.getMediaType(adId!!)
                    // The start path runs when a player exists or the media type is "audio",
                    // compared without regard to case.
                    if (videoPlayer != null || mediaType.equals("audio", ignoreCase = true)) {
                        // INSTREAM_AUDIO and INTERSTITIAL count as playing without asking the
                        // player; other types need the player to report isPlaying.
                        val isVideoPlaying: Boolean =
                            adView?.adType == JioAdView.AD_TYPE.INSTREAM_AUDIO || adView?.adType == JioAdView.AD_TYPE.INTERSTITIAL || videoPlayer!!.isPlaying
                        // The start event is fired only once playback has begun
                        if (playPosition >= 0 && isVideoPlaying) {
                            // creativeView goes out only on the first loop. fireVastEvent sends it
                            // as an impression when the ad has impression URLs.
                            if (loopCount == 0) {
                                fireVastEvent("creativeView")
                            }
                            qEvent = 1
                            Logger.debug("QuartileEvent: Ad Start Event")
                            // onStartEvent fires once per pod: at pod index 0 for a looping
                            // infinite INSTREAM_VIDEO pod, otherwise at track 0.
                            if ((adView?.adType == JioAdView.AD_TYPE.INSTREAM_VIDEO) && (adController?.getAdPodVariant() == Constants.AdPodVariant.INFINITE_AD_DURATION_WITH_LOOP)) {
                                if (adPodIndex == 0) {
                                    adEventListener?.onStartEvent()
                                }
                            } else {
                                if (trackIndex == 0) {
                                    adEventListener?.onStartEvent()
                                }
                            }
                            fireVastEvent("start")
                        }
                    }
                }
            } else if (qEvent == 1) {
                // At qEvent 1 the first quartile fires for a position from a quarter to half of
                // the total, for example 5000 to 10000 of 20000.
                if ((playPosition >= firstQuartile) && (playPosition <= midpoint)) {
                    qEvent = 2
                    Logger.debug(
                        "QuartileEvent: First Quartile Event at " + playPosition / 1000 + " of " + totalDuration / 1000
                    )
                    fireVastEvent("firstQuartile")
                }
            } else if (qEvent == 2) {
                if ((playPosition >= midpoint) && (playPosition <= thirdQuartile)) {
                    qEvent = 3
                    Logger.debug(
                        "QuartileEvent: Mid Quartile Event at " + playPosition / 1000 + " of " + totalDuration / 1000
                    )
                    fireVastEvent("midpoint")
                }
            } else if (qEvent == 3) {
                // The third quartile window reaches up to the total duration itself, so a final
                // update exactly at the end still counts.
                if ((playPosition >= thirdQuartile) && (playPosition <= totalDuration)) {
                    qEvent = 4
                    Logger.debug(
                        "QuartileEvent: Third Quartile Event at " + playPosition / 1000 + " of " + totalDuration / 1000
                    )
                    fireVastEvent("thirdQuartile")
                }
            }
        } catch (e: Exception) {
            Logger.error("Exception while fireEvents: " + AdUtils.stackTraceOf(e))
        }
    }

    /**
     * Handles a remote key while the video plays. It returns true to consume the key and false to
     * let the view handle it. Keys arriving within one second of an accepted key are consumed and
     * ignored.
     */
    private fun handleKeyEvent(i: Int): Boolean {
        if (videoPlayer != null && videoPlayer!!.isPlaying) {
            if (keyDebounce) {
                return true
            }

            // Toggle focus for STB platforms
            if (AdUtils.isHostApp(context, "com.jiostb.jiogames", 4)) {
                toggleFocus(i)
            }

            // Ignore further keys for one second
            keyDebounce = true
            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one, such as the UI thread that delivers key events.
            Handler().postDelayed({ keyDebounce = false }, 1000L)
            Logger.debug("JioVastAdRendererUtility Video Ads Key code: $i")

            Logger.debug("mSkipAdDelay: $skipAdDelay")
            // The centre key is a click on the current track. Every other key is treated as a
            // possible close request.
            if (i == KeyEvent.KEYCODE_DPAD_CENTER) {
                makeClick(trackIndex)
            } else {
                // A close key set by the controller (anything other than -1) wins. With -1 the
                // defaults are BACK, BUTTON_B and BUTTON_SELECT. Any other key, or a default key
                // when the ad has no skip (skipAdDelay -1), is not consumed.
                val closeKeyMatched = adController != null && adController!!.getCloseKeyCode() != -1 &&
                        i == adController!!.getCloseKeyCode()
                if (!closeKeyMatched) {
                    val defaultCloseKeys = adController != null && adController!!.getCloseKeyCode() == -1
                    if (!defaultCloseKeys || (i != KeyEvent.KEYCODE_BACK && i != KeyEvent.KEYCODE_BUTTON_B && i != KeyEvent.KEYCODE_BUTTON_SELECT) || skipAdDelay <= -1) {
                        return false
                    }
                }
                // A close key closes the ad only when the skip delay has run out. With seconds
                // still left (skipAdDelay > 0) the key is consumed and nothing happens; with -1 it
                // is passed on. For example BACK with 3 s left stays on the ad.
                if (skipAdDelay == 0) {
                    adView?.closeVideoAd()
                } else if (skipAdDelay <= 0) {
                    return false
                }
            }
            return true
        } else {
            return false
        }
    }

    // True when the next loop of the video is the last one before the refresh time is reached
    private fun isRefreshDue(totalDurationSec: Long): Boolean {
        // Example: refresh 30 s and video 8 s gives loops = 3 and a remainder of 6, so 4 plays
        // fill the period. This returns true when loopCount is 3, because loopCount + 1 == 4. The
        // first play (loopCount 0) and videos not shorter than the refresh rate always give false.
        val refreshRate = refreshRateSec.toLong()
        if (totalDurationSec < refreshRate && loopCount > 0) {
            val loops = refreshRate / totalDurationSec
            return loopCount + 1L == (if (refreshRate % totalDurationSec > 0L) loops + 1L else loops)
        }
        return false
    }

    /**
     * Reads the skip seconds ("skd") for an ad from a JSON response header. If the request is not
     * a pod and the JSON has a "pod" object (else "fbk"), it searches every entry of "cmps" for an
     * "ads" entry keyed by the ad id. Otherwise it reads a top-level "skd". It returns -1 when the
     * header or ad id is empty, nothing matches, or parsing fails.
     */
    private fun parseSkipHeader(adId: String?): Int {
        val headerValue = adController?.getViewController()?.getResponseHeaderValue(Constants.ResponseHeaderKeys.JIO_DATA)
        if (!TextUtils.isEmpty(headerValue) && !TextUtils.isEmpty(adId)) {
            try {
                val json = JSONObject(headerValue!!)
                if ((adController != null && !adController!!.isPodRequest()) && (json.has("pod") || json.has(
                        "fbk"
                    ))
                ) {
                    val podObj: JSONObject =
                        if (json.has("pod")) json.getJSONObject(
                            "pod"
                        ) else json.getJSONObject("fbk")
                    if (podObj.has("cmps")) {
                        val cmps = podObj.getJSONObject("cmps")
                        val iterator = cmps.keys()
                        while (iterator.hasNext()) {
                            val key = iterator.next()
                            val compObj = cmps.getJSONObject(key)
                            if (compObj.has("ads")) {
                                val ads = compObj.getJSONObject("ads")
                                if (adId != null && ads.has(adId)) {
                                    val adObj = ads.getJSONObject(adId)
                                    // Stops at the first component that lists the ad. A listed ad
                                    // without "skd" gives -1 even if a later component has one.
                                    return if (adObj.has("skd")) adObj.getInt("skd") else -1
                                }
                            }
                        }
                    }
                } else {
                    if (json.has("skd")) {
                        return json.getInt("skd")
                    }
                }
            } catch (e: Exception) {
                Logger.debug("Exception fetching skip duration from header")
            }
        }
        return -1
    }

    /**
     * Recovers from a failed or timed-out preparation. A DYNAMIC_DISPLAY ad whose video did not
     * cache replays the current one from loop 0. Any other ad reports a timeout error, stops the
     * player and closes.
     */
    private fun cancelVideoPrep() {
        Logger.debug("JioVastAdRendererUtility cancelVideoPreparing")
        try {
            // The replay resets loopCount here and in the listener, so refresh timing counts from
            // a fresh start.
            if (adView?.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY && (adController != null && !adController!!.isVideoCached())) {
                Logger
                    .debug("As video is caching failed on refresh request so using same video for next iteration of Dynamic Vast Video")
                videoPlayer?.resetPlayer()
                loopCount = 0
                adEventListener?.setLoopCount(0)
                startVideo2(false)
                return
            }
            if (adEventListener != null) {
                val error =
                    JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_TIMEOUT)
                error.errorDescription = "Video Ad Timeout Error"
                adEventListener?.onError(error)
            }
            videoPlayer?.stop()
            if (adEventListener != null && adEventListener!!.isShowCalled()) {
                // Views are removed from the ad view only for INSTREAM_VIDEO, and only after show
                // was called.
                if (adView?.adType == JioAdView.AD_TYPE.INSTREAM_VIDEO) adView?.removeAllViews()
            }
            // An interstitial is closed through its Activity's back press, so context must be an
            // Activity here. The cast exception would be swallowed by the empty catch.
            if (adView?.adType == JioAdView.AD_TYPE.INTERSTITIAL) (context as Activity).onBackPressed()
            else cleanUp()
        } catch (_: Exception) {
        }
    }

    /**
     * Column 9 of the current track row holds the mediation flag. toBoolean is true only for
     * "true" in any case. A missing row, a null value or an exception gives false.
     */
    private fun isMediationAd(): Boolean {
        try {
            if (trackList != null && trackList!!.size > trackIndex) {
                return trackList!![trackIndex][9].toString().toBoolean()
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * Sets skipAdDelay for the current track. Mediation ads use column 11 of the row. Other ads
     * use the response header, then the VAST skip offset. The DEFAULT_ADPOD and
     * INFINITE_AD_DURATION_WITH_LOOP variants never allow a skip (-1), and nothing changes when
     * trackIndex is past the list.
     */
    private fun computeSkipDelay() {
        if (trackList != null && trackList!!.size > trackIndex) {
            val adId: String? = trackList!![trackIndex][2]?.toString()
            if (!isMediationAd()) {
                // This checks the ad view's variant, while isSkipUnavailable and
                // updateAdCounterText check the controller's.
                if ((adView?.adpodVariant != Constants.AdPodVariant.DEFAULT_ADPOD) && (adView?.adpodVariant != Constants.AdPodVariant.INFINITE_AD_DURATION_WITH_LOOP)) {
                    skipHeaderValue = parseSkipHeader(adId)
                    Logger.debug("mSkipHeaderval for trackNumber [$trackIndex] is $skipHeaderValue , AdID: $adId")
                    if (skipHeaderValue == -1) {
                        skipOffset = adEventListener?.getSkipOffset(adId)
                        Logger
                            .debug("mSkipOffset for trackNumber [$trackIndex] is $skipOffset , AdID: $adId")
                        if ((skipOffset != null) && !TextUtils.isEmpty(skipOffset)) {
                            // A percentage offset is applied to the VAST duration and rounded up.
                            // For example "25%" of a 30 s video gives ceil(7.5) = 8 s. An empty
                            // duration leaves skipAdDelay unchanged.
                            if (skipOffset!!.contains("%")) {
                                val videoDuration = adEventListener?.getVideoDuration(adId)
                                Logger
                                    .debug("videoDuration for trackNumber [$trackIndex] is $videoDuration ")
                                if (!TextUtils.isEmpty(videoDuration)) {
                                    val videoSec = AdUtils.parseDuration(videoDuration)
                                    // Splits at '%' and uses the text before it as an integer
                                    // percent. Text that is not a number throws out of this
                                    // method.
                                    val offsetPercent = Regex("%").split(skipOffset!!, 0).toTypedArray()
                                    skipAdDelay =
                                        ceil((videoSec * offsetPercent[0].toInt() / 100.0f).toDouble()).toInt()
                                }
                            } else {
                                // A time offset is converted to seconds by AdUtils.parseDuration.
                                skipAdDelay = AdUtils.parseDuration(skipOffset)
                            }
                        } else {
                            skipAdDelay = -1
                        }
                    } else {
                        // A header value that is not shorter than the prepared player's duration
                        // makes the ad non-skippable. For example skd 15 with a 10000 ms video
                        // gives -1, while skd 5 gives 5. A duration of -1 (not known) keeps the
                        // header value.
                        skipAdDelay =
                            if ((videoPlayer != null) && (videoPlayer!!.duration != -1) && (skipHeaderValue >= (videoPlayer!!.duration) / 1000)
                            ) -1 else skipHeaderValue
                    }
                } else {
                    skipAdDelay = -1
                }
            } else {
                var mediationSkipDelay = -1
                if ((adView?.adpodVariant != Constants.AdPodVariant.DEFAULT_ADPOD) && (adView?.adpodVariant != Constants.AdPodVariant.INFINITE_AD_DURATION_WITH_LOOP)) {
                    // Column 11 is parsed as an integer. A null or non-numeric value throws out of
                    // this method.
                    mediationSkipDelay = trackList!![trackIndex][11].toString().toInt()
                }
                skipAdDelay = mediationSkipDelay
            }
            Logger
                .debug("final mSkipAdDelay for trackNumber [$trackIndex] is: $skipAdDelay, AdID: $adId")
        }
    }

    /** Shows/hides the CTA button and wires focus/click handlers. */
    private fun updateCtaVisibility() {
        // The CTA is handled only when the view is bound, the skip control is not hidden by
        // setSkipHidden, and the ad has a click URL. Otherwise the controls layout loses its click
        // handler, except for INSTREAM_VIDEO.
        if (ctaButton != null && !skipTextHidden && hasCtaUrl()) {
            // Show CTA unless the click flag type is 1, 2 or 3
            if (!TextUtils.isEmpty(clickEnableFlag)) {
                try {
                    // JSON that cannot be parsed leaves the CTA visible, the same as having no
                    // flag.
                    val type = JSONObject(clickEnableFlag).optString("type")
                    if (type != "1" && type != "2" && type != "3") {
                        ctaButton?.visibility = View.VISIBLE
                    } else {
                        ctaButton?.visibility = View.GONE
                    }
                } catch (_: Exception) {
                    ctaButton?.visibility = View.VISIBLE
                }
            } else {
                ctaButton?.visibility = View.VISIBLE
            }

            // Clears any earlier handler; the final handler is attached after the focus listener
            // below.
            ctaButton!!.setOnClickListener(null)

            // Focus handling swaps to CTA focused layer when needed
            ctaButton!!.onFocusChangeListener =
                View.OnFocusChangeListener { _, hasFocus: Boolean ->
                    if (hasFocus && AdUtils.getDeviceType(context) == 4 && ctaButtonFocused != null) {
                        ctaButton?.visibility = View.GONE
                        ctaButtonFocused!!.visibility = View.VISIBLE
                        ctaButtonFocused!!.onFocusChangeListener =
                            View.OnFocusChangeListener { _, f2 ->
                                if (!f2) {
                                    ctaButtonFocused!!.visibility = View.GONE
                                    ctaButton?.visibility = View.VISIBLE
                                }
                            }
                        ctaButtonFocused!!.setOnClickListener {
                            Logger.debug("JioVastAdRendererUtility cta called")
                            makeClick(trackIndex)
                        }
                        ctaButtonFocused!!.requestFocus()
                    }
                }

            ctaButton!!.setOnClickListener { makeClick(trackIndex) }
        } else if (controlsLayout != null) {
            if (adView?.adType != JioAdView.AD_TYPE.INSTREAM_VIDEO) {
                controlsLayout!!.setOnClickListener(null)
            }
        }
    }

    /**
     * Binds clicks on the skip view and on its focused twin. A click skips only when skipAdDelay
     * has reached 0 or below, so clicks during the countdown do nothing. skipEnabled is cleared
     * before skipAd runs.
     */
    private fun bindSkipClick() {
        Logger.debug("inside setClickListenerToSkipElement")
        if (skipText == null) return

        skipText!!.setOnClickListener(null)
        // The skip view is made focusable so a remote can land on it. On device type 4 focus then
        // moves to the focused twin once skipping is allowed.
        skipText!!.isFocusable = true

        skipText!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (hasFocus && AdUtils.getDeviceType(context) == 4 && skipAdDelay <= 0 && skipTextFocused != null) {
                skipText!!.visibility = View.GONE
                skipTextFocused!!.visibility = View.VISIBLE
                // The twin's listener handles both directions: losing focus brings back the normal
                // view, and gaining focus again hides it.
                skipTextFocused!!.onFocusChangeListener = View.OnFocusChangeListener { _, focused ->
                    if (!focused) {
                        skipTextFocused!!.visibility = View.GONE
                        skipText!!.visibility = View.VISIBLE
                    } else {
                        skipText?.visibility = View.GONE
                        skipTextFocused?.visibility = View.VISIBLE
                    }
                }
                skipTextFocused!!.setOnClickListener {
                    if (skipAdDelay <= 0) {
                        Logger.debug("JioVastAdRendererUtility skip ad called")
                        skipEnabled = false
                        skipAd()
                    }
                }
                skipTextFocused?.requestFocus()
            }
        }

        skipText?.setOnClickListener {
            if (skipAdDelay <= 0) {
                Logger.debug("JioVastAdRendererUtility skip ad called")
                skipEnabled = false
                skipAd()
            }
        }
    }

    /**
     * Looks up the arrow drawables by resource name in the host package and places them at the
     * right of the skip view and its focused twin. Without a context it does nothing.
     */
    private fun loadSkipArrowIcons() {
        if (context == null) return

        val icon =
            ResourcesCompat.getDrawable(
                context!!.resources,
                context!!.resources
                    .getIdentifier("jiogames_skip_arrow", "drawable", context!!.packageName),
                null
            )
        val h = icon?.intrinsicHeight
        val w = icon?.intrinsicWidth
        if (h != null && w != null) {
            // setCompoundDrawables draws nothing unless bounds are set, so the bounds are set to
            // the intrinsic size first.
            icon!!.setBounds(0, 0, w, h)
            skipText?.setCompoundDrawables(null, null, icon, null)
        }

        val iconFocused =
            ResourcesCompat.getDrawable(
                context!!.resources,
                context!!.resources.getIdentifier(
                    "jiogames_skip_arrow_focused",
                    "drawable",
                    context!!.packageName
                ),
                null
            )
        val fh = iconFocused?.intrinsicHeight
        val fw = iconFocused?.intrinsicWidth
        if (fh != null && fw != null) {
            iconFocused!!.setBounds(0, 0, fw, fh)
            skipTextFocused?.setCompoundDrawables(null, null, iconFocused, null)
        }
    }

    /**
     * Updates the progress bar and text from the player, which reports ms. The bar shows a
     * percentage, for example 7500 of 30000 ms is 25. Durations under 1000 ms give totalDuration 0
     * and skip the update, which also avoids dividing by 0.
     */
    private fun updateProgress() {
        var currentPosition = 0
        var duration = 0
        if (videoPlayer != null) {
            currentPosition = videoPlayer!!.currentPosition
            duration = videoPlayer!!.duration
        }
        val totalDuration = duration / 1000
        if (totalDuration > 0) {
            val percent = (currentPosition * 100) / duration
            if (progressBar != null) {
                progressBar!!.progress = percent
            }
            if (progressText != null && progressType != null) {
                if ((progressType == "VideoAdProgressCountUp")) {
                    // Count-up format shows elapsed over total, for example 7500 of 30000 ms is
                    // "00:07/00:30".
                    val current = formatSeconds(currentPosition / 1000)
                    val total = formatSeconds(totalDuration)
                    progressText!!.text = String.format("%s/%s", current, total)
                } else if ((progressType == "VideoAdProgressCountTotalDuration")) {
                    // Total-duration mode counts down the whole pod. The pod total (seconds)
                    // becomes ms, for example 60 gives 60000. At 20000 ms into track 0 the text
                    // reads "00:40/01:00". The next track takes the 40000 ms left over as its
                    // baseline once, because remainingTimerSet stays true until
                    // updateAdCounterText clears it.
                    val adPodSkdValue = (adEventListener?.getPodTotalDuration() ?: 0) * 1000L
                    if (trackIndex == 0) {
                        remainingBaseMs = adPodSkdValue
                    } else if (!remainingTimerSet) {
                        remainingBaseMs = sharedRemainingMs
                        remainingTimerSet = true
                    }
                    // sharedRemainingMs is stored in the companion object, so the remainder
                    // carries over between tracks and between instances.
                    sharedRemainingMs = remainingBaseMs - currentPosition
                    val remaining = formatSeconds((sharedRemainingMs / 1000).toInt())
                    val totalAdDuration = formatSeconds((adPodSkdValue / 1000).toInt())
                    progressText!!.text = String.format("%s/%s", remaining, totalAdDuration)
                    adController?.onAdPodProgress(adPodSkdValue, sharedRemainingMs)

                } else {
                    // Default format shows only this video's remaining time, for example 30000 -
                    // 7500 ms gives "00:22".
                    val remaining = formatSeconds((duration - currentPosition) / 1000)
                    progressText!!.text = String.format("%s", remaining)
                }
            }
        }
    }

    /**
     * Refreshes the skip view's text, icons and visibility from the current skip state. When
     * skipAdDelay is 0 the label becomes the view's content description, except on device type 4,
     * where it is cleared.
     */
    private fun updateSkipButton() {
        if (skipText == null) return
        if (skipAdDelay == 0) {
            if (skipText!!.contentDescription != null && AdUtils.getDeviceType(context) != 4) {
                val contentDescription = skipText!!.contentDescription.toString()
                if (!TextUtils.isEmpty(contentDescription)) skipText!!.text =
                    contentDescription
                else skipText!!.text = ""
            } else {
                skipText!!.text = ""
            }
        }

        // Captures the layout's original compound drawables once. They are restored only once
        // skipping is allowed, and the view shows no icons during the countdown.
        if (skipDrawables == null) {
            skipDrawables = skipText!!.compoundDrawables
        }

        if (!AdUtils.isHostApp(context, "com.jiostb.jiogames", 4)) {
            if (skipDrawables != null) {
                if (skipAdDelay == 0) {
                    skipText?.setCompoundDrawables(
                        scaleDrawable(skipDrawables!![0]), scaleDrawable(
                            skipDrawables!![1]
                        ), scaleDrawable(skipDrawables!![2]), scaleDrawable(
                            skipDrawables!![3]
                        )
                    )
                } else {
                    skipText?.setCompoundDrawables(null, null, null, null)
                }
            } else {
                skipText?.setCompoundDrawables(null, null, null, null)
            }
        } else {
            // On this host app the label is fixed text with arrow icons instead of the captured
            // drawables.
            skipText?.text = "Skip Ad"
            skipTextFocused?.text = "Skip Ad"
            loadSkipArrowIcons()
        }

        // The view is shown only when progress is not hidden, a skip exists (skipAdDelay >= 0), it
        // is not blocked, isSkipUnavailable is false, and there is a reason to show it: device
        // type 4, non-empty text, or an interstitial. Even then it is shown only when the focused
        // twin exists and is not the one on screen.
        if (!progressHidden && skipAdDelay >= 0 && !skipBlocked) {
            if (!isSkipUnavailable() && (AdUtils.getDeviceType(context) == 4 || !TextUtils.isEmpty(skipText!!.text) ||
                        (adView != null && adView!!.adType == JioAdView.AD_TYPE.INTERSTITIAL))
            ) {
                if (skipTextFocused != null && skipTextFocused!!.visibility != View.VISIBLE) {
                    skipText!!.visibility = View.VISIBLE
                } else {
                    skipText!!.visibility = View.GONE
                }
            } else {
                skipText?.visibility = View.GONE
            }
        } else {
            skipText!!.visibility = View.GONE
        }
    }

    /**
     * Starts the visible skip countdown, or settles the skip state at once when the delay is
     * already 0. onSkipEnabled fires once per track because skipEnded guards it. An interstitial
     * with a blocked skip never gets this callback.
     */
    private fun showSkipCountdown() {
        try {
            Logger
                .debug("JioVastAdRendererUtility showSkipText.mSkipAdDelay=$skipAdDelay")

            // On this host app the focused CTA takes focus when the countdown begins, unless the
            // skip control is hidden.
            if (AdUtils.isHostApp(context, "com.jiostb.jiogames", 4) && !skipTextHidden) {
                ctaButton?.visibility = View.GONE
                ctaButtonFocused?.visibility = View.VISIBLE
                ctaButtonFocused?.requestFocus()
            }

            if (skipAdDelay == 0) {
                if (!skipEnded && adView != null && !(adView!!.adType == JioAdView.AD_TYPE.INTERSTITIAL && skipBlocked)) {
                    skipEnded = true
                    adEventListener?.onSkipEnabled()
                }
                updateSkipButton()
            } else {
                // Only one countdown runs at a time; a new call replaces the old timer.
                if (skipTimer != null) {
                    skipTimer!!.cancel()
                    skipTimer = null
                }
                skipTimer = object :
                    CountDownTimer((skipAdDelay * 1000).toLong(), 1000L) {
                    override fun onFinish() {
                        // At the end the skip becomes available, with skipAdDelay set to 0 and the
                        // button refreshed. A destroyed controller makes this do nothing.
                        if (adController != null && !adController!!.isDestroyed()) {
                            skipAdDelay = 0
                            if (AdUtils.isHostApp(context, "com.jiostb.jiogames", 4)) {
                                skipCounterRunning = false
                            }
                            if (!skipEnded && adView != null && !(adView!!.adType == JioAdView.AD_TYPE.INTERSTITIAL && skipBlocked)) {
                                skipEnded = true
                                adEventListener?.onSkipEnabled()
                            }
                            skipEnabled = false
                            updateSkipButton()
                        }
                    }

                    override fun onTick(millisUntilFinished: Long) {
                        if (adController != null && !adController!!.isDestroyed() && videoPlayer != null) {
                            // A tick while the player is not playing cancels the countdown.
                            // skipAdDelay keeps the seconds left, so a later initSkipAndCta
                            // resumes from there.
                            if (videoPlayer!!.isPlaying) {
                                val secondsLeft = millisUntilFinished / 1000
                                if (skipText != null) {
                                    if (!progressHidden) {
                                        // With a positive header skip value and more than one
                                        // track, the countdown text stays hidden.
                                        if (skipHeaderValue > 0 && trackList != null && trackList!!.size > 1) {
                                            skipText!!.visibility = View.GONE
                                        } else if (!skipBlocked) {
                                            if ((!progressHidden) && (skipAdDelay >= 0)) {
                                                if (AdUtils.getDeviceType(context) != 4 && !TextUtils.isEmpty(skipText!!.text)) {
                                                    skipText!!.visibility = View.VISIBLE
                                                } else if (AdUtils.getDeviceType(context) != 4) {
                                                    if (adView != null && adView!!.adType == JioAdView.AD_TYPE.INTERSTITIAL) skipText!!.visibility =
                                                        View.VISIBLE else skipText!!.visibility =
                                                        View.GONE
                                                } else {
                                                    skipText!!.visibility = View.VISIBLE
                                                }
                                            }
                                        } else {
                                            skipText!!.visibility = View.GONE
                                        }
                                    } else {
                                        skipText!!.visibility = View.GONE
                                    }
                                    if (skipText!!.text != null) {
                                        if (!AdUtils.isHostApp(
                                                context,
                                                "com.jiostb.jiogames",
                                                4
                                            ) && !TextUtils.isEmpty(currentSkipText)
                                        ) {
                                            // The SKIP_COUNTER placeholder in the captured
                                            // template becomes the seconds left with an "s", for
                                            // example "5s". millisUntilFinished / 1000 rounds
                                            // down.
                                            skipText!!.text = currentSkipText!!.replace(
                                                "SKIP_COUNTER", "${secondsLeft}s", false
                                            )
                                        } else if (AdUtils.isHostApp(
                                                context,
                                                "com.jiostb.jiogames",
                                                4
                                            )
                                        ) {
                                            skipCounterRunning = true
                                            skipText?.text = "Skip Ad in $secondsLeft Seconds"
                                        }
                                    }
                                    if (!AdUtils.isHostApp(
                                            context,
                                            "com.jiostb.jiogames",
                                            4
                                        )
                                    ) {
                                        if (skipDrawables != null && skipAdDelay == 0) {
                                            skipText?.setCompoundDrawables(
                                                scaleDrawable(skipDrawables!![0]),
                                                scaleDrawable(skipDrawables!![1]),
                                                scaleDrawable(skipDrawables!![2]),
                                                scaleDrawable(skipDrawables!![3])
                                            )
                                        } else {
                                            skipText!!.setCompoundDrawables(null, null, null, null)
                                        }
                                    } else {
                                        loadSkipArrowIcons()
                                    }
                                }
                                // Keeps skipAdDelay in step with the countdown so that a pause, or
                                // an early onFinish call, sees the seconds that remain.
                                skipAdDelay--
                            } else {
                                cancel()
                            }
                        }
                    }
                }.start()
            }
        } catch (e: Exception) {
            Logger.debug("Exception in showSkipText: ${e.printStackTrace()}")
        }
    }

    /**
     * Gives the player the listener's full video URL list. onProgressUpdate2 calls it half way
     * through a pod track, and onError2 calls it too. It does nothing without a player or after
     * cleanUp has nulled the track list.
     */
    fun setPlaylist() {
        if (videoPlayer == null || trackList == null) return
        videoPlayer!!.updatePlaylist(adEventListener!!.getVideoUrls())
    }

    /**
     * Ends the ad from outside. It settles the skip timer through onFinish, sends skip (when
     * skipped) and close trackers, reports the end and the close, then cleans up. The trackers go
     * first because cleanUp nulls the context and listener that fireVastEvent needs.
     */
    fun endVideoAd(skipped: Boolean) {
        try {
            if (skipTimer != null) {
                skipTimer!!.onFinish()
                skipTimer?.cancel()
                skipTimer = null
            }
            if (skipped) {
                fireVastEvent("skip")
            }
            fireVastEvent("close")
            Logger.debug("VideoAdEnd callback fired")
            adEventListener?.onVideoAdEnd(completed, adView?.adType)
            adEventListener?.onAdClose()
            cleanUp()
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.debug("Exception " + AdUtils.stackTraceOf(e))
        }
    }

    fun cancelFetchTimer() {
        Logger.debug("Inside cancelVideoFetchTimer")
        // Copies the field first because onFinish may set fetchTimer to null. cancel still stops
        // the copied timer afterwards.
        val timer = fetchTimer
        if (timer != null) {
            timer.onFinish()
            timer.cancel()
        }
    }

    /**
     * Stores the views that the skip, CTA, progress and focus code act on. Every use of these
     * views checks for null, so controls not bound here are simply not updated. The skip view's
     * current text is kept as the default restored by resetForAdPod.
     */
    fun bindUiControls(
        skip_ico: ImageView?,
        pause_ico: ImageView?,
        skip_txt: TextView?,
        progress_txt: TextView?,
        progress_bar: ProgressBar?,
        shouldShowProgressType: String,
        pause_drawable: Drawable?,
        resume_drawable: Drawable?,
        play_drawable: Drawable?,
        controls_layout: RelativeLayout?,
        loader_bar: ProgressBar?,
        skip_focus_txt: TextView?,
        adCounter_txt: TextView?,
        cta_btn: TextView?,
        cta_btn_focus: TextView?
    ) {
        Logger.debug("JioVastAdRendererUtility setUiControls")
        skipIcon = skip_ico
        pauseIcon = pause_ico
        skipText = skip_txt
        defaultSkipText = skip_txt?.text?.toString()
        progressText = progress_txt
        progressBar = progress_bar
        progressType = shouldShowProgressType
        pauseDrawable = pause_drawable
        resumeDrawable = resume_drawable
        playDrawable = play_drawable
        controlsLayout = controls_layout
        loaderBar = loader_bar
        skipTextFocused = skip_focus_txt
        adCounterText = adCounter_txt
        ctaButton = cta_btn
        ctaButtonFocused = cta_btn_focus
    }

    /**
     * The popup is dismissed by performCompletionTask when showing, by onError2 for wrapper
     * errors, and by cleanUp.
     */
    fun setExpandView(expandExpView: PopupWindow?) {
        Logger.debug("JioVastAdRendererUtility setExpandView")
        expandWindow = expandExpView
    }

    fun reportError(error: JioAdError?) {
        if (adEventListener != null) adEventListener?.onError(error)
    }

    /**
     * Sends every tracker URL that the listener has for an event on the current track.
     * creativeView also takes the impression URLs and is renamed "impression", which is the name
     * the bid report and onEventFired then receive. Mediation ads send nothing here.
     */
    fun fireVastEvent(event: String) {
        var event = event
        if ((adView?.adType == JioAdView.AD_TYPE.INSTREAM_VIDEO) && (adController?.getAdPodVariant() == Constants.AdPodVariant.INFINITE_AD_DURATION_WITH_LOOP)
        ) {
            Logger
                .debug("JioVastAdRendererUtility fireVastEvents. event= $event trackNumber= $adPodIndex with mCcbString= $ccbString")
        } else {
            Logger
                .debug("JioVastAdRendererUtility fireVastEvents. event= $event trackNumber= $trackIndex with mCcbString= $ccbString")
        }
        try {
            if (trackList != null && trackList!!.size > trackIndex) {
                if (!isMediationAd()) {
                    val adId = trackList!![trackIndex][2]?.toString()
                    Logger.debug("AdID: $adId")
                    if (adEventListener != null) {
                        val urlNodes = adEventListener!!.getTrackingUrls(
                            event, adId
                        )
                        // Removes duplicates only within this call. The map is new each time, so
                        // the same URL sent for another event is sent again.
                        val firedEvents: MutableMap<String, Boolean> = HashMap()
                        if ((event == "creativeView") && (adEventListener!!.getImpressionUrls(adId) != null)) {
                            urlNodes.addAll(adEventListener!!.getImpressionUrls(adId)!!)
                            event = "impression"
                        }
                        if (urlNodes.size > 0) {
                            for (trackingUrl1 in urlNodes) {
                                var trackingUrl: String? = trackingUrl1
                                // A missing context makes every URL count as already sent, so
                                // nothing goes out after cleanUp.
                                if (!firedEvents.containsKey(trackingUrl1) && context != null) {
                                    firedEvents[trackingUrl1] = true
                                    if (!TextUtils.isEmpty(trackingUrl) && adView?.adType != null) {
                                        // The tracker index is 1-based. It counts the pod index
                                        // for a looping infinite INSTREAM_VIDEO pod and the track
                                        // index otherwise, so track 0 is reported as 1.
                                        val podIndex =
                                            if ((adView?.adType == JioAdView.AD_TYPE.INSTREAM_VIDEO) && (adController?.getAdPodVariant() == Constants.AdPodVariant.INFINITE_AD_DURATION_WITH_LOOP)) {
                                                adPodIndex
                                            } else {
                                                trackIndex
                                            }
                                        val trackerIndex = podIndex + 1
                                        val adSize = adController?.getAdSize()
                                        // Ad size becomes "WxH" from the first two entries, for
                                        // example [320, 50] gives "320x50"; no size gives null.
                                        val adSizeString = if (adSize != null) "${adSize[0]}x${adSize[1]}" else null
                                        val formattedUrl = AdUtils.replaceMacros(
                                            context, trackingUrl, adTag, ccbString, adController?.getPrimaryMacroValue(),
                                            adController?.getSecondaryMacroValue(), metaData, null, adView?.adType,
                                            adSizeString,
                                            trackerIndex, true, adView?.packageName,
                                            adController?.resolveAdId(trackList!![trackIndex][2]?.toString()), adView, false
                                        )
                                        trackingUrl = formattedUrl
                                        // After the general macros, ASSETURI is filled with the
                                        // current track's video URL.
                                        trackingUrl =
                                            AdUtils.replaceMacro(
                                                formattedUrl!!, "ASSETURI", adEventListener?.getVideoUrl(
                                                    trackIndex
                                                ), true
                                            )
                                        Logger
                                            .debug("$adTag: Firing $event = $trackingUrl")
                                        // trim with it <= ' ' removes spaces and control
                                        // characters at both ends before the request is sent.
                                        NetworkRequest2(context!!).send(
                                            0,
                                            trackingUrl!!.trim { it <= ' ' },
                                            null,
                                            AdUtils.getRequestHeaders(
                                                context
                                            ),
                                            0,
                                            object : NetworkTaskListener {
                                                override fun onSuccess(
                                                    url: String,
                                                    responseHeaders: Map<String, String>?
                                                ) {
                                                }

                                                override fun onError(
                                                    errorCode: Int,
                                                    cause: Any?
                                                ) {
                                                    // Failed trackers are recorded only for this host
                                                    // app, and only while the controller lives.
                                                    if ((adController != null && !adController!!.isDestroyed()) && AdUtils.isHostApp(
                                                            context,
                                                            "com.galsavik.stb.screensaver",
                                                            null
                                                        )
                                                    ) {
                                                        // Reads the JSON list of failed URLs from
                                                        // preferences, appends this URL and writes it back.
                                                        // An empty stored string starts a new list.
                                                        var cacheStats: ArrayList<String?> = ArrayList()
                                                        val cacheStatsString = SharedPrefsManager
                                                            .readPref(
                                                                context!!, 0,
                                                                "offline_video_cache_pref", "onlinetrackerStats", ""
                                                            ) as String
                                                        val gson = Gson()
                                                        if (cacheStatsString.isNotEmpty()) cacheStats =
                                                            gson.fromJson(
                                                                cacheStatsString,
                                                                object : TypeToken<ArrayList<String?>>() {}.type
                                                            )
                                                        cacheStats.add(trackingUrl)
                                                        val statsJson = gson.toJson(cacheStats)
                                                        SharedPrefsManager
                                                            .writePrefAsync(
                                                                context!!,
                                                                0,
                                                                "offline_video_cache_pref",
                                                                "onlinetrackerStats",
                                                                statsJson
                                                            )
                                                    }
                                                }
                                            },
                                            isSync = true
                                        )
                                    }
                                } else {
                                    Logger
                                        .debug("$adTag: tracker URL is already fired")
                                }
                            }
                        } else {
                            Logger
                                .debug("$event url is not present in response")
                        }
                        val bidId = adEventListener?.getBidId()
                        // Bid events follow the final event name: impression reports "i" and
                        // complete reports "cv". Mediation completions are reported in onComplete2
                        // instead.
                        if (event.equals("impression", ignoreCase = true)) {
                            adController?.getViewController()
                                ?.reportBidEvent(bidId, "i")
                        } else if (event.equals("complete", ignoreCase = true)) {
                            adController?.getViewController()
                                ?.reportBidEvent(bidId, "cv")
                        }

                        // Every event except mute, unmute, pause, resume and fullscreen is passed
                        // to onEventFired, and only when the track has an ad id.
                        if (event !== "mute" && event !== "unmute" && event !== "pause" && event !== "resume" && event !== "fullscreen" && adId != null) {
                            adEventListener?.onEventFired(event, adId)
                        }
                    }
                } else {
                    Logger
                        .debug("Mediation ad, event will be fired through IMA SDK")
                }
            }
        } catch (e: Exception) {
            Logger.error("Exception while fireVastEvents: " + AdUtils.stackTraceOf(e))
        }
    }

    /**
     * Sends only the creativeView and impression trackers of a companion. When a dynamic size list
     * is given, its first entry goes into macro replacement. The tracker index is trackIndex
     * without the +1 that fireVastEvent adds, and the ad id argument is empty. Results and
     * failures are ignored.
     */
    fun fireCompanionEvents(
        events: List<TrackerItem>?,
        DynamicSize: List<Constants.DynamicDisplaySize>?
    ) {
        if (events != null) {
            // keep only creativeView and impression trackers
            val filteredEvents = ArrayList<TrackerItem>()
            for (eventItem in events) {
                if (eventItem.getEvent().equals("creativeView", ignoreCase = true) || eventItem.getEvent().equals("impression", ignoreCase = true)
                ) {
                    filteredEvents.add(eventItem)
                }
            }
            for (xmlNode in filteredEvents) {
                var appendQueryString: String? = null
                if ((DynamicSize != null) && (DynamicSize.isNotEmpty())) {
                    appendQueryString =
                        DynamicSize[0].dynamicSize
                }
                val trackingURL = xmlNode.getUrl()
                // The !! on adController and adView makes this throw when called after cleanUp.
                val trackerFormatURL = AdUtils.replaceMacros(
                    context, trackingURL, adTag, ccbString, adController!!.getPrimaryMacroValue(), adController!!.getSecondaryMacroValue(),
                    metaData, null, adView!!.adType, appendQueryString, trackIndex,
                    false, adView?.packageName,
                    "", adView, false
                )
                if (trackerFormatURL != null) {
                    Logger.debug("fireCompanionTrackEvent url = $trackerFormatURL")
                    NetworkRequest2(context!!).send(
                        0, trackerFormatURL,
                        null, null, 10,
                        object : NetworkTaskListener {
                            override fun onSuccess(url: String, responseHeaders: Map<String, String>?) {
                            }

                            override fun onError(errorCode: Int, cause: Any?) {
                            }
                        },
                        true, false
                    )
                }
            }
        }
    }

    /**
     * Loads a track into the player and arms the media timeout. It clears prepared so the next
     * onPrepared2 runs. Destroyed or missing controllers return at once. Any exception, including
     * a trackIndex past the list, is reported as a player preparation error.
     */
    fun preparePlayer2(videoListener: AdPlayerListener?, trackNumber: Int) {
        if (adController == null || adController!!.isDestroyed()) {
            return
        }
        try {
            // Reloads the rows first so trackIndex is checked against the current list.
            loadTrackList()
            prepared = false

            trackIndex = trackNumber
            viewListener = videoListener
            val nxtTrackingUrl = adEventListener?.getVideoUrl(trackNumber)
            Logger.debug("videourl$nxtTrackingUrl")
            Logger
                .debug("$adTag: preparePlayer JioVastAdRendererUtility: trackNumber $trackNumber$nxtTrackingUrl")
            if ((trackList != null && trackList!!.size > trackIndex)) {
                if (!isMediationAd()) {
                    Logger.debug(
                        "Video URL: " + nxtTrackingUrl.toString() + " , JioVastAdRendererUtility, AdID: " +
                                trackList!![trackIndex][2]
                    )
                } else {
                    Logger
                        .debug("mediation ad Video URL: $nxtTrackingUrl , JioVastAdRendererUtility ")
                }
            }
            trackingUrl = adEventListener?.getTrackingUrl(trackIndex)
            videoPlayer?.setJioVastViewListener(videoListener)
            // Pods with more than one track get the whole URL list in one call, except
            // interstitials. Other ads load only this track's trimmed URL, and an empty URL sets
            // nothing.
            if (podEnabled && trackList != null && trackList!!.size > 1 && adView?.adType != JioAdView.AD_TYPE.INTERSTITIAL) {
                val urlList = adEventListener?.getVideoUrls()
                // Pod playlists are passed to the player in track order.
                Logger.debug("pgm: orginal playlist added$urlList")
                videoPlayer?.setVideoURIs(urlList)
            } else {
                if (!TextUtils.isEmpty(nxtTrackingUrl) && videoPlayer != null) videoPlayer!!.setVideoURI(
                    nxtTrackingUrl!!.trim { it <= ' ' }.toString()
                )
            }
            videoPlayer?.setTrackingInfo(
                trackingUrl, adTag, adController?.getPrimaryMacroValue(), adController?.getSecondaryMacroValue(), adView?.metaData,
                adController?.isOfflineMode(),
                adController?.getViewController()?.getVastMediaUrl(),
                adController?.getPlayerConfig(),
                adView?.packageName,
                adController?.resolveAdId(trackList!![trackIndex][2]?.toString())
            )
            // The timeout is armed last, after the source and tracking info are set on the player.
            startMediaTimeout()
        } catch (e: Exception) {
            Logger
                .debug("$adTag: exception in preparePlayer() JioVastAdRendererUtility")
            if (adEventListener != null) {
                val error = JioAdError.getJioAdError(
                    JioAdError.JioAdErrorType.ERROR_PLAYER_PREPARATION_FAILED
                )
                error.errorDescription =
                    "Player preparation failed"
                adEventListener!!.onError(error)
            }
        }
    }

    /**
     * Seconds until the next refresh point. When the video is shorter than the refresh rate it is
     * refreshRateSec - elapsedSec, for example 30 - 12 = 18. Otherwise it is videoDurationSec - (5
     * + elapsedSec), for example 40 - (5 + 10) = 25.
     */
    val remainingTime: Long
        get() {
            val remainingTime: Long
            if ((videoDurationSec < refreshRateSec)) {
                remainingTime = refreshRateSec - elapsedSec
            } else {
                remainingTime = (videoDurationSec - (refreshWindowSec + elapsedSec))
            }
            return remainingTime
        }

    /**
     * Starts or resumes playback and sets up its controls. A first start shows the player, reports
     * render and track start, restarts the player from the beginning and arms skip and CTA. Later
     * calls go through resumeAd. The CTA, skip and key binding at the end run even when the start
     * conditions fail.
     */
    fun startVideo2(isVisible: Boolean) {
        // Playback may start when the ad view passes AdUtils.isViewVisible with 50, the
        // viewability check is off, or the ad is an interstitial. A custom native video ad on this
        // host app may also start, and so may a call with isVisible true.
        val canStart =
            (adView != null && (AdUtils.isViewVisible(adView!!, 50) || AdUtils.isViewabilityCheckDisabled(context) ||
                    adView?.adType == JioAdView.AD_TYPE.INTERSTITIAL)) ||
                    (adView?.adType == JioAdView.AD_TYPE.CUSTOM_NATIVE && adView != null && adView!!.isNativeVideoAd &&
                            AdUtils.isHostApp(context, "com.galsavik.jioplay.tv", null)) ||
                    isVisible
        if (!canStart) {
            Logger.debug("$adTag: JioAdView not visible / interstitial ad")
        } else {
            computeSkipDelay()
            // The click-enable flag and the companion use the ad id of row 0, not of the current
            // track. An empty track list throws here.
            val adId: String? = trackList!![0][2]?.toString()
            Logger.debug("$adTag: startVideo: trackNumber: $adPodIndex adId: $adId")
            clickEnableFlag = adController?.getViewController()?.getVceFromHeaders(adId) ?: ""
            Logger
                .debug("${adView?.adSpotId}: clickEnableFlag from startVideo: $clickEnableFlag")
            val adType = adView?.adType
            Logger
                .debug("$adTag: startVideo JioVastAdRendererUtility adType,$adType trackIndex: $trackIndex")
            if ((adView != null) && adView!!.isPrimaryAd && (adType != JioAdView.AD_TYPE.INSTREAM_AUDIO)
            ) {
                // Only primary ads other than INSTREAM_AUDIO show a companion. Its id is kept so
                // completion can close it.
                companionAdId = adId
                val mCompanionManager = CompanionManager.getInstance()
                mCompanionManager?.doShowCompanion(companionAdId, this, ccbString!!)
            }
            if (progressText != null) {
                if (!progressHidden && !isMediationAd()) {
                    progressText!!.visibility = View.VISIBLE
                } else {
                    progressText!!.visibility = View.GONE
                }
            }
            if (pauseIcon != null) {
                if (!isMediationAd() && !progressHidden) {
                    pauseIcon!!.visibility = View.VISIBLE
                } else {
                    pauseIcon!!.visibility = View.GONE
                }
            }
            if (loaderBar != null) {
                loaderBar!!.visibility = View.GONE
            }

            if (progressBar != null) {
                if (!isMediationAd()) {
                    progressBar!!.visibility = View.VISIBLE
                } else {
                    progressBar!!.visibility = View.INVISIBLE
                }
            }
            // A second start after the first is treated as a resume. It keeps the developer's
            // resume flag so a developer pause stays in force.
            if (startVideoFired) {
                Logger
                    .debug("$adTag mStartVideoFired so calling resumeAd from startVideo of JioVastAdRendererUtility")
                adController?.getViewController()
                    ?.updateAdInfo()
                resumeAd(resumedByDev, isVisible)
            } else {
                companionShown = false
                Logger
                    .debug("$adTag: else case of startVideo() JioVastAdRendererUtility.videoAlreadyPaused= $videoPaused ,mJioPlayer= $videoPlayer")
                if (!cleanedUp) {
                    if (videoPlayer != null) {
                        videoPlayer!!.visibility = View.VISIBLE
                    }
                    updateAdCounterText()
                    val jioPlayer: PlayerControl? = videoPlayer
                    // A paused, missing or hidden player blocks the first start. CUSTOM_NATIVE and
                    // CONTENT_STREAM skip this check.
                    if ((videoPaused || jioPlayer == null || !jioPlayer.isShown) &&
                        adView?.adType != JioAdView.AD_TYPE.CUSTOM_NATIVE && adView?.adType != JioAdView.AD_TYPE.CONTENT_STREAM
                    ) {
                        Logger
                            .error("jioPlayer is null for track: $trackIndex")
                    } else {
                        if (adEventListener != null) {
                            val nativeRenderable = adController?.getViewController()?.isNativeAdRenderable()
                            // Render is reported only at the very first start: track 0 on loop 0
                            // for a non-native ad, or any native interstitial.
                            if ((trackIndex == 0 && loopCount == 0 && nativeRenderable == false) ||
                                (adView?.adType == JioAdView.AD_TYPE.INTERSTITIAL && nativeRenderable == true)
                            ) {
                                Logger
                                    .debug("onAdRender from VastRendererUtility")
                                if (((adView?.adType == JioAdView.AD_TYPE.INSTREAM_VIDEO)
                                            && (adController?.getAdPodVariant() == Constants.AdPodVariant.INFINITE_AD_DURATION_WITH_LOOP)
                                            && (adPodIndex == 0)) || (adController?.getAdPodTimer()
                                        ?: -1) >= -1
                                ) adEventListener?.onAdRender()
                                if (adView?.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
                                    adController?.setCurrentAdId(this.currentAdId)
                                    adController?.onTrackStarted(
                                        adView,
                                        trackIndex + 1
                                    )
                                }
                                if ((adView?.adType == JioAdView.AD_TYPE.INSTREAM_VIDEO) || (adView?.adType == JioAdView.AD_TYPE.INTERSTITIAL) || (adView?.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY)) {
                                    adController?.getViewController()?.onVideoRendered()
                                }
                            }
                        }
                        if ((adView?.adType == JioAdView.AD_TYPE.INSTREAM_VIDEO) || (adView?.adType == JioAdView.AD_TYPE.INTERSTITIAL)) {
                            // Track start is reported here for a single-ad instream or
                            // interstitial, or for pod track 0. onTrackChange reports later pod
                            // tracks.
                            if ((!podEnabled) || (podEnabled && trackIndex == 0)) {
                                if (adController?.getAdPodVariant() == Constants.AdPodVariant.INFINITE_AD_DURATION_WITH_LOOP) {
                                    adController?.setCurrentAdId(this.currentAdId)
                                    adController?.onTrackStarted(adView, adPodIndex + 1)
                                } else {
                                    adController?.setCurrentAdId(this.currentAdId)
                                    adController?.onTrackStarted(adView, trackIndex + 1)
                                }
                            }
                        }
                        // resetPlayer runs before start, so the first start always plays from the
                        // beginning.
                        videoPlayer?.resetPlayer()
                        viewListener?.onStart()
                        if (videoPlayer != null) {
                            videoPlayer!!.start()
                        }
                        if (!startVideoFired) {
                            Logger
                                .debug("$adTag: JioVastAdRendererUtility startVideo and making mStartVideoFired=true")
                            startVideoFired = true
                            initSkipAndCta()
                        }
                    }
                }
            }
        }

        if (ctaButton != null) {
            if (ctaButton!!.visibility == View.VISIBLE) if (isMediationAd()) {
                ctaButton?.setOnClickListener(null)
                ctaButton?.visibility = View.GONE
                ctaButtonFocused?.visibility = View.GONE
            } else if (hasCtaUrl()) {
                updateCtaVisibility()
            }
        }
        if (skipText != null) {
            // Keeps the layout's label, including any SKIP_COUNTER placeholder, as the countdown
            // template.
            if (skipText!!.text != null) currentSkipText = skipText!!.text.toString()
            updateSkipButton()
            bindSkipClick()
        }

        // On device type 4 an INSTREAM_VIDEO ad takes focus and sends keys to handleKeyEvent,
        // unless the controller asks for CTA focus mode.
        if ((AdUtils.getDeviceType(context) == 4)
            && (adView != null) && adView!!.adType == JioAdView.AD_TYPE.INSTREAM_VIDEO && (adController != null)
        ) {
            if (!adController!!.isCtaFocusMode()) {
                adView!!.isFocusable = true
                adView!!.isFocusableInTouchMode = true
                adView?.requestFocus()
                adView?.setOnKeyListener(object : View.OnKeyListener {
                    override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
                        return handleKeyEvent(keyCode)
                    }
                })
            } else focusCta()
        }
    }

    /**
     * Same skip and CTA setup as initSkipAndCta, except that isVisible true hides the skip icon.
     * The countdown starts whenever a skip exists (skipAdDelay >= 0).
     */
    fun initSkipButton(isVisible: Boolean) {
        Logger.debug("JioVastAdRendererUtility initSkipBtn")
        if (skipAdDelay != 0) {
            skipEnabled = true
        }
        if (skipIcon != null) {
            if ((isMediationAd()) || (isVisible)) {
                skipIcon!!.visibility = View.INVISIBLE
            } else {
                skipIcon!!.visibility = View.VISIBLE
            }
        }
        if (ctaButton != null && ctaButton!!.visibility == View.VISIBLE) {
            if (isMediationAd()) {
                ctaButton?.setOnClickListener(null)
                ctaButton?.visibility = View.GONE
                ctaButtonFocused?.visibility = View.GONE
            } else if (hasCtaUrl()) {
                updateCtaVisibility()
            }
        }
        if (skipText != null) {
            bindSkipClick()
            if (skipAdDelay >= 0) {
                showSkipCountdown()
            } else {
                updateSkipButton()
            }
        }
    }

    /**
     * Resumes a paused ad. Before the first start it starts playback instead, except for
     * interstitials. Nothing happens while the player is already playing.
     */
    fun resumeAd(isCalledByDev: Boolean, isVisible: Boolean) {
        Logger
            .debug("${adView?.adSpotId}: inside resumeAd of JioVastAdRendererUtility. mStartVideoFired= $startVideoFired")
        if ((!startVideoFired) && (adView?.adType != JioAdView.AD_TYPE.INTERSTITIAL)) {
            videoPaused = false
            resumeApplied = true
            startVideo2(isVisible)
            return
        }
        if ((videoPlayer != null) && (!videoPlayer!!.isPlaying)) {
            try {
                // Outside interstitials, a resume is dropped while the controls layout is not on
                // screen.
                if (resumeApplied || !startVideoFired) {
                    if (adView?.adType != JioAdView.AD_TYPE.INTERSTITIAL) {
                        if (controlsLayout != null && !controlsLayout!!.isShown) {
                            return
                        }
                    }
                }
                resumedByDev = isCalledByDev
                Logger
                    .debug("${adView?.adSpotId}: isPauseCalledByDev= $pausedByDev ,isResumeCalledByDev= $resumedByDev and videoAlreadyPaused=$videoPaused from RenderUtility")
                // Do not resume if the pause came from the developer but this resume did not
                if (pausedByDev && !resumedByDev) {
                    adController?.getViewController()?.stopViewableTimer()
                    return
                }
                // Seeks to the player's own current position before restarting.
                val vcp = videoPlayer!!.currentPosition
                Logger.debug("${adView?.adSpotId}: videoCurrentPosition: $vcp")
                videoPlayer?.seekToPosition(vcp.toLong())
                if (videoPlayer != null) videoPlayer!!.visibility = View.VISIBLE
                if (skipIcon != null && !skipIconHidden && playDrawable != null) {
                    skipIcon!!.setImageDrawable(playDrawable)
                }
                // The start, the resume callbacks and the resume tracker run only if pauseAd2
                // recorded a pause. Without one only the flags and controls are refreshed.
                if (videoPaused) {
                    if (adController?.getViewController() != null) {
                        if (adController?.getViewController()!!.isNativeAdRenderable()) {
                            adController?.onNativeResume()
                        }
                    }
                    if (videoPlayer != null) {
                        videoPlayer!!.start()
                    }
                    adController?.getViewController()?.updateAdInfo()
                    if (viewListener != null) {
                        viewListener?.onResume()
                    }
                    if ((!isVisible) && (!progressHidden)) {
                        if (pauseIcon != null && resumeDrawable != null) {
                            pauseIcon!!.setImageDrawable(resumeDrawable)
                        }
                    }
                    if (startVideoFired) {
                        adController?.onMediaPlayback(
                            JioAdView.MediaPlayBack.RESUME
                        )
                        // A resume after completion sends no tracker.
                        if (!completed) {
                            fireVastEvent("resume")
                        }
                    } else {
                        Logger
                            .debug("Video is not started, so not calling resume events")
                        if (progressText != null) {
                            if (!progressHidden && !isMediationAd()) {
                                progressText!!.visibility = View.VISIBLE
                            } else {
                                progressText!!.visibility = View.GONE
                            }
                        }
                        if (pauseIcon != null) {
                            if (!progressHidden && !isMediationAd()) {
                                pauseIcon!!.visibility = View.VISIBLE
                            } else {
                                pauseIcon!!.visibility = View.GONE
                            }
                        }
                        if (loaderBar != null) {
                            loaderBar!!.visibility = View.GONE
                        }

                        if (progressBar != null) {
                            if (!isMediationAd()) {
                                progressBar!!.visibility = View.VISIBLE
                            } else {
                                progressBar!!.visibility = View.INVISIBLE
                            }
                        }
                    }
                }
                videoPaused = false
                resumeApplied = true
                // Re-runs the skip setup, so a countdown cancelled by the pause continues from the
                // stored skipAdDelay.
                initSkipAndCta()
            } catch (e: Exception) {
                Logger.error("Exception in Resume ad: " + AdUtils.stackTraceOf(e))
            }
        }
    }

    /**
     * Handles a click on the ad of the given track by passing it to [adEventListener]
     * when the ad is native or has a click URL.
     */
    fun makeClick(trackNo: Int) {
        Logger
            .debug("JioVastAdRendererUtility makeClick with mCcbString $ccbString for track number: $trackNo")
        try {
            if ((trackList != null && trackList!!.size > trackNo) && !isMediationAd()) {
                // On this host app a click counts only while the focused CTA is visible.
                if (AdUtils.isHostApp(context, "com.jiostb.jiogames", 4) && ((ctaButtonFocused == null || ctaButtonFocused!!.visibility != View.VISIBLE))) return

                val adId = trackList!![trackNo][2]?.toString()
                var nativeVideo = false
                if (adController != null && adController!!.getViewController() != null) {
                    nativeVideo = adController!!.getViewController()!!.isNativeAdRenderable()
                }
                // Native ads pass every click on. Other ads need a click-through, click-tracking
                // or non-linear click-through URL. The track number is passed 1-based.
                if (nativeVideo && trackList != null) {
                    adEventListener?.handleClick(
                        context,
                        adId,
                        ccbString,
                        trackNo + 1
                    )
                } else {
                    if (adEventListener != null && trackList != null && trackList!!.size > trackNo) {
                        if (!TextUtils.isEmpty(adEventListener!!.getClickThroughUrl(
                                adId
                            )) || !TextUtils.isEmpty(adEventListener!!.getClickTrackingUrl(
                                adId
                            )) || !TextUtils.isEmpty(adEventListener!!.getNonLinearClickThroughUrl(
                                adId
                            ))
                        ) {
                            adEventListener?.handleClick(
                                context,
                                adId,
                                ccbString,
                                trackNo + 1
                            )
                            return
                        }
                    }
                    Logger.debug("No url to handle")
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Arms the skip control and the CTA for the current track after playback starts. startVideo2,
     * onIsPlayingChanged and resumeAd call it. The CTA is hidden for mediation ads and for ads
     * without a click URL.
     */
    fun initSkipAndCta() {
        Logger.debug(
            "JioVastAdRendererUtility initSkipAndCtaBtn.mSkip Ad Delay: " + skipAdDelay + " for track number " + trackIndex +
                    "  and videoDuration = " + videoDurationSec
        )
        if (skipAdDelay > 0) {
            skipEnabled = true
        }
        if (skipIcon != null) {
            if ((isMediationAd()) || (skipIconHidden)) {
                skipIcon!!.visibility = View.INVISIBLE
            } else {
                skipIcon!!.visibility = View.VISIBLE
            }
        }
        if (ctaButton != null) {
            if (isMediationAd()) {
                ctaButton?.setOnClickListener(null)
                ctaButton?.visibility = View.GONE
                ctaButtonFocused?.visibility = View.GONE
            } else if (hasCtaUrl()) {
                updateCtaVisibility()
            } else {
                ctaButton?.visibility = View.GONE
                ctaButtonFocused?.visibility = View.GONE
            }
        }
        if (skipText != null) {
            // When no skip is possible, the skip view is hidden and the method returns before the
            // TV focus listener is attached. This host app is excluded so it can show its close
            // countdown below.
            if (isSkipUnavailable() && !AdUtils.isHostApp(context, "com.jiostb.jiogames", 4)) {
                Logger.debug(
                    "skip duration is more video duration or less then 0 " +
                            "so hiding skip button"
                )
                skipText?.visibility = View.INVISIBLE
                return
            } else if ((adController?.getAdPodTimer() ?: -1) > 0) {
                skipText?.visibility = View.INVISIBLE
            } else {
                bindSkipClick()
                if (skipAdDelay >= 0) {
                    showSkipCountdown()
                } else if (isSkipUnavailable() && (AdUtils.isHostApp(
                        context, "com.jiostb.jiogames", 4
                    ))
                ) {
                    Logger.debug("ad is non skippable")
                    skipEnabled = true
                    // For a non-skippable ad on this host app, a video of 10 s or less shows "Ad
                    // closes in N" over the whole video, for example 8 s counts down from about 8.
                    // It ends on "Close Ad".
                    if (videoDurationSec <= 10) {
                        Logger.debug("duration is less than 10 seconds")
                        progressText?.visibility = View.GONE
                        ctaButton?.visibility = View.GONE

                        if (hasCtaUrl() && !skipTextHidden) {
                            ctaButtonFocused?.visibility = View.VISIBLE
                            ctaButtonFocused?.requestFocus()
                        }
                        skipTimer =
                            object : CountDownTimer(videoDurationSec * 1000, 1000L) {
                                override fun onFinish() {
                                    if (adController != null && !adController!!.isDestroyed()) {
                                        loadSkipArrowIcons()
                                        skipCounterRunning = false
                                        skipEnabled = false
                                        skipText?.text = "Close Ad"
                                        skipTextFocused?.text = "Close Ad"
                                    }
                                }

                                override fun onTick(millisUntilFinished: Long) {
                                    // Ticks while paused or after destruction change nothing, but
                                    // the timer keeps running.
                                    if (videoPlayer != null && (adController != null && !adController!!.isDestroyed()) && videoPlayer!!.isPlaying) {
                                        skipEnabled = true
                                        loadSkipArrowIcons()
                                        skipCounterRunning = true
                                        val secondsLeft = millisUntilFinished / 1000
                                        skipText?.text = "Ad closes in $secondsLeft"
                                        skipText?.visibility = View.VISIBLE
                                    }
                                }
                            }.start()
                    } else if (videoDurationSec > 10) {
                        Logger.debug("ad duration is greater than 10 seconds")
                        if (progressText != null) {
                            if (!progressHidden && !isMediationAd()) {
                                progressText!!.visibility = View.VISIBLE
                            } else {
                                progressText!!.visibility = View.GONE
                            }
                        }
                        skipText?.visibility = View.GONE
                        ctaButton?.visibility = View.GONE

                        if (hasCtaUrl() && !skipTextHidden) {
                            ctaButtonFocused?.visibility = View.VISIBLE
                            ctaButtonFocused?.requestFocus()
                        }

                        // tracks the skip button visibility for toggling focus between skip and CTA buttons
                        skipVisibleFlag = false

                        skipTimer = object :
                            CountDownTimer(videoDurationSec * 1000, 1000L) {
                            override fun onFinish() {
                                if ((adController != null) && (!adController!!.isDestroyed())) {
                                    loadSkipArrowIcons()
                                    skipCounterRunning = false
                                    skipEnabled = false
                                    skipText?.text = "Close Ad"
                                    skipTextFocused?.text = "Close Ad"
                                }
                            }

                            override fun onTick(millisUntilFinished: Long) {
                                skipEnabled = true
                                skipText?.text = "Close Ad"
                                skipTextFocused?.text = "Close Ad"
                            }
                        }.start()
                    }
                } else {
                    updateSkipButton()
                }
            }
        }
        // On device type 4 the skip icon shows a highlight border while it has focus.
        if (skipIcon != null && AdUtils.getDeviceType(context) == 4) {
            skipIcon!!.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
                onHighlightFocusChange(v, hasFocus)
            }
        }
    }

    /**
     * getIdentifier returns 0 for a missing drawable, and setBackgroundResource(0) clears the
     * background. null comes only from a missing context.
     */
    private fun onHighlightFocusChange(v: View?, isFocused: Boolean) {
        val id: Int?
        if (isFocused) {
            id = context?.resources?.getIdentifier("jio_highlight_border", "drawable", context?.packageName)
            if (id != null) {
                skipIcon?.setBackgroundResource(id)
            } else {
                skipIcon?.background = null
            }
        } else {
            skipIcon?.background = null
        }
    }

    /**
     * Handles each progress report from the player (ms). It updates the progress UI, applies the
     * timed click rule, drives refresh and looping for CONTENT_STREAM, CUSTOM_NATIVE and
     * DYNAMIC_DISPLAY, and fires quartiles. A negative total returns after the UI update.
     */
    fun onProgressUpdate2(totalDuration: Long, currentPosition: Long) {
        if (adView?.adType != JioAdView.AD_TYPE.INSTREAM_AUDIO) updateProgress()
        if (totalDuration < 0) {
            return
        }
        if (!TextUtils.isEmpty(clickEnableFlag)) {
            try {
                val clickObj = JSONObject(clickEnableFlag)
                if ((clickObj.optString("type") == "1")) {
                    val cd = clickObj.optString("time")
                    // A type-1 flag enables clicks once the position reaches "time" seconds, for
                    // example "5" at 5200 ms. optString gives "" for a missing field, and
                    // "".toInt() throws into the ignored catch.
                    if (cd != null && (currentPosition / 1000) >= cd.toInt()) {
                        viewListener?.setClickEnabled(true)
                        adController!!.getViewController()!!
                            .getEventHandler()!!.setClickEnabled(true)
                    }
                }
            } catch (ignored: Exception) {
            }
        }
        adController?.onProgress(totalDuration, currentPosition)
        // Stores the duration in whole seconds, for example 30500 ms gives 30, for the refresh
        // checks, initSkipAndCta and isSkipUnavailable.
        videoDurationSec = totalDuration / 1000
        if ((adView?.adType == JioAdView.AD_TYPE.CONTENT_STREAM) || adView?.adType == JioAdView.AD_TYPE.CUSTOM_NATIVE || adView?.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
            adController?.setProgressStarted(true)
            // Example: loop 2 of an 8 s video at 3000 ms gives elapsedSec = 2 * 8 + 3 = 19.
            elapsedSec = (loopCount * videoDurationSec) + (currentPosition / 1000)

            if (videoDurationSec < refreshRateSec) {
                val remainingTime = refreshRateSec - elapsedSec
                // With refresh 30 s and video 8 s, the refresh is requested once 25 s or more have
                // elapsed and isRefreshDue confirms that this is the last loop (loopCount 3).
                if ((remainingTime <= refreshWindowSec) && !refreshRequested && isRefreshDue(
                        videoDurationSec
                    )
                ) {
                    Logger.debug(
                        "calling cacheAd() for Native Vast Video Refresh, $refreshWindowSec seconds before"
                    )
                    requestAdRefresh()
                }
                // Reaching the refresh rate ends the current play through onComplete2, which then
                // finishes instead of looping.
                if (elapsedSec >= refreshRateSec) {
                    Logger.debug("ad refresh time end, closing video")
                    refreshEnded = true
                    onComplete2()
                }
            } else {
                // A video not shorter than the refresh rate asks for a new ad when less than 5 s
                // of it remain, for example at 36 s of a 40 s video.
                val timeLeft = videoDurationSec - elapsedSec
                if ((timeLeft < refreshWindowSec) && !refreshRequested) {
                    Logger.debug(
                        "Video duration is grater then refresh time so calling " + "cacheAd() before " + refreshWindowSec + " seconds "
                    )
                    requestAdRefresh()
                }
            }
            if (loopCount == 0) {
                fireQuartileEvents(totalDuration, currentPosition)
            }
        } else {
            fireQuartileEvents(totalDuration, currentPosition)
            val remainingTime = (totalDuration - currentPosition) / 1000
            // Pod tracks hand the full playlist to the player once, when the seconds left reach
            // half the total. For a 30000 ms track that is 15 s left. companionShown stays true
            // until the next first start.
            if (podEnabled && (remainingTime <= totalDuration / 2000) && !companionShown) {
                setPlaylist()
                companionShown = true
            }
        }
    }

    /**
     * True when the current track's ad has a non-blank click-through, click-tracking or non-linear
     * click-through URL. Missing rows or listener give false.
     */
    fun hasCtaUrl(): Boolean {
        if (adEventListener != null && trackList != null && trackList!!.size > trackIndex) {
            var clickThroughURL: String? = null
            var sklickLabel: String? = null
            var nonLinearClickThroughURL: String? = null
            val adId: String? = trackList!![trackIndex][2]?.toString()
            if (adId != null) {
                clickThroughURL = adEventListener?.getClickThroughUrl(adId)?.trim()
                sklickLabel = adEventListener?.getClickTrackingUrl(adId)?.trim()
                nonLinearClickThroughURL = adEventListener?.getNonLinearClickThroughUrl(adId)?.trim()
            }
            return !(TextUtils.isEmpty(clickThroughURL) && TextUtils.isEmpty(
                sklickLabel
            ) && TextUtils.isEmpty(nonLinearClickThroughURL))
        }
        return false
    }

    /**
     * Ends this renderer's life. cleanedUp is set first so startVideo2 will not start again. The
     * fetch timer is cancelled without its onFinish, so no timeout handling runs. The player is
     * stopped and released, the listener released, the popup dismissed, and most references nulled
     * so later calls do nothing.
     */
    fun cleanUp() {
        Logger.debug("JioVastAdRendererUtility cleanUp")
        try {
            cleanedUp = true
            cleanupFetchTimer()
            if (videoPlayer != null) {
                videoPlayer!!.stop()
            }
            companionClosed = false

            // Nullify all the view references that are passed after initialization
            if (videoPlayer != null) {
                videoPlayer!!.release()
            }
            adEventListener?.release()
            adEventListener = null
            videoPlayer = null
            if (adView != null) {
                adView!!.setOnKeyListener(null)
            }
            adView = null
            context = null
            if (expandWindow != null) {
                expandWindow!!.dismiss()
            }
            expandWindow = null
            trackList = null
            metaData = null
            adController = null
            controlsLayout = null
            pauseDrawable = null
            resumeDrawable = null
            playDrawable = null
            skipDrawables = null
            ctaButton = null
            ctaButtonFocused = null
            if (skipTextFocused != null) {
                skipTextFocused!!.onFocusChangeListener = null
            }
            if (skipText != null) {
                skipText!!.onFocusChangeListener = null
            }
            controlsLayout?.setOnClickListener(null)
            if (skipText != null) {
                skipText!!.setOnClickListener(null)
            }
            if (skipTextFocused != null) {
                skipTextFocused!!.setOnClickListener(null)
            }
            viewListener = null
        } catch (e: Exception) {
            Logger
                .error("Exception while doing cleanUp.Error: " + e.stackTrace)
        }
    }

    /**
     * Marks the first real start when the player reports playing, and arms skip and CTA once. It
     * does the same as the end of startVideo2.
     */
    fun onIsPlayingChanged(trackNumber: Int) {
        if (!startVideoFired) {
            Logger.debug(
                "JioVastAdRendererUtility onIsPlayingChanged for track number " + trackNumber +
                        " and making mStartVideoFired=true"
            )
            startVideoFired = true
            initSkipAndCta()
        }
    }

    /**
     * Passes a CTA URL click for the current track to the listener with a 1-based track number. A
     * null ccbString throws into the ignored catch.
     */
    fun fireCtaEvent(ctaUrl: String) {
        try {
            if (adEventListener != null) {
                if (trackList != null && trackList!!.size > trackIndex) {
                    adEventListener?.handleCtaClick(
                        context,
                        trackList!![trackIndex][2]?.toString(),
                        ccbString!!,
                        trackIndex + 1,
                        ctaUrl
                    )
                }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Makes skipping available at once by setting the delay to 0 and refreshing the button. It
     * does nothing without a skip view or on this host app.
     */
    fun resetSkip() {
        if (skipText != null &&
            !AdUtils.isHostApp(context, "com.jiostb.jiogames", 4)
        ) {
            skipAdDelay = 0
            bindSkipClick()
            updateSkipButton()
        }
    }

    /**
     * Handles a playback error. The player, pause icon and progress bar are hidden, and the
     * playlist is handed to the player. For INSTREAM_VIDEO and INTERSTITIAL only, a display error
     * is reported and the ad completes as not skipped.
     */
    fun onError2(isWrapper: Boolean) {
        Logger.debug("JioVastAdRendererUtility onError")
        try {
            skipEnabled = false
            if (videoPlayer != null) {
                videoPlayer!!.visibility = View.INVISIBLE
            }
            pauseIcon?.visibility = View.GONE
            if ((expandWindow != null && isWrapper)) {
                expandWindow!!.dismiss()
            }
            progressBar?.visibility = View.GONE
            setPlaylist()
            if (adView?.adType != JioAdView.AD_TYPE.INSTREAM_VIDEO && adView?.adType != JioAdView.AD_TYPE.INTERSTITIAL) {
                return
            }
            VastErrorReporter(context, adController?.isOfflineMode()).fireMediaDisplayError(
                trackingUrl,
                adTag, adController?.getPrimaryMacroValue(),
                adController?.getSecondaryMacroValue(),
                adView?.metaData,
                adView?.packageName,
                adController?.resolveAdId(
                    trackList!![trackIndex][2]?.toString()
                ),
                adView
            )
            cleanupFetchTimer()
            performCompletionTask(false)
        } catch (ignored: Exception) {
            Logger
                .error("Exception in onError of JioVastAdRendererUtility: " + AdUtils.stackTraceOf(ignored))
        }
    }

    /**
     * Handles the end of the current video. It marks completion, sends the complete tracker, posts
     * the companion close to the main thread for primary ads, then branches by ad type: close,
     * loop again, or finish the pod. INSTREAM_VIDEO then resets its per-track state.
     */
    fun onComplete2() {
        Logger
            .debug("${adView?.adSpotId}: JioVastAdRendererUtility onComplete and making mStartVideoFired=false")
        completed = true
        startVideoFired = false
        skipEnabled = false
        fireVastEvent("complete")
        val bidId = adEventListener?.getBidId()
        if (bidId != null && isMediationAd()) {
            adController?.getViewController()?.reportBidEvent(bidId, "cv")
        }
        if ((adView != null) && adView!!.isPrimaryAd) {
            Handler(Looper.getMainLooper()).post(Runnable {
                closeCompanionAd2()
            })
        }
        if (adView?.adType == JioAdView.AD_TYPE.INTERSTITIAL) {
            // An interstitial reports its last position and closes through the Activity's back
            // press.
            adEventListener?.onInterstitialClose(videoPlayer?.currentPosition)
            (context as Activity).onBackPressed()
        } else if ((adView?.adType == JioAdView.AD_TYPE.CONTENT_STREAM) || adView?.adType == JioAdView.AD_TYPE.CUSTOM_NATIVE || adView?.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
            // Refresh-driven types finish once the refresh period ended or a refresh was
            // requested. A video at least as long as the refresh period also finishes. Otherwise
            // the cached video plays again with loopCount + 1. After an ad error it restarts from
            // loop 0, clears the error and allows a new refresh.
            if ((refreshEnded || refreshRequested) && adController?.getAdError() == null) {
                Logger.debug("onComplete() called for Native Vast Video")
                performCompletionTask(false)
            } else if (refreshRateSec <= videoDurationSec && adController?.getAdError() == null) {
                performCompletionTask(false)
                Logger.debug("onComplete() onAdRefresh Called")
            } else if (adController?.getAdError() == null) {
                Logger
                    .debug("As video is cached already so using same video again for next iteration of Native Vast Video")
                videoPlayer?.resetPlayer()
                loopCount++
                adEventListener?.setLoopCount(loopCount)
                startVideo2(false)
            } else {
                Logger
                    .debug("JioAdError is not null so trying to play same video")
                loopCount = 0
                videoPlayer?.resetPlayer()
                startVideo2(false)
                adView?.setJioAdError(null, false)
                refreshRequested = false
            }
        } else if (adView?.adType == JioAdView.AD_TYPE.INSTREAM_VIDEO) {
            videoPlayer?.onAdComplete()

            if (adController != null && adController!!.getAdPodCount() != 0) {
                // Finishes when this is the last track by the controller's pod count (a count of 0
                // is skipped).
                if (trackIndex == adController!!.getAdPodCount() - 1) {
                    performCompletionTask(false)
                }
            }
            Logger
                .debug("Tracknumber = $trackIndex and VideoUrlListSize = ${trackList?.size}")
            if ((adController != null && trackIndex == trackList!!.size - 1) || adView?.adPodTimerClosedFromVOD == true) {
                loaderBar?.visibility = View.GONE
                val elapsedPodDuration = adEventListener!!.getPodElapsedDuration()
                Logger.debug("total Adpod elapsed duration $elapsedPodDuration remaining time: ${adController!!.getAdPodTimer() - elapsedPodDuration}")
                // A pod timer of -1 means none. Otherwise, with 30 s on the timer and 29 s used, 1
                // s is left, which is within the 2 s threshold. The last frame then stays on
                // screen and completion is posted 1000 ms later. More time left completes at once.
                if (adController!!.getAdPodTimer() != -1L && (elapsedPodDuration < adController!!.getAdPodTimer())) {
                    val freezeAfter = adController!!.getAdPodTimer() - elapsedPodDuration
                    if (freezeAfter <= freezeThresholdSec) {
                        Logger.debug("freezing last frame")
                        Handler().postDelayed({
                            performCompletionTask(false)
                        }, freezeAfter * 1000)
                    } else {
                        performCompletionTask(false)
                    }
                } else if ((trackList != null && trackIndex == trackList!!.size - 1) || adView?.adPodTimerClosedFromVOD == true) {
                    performCompletionTask(false)
                }
            }
        } else {
            performCompletionTask(false)
        }

        if (adView?.adType == JioAdView.AD_TYPE.INSTREAM_VIDEO) {
            resetForAdPod()
        }
    }

    /**
     * Marks the companion closed and asks CompanionManager to close the one shown by startVideo2.
     */
    private fun closeCompanionAd2() {
        companionClosed = true

        val adId = companionAdId
        if (adId != null) {
            val mCompanionManager = CompanionManager.getInstance()
            mCompanionManager?.doCloseCompanion(adId)
        }
    }

    /**
     * Stops the media timeout without calling onFinish, so no timeout recovery runs.
     */
    fun cleanupFetchTimer() {
        Logger.debug("Inside cleanupVideoFetchTimer")
        if (fetchTimer != null) {
            fetchTimer!!.cancel()
            fetchTimer = null
        }
    }

    /**
     * Closes the ad on back press. The skip timer is settled and cancelled, the fetch timer is
     * ended through onFinish, then the close tracker and callbacks run before cleanUp, which needs
     * to come last.
     */
    fun performBackPress() {
        Logger.debug("JioVastAdRendererUtility performBackPress")
        if (skipTimer != null) {
            skipTimer!!.onFinish()
            skipTimer?.cancel()
            skipTimer = null
        }
        cancelFetchTimer()
        adEventListener?.onAdInView(1, false)
        fireVastEvent("close")
        adEventListener?.onAdClose()
        adEventListener?.onBackPress()
        cleanUp()
    }

    /**
     * Called when the player moves to another playlist entry. An index past the track list
     * completes the ad. Later pod tracks report their start here; track 0 is reported by
     * startVideo2.
     */
    fun onTrackChange(trackNo: Int) {
        Logger.debug("inside onTrackChange track number updated to: $trackNo")
        trackIndex = trackNo
        if (trackNo < (if (trackList != null) trackList!!.size else 0)) {
            if (((trackNo > 0) && (trackNo < (if (trackList != null) trackList!!.size else 0)))) {
                adController?.setCurrentAdId(this.currentAdId)
                adController?.onTrackStarted(
                    adView,
                    trackNo + 1
                )
            }
            if (adView?.adType == JioAdView.AD_TYPE.INSTREAM_VIDEO) {
                // Each new INSTREAM_VIDEO track clears the start, quartile and skip state, updates
                // the counter text and computes its own skip delay.
                resetForAdPod()
                updateAdCounterText()
                computeSkipDelay()
            } else if (adView?.adType == JioAdView.AD_TYPE.CONTENT_STREAM || adView?.adType == JioAdView.AD_TYPE.CUSTOM_NATIVE) {
                // For CONTENT_STREAM and CUSTOM_NATIVE the playlist repeats the same creative. The
                // index returns to 0, and each move past entry 0 counts a loop and sends complete.
                trackIndex = 0
                if (trackNo > 0) {
                    loopCount++
                    fireVastEvent("complete")
                }
            }
        } else {
            onComplete2()
        }
    }

    /**
     * Marks the media as finished and reports the end without closing anything or cleaning up.
     */
    fun performMediaEnd() {
        Logger
            .debug("${adView?.adSpotId}: JioVastAdRendererUtility performMediaEnd and making mStartVideoFired=false")
        completed = true
        startVideoFired = false
        skipEnabled = false
        fireVastEvent("complete")
        if (adEventListener != null) {
            adEventListener?.onVideoAdEnd(completed, adView?.adType)
        }
    }

    /**
     * Handles the player's prepared callback once per preparePlayer2. prepared is set before
     * cancelFetchTimer, so the timer's onFinish does not treat this as a timeout. The skip delay
     * is computed again now that the player knows the duration.
     */
    fun onPrepared2(isVisible: Boolean) {
        Logger.debug("JioVastAdRendererUtility onPrepared")
        if (!prepared) {
            Logger.debug("inside onPrepared")
            prepared = true
            cancelFetchTimer()
            computeSkipDelay()
            if (adView?.adType == JioAdView.AD_TYPE.CONTENT_STREAM || adView?.adType == JioAdView.AD_TYPE.CUSTOM_NATIVE || adView?.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY) {
                if (adController?.getViewController() != null && adController?.getViewController()!!.isMuted()) {
                    Logger.debug("ready to show called only for content stream")
                    adController?.readyToShow()
                }
            }
            // Non-instream, non-interstitial ads read the view's refresh rate here. Instream track
            // 0 instead asks the listener whether to show.
            if (adView != null && ((adView!!.adType != JioAdView.AD_TYPE.INSTREAM_VIDEO) && (adView?.adType != JioAdView.AD_TYPE.INTERSTITIAL))) {
                refreshRateSec = adView!!.refreshRate
            } else {
                if (trackIndex == 0 && (adView?.adType != JioAdView.AD_TYPE.INTERSTITIAL)) {
                    Logger.debug("calling shouldShowAd() from onPrepared of RendererUtility")
                    adEventListener?.shouldShowAd()
                }
            }
            if (adController != null && ((adView?.adType != JioAdView.AD_TYPE.INTERSTITIAL))) {
                // Native and DYNAMIC_DISPLAY ads only record that the video is prepared and
                // return; they are not started from here.
                if ((adController?.getViewController() != null && adController?.getViewController()!!.isNativeAdRenderable()) || (adView?.adType == JioAdView.AD_TYPE.DYNAMIC_DISPLAY)) {
                    Logger.debug("native video so calling setVideoPrepared")
                    adController?.getViewController()?.setVideoPrepared2(true)
                    return
                }
                if ((adView?.adType == JioAdView.AD_TYPE.CONTENT_STREAM) || (adView?.adType == JioAdView.AD_TYPE.CUSTOM_NATIVE)) {
                    if (adController != null && adController!!.isWaitingForNativeVideo()) {
                        Logger.debug("is Waiting For native VideoAd To Complete so returning inside onPrepared() of JioVastRendererUtility")
                        return
                    }
                }
            }
            // Playback starts from here only if show was already called, the video has not started
            // and the player is on screen.
            if (adEventListener != null) {
                if (adEventListener!!.isShowCalled() && !startVideoFired && videoPlayer != null) {
                    if (videoPlayer!!.isShown) {
                        Logger.debug("starting video again from JioVastRendererUtility")
                        startVideo2(isVisible)
                    }
                }
            }
        }
    }

    /**
     * Closes the ad when the pod timer ends. The skip timer is settled, the player paused and the
     * listener told before cleanUp.
     */
    fun closePodTimer() {
        Logger.debug("JioVastAdRendererUtility closePodTimer")
        try {
            if (skipTimer != null) {
                skipTimer!!.onFinish()
                skipTimer?.cancel()
                skipTimer = null
            }
            if (videoPlayer != null) videoPlayer!!.pause()

            adEventListener?.onPodTimerClosed()
            cleanUp()
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.debug("Exception " + AdUtils.stackTraceOf(e))
        }
    }

    /**
     * Replaces the rows in place with the listener's track list. Column 2 is the ad id, column 9
     * the mediation flag and column 11 the mediation skip delay. Nothing changes when the
     * controller is destroyed, the listener gives null, or cleanUp has nulled the list.
     */
    fun loadTrackList() {
        if ((adController == null) || adController!!.isDestroyed()) {
            return
        }
        val vastTrackList: List<Array<Any?>>?
        vastTrackList = adEventListener?.getTrackList()

        if ((trackList != null) && (vastTrackList != null)) {
            trackList!!.clear()
            trackList?.addAll(vastTrackList)
        }
    }

    /**
     * Pauses a started video once; repeated pauses and pauses before the start are ignored. It
     * records whether the developer paused, so resumeAd can keep such a pause.
     */
    fun pauseAd2(isCalledByDev: Boolean) {
        Logger
            .debug("${adView?.adSpotId}: Pause Ad called JioVastAdRendererUtility isCalledByDev= " + isCalledByDev + "  ,videoAlreadyPaused= " + videoPaused + " and mStartVideoFired= " + startVideoFired)
        try {
            if ((videoPaused) || (!startVideoFired)) {
                return
            }

            pausedByDev = isCalledByDev
            if (skipIcon != null && !skipIconHidden && pauseDrawable != null) {
                skipIcon?.setImageDrawable(pauseDrawable)
            }
            if (!completed) {
                fireVastEvent("pause")
            }
            adView?.jioAdViewController?.stopViewableTimer()
            if (videoPlayer != null) videoPlayer!!.pause()
            if (viewListener != null) {
                viewListener?.onPause()
            }
            // Cancelling keeps skipAdDelay at the seconds left, so the countdown continues from
            // there on resume.
            skipTimer?.cancel()

            if (!videoPaused) {
                videoPaused = true
                resumeApplied = false
                Logger.debug(
                    "${adView?.adSpotId}: calling onAdInView() from pauseAd() JioVastAdRendererUtility isCalledByDev= " +
                            isCalledByDev
                )
                // onAdInView is called only for mediation ads; the playback pause is reported for
                // every ad.
                if (isMediationAd()) adEventListener?.onAdInView(1, isCalledByDev)
                adController?.onMediaPlayback(JioAdView.MediaPlayBack.PAUSE)
            }
        } catch (e: Exception) {
            Logger.error("Exception in pauseAd(): " + AdUtils.stackTraceOf(e))
            if (pauseIcon != null) {
                pauseIcon!!.visibility = View.GONE
            }
        }
    }

    /**
     * Makes the skip available at once and restores its icons. It needs the drawables captured by
     * updateSkipButton, so before that it does nothing. onSkipEnabled fires only if it has not
     * fired for this track.
     */
    fun clearSkipState() {
        if (skipText == null || skipDrawables == null) return
        skipAdDelay = 0
        if (AdUtils.getDeviceType(context) != 4) {
            skipText?.text = ""
        }
        if (!AdUtils.isHostApp(context, "com.jiostb.jiogames", 4)) {
            if (skipText != null) {
                skipText!!.setCompoundDrawables(
                    scaleDrawable(skipDrawables!![0]), scaleDrawable(
                        skipDrawables!![1]
                    ), scaleDrawable(skipDrawables!![2]), scaleDrawable(
                        skipDrawables!![3]
                    )
                )
            }
        }
        // The normal skip view is shown and raised only when the focused twin exists and is not on
        // screen.
        if (skipTextFocused != null && skipTextFocused!!.visibility != View.VISIBLE) {
            skipText!!.visibility = View.VISIBLE
            skipText!!.bringToFront()
        }
        if (!skipEnded) {
            skipEnded = true
            adEventListener?.onSkipEnabled()
        }
    }

    /**
     * Focuses the CTA, or the controls layout when no CTA is bound.
     */
    fun focusCta() {
        if (ctaButton != null) {
            ctaButton!!.requestFocus()
            return
        }
        controlsLayout?.requestFocus()
    }

    /**
     * Moves remote focus between the CTA and the skip control on this host app. Down or right
     * moves to the focused skip twin, but only while the skip view is visible and no countdown is
     * running. Up or left goes back to the focused CTA and shows the normal skip view again if it
     * was visible before.
     */
    fun toggleFocus(keyCode: Int) {
        Logger.debug("JioGamesSTB: indise toggle Focus")
        if (((keyCode == KeyEvent.KEYCODE_DPAD_DOWN) || (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT))) {
            Logger
                .debug("toggle focus inside right or down, IsSkipCounterRunning: $skipCounterRunning")
            if (skipText != null && skipText!!.visibility == View.VISIBLE && !skipCounterRunning) {
                skipVisibleFlag = true
                if (!skipTextHidden) {
                    ctaButton?.visibility = View.VISIBLE
                    ctaButtonFocused?.visibility = View.GONE
                }
                skipText?.visibility = View.GONE
                skipTextFocused?.visibility = View.VISIBLE
                skipTextFocused?.requestFocus()
            }
        }
        if (((keyCode == KeyEvent.KEYCODE_DPAD_UP) || (keyCode == KeyEvent.KEYCODE_DPAD_LEFT))) {
            Logger
                .debug("toggle focus inside left or up, IsSkipCounterRunning: $skipCounterRunning")
            skipTextFocused?.visibility = View.GONE
            if (skipVisibleFlag!!) {
                skipText?.visibility = View.VISIBLE
            }
            if (!skipTextHidden) {
                ctaButtonFocused?.visibility = View.VISIBLE
                ctaButtonFocused?.requestFocus()
            }
        }
    }

    /**
     * An interstitial closes through its Activity's back press after reporting the position. Every
     * other ad completes as skipped.
     */
    fun skipAd() {
        if (adView?.adType == JioAdView.AD_TYPE.INTERSTITIAL) {
            adEventListener?.onInterstitialClose(videoPlayer?.currentPosition)
            (context as Activity).onBackPressed()
        } else performCompletionTask(true)
    }

    /**
     * Finishes the ad. It closes the companion unless already closed, settles the skip timer,
     * pauses the player, dismisses the expand popup, sends skip and close trackers and reports the
     * end. Ads other than INSTREAM_VIDEO keep their resources until the refresh period has ended
     * or a refresh was requested. Only then, or for INSTREAM_VIDEO, does cleanUp run.
     */
    fun performCompletionTask(isSkipped: Boolean) {
        Logger.debug("JioVastAdRendererUtility performCompletionTask")
        try {
            if ((adView != null) && adView!!.isPrimaryAd && !companionClosed) {
                Handler(Looper.getMainLooper()).post(Runnable {
                    val adId = companionAdId
                    if (adId != null) {
                        CompanionManager.getInstance()?.doCloseCompanion(adId)
                    }
                })
            }
            if (skipTimer != null) {
                skipTimer!!.onFinish()
                skipTimer?.cancel()
                skipTimer = null
            }
            if (videoPlayer != null) {
                videoPlayer!!.pause()
            }
            if ((expandWindow != null) && expandWindow!!.isShowing) {
                companionDismissed = true
                expandWindow?.dismiss()
            }
            if (isSkipped) {
                fireVastEvent("skip")
            }
            fireVastEvent("close")
            Logger.debug("VideoAdEnd callback fired")
            adEventListener?.onVideoAdEnd(completed, adView?.adType)
            adEventListener?.onAdCompleted(completed)
            if (adView?.adType != JioAdView.AD_TYPE.INSTREAM_VIDEO && !refreshEnded && !refreshRequested) {
                Logger.debug(
                    adTag + ": Returning as it is not a last iteration for native " +
                            "video"
                )
                return
            }
            cleanUp()
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.debug("Exception " + AdUtils.stackTraceOf(e))
        }
    }

    fun getSkipDelay(): Int {
        return skipAdDelay
    }

    fun setCompanionShown(companionShown: Boolean) {
        this.companionShown = companionShown
    }

    /**
     * Ad id of the current track from column 2 of its row, or null when trackIndex is past the
     * list or the list is gone.
     */
    val currentAdId: String?
        get() {
            val adId =
                if ((trackList != null && trackList!!.size > trackIndex)) trackList!![trackIndex][2]?.toString() else null
            return adId
        }

    fun setSkipEnabled(skipEnabled: Boolean) {
        this.skipEnabled = skipEnabled
    }

    fun setViewListener(viewListener: AdPlayerListener?) {
        this.viewListener = viewListener
    }

    fun setSkipCounterRunning(isSkipCounterRunning: Boolean) {
        this.skipCounterRunning = isSkipCounterRunning
    }

    fun isSkipEnabled(): Boolean {
        return skipEnabled
    }

    fun setSkipHidden(skipTextHidden: Boolean) {
        this.skipTextHidden = skipTextHidden
    }

    val isSkipBlocked: Boolean
        get() = skipBlocked

    fun setProgressHidden(progressHidden: Boolean) {
        this.progressHidden = progressHidden
    }

    val skipCompoundDrawables: Array<Drawable?>?
        get() = skipDrawables

    fun setSkipIconHidden(skipIconHidden: Boolean) {
        this.skipIconHidden = skipIconHidden
    }

    val isSkipCounterRunning: Boolean
        get() = skipCounterRunning

    /**
     * Reports whether the focused skip twin is on screen, not the normal skip view.
     */
    val isSkipVisible: Boolean
        get() = skipTextFocused != null && skipTextFocused!!.visibility == View.VISIBLE

    /**
     * True only for a developer call while the video is paused.
     */
    fun isResumeReady(isCalledByDev: Boolean): Boolean {
        return (isCalledByDev) && (videoPaused)
    }

    // True when the ad cannot be skipped within the video duration
    fun isSkipUnavailable(): Boolean {
        // Example: delay 5 on a 30 s video with a variant other than DEFAULT_ADPOD or
        // INFINITE_AD_DURATION_WITH_LOOP gives false. A delay of -1, a delay not shorter than the
        // duration, or either of those two variants gives true.
        if (skipAdDelay < videoDurationSec && skipAdDelay != -1) {
            if (adController?.getAdPodVariant() != Constants.AdPodVariant.DEFAULT_ADPOD &&
                adController?.getAdPodVariant() != Constants.AdPodVariant.INFINITE_AD_DURATION_WITH_LOOP
            ) {
                return false
            }
        }
        return true
    }

    fun muteAd() {
        adController?.onMediaPlayback(JioAdView.MediaPlayBack.MUTE)
    }

    fun unmuteAd() {
        adController?.onMediaPlayback(JioAdView.MediaPlayBack.UNMUTE)
    }

    fun setAdPodIndex(index: Int) {
        this.adPodIndex = index
    }

    /**
     * Clears remainingTimerSet so the next progress update takes a new pod countdown baseline. For
     * other variants with a visible counter and more than one track, it shows for example "Ad . 2
     * of 3". In every other case the counter is hidden.
     */
    private fun updateAdCounterText() {
        remainingTimerSet = false
        if (adController?.getAdPodVariant() != Constants.AdPodVariant.INFINITE_AD_DURATION_WITH_LOOP &&
            adController?.getAdPodVariant() != Constants.AdPodVariant.DEFAULT_ADPOD
        ) {
            if (adCounterText != null && adCounterText!!.visibility == View.VISIBLE && trackList != null && trackList!!.size > 1) {
                adCounterText?.text = String.format(
                    Locale.ENGLISH,
                    "Ad . %d of %d",
                    trackIndex + 1,
                    trackList!!.size
                )
                return
            }
        }
        adCounterText?.visibility = View.INVISIBLE
    }

    /**
     * Asks the controller for a new ad at most once until refreshRequested is cleared.
     */
    private fun requestAdRefresh() {
        if (!refreshRequested) {
            Logger.debug("Calling refresh")
            adController?.refreshAd()
            refreshRequested = true
        }
    }

    /**
     * Prepares state for the next INSTREAM_VIDEO track. It takes a new ccb string, returns
     * quartiles to not started, clears pause, start, completion and skip flags, drops the skip
     * timer, and restores and hides the default skip label. The skip delay is set to 0 here and
     * computed again by onTrackChange.
     */
    private fun resetForAdPod() {
        Logger.debug("${adView?.adSpotId}: JioVastAdRendererUtility resetForAdPod and making mStartVideoFired=false")
        ccbString = AdUtils.getCcbString(context, adTag)
        Logger.debug("mCcbString: $ccbString")

        // Reset playback state flags and instance variables
        qEvent = -1
        videoPaused = false // Reset flag to indicate video isn't paused
        resumeApplied = false
        startVideoFired = false // Reset flag to indicate video hasn't started
        completed = false // Reset flag to indicate ad isn't completed
        skipEnded = false // Reset flag to indicate skipping isn't ended
        skipAdDelay = 0 // Reset skip ad delay to zero

        // Cancel and reset skip timer
        skipTimer?.cancel()
        skipTimer = null

        // Reset skip text view
        skipText?.let {
            it.text = defaultSkipText // Restore default skip text
            it.visibility = View.GONE // Hide skip text view
        }
    }

    companion object {
        /**
         * Belongs to the companion object, so every renderer in the process shares it.
         * updateProgress writes it as the pod's remaining ms and reads it as the baseline for the
         * next track.
         */
        private var sharedRemainingMs: Long = 0L

        /**
         * Formats seconds as "mm:ss", for example 75 gives "01:15". When hours is above 0 the
         * format is "hh:mm:ss". Digits follow the default locale.
         */
        fun formatSeconds(totalSec: Int): String {
            val hours = TimeUnit.SECONDS.toHours(totalSec.toLong()).toInt()
            val minutes = TimeUnit.SECONDS.toMinutes(totalSec.toLong()).toInt()
            val seconds =
                (TimeUnit.SECONDS.toSeconds(totalSec.toLong()) - TimeUnit.SECONDS.toMinutes(
                    totalSec.toLong()
                ) * 60).toInt()
            return if (hours > 0) {
                String.format(
                    Locale.getDefault(), "%02d:%02d:%02d",
                    hours, minutes, seconds
                )
            } else String.format(Locale.getDefault(), "%02d:%02d", minutes, seconds)
        }
    }
}
