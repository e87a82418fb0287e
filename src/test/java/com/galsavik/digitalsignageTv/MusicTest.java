package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galsavik.media.androidsdk.SDKActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.ui.PlayFragment;
import app.ui.PlayerQueue;
import app.ui.SaavnUtils;

/** Issue 12: the viewer hosts the music SDK in signage mode; the example host opens the SDK's home. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest extends DeviceWithPortal {

    @Test
    public void theViewerPlaysMusicGivenByUrlAndItsPlaysAreLoggedAndUploaded() throws Exception {
        device.withMusicOf("listener1");
        loginAs("1001");
        assertTrue(device.playMusic(SignageStart.music().serverUrl() + "/playlist/calm-mornings/PL1"));
        assertEquals("S1", PlayerQueue.getInstance().getCurrentSong().getId());
        assertTrue(device.runUntil(30_000, () -> !"S1".equals(PlayerQueue.getInstance().getCurrentSong().getId())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(30));
        String uploaded = awaitPosted("/v1/jiosaavn_log_details", 1).get(0).body;
        assertTrue(uploaded, uploaded.contains("\"content_id\":\"S1\",\"start_time\""));
        assertTrue(uploaded, uploaded.contains("\"content_name\":\"Morning Tide\""));
    }

    @Test
    public void theExampleHostOpensTheSdksHomeScreen() throws Exception {
        assertTrue(MusicHostExample.openHost(device).homeLoaded);
        SDKActivity sdk = MusicHostExample.openSdkActivity(device, "player");
        assertTrue(SaavnUtils.getCurrentFragment(sdk) instanceof PlayFragment);
    }
}
