/*
 * Plays one ad video, or a playlist of them, through an ExoPlayer that renders into this
 * SurfaceView, and reports progress, completion and errors to an AdListener2. Callers store
 * error-report metadata with setSource, register a listener, load URLs with setVideoURI or
 * setVideoURIs (which build a ConcatenatingMediaSource and prepare it paused), then call start to
 * attach the surface and begin playback plus a one-second progress loop. The Player.Listener
 * callbacks translate ExoPlayer events into the integer playerState that isReady, getDuration,
 * getCurrentPosition and seekTo gate on. updateMediaList edits the live playlist by index, and
 * release or suspend tear the player down for good, since init runs only from the constructor.
 */
package app.ads.player

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Handler
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.SurfaceView
import app.logging.AdUtils
import app.logging.Logger
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.source.ConcatenatingMediaSource
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultDataSource
import com.google.android.exoplayer2.video.VideoSize
import com.galsavik.jioads.adinterfaces.JioAdView
import ad.controller.VastErrorReporter
import m0.AdCallback
import o0.AdListener2

/**
 * Video output reaches this view only through setVideoSurfaceView in start(); the PlayerView built
 * in init gets the player but is never given a surface or added to a layout in this class.
 */
class ExoVideoView2(context: Context) : SurfaceView(context), VastPlayer {

    /**
     * Last requested seek position in milliseconds, truncated to Int. seekTo skips the player call
     * when asked for the same value again, setVideoURIs resets it to 0 and setVideoURI leaves it
     * unchanged.
     */
    var mSeekWhenPrepared: Int = 0
    /**
     * Cached duration in milliseconds, with -1 meaning unknown. prepareMedia and onTracksChanged
     * reset it so getDuration re-reads it from the player for each new playlist item.
     */
    private var duration: Long = 0

    // -1 error, 0 idle, 1 prepared, 2 started, 3 playing, 4 paused, 5 completed, 8 suspended
    private var playerState: Int = 0
    /**
     * Becomes null after releasePlayer and is never rebuilt, so every method checks it and falls
     * back to a no-op or a default value.
     */
    private var player: SimpleExoPlayer? = null
    /**
     * Read by onMeasure to fit the aspect ratio; seeded from the screen in init and then replaced
     * by onVideoSizeChanged.
     */
    var videoWidth = 0
        private set
    var videoHeight = 0
        private set


    private var playerView: PlayerView? = null

    /**
     * Kept index-aligned with concatSource: entry i is the URL of playlist item i, which
     * updateMediaList depends on when it diffs a new list.
     */
    private var mediaUrls: ArrayList<String>? = null

    private var playerListener: Player.Listener? = null
    private var handler: Handler? = null
    private var listener: AdListener2? = null
    /**
     * Nulled in releasePlayer; updateProgress checks it first, so that stops the polling loop.
     */
    private var progressRunnable: Runnable? = Runnable { updateProgress() }
    /**
     * Set by setSource. adUrl, language, videoUrl, userAgent, headers, token and auxiliaryId are
     * passed to VastErrorReporter in onPlayerError.
     */
    private var adUrl: String? = null
    private var language: String? = null
    private var videoUrl: String? = null
    private var userAgent: String? = null
    private var headers: Map<String, String>? = null
    private var tag: String? = null
    private var token: String? = null
    private var auxiliaryId: String? = null

    private var context: Context? = null
    /**
     * Passed as the second argument of the VastErrorReporter constructor.
     */
    private var enabled: Boolean? = false

    /**
     * Affects only onMeasure, and only in portrait when AdUtils does not ask for fill-screen
     * sizing.
     */
    private var fullScreen: Boolean = false
    private var adConfig: AdCallback? = null
    private var displayMetrics: DisplayMetrics? = null

    /**
     * Position of the current item within the playlist, reset to 0 in prepareMedia and advanced by
     * onTracksChanged for some ad types; it is the value sent through onAdIndex.
     */
    private var currentAdIndex = 0
    private var concatSource: ConcatenatingMediaSource? = null

    init {
        this.init(context)
    }

