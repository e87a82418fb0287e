/*
 * Plays one ad video or an ordered list of them through an ExoPlayer that draws into this
 * TextureView, and reports readiness, progress, ad changes, completion and errors to an
 * AdPlayerListener. The caller sets the listener and tracking data, loads URLs with setVideoURI or
 * setVideoURIs, which build a concatenated source and prepare it paused, then calls start to
 * attach the surface, begin playback and run a once-a-second progress loop. The Player.Listener
 * built in initPlayer moves the integer playerState through its codes and turns track changes,
 * readiness, end and errors into listener calls. updatePlaylist edits the queued sources in place,
 * and release, stop or suspend tear the player down, after which it is null and most calls return
 * defaults or do nothing.
 */
package app.ads.player

import ad.controller.VastErrorReporter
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
import android.view.TextureView
import android.view.View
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
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.video.VideoSize
import com.galsavik.jioads.adinterfaces.JioAdView
import callback.AdCallback
import core.AdPlayerListener

class ExoVideoView(context: Context) : TextureView(context), PlayerControl {

    /**
     * Created once in initPlayer and set to null by release; every method checks it, so calls
     * after release are no-ops or return 0, false or -1.
     */
    private var player: SimpleExoPlayer? = null
    private var playerListener: Player.Listener? = null
    // -1 error, 0 idle, 1 prepared, 2 started, 3 playing, 4 paused, 5 completed, 8 suspended
    private var playerState: Int = 0
    private var displayMetrics: DisplayMetrics? = null
    /**
     * Single media URL from setTrackingInfo, used only as the URL reported when a media error is
     * sent to VastErrorReporter.
     */
    private var mediaUrl: String? = null
    /**
     * Ordered URLs behind concatSource: index i here is window i of the player, which
     * updatePlaylist relies on when it replaces entries by index.
     */
    private var mediaUrls: ArrayList<String>? = null
    private var requestHeaders: Map<String, String>? = null
    private var extraData: String? = null
    private var adInfo: AdCallback? = null

    private var adRequestUrl: String? = null
    private var adPageUrl: String? = null
    private var contentId: String? = null
    private var adPlacement: String? = null
    /**
     * Counts track changes since the view was created; onTracksChanged reads it as the index of
     * the ad now playing before it is incremented.
     */
    private var adIndex: Int = 0
    private var muted: Boolean? = false
    var videoHeight: Int = 0
        private set
    var videoWidth: Int = 0
        private set
    private var fullScreen: Boolean = false
    /**
     * Cached duration in ms; -1 means unknown, and it is reset on prepare and on each track change
     * so the next item's duration is read again.
     */
    private var durationMs: Long = 0
    private var handler: Handler? = null
    private var vastViewListener: AdPlayerListener? = null
    private var concatSource:ConcatenatingMediaSource? = null
    private var playerView:PlayerView? = null
    private var context: Context? = context
    /**
     * Pending seek position in ms, applied when the player first becomes ready and compared in
     * seekToPosition to skip repeated seeks to the same place.
     */
    var mSeekWhenPrepared: Int = 0
    /**
     * Added to the list size in the bound for instream "complete" events; nothing in this class
     * changes it from 0, so the bound is the list size.
     */
    private var windowOffset = 0
    private var userAgent:String? = null
    private var progressRunnable: Runnable? =  null
    /**
     * Delay between progress callbacks in updateProgress.
     */
    private val PLAY_INTERVAL_MS = 1000L

    init{
        // Created before initPlayer so updateProgress finds a runnable; release sets it to null,
        // which ends the progress loop.
        progressRunnable = Runnable(){
            updateProgress()
        }
        initPlayer(context)
    }

