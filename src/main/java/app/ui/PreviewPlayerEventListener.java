/*
 * Receives ExoPlayer callbacks for the preview player and applies them to the PreviewPlayer screen
 * it was built with. Errors are logged and reported. State changes update the play icons, stop
 * playback when a tune ends and keep the shared stateStack of recently played content items. The
 * previous playback state lives in the screen's retries field: each state callback compares
 * against it and then overwrites it. The other callbacks either run the interface defaults or do
 * nothing.
 */
package app.ui;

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
import java.util.Stack;

import com.galsavik.digitalsignageTv.R;

public class PreviewPlayerEventListener implements Player.Listener {
    public final PreviewPlayer playerScreen;

    public PreviewPlayerEventListener(PreviewPlayer playerScreen) {
        this.playerScreen = playerScreen;
    }

    @Override
    public void onPlayerError(PlaybackException playbackException) {
        // Stays empty when the exception is null, so reportError still runs, with an empty
        // message.
        String message = "";
        PreviewPlayer previewActivity;
        if (playbackException != null) {
            // The log line carries a prefix, while the reported message holds only the exception
            // text.
            StringBuilder sb = StringBuilderUtil.create("Listener Error : ");
            sb.append(playbackException.getMessage());
            DebugLog2.warning(PreviewPlayer.LOG_TAG, sb.toString());
            previewActivity = this.playerScreen;
            StringBuilder sb2 = new StringBuilder();
            sb2.append("");
            sb2.append(playbackException.getMessage());
            message = sb2.toString();
        } else {
            previewActivity = this.playerScreen;
        }
        // Both branches reach this call, so each error callback sends exactly one report.
        previewActivity.reportError("player_error", message);
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        StringBuilder sb = StringBuilderUtil.create("lastState is ");
        sb.append(this.playerScreen.retries);
        sb.append("  ** current state: ");
        sb.append(playbackState);
        DebugLog2.info(PreviewPlayer.LOG_TAG, sb.toString());
        // In ExoPlayer, state 3 is STATE_READY and 4 is STATE_ENDED; any other state is only
        // logged and saved below.
        if (playbackState != 3) {
            if (playbackState == 4 && PreviewPlayer.currentTune != null) {
                StringBuilder sb2 = StringBuilderUtil.create("jiotune play ended ");
                sb2.append(PreviewPlayer.currentTune.tuneList);
                DebugLog2.debug(PreviewPlayer.LOG_TAG, sb2.toString());
                // A tune that reaches its end is stopped here; with no current tune, the ended
                // state is only recorded.
                this.playerScreen.stopPlayback(true, true);
            }
        } else {
            DebugLog2.info(PreviewPlayer.LOG_TAG, "ready");
            String str = PreviewPlayer.LOG_TAG;
            LogHelper.logWithValue(StringBuilderUtil.create("lastState is "), this.playerScreen.retries, str);
            // retries still holds the previous state, and 2 is STATE_BUFFERING, so this update
            // runs only on the step from buffering to ready. Example: states 1, 2, 3 update once
            // at 3; a later call that reports 3 again, such as after a playWhenReady change, sees
            // retries 3 and skips it.
            if (this.playerScreen.retries == 2) {
                this.playerScreen.playButton.setImageResource(R.drawable.playingIcon);
                // The button that showed the playing icon last time goes back to the idle icon,
                // unless it is the same button that is playing now.
                if (this.playerScreen.imageView != null && this.playerScreen.imageView != this.playerScreen.playButton) {
                    this.playerScreen.imageView.setImageResource(R.drawable.idleIcon);
                }
                if (PreviewPlayer.currentTune != null) {
                    StringBuilder sb4 = StringBuilderUtil.create("step3 ");
                    sb4.append(PreviewPlayer.currentTune.tuneList);
                    DebugLog2.debug(PreviewPlayer.LOG_TAG, sb4.toString());
                }
                // lastTune may be null here when no tune is current; the stack update below then
                // records nothing.
                this.playerScreen.lastTune = PreviewPlayer.currentTune;
                // Remembering this button lets the next ready step reset it if a different button
                // starts playing.
                this.playerScreen.imageView = this.playerScreen.playButton;
                // stateStack is static, so every PreviewPlayer shares it; it is created on first
                // use.
                if (PreviewPlayer.stateStack == null) {
                    PreviewPlayer.stateStack = new Stack<>();
                }
                if (this.playerScreen.lastTune == null) {
                    // No current tune, so there is no item to record.
                } else if (!PreviewPlayer.stateStack.empty()) {
                    // An item already on the stack is moved to the top instead of being pushed
                    // twice, and the size stays the same.
                    if (PreviewPlayer.stateStack.contains(this.playerScreen.lastTune.contentItem)) {
                        PreviewPlayer.stateStack.remove(this.playerScreen.lastTune.contentItem);
                        PreviewPlayer.stateStack.push(this.playerScreen.lastTune.contentItem);
                    } else if (PreviewPlayer.stateStack.size() == 20) {
                        PreviewPlayer.stateStack.remove(0);
                        PreviewPlayer.stateStack.push(this.playerScreen.lastTune.contentItem);
                    } else {
                        PreviewPlayer.stateStack.push(this.playerScreen.lastTune.contentItem);
                    }
                } else {
                    // An empty stack needs no check for duplicates or size.
                    PreviewPlayer.stateStack.push(this.playerScreen.lastTune.contentItem);
                }
            }
        }
        // Saved after all the checks so that the next callback sees this state as the previous
        // one; this happens for every state, including those that did nothing above.
        this.playerScreen.retries = playbackState;
    }

