/*
 * Plays a list of video ads inside a given FrameLayout with ExoPlayer and reports tracking events
 * as each ad plays. A paid list plays once in order and a free list loops without end.
 * initializePlayer builds the player and its source, and its listener drives the rest: STATE_READY
 * starts the remaining-time label and quartile tracking, each position discontinuity restarts
 * quartile tracking for the new item, and STATE_ENDED of a paid list tears the player down and
 * notifies the PlayerPlaybackState callback. Quartile checks poll the player every 500 ms on a
 * Handler, map the current window index to its AdData, fire tracker URLs, store the ones that fail
 * in the database and log the finished play. A free list never ends by itself, so the caller ends
 * it with releasePlayerResources.
 */
package com.galsavik.digitalsignageTv.ads

import android.net.Uri
import android.os.Build
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.LoopingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.galsavik.digitalsignageTv.AppLogger
import com.galsavik.digitalsignageTv.R
import com.galsavik.digitalsignageTv.ads.model.AdData
import com.galsavik.digitalsignageTv.ads.model.trackerfiringmodels.AdURL
import com.galsavik.digitalsignageTv.ads.model.trackerfiringmodels.TrackingEvents
import com.galsavik.digitalsignageTv.ads.roomDB.Entities.EntitiesForSignages
import com.galsavik.digitalsignageTv.mvvm.data.AdsLogEntity
import com.galsavik.digitalsignageTv.ui.ViewerActivity
import app.drarenex.AppUtils
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Inflating and attaching the player layout happens in the constructor, so the container shows the
 * player view before initializePlayer is ever called.
 */
class OfflineVideoAdController(activity: AppCompatActivity, frameLayout: FrameLayout, state: PlayerPlaybackState) {

    // ────────────────────────────────────────────────────────────
    //  INTERFACE – AD LIFECYCLE EVENTS
    // ────────────────────────────────────────────────────────────

    interface PlayerPlaybackState {
        /**
         * Receives Player.STATE_ENDED both when a paid list finishes and when
         * releasePlayerResources ends a free list.
         */
        fun playbackState(playbackCompletedState: Int)
        /**
         * Called only when a paid list reaches STATE_ENDED, or when a paid list hits an error on
         * its last item, and always after playbackState.
         */
        fun onPlaybackCompleted()
    }

    // ────────────────────────────────────────────────────────────
    //  MEMBER VARIABLES
    // ────────────────────────────────────────────────────────────

    var fullscreen: Boolean = false

    /**
     * Passed with seekPosition to seekTo before each prepare; both start at 0.
     */
    private var windowIndex: Int = 0

    /**
     * Held until the controller is dropped; every data source factory, ccb lookup, tracker call
     * and database write uses it as the context.
     */
    private var activity: AppCompatActivity? = null
    private var playerView: PlayerView? = null
    /**
     * Null until initializePlayer and again after releasePlayer, which is why most readers use
     * safe calls.
     */
    private var player: ExoPlayer? = null

    /**
     * Copied back from the player in releasePlayer, so a rebuilt player keeps the previous play or
     * pause intent.
     */
    private var playWhenReady: Boolean = true
    private var seekPosition: Long = 0

    private var container: FrameLayout? = null
    /**
     * The inflated player_layout; removed from container when a paid list ends or
     * releasePlayerResources runs.
     */
    private var playerLayout: View? = null
    private var fullScreenImageView: ImageView? = null
    private var volumeImageView: ImageView? = null
    private var timerTextView: TextView? = null
    private var skipTextView: TextView? = null

    /**
     * Created in initializePlayer on the calling thread's looper and used only for the
     * remaining-time label loop.
     */
    private var updateHandler: Handler? = null
    /**
     * Seconds, as later multiplied by 1000 in startCountDownTimer; used only for free lists.
     */
    private var countdownDuration: Long = 0