    private fun initPlayer(context: Context) {
            displayMetrics = Resources.getSystem().displayMetrics
            if (displayMetrics != null) {
                // Starting size from the system display, replaced by the decoded size when
                // onVideoSizeChanged fires.
                videoWidth = displayMetrics!!.heightPixels
                videoHeight = displayMetrics!!.widthPixels
            }
            playerView = PlayerView(context)
            playerState = 0
            this.context = context
            // The resize mode and background apply to playerView, while the video frames go to
            // this TextureView once start calls setVideoTextureView.
            playerView!!.setBackground(ColorDrawable(Color.BLACK))
            playerView!!.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL)
            player = SimpleExoPlayer.Builder(context).build()
            playerView!!.setPlayer(player)
            playerView!!.useController = false
            // Handler bound to the creating thread's looper, so the progress runnable runs on that
            // thread.
            handler = Handler()
            playerListener = object : Player.Listener {
                override fun onLoadingChanged(isLoading: Boolean) {}
                override fun onIsPlayingChanged(isPlaying: Boolean) {}
                override fun onTimelineChanged(timeline: Timeline, reason: Int) {}
                override fun onVideoSizeChanged(videoSize: VideoSize) {
                    videoHeight = videoSize.height
                    videoWidth = videoSize.width
                    Logger.log("mVideoHeight in exo size change " + videoHeight)
                    Logger.log("mVideoWidth in exo size change " + videoWidth)
                }
                override fun onPlayerError(error: PlaybackException) {
                    Logger.log("Exoplayer Error")
                    // Any playback error marks the state -1 and notifies onError before the error
                    // code is inspected.
                    playerState = -1
                    error.printStackTrace()
                    if (vastViewListener != null) {
                        vastViewListener?.onError()
                    }
                    // Only missing-file and decoder errors get the skip-to-next handling; other
                    // codes end with the state and callback already set above.
                    when (error.errorCode) {
                        PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND,
                        PlaybackException.ERROR_CODE_DECODER_INIT_FAILED,
                        PlaybackException.ERROR_CODE_DECODER_QUERY_FAILED,
                        PlaybackException.ERROR_CODE_DECODING_FAILED -> {
                            // Reporting and skipping need tracking info from setTrackingInfo;
                            // without a request URL, media URL or placement the error is treated
                            // as final.
                            if (adRequestUrl != null && !TextUtils.isEmpty(adRequestUrl) && mediaUrl != null && adPlacement != null) {
                                VastErrorReporter(this@ExoVideoView.context!!, muted)
                                    .fireMediaUriTimeout(
                                        adRequestUrl,
                                        adPlacement,
                                        mediaUrl,
                                        contentId,
                                        requestHeaders,
                                        userAgent,
                                        extraData,
                                        null
                                    )

                                if (player != null){
                                    // Skips the failed item: with three queued ads and the second
                                    // failing, nextWindowIndex is 2, so playback jumps to the
                                    // third and prepare restarts loading after the error.
                                    val nextWindowIndex = player!!.nextWindowIndex
                                    if (nextWindowIndex != C.INDEX_UNSET) {
                                        player!!.seekTo(nextWindowIndex, C.TIME_UNSET)
                                        player!!.prepare()
                                    } else {
                                        // The failed item was the last one, so the list is
                                        // reported as completed instead of failed.
                                        playerState = 5
                                        if (vastViewListener != null) {
                                            vastViewListener?.onComplete()
                                        }
                                    }
                                }
                            } else{
                                playerState = -1
                                error.printStackTrace()
                                if (vastViewListener != null) {
                                    vastViewListener?.onError()
                                }
                            }
                        }
                    }
                }

                override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                    when (playbackState) {
                        // Idle sets state 0, which makes isPlayerReady false again until the next
                        // READY.
                        Player.STATE_IDLE -> playerState = 0
                        Player.STATE_BUFFERING -> {

                        }
                        Player.STATE_READY -> if (vastViewListener != null) {
                            // Only the first READY after preparing reports onReady; later READY
                            // events after buffering, while playing or paused, leave the state
                            // unchanged. With no listener set, the state stays at 0 or 1.
                            if (playerState == 0 || playerState == 1) {
                                playerState = 2
                                // Applies a seek requested before the player was ready, for
                                // example a resume position stored by seekToPosition.
                                if (mSeekWhenPrepared > 0) player?.seekTo(mSeekWhenPrepared.toLong())
                                vastViewListener?.onReady()
                            }
                        }
                        Player.STATE_ENDED -> {
                            // Reached when the last item ends; with REPEAT_MODE_ONE from
                            // setLooping the player repeats instead of ending.
                            playerState = 5
                            if (vastViewListener != null) {
                                vastViewListener?.onComplete()
                            }
                        }
                    }
                }

