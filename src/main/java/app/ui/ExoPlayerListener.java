/*
 * Turns ExoPlayer callbacks into updates of ExoPlayerManager's shared fields and calls on it.
 * onPlaybackStateChanged is the only callback with logic: it records where buffering started,
 * starts playback the first time the player becomes ready after buffering, and runs completion
 * when playback ends while play-when-ready is set. When called off the main thread it posts those
 * two steps through PreparedRunnable and StateEndRunnable instead of running them inline, and
 * after every change it shifts manager.state into manager.lastState. onPlayerError forwards to
 * manager.handleError; the remaining callbacks only log or call the interface default.
 */
package app.ui;

import android.content.Context;
import android.os.Looper;

import com.google.android.exoplayer2.DeviceInfo;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.MediaMetadata;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.Tracks;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.text.CueGroup;
import com.google.android.exoplayer2.trackselection.TrackSelectionParameters;
import com.google.android.exoplayer2.video.VideoSize;

import java.util.List;

public class ExoPlayerListener implements Player.Listener {
    /**
     * The runnables posted from here reach the manager through this field.
     */
    public final ExoPlayerManager manager;

    public ExoPlayerListener(ExoPlayerManager manager) {
        this.manager = manager;
    }

    /**
     * The deprecated combined callback is left to the interface default; state handling lives in
     * onPlaybackStateChanged.
     */
    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        Player.Listener.super.onPlayerStateChanged(playWhenReady, playbackState);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // describeState gives one letter per state, so the log joins three letters for last,
        // current and new state, e.g. "IBR" for idle, then buffering, then ready.
        DebugLog.logInfo("ExoPlayer", "Listener ExoPlayer State changed : " + ExoPlayerManager.describeState(manager, manager.lastState) + ExoPlayerManager.describeState(manager, manager.state) + ExoPlayerManager.describeState(manager, state));
        // Decides whether the completion and preparation steps below run inline or are posted to
        // manager.handler.
        boolean onMainThread = Thread.currentThread().equals(Looper.getMainLooper().getThread());
        DebugLog.logInfo("ExoPlayer", "Beging lastState is " + manager.state);
        DebugLog.logDebug("ExoPlayer", onMainThread ? "onPlayerStateChanged is on Main thread" : "onPlayerStateChanged is NOOOT on Main thread");
        boolean playWhenReady = manager.player.getPlayWhenReady();
        switch (state) {
            case Player.STATE_ENDED:
                DebugLog.logInfo("ExoPlayer", "state end");
                // Reaching the end while paused does nothing here; completion runs only when
                // play-when-ready is still set.
                if (manager.player.getPlayWhenReady()) {
                    if (onMainThread) {
                        ExoPlayerManager.handleCompletion(manager);
                    } else {
                        // manager.handler was created with new Handler() in the manager's
                        // constructor, so the posted step runs on the looper of the thread that
                        // built the manager.
                        manager.handler.post(new StateEndRunnable(this));
                    }
                }
                break;
            case Player.STATE_BUFFERING:
                // Each buffering start, including rebuffering during play, overwrites the recorded
                // start position.
                manager.initialPosition = manager.player.getCurrentPosition();
                long picture = manager.player.getCurrentPosition();
                DebugLog.logInfo("ExoPlayer", "buffering starts, posInit " + manager.initialPosition);
                handleOnBufferStartAndEnd(manager.context, true);
                if (!manager.buffering) {
                    manager.buffering = true;
                }
                break;
            case Player.STATE_IDLE:
                DebugLog.logInfo("ExoPlayer", "state idle");
                break;
            case Player.STATE_READY:

                DebugLog.logInfo("ExoPlayer", "ready");

                DebugLog.logInfo("ExoPlayer", "lastState is " + manager.state);

                // manager.state still holds the previous state here because it is updated only
                // after the switch; for buffering then ready it is STATE_BUFFERING (2) while state
                // is STATE_READY (3). Ready after any other state does nothing.
                if (manager.state == Player.STATE_BUFFERING) { // Player was buffering
                    if (!manager.prepared) { // Prepare Player if not already done
                        if (onMainThread) {
                            // prepared is set before resumePlayback, so a later ready after
                            // rebuffering takes the else branch instead of starting playback
                            // again.
                            manager.prepared = true;
                            DebugLog.logInfo("ExoPlayer", "Calling handle on prepare");
                            DebugLog.logInfo("MediaPlayerInternal", "OnPrepared() called");
                            manager.resumePlayback();
                        } else {
                            // prepared stays false until PreparedRunnable runs, so a second
                            // buffering-to-ready change before then posts another runnable.
                            manager.handler.post(new PreparedRunnable(this));
                        }
                    } else {                // Done with buffering

                        handleOnBufferStartAndEnd(manager.context, false);
                    }
                }
                break;
        }
        // These writes must stay after the switch, since the ready branch reads manager.state as
        // the previous state; lastState takes the old value before state takes the new one.
        manager.lastState = manager.state;
        manager.state = state;
    }

    /**
     * Logs only; the context argument is not used.
     */
    private static void handleOnBufferStartAndEnd(Context context, boolean buffering) {
        DebugLog.logInfo("ExoPlayer", "Listener handleOnBufferStartAndEnd " + buffering);
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {
        Player.Listener.super.onPlayerErrorChanged(error);
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        // The console line is printed only when DebugLog.enabled; handleError runs in both cases.
        if (DebugLog.enabled) {
            System.out.println("Melodia:" + "ExoPlayer" + "    " + "Listener Error : " );
        }
        // handleError stops playback and ends the ad break, and also reports connection failures
        // as ad errors.
        manager.handleError(error);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        DebugLog.logInfo("ExoPlayer", "Listener ExoPlayer State changed : onPlaybackParametersChanged!");
    }

    @Override
    public void onIsLoadingChanged(boolean isLoading) {
        DebugLog.logInfo("ExoPlayer", "Listener onLoadingChanged! " + (isLoading ? "loading" : "stopped loading"));
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
        // Timeline changes are only logged; nothing here reacts to a new source.
        DebugLog.logDebug("ExoPlayer", "onTimelineChanged New");
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
        DebugLog.logInfo("ExoPlayer", "Listener onTracksChanged!");
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        // reason is logged as the raw integer constant passed by the player.
        DebugLog.logInfo("ExoPlayer", "playWhenReadyChanged! playWhenReady: " + playWhenReady + " reason: " + reason);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
        DebugLog.logInfo("ExoPlayer", "shuffle : " + shuffleModeEnabled);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
        DebugLog.logInfo("ExoPlayer", "oldPos: " + oldPosition + " newPos: " + newPosition);
        // Only seeks get the extra log line; other discontinuity reasons are logged with the
        // positions alone.
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            DebugLog.logInfo("ExoPlayer", "onSeekProcessed");
        }
    }

    @Override
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override
    public void onSeekBackIncrementChanged(long seekBackIncrementMs) {
        Player.Listener.super.onSeekBackIncrementChanged(seekBackIncrementMs);
    }

    @Override
    public void onSeekForwardIncrementChanged(long seekForwardIncrementMs) {
        Player.Listener.super.onSeekForwardIncrementChanged(seekForwardIncrementMs);
    }


    @Override
    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        Player.Listener.super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs);
    }

    @Deprecated
    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Deprecated
    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Deprecated
    @Override
    public void onCues(List cues) {
        Player.Listener.super.onCues(cues);
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
        Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(parameters);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.Listener.super.onLoadingChanged(isLoading);
    }
}