    /**
     * The constructor's state callback; it is told when playback ends.
     */
    private var playbackStateListener: PlayerPlaybackState? = null
    /**
     * Set once a paid list has ended, so that a late position discontinuity does not restart
     * quartile tracking; cleared on each initializePlayer and by releasePlayerResources.
     */
    private var isPlaybackCOmpleted = false
    /**
     * Tracker URLs for the ad now playing, taken from its mediaObject in startQuartileEvents.
     */
    private var trackingData: TrackingEvents? = null
    /**
     * The ccb value for the current ad spot; it is passed with every tracker call and replaces the
     * [ccb] placeholder in stored records.
     */
    private var ccbValue: String = ""
    /**
     * The current ad's cid template; stored records keep it with [ccb] already replaced.
     */
    private var cidValue: String? = ""
    /**
     * Searched by adId to find the metadata of the ad now playing.
     */
    private var adDataList: ArrayList<AdData>? = null
    /**
     * Parallel to the player's windows: entry i is the ad the player shows at window index i.
     */
    private var adUrlList: ArrayList<AdURL>? = null

    // Quartile event tracking
    private var impressionFired = false

    /**
     * Each fired flag also gates the next stage, so the events always go out in the order start,
     * first quartile, midpoint, third quartile, complete.
     */
    private var mFirstQuartileFired = false

    /**
     * The quartile thresholds are in milliseconds of content duration. For example, a 20000 ms ad
     * gives 5000, 10000, 15000, and 19000 for complete.
     */
    private var firstQuartileTime = 0.0
    private var mMidPointFired = false
    private var midpointTime = 0.0
    private var mThirdQuartileFired = false
    private var thirdQuartileTime = 0.0
    private var mCompleteFired = false
    private var mCompleteTime = 0.0
    /**
     * A new Handler is made for every ad, but quartileRunnable is the single repeating check that
     * startQuartileEvents cancels.
     */
    private var quartileHandler: Handler? = null
    private var quartileRunnable: Runnable? = null
    /** When the ad now playing started, for its play log. */
    private var adStartTime = ""


    // ────────────────────────────────────────────────────────────
    //  INITIALIZATION
    // ────────────────────────────────────────────────────────────

    init {
        // The layout is inflated before the listener is stored; nothing calls the listener during
        // inflation.
        initViews(activity, frameLayout)
        this.playbackStateListener = state
    }

    // ────────────────────────────────────────────────────────────
    //  QUARTILE EVENT TRACKING
    // ────────────────────────────────────────────────────────────

    private fun startQuartileEvents() {

        // Runs at STATE_READY and on every position discontinuity, which includes the move to the
        // next item of a concatenated or looping list, so each ad gets a fresh set of events.
        AppLogger.getInstance().debug(AdLoader.TAG,"Start Quartile Events")

        // A check still pending for the previous ad would otherwise run after the reset below and
        // fire that ad's impression with this ad's ccb, leaving this ad's own impression unsent.
        quartileRunnable?.let { quartileHandler?.removeCallbacks(it) }

        // All fired flags are cleared, so the new ad's impression and quartiles can fire again
        // even if the same ad plays twice in a loop.
        resetQuartileState()

        // Milliseconds of the current item, read when the ad is already ready or has just become
        // current.
        val totalDuration = player!!.contentDuration.toDouble()

        // currentAdIndex is the player's window index. It resolves to AdData only when adUrlList
        // and adDataList share that ad's adId; otherwise no events are tracked for this ad.
        val adData = getAdDataForIndex(currentAdIndex)
        // Captured here so that the play log written at complete spans from the start of tracking
        // to the complete event.
        adStartTime = AppUtils.getCurrentTime()
        if (adData != null) {
            trackingData = Util.getTrackingUrls(adData.mediaObject)
            ccbValue = Util.getCcbValue(activity, adData.mAdSpotID)
            cidValue = adData.videoAdData.cidVal

            firstQuartileTime = totalDuration * 0.25
            midpointTime = totalDuration * 0.50
            thirdQuartileTime = totalDuration * 0.75
            // Complete fires one second before the end so that it is sent while the item is still
            // playing. A 20000 ms ad completes at 19000 ms.
            mCompleteTime = totalDuration * 1.0 - 1000

            quartileHandler = Handler()

            // Call the recursive method
            quartileRunnable = Runnable { checkQuartileEvents(adData) }
            // A zero delay runs the first check on the next loop pass; checkQuartileEvents then
            // reposts itself.
            quartileHandler?.postDelayed(quartileRunnable!!, 0)
        }else{
            Log.d(AdLoader.TAG,"Addata is null for $currentAdIndex")
        }
    }

