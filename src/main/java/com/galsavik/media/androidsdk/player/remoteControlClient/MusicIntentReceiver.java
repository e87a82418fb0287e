/*
 * Turns system broadcasts about audio becoming noisy and media-button presses into explicit
 * intents that start SaavnAudioService with a PlayerActions action. Headset-hook and play/pause
 * presses are counted in the static clickCount. The first press schedules a check 500 ms later
 * that toggles playback only if no second press came in. A second press within that window skips
 * straight to a "next" action and resets the count. Each startService call sits in a try block, so
 * a thrown exception stays inside onReceive and is at most logged.
 */
package com.galsavik.media.androidsdk.player.remoteControlClient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.Toast;

import com.galsavik.media.androidsdk.player.SaavnAudioService;

import app.ui.AppPlayerController;
import app.ui.DebugLog2;
import app.ui.PlayerActions;

public class MusicIntentReceiver extends BroadcastReceiver {

    /**
     * Static so the count carries over from one onReceive call to the next, even across receiver
     * instances; it is reset to 0 by the delayed runnable or by a second press.
     */
    public static long clickCount = 0;


    @Override
    public void onReceive(final Context context, Intent intent) {

        // Without an action there is nothing to dispatch on, so the broadcast is dropped.
        if (intent == null || intent.getAction() == null) {
            DebugLog2.debug("MusicIntentReceiver", "Returning Headphones intent");
            return;
        }
        DebugLog2.debug("MusicIntentReceiver", "INTENT MUSIC INTENT RECEIVER:" + intent.toString());

        DebugLog2.debug("MusicIntentReceiver", "Headphones intent");
        // Noisy means audio output is about to fall back to the speaker, such as when headphones
        // are unplugged; the service receives audioNoisyAction to react.
        if (intent.getAction().equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {

            DebugLog2.debug("MusicIntentReceiver", "Headphones Disconnected toast");
            Toast.makeText(context, "Headphones disconnected.", Toast.LENGTH_SHORT).show();
            try {

                Intent i = new Intent(PlayerActions.audioNoisyAction);
                i.setClass(context, SaavnAudioService.class);
                DebugLog2.info("MusicIntentReceiver", "calling startService from MusicIntentReceiver if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {");
                context.startService(i);
            } catch (Exception e) {
                DebugLog2.info("MusicIntentReceiver", "crash calling startService from MusicIntentReceiver if (intent.getAction().equals(android.media.AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {");
            }
        } else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {
            // A media-button broadcast carries its KeyEvent in the extras, so without extras there
            // is no key to handle.
            if (intent.getExtras() == null) {
                return;
            }

            KeyEvent keyEvent = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            DebugLog2.debug("MusicIntentReceiver", "Headphons keyEvent: " + keyEvent);
            if (keyEvent == null) {
                return;
            }

            // Only key-up counts, so each physical press is handled once rather than on both down
            // and up.
            if (keyEvent.getAction() != KeyEvent.ACTION_UP)
                return;

            int d = keyEvent.getKeyCode();
            if (d == KeyEvent.KEYCODE_HEADSETHOOK || d == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                clickCount++;

                // The handler is bound to the looper of the thread running onReceive, so the
                // delayed check runs back on that thread.
                final Handler handler = new Handler();
                // A single click toggles playback once no second click arrives within the delay
                Runnable r = new Runnable() {
                    @Override
                    public void run() {

                        // With one press the count is still 1 after 500 ms, so playback toggles.
                        // With two presses the second one has already reset the count to 0, so
                        // this check does nothing.
                        if (clickCount == 1) {
                            try {

                                Intent i = new Intent(PlayerActions.togglePlaybackAction);
                                i.setClass(context, SaavnAudioService.class);
                                DebugLog2.info("MusicIntentReceiver", "calling startService from MusicIntentReceiver else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {");
                                context.startService(i);
                            } catch (Exception e) {
                                DebugLog2.info("MusicIntentReceiver", "crash calling startService from MusicIntentReceiver else if (intent.getAction().equals(Intent.ACTION_MEDIA_BUTTON)) {");
                            }
                        }
                        // Reset after every check, so the next press starts a fresh click
                        // sequence.
                        clickCount = 0;

                    }
                };
                // Only the first press schedules the delayed check; the second acts immediately
                // instead of waiting.
                if (clickCount == 1){
                    handler.postDelayed(r, 500);
                }else if (clickCount == 2) {
                    clickCount = 0;

                    try {
                        Intent i = null;
                        // A playState of 1 selects the radio next action; any other value uses the
                        // external next action.
                        if (AppPlayerController.getInstance().playState == 1) {

                            i = new Intent(PlayerActions.radioNextAction);
                            i.setClass(context, SaavnAudioService.class);
                        } else {

                            i = new Intent(PlayerActions.externalNextAction);
                            i.setClass(context, SaavnAudioService.class);
                            DebugLog2.info("MusicIntentReceiver", "calling startService from MusicIntentReceiver  } else if (d == 2) {");
                        }
                        context.startService(i);
                    } catch (Exception e) {

                    }
                }
            } else if (d == KeyEvent.KEYCODE_MEDIA_NEXT) {
                // The dedicated next key makes the same playState choice as a double press.
                if (AppPlayerController.getInstance().playState == 1) {
                    try {

                        Intent i = new Intent(PlayerActions.radioNextAction);
                        i.setClass(context, SaavnAudioService.class);
                        DebugLog2.info("MusicIntentReceiver", "calling startService from MusicIntentReceiver  KeyEvent.KEYCODE_MEDIA_NEXT:");
                        context.startService(i);
                    } catch (Exception e) {
                        DebugLog2.info("MusicIntentReceiver", "crash calling startService from MusicIntentReceiver  KeyEvent.KEYCODE_MEDIA_NEXT:");
                    }
                } else {
                    try {

                        Intent i = new Intent(PlayerActions.externalNextAction);
                        i.setClass(context, SaavnAudioService.class);
                        DebugLog2.info("MusicIntentReceiver", "calling startService from MusicIntentReceiver  KeyEvent.KEYCODE_MEDIA_NEXT: ka else");
                        context.startService(i);
                    } catch (Exception e) {
                        DebugLog2.info("MusicIntentReceiver", "crash calling startService from MusicIntentReceiver  KeyEvent.KEYCODE_MEDIA_NEXT: ka else");
                    }
                }
            } else if (d == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                // Previous, play and pause map directly to one service action each; any other key
                // code is ignored.
                try {

                    Intent i = new Intent(PlayerActions.externalPrevAction);
                    i.setClass(context, SaavnAudioService.class);
                    DebugLog2.info("MusicIntentReceiver", "calling startService from MusicIntentReceiver  KEYCODE_MEDIA_PREVIOUS");
                    context.startService(i);
                } catch (Exception e) {
                    DebugLog2.info("MusicIntentReceiver", "crash calling startService from MusicIntentReceiver  KEYCODE_MEDIA_PREVIOUS");
                }
            } else if (d == KeyEvent.KEYCODE_MEDIA_PLAY) {
                try {

                    Intent i = new Intent(PlayerActions.mediaPlayAction);
                    i.setClass(context, SaavnAudioService.class);
                    DebugLog2.info("MusicIntentReceiver", "calling startService from MusicIntentReceiver  KEYCODE_MEDIA_PLAY");
                    context.startService(i);
                } catch (Exception e) {
                    DebugLog2.info("MusicIntentReceiver", "crash calling startService from MusicIntentReceiver  KEYCODE_MEDIA_PLAY");
                }
            } else if (d == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                try {

                    Intent i = new Intent(PlayerActions.mediaPauseAction);
                    DebugLog2.info("MusicIntentReceiver", "calling startService from MusicIntentReceiver  ACTION_MEDIA_PAUSE");
                    i.setClass(context, SaavnAudioService.class);
                    context.startService(i);
                } catch (Exception e) {
                    DebugLog2.info("MusicIntentReceiver", "crash calling startService from MusicIntentReceiver  ACTION_MEDIA_PAUSE");
                }
            }
        }
    }


}
