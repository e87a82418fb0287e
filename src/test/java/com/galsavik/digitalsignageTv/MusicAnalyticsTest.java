package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import music.MusicStandIn;

/** The music SDK's analytics in a host app: its events go in batches to the music stand-in's stats endpoint. */
@RunWith(RobolectricTestRunner.class)
public class MusicAnalyticsTest extends DeviceWithMusicHost {

    @Test
    public void theFirstLaunchPostsTheSdksEventsToItsStats() throws Exception {
        MusicStandIn music = SignageStart.music();
        assertTrue(host.runUntil(20_000, () -> music.received().stream().anyMatch(r -> r.path.equals("stats.php")
                && String.valueOf(r.params.get("batch_params")).contains("android:application:install"))));
    }
}