    /**
     * Each pass fires at most one new stage per condition, but stages whose thresholds have all
     * passed can fire in the same pass, because each if block sees the flags set by the blocks
     * above it.
     */
    private fun checkQuartileEvents(adData: AdData) {
        // Safety check
        if (playerView == null || player == null) return

        val currentPosition = player!!.currentPosition.toDouble()

        // The impression and the start event need playback to have actually advanced past zero.
        if (currentPosition > 0 && !impressionFired) {
            AppLogger.getInstance().debug("JIO-Quartile","START" +getCurrentPositionSeconds()+" and Index-"+currentAdIndex)
            impressionFired = true

            // The impression URL is fired first. The start tracker follows, and only a failed
            // start, as reported by fireTrackingEvents, records both the impression and the start
            // in the database.
            Util.fireImpressionUrl(activity, adData.mediaObject, ccbValue)
            if (!Util.fireTrackingEvents(activity, trackingData?.start, ccbValue,false)) {
                DBController.storeImpresssion(
                    activity,
                    EntitiesForSignages.UniqueImpressions(
                        adData.adId,
                        replaceCcbPlaceholder(cidValue, ccbValue),
                        ccbValue,
                        System.currentTimeMillis().toString(), ""
                    )
                )
                DBController.storeStartTracker(
                    activity,
                    EntitiesForSignages.UniqueStart(
                        adData.adId,
                        replaceCcbPlaceholder(cidValue, ccbValue),
                        ccbValue,
                        System.currentTimeMillis().toString(), ""
                    )
                )
            }
        }

        // Requires the impression first, so a position already past 25% on the first pass still
        // fires start before first quartile, in the same pass.
        if (impressionFired && !mFirstQuartileFired && (currentPosition >= firstQuartileTime)) {
            AppLogger.getInstance().debug("JIO-Quartile","FIRST-"+getCurrentPositionSeconds()+" and Index-"+currentAdIndex)
            mFirstQuartileFired = true
            if (!Util.fireTrackingEvents(activity, trackingData?.firstQuartile, ccbValue,false)) DBController.storeFirstQuartile(
                activity, EntitiesForSignages.UniqueFirstQuartile(
                    adData.adId,
                    replaceCcbPlaceholder(cidValue, ccbValue),
                    ccbValue,
                    System.currentTimeMillis().toString(), ""
                )
            )
        }

        // The midpoint tracker is stored through DBController when firing it reports failure, the
        // same as for every other stage.
        if (mFirstQuartileFired && !mMidPointFired && (currentPosition >= midpointTime)) {
            AppLogger.getInstance().debug("JIO-Quartile","SECOND-"+getCurrentPositionSeconds()+" and Index-"+currentAdIndex)
            mMidPointFired = true
            if (!Util.fireTrackingEvents(activity, trackingData?.midpoint, ccbValue,false)) DBController.storeMidPointTracker(
                activity, EntitiesForSignages.UniqueMidPoint(
                    adData.adId,
                    replaceCcbPlaceholder(cidValue, ccbValue),
                    ccbValue,
                    System.currentTimeMillis().toString(), ""
                )
            )
        }

        // The third quartile needs both earlier quartiles. It stores a UniqueThirdQuartile record
        // when firing fails.
        if (mFirstQuartileFired && mMidPointFired && !mThirdQuartileFired && (currentPosition >= thirdQuartileTime)) {
            Log.d("JIO-Quartile","THIRD-"+getCurrentPositionSeconds()+" and Index-"+currentAdIndex)
            mThirdQuartileFired = true
            if (!Util.fireTrackingEvents(activity, trackingData?.thirdQuartile, ccbValue,false)) DBController.storeThirdQuartileTracker(
                activity, EntitiesForSignages.UniqueThirdQuartile(
                    adData.adId,
                    replaceCcbPlaceholder(cidValue, ccbValue),
                    ccbValue,
                    System.currentTimeMillis().toString(),
                    ""
                )
            )
        }

        // Complete is the last stage. Besides the tracker, it writes the play log spanning
        // adStartTime to now.
        if (mFirstQuartileFired && mMidPointFired && mThirdQuartileFired && !mCompleteFired && (currentPosition >= mCompleteTime)) {
            Log.d("JIO-Quartile","Fourth-"+getCurrentPositionSeconds()+" and Index-"+currentAdIndex)
            mCompleteFired = true
            if (!Util.fireTrackingEvents(activity, trackingData?.complete, ccbValue,false)) DBController.storeCompleteTracker(
                activity, EntitiesForSignages.UniqueComplete(
                    adData.adId,
                    replaceCcbPlaceholder(cidValue, ccbValue),
                    ccbValue,
                    System.currentTimeMillis().toString(), ""
                )
            )
            // The play log is written for every ad that reaches complete, whether or not the
            // complete tracker succeeded.
            makeAdlogsDBEntry(adStartTime, AppUtils.getCurrentTime(), adData)
        }

        // Stops reposting only after complete fires; an ad that is skipped or cut short keeps
        // polling until startQuartileEvents cancels it or the player is released.
        if (!(mFirstQuartileFired && mMidPointFired && mThirdQuartileFired && mCompleteFired)) {
            // Keep chaining until all events fired
            quartileHandler?.postDelayed(quartileRunnable!!, 500) // check again in 500ms
        }
    }

