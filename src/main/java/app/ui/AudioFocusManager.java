/*
 * Ducks, pauses and resumes either the ad player or the main player controller as system audio
 * focus changes, and gives up focus on a permanent loss. One shared instance acts as the focus
 * listener. Three static volatile fields carry state from one callback to the next: whether a
 * focus loss paused playback, whether focus is currently lost, and the previous focus change. A
 * gain resumes only what a loss paused, and a gain that directly follows a permanent loss is
 * ignored.
 */
package app.ui;

import android.content.Context;
import android.media.AudioManager;
import app.deeplink.JioSaavnSdk;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Obtained once in the constructor and used to abandon focus, with this object as the
     * listener.
     */
    public AudioManager audioManager;
    public static AudioFocusManager instance;
    /**
     * Set only when a focus loss paused the ad or main player, and cleared when a gain resumes it,
     * so a track paused by the user is not restarted.
     */
    public volatile static Boolean pausedAfterLosingFocus = false;
    /**
     * Stays true from any loss until a gain gets past the early return in the gain case.
     */
    public volatile static Boolean focusLost = false;
    /**
     * Written after the switch, so the gain case compares against the change before it.
     */
    public volatile static int lastFocusChange = -1;

    /**
     * A null context falls back to the non-UI application context.
     */
    public AudioFocusManager(Context context) {
        this.audioManager = (AudioManager) (context == null ? JioSaavnSdk.getNonUiAppContext() : context).getSystemService(Context.AUDIO_SERVICE);
    }

    /**
     * Creates the shared instance lazily; only the first call's context is used.
     */
    public static AudioFocusManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioFocusManager(context);
        }
        return instance;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        try {
            DebugLog2.debug("JSAudioFocus", "on focus change request focus, player  playerState : " + PlayerStates.playerStateNameOrNull(AppPlayerController.getInstance().getPlayerState()) + " pausedAfterLosingFocus " + pausedAfterLosingFocus + " focusChange: " + focusChange);
            if (AppPlayerController.getInstance() == null) {
                return;
            }
            switch (focusChange) {
                // -3 is AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: when bit 1 of the player state is set,
                // the volume drops to 0.1 instead of pausing, and the gain case restores 1.0.
                case -3:
                    DebugLog2.info("", "========== AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK =========");
                    DebugLog2.info("onAudioFocusChange", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:");
                    DebugLog2.debug("JSAudioFocus", "audio focus loss transient can duck");
                    if (BitUtils.hasFlag(AppPlayerController.getInstance().getPlayerState(), 1)) {
                        AppPlayerController.getInstance().setVolume(0.1f);
                    }
                    focusLost = Boolean.TRUE;
                    break;
                // -2 is AUDIOFOCUS_LOSS_TRANSIENT: a playing ad takes precedence, so only one of
                // the two players is paused and marked for resuming on gain.
                case -2:
                    DebugLog2.info("", "========== AUDIOFOCUS_LOSS_TRNSIENT =========");
                    DebugLog2.debug("JSAudioFocus", "audio focus loss transient");
                    DebugLog2.info("onAudioFocusChange", "AudioManager.AUDIOFOCUS_LOSS_TRANSIENT");
                    if (AdAudioPlayer.adPlaying) {
                        DebugLog2.info("ExoPlayer", "calling ad player pause since AUDIOFOCUS_LOSS");
                        pausedAfterLosingFocus = Boolean.TRUE;
                        if (!(AdAudioPlayer.instance == null || !AdAudioPlayer.adPlaying)) {
                            AdAudioPlayer.getInstance().pause();
                        }
                    } else if (BitUtils.hasFlag(AppPlayerController.getInstance().getPlayerState(), 1)) {
                        AppPlayerController.getInstance().pause();
                        pausedAfterLosingFocus = Boolean.TRUE;
                    }
                    focusLost = Boolean.TRUE;
                    break;
                // -1 is AUDIOFOCUS_LOSS: pauses as in the transient case, then abandons focus; a
                // failure there is swallowed, so focusLost is still set.
                case -1:
                    DebugLog2.debug("JSAudioFocus", "audio focus lost");
                    if (AdAudioPlayer.adPlaying) {
                        DebugLog2.info("ExoPlayer", "calling ad player pause since AUDIOFOCUS_LOSS");
                        pausedAfterLosingFocus = Boolean.TRUE;
                        if (!(AdAudioPlayer.instance == null || !AdAudioPlayer.adPlaying)) {
                            AdAudioPlayer.getInstance().pause();
                        }
                    } else if (AppPlayerController.getInstance() != null && BitUtils.hasFlag(AppPlayerController.getInstance().getPlayerState(), 1)) {
                        DebugLog2.info("ExoPlayer", "calling SMP.pause since AUDIOFOCUS_LOSS");
                        DebugLog2.info("onAudioFocusChange", "AudioManager.AUDIOFOCUS_LOSS->if(SaavnMediaPlayer.getPlayer() != null && SaavnMediaPlayer.getPlayer().isPlaying()){ pause");
                        pausedAfterLosingFocus = true;
                        AppPlayerController.getInstance().pause();
                    }
                    try {
                        AudioFocusManager.getInstance(JioSaavnSdk.getNonUiAppContext()).abandonFocus("otherAppGainFocus");
                    } catch (Exception ex) {

                    }
                    focusLost = true;
                    break;
                case 1:
                    DebugLog2.debug("JSAudioFocus", "audio focus gained : ");
                    // A gain after a permanent loss returns here with no resume and no volume
                    // reset, and it skips the lastFocusChange write. The sequence -1, 1 is
                    // therefore ignored, while -2, 1 resumes playback.
                    if (focusLost && lastFocusChange!=AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK && lastFocusChange!=AudioManager.AUDIOFOCUS_LOSS_TRANSIENT){
                        return;
                    }
                    // The ad resumes only if it is still the active player; otherwise the main
                    // player restarts only when its state is 5 and this listener paused it.
                    if (AdAudioPlayer.adPlaying && pausedAfterLosingFocus) {
                        DebugLog2.info("ExoPlayer", "calling ad player pause since AUDIOFOCUS_LOSS");
                        pausedAfterLosingFocus = false;
                        if (!(AdAudioPlayer.instance == null || !AdAudioPlayer.adPlaying)) {
                            AdAudioPlayer.getInstance().resume();
                        }
                    } else if (AppPlayerController.getInstance().getPlayerState() == 5 && pausedAfterLosingFocus) {
                        DebugLog2.info("onAudioFocusChange", "AudioManager.AUDIOFOCUS_GAIN->if (!player.isPlaying() && !SaavnMediaPlayer.isUserPause() && pausedAfterLosingFocus) {start playing");
                        AppPlayerController.getInstance().play();
                        pausedAfterLosingFocus = false;
                    }
                    focusLost = Boolean.FALSE;
                    // Undoes a duck from case -3 on every gain that reaches here.
                    AppPlayerController.getInstance().setVolume(1.0f);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Also runs after a caught exception, but the returns inside the try skip it.
        lastFocusChange = focusChange;
    }

    /**
     * Returns true only when the system answers AUDIOFOCUS_REQUEST_GRANTED; the tag is only
     * logged.
     */
    public boolean abandonFocus(String tag) {
        DebugLog2.debug("JSAudioFocus", "abandon focus");
        DebugLog2.info("abandonFocus", tag);
        if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == this.audioManager.abandonAudioFocus(this)) {
            return true;
        }
        return false;
    }
}
