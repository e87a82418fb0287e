/*
 * Plays one ad video on this TextureView through a MediaPlayer and exposes play, pause, seek and
 * state queries to the ad player code and to a standard MediaController. setVideoURI calls
 * prepareMedia, which creates or resets the player and runs setDataSource and prepareAsync on a
 * single-thread executor. onPrepared then applies any deferred seek and starts playback if start()
 * was asked for earlier. playerState records what the MediaPlayer has reached, targetState records
 * what the caller requested, and isPlayerReady checks the first before most player calls. A
 * one-second progress loop and a stall watchdog both report to the AdPlayerListener, and
 * onAdComplete clears callbacks, context and handler and releases the player.
 */
package app.ads.player

import ad.controller.VastErrorReporter
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.res.Configuration
import android.graphics.SurfaceTexture
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.text.TextUtils
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.widget.MediaController
import app.logging.AdUtils
import app.logging.Logger
import callback.AdCallback
import core.AdPlayerListener
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * Implements both MediaController.MediaPlayerControl and PlayerControl, so methods such as start,
 * pause, seekTo and getDuration serve both callers with one set of state checks.
 */
class InstreamVideoView
    (context: Context) : TextureView(context), TextureView.SurfaceTextureListener, MediaController.MediaPlayerControl, PlayerControl {
    private var extraParam: String? = null
    private var videoUri: Uri? = null
    // Tracking values stored by setTrackingInfo; in this class they are read only in onPrepared's
    // catch block, to send a media timeout report.
    private var adUrl: String? = null
    private var adType: String? = null
    private var adParam1: String? = null
    private var adParam2: String? = null
    private var adParam3: String? = null
    private var adParam4: String? = null
    private var adHeaders: Map<String, String>? = null
    var volleyEnabled: Boolean? = null
    // Media length in milliseconds: -1 while unknown, set from the player in onPrepared, and reset
    // to -1 when prepareMedia creates a new player or getDuration finds the player not ready.
    private var duration = 0
    // Holds one of the MediaPlayerState values for what the MediaPlayer has actually reached;
    // isPlayerReady reads it before player calls.
    private var playerState = 0
    // Read only by log messages and getObjectNo; changed through setObjectNo.
    private var objectNo = 1
    // State the caller asked for through start or pause, kept apart from playerState so that a
    // start() made while still preparing is carried out in onPrepared.
    private var targetState = 0
    private var mediaPlayer: MediaPlayer? = null
    private var bufferPercent = 0
    private var vastListener: AdPlayerListener? = null
    // Seek in milliseconds that was requested while the player was not ready; onPrepared applies
    // it, and it returns to 0 once seekTo reaches the player.
    private var seekPosition = 0
    // Last playback position seen by onBufferingUpdate, used as the stall baseline; 0 means no
    // baseline yet.
    private var seekPositionSaved = 0
    private var canPauseFlag = false
    private var canSeekBackwardFlag = false
    private var canSeekForwardFlag = false
    private var videoWidth = 0
    private var videoHeight = 0
    private var fullScreen = false
    private var context: Context? = null
    private var adListener: AdCallback? = null
    private var handler: Handler? = null
    private var progressRunnable: Runnable? = null
    // True while a checkBufferStuck run is queued, so repeated buffer updates at the same position
    // queue at most one check.
    private var bufferStuckPending = false
    // Handler() with no Looper argument binds to the thread that builds the view, which is where
    // the stall check later runs.
    private val bufferHandler = Handler()
    // Single-thread pool created for each prepare request; releasePlayer shuts it down, which
    // stops new tasks but does not interrupt one already running.
    private var executor: ExecutorService? = null
    // Listeners are kept in fields so attachListeners can register the same instances on a new
    // player and onAdComplete can drop them.
    private var preparedListener: MediaPlayer.OnPreparedListener? = null
    private var completionListener: MediaPlayer.OnCompletionListener? = null
    private var errorListener: MediaPlayer.OnErrorListener? = null
    private var bufferingListener: MediaPlayer.OnBufferingUpdateListener? = null
    private var videoSizeListener: MediaPlayer.OnVideoSizeChangedListener? = null

    // Wraps this view's SurfaceTexture as the MediaPlayer's video output; prepareMedia and the
    // texture callbacks recreate it.
    private var surface: Surface? = null
    var surfaceTexture1: SurfaceTexture? = null

    init {
        this.context = context
        objectNo = 1
        volleyEnabled = false
        progressRunnable = Runnable { this.updateProgressTask() }
        preparedListener =
            MediaPlayer.OnPreparedListener { player: MediaPlayer ->
                this.onPrepared(
                    player
                )
            }
        completionListener =
            MediaPlayer.OnCompletionListener { player: MediaPlayer ->
                this.onPlaybackComplete(
                    player
                )
            }
        errorListener =
            MediaPlayer.OnErrorListener { mp: MediaPlayer?, type: Int, extra: Int ->
                Logger.logger.log("Error: $type,$extra")
                // Both states go to STATE_ERROR so isPlayerReady refuses further player calls
                // until prepareMedia resets them.
                playerState = MediaPlayerState.STATE_ERROR
                targetState = MediaPlayerState.STATE_ERROR
                // With an AdPlayerListener the error is handed to it and no dialog is shown.
                if(vastListener != null){
                    vastListener!!.onError()
                    return@OnErrorListener true
                }
                val context: Context? = this.context
                // The dialog is shown only while the view is attached to a window; it cannot be
                // cancelled, and its OK button calls onErrorDialogOk.
                if (this.windowToken != null && context != null) {
                    val resources = context.resources
                    val dialogBuilder = AlertDialog.Builder(context)
                    dialogBuilder.setTitle("Video").setMessage("error message")
                        .setPositiveButton("OK", DialogInterface.OnClickListener {
                            di: DialogInterface, i: Int ->
                            onErrorDialogOk(di, i)
                        }).setCancelable(false).show()
                }

                // Returning true tells MediaPlayer the error was handled, so it does not go on to
                // call the completion listener.
                true
            }

        bufferingListener =
            MediaPlayer.OnBufferingUpdateListener{ mediaPlayer: MediaPlayer, i: Int ->
                this.onBufferingUpdate(mediaPlayer, i)
            }

        videoSizeListener =
            MediaPlayer.OnVideoSizeChangedListener{
                mediaPlayer: MediaPlayer, i: Int, i1: Int ->
                this.onVideoSizeChanged(mediaPlayer, i, i1)
            }

        // Runs after all listener fields are set, then registers this view for its own
        // SurfaceTexture callbacks.
        init(context)
        this.surfaceTextureListener = this
    }

    // Resets the video size and both states to IDLE and creates the Handler, bound to the calling
    // thread, that the progress loop and the prepare error path post to.
    private fun init(context: Context) {
        videoWidth = 0
        videoHeight = 0
        playerState = MediaPlayerState.IDLE
        targetState = MediaPlayerState.IDLE
        this.context = context
        handler = Handler()
    }

    companion object

    // Does nothing when no player exists. Listeners and the AdPlayerListener are dropped before
    // reset and release, so the old player's callbacks and the progress loop stop reaching outside
    // code; both states end as IDLE.
    private fun releasePlayer() {
        Logger.logger.log("Inside JioInstreamMediaPlayer release")
        if (mediaPlayer !== null) {
            executor?.shutdown()
            executor=null
            vastListener = null
            removeListeners()
            mediaPlayer?.reset()
            mediaPlayer?.setSurface(null)
            mediaPlayer?.release()
            mediaPlayer = null
            playerState = MediaPlayerState.IDLE
            targetState = MediaPlayerState. IDLE
        }
    }

    private fun removeListeners() {
        mediaPlayer?.setOnCompletionListener(null)
        mediaPlayer?.setOnBufferingUpdateListener(null)
        mediaPlayer?.setOnPreparedListener(null)
        mediaPlayer?.setOnErrorListener(null)
        mediaPlayer?.setOnVideoSizeChangedListener(null)
    }

    private fun attachListeners() {
        mediaPlayer?.setOnPreparedListener(preparedListener)
        mediaPlayer?.setOnCompletionListener(completionListener)
        mediaPlayer?.setOnErrorListener(errorListener)
        mediaPlayer?.setOnBufferingUpdateListener(bufferingListener)
        mediaPlayer?.setOnVideoSizeChangedListener(videoSizeListener)
    }

    // Sends (duration, current position) to the listener and reposts itself every 1000 ms while
    // playerState is neither IDLE nor COMPLETED. For a 30000 ms video, the fifth tick reports
    // about (30000, 5000). When the player is not playing, it returns without reposting, so the
    // loop ends on pause and starts again when start() calls this method.
    private fun updateProgress() {
        val task = progressRunnable
        if (task != null) {
            // With no listener or no player there is nobody to report to, so any queued tick is
            // removed and the loop ends.
            if (vastListener == null || mediaPlayer == null) {
                handler?.removeCallbacks(task)
                return
            }
            if (!mediaPlayer!!.isPlaying) {
                return
            }
            vastListener!!.onProgress(if (mediaPlayer == null) 0 else duration.toLong(), if (mediaPlayer == null) 0 else mediaPlayer!!.currentPosition.toLong())
            // Removing before posting keeps a single queued tick even when start() calls this
            // while a tick is already waiting.
            handler?.removeCallbacks(task)
            if (playerState != MediaPlayerState. IDLE && playerState != MediaPlayerState.STATE_COMPLETED) {
                handler?.postDelayed(task, 1000L)
            }
        }
    }

    // Marks both states COMPLETED, which stops updateProgress from reposting, then tells the
    // listener.
    private fun onPlaybackComplete(mp: MediaPlayer) {
        Logger.logger.log("Media player $objectNo OnComplete listener")
        surface?.release()
        playerState = MediaPlayerState.STATE_COMPLETED
        targetState = MediaPlayerState.STATE_COMPLETED
        vastListener?.onComplete()
    }

    // When the position stops advancing with a full buffer, schedules a stuck-playback check.
    private fun onBufferingUpdate(mp: MediaPlayer, percent: Int) {
        bufferPercent = percent
        // A stall needs a non-zero baseline equal to the current non-zero position. For example,
        // two updates both at 12000 ms count as a stall, while a position of 0 at the start never
        // does.
        if (seekPositionSaved != 0 && mp.currentPosition != 0 && seekPositionSaved == mp.currentPosition) {
            Logger.logger.log("Media Player $objectNo OnBufferingUpdateListener(), Percent = $percent, Position = ${mp.currentPosition}")
            Logger.logger.log("Stucked Video !!!")
            // Only a full buffer queues the 3000 ms check; a stall while data is still arriving is
            // logged and left alone.
            if (percent == 100 && !bufferStuckPending) {
                bufferStuckPending = true
                bufferHandler.postDelayed(bufferRunnable, 3000)
            } else {
                Logger.logger.log("Handler is already initiated or buffer percent is not 100")
            }
        } else {
            // Any movement resets the baseline and cancels a pending check; bufferStuckPending is
            // cleared with it so a later stall can schedule a new check.
            seekPositionSaved = mp.currentPosition
            bufferHandler.removeCallbacks(bufferRunnable)
            bufferStuckPending = false
        }
    }

    // A single Runnable instance, so removeCallbacks in onBufferingUpdate cancels exactly the
    // check that postDelayed queued.
    val bufferRunnable = Runnable { checkBufferStuck() }

    private fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        Logger.logger.log("Media Player $objectNo OnVideoSizeChangedListener() $width, $height")
        // Takes the size from the player rather than the callback arguments; onMeasure reads these
        // fields.
        videoWidth = mp.videoWidth
        videoHeight = mp.videoHeight
    }

    // Marks the player PREPARED, caches its duration, enables pause and seek, notifies the
    // listener, then applies a pending seek and a pending start in that order.
    private fun onPrepared(player: MediaPlayer) {
        playerState = MediaPlayerState.STATE_PREPARED
        duration = player.duration
        Logger.logger.log("OnPreparedListener: Media Duration $duration")
        try {
            canSeekForwardFlag = true
            canSeekBackwardFlag = true
            canPauseFlag = true
            if (vastListener != null) {
                vastListener!!.onReady()
            }
            videoWidth = player.videoWidth
            videoHeight = player.videoHeight
            if (seekPosition != 0) {
                // playerState is PREPARED at this point, so seekTo goes straight to the player and
                // clears seekPosition; for example, seekTo(5000) made during preparation lands
                // here.
                seekTo(seekPosition)
            }
            // targetState is PLAYING when start() was called before preparation finished.
            if (targetState == MediaPlayerState.STATE_PLAYING) {
                player.duration
                start()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.logger.log("Video Media player exception")
            // Exceptions from the listener's onReady or from start() also land here; the report is
            // sent only when adUrl is non-empty and a context and headers are present.
            if (!TextUtils.isEmpty(adUrl) && context != null && adHeaders != null) {
                VastErrorReporter(
                    context!!,
                    volleyEnabled
                ).fireMediaUriTimeout(
                    adUrl,
                    adType,
                    adParam1,
                    adParam2,
                    adHeaders!!,
                    adParam3,
                    adParam4,
                    null
                )
            }
        }
    }

    // Runs 3 seconds after a stall was seen; restarts preparation if the position still has not moved.
    private fun checkBufferStuck() {
        // Cleared first so that a later stall can queue a fresh check whichever branch runs below.
        bufferStuckPending = false
        if (mediaPlayer != null) {
            // If the position has moved or is 0, the stall is over; the baseline is refreshed and
            // nothing is reported.
            if (seekPositionSaved == 0 || mediaPlayer!!.currentPosition == 0 || seekPositionSaved != mediaPlayer!!.currentPosition) {
                seekPositionSaved = mediaPlayer!!.currentPosition
                bufferStuckPending = false
            } else {
                if (vastListener != null) {
                    Logger.logger.log("After 3 Seconds, the video is still stuck. Going for onStartPrepare")
                    // The position has stayed the same for 3 seconds with a full buffer, so the
                    // listener is asked to start preparation again.
                    vastListener!!.onStartPrepare(false,null,null)
                }
            }
        } else {
            Logger.logger.log("MediaPlayer is empty inside Runnable")
        }
    }

    // Runs on the executor thread through preparing(), which catches what setDataSource or
    // prepareAsync throw; with no player, the safe call skips prepareAsync.
    private fun setDataSourceAndPrepare() {
        if (mediaPlayer != null) {
            val uri = videoUri
            mediaPlayer!!.setDataSource(context!!, uri!!)
        }
        mediaPlayer?.prepareAsync()
    }

    // Performs the same steps as setDataSourceAndPrepare; prepareMedia uses it after resetting an
    // existing player.
    private fun setDataSourceAndPrepareRetry() {
        if (mediaPlayer != null) {
            val uri = videoUri
            mediaPlayer!!.setDataSource(context!!, uri!!)
        }
        mediaPlayer?.prepareAsync()
    }

    private fun onErrorDialogOk(di: DialogInterface, i: Int) {
        // Reports completion to the listener, if one is set, when the error dialog is dismissed.
        vastListener?.onComplete()
    }

    private fun prepareMedia() {
        try {
            // Without a context, setDataSource cannot run, so the request ends in STATE_ERROR.
            if (context == null) {
                playerState = MediaPlayerState.STATE_ERROR
                targetState = MediaPlayerState.STATE_ERROR
                vastListener?.onError()
                return
            }
            Logger.logger.log("prepareMedia MediaPlayer =  $objectNo")
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
                // Duration stays unknown (-1) until onPrepared reads it from the player.
                duration = -1
                bufferPercent = 0
                attachListeners()
                // When the texture is not yet available, onSurfaceTextureAvailable hands a surface
                // to the player later.
                if (isAvailable) {
                    surface?.release()
                    surface = Surface(getSurfaceTexture())
                    mediaPlayer!!.setSurface(surface)
                }

                try {
                    executor = Executors.newFixedThreadPool(1)
                    executor!!.submit(preparing { setDataSourceAndPrepare() })
                } catch (e: Exception) {
                    Logger.logger.log("prepareMedia error ${e.message}")
                    e.printStackTrace()
                    playerState = MediaPlayerState.STATE_ERROR
                    targetState = MediaPlayerState.STATE_ERROR
                    if (vastListener != null) vastListener!!.onError()
                    return
                }
                // MediaPlayer posts its callbacks to the Looper of the thread that created it, so
                // when this runs on the main thread onPrepared cannot change the state before this
                // line.
                playerState = MediaPlayerState.STATE_PREPARING
            } else {
                try {
                    // reset returns the player to its Idle state, which MediaPlayer requires
                    // before setDataSource can be called again; targetState is cleared too, so an
                    // earlier start() is not carried over.
                    playerState = MediaPlayerState.IDLE
                    targetState = MediaPlayerState.IDLE
                    mediaPlayer!!.reset()
                    executor = Executors.newFixedThreadPool(1)
                    executor?.submit(preparing { setDataSourceAndPrepareRetry() })
                } catch (e: Exception) {
                    Logger.logger.log("prepareMedia error ${e.message}")
                    e.printStackTrace()
                    playerState = MediaPlayerState.STATE_ERROR
                    targetState = MediaPlayerState.STATE_ERROR
                    if (vastListener != null) vastListener!!.onError()
                    return
                }
                playerState = MediaPlayerState.STATE_PREPARING
            }
        } catch (ex: Exception) {
            Logger.logger.log("prepareMedia Exception")
            ex.printStackTrace()
            playerState = MediaPlayerState.STATE_ERROR
            targetState = MediaPlayerState.STATE_ERROR
        }
    }

    // The prepare step for the executor: an exception there is logged and reported as an error on
    // the main thread, so the player doesn't stay in STATE_PREPARING.
    private fun preparing(prepare: () -> Unit) = Runnable {
        try {
            prepare()
        } catch (e: Exception) {
            Logger.logger.log("prepareMedia error ${e.message}")
            e.printStackTrace()
            // Posted to the handler so that the state change and the listener call happen on the
            // handler's thread rather than the executor's thread.
            handler?.post {
                playerState = MediaPlayerState.STATE_ERROR
                targetState = MediaPlayerState.STATE_ERROR
                vastListener?.onError()
            }
        }
    }

    // Long variant of seekTo. On API 26 and later SEEK_CLOSEST seeks to the nearest frame instead
    // of a key frame. Unlike seekTo, it keeps the position in seekPosition even after seeking, so
    // a later onPrepared seeks there again.
    override fun seekToPosition(position: Long) {
        if (isPlayerReady()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) mediaPlayer!!.seekTo(
                position,
                MediaPlayer.SEEK_CLOSEST
            ) else mediaPlayer!!.seekTo(position.toInt())
        }
        seekPosition = position.toInt()
    }

    // Stops and resets the player without checking readiness and without changing playerState or
    // targetState.
    fun stopPlayback() {
        if (mediaPlayer != null) {
            mediaPlayer!!.stop()
            mediaPlayer?.reset()
        }
    }

    // Final teardown: releases the surface, drops the texture listener, every callback, the
    // context and the handler, then releases the player. With context cleared, a later setVideoURI
    // ends in STATE_ERROR inside prepareMedia.
    override fun onAdComplete() {
        Logger.logger.log("Inside JioInstreamMediaPlayer cleanup")
        if (surface != null) {
            surface!!.release()
            surface = null
            this@InstreamVideoView.playerState = MediaPlayerState.IDLE
        }
        this@InstreamVideoView.setSurfaceTextureListener(null)
        surface = null
        bufferingListener = null
        preparedListener = null
        completionListener = null
        errorListener = null
        videoSizeListener = null
        context = null
        adHeaders = null
        vastListener = null
        progressRunnable = null
        handler = null
        releasePlayer()
    }

    override fun resetPlayer() {
        // A ready player rewinds at once; otherwise 0 is stored and applied in onPrepared.
        seekTo(0)
    }

    override fun release() {
        // Runs only when the player is ready; STATE_ABANDONED replaces the IDLE that releasePlayer
        // sets.
        if (isPlayerReady()) {
            releasePlayer()
            playerState = MediaPlayerState.STATE_ABANDONED
            Logger.logger.log("Released MediaPlayer $objectNo")
        }
    }

    override fun getBufferPercentage(): Int {
        return if (mediaPlayer != null) {
            // Last percentage reported by onBufferingUpdate.
            bufferPercent
        } else 0
    }

    override fun getCurrentPosition(): Int {
        if (isPlayerReady()) {
            try {
                if (mediaPlayer != null) return mediaPlayer!!.currentPosition
            } catch (e: IllegalStateException) {
                e.printStackTrace()
                return 0
            }
        }
        return 0
    }

    // Returns the cached duration when it is positive, otherwise reads it from the player and
    // caches it. When the player is not ready (for example, while preparing), the cache is cleared
    // and -1 is returned.
    override fun getDuration(): Int {
        if (isPlayerReady()) {
            if (this@InstreamVideoView.duration > 0) {
                return this@InstreamVideoView.duration
            }
            if (mediaPlayer != null) this@InstreamVideoView.duration =
                mediaPlayer!!.duration
            return this@InstreamVideoView.duration
        }
        this@InstreamVideoView.duration = -1
        return -1
    }

    override fun updatePlaylist(playList: java.util.ArrayList<String?>?) {
    }


    // Returns the device's music stream level in AudioManager steps, not the player's setVolume
    // value; any failure gives 0.
    override fun getVolume(): Int? {
        return try {
            val audioManager = getContext()
                .getSystemService(Context.AUDIO_SERVICE) as AudioManager
            audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        } catch (e: Exception) {
            0
        }
    }

    override fun canPause(): Boolean {
        return canPauseFlag
    }

    override fun canSeekBackward(): Boolean {
        return canSeekBackwardFlag
    }

    override fun canSeekForward(): Boolean {
        return canSeekForwardFlag
    }

    override fun getAudioSessionId(): Int {
        return 0
    }

    fun getObjectNo(): Int {
        return objectNo
    }

    override fun getPlayerState(): Int {
        return playerState
    }

    override fun isPlaying(): Boolean {
        return if (isPlayerReady()) {
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                true
            } else false
        } else false
    }

    // On tablets, and on phones in portrait full screen, the view fits the video inside the
    // default size while keeping its aspect ratio. On phones in portrait without full screen,
    // landscape videos pass the incoming measure spec values through and portrait videos use the
    // video's pixel size. In landscape orientation, landscape videos take the display size from
    // AdUtils.getDisplaySize.
    protected override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        if (AdUtils.isTablet(context)) {
            var width = getDefaultSize(videoWidth, widthMeasureSpec)
            var height = getDefaultSize(videoHeight, heightMeasureSpec)
            if (videoWidth > 0 && videoHeight > 0) {
                // Cross-multiplying compares aspect ratios without floating point: a 1920x1080
                // video offered 1000x1000 gives 1920000 > 1080000, so height becomes
                // 1000*1080/1920 = 562.
                if (videoWidth * height > width * videoHeight) {
                    height = width * videoHeight / videoWidth
                } else if (videoWidth * height < width * videoHeight) {
                    width = height * videoWidth / videoHeight
                }
            }
            setMeasuredDimension(width, height)
        } else {
            if ((context?.resources?.configuration?.orientation
                        == Configuration.ORIENTATION_PORTRAIT) && !fullScreen
            ) {
                if (videoWidth >= videoHeight) {
                    setMeasuredDimension(widthMeasureSpec, heightMeasureSpec)
                } else {
                    setMeasuredDimension(videoWidth, videoHeight)
                }
            } else if ((context
                    ?.resources?.configuration?.orientation == Configuration.ORIENTATION_PORTRAIT)
            ) {
                var width = getDefaultSize(videoWidth, widthMeasureSpec)
                var height = getDefaultSize(videoHeight, heightMeasureSpec)
                if (videoWidth > 0 && videoHeight > 0) {
                    if (videoWidth * height > width * videoHeight) {
                        height = width * videoHeight / videoWidth
                    } else if (videoWidth * height < width * videoHeight) {
                        width = height * videoWidth / videoHeight
                    }
                }
                setMeasuredDimension(width, height)
            } else {
                if (videoWidth >= videoHeight) {
                    val size = AdUtils.getDisplaySize(this.context)
                    // Both entries of the returned size can be null; setMeasuredDimension is
                    // called only when both are present.
                    if (size[0] != null && size[1] != null) {
                        val width = size[0]!!.toInt()
                        val height = size[1]!!.toInt()
                        setMeasuredDimension(width, height)
                    }
                } else {
                    setMeasuredDimension(videoWidth, videoHeight)
                }
            }
        }


    }

    private fun updateProgressTask() {
        updateProgress()
    }

    override fun setVolume(volume: Float) {
        // Applies the same 0.0 to 1.0 level to the left and right channels; with no player the
        // call is skipped.
        if (mediaPlayer != null) mediaPlayer!!.setVolume(volume, volume)
    }

    override fun setVideoURI(videoURI: String?) {
        // Clears any pending seek and requests a new layout before prepareMedia starts preparing
        // the new source.
        videoUri = Uri.parse(videoURI)
        seekPosition = 0
        invalidate()
        requestLayout()
        prepareMedia()
    }

    override fun setVideoURIs(videoURIs: java.util.ArrayList<String?>?) {
    }

    override fun setFullScreen(flag: Boolean) {
        fullScreen = flag
    }

    // Pauses only a ready player that is playing, but records PAUSED as the target in every case,
    // so onPrepared does not start playback that was paused during preparation.
    override fun pause() {
        if (isPlayerReady()) {
            if (mediaPlayer != null && mediaPlayer!!.isPlaying) {
                Logger.logger.log("mediaplayer pause")
                mediaPlayer!!.pause()
                playerState = MediaPlayerState.STATE_PAUSED
            }
        }
        targetState = MediaPlayerState.STATE_PAUSED
    }

    override fun seekTo(timeMillis: Int) {
        // When the player is ready, it seeks at once and clears the pending seek; otherwise the
        // time is stored, for example seekTo(8000) while preparing is applied in onPrepared.
        if (isPlayerReady()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mediaPlayer!!.seekTo(timeMillis.toLong(), MediaPlayer.SEEK_CLOSEST)
            } else {
                mediaPlayer!!.seekTo(timeMillis)
            }
            seekPosition = 0
        } else {
            seekPosition = timeMillis
        }
    }

    override fun onTrackballEvent(ev: MotionEvent): Boolean {
        return false
    }

    // A ready player starts and the progress loop begins; otherwise only the target changes, and
    // onPrepared calls this again once preparation finishes.
    override fun start() {
        if (isPlayerReady()) {
            invalidate()
            requestLayout()
            mediaPlayer!!.start()
            Logger.logger.log("default mediaplayer started")
            playerState = MediaPlayerState.STATE_PLAYING
            updateProgress()
        }
        targetState = MediaPlayerState.STATE_PLAYING
    }

    override fun setJioVastViewListener(listener: AdPlayerListener?) {
        vastListener = listener
    }

    override fun setObjectNo(objectNo: Int) {
        this.objectNo = objectNo
    }

    override fun setTrackingInfo(
        adUrl: String?,
        adType: String?,
        adParam1: String?,
        adParam2: String?,
        adHeaders: Map<String, String>?,
        volleyEnabled: Boolean?,
        extraParam: String?,
        adListener: AdCallback?,
        adParam3: String?,
        adParam4: String?
    ) {
        // Stored for the media timeout report in onPrepared; nothing is sent here.
        this.adUrl = adUrl
        this.adType = adType
        this.adParam1 = adParam1
        this.adParam2 = adParam2
        this.adHeaders = adHeaders
        this.volleyEnabled = volleyEnabled
        this.extraParam = extraParam
        this.adListener = adListener
        this.adParam3 = adParam3
        this.adParam4 = adParam4
    }

    // Stops playback if it is running, then releasePlayer shuts down the executor and detaches the
    // listener; exceptions are logged and not passed on.
    override fun stop() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer!!.isPlaying) {
                    mediaPlayer!!.stop()
                }
                releasePlayer()
            }
        } catch (e: Exception) {
            Logger.logger.error("Error while releasing media player: " + AdUtils.stackTraceOf(e))
        }
    }

    private fun isPlayerReady(): Boolean {
        // Any state other than ERROR, IDLE and PREPARING counts as ready, as long as a player
        // exists; STATE_ABANDONED is set only after the player is released, so it never passes.
        return if (mediaPlayer != null && playerState != MediaPlayerState.STATE_ERROR && playerState != MediaPlayerState.IDLE && playerState != MediaPlayerState.STATE_PREPARING) true else false
    }

    // Integer state codes shared by playerState and targetState.
    private object MediaPlayerState {
        var STATE_ERROR = -1
        var IDLE = 0
        var STATE_PREPARING = 1
        var STATE_PREPARED = 2
        var STATE_PLAYING = 3
        var STATE_PAUSED = 4
        var STATE_COMPLETED = 5
        var STATE_ABANDONED = 8
    }


    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        Logger.logger.log("Inside onSurfaceTextureAvailable")
        try {
            // Wraps the new texture and hands it to an existing player; if no player exists yet,
            // prepareMedia creates its own surface. Any failure here marks both states as ERROR.
            this.surface = Surface(getSurfaceTexture())
            if (mediaPlayer != null) {
                mediaPlayer!!.setSurface(this.surface)
                this.surface?.release()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            playerState = MediaPlayerState.STATE_ERROR
            targetState = MediaPlayerState.STATE_ERROR
        }
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
        // Replaces the surface wrapper for the resized texture without handing it to the player.
        surface = Surface(texture)
        Logger.logger.log("onSurfaceTextureSizeChanged" + " && hashcode = " + texture.hashCode())
    }

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        Logger.logger.log("Inside onSurfaceTextureDestroyed")
        surface?.release()
        mediaPlayer?.setSurface(null)
        // Returning false tells TextureView that the caller, not the view, is responsible for
        // releasing the SurfaceTexture.
        return false
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {
        // Creates a surface wrapper on the first frame update when none exists.
        if (surface == null) surface = Surface(texture)
    }
}