    /**
     * Returns an empty string for a null template. For example, "x?c=[ccb]" with ccb "42" becomes
     * "x?c=42".
     */
    private fun replaceCcbPlaceholder(url: String?, ccb: String): String {
        return url?.replace("[ccb]", ccb) ?: ""
    }

    // ────────────────────────────────────────────────────────────
    //  MEDIA SOURCES (Paid vs Free)
    // ────────────────────────────────────────────────────────────

    private fun getAdDataForIndex(index: Int): AdData? {

        // A missing index, a null adDataList or any other exception in the lookup returns null,
        // not an error.
        try {
            // adUrlList entries map window indices to adIds; the first AdData with a matching adId
            // wins when there are duplicates.
            val lAdId: String? = adUrlList?.get(index)?.adId

            for (ad in adDataList!!) {
                if (ad.adId == lAdId) {
                    return ad
                }
            }
        }
        catch (eR: java.lang.Exception){
            Log.d(AdLoader.TAG,"Exception while fetching addata")
        }
        return null
    }

    /** Create concatenated media source for PAID ads (no looping) */
    private fun createPaidAdsSource(adplayList: ArrayList<AdURL>?): MediaSource {

        // Items play once in list order, so the player reaches STATE_ENDED after the last one,
        // which is the paid end path.
        val mediaSource = ConcatenatingMediaSource()

        // A null list yields an empty concatenation, which is still returned and prepared.
        if (adplayList != null) {

            // The package name serves as the HTTP user agent for the data source factory.
            val userAgent = activity!!.packageName
            val factory = DefaultDataSourceFactory(activity!!, userAgent)

            for (ad in adplayList) {
                val mediaItem =
                        MediaItem.fromUri(Uri.parse(ad.mediaURL))

                val progressiveSource =
                        ProgressiveMediaSource.Factory(factory).createMediaSource(mediaItem)

                // Source order equals adplayList order, which keeps window index i aligned with
                // adUrlList[i] for getAdDataForIndex.
                mediaSource.addMediaSource(progressiveSource)
            }
        } else {
            AppLogger.getInstance().debug(AdLoader.TAG,"Media Player is null inside getPreparedMediaSourceForPaidAds")
        }

        return mediaSource
    }

    /** Create looping media source for FREE ads (loops forever) */
    private fun createFreeAdsSource(adplayList: ArrayList<AdURL>?): MediaSource {

        // The same list-to-source build as for paid ads, with the same index alignment.
        val mediaSource = ConcatenatingMediaSource()

        if (adplayList != null) {

            val factoryContext = activity!!
            val userAgent = activity?.packageName
            val factory = DefaultDataSourceFactory(factoryContext, userAgent)

            for (ad in adplayList) {
                AppLogger.getInstance().debug(AdLoader.TAG,"Adding URL ${ad.mediaURL} to Player")

                val mediaItem =
                    MediaItem.fromUri(Uri.parse(ad.mediaURL))


                val progressiveSource =
                        ProgressiveMediaSource.Factory(factory).createMediaSource(mediaItem)

                mediaSource.addMediaSource(progressiveSource)
            }

        } else {
            AppLogger.getInstance().debug(AdLoader.TAG,"Media Player is null inside getPreparedMediaSourceFreeAds")
        }

        // Wrapped without a loop count, so the list repeats indefinitely and never reaches
        // STATE_ENDED; each wrap to the first item is a position discontinuity that restarts
        // tracking.
        return LoopingMediaSource(mediaSource)
    }

    // ────────────────────────────────────────────────────────────
    //  TRACKING EVENTS + TIMING  (Quartiles, Start, Impression…)
    // ────────────────────────────────────────────────────────────

