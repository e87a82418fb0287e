/*
 * Receives one MediaPlayerManager's player events and turns playback state changes into the
 * manager's lifecycle calls. A change from buffering to ready starts the song through
 * handlePrepared while the manager is not yet prepared. An ended state with playWhenReady set runs
 * handleCompletion, and player errors go to handleError. handlePrepared and handleCompletion run
 * directly on the main thread and are otherwise posted to the manager's handler through
 * PrepareRunnable or CompletionRunnable. Most other callbacks only log or do nothing.
 */
package app.ui;

import android.content.Context;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;

public class PlayerListener implements  Player.Listener {
    /**
     * The manager whose player this listens to. Its state fields are read and written here.
     */
    public final MediaPlayerManager manager;

    public PlayerListener(MediaPlayerManager mgr) {
        this.manager = mgr;
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        DebugLog2.info("ExoPlayer", "Oldpos: " + oldPosition + ", Newpos: " + newPosition);
        if (reason == Player.DISCONTINUITY_REASON_SEEK)
            DebugLog2.info("ExoPlayer", "Listener ExoPlayer State changed : onPlaybackParametersChanged!");

    }

    @Override
    public void onMediaItemTransition(@Nullable MediaItem mediaItem, int reason) {

    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {

    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {

        LogBuilder.appendAndLog(StringBuilderUtil.create("Listener onLoadingChanged! "), isLoading ? "loading" : "stopped loading", "ExoPlayer");
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {


    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        DebugLog2.info("ExoPlayer", "Listener ExoPlayer State changed : onPlaybackParametersChanged!");
    }

    /**
     * Reads the manager's lastState to learn where the player came from. For that reason lastState
     * and previousState are advanced only after the switch.
     */
    @Override
    public void onPlaybackStateChanged(int state) {
        DebugLog2.info("ExoPlayer", "Listener ExoPlayer State changed : "+MediaPlayerManager.stateName(manager,manager.previousState) + MediaPlayerManager.stateName(manager,manager.lastState) + MediaPlayerManager.stateName(manager,state));
        final boolean isMainThread = Thread.currentThread().equals(Looper.getMainLooper().getThread());
        LogHelper.logWithValue(StringBuilderUtil.create("Beging lastState is "), manager.lastState, "ExoPlayer");
        DebugLog2.debug("ExoPlayer", isMainThread ? "onPlayerStateChanged is on Main thread" : "onPlayerStateChanged is NOOOT on Main thread");

        // playWhenReady is read as the state arrives. The ended case uses it to ignore an end
        // reached while paused.
        boolean playBackResumed = manager.player.getPlayWhenReady();


        switch (state) {
            case Player.STATE_IDLE:
                DebugLog2.info("ExoPlayer", "state idle");
                // Idle marks the start of a load, and handlePrepared later reports the time from
                // here to ready.
                manager.loadStartTime = System.currentTimeMillis();

                break;
            case Player.STATE_BUFFERING:
                // Keeps on the manager the position where buffering began.
                manager.savedPosition = manager.player.getCurrentPosition();
                long currentPosition = manager.player.getCurrentPosition();
                DebugLog2.info("ExoPlayer", "buffering starts, posInit " + manager.savedPosition);
                handleOnBufferStartAndEnd(manager.context,true);
                if (!manager.buffering) {
                    manager.buffering = true;
                }

                break;
            case Player.STATE_READY:
                DebugLog2.info("ExoPlayer", "ready");
                LogHelper.logWithValue(new StringBuilder().append("lastState is "), manager.lastState, "ExoPlayer");
                // Only a ready state that follows buffering counts. For example, I→B→R with
                // prepared false starts the song, while a later R→B→R with prepared true is only a
                // buffer end.
                if (manager.lastState == Player.STATE_BUFFERING) {
                    if (!manager.prepared) {
                        // On the main thread handlePrepared runs at once; otherwise it is posted
                        // to the manager's handler.
                        if (isMainThread) {
                            MediaPlayerManager.handlePrepared(manager, manager.loadStartTime);
                        } else {
                            manager.handler.post(new PrepareRunnable(this));
                        }
                    } else {// Buffer -> Ready, handle buffer end
                        handleOnBufferStartAndEnd(manager.context,false);
                    }

                }

                break;
            case Player.STATE_ENDED:
                DebugLog2.info("ExoPlayer", "state end");
                // An end of media advances the queue only when play was requested. ENDED with
                // playWhenReady false does nothing.
                if (playBackResumed) {
                    if (isMainThread) {
                        MediaPlayerManager.handleCompletion(manager);
                    } else {

                        manager.handler.post(new CompletionRunnable(this));
                    }


                }
                break;
        }

        // Shifts the history after handling, so the next change sees this state as lastState.
        manager.previousState = manager.lastState;
        manager.lastState = state;

    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {

    }

    @Override
    public void onPlayerErrorChanged(@Nullable PlaybackException error) {

    }

    @Override
    public void onPlayerError(PlaybackException error) {

        DebugLog2.error("ExoPlayer", "Listener Error : ");
        // Every player error goes to handleError, which pauses the player and reports the failure.
        manager.handleError(error);

    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {

        DebugLog2.info("ExoPlayer", "playWhenReady: " + playWhenReady + " reason: " + reason);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {

    }

    @Override
    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {

    }

    @Override
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        DebugLog2.info("ExoPlayer", "shuffle : " + shuffleModeEnabled);

    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        DebugLog2.info("ExoPlayer", "Listener onTracksChanged!");

    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        DebugLog2.debug("ExoPlayer","onTimelineChanged New");

    }

    /**
     * Only logs whether buffering began or ended. The context is not used.
     */
    private void handleOnBufferStartAndEnd(Context context,boolean isBufferStart) {
        DebugLog2.info("ExoPlayer","Listener handleOnBufferStartAndEnd "+isBufferStart);
    }

}