    @SuppressLint("WrongConstant")
    private fun init(context: Context) {
        // Resources.getSystem() gives the system-wide display metrics, independent of the view's
        // context.
        displayMetrics = Resources.getSystem().displayMetrics

        // Seeded from the screen size, with height and width swapped
        if (displayMetrics != null) {
            videoWidth = displayMetrics!!.heightPixels
            videoHeight = displayMetrics!!.widthPixels
        }

        playerView = PlayerView(context)

        playerState = 0

        this.context = context
        playerView?.setBackground(ColorDrawable(Color.BLACK))
        playerView?.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL)


        player = SimpleExoPlayer.Builder(context).build()
        playerView?.setPlayer(player)
        playerView?.setUseController(false)

        // The no-argument Handler binds to the calling thread's Looper, so the view must be built
        // on a thread with one; updateProgress then runs on that thread.
        handler = Handler()

        // Maps ExoPlayer events onto playerState codes and ad-listener calls.
        playerListener = object : Player.Listener {
            // Every error reports onError first. For a missing file or a decoder failure, when ad
            // metadata and a URL list exist, the code reports the failure, when headers are
            // present, and moves on to the next playlist item. Other error codes leave the state
            // at -1.
            override fun onPlayerError(error: PlaybackException) {
                Logger.log("Exoplayer Error")
                playerState = -1
                error.printStackTrace()
                listener?.onError()
                when (error.errorCode) {
                    PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND,
                    PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
                    PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED,
                    PlaybackException.ERROR_CODE_DECODING_FAILED -> {
                        if (adUrl != null && !TextUtils.isEmpty(adUrl) && this@ExoVideoView2.context != null && mediaUrls != null) {
                            if (headers != null) {
                                VastErrorReporter(
                                    this@ExoVideoView2.context!!,
                                    enabled
                                ).fireMediaUriTimeout(
                                    adUrl,
                                    language,
                                    videoUrl,
                                    userAgent,
                                    headers!!,
                                    token,
                                    auxiliaryId,
                                    null
                                )
                            }
                            if (player != null) {
                                // Example: in a three-item playlist a failure at item 1 gives next
                                // index 2; a failure at item 2 gives C.INDEX_UNSET, which ends the
                                // ad with onComplete.
                                val nextIndex = player!!.nextWindowIndex
                                Logger.log("Playing next track :" + nextIndex.toString())
                                if (nextIndex != C.INDEX_UNSET) {
                                    player!!.seekTo(nextIndex, C.TIME_UNSET)
                                    // After an error ExoPlayer sits idle and needs prepare()
                                    // again. Setting state 1 lets the next STATE_READY fire
                                    // onStarted once more.
                                    player!!.prepare()
                                    playerState = 1
                                } else {
                                    playerState = 5
                                    if (listener != null) {
                                        listener?.onComplete()
                                    }
                                }
                            }
                        } else {
                            playerState = -1
                            error.printStackTrace()
                            listener?.onError()
                        }
                    }
                }
            }

            // onStarted fires only when READY arrives while the state is still 0 or 1, so
            // rebuffering while playing (3) or paused (4) does not repeat it. Once start() has set
            // 3 before the player is ready, READY sends no onStarted.
            override fun onPlayerStateChanged(isReady: Boolean, state: Int) {
                when (state) {
                    Player.STATE_READY -> {
                        if (listener != null && (playerState == 0 || playerState == 1)) {
                            playerState = 2
                            listener?.onStarted()
                        }
                    }
                    // With setLooping's REPEAT_MODE_ONE the current item repeats, so this branch
                    // is not reached while looping.
                    Player.STATE_ENDED -> {
                        playerState = 5
                        if (listener != null) {
                            listener?.onComplete()
                        }
                    }
                    // Idle makes isReady false, so position, duration and seeks fall back to their
                    // defaults.
                    Player.STATE_IDLE -> {
                        playerState = 0
                    }
                }
            }

            // Used as a per-item boundary. Example for in-stream ads with three URLs: calls 1, 2
            // and 3 send onAdIndex 0, 1 and 2, and calls 2 and 3 also send "complete" for the
            // previous item. A fourth call sends no "complete" because the index 3 is not less
            // than the size 3.
            override fun onTracksChanged(tracks: Tracks) {
                duration = -1
                if (mediaUrls != null) {
                    Logger.log("onTracksChanged " + currentAdIndex)
                    if (listener?.getAdType() == JioAdView.AD_TYPE.INSTREAM_VIDEO) {
                        if (currentAdIndex > 0 && currentAdIndex < mediaUrls!!.size) {
                            listener?.onEvent("complete")
                        }
                        listener?.onAdIndex(currentAdIndex)
                        // currentAdIndex is reset only when a new playlist is prepared, so it
                        // counts items within one playlist.
                        currentAdIndex++
                    } else if (listener?.getAdType() == JioAdView.AD_TYPE.CONTENT_STREAM ||
                        listener?.getAdType() == JioAdView.AD_TYPE.CUSTOM_NATIVE
                    ) {
                        listener?.onAdIndex(currentAdIndex)
                        currentAdIndex++
                    }
                }
            }

            // The new size is used by onMeasure on the next layout pass; this callback does not
            // request one.
            override fun onVideoSizeChanged(videoSize: VideoSize) {
                videoHeight = videoSize.height
                videoWidth = videoSize.width
                Logger.log("mVideoHeight in exo size change $videoHeight")
                Logger.log("mVideoWidth in exo size change $videoWidth")
            }

            override fun onTimelineChanged(timeline: Timeline, reason: Int) {}

            override fun onIsPlayingChanged(isPlaying: Boolean) {}

            override fun onLoadingChanged(isLoading: Boolean) {}
        }
        // Registered once, for the player's whole lifetime.
        player?.addListener(playerListener!!)
    }


    /**
     * Drops the query, takes the last path segment and splits it on dots, so only the text between
     * the first and second dot is compared. Example: "path/master.m3u8?t=1" gives "master.m3u8",
     * parts ["master","m3u8"], so it returns true. A name without a dot returns false.
     */
    private fun isHlsUrl(url: String?): Boolean {
        if (!TextUtils.isEmpty(url)) {
            val arrayList = ArrayList(listOf("m3u8"))
            val path = url!!.split("\\?".toRegex()).toTypedArray()[0]
            val segments = path.split("/".toRegex()).toTypedArray()
            val nameParts = segments[segments.size - 1].split("\\.".toRegex()).toTypedArray()
            if (nameParts.size > 1) {
                return arrayList.contains(nameParts[1])
            }
        }
        return false
    }


    // ---------------------------------------------------------
    //                      PRIVATE Utility methods
    // ---------------------------------------------------------

    @SuppressLint("WrongConstant")
    private fun buildPlaylist() {
        // A new ConcatenatingMediaSource is made on every call; with no context or no URL list it
        // stays empty.
        concatSource = ConcatenatingMediaSource()
        if (context != null && mediaUrls != null) {
            for (url in mediaUrls!!) {
                concatSource!!.addMediaSource(createMediaSource3(url))
            }
        }
    }

    @SuppressLint("WrongConstant")
    private fun prepareMedia() {
        // Resets the per-playlist duration cache and index, and sets playWhenReady false so the
        // playlist loads without playing until start(). The prepare overload resets the position
        // to the start. Any exception marks the state as -1.
        try {
            Logger.log("prepareMedia")
            if (player != null) {
                duration = -1
                currentAdIndex = 0
                player?.playWhenReady = false
                buildPlaylist()
                player!!.prepare(concatSource!!, true, false)
                playerState = 1
            }
        } catch (e: Exception) {
            Logger.log("prepareMedia Exception")
            e.printStackTrace()
            playerState = -1
        }
    }

    /**
     * Drops the ad listener first so no callbacks reach it during stop. It also nulls the handler
     * and progressRunnable to end the progress loop. The player is never recreated, so later
     * setVideoURI or start calls do nothing to playback.
     */
    private fun releasePlayer() {
        if (player != null) {
            player?.setVideoTextureView(null)
            listener = null
            player?.stop()
            player?.release()
            concatSource?.clear()
            concatSource = null
            playerListener = null
            player = null
            playerState = 0
            progressRunnable = null
            handler = null
            playerView = null
        }
    }

    /**
     * Sends duration and position to the listener once a second. Removing pending callbacks before
     * reposting keeps at most one queued, and the loop stops once the player is idle or ended or
     * the listener is gone. The raw player duration is passed, unlike getDuration, which maps
     * C.TIME_UNSET to -1.
     */
    private fun updateProgress() {
        if (progressRunnable != null) {
            if (listener != null) {
                var duration = if (player == null) 0L else player!!.duration
                var position = if (player == null) 0L else player!!.currentPosition
                listener?.onProgress(duration, position)
                if (handler != null) {
                    handler?.removeCallbacks(progressRunnable!!)
                }
                val state = if (player == null) Player.STATE_IDLE else player!!.playbackState
                if (state != Player.STATE_IDLE && state != Player.STATE_ENDED) {
                    handler?.postDelayed(progressRunnable!!, 1000)
                }
            } else {
                handler?.removeCallbacks(progressRunnable!!)
            }
        }
    }


    // ---------------------------------------------------------
    //                      PUBLIC methods
    // ---------------------------------------------------------
    override fun release() {
        // A playing player is stopped first, then fully released; any exception is logged instead
        // of thrown.
        try {
            if (player != null) {
                if (player?.isPlaying == true) {
                    player?.stop()
                }
                releasePlayer()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.log("Error while releasing exo player")
        }
    }

    @SuppressLint("WrongConstant")
    override fun setSource(
        adUrl: String?,
        language: String?,
        vastUrl: String?,
        ua: String?,
        headers: Map<String, String>?,
        enabled: Boolean?,
        tag: String?,
        adConfig: AdCallback?,
        token: String?,
        auxiliaryId: String?
    ) {
        // Only stores values; nothing is loaded here. The vastUrl argument is kept as videoUrl for
        // error reports.
        this.adUrl = adUrl
        this.language = language
        this.videoUrl = vastUrl
        this.userAgent = ua
        this.headers = headers
        this.enabled = enabled
        this.tag = tag
        this.adConfig = adConfig
        this.token = token
        this.auxiliaryId = auxiliaryId
    }

    /**
     * With context and mediaUrls null, a later buildPlaylist yields an empty playlist and
     * onPlayerError skips reporting.
     */
    override fun clearReferences() {
        displayMetrics = null
        mediaUrls = null
        headers = null
        context = null
    }

    /**
     * Applies only when a listener is set and its ad type is custom native or content stream;
     * REPEAT_MODE_ONE replays the current item without end.
     */
    override fun setLooping() {
        if (listener?.getAdType() == JioAdView.AD_TYPE.CUSTOM_NATIVE || listener?.getAdType() == JioAdView.AD_TYPE.CONTENT_STREAM) {
            Logger.log("setLooping of ExoPlayer is called")
            player?.repeatMode = Player.REPEAT_MODE_ONE
        }
    }

    /**
     * Position in milliseconds truncated to Int, or 0 unless isReady.
     */
    override fun getCurrentPosition(): Int {
        if (isReady && player != null) {
            return player?.currentPosition?.toInt() ?: 0
        }
        return 0
    }

    /**
     * Caches the first positive duration until the next track change. C.TIME_UNSET and the
     * not-ready case become -1. Example: a 15000 ms item returns 15000 on each call without
     * querying the player again.
     */
    override fun getDuration(): Int {
        val exoDuration: Long = if (isReady) {
            if (duration > 0) {
                duration
            } else {
                duration = if (player != null) {
                    player?.duration?.takeIf { it != C.TIME_UNSET } ?: -1
                } else {
                    -1
                }
                duration
            }
        } else {
            duration = -1
            duration
        }
        return exoDuration.toInt()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    /**
     * When AdUtils asks for fill-screen sizing, or in portrait with fullScreen set, the measured
     * box is shrunk to the video's aspect ratio.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (AdUtils.instance.shouldFillScreen(context)) {
            // keep the video's aspect ratio inside the measured area
            var zoomX = getDefaultSize(videoWidth, widthMeasureSpec)
            var zoomY = getDefaultSize(videoHeight, heightMeasureSpec)

            if (videoWidth > 0 && videoHeight > 0) {
                // Cross-multiplying compares the two aspect ratios without division. Example:
                // video 1920x1080 in a 1000x1000 box gives 1920000 > 1080000, so height becomes
                // 1000*1080/1920 = 562 by integer division.
                if (videoWidth * zoomY > zoomX * videoHeight) {
                    zoomY = zoomX * videoHeight / videoWidth
                } else if (videoWidth * zoomY < zoomX * videoHeight) {
                    zoomX = zoomY * videoWidth / videoHeight
                }
            }
            setMeasuredDimension(zoomX, zoomY)
        } else {
            if (context?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT
                && fullScreen
            ) {
                // keep the video's aspect ratio inside the measured area
                var zoomX = getDefaultSize(videoWidth, widthMeasureSpec)
                var zoomY = getDefaultSize(videoHeight, heightMeasureSpec)
                if (videoWidth > 0 && videoHeight > 0) {
                    if (videoWidth * zoomY > zoomX * videoHeight) {
                        zoomY = zoomX * videoHeight / videoWidth
                    } else if (videoWidth * zoomY < zoomX * videoHeight) {
                        zoomX = zoomY * videoWidth / videoHeight
                    }
                }
                setMeasuredDimension(zoomX, zoomY)
            } else {
                setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)

            }
        }
    }

    /**
     * Returns false so trackball events are left unconsumed.
     */
    override fun onTrackballEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun pause() {
        if (player != null) {
            // Only a player set to play changes state, so a second pause leaves state 4 as it is;
            // start() resumes.
            if (player?.playWhenReady == true) {
                Logger.log("exoplayer pause ")
                player?.playWhenReady = false
                playerState = 4
            }
        }
    }

    override fun isPlaying(): Boolean {
        if (isReady && player != null && player?.isPlaying == true) {
            return true
        }
        return false
    }

    override fun reset() {
        // Do Nothing
    }

    /**
     * Before the player is ready the position is only recorded; when ready, a repeat of the last
     * recorded value is skipped. The Long is truncated to Int.
     */
    override fun seekTo(msec: Long) {
        if (isReady) {
            if (mSeekWhenPrepared != msec.toInt()) player?.seekTo(msec)
        }
        mSeekWhenPrepared = msec.toInt()
    }

    @SuppressLint("WrongConstant")
    override fun setVideoURI(videoURI: String?) {
        mediaUrls = ArrayList()
        if (videoURI != null) {
            mediaUrls!!.add(videoURI)
        }
        this.invalidate()
        this.requestLayout()
        prepareMedia()
    }

    /**
     * addAll copies the elements, so later changes to the caller's list do not reach mediaUrls.
     */
    override fun setVideoURIs(videoURIs: ArrayList<String>?) {
        mSeekWhenPrepared = 0
        mediaUrls = ArrayList()
        if (videoURIs != null) {
            mediaUrls!!.addAll(videoURIs)
        }
        this.invalidate()
        this.requestLayout()
        prepareMedia()
    }

    /**
     * Only one channel value is taken; ExoPlayer applies it as a single gain between 0 and 1.
     */
    override fun setVolume(leftVolume: Float) {
        player?.volume = leftVolume
    }


    /**
     * Also resumes after pause. The progress loop started here keeps running only if a listener is
     * set, and playerState becomes 3 even when the player is already released.
     */
    override fun start() {
        Logger.log("exoplayer start ")
        playerView?.setPlayer(player)
        this.invalidate()
        this.requestLayout()

        player?.setVideoSurfaceView(this@ExoVideoView2)
        player?.playWhenReady = true
        playerState = 3
        Logger.log("mVideoHeight: $videoHeight")
        Logger.log("mVideoWidth: $videoWidth")
        updateProgress()
    }

    @SuppressLint("WrongConstant")
    override fun suspend() {
        // Only a ready player is released; state 8 is final because the player is not rebuilt.
        if (isReady) {
            releasePlayer()
            playerState = 8
            Logger.log("Unable to suspend video. Release Exo Player.")
        }
    }

    /**
     * Picks an HLS source for ".m3u8" names and a progressive source otherwise; context must be
     * non-null or the !! throws.
     */
    private fun createMediaSource3(url: String): MediaSource {
        val videoUri: Uri = Uri.parse(url)
        val mediaItem: MediaItem = MediaItem.fromUri(videoUri)
        if (isHlsUrl(url)) {
            val dataSourceFactory: DataSource.Factory = DefaultDataSource.Factory(context!!)
            return HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
        }

        val dataSourceFactory: DataSource.Factory = DefaultDataSource.Factory(context!!)
        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
    }


    /**
     * True for states 2, 3, 4 and 5 while a player exists; state 8 always has a null player, so it
     * is never ready.
     */
    private val isReady: Boolean
        get() = (player != null &&
                playerState != -1 &&
                playerState != 0 &&
                playerState != 1)

    override fun getPlayerState(): Int {
        return playerState
    }

    //  object no is 1 for exo player
    override fun getObjectNo(): Int {
        return 1
    }

    override fun setFullScreen(fullScreen: Boolean) {
        this.fullScreen = fullScreen
    }

    /**
     * Every ad callback goes here; it must be set before playback for onStarted and the progress
     * loop to run.
     */
    override fun setJioVastViewListener(l: AdListener2?) {
        listener = l
    }

    override fun setObjectNo(no: Int) {
        // This method is implemented to handle the VastPlayer interface,
        // but exo-player does not involve any objectNo logic.
    }

    /**
     * Diffs by index: changed entries are replaced in place, extra entries are appended, and old
     * entries past the new list's end are kept. Example: existing [A,B] and new [A,C,D] becomes
     * [A,C,D]; existing [A,B,C] and new [A] stays unchanged. Exceptions are logged, not thrown.
     */
    override fun updateMediaList(videoURI: java.util.ArrayList<String>?) {
        Logger.log("pgm: Inside update media. existing list sizemURLs: ${mediaUrls?.size} updated list size: ${videoURI?.size}")
        Logger.log("pgm: mvideourl size" + videoURI)
        Logger.log("pgm: mURLs" + mediaUrls)

        try {
            if (videoURI != null && player != null && mediaUrls != null) {
                for (i in 0 until videoURI.size) {
                    val uri = videoURI[i]
                    if (mediaUrls!!.size > i) {
                        if (mediaUrls!![i] != uri) {
                            // Removing and re-adding at the same index keeps the playlist aligned
                            // with mediaUrls.
                            concatSource!!.removeMediaSource(i)
                            concatSource!!.addMediaSource(
                                i,
                                createMediaSource3(uri)
                            )
                            mediaUrls!!.set(i, uri)
                        }
                    } else {
                        concatSource!!.addMediaSource(
                            i,
                            createMediaSource3(uri)
                        )
                        mediaUrls!!.add(uri)

                    }
                }
            } else if (mediaUrls == null && videoURI != null) {
                mediaUrls = java.util.ArrayList()
                for (i in 0 until videoURI.size) {
                    val uri = videoURI[i]
                    concatSource!!.addMediaSource(
                        createMediaSource3(uri)
                    )
                    mediaUrls!!.add(uri)
                }
            }
            Logger.log("pgm: murl modified" + mediaUrls)

        } catch (e: java.lang.Exception) {
            Logger.log("pgm: murl size" + e)

            e.printStackTrace()
        }
    }

    companion object

    /**
     * ExoPlayer volume is a float from 0 to 1, so truncating to Int gives 0 for every value below
     * 1.0 and 1 only at full volume.
     */
    override fun getVolume(): Int? {
        return if (player == null) 0 else player?.volume?.toInt()
    }
}
