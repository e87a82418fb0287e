/*
 * Wraps one ExoPlayer that plays the queue's current song, and drives the steps around each song.
 * prepareAsync or resumePlayback call prepareMediaSource. The attached PlayerListener then sees
 * the change from buffering to ready and calls handlePrepared, which seeks to any saved position
 * and calls resumePlayback to start the sound. When a song ends, handleCompletion resets the
 * player and uses the queue and controller to pause, repeat or advance. Failures go through
 * handleError, which clears sourceReady and reports through reportError. The flags prepared and
 * sourceReady are shared with the listener and decide whether a ready state means a first start
 * and whether resuming must prepare again.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.analytics.PlaybackStats;
import com.google.android.exoplayer2.analytics.PlaybackStatsListener;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.galsavik.media.androidsdk.SaavnActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.galsavik.digitalsignageTv.R;
import app.deeplink.JioSaavnSdk;

public class MediaPlayerManager extends PlaybackTracker implements MediaSourceEventListener {
    private static final String TAG = "MediaPlayerInternal";
    public Context context;
    public ExoPlayer player;
    public PlaybackStatsListener statsListener;
    public Player.Listener playerListener = null;
    public PlaybackStatsListener analyticsListener = null;
    /**
     * Set false by prepareAsync and true by handlePrepared. PlayerListener reads it to tell a
     * first ready state, which starts the song, from a ready state after rebuffering.
     */
    public volatile boolean prepared = false;
    public volatile boolean buffering = false;
    /**
     * True once prepareMediaSource has handed a source to the player. resetPlayer and handleError
     * clear it, so the next resumePlayback prepares again.
     */
    public volatile boolean sourceReady = false;
    /**
     * Set by setDataSource. prepareMediaSource refuses to run while it is null, although the
     * source it builds takes its URI from the current song.
     */
    public Uri mediaUri;
    /**
     * Player position captured each time the player enters buffering.
     */
    public volatile long savedPosition;
    /**
     * The two most recent playback states. PlayerListener updates them only after it handles each
     * change, so during handling lastState is still the earlier state.
     */
    public volatile int lastState = Player.STATE_IDLE, previousState = Player.STATE_IDLE;
    /**
     * Wall-clock milliseconds when the player last went idle. -1 means unset, and handlePrepared
     * then leaves the load time out of its event.
     */
    public long loadStartTime = -1;
    /**
     * Passed to the player builder in initPlayer, so the player takes its bandwidth estimates from
     * this meter.
     */
    public final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(JioSaavnSdk.getNonUiAppContext()).build();
    /**
     * Created with the no-argument Handler, so it posts to the Looper of the thread that
     * constructed the manager. That thread must have a Looper.
     */
    public final Handler handler;
    /**
     * Wherever it is used, it is cast to ControllerListener to reach the controller.
     */
    public PlayerObserver listener;
    /**
     * The URL of the media that plays.
     */
    public String mediaType;

    /**
     * Order matters here. playerListener and analyticsListener must exist before initPlayer
     * attaches them, and setupStats needs the player that initPlayer builds. analyticsListener
     * keeps history and has no callback.
     */
    public MediaPlayerManager(Context context) {
        DebugLog2.info("ExoPlayer", "Creating instance of exo");
        this.context = context;
        createListener();
        analyticsListener = new PlaybackStatsListener(true, null);
        initPlayer();
        mediaUri = null;
        sourceReady = false;
        handler = new Handler();
        setupStats();
    }

    /**
     * Called by PlayerListener when playback ends with playWhenReady set, either directly on the
     * main thread or through CompletionRunnable. It stops the player, then decides what plays
     * next.
     */
    public static void handleCompletion(MediaPlayerManager mgr) {

        DebugLog2.info(TAG, "OnCompletion() called");
        // the host's listener hears of the song that has just played to its end
        mgr.reportSongCompleted();
        // Clearing the saved timestamp makes whatever plays next start from 0 instead of resuming
        // an old position.
        PlayerQueue.getInstance().savedTimestamp = 0;
        SaavnUtils.stopPlayerProgressTask();
        // resetPlayer clears sourceReady, so the next resumePlayback builds a new source.
        mgr.resetPlayer();
        if (mgr.listener != null) {
            // The observer is taken to be a ControllerListener. Its controller carries the play
            // state and the playback helpers used below.
            AppPlayerController state = ((ControllerListener) mgr.listener).controller;


            WakeLockManager.releaseForStop(JioSaavnSdk.getNonUiAppContext());
            PlayerQueue queue = PlayerQueue.getInstance();
            // When playState is 1, the queue rules below are bypassed and NextSongTask moves on.
            if (state.playState == 1)
                new RadioUtils.NextSongTask(false).execute();
            else {
                // Stops at the end of the queue only when neither loop-all nor loop-one is on. For
                // example, the last song with both off pauses, and the last song with loop-all
                // falls through to playNext.
                if (PlayerQueue.getInstance().isLastSong()
                        && !PlayerQueue.getInstance().isLoopAll()
                        && !queue.loopOne) {
                    AppPlayerController.getInstance().pause();
                } else if (queue.loopOne) {
                    // Repeats the same song. elapsedTime is stamped in epoch seconds, audio focus
                    // is given up, the finished play is logged, and the queue selects currentIndex
                    // again before it plays.
                    PlayerQueue.elapsedTime = System.currentTimeMillis() / 1000;
                    state.audioHelper.onSkip();
                    state.logPlaybackEnd();
                    queue.playSongAt(queue.currentIndex, true);
                    state.playCurrent(true);
                } else
                    state.playNext();
            }
        }
    }

    /**
     * Maps a playback state to a one-letter code for logs: IDLE gives I, BUFFERING B, READY R,
     * ENDED E and anything else U. The manager argument is not consulted.
     */
    public static String stateName(MediaPlayerManager pm, int s) {
        return s == Player.STATE_IDLE ? "I" : (s == Player.STATE_BUFFERING ? "B" : (s == Player.STATE_READY ? "R" : (s == Player.STATE_ENDED ? "E" : "U")));
    }

    

    /**
     * Stores the URL both as text in mediaType and parsed in mediaUri. Nothing loads until a
     * prepare call.
     */
    public void setDataSource(String url) {
        mediaType = url;
        mediaUri = Uri.parse(url);
    }

    /**
     * Prepares the source of a new song; handlePrepared starts it once the player is ready.
     */
    public void prepareAsync() {
        // Resetting prepared makes the listener treat the next change from buffering to ready as
        // the start of this song. A false return from prepareMediaSource (no URI or no current
        // song) goes to handleError with a null error, so only the generic failure path runs.
        prepared = false;
        if (!prepareMediaSource()) {
            handleError(null);
        }
    }

    public void seekTo(int positionMs) {
        player.seekTo(positionMs);
    }

    public void setVolume(float volume) {
        player.setVolume(volume);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void pausePlayback() {
        player.setPlayWhenReady(false);
    }

    public int getCurrentAudioPosition() {
        return (int) player.getCurrentPosition();
    }

    /**
     * Between two songs the audio focus is given up; the next song's start takes it again.
     */
    public void onSkip() {
        AudioFocusManager.getInstance(context).abandonFocus("onSkip");
    }

    public final void createListener() {
        playerListener = new PlayerListener(this);
    }

    /**
     * stop() returns the player to idle. playWhenReady is cleared as well because stop() alone
     * leaves it set.
     */
    public void resetPlayer() {
        DebugLog2.info("ExoPlayer", MediaPlayerManager.class.getSimpleName() + " reset");
        player.setPlayWhenReady(false);
        player.stop();
        sourceReady = false;
    }

    /**
     * Starts a freshly prepared song. loadStartTime is the wall-clock millisecond mark of the last
     * idle state, or -1 when unknown.
     */
    public static void handlePrepared(MediaPlayerManager mgr, long loadStartTime) {

        mgr.prepared = true;
        mgr.songStartTime = System.currentTimeMillis() / 1000;
        DebugLog2.info("ExoPlayer", "Calling handle on prepare");
        Context context = mgr.context;
        DebugLog2.info(TAG, "OnPrepared() called");
        // The saved timestamp is read once and cleared, so a resume position applies to a single
        // preparation.
        int ts = (int) PlayerQueue.getInstance().savedTimestamp;
        PlayerQueue.getInstance().savedTimestamp = 0;


        // Resume from the saved position only if it lies within the track.
        if (ts > 0 && ts < (int) mgr.player.getDuration()) {
            // Additionally, make sure the hint doesn't fall outside bounds.
            ts = (int) Math.min(Math.max(0, ts), (int) mgr.player.getDuration());
            // For example, ts 30000 on a 200000 ms track seeks to 30000, while ts 250000 or 0
            // skips the seek.
            mgr.player.seekTo(ts);
        }


        // sourceReady is already set at this point, so resumePlayback only starts playback and
        // does not prepare again.
        mgr.resumePlayback();

        String loadTimeTag = "";
        // For example, readiness 850 ms after the idle mark gives the tag load_time:850;.
        if (loadStartTime != -1) {
            loadTimeTag = StringBuilderUtil.create("load_time:").append(System.currentTimeMillis() - loadStartTime).append(";").toString();
        }

        // The opened event and the lock-screen update need a current song. The metadata update
        // runs on its own thread.
        if (PlayerQueue.getInstance().getCurrentSong() != null) {
            StatsTracker.sendEvent(context, "android:player:mediaopened::;", null,
                    StringBuilderUtil.create("s:").append(PlayerQueue.getInstance().getCurrentSongId()).append(";").append(loadTimeTag)
                            .append(PlaybackTracker.buildSourceTag("")).append(";")
                            .append(SaavnUtils.buildBitrateTag(PlayerQueue.getInstance().getCurrentSong().getMediaUrlWithQuality())).toString());
            AnalyticsEvent analyticsEvent = PlayerQueue.getInstance().getCurrentSong().analyticsEvent;

            new Thread(new LockScreenMetadataUpdater(mgr, context)).start();
        }
        SaavnUtils.initAnalytics(context);
        if (mgr.listener != null) {


            PlayerQueue.getInstance().startTime = System.currentTimeMillis() - AppPlayerController.lastPlayTime;
        }

    }

    /**
     * Final failure report. On a signage device with a registered SDK listener, it sends error
     * code 500 with the player message and a JSON map of downloaded song id to title. It then
     * releases the wake lock and stops the progress task in every case.
     */
    public final void reportError(PlaybackException error) {
        if(JioSaavnSdk.isSignageDevice() && JioSaavnSdk.getListener()!=null) {
            ArrayList<Media> allOfflineMediaItems =  OfflineUtil.getDownloadTracker(JioSaavnSdk.getNonUiAppContext()).getDownloadedSongs();
            JSONObject songIDs = new JSONObject();
            for(Media media:allOfflineMediaItems){
                // A JSONException on one entry is printed and that entry is skipped. The rest
                // still go into the map.
                try {
                    songIDs.put(media.getId2(),media.getTitle2());
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }

            // Logs the files kept under MediaSDKCache in the app's external files directory before
            // the error is sent.
            File destinationDirectory = new File(JioSaavnSdk.getNonUiAppContext().getExternalFilesDir(null), "MediaSDKCache");
            SaavnUtils.logDownloadedFiles(destinationDirectory);
            JioSaavnSdk.getListener().onError("500", "Error while playing Media. Please try again."+(error != null ? error.getMessage() : "")+"__ Downloaded songs: "+songIDs);
        }
        WakeLockManager.releaseForStop(JioSaavnSdk.getNonUiAppContext());
        SaavnUtils.stopPlayerProgressTask();
        // Any exception while hiding the mini player's loading indicator is printed and swallowed,
        // so reporting still finishes.
        try {
            if (listener != null) {
                ControllerListener controllerListener = (ControllerListener) listener;
                MiniPlayer.getInstance().hideLoading();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Failure entry used by prepareAsync, resumePlayback and PlayerListener.onPlayerError. The
     * error is null when it comes from the first two.
     */
    public final void handleError(PlaybackException error) {
        DebugLog2.info("ExoPlayer", "handle on error ");
        if (error != null) {
            DebugLog2.info("ExoPlayer", "handle on error " + error.getMessage());
            // A connection failure also shows a message on the current activity's UI thread when
            // that activity is ready, sets the controller's repeatMode to 5 and refreshes the
            // player UI.
            if (ExoPlayerManager.isConnectionFailure(error)) {
                String errorMsg = JioSaavnSdk.getNonUiAppContext().getResources().getString(R.string.connectionError) + " Error code: 38030";
                if (SaavnUtils.isActivityReady()) {
                    SaavnActivity.currentActivity.runOnUiThread(new ActivityMessageTask(errorMsg));
                }
                ((ControllerListener) listener).controller.repeatMode = 5;
                if (AppPlayerController.playerListener != null) {
                    AppPlayerController.playerListener.onRefresh();
                }
            }
        }
        // Clearing sourceReady forces a new prepare on the next resumePlayback, and dropping
        // playWhenReady keeps the player paused.
        sourceReady = false;
        player.setPlayWhenReady(false);
        // Off the main thread, the failure report is posted to handler. On the main thread it runs
        // at once.
        if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    PlaybackTracker.reportMediaFailed(context);
                    reportError(error);
                }
            });
        } else {
            PlaybackTracker.reportMediaFailed(context);
            reportError(error);
        }
    }

    /**
     * Builds a new ExoPlayer with a custom load control, attaches playerListener and
     * analyticsListener, and resets the state pair to idle. Returns true only when playerListener
     * already existed, which is always the case from the constructor because createListener runs
     * first.
     */
    public final boolean initPlayer() {
        boolean isInitialized = false;
        DefaultTrackSelector selector = new DefaultTrackSelector(context);
        // The allocator trims its memory on reset and hands out 65536-byte segments.
        DefaultAllocator defaultAllocator = new DefaultAllocator(true, 64 * 1024);
        // Buffers at least 60 s and at most 360 s of media, and starts once 3 s are buffered, or 8
        // s after a rebuffer. Time thresholds take priority over the 500000-byte target.
        DefaultLoadControl.Builder builder = new DefaultLoadControl.Builder().setAllocator(defaultAllocator).
                setBufferDurationsMs(60000, 360000, 3000, 8000).setTargetBufferBytes(500000).setPrioritizeTimeOverSizeThresholds(true);

        player = new ExoPlayer.Builder(context).setLoadControl(builder.build()).setTrackSelector(selector).setBandwidthMeter(bandwidthMeter).build();
        if (playerListener == null) {
            createListener();
        } else {
            isInitialized = true;
        }
        player.addListener(playerListener);
        player.addAnalyticsListener(analyticsListener);
        lastState = Player.STATE_IDLE;
        previousState = Player.STATE_IDLE;
        return isInitialized;
    }

    /**
     * Starts or continues the sound. If no source is attached, it prepares one first and stops
     * after handleError if that fails.
     */
    public void resumePlayback() {

        DebugLog2.info("SSSS", "mExoplayer.getCurrentPosition(): " + player.getCurrentPosition());
        if (!sourceReady) {
            // On failure it reports through handleError and does not start playback.
            if (!prepareMediaSource()) {
                handleError(null);
                return;
            }
        }

        // When the controller's started flag is set, seeks to the queue's saved timestamp and
        // clears both, so the jump happens once.
        if (AppPlayerController.getInstance().started) {
            player.seekTo(PlayerQueue.getInstance().savedTimestamp);
            PlayerQueue.getInstance().savedTimestamp = 0;
            AppPlayerController.getInstance().started = false;

        }
        DebugLog2.info("SSSS", "mExoplayer.getCurrentPosition(): " + player.getCurrentPosition());
        player.setPlayWhenReady(true);
        // Notify UI
        try {
            // Sets the controller's repeatMode to 1, refreshes the UI and stamps endTime in epoch
            // seconds. Exceptions here are printed, not thrown.
            if (listener != null) {
                ((ControllerListener) listener).controller.repeatMode = 1;
                if (AppPlayerController.playerListener != null) {
                    AppPlayerController.playerListener.onRefresh();
                }
                PlayerQueue.endTime = System.currentTimeMillis() / 1000;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The resumed event is best effort. Any exception while building or sending it is printed,
        // and playback goes on.
        try {
            JSONObject eventData = new JSONObject();
            PlayerQueue.updateCurrentSongInfo();
            Media mediaEntity = PlayerQueue.getInstance().getCurrentSong();
            HashMap<String,String> params = PlaybackAnalytics.buildEventParams(eventData, false);
            StatsTracker.instance.sendPlayerEvent("android:player:mediaresumed;", params, mediaEntity, "");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Attaches a second stats listener that keeps no history and whose callback does nothing.
     */
    public void setupStats() {
        statsListener = new PlaybackStatsListener(false, new PlaybackStatsListener.Callback() {
            @Override
            public void onPlaybackStatsReady(AnalyticsListener.EventTime eventTime, PlaybackStats playbackStats) {

            }
        });
        player.addAnalyticsListener(statsListener);
    }

    /**
     * Returns false without touching the player when no URI was set or the queue has no current
     * song. Otherwise it builds a progressive source for the current song's quality URL, sends a
     * started event, and prepares the player from position 0.
     */
    public final boolean prepareMediaSource() {
        if (mediaUri == null) return false;
        Media mediaToPlay = PlayerQueue.getInstance().getCurrentSong();
        if (mediaToPlay == null) {
            return false;
        }
        ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(new DataSourceFactory(this));
        // Cache entries are keyed by song id rather than by URL.
        MediaSource mediaSource = factory.createMediaSource(new MediaItem.Builder().setCustomCacheKey(mediaToPlay.getId2()).setUri(Uri.parse(mediaToPlay.getMediaUrlWithQuality())).build());
        // The event name depends on whether the controller reports that it is playing.
        if (AppPlayerController.getInstance().isPlaying()) {
            String event = "android:player_radio:mediastarted::;";
            StatsTracker.sendEvent(JioSaavnSdk.getNonUiAppContext(), event, null,
                    StringBuilderUtil.create("s:").append(mediaToPlay.getId2()).append(SaavnUtils.buildStreamParams(mediaToPlay)).toString());
        } else {
            String event = "android:player:mediastarted::;";

            StatsTracker.sendEvent(JioSaavnSdk.getNonUiAppContext(), event, null,
                    StringBuilderUtil.create("s:").append(mediaToPlay.getId2()).append(";").append(SaavnUtils.buildStreamParams(mediaToPlay)).toString());

        }
        player.seekTo(0);
        player.setMediaSource(mediaSource);
        player.prepare();
        // Marks the source as attached. resumePlayback relies on this flag to skip preparing
        // again.
        sourceReady = true;
        return true;

    }

    /**
     * Of these MediaSourceEventListener callbacks, only onLoadError does anything, and it only
     * logs.
     */
    @Override
    public void onLoadStarted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }

    @Override
    public void onLoadCompleted(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }

    @Override
    public void onLoadCanceled(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
    }

    @Override
    public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        DebugLog2.debug("ExoPlayer  onLoadError buildMediaSource", error.toString());
    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
    }

}
