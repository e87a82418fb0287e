/*
 * Plays music links on the signage device and checks the player, the offline download cache and
 * the host's teardown. The inherited play starts a link with the song ids it should queue. The
 * tests then read the SDK's player info, PlayerQueue through queue(), and the ExoPlayer downloads
 * through cached(). Loss of network is simulated by clearing the shadow ConnectivityManager's
 * active network. mediaFetched counts the recorded requests under /audio/, so a test can show that
 * nothing was fetched while offline.
 */
package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.offline.Download;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.deeplink.JioSaavnSdk;
import app.ui.AppPlayerController;
import app.ui.OfflineUtil;
import music.MusicStandIn;

/** The music SDK's signage playback: links played online, the encrypted offline cache, the host's teardown. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlaybackTest extends DeviceWithMusic {

    @Test
    public void playMediaPlaysAnAlbumLinkAndTheHostEndsIt() throws Exception {
        // play takes the link path and the song ids it should queue, here the two songs of AL1.
        play("/album/first-light/AL1", "S1", "S2");
        JSONObject info = JioSaavnSdk.getPlayerInfo();
        assertEquals("Morning Tide", info.getString("title"));
        assertEquals("First Light", info.getString("subtitle"));
        // S2 becoming current shows that the queue moves past the first song on its own.
        assertTrue("the album plays on", device.runUntil(10_000, () -> "S2".equals(playing())));

        // Tearing down the signage side must empty the queue, clear the player info and leave the
        // SDK uninitialised.
        JioSaavnSdk.onSignageDestroy();
        assertEquals(List.of(), queue());
        assertNull(JioSaavnSdk.getPlayerInfo());
        assertFalse(JioSaavnSdk.isInitialized());
    }

    @Test
    public void withoutNetworkTheCachedSongsPlay() throws Exception {
        play("/playlist/calm-mornings/PL1", "S1", "S6", "S2", "S3");
        // A download counts only once it has completed, and all four of the playlist's songs must
        // finish within the 20 000 limit.
        assertTrue("the songs are downloaded", device.runUntil(20_000, () -> cached().size() == 4));
        List<Path> files;
        // try-with-resources closes the stream that Files.walk opens over the cache directory.
        try (Stream<Path> walk = Files.walk(new File(OfflineUtil.cacheDir, "MediaSdkCache").toPath())) {
            // One .exo cache file is expected per song.
            files = walk.filter(path -> path.toString().endsWith(".exo")).collect(Collectors.toList());
        }
        assertEquals(4, files.size());
        for (Path file : files) {
            // ISO-8859-1 maps each byte to one char, so the search for the MP4 box type ftyp sees
            // the raw bytes. Finding that box would mean the audio was stored readable.
            assertFalse(file + " is encrypted", new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("ftyp"));
        }

        ConnectivityManager connectivity = device.app.getSystemService(ConnectivityManager.class);
        // A null active network is how the shadow reports that there is no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // The number of audio fetches made before going offline is the baseline for the check
        // below.
        int fetched = mediaFetched();
        // Asking for a different album while offline must fall back to the cached songs. The queue
        // is therefore compared, as a sorted set, with the playlist's four ids.
        JioSaavnSdk.playMedia(music.serverUrl() + "/album/paper-atlas/AL2", null);
        assertTrue("the cached songs play", device.runUntil(10_000, () ->
                new TreeSet<>(queue()).equals(Set.of("S1", "S2", "S3", "S6")) && AppPlayerController.getInstance().isPlaying2()));
        // Two more seconds give any stray fetch time to show up in the count.
        device.run(2000);
        assertEquals("media fetched without a network", fetched, mediaFetched());

        // the SDK pauses a song that plays, but a next song still being prepared starts once ready: clear at a song's start
        assertTrue(device.runUntil(10_000, () -> {
            // isPlaying together with a position under 500 ms means that a song has only just
            // started.
            Player player = SignageStart.musicService().playerController.player;
            return player != null && player.isPlaying() && player.getCurrentPosition() < 500;
        }));
        JioSaavnSdk.clearSignageCache();
        assertTrue("the cache is emptied", device.runUntil(10_000, () -> cached().isEmpty()));
        // Clearing the cache also leaves playback stopped.
        assertFalse(AppPlayerController.getInstance().isPlaying2());
    }

    @Test
    public void whenTheCacheIsFullTheSongsOfAnEarlierListMakeRoom() throws Exception {
        play("/playlist/calm-mornings/PL1", "S1", "S6", "S2", "S3");
        assertTrue("the songs are downloaded", device.runUntil(20_000, () -> cached().size() == 4));
        // the host has no free megabyte left
        JioSaavnSdk.initWithParams(viewer(), viewer(), false, new JSONObject().put("customer_name", "Lobby")
                .put("free_memory", "0").put("application_id", device.app.getPackageName()));
        // The new album's two songs need room, so the playlist's downloads are removed. S6 belongs
        // to both lists and stays.
        play("/album/city-after-dark/AL3", "S5", "S6");
        // The set must be exactly S5 and S6, so S1, S2 and S3 are gone. On a failure the message
        // shows what was left.
        assertTrue("only the album's songs stay, not " + cached(), device.runUntil(20_000, () -> cached().equals(Set.of("S5", "S6"))));
    }

    @Test
    public void aSongWhoseDownloadFailsPlaysOnceARetryHasIt() {
        // Requests for S6's audio path are answered as missing until the set is cleared.
        music.missingMedia.add("/audio/S6/tone-c_96.mp4");
        play("/playlist/calm-mornings/PL1", "S1", "S6", "S2", "S3");
        // S1 plays first and ends, and S6 then becomes the current song even though its download
        // cannot complete.
        assertTrue("S1 ends and S6 waits for its download", device.runUntil(10_000, () -> "S6".equals(playing())));
        music.missingMedia.clear();
        // The TreeSet records every song id that is current at any point during the wait.
        Set<String> played = new TreeSet<>();
        assertTrue("S6 plays", device.runUntil(15_000, () -> {
            played.add(playing());
            return "S6".equals(playing()) && AppPlayerController.getInstance().isPlaying2()
                    && AppPlayerController.getInstance().audioHelper.mediaType.contains("/S6/");
        }));
        // Only S6 was ever seen, so the player neither skipped it nor went back to S1.
        assertEquals("once downloaded, the waiting song plays, not the first", Set.of("S6"), played);
    }

    /** The ids of the songs downloaded into the cache. */
    static Set<String> cached() {
        // Keeps the ids of the tracker's downloads that are in STATE_COMPLETED and leaves out
        // those in any other state. The TreeSet returns them sorted.
        Set<String> ids = new TreeSet<>();
        for (Download download : OfflineUtil.downloadTracker.downloads.values()) {
            if (download.state == Download.STATE_COMPLETED) {
                ids.add(download.request.id);
            }
        }
        return ids;
    }

    /**
     * Each recorded request whose path starts with /audio/ counts as one media fetch.
     */
    private int mediaFetched() {
        int count = 0;
        for (MusicStandIn.Received received : music.received()) {
            count += received.path.startsWith("/audio/") ? 1 : 0;
        }
        return count;
    }
}
