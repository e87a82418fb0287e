package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsavik.digitalsignageTv.mvvm.data.DBHelper;
import com.galsavik.media.androidsdk.SDKActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Executors;

import app.ui.PlayFragment;
import app.ui.PlayerQueue;
import app.ui.SaavnUtils;

/** The viewer hosts the music SDK in signage mode; the example host opens the SDK's home. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest extends DeviceWithPortal {

    @Test
    public void theViewerPlaysMusicGivenByUrlAndItsPlaysAreLoggedAndUploaded() throws Exception {
        device.withMusicOf("listener1");
        loginAs("1001");
        assertTrue(device.playMusic(SignageStart.music().serverUrl() + "/playlist/calm-mornings/PL1"));
        // the playlist's second song, S6, plays whole and its play is logged when the third, S2, begins
        assertTrue(device.runUntil(30_000, () -> "S2".equals(PlayerQueue.getInstance().getCurrentSong().getId())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        JSONArray logs = new JSONObject(awaitPosted("/v1/jiosaavn_log_details", 1).get(0).body).getJSONArray("JioSaavnsLog");
        String played = null;
        for (int i = 0; i < logs.length(); i++) {
            if (logs.getJSONObject(i).getString("content_id").equals("S6")) {
                played = logs.getJSONObject(i).getString("content_name");
            }
        }
        assertEquals(logs.toString(), "Slow River", played);
    }

    @Test
    public void aSongThatPlaysAgainRightAfterItselfIsLoggedEachTime() throws Exception {
        device.withMusicOf("listener1");
        loginAs("1001");
        // a signage queue loops: a playlist of one song plays it again and again
        assertTrue(device.playMusic(SignageStart.music().serverUrl() + "/playlist/morning-tide-on-repeat/PL4"));
        assertTrue(device.runUntil(30_000, () -> loggedPlays("S1") >= 2));
    }

    /** The plays of a song in the app's music play log. */
    private long loggedPlays(String songId) {
        try {
            return Executors.newSingleThreadExecutor().submit(() -> DBHelper.getInstance(device.app).saavnLogDao().getSaavnLogs(100)
                    .stream().filter(log -> log.getContent_id().equals(songId)).count()).get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Test
    public void theExampleHostOpensTheSdksHomeScreen() throws Exception {
        assertTrue(MusicHostExample.openHost(device).homeLoaded);
        SDKActivity sdk = MusicHostExample.openSdkActivity(device, "player");
        assertTrue(SaavnUtils.getCurrentFragment(sdk) instanceof PlayFragment);
    }
}