    @Override
    public void onAudioAttributesChanged(AudioAttributes audioAttributes) {
        // This override, and each other one that calls Player.Listener.super, only runs the
        // interface's default body and adds no behaviour of its own.
        Player.Listener.super.onAudioAttributesChanged(audioAttributes);
    }

    @Override
    public void onAudioSessionIdChanged(int audioSessionId) {
        Player.Listener.super.onAudioSessionIdChanged(audioSessionId);
    }

    @Override
    public void onAvailableCommandsChanged(Player.Commands availableCommands) {
        Player.Listener.super.onAvailableCommandsChanged(availableCommands);
    }

    @Override
    public void onCues(CueGroup cueGroup) {
        Player.Listener.super.onCues(cueGroup);
    }

    @Override
    public void onCues(List list) {
        Player.Listener.super.onCues(list);
    }

    @Override
    public void onDeviceInfoChanged(DeviceInfo deviceInfo) {
        Player.Listener.super.onDeviceInfoChanged(deviceInfo);
    }

    @Override
    public void onDeviceVolumeChanged(int volume, boolean muted) {
        Player.Listener.super.onDeviceVolumeChanged(volume, muted);
    }

    @Override
    public void onEvents(Player player, Player.Events events) {
        Player.Listener.super.onEvents(player, events);
    }

    /**
     * Left empty, like the onPositionDiscontinuity overload that takes positions,
     * onShuffleModeEnabledChanged, onTimelineChanged and onTracksChanged, so these events are
     * dropped.
     */
    @Override
    public void onIsLoadingChanged(boolean isLoading) {
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        Player.Listener.super.onIsPlayingChanged(isPlaying);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        Player.Listener.super.onLoadingChanged(isLoading);
    }

    @Override
    public void onMaxSeekToPreviousPositionChanged(long maxSeekToPreviousPositionMs) {
        Player.Listener.super.onMaxSeekToPreviousPositionChanged(maxSeekToPreviousPositionMs);
    }

    @Override
    public void onMediaItemTransition(MediaItem mediaItem, int reason) {
        Player.Listener.super.onMediaItemTransition(mediaItem, reason);
    }

    @Override
    public void onMediaMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onMediaMetadataChanged(mediaMetadata);
    }

    @Override
    public void onMetadata(Metadata metadata) {
        Player.Listener.super.onMetadata(metadata);
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady, int reason) {
        Player.Listener.super.onPlayWhenReadyChanged(playWhenReady, reason);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Player.Listener.super.onPlaybackParametersChanged(playbackParameters);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        Player.Listener.super.onPlaybackStateChanged(state);
    }

    @Override
    public void onPlaybackSuppressionReasonChanged(int playbackSuppressionReason) {
        Player.Listener.super.onPlaybackSuppressionReasonChanged(playbackSuppressionReason);
    }

    @Override
    public void onPlayerErrorChanged(PlaybackException error) {
        Player.Listener.super.onPlayerErrorChanged(error);
    }

    @Override
    public void onPlaylistMetadataChanged(MediaMetadata mediaMetadata) {
        Player.Listener.super.onPlaylistMetadataChanged(mediaMetadata);
    }

    @Override
    public void onPositionDiscontinuity(Player.PositionInfo oldPosition, Player.PositionInfo newPosition, int reason) {
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        Player.Listener.super.onPositionDiscontinuity(reason);
    }

    @Override
    public void onRenderedFirstFrame() {
        Player.Listener.super.onRenderedFirstFrame();
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        Player.Listener.super.onRepeatModeChanged(repeatMode);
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
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onSkipSilenceEnabledChanged(boolean skipSilenceEnabled) {
        Player.Listener.super.onSkipSilenceEnabledChanged(skipSilenceEnabled);
    }

    @Override
    public void onSurfaceSizeChanged(int width, int height) {
        Player.Listener.super.onSurfaceSizeChanged(width, height);
    }

    @Override
    public void onTimelineChanged(Timeline timeline, int reason) {
    }

    @Override
    public void onTrackSelectionParametersChanged(TrackSelectionParameters parameters) {
        Player.Listener.super.onTrackSelectionParametersChanged(parameters);
    }

    @Override
    public void onTracksChanged(Tracks tracks) {
    }

    @Override
    public void onVideoSizeChanged(VideoSize videoSize) {
        Player.Listener.super.onVideoSizeChanged(videoSize);
    }

    @Override
    public void onVolumeChanged(float volume) {
        Player.Listener.super.onVolumeChanged(volume);
    }
}
