/*
 * Checks that the music SDK's player answers controls from outside its screens. These are the
 * foreground service's media notification, media-button broadcasts, the noisy-audio and
 * headset-unplug broadcasts, and audio focus changes. Each test starts playlist PL1 through
 * play(). It then polls isPlaying2 and the current song id with device.runUntil, since each
 * control is handled asynchronously. The helpers find a notification action by its title, send key
 * down and up pairs, and read the player from its singleton and the notification from the
 * service's shadow.
 */
package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.ui.AppPlayerController;
import app.ui.PlayerQueue;

/** The music SDK's player outside its screens: the media notification, media buttons, headset and noisy audio, audio focus. */
@RunWith(RobolectricTestRunner.class)
public class MusicControlsTest extends DeviceWithMusic {

    @Test
    public void theMediaNotificationShowsTheSongAndItsButtonsControlThePlayer() throws Exception {
        play("/playlist/calm-mornings/PL1", "S1", "S6", "S2", "S3");
        pressNotification("Pause");
        assertTrue("paused", device.runUntil(5_000, () -> !player().isPlaying2()));
        // While paused, the notification title still matches the current song's title.
        assertEquals(PlayerQueue.getInstance().getCurrentSong().getTitle2(), notification().extras.getString(Notification.EXTRA_TITLE));
        pressNotification("Play");
        assertTrue("plays again", device.runUntil(5_000, () -> player().isPlaying2()));
        // Recorded so the Next check can see that a different song is playing.
        String before = playing();
        pressNotification("Next");
        assertTrue("the next song plays", device.runUntil(5_000, () -> !before.equals(playing()) && player().isPlaying2()));
    }

    @Test
    public void mediaButtonsHeadsetAndNoisyAudioControlThePlayer() throws Exception {
        play("/playlist/calm-mornings/PL1", "S1", "S6", "S2", "S3");
        mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue("a headset press pauses", device.runUntil(5_000, () -> !player().isPlaying2()));
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue("and plays again", device.runUntil(5_000, () -> player().isPlaying2()));
        String before = playing();
        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertTrue("next", device.runUntil(5_000, () -> !before.equals(playing()) && player().isPlaying2()));

        // The package is set so the broadcast is delivered only to the app's own receivers.
        device.app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY).setPackage(device.app.getPackageName()));
        assertTrue("noisy audio pauses", device.runUntil(5_000, () -> !player().isPlaying2()));
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(device.runUntil(5_000, () -> player().isPlaying2()));
        // A state of 0 reports the headset as unplugged.
        device.app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertTrue("unplugging the headset pauses", device.runUntil(5_000, () -> !player().isPlaying2()));
    }

    @Test
    public void losingAudioFocusPausesAndRegainingItResumes() {
        play("/playlist/calm-mornings/PL1", "S1", "S6", "S2", "S3");
        // The listener the player passed with its last focus request, called directly to change
        // focus.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(device.app.getSystemService(AudioManager.class)).getLastAudioFocusRequest().listener;
        // A transient loss, as during a call, must pause.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue("a call takes the focus: paused", device.runUntil(5_000, () -> !player().isPlaying2()));
        String paused = playing();
        // After 2.5 seconds the same song is current, so the pause held without skipping.
        device.run(2500);
        assertEquals(paused, playing());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue("the focus is back: playing", device.runUntil(5_000, () -> player().isPlaying2()));
    }

    private static AppPlayerController player() {
        return AppPlayerController.getInstance();
    }

    private static Notification notification() {
        // The music service's last foreground notification carries the media actions.
        return shadowOf(SignageStart.musicService()).getLastForegroundNotification();
    }

    private static void pressNotification(String title) throws Exception {
        for (Notification.Action action : notification().actions) {
            // contentEquals compares the String label with the action's CharSequence title.
            if (title.contentEquals(action.title)) {
                action.actionIntent.send();
                return;
            }
        }
        // A missing button fails the test instead of passing silently.
        throw new AssertionError("no " + title + " button");
    }

    private void mediaButton(int keyCode) {
        // A press is a down then an up KeyEvent, each sent as its own media-button broadcast to
        // the app's package.
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            device.app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).setPackage(device.app.getPackageName())
                    .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode)));
        }
    }
}
