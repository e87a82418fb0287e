/*
 * Tests the music SDK's playback inside MusicHostExample's host. Before each test, openHost gives
 * the inherited device listener1's music, opens the host screen until its home feed loads, and
 * waits for the SDK to log in. Each test acts through the SDK's own classes. It drives the loopers
 * with device.runUntil until a condition holds, then checks the SDK's state and the requests
 * MusicStandIn recorded. Request counts are taken before an action so that only the requests that
 * follow it are checked. stopSong clears the missing media and the queue so no playback carries
 * into the next test.
 */
package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavik.media.androidsdk.SDKActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;

import app.deeplink.JioSaavnSdk;
import app.ui.Album;
import app.ui.ApiClient;
import app.ui.AppPlayerController;
import app.ui.ArtistItem;
import app.ui.MediaFactory;
import app.ui.PlayFragment;
import app.ui.PlayerQueue;
import app.ui.PreviewPlayer;
import app.ui.RadioStation;
import app.ui.RadioUtils;
import app.ui.SaavnActionExecutor;
import app.ui.SaavnUtils;
import music.MusicStandIn;

/**
 * The music SDK's playback in the example host (a host other than the signage app): radio
 * stations, the playback events, the saved queue, a stream that fails, the mini player and the
 * player screen, the caller-tune preview.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicHostPlaybackTest extends DeviceWithPortal {

    /**
     * The host activity from openHost; tests read its events list, filled by onEvent, and its
     * miniPlayer, set by onMiniPlayerReady.
     */
    private MusicHostExample.HostActivity host;
    private MusicStandIn music;

    @Before
    public void openHost() throws Exception {
        // the player service is there for the SDK's binds
        device.withMusicOf("listener1");
        // MusicHostExample.openHost returns only after homeLoaded is true, so the home data the
        // tests parse is in place.
        host = MusicHostExample.openHost(device);
        music = SignageStart.music();
        // The login comes from the zero-login that HostActivity.onCreate starts; the like and
        // dislike requests below carry its session.
        assertTrue("the SDK logs in", device.runUntil(30_000, JioSaavnSdk::isLoggedIn));
    }

    /** The song stops before the device goes, so no player plays on into the next run. */
    @After
    public void stopSong() {
        // A path added by aStreamThatFailsIsReportedAndStopsThePlayer would otherwise keep failing
        // in later tests of the same MusicStandIn.
        music.missingMedia.clear();
        PlayerQueue.getInstance().clearQueue();
        device.run(500);
    }

    @Test
    public void featuredArtistAndTagStationsPlayAndTakeLikeAndDislike() throws Exception {
        // Station i is paired with creates.get(i), so the first three featured stations must be,
        // in order, the ones whose play sends each create call.
        JSONArray stations = ApiClient.homeData.getJSONObject("radio").getJSONArray("featured_stations");
        List<String> creates = List.of("webradio.createFeaturedStation", "webradio.createArtistStation", "webradio.createTagStation");
        for (int i = 0; i < creates.size(); i++) {
            String create = creates.get(i);
            // Counted before playing, so the wait below needs exactly one new call; with none
            // recorded yet it waits for a size of 1.
            int created = music.received(create).size();
            RadioStation station = MediaFactory.getInstance().parseRadioStation(stations.getJSONObject(i));
            new SaavnActionExecutor(null).playItem(station);
            // The check uses ==, so the session must be the very RadioStation object that was
            // parsed and played.
            assertTrue(create, device.runUntil(20_000, () -> PlayerQueue.getInstance().playerSession == station
                    && AppPlayerController.getInstance().isPlaying2() && music.received(create).size() == created + 1));
        }

        // After the loop the session is the third station played, and its seed is what the like
        // must carry as stationid.
        String stationId = PlayerQueue.getInstance().playerSession.seed;
        String liked = PlayerQueue.getInstance().getCurrentSong().getId2();
        int likes = music.received("webradio.likeSong").size();
        new RadioUtils.LikeSongTask().execute();
        assertTrue(device.runUntil(10_000, () -> music.received("webradio.likeSong").size() == likes + 1));
        // Index likes is the first like recorded after the count, i.e. the one this task sent.
        MusicStandIn.Received like = music.received("webradio.likeSong").get(likes);
        assertEquals(List.of(stationId, liked), List.of(like.params.get("stationid"), like.params.get("pid")));

        int dislikes = music.received("webradio.dislikeSong").size();
        new RadioUtils.DislikeSongTask().execute();
        // The dislike moves the player to another song, so the wait is on the song change; the
        // request is checked after it.
        assertTrue("another song plays", device.runUntil(10_000, () ->
                !liked.equals(PlayerQueue.getInstance().getCurrentSong().getId2()) && AppPlayerController.getInstance().isPlaying2()));
        assertEquals(liked, music.received("webradio.dislikeSong").get(dislikes).params.get("pid"));
    }

    @Test
    public void eachSongOfAStationTakesALikeOnThePlayerScreen() throws Exception {
        RadioStation station = MediaFactory.getInstance().parseRadioStation(ApiClient.homeData.getJSONObject("radio").getJSONArray("featured_stations").getJSONObject(0));
        new SaavnActionExecutor(null).playItem(station);
        assertTrue(device.runUntil(20_000, () -> PlayerQueue.getInstance().playerSession == station && AppPlayerController.getInstance().isPlaying2()));
        PlayFragment screen = openPlayerScreen();
        int likes = music.received("webradio.likeSong").size();
        screen.likeButton.performClick();
        // The condition also needs station.likeInProgress to be false, so the second tap below
        // comes only after the first like's task has ended.
        assertTrue("the like goes and its task ends", device.runUntil(10_000, () ->
                music.received("webradio.likeSong").size() == likes + 1 && !station.likeInProgress));

        String liked = playingId();
        new RadioUtils.DislikeSongTask().execute();
        assertTrue("another song plays", device.runUntil(10_000, () -> !liked.equals(playingId()) && AppPlayerController.getInstance().isPlaying2()));
        screen.likeButton.performClick();
        // likes + 2 counts both taps; index likes + 1 is the second like, and its pid must be the
        // song now playing, not the one liked first.
        assertTrue("it takes a like too", device.runUntil(10_000, () -> music.received("webradio.likeSong").size() == likes + 2));
        assertEquals(playingId(), music.received("webradio.likeSong").get(likes + 1).params.get("pid"));
    }

    @Test
    public void playbackEventsGoToTheStatsEndpointAndToTheHost() throws Exception {
        // Album AL1 is given by id only; its first song, S1 "Morning Tide", plays to its end.
        new SaavnActionExecutor(null).playItem(new Album("AL1", "First Light", "", "", "", ""));
        assertTrue("the first song plays to its end", device.runUntil(20_000, () -> !host.events.isEmpty()));
        JSONObject completed = host.events.get(0);
        assertEquals(List.of("song_completed", "S1", "Morning Tide"),
                List.of(completed.getString("event_name"), completed.getString("song_id"), completed.getString("song_name")));
        // its 1.5 s tone played from its start_time to its end_time (epoch seconds)
        long played = completed.getLong("end_time") - completed.getLong("start_time");
        // Times are whole epoch seconds, so a 1.5 s tone gives a difference of 1 or 2; the bound
        // of 10 allows for slow runs.
        assertTrue(completed.toString(), played >= 1 && played <= 10);

        // Batches already sent are counted, so get(batches) below is the first batch sent after
        // this song.
        int batches = stats().size();
        assertTrue("a batch of events a minute later", aMinuteOn(() -> stats().size() > batches));
        String events = stats().get(batches).params.get("batch_params");
        assertTrue(events, events.contains("android:player:mediastarted"));
    }

    @Test
    public void theQueueIsSavedWhenTheAppIsSwipedAwayAndRestoredAtItsNextStart() {
        new SaavnActionExecutor(null).playItem(new Album("AL1", "First Light", "", "", "", ""));
        // Waiting for S2, the second song, means the saved queue has a position past its start.
        assertTrue(device.runUntil(20_000, () -> "S2".equals(playingId())));
        // After onTaskRemoved the queue singleton is gone, so the queue that comes back must be
        // restored from what was saved.
        SignageStart.musicService().onTaskRemoved(new Intent());
        assertEquals(null, PlayerQueue.instance);

        // A count of 2 with S2 current shows that both the queue and its position came back.
        device.launch(new Intent(device.app, MusicHostExample.HostActivity.class));
        assertTrue("the saved queue is back", device.runUntil(20_000, () ->
                PlayerQueue.getInstance().getSongCount() == 2 && "S2".equals(playingId())));
    }

    @Test
    public void aStreamThatFailsIsReportedAndStopsThePlayer() throws Exception {
        // S1's audio file becomes missing in MusicStandIn, so the first song of AL1 fails to load.
        music.missingMedia.add("/audio/S1/tone-a_96.mp4");
        int batches = stats().size(); // a batch may go while the player fails
        new SaavnActionExecutor(null).playItem(new Album("AL1", "First Light", "", "", "", ""));
        // The player counts as stopped when it holds an error and no longer plays when ready.
        assertTrue("the player stops", device.runUntil(20_000, () -> "S1".equals(playingId())
                && SignageStart.musicService().playerController.player.getPlayerError() != null && !SignageStart.musicService().playerController.player.getPlayWhenReady()));
        // Only batches after the count are searched; the failure may be in any of them, hence
        // anyMatch.
        assertTrue("the failure is reported", aMinuteOn(() -> stats().stream().skip(batches)
                .anyMatch(r -> r.params.get("batch_params").contains("android:player:mediafailed"))));
    }

    @Test
    public void theMiniPlayerAndThePlayerScreenShowTheQueueAndControlIt() {
        new SaavnActionExecutor(null).playItem(new Album("AL1", "First Light", "", "", "", ""));
        assertTrue(device.runUntil(20_000, () -> "S1".equals(playingId()) && AppPlayerController.getInstance().isPlaying2()));
        // The mini player's title shows the song now playing.
        assertEquals("Morning Tide", ((TextView) host.miniPlayer.findViewById(R.id.song_title)).getText().toString());
        host.miniPlayer.findViewById(R.id.play_pause_button).performClick();
        assertTrue("the mini player pauses", device.runUntil(5_000, () -> !AppPlayerController.getInstance().isPlaying2()));

        PlayFragment screen = openPlayerScreen();
        // AL1 has two songs, S1 and S2, so the queue list shows 2 rows.
        assertEquals("the queue", 2, screen.songList.getAdapter().getCount());
        screen.playPauseButton.performClick();
        assertTrue("the player screen plays again", device.runUntil(5_000, () -> AppPlayerController.getInstance().isPlaying2()));
        // Position 1 is the second row, S2.
        screen.songList.performItemClick(null, 1, 1);
        assertTrue("the song tapped in the queue plays", device.runUntil(5_000, () -> "S2".equals(playingId())
                && AppPlayerController.getInstance().isPlaying2()));
    }

    @Test
    public void theCallerTunePreviewPlaysPausesAndStops() {
        new SaavnActionExecutor(null).playItem(new Album("AL1", "First Light", "", "", "", ""));
        assertTrue(device.runUntil(20_000, () -> "S1".equals(playingId())));
        ArtistItem tune = PlayerQueue.getInstance().getCurrentSong().getMultipleTunes().get(0);
        PreviewPlayer preview = ApiClient.dataLock;
        // A new ImageView serves as the play button, with the host as its context.
        ImageView button = new ImageView(host);
        preview.play(tune, button, null, PlayerQueue.getInstance().getCurrentSong());
        assertTrue("the tune plays", device.runUntil(10_000, preview::isPlaying));
        assertEquals(tune.url, preview.exoPlayer.getCurrentMediaItem().localConfiguration.uri.toString());
        // Playing the same tune again toggles it to paused, checked at once without running the
        // looper.
        preview.play(tune, button, null, null);
        assertFalse("a second tap pauses it", preview.isPlaying());
        // After this stop the preview player's ExoPlayer is released and set to null.
        preview.stopPlayback(true, true);
        assertNull(preview.exoPlayer);
    }

    /** Taps the mini player, which opens the player screen. */
    private PlayFragment openPlayerScreen() {
        // The mini player must already be set by onMiniPlayerReady; a tap on it opens SDKActivity
        // with PlayFragment on top.
        host.miniPlayer.performClick();
        assertTrue("it opens the player screen", device.runUntil(10_000, () -> device.top() instanceof SDKActivity
                && SaavnUtils.getCurrentFragment((SDKActivity) device.top()) instanceof PlayFragment));
        return (PlayFragment) SaavnUtils.getCurrentFragment((SDKActivity) device.top());
    }

    private static String playingId() {
        // Null when the queue has no current song.
        return PlayerQueue.getInstance().getCurrentSong() == null ? null : PlayerQueue.getInstance().getCurrentSong().getId2();
    }

    /** Lets a minute pass for the stats flush, twice if need be: a batch still going when the clock moves posts its next flush a minute on. */
    private boolean aMinuteOn(java.util.function.BooleanSupplier done) {
        // At most two rounds, and none if done already holds: each round moves the main looper's
        // clock 61 s, just past a minute, then runs up to 10 s for the flush's request.
        for (int minute = 0; minute < 2 && !done.getAsBoolean(); minute++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            device.runUntil(10_000, done);
        }
        // Checked once more after the last round, so this is false if two minutes pass without it.
        return done.getAsBoolean();
    }

    private List<MusicStandIn.Received> stats() {
        // Stats requests in the order received, so an index taken from an earlier size points at
        // later batches.
        return music.received().stream().filter(r -> r.path.equals("stats.php")).collect(java.util.stream.Collectors.toList());
    }
}