    private fun getCurrentPositionSeconds(): Long {

        // Used only in the quartile log lines; it returns 0 when no player exists.
        if (player != null) {
            return TimeUnit.MILLISECONDS.toSeconds(player!!.currentPosition)
        }

        return 0L
    }

    private val currentAdIndex: Int
        get() {
            // Throws if the player is null; callers only use it while the player exists.
            return player!!.currentWindowIndex
        }

    // ────────────────────────────────────────────────────────────
    //  VIEW INITIALIZATION
    // ────────────────────────────────────────────────────────────

    private fun initViews(activity: AppCompatActivity, playerLayout: FrameLayout) {
        // Keeps the activity for later context use.
        this.activity = activity
        this.container = playerLayout

        val inflater = LayoutInflater.from(activity)
        // Inflated with a null parent and then added, so the container applies its own layout
        // params.
        this.playerLayout = inflater.inflate(R.layout.player_layout, null)
        container?.addView(this.playerLayout)

        this.playerView = this.playerLayout?.findViewById(R.id.player_view)
        this.fullScreenImageView = playerView?.findViewById(R.id.full_screen)
        this.volumeImageView = playerView?.findViewById(R.id.volume_iv)
        this.skipTextView = playerView?.findViewById(R.id.skip_tv)

        // Reset quartile tracking
        resetQuartileState()
    }

    /**
     * Clears only the flags and thresholds; tracking URLs, ccb, cid and the handler stay until the
     * next startQuartileEvents replaces them.
     */
    private fun resetQuartileState() {
        impressionFired = false

        midpointTime =0.0
        thirdQuartileTime =0.0
        firstQuartileTime =0.0
        mCompleteTime = 0.0

        mFirstQuartileFired = false
        mCompleteFired = false
        mMidPointFired = false
        mThirdQuartileFired = false

    }

    /**
     * The duration is in seconds and is converted to milliseconds for CountDownTimer, ticking once
     * per second.
     */
    private fun startCountDownTimer(duration: Long) {
        AppLogger.getInstance().debug(AdLoader.TAG,"Countdown Timer Started For Backup Ads")
        var updateInterval: Long
        updateInterval = 1000 // Update every 1 second

        object : CountDownTimer(duration * 1000, updateInterval) {
            public override fun onTick(millisUntilFinished: Long) {
            }

            public override fun onFinish() {
            }
        }.start()
    }


    // ────────────────────────────────────────────────────────────
    //  PLAYER INITIALIZATION
    // ────────────────────────────────────────────────────────────

    val isAnyAdPlaying: Boolean
        get() {
            // False when no player exists, as well as when it is paused, buffering or ended.
            return player?.isPlaying
                ?: false
        }