                override fun onTracksChanged(tracks: Tracks) {
                    durationMs = -1L
                    if (mediaUrls!= null) {
                        Logger.log("onTracksChanged $adIndex")
                        // For instream lists each new track after the first closes the previous
                        // ad. With three URLs: the first change gives onAdChanged(0), the second
                        // fires "complete" then onAdChanged(1), the third fires "complete" then
                        // onAdChanged(2); the last ad's end comes from STATE_ENDED.
                        if (vastViewListener?.getAdType() === JioAdView.AD_TYPE.INSTREAM_VIDEO) {
                            if (adIndex > 0 && adIndex < mediaUrls!!.size + windowOffset) {
                                vastViewListener?.onEvent("complete")
                            }
                            vastViewListener?.onAdChanged(adIndex)
                            adIndex++

                        } else if (vastViewListener?.getAdType() === JioAdView.AD_TYPE.CONTENT_STREAM ||
                            vastViewListener?.getAdType() === JioAdView.AD_TYPE.CUSTOM_NATIVE) {
                            // Content-stream and custom-native ads only report the new index, with
                            // no "complete" event per item.
                            vastViewListener?.onAdChanged(adIndex)
                            adIndex++
                        }
                    }
                }
            }

            // Registered once; release nulls the field after the player itself is released.
            player?.addListener(playerListener!!)
        }

    private fun isHlsUrl(url: String): Boolean {
        if(!TextUtils.isEmpty(url)){
            val m3u8 = ArrayList(listOf("m3u8"))
            val myList: List<String>? = url.split(Regex("\\?"))
            val buffSplit = myList?.get(0)
            val mSplit = buffSplit!!.split(Regex("/"))
            val fileSegment = mSplit[mSplit.size - 1]
            val fSplit = fileSegment.split(Regex("\\."))

            if (fSplit.size > 1) {
                // Only the text between the first and second dot is tested.
                return m3u8.contains(fSplit[1])
            }
        }
        return false
    }

    /**
     * Rebuilt on every prepare, one child source per URL in list order; if context or mediaUrls is
     * null the source stays empty.
     */
    private fun buildConcatenatedSource() {
        concatSource =ConcatenatingMediaSource()
        if(context != null && mediaUrls != null){
            for (str in mediaUrls!!) {
                concatSource!!.addMediaSource(createMediaSource2(str!!))
            }
        }
    }

    private fun prepare() {
        try {
            Logger.log("prepareMedia")
            if (player != null) {
                durationMs = -1L
                // Prepared paused so nothing plays until start sets playWhenReady.
                player!!.playWhenReady = false
                buildConcatenatedSource()
                // resetPosition true starts at the first window's default position; the pending
                // mSeekWhenPrepared is applied later on READY.
                player!!.prepare(concatSource as MediaSource, true, false)
                // State 1 tells the READY handler this is the first readiness to report.
                playerState = 1
            }
        }catch (e : Exception){
            Logger.log("prepareMedia Exception")
            e.printStackTrace()
            playerState = -1
        }
    }

    override fun release() {
        if (player != null) {
            // Detaches the surface and clears the listener before stopping, so no callbacks reach
            // the ad layer while the player shuts down.
            player!!.setVideoTextureView(null)
            vastViewListener = null
            player?.stop()
            player?.release()
            concatSource?.clear()
            concatSource = null
            playerListener = null
            // Clearing the runnable stops updateProgress from posting again even if a call is
            // already queued on the handler.
            progressRunnable = null
            player = null
            playerState = 0
            handler = null
            playerView = null
        }
    }

    private fun updateProgress() {
        if (progressRunnable != null) {
            if (vastViewListener != null) {
                // Reports duration and position, then replaces any queued callback with one posted
                // a second later, so only one loop is pending at a time.
                val duration = if (player == null) 0L else player!!.duration
                val position = if (player == null) 0L else player!!.currentPosition

                vastViewListener?.onProgress(duration, position)
                handler?.removeCallbacks(progressRunnable!!)
                val playbackState = if (player == null) Player.STATE_IDLE else player!!.playbackState
                // The loop stops on its own when playback ends or the player goes idle; start
                // calls this method again to restart it.
                if (playbackState != Player.STATE_IDLE && playbackState != Player.STATE_ENDED) {
                    handler?.postDelayed(progressRunnable!!, PLAY_INTERVAL_MS)
                }
            } else {
                // Without a listener there is nothing to report to, so the loop ends.
                handler?.removeCallbacks(progressRunnable!!)
            }
        }
    }

    override fun stop() {
        try {
            if (player != null) {
                if (player!!.isPlaying) {
                    player!!.stop()
                }
                // Always releases after stopping, leaving state 0 and a null player; a new view is
                // needed to play again.
                release()
            }
        }catch (e:Exception){
            e.printStackTrace()
            Logger.log("Error while releasing exo player")
        }
    }

    /**
     * Stores the values used by the error reporter in onPlayerError; none of them start playback.
     */
    override fun setTrackingInfo(
        adRequestUrl: String?,
        adPlacement: String?,
        mediaUrl: String?,
        contentId: String?,
        requestHeaders: Map<String, String>?,
        muted: Boolean?,
        adPageUrl: String?,
        adInfo: AdCallback?,
        userAgent: String?,
        extraData: String?
    ) {
        this.adRequestUrl = adRequestUrl
        this.adPlacement = adPlacement
        this.mediaUrl = mediaUrl
        this.contentId = contentId
        this.requestHeaders = requestHeaders
        this.muted = muted
        this.adPageUrl = adPageUrl
        this.adInfo = adInfo
        this.userAgent = userAgent
        this.extraData = extraData
    }

    /**
     * Clears context as well, so sources can no longer be built: later updatePlaylist calls throw
     * inside their try and are logged, and buildConcatenatedSource leaves an empty source.
     */
    override fun onAdComplete() {
        displayMetrics = null
        mediaUrls = null
        requestHeaders = null
        context = null
    }

    /**
     * Repeats the current item forever for custom-native and content-stream ads; other ad types
     * keep the default repeat mode.
     */
    fun setLooping() {
        if(vastViewListener?.getAdType() === JioAdView.AD_TYPE.CUSTOM_NATIVE
            || vastViewListener?.getAdType() === JioAdView.AD_TYPE.CONTENT_STREAM){
            Logger.log("setLooping of ExoPlayer is called")
            player?.repeatMode= Player.REPEAT_MODE_ONE
        }
    }

    /**
     * Returns 0 until the first READY and after release or an error; otherwise the position in ms
     * of the current item, cut to Int.
     */
    override fun getCurrentPosition(): Int {
        return if (isPlayerReady()) {
            if (player != null)
                player!!.currentPosition.toInt()
            else 0
        } else 0
    }

    /**
     * Returns the cached value once positive; before that it reads the player, and C.TIME_UNSET,
     * as for a stream not yet known, gives -1. Not ready gives -1 and clears the cache.
     */
    override fun getDuration(): Int {
        return if (isPlayerReady()) {
            if (durationMs > 0){
                 durationMs.toInt()
            } else {
                durationMs = if (player != null) {
                    player!!.duration
                } else {
                    -1L
                }
                if (durationMs == C.TIME_UNSET) -1 else durationMs.toInt()
            }
        } else {
            durationMs = -1L
            durationMs.toInt()
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        return super.onKeyDown(keyCode, event)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // Fits the view to the video's aspect ratio within the measured bounds. For a 1920x1080
        // video in 1000x1000: 1920*1000 > 1000*1080, so height becomes 1000*1080/1920 = 562 and
        // width stays 1000.
        if (AdUtils.isTablet(context)) {
            // Keep the video's aspect ratio inside the measured bounds
            var width = View.getDefaultSize(videoWidth, widthMeasureSpec)
            var height = View.getDefaultSize(videoHeight, heightMeasureSpec)
            if (videoWidth > 0 && videoHeight > 0) {
                if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth
                } else if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight
                }
            }
            setMeasuredDimension(width, height)
        } else {
            // Off tablets, aspect fitting happens only in portrait full screen, as set through
            // setFullScreen.
            val orientation = context?.resources?.configuration?.orientation
            val isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT

            // In portrait full screen, keep the video's aspect ratio
            if (isPortrait && fullScreen) {
                var width = View.getDefaultSize(videoWidth, widthMeasureSpec)
                var height = View.getDefaultSize(videoHeight, heightMeasureSpec)
                if (videoWidth > 0 && videoHeight > 0) {
                    if (videoWidth * height > width * videoHeight) {
                        height = width * videoHeight / videoWidth
                    } else if (videoWidth * height < width * videoHeight) {
                        width = height * videoWidth / videoHeight
                    }
                }
                setMeasuredDimension(width, height)
            } else {
                // Passes the raw measure specs straight to setMeasuredDimension in the other
                // cases.
                setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
            }
        }
    }

    /**
     * Acts while playback is wanted (playing or buffering), so a buffering player stays paused.
     */
    override fun pause() {
        if (player != null) {
            if (player!!.playWhenReady) {
                Logger.log("exoplayer pause ")
                player!!.playWhenReady = false
                playerState = 4
            }
        }
    }

    override fun setVideoURI(url: String?) {
        // Keeps any pending mSeekWhenPrepared, unlike setVideoURIs, so a resume position survives
        // reloading a single URL.
        mediaUrls = ArrayList()
        if(url!= null) (mediaUrls as ArrayList<String>).add(url)
        this.invalidate()
        this.requestLayout()
        prepare()
    }

    override fun setVideoURIs(urls: ArrayList<String>?) {
        // Loading a new list drops any pending seek, so playback starts at the beginning of the
        // first item.
        mSeekWhenPrepared = 0
        mediaUrls = ArrayList()
        if(urls!=null) mediaUrls?.addAll(urls)
        this.invalidate()
        this.requestLayout()
        prepare()
    }

    override fun setVolume(vol: Float) {
        if (player != null) {
            player!!.volume = vol
        }
    }

    override fun start() {
        Logger.log("exoplayer start ")
        // Attaches the surface on every start, which is needed after the texture was cleared.
        playerView?.player = player
        this.invalidate()
        this.requestLayout()
        player?.setVideoTextureView(this)
        player?.playWhenReady = true
        // Sets state 3 without waiting for READY; it counts as ready in isPlayerReady, so a READY
        // arriving afterwards no longer reports onReady.
        playerState = 3
        Logger.log("mVideoHeight: $videoHeight")
        Logger.log("mVideoWidth: $videoWidth")
        updateProgress()
    }

    /**
     * Only a ready player is released; afterwards state 8 is kept, but with a null player
     * isPlayerReady is false.
     */
    fun suspend() {
        if (isPlayerReady()) {
            release()
            playerState = 8
            Logger.log("Unable to suspend video. Release Exo Player.")
        }
    }

    /** A completed player goes back to the start of its first item, which a looping ad plays again once started. */
    override fun resetPlayer() {
        if (playerState != 5) return
        mSeekWhenPrepared = 0
        player?.seekTo(0, 0L)
    }

    override fun getPlayerState(): Int {
       return  playerState
    }

    /**
     * A new DefaultDataSourceFactory per URL; needs a non-null context, so it fails after
     * onAdComplete.
     */
    private fun createMediaSource2(uri: String): MediaSource {
        val mediaItem = MediaItem.fromUri(Uri.parse(uri))

        return if (isHlsUrl(uri)) {
            val dataSourceFactory = DefaultDataSourceFactory(context!!, context!!.packageName)
            HlsMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
        } else {
            val dataSourceFactory: DataSource.Factory = DefaultDataSourceFactory(context!!, context!!.packageName)
            ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(mediaItem)
        }
    }

    /**
     * Returns the player volume truncated to Int, or 0 with no player.
     */
    override fun getVolume(): Int? {
        return if (player == null) 0 else player!!.volume.toInt()
    }

    /**
     * The requested position is always kept in mSeekWhenPrepared. A ready player seeks when the
     * position differs from the last request; one that is not ready seeks there once it is.
     */
    override fun seekToPosition(position: Long) {
        // Seek only when the player is ready and the position changed; always remember the requested position
        if (isPlayerReady()) {
            if (mSeekWhenPrepared != position.toInt()) {
                player?.seekTo(position)
            }
            mSeekWhenPrepared = position.toInt()
        } else
            mSeekWhenPrepared = position.toInt()
    }

    /**
     * Returns 1 whatever was passed to setObjectNo, which stores nothing.
     */
    fun getObjectNo(): Int {
        return 1
    }
    override fun setObjectNo(mObjectNo: Int) {
    }

    /**
     * Updates the queue by index without re-preparing. Existing [a, b] with new [a, c, d]: index 0
     * matches, index 1 is replaced by c, d is appended, giving [a, c, d]. Entries beyond the new
     * list's length are kept, so [a, b, c] with [a] stays unchanged.
     */
    override fun updatePlaylist(urls: ArrayList<String>?) {
        Logger.log("pgm: Inside update media. existing list sizemURLs: "+mediaUrls?.size+" updated list size: "+urls?.size)
        Logger.log("pgm: mvideourl size"+urls)
        Logger.log("pgm: mURLs"+mediaUrls)

        try {
            if (urls != null && player != null && mediaUrls != null) {
                var index = 0
                for (str in urls) {
                    if (mediaUrls!!.size > index) {
                        if (mediaUrls!![index] != str) {
                            // Removing and re-adding at the same index keeps later windows at
                            // their positions, so mediaUrls and the player's window indexes stay
                            // aligned.
                            concatSource!!.removeMediaSource(index)
                            concatSource!!.addMediaSource(index,createMediaSource2(str!!))
                            mediaUrls!![index] = str
                        }
                    } else {
                        concatSource!!.addMediaSource(index, createMediaSource2(str!!))
                        mediaUrls!!.add(str)
                    }
                    index++
                }
            } else if (mediaUrls == null && urls != null) {
                mediaUrls = ArrayList()
                for (str in urls) {
                    concatSource!!.addMediaSource(createMediaSource2(str!!))
                    mediaUrls!!.add(str)
                }
            }
            Logger.log("pgm: murl modified"+mediaUrls)
        } catch (e: Exception) {
            Logger.log("pgm: murl size"+e)
            e.printStackTrace()
        }
    }

    override fun onTrackballEvent(event: MotionEvent): Boolean {
        return false
    }

    override fun setJioVastViewListener(jioVastViewListener: AdPlayerListener?) {
        this.vastViewListener = jioVastViewListener
    }

    /**
     * Ready means a player exists and has passed its first READY or been started: states 2, 3, 4,
     * 5 and 8 count, -1, 0 and 1 do not.
     */
    private fun isPlayerReady(): Boolean {
        return !(player == null || playerState == -1 || playerState == 0 || playerState == 1)
    }
    override fun isPlaying(): Boolean {
        return if (isPlayerReady() && player != null) {
            player!!.isPlaying
        } else false
    }

    /**
     * Read only by onMeasure, and only off tablets in portrait; a requestLayout is needed for the
     * new value to change the size.
     */
    override fun setFullScreen(isFullScreen: Boolean) {
        fullScreen = isFullScreen
    }

    companion object {
    }
}
