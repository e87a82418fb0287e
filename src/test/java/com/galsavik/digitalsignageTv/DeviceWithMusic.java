package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertTrue;

import org.junit.Before;

import java.util.ArrayList;
import java.util.List;

import app.deeplink.JioSaavnSdk;
import app.ui.AppPlayerController;
import app.ui.Media;
import app.ui.PlayerQueue;
import music.MusicStandIn;

/**
 * A display logged in with the portal stand-in on the carrier's network of the music stand-in's
 * listener1: its viewer has started the music SDK, which has logged in. play hands the SDK a link
 * of the music stand-in as a signage host does (JioSaavnSdk.playMedia).
 */
public abstract class DeviceWithMusic extends DeviceWithPortal {

    protected MusicStandIn music;

    @Before
    public void startMusic() throws Exception {
        music = SignageStart.music();
        music.missingMedia.clear();
        device.withMusicOf("listener1");
        loginAs("1001");
        assertTrue("the music SDK logs in", device.runUntil(30_000, JioSaavnSdk::isLoggedIn));
    }

    /** Plays the stand-in's link (e.g. "/playlist/calm-mornings/PL1") until the queue holds the songs named and plays. */
    protected void play(String link, String... songIds) {
        JioSaavnSdk.playMedia(music.serverUrl() + link, null);
        assertTrue(link + " plays " + List.of(songIds), device.runUntil(30_000, () ->
                queue().equals(List.of(songIds)) && AppPlayerController.getInstance().isPlaying2()));
    }

    /** The ids of the songs in the play queue. */
    protected static List<String> queue() {
        List<String> ids = new ArrayList<>();
        for (Media song : PlayerQueue.getInstance().getSongsCopy()) {
            ids.add(song.getId2());
        }
        return ids;
    }

    /** The id of the song that plays (a queue's or a radio station's), or null. */
    protected static String playing() {
        Media song = PlayerQueue.getInstance().getCurrentSong();
        return song == null ? null : song.getId2();
    }
}
