/*
 * Pauses the ad audio player when Android takes audio focus away and records focus state for later
 * gains. All focus state lives in static volatile fields, so every handler instance and any other
 * reader share one focusLost, pausedAfterLosingFocus and lastFocusChange. requestFocus clears
 * focusLost and registers this object. The platform then calls onAudioFocusChange for each change,
 * and lastFocusChange lets a later gain tell a transient loss from a permanent one.
 */
package app.ui;

import android.content.Context;
import android.media.AudioManager;

import app.deeplink.JioSaavnSdk;

public class AudioFocusHandler implements AudioManager.OnAudioFocusChangeListener {

    /**
     * Shared handler used only to abandon focus on a permanent loss; it is created there from
     * AdManager.applicationContext when still null.
     */
    public static AudioFocusHandler instance;
    /**
     * Set when a focus loss paused the ad player; a gain clears it only while the player's state
     * is 5.
     */
    public static volatile Boolean pausedAfterLosingFocus = false;
    public static volatile Boolean focusLost = false;
    /**
     * Starts at -1 and is written at the end of onAudioFocusChange, but the early returns skip
     * that write. So after LOSS then GAIN it still holds AUDIOFOCUS_LOSS.
     */
    public static volatile int lastFocusChange = -1;
    public AudioManager audioManager= null;

    public AudioFocusHandler(Context context) {
        // A null context falls back to the non-UI application context, which must already be set
        // up.
        if (context == null) {
            context = JioSaavnSdk.getNonUiAppContext();
        }
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void requestFocus() {
        // Cleared first so that a previous loss does not make the next GAIN callback return early.
        focusLost = Boolean.FALSE;
        audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        try {
            DebugLog.logDebug("JSAdsAudioFocus", "on focus change request focus, player  playerState : " + PlayerState.stateName(AdAudioPlayer.getInstance().state) + " pausedAfterLosingFocus " + pausedAfterLosingFocus + " focusChange: " + focusChange);
            if (AdAudioPlayer.getInstance() == null) {
                return;
            }

            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_LOSS:
                    DebugLog.logDebug("JSAdsAudioFocus", "audio focus lost");
                    try {
                        // The flag is set before pause(), so it is already true if pause() throws.
                        if (AdAudioPlayer.getInstance() != null && AdAudioPlayer.adPlaying && BitUtils.matches(AdAudioPlayer.getInstance().state, 1)) {
                            DebugLog.logInfo("ExoPlayer", "calling SMP.pause since AUDIOFOCUS_LOSS");
                            pausedAfterLosingFocus = true;
                            AdAudioPlayer.getInstance().pause();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        Context context = AdManager.applicationContext;
                        // Focus is abandoned through the shared instance, which need not be this
                        // object; any failure here is ignored.
                        if (instance == null) {
                            instance = new AudioFocusHandler(context);
                        }
                        AudioFocusHandler handler = instance;
                        DebugLog.logDebug("JSAdsAudioFocus", "abandon focus");
                        handler.audioManager.abandonAudioFocus(handler);
                    } catch (Exception e) {

                    }
                    focusLost = true;
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    DebugLog.logDebug("JSAdsAudioFocus", "audio focus gained : ");
                    // After a loss, a gain is acted on only if the previous change was transient.
                    // For example, TRANSIENT then GAIN clears focusLost, while LOSS then GAIN
                    // returns and leaves it true.
                    if (focusLost && lastFocusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT && lastFocusChange != AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                        return;
                    }
                    if (AdAudioPlayer.getInstance().state == 5 && pausedAfterLosingFocus) {
                        pausedAfterLosingFocus = false;
                    }
                    focusLost = false;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    DebugLog.logInfo("", "========== AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK =========");
                    DebugLog.logDebug("JSAdsAudioFocus", "audio focus loss transient can duck");
                    try {
                        // Unlike the other loss cases, this one does not check
                        // AdAudioPlayer.adPlaying, so it pauses on the state check alone instead
                        // of ducking.
                        if (BitUtils.matches(AdAudioPlayer.getInstance().state, 1)) {
                            AdAudioPlayer.getInstance().pause();
                            pausedAfterLosingFocus = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    focusLost = true;
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    DebugLog.logInfo("", "========== AUDIOFOCUS_LOSS_TRNSIENT =========");
                    DebugLog.logDebug("JSAdsAudioFocus", "audio focus loss transient");
                    try {
                        if (AdAudioPlayer.adPlaying && BitUtils.matches(AdAudioPlayer.getInstance().state, 1)) {
                            AdAudioPlayer.getInstance().pause();
                            pausedAfterLosingFocus = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    focusLost = true;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs even after a caught exception, so the next GAIN compares against this change.
        lastFocusChange = focusChange;
    }

}
