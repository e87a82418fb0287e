/*
 * Drives the SDK's AppPlayerController and PlayerQueue on the signage device. Each step is checked
 * through assertPlays, which waits until a song is both current and streaming from its own media.
 * The first test walks through next, previous, inserting albums, seeking and clearing. The second
 * test checks that the queue wraps at both ends, that loopOne holds the song, and that a shuffle
 * order visits every song once before coming back round.
 */
package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.galsavik.media.androidsdk.player.SaavnAudioService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.deeplink.JioSaavnSdk;
import app.ui.Album;
import app.ui.AppPlayerController;
import app.ui.PlayerActions;
import app.ui.PlayerQueue;

/** The music SDK's player and queue on the signage host, and the queue's repeat and shuffle rules. */
@RunWith(RobolectricTestRunner.class)
public class MusicQueueTest extends DeviceWithMusic {

    @Test
    public void nextPreviousPlayNextAddToQueueSeekAndClear() {
        play("/playlist/calm-mornings/PL1", "S1", "S6", "S2", "S3");
        AppPlayerController player = AppPlayerController.getInstance();
        // From S1, next plays S6, and previous then goes back to S1.
        player.playNext();
        assertPlays("S6");
        player.playPrevious();
        assertPlays("S1");
        // the song menu's "Play Next" and "Add to Queue" of an album
        new Album("AL2", "Paper Atlas", "", "", "", "").loadAndPlay(device.app, 7);
        // With 7, AL2's songs S3 and S4 land right after the playing S1, and the rest of the
        // playlist follows.
        assertTrue(device.runUntil(10_000, () -> queue().equals(List.of("S1", "S3", "S4", "S6", "S2", "S3"))));
        // With 2, AL3's S5 and S6 are added at the end, so S3 and S6 now each appear twice in the
        // queue.
        new Album("AL3", "City After Dark", "", "", "", "").loadAndPlay(device.app, 2);
        assertTrue(device.runUntil(10_000, () -> queue().equals(List.of("S1", "S3", "S4", "S6", "S2", "S3", "S5", "S6"))));
        // a song added to the queue keeps the album it was added from
        assertEquals("album", PlayerQueue.getInstance().getSongsCopy().get(6).getReferralType());
        // The song after S1 is now the inserted S3.
        player.playNext();
        assertPlays("S3");
        // the player screen's seek bar
        Intent seek = new Intent(PlayerActions.mediaSeekAction).setClass(device.app, SaavnAudioService.class).putExtra("seek_position", 1000);
        // The seek reaches the audio service as an intent carrying a position of 1000.
        AppPlayerController.mediaServiceBinder.startService(device.app, SaavnAudioService.class, seek);
        device.run(100);
        // The check is for at least 1000, because playback keeps running after the seek.
        assertTrue(player.getPosition() >= 1000);

        PlayerQueue.getInstance().clearQueue();
        device.run(500);
        assertEquals(List.of(), queue());
        assertNull(JioSaavnSdk.getPlayerInfo());
    }

    @Test
    public void signageQueuesRepeatAllAndRepeatOneAndShuffleOnceAround() {
        play("/playlist/calm-mornings/PL1", "S1", "S6", "S2", "S3");
        AppPlayerController player = AppPlayerController.getInstance();
        PlayerQueue queue = PlayerQueue.getInstance();
        // Previous on the first song wraps round to the last, S3, and next on the last wraps back
        // to S1.
        player.playPrevious();
        assertPlays("S3");
        player.playNext();
        assertPlays("S1");

        // With loopOne set, S1 is still the song playing after 2500 more of running.
        queue.loopOne = true;
        device.run(2500);
        assertPlays("S1");
        queue.loopOne = false;

        queue.shuffle = true;
        // shuffleOrder holds queue indexes, and index 0, the song playing, must come first.
        queue.shuffleQueue();
        assertEquals("the song that plays comes first", 0, (int) queue.shuffleOrder.get(0));
        List<String> played = new ArrayList<>();
        // Each next follows shuffleOrder, so step i plays the song at order position (i + 1) % 4.
        // The fourth step reaches position 0, which is S1 again.
        for (int i = 0; i < 4; i++) {
            player.playNext();
            String next = queue().get(queue.shuffleOrder.get((i + 1) % 4));
            assertPlays(next);
            played.add(next);
        }
        assertEquals("S1", played.get(3));
        // The four plays cover every song in the queue.
        assertEquals(new HashSet<>(queue()), new HashSet<>(played));
        // a song before the one that plays leaves the shuffled queue: the one that plays stays current
        player.playNext();
        String current = playing();
        assertTrue(queue().indexOf(current) > 0);
        // Removing the first song shifts the queue's indexes, yet the current song must stay the
        // same.
        queue.removeSong(queue.songs.get(0));
        assertEquals(current, playing());
    }

    /** Runs until the song plays, from its own stream. */
    private void assertPlays(String songId) {
        // The mediaType check ties the playing stream to the song's own path segment, for example
        // /S6/, and not only to its id in the queue.
        assertTrue(songId + " plays, not " + playing(), device.runUntil(10_000, () -> songId.equals(playing())
                && AppPlayerController.getInstance().isPlaying2()
                && AppPlayerController.getInstance().audioHelper.mediaType.contains("/" + songId + "/")));
    }
}
