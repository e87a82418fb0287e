/*
 * Plays one audio ad on an ExoPlayer and reports its lifecycle to the ad manager. Call order:
 * setDataSource stores the URI, prepareAsync clears prepared and prepares a progressive HTTP
 * source through startPlayback, and ExoPlayerListener then calls resumePlayback on the first ready
 * after buffering, which plays and reports the ad start. Reaching the end leads to
 * handleCompletion, and player errors lead to handleError and endAdBreak. The volatile flags and
 * states are written both here and by the listener, whose callbacks may arrive off the main
 * thread.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.analytics.PlaybackStatsListener;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.LoadEventInfo;
import com.google.android.exoplayer2.source.MediaLoadData;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.HashMap;
import app.deeplink.JioSaavnSdk;

/**
 * Wraps one ExoPlayer for ad audio playback; player callbacks arrive through ExoPlayerListener, and
 * work that touches ad state is moved to the main thread through the handler.
 */
public class ExoPlayerManager extends BaseItem
        implements MediaSourceEventListener {

    public Context context;
    public Player.Listener listener = null;
    public PlaybackStatsListener statsListener = null;
    public ExoPlayer player;
    public Handler handler;
    public Uri mediaUri;
    /**
     * Cleared by prepareAsync and set once the listener starts playback; while false, a ready
     * after buffering triggers resumePlayback.
     */
    public volatile boolean prepared = false;
    public volatile boolean buffering = false;
    /**
     * True only after startPlayback has called prepare; reset and handleError clear it, and
     * setDataSource clears it for a new URI, so resumePlayback knows to prepare again.
     */
    public volatile boolean sourceLoaded = false;
    /**
     * state holds the most recent playback state and lastState the one before it; ExoPlayerListener
     * updates both after each change.
     */
    public volatile int state = Player.STATE_IDLE, lastState = Player.STATE_IDLE;
    /**
     * Position recorded by the listener at each buffering start.
     */
    public volatile long initialPosition;
    /**
     * This meter goes to the player builder; startPlayback builds a separate meter for its data
     * source factory.
     */
    public final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(
            JioSaavnSdk.getNonUiAppContext()).build();
    public AdStateHolder callback;

    public ExoPlayerManager(Context context) {
        DebugLog.logInfo("ExoPlayer", "Creating instance of exo");
        this.context = context;
        // The listener must exist before createPlayer registers it, and statsListener before it is
        // added as analytics listener; the handler comes last and binds to the constructing
        // thread's looper, which new Handler() requires to exist.
        createListener();
        statsListener = new PlaybackStatsListener(true, null);
        createPlayer();
        mediaUri = null;
        sourceLoaded = false;
        handler = new Handler();
    }

    public void setListener1(AdStateHolder listener) {
        this.callback = listener;
    }

    public void setDataSource(String url) {
        mediaUri = Uri.parse(url);
        sourceLoaded = false;
    }

    /**
     * Prepares the ad's source; resumePlayback starts it once the player is ready.
     */
    public void prepareAsync() {
        prepared = false;
        // startPlayback fails only when no URI is set; handleError(null) then skips reporting and
        // goes straight to stopping and ending the ad break.
        if (!startPlayback()) {
            handleError(null);
        }
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void pause() {
        player.setPlayWhenReady(false);
    }

    public void play() {
        player.setPlayWhenReady(true);
    }

    public final void createListener() {
        listener = new ExoPlayerListener(this);
    }

    /**
     * Returns true when an existing listener was reused, false when one had to be created here.
     */
    public final boolean createPlayer() {
        boolean flag = false;


        DefaultTrackSelector trackSelector = new DefaultTrackSelector(context);



        // The allocator trims its memory on reset and hands out 65,536-byte segments.
        DefaultAllocator allocator = new DefaultAllocator(true, 65536);

        // Buffers at least 60 s and at most 360 s of media, and starts playing once 3 s are
        // buffered, or 8 s after a rebuffer; time thresholds take priority over the 500,000-byte
        // target.
        DefaultLoadControl.Builder loadBuilder = new DefaultLoadControl.Builder()
                .setAllocator(allocator)
                .setBufferDurationsMs(60 * 1000, 6 * 60 * 1000, 3 * 1000, 8 * 1000)
                .setTargetBufferBytes(500000)
                .setPrioritizeTimeOverSizeThresholds(true);

        player = new ExoPlayer.Builder(context)
                .setLoadControl(loadBuilder.build())
                .setTrackSelector(trackSelector)
                .setBandwidthMeter(bandwidthMeter)
                .build();
        if (listener == null) {
            createListener();
        } else {
            flag = true;
        }
        player.addListener(listener);
        player.addAnalyticsListener(statsListener);
        // A new player starts idle, so both tracked states restart at STATE_IDLE.
        state = lastState = Player.STATE_IDLE;
        return flag;
    }

    @Override
    public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        MediaSourceEventListener.super.onLoadStarted(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData);
    }

    @Override
    public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        MediaSourceEventListener.super.onLoadCompleted(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData);
    }

    @Override
    public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        MediaSourceEventListener.super.onLoadCanceled(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData);
    }

    /**
     * Load errors are only logged here; failure handling is done by ExoPlayerListener.onPlayerError
     * through handleError.
     */
    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        DebugLog.logDebug("ExoPlayer  onLoadError buildMediaSource", error.toString());
    }

    @Override
    public void onUpstreamDiscarded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        MediaSourceEventListener.super.onUpstreamDiscarded(windowIndex, mediaPeriodId, mediaLoadData);
    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        MediaSourceEventListener.super.onDownstreamFormatChanged(windowIndex, mediaPeriodId, mediaLoadData);
    }

    /**
     * Called when playback reaches the end: resets the player and reports the end of the ad.
     */
    public static void handleCompletion(ExoPlayerManager exoPlayerManager) {
        DebugLog.logInfo("MediaPlayerInternal", "OnCompletion() called");
        exoPlayerManager.reset();
        // Without a callback, completion only resets the player and nothing is reported.
        if (exoPlayerManager.callback != null) {
            try {
                AdAudioPlayer.setAdPlaying(false);
                if (AdManager.getInstance() != null) {
                    ((AdEventHandler) AdManager.getInstance().eventHandler).onAdEnded();
                }
                // The ad identifiers are added only when AdManager.adUnitId is non-empty;
                // otherwise the event carries just sdk and type.
                HashMap<String, String> params = new HashMap<>();
                params.put("sdk", "gma");
                params.put("type", "audio");
                if (StringUtils.isNotEmpty(AdManager.adUnitId)) {
                    params.put("orderId", AdManager.adUnitId);
                    params.put("lineItemId", AdManager.adSize);
                    params.put("creativeId", AdManager.targeting);
                }
                AdsTracker.sendEvent(AdManager.applicationContext, "androidsdk:media_ad_end;", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void endAdBreak() {
        Context context = AdManager.appContext;
        // Wake locks are released even when no callback is set; the ad-ended report needs both a
        // callback and an AdManager instance.
        WakeLockHelper.releaseLocks();
        try {
            if (callback != null) {
                AdStateHolder playerCallback = (AdStateHolder) callback;
                try {
                    AdAudioPlayer.setAdPlaying(false);
                    if (AdManager.getInstance() != null) {
                        ((AdEventHandler) AdManager.getInstance().eventHandler).onAdEnded();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the ExoPlayer state constants 1 to 4 (idle, buffering, ready, ended) to I, B, R, E, and
     * anything else to U; e.g. 3 gives "R". The manager argument is unused.
     */
    public static String describeState(ExoPlayerManager exoPlayerManager, int i) {
        switch (i) {
            case 1:
                return "I";
            case 2:
                return "B";
            case 3:
                return "R";
            case 4:
                return "E";
            default:
                return "U";
        }
    }

    public void reset() {
        DebugLog.logInfo("ExoPlayer", ExoPlayerManager.class.getSimpleName() + " reset");
        // Play-when-ready is cleared before stop, and sourceLoaded is cleared so the next
        // resumePlayback prepares the source again from mediaUri.
        player.setPlayWhenReady(false);
        player.stop();
        sourceLoaded = false;
    }

    /**
     * Handles a playback error: reports connection failures, stops playback and ends the ad break.
     *
     * @param error exception thrown
     */
    public final void handleError(PlaybackException error) {
        DebugLog.logInfo("ExoPlayer", "handle on error ");
        if (error != null) {
            DebugLog.logInfo("ExoPlayer", "handle on error " + error.getMessage());
            if (isConnectionFailure(error)) {
                // Reporting assumes callback is an AdStateHolder; a cast failure here is not
                // caught.
                AdAudioPlayer adPlayer = ((AdStateHolder) callback).player;
                try {
                    adPlayer.state = 5;
                    if (BitUtils.isEqual(5, 1)) {
                        ((AdEventHandler) AdManager.getInstance().eventHandler).onAdStarted();
                    } else {
                        ((AdEventHandler) AdManager.getInstance().eventHandler).onAdError();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // These steps run on every call, including handleError(null) from a missing URI.
        sourceLoaded = false;
        player.setPlayWhenReady(false);
        // Off the main thread, endAdBreak is posted to handler instead of running inline.
        if (!Thread.currentThread().equals(Looper.getMainLooper().getThread())) {
            handler.post(new Runnable() {
                         @Override
                         public void run() {
                             endAdBreak();
                         }
                     }
            );
        } else {
            endAdBreak();
        }
    }

    /**
     * Checks the error code first, then walks the cause chain starting with the error itself; e.g.
     * an error with another code whose cause message reads "Unable to connect to host" returns
     * true.
     */
    static boolean isConnectionFailure(PlaybackException error) {
        if (error.errorCode == PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED) {
            return true;
        }
        for (Throwable t = error; t != null; t = t.getCause()) {
            String message = t.getMessage();
            if (message != null && message.contains("Unable to connect to")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false only when no URI is set; prepare itself is asynchronous, so load failures
     * reach onPlayerError later rather than this return value.
     */
    public final boolean startPlayback() {
        // Prepare ExoPlayer
        if (mediaUri == null) {
            return false;
        }

        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();


        Context context = JioSaavnSdk.getNonUiAppContext();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
        // HTTP requests use 8,000 ms connect and read timeouts and follow redirects between http
        // and https.
        DefaultHttpDataSource.Factory httpDataSourceFactory = new DefaultHttpDataSource
                .Factory()
                .setUserAgent(Util.getUserAgent(this.context, "com.example.melodia"))

                .setConnectTimeoutMs((int) (8000))
                .setReadTimeoutMs((int) (8000))
                .setAllowCrossProtocolRedirects(true);

        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this.context,
                bandwidthMeter,
                httpDataSourceFactory
        );
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(MediaItem.fromUri(mediaUri));
        // Seeking to 0 before prepare starts the new source from its beginning.
        player.seekTo(0);
        player.prepare(mediaSource);

        // sourceLoaded means prepare was called, not that loading succeeded.
        sourceLoaded = true;
        return true;
    }

    /**
     * Prepares the source if needed, then plays. If preparing fails, handleError runs and
     * playback is not started.
     */
    public void resumePlayback() {
        DebugLog.logInfo("SSSS","mExoplayer.getCurrentPosition(): " + player.getCurrentPosition());

        // After reset or handleError has cleared sourceLoaded, this prepares the source again
        // before playing.
        if (!sourceLoaded) {
            if (!startPlayback()) {
                handleError(null);
                return;
            }
        }
        DebugLog.logInfo("SSSS","mExoplayer.getCurrentPosition(): " + player.getCurrentPosition());

        player.setPlayWhenReady(true);
        try {
            // The ad-start report runs on every call that has a callback set and an AdManager
            // instance.
            if (callback != null) {
                AdStateHolder playerCallback = (AdStateHolder) callback;
                try {
                    playerCallback.player.state = 1;
                    if (AdManager.getInstance() != null) {
                        ((AdEventHandler) AdManager.getInstance().eventHandler).onAdStarted();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