    /**
     * Shows remaining time of the current item as "Ad: mm:ss" and reschedules itself. For example,
     * duration 65000 and position 3400 leave 61600 ms, which shows "01:01".
     */
    private fun updateTimerAndSchedule() {
        val player = player
        val duration = player?.duration ?: 0
        val position = player?.currentPosition ?: 0
        val time = duration - position
        val minutes = TimeUnit.MILLISECONDS.toMinutes(time)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(time) % 60
        val timeString = String.format("%02d:%02d", minutes, seconds)
        timerTextView!!.text = "Ad: $timeString"
        // Clearing any pending post keeps a single update chain, even though this runs both from
        // STATE_READY and from its own runnable.
        updateHandler!!.removeCallbacks(updateRunnable)
        val playbackState = player?.playbackState ?: Player.STATE_IDLE
        // No reposting while idle or ended, so the loop stops after release or the end of a paid
        // list until the next STATE_READY.
        if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
            var delayMs: Long
            if (player!!.playWhenReady && playbackState == Player.STATE_READY) {
                // Aligns the next update to the next whole second of position: at 3400 ms it waits
                // 600 ms. At 3900 ms the wait of 100 ms is under 200 ms, so it becomes 1100 ms to
                // avoid two updates in a row.
                delayMs = 1000 - position % 1000
                if (delayMs < 200) {
                    delayMs += 1000
                }
            } else {
                delayMs = 1000
            }
            updateHandler!!.postDelayed(updateRunnable, delayMs)
        }
    }

    /**
     * Call once per ad break. It releases any previous player, stores the lists used for index
     * lookup, builds and prepares a new player, and attaches the listener that drives tracking and
     * the end of playback.
     */
    fun initializePlayer(
        lAdDataList: ArrayList<AdData>?,
        adplayList: ArrayList<AdURL>,
        isFreeAds: Boolean,
        playBackDuration: Long
    ) {

        // Releasing first also saves the old playWhenReady, which is applied to the new player
        // below.
        releasePlayer()
        // Cleared so that discontinuities of the new list can start tracking again.
        isPlaybackCOmpleted = false

        this.adDataList = lAdDataList
        this.adUrlList = adplayList

        val trackSelector = DefaultTrackSelector(activity!!)

        this.player =
            ExoPlayer.Builder(activity!!).setTrackSelector(trackSelector).build()

        playerView?.player = player
        // The seek is applied before prepare; preparing with resetPosition false keeps it.
        player?.seekTo(windowIndex, seekPosition)

        // Stored for the countdown started at STATE_READY of a free list.
        countdownDuration = playBackDuration

        if (isFreeAds) {
            // Loop media list
            player?.prepare(createFreeAdsSource(adplayList), false, false)
        } else {
            player?.prepare(createPaidAdsSource(adplayList), false, false)
        }
        player?.playWhenReady = playWhenReady

        updateHandler = Handler()
        // Looked up here rather than in initViews; updateTimerAndSchedule dereferences it with !!,
        // so the layout must contain this view.
        timerTextView = playerView!!.findViewById(R.id.display_current_postion_tv)

        player?.addListener(object : Player.Listener {
            override fun onTimelineChanged(timelinse: Timeline, reason: Int) {

            }

            override fun onPositionDiscontinuity(reason: Int) {
                AppLogger.getInstance().debug(AdLoader.TAG, "Offline: State onPositionDiscontinuity isPlaybackCOmpleted: $isPlaybackCOmpleted")

                // After a paid list has ended, discontinuities no longer start tracking.
                if(!isPlaybackCOmpleted) {
                    startQuartileEvents()
                }
            }

            override fun onPlayerError(error: PlaybackException) {
                // After an error, the player is prepared again with the same source so that it
                // retries. A paid ad that fails is passed over instead, and after the last one the
                // paid playback ends as it does at STATE_ENDED.
                if (!isFreeAds && player?.hasNextMediaItem() != true) {
                    // Calls this listener's own STATE_ENDED handling directly, so the release,
                    // view removal and both callbacks run without the player ever reaching that
                    // state.
                    onPlayerStateChanged(false, Player.STATE_ENDED)
                    return
                }
                if (!isFreeAds) player?.seekToNextMediaItem()
                // Re-prepares the current source; for a free list this retries the same item.
                player?.prepare()
            }
            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                if (playbackState == Player.STATE_READY) {
                    AppLogger.getInstance().debug(AdLoader.TAG, "Offline: State ready")
                    AppLogger.getInstance().debug(AdLoader.TAG, "***JioAds*** Player.STATE_READY*****")
                    // Starts the remaining-time loop; later STATE_READY events simply restart it,
                    // because it removes its pending post first.
                    updateTimerAndSchedule()

                    // Tracking also starts here because the first item gives no position
                    // discontinuity.
                    startQuartileEvents()

                    if (isFreeAds) {
                        // Runs only for free lists; paid lists end through STATE_ENDED instead.
                        startCountDownTimer(countdownDuration)
                    }
                }

                if (playbackState == Player.STATE_ENDED) {
                    AppLogger.getInstance().debug(AdLoader.TAG, "Offline: State Ended")
                    // Free ads loop until their time slot ends; only paid ads finish here
                    if (!isFreeAds) {
                        AppLogger.getInstance().debug(AdLoader.TAG, "Offline: STATE_ENDED")

                        // Releasing stops the quartile chain at its next check, because player
                        // becomes null.
                        releasePlayer()
                        // Removes the layout from the container before the callbacks run.
                        container!!.removeView(playerLayout)

                        // The listener gets the raw state first and the completion callback
                        // second.
                        playbackStateListener?.playbackState(playbackState)

                        playbackStateListener?.onPlaybackCompleted()
                        AppLogger.getInstance().debug(AdLoader.TAG,"JIO-Quartile STATE_ENDED")
                        // Set last, after release, to block any later discontinuity from
                        // restarting tracking.
                        isPlaybackCOmpleted = true

                    }
                }
            }
        })
    }

    // ────────────────────────────────────────────────────────────
    //  INSERTING THE LOGS TO THE DB
    // ────────────────────────────────────────────────────────────

    fun makeAdlogsDBEntry(startTime: String, endTime: String, lAdData: AdData) {
        var contentId: String? = null
        var title: String? = null
        try {
            // Reads the id and title from meta of the first element of the mediaObject's "ads"
            // array. Missing keys throw and are caught below, so no log row is written.
            val mediaObject = JSONObject(lAdData.mediaObject)
            val jsonArray = mediaObject.getJSONArray("ads")
            if (!jsonArray.isNull(0)) {
                val metaJsonObject = jsonArray.getJSONObject(0).getJSONObject("meta")
                // contentId stays null only when the first array entry is JSON null, and then no
                // row is inserted.
                contentId = metaJsonObject.getString("id")
                title = metaJsonObject.getString("title")

                AppLogger.getInstance().debug(AdLoader.TAG, "runnable: contentId = $contentId")
                AppLogger.getInstance().debug(AdLoader.TAG, "runnable: title = $title")
            }

            // Keeps everything after the first "/": "ads/clip.mp4" gives "clip.mp4". With no
            // slash, indexOf returns -1, so the whole URL is kept.
            val contentName = lAdData.mediaURL.substring(lAdData.mediaURL.indexOf("/", 0) + 1)
            val contentDescription = title
            AppLogger.getInstance().debug(AdLoader.TAG, "contentId = $contentId")
            AppLogger.getInstance().debug(AdLoader.TAG, "contentName = $contentName")
            AppLogger.getInstance().debug(AdLoader.TAG, "contentDescription = $contentDescription")
            @Suppress("LocalVariableName") var hdmiStatus: String
            val displayName = Build.DISPLAY
            val displayNameToUpperCase = displayName.uppercase()
            // HDMI state is checked only on builds whose display name contains STB in any case;
            // other devices record "Not Applicable".
            hdmiStatus = if (displayNameToUpperCase.contains("STB")) {
                if (AppLogger.getInstance().isHdmiConnected(activity)) "Connected" else "Disconnected"
            } else {
                "Not Applicable"
            }
            // A null title makes the non-null assertion throw, and the catch then skips the row.
            if (contentId != null) {
                val adsLogEntity = AdsLogEntity(
                    contentId,
                    startTime,
                    endTime,
                    "Jio Ads",
                    contentName,
                    contentDescription!!,
                    hdmiStatus,
                )
                AppLogger.getInstance().debug(AdLoader.TAG, "AdsLogEntity Record: $adsLogEntity")
                (activity as ViewerActivity).viewerModel.insertAdsLog(adsLogEntity)
            }
        } catch (exe: java.lang.Exception) {
            exe.printStackTrace()
        }
    }

    /**
     * Safe to call repeatedly: it does nothing when no player exists. It keeps the playWhenReady
     * intent for the next initializePlayer.
     */
    fun releasePlayer() {
        if (player != null) {
            playWhenReady = player!!.playWhenReady
            player!!.stop()
            player?.release()
            player = null
        }
    }

    /**
     * Ends a free list from outside: it releases the player, removes the view and sends
     * STATE_ENDED, but unlike the paid path it does not call onPlaybackCompleted.
     */
    fun releasePlayerResources() {
        AppLogger.getInstance().debug(AdLoader.TAG,"Free Ads TimeSlot Finished")
        releasePlayer()
        container!!.removeView(playerLayout)

        playbackStateListener?.playbackState(Player.STATE_ENDED)
        // Left false so that the flag cannot block tracking in a later initializePlayer.
        isPlaybackCOmpleted = false

        AppLogger.getInstance().debug(AdLoader.TAG,"JIO-Quartile STATE_ENDED")
    }

    /**
     * Stops only a player that is playing, through the view's reference; it neither releases the
     * player nor clears the controller's own reference.
     */
    fun stopPlayer() {
        if (playerView != null) {
            val player = playerView!!.player

            if (player != null && player.isPlaying) {
                player.stop()
            }
        }
    }

    /**
     * Posted by updateTimerAndSchedule to repeat itself on updateHandler.
     */
    private val updateRunnable: Runnable = Runnable { updateTimerAndSchedule() }
}
