/*
 * Drives the music SDK's ads in the example host for a free user whose launch data turns audio and
 * display ads on with a zero timer, while no ad request is ever filled. The setup writes that
 * launch data, resets the static ad flags, opens the host and waits for sign-in. Teardown clears
 * the queue so no song carries into the next test. Each test triggers one ad slot, either between
 * songs, in the player banner, in the home showcase or in the feed. It then checks that the
 * request went out and that the empty answer leaves the screen and playback intact.
 */
package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.galsavik.media.androidsdk.SDKActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.deeplink.JioSaavnSdk;
import app.ui.AdAudioPlayer;
import app.ui.AdManager;
import app.ui.AdTargeting;
import app.ui.Album;
import app.ui.AppPlayerController;
import app.ui.HomeFragment;
import app.ui.HomeSections;
import app.ui.InfeedAd;
import app.ui.InfeedAdManager;
import app.ui.LinearItemHolder;
import app.ui.PlayFragment;
import app.ui.PlayerQueue;
import app.ui.SaavnActionExecutor;
import app.ui.SaavnUtils;
import app.ui.SectionItem;

/**
 * The music SDK's ads in the example host for a free user, with the launch data's ads on (an ad
 * due after every song); the ad service is a stand-in that fills no request.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicAdsTest extends DeviceWithPortal {

    /**
     * Opened fresh for each test by openHost.
     */
    private MusicHostExample.HostActivity host;

    @Before
    public void openHost() throws Exception {
        // Set before the host opens so the SDK reads it with its launch data; a timer_duration of
        // 0 makes an audio ad due after every song.
        SignageStart.music().ads = "{\"audio_ads\": 1, \"display_ads\": 1, \"timer_duration\": \"0\"}";
        // These flags are static and outlive a test, so one test turning them off would otherwise
        // carry into the next.
        AdTargeting.spotAdsEnabled = AdTargeting.infeedAdsEnabled = true; // as in a new process
        device.withMusicOf("listener1");
        host = MusicHostExample.openHost(device);
        // Waits up to 30 seconds for the SDK's sign-in to finish before any test runs.
        assertTrue(device.runUntil(30_000, JioSaavnSdk::isLoggedIn));
    }

    @After
    public void stopSong() {
        // Clearing the queue stops playback, and the half-second run lets the player settle before
        // the next setup.
        PlayerQueue.getInstance().clearQueue();
        device.run(500);
    }

    /**
     * Starts album AL1; the tests below expect its songs to play as S1 and then S2.
     */
    private void playFirstLight() {
        new SaavnActionExecutor(null).playItem(new Album("AL1", "First Light", "", "", "", ""));
    }

    /**
     * Null while nothing is queued, so runUntil conditions can poll it before playback starts.
     */
    private static String playingId() {
        return PlayerQueue.getInstance().getCurrentSong() == null ? null : PlayerQueue.getInstance().getCurrentSong().getId2();
    }

    @Test
    public void anAudioAdBetweenSongsThatGetsNoFillLetsTheNextSongPlay() {
        playFirstLight();
        // Reaching S2 while playing means the ad due after S1 was asked for, came back empty, and
        // the player moved on.
        assertTrue(device.runUntil(30_000, () -> "S2".equals(playingId()) && AppPlayerController.getInstance().isPlaying2()));
        // The ad view keeps the unit it requested, which shows that a request actually went out.
        assertEquals("the ad was asked for", "/0000000/YOUR_AD_UNIT_ID", AdManager.adView.getAdUnitId());
        // No ad audio is left playing over the song.
        assertFalse(AdAudioPlayer.adPlaying);
    }

    @Test
    public void thePlayerScreensBannerIsAskedForAndStaysEmpty() {
        playFirstLight();
        assertTrue(device.runUntil(20_000, () -> "S1".equals(playingId())));
        // Opens the full player screen from the mini player.
        host.miniPlayer.performClick();
        assertTrue(device.runUntil(10_000, () -> device.top() instanceof SDKActivity
                && SaavnUtils.getCurrentFragment((SDKActivity) device.top()) instanceof PlayFragment));
        PlayFragment screen = (PlayFragment) SaavnUtils.getCurrentFragment((SDKActivity) device.top());
        // Waits for the banner to start its request before the result is checked.
        assertTrue(device.runUntil(5_000, () -> screen.bannerAd.initialized));
        device.run(500);
        assertEquals(View.VISIBLE, screen.rootView.findViewById(R.id.bannerContainer).getVisibility());
        // The container stays visible, but the ad view holds no child because nothing was filled.
        assertEquals("no ad came", 0, screen.bannerAd.adView.getChildCount());
    }

    @Test
    public void theShowcaseAtTheTopOfHomeGetsNoFillAndStaysEmpty() {
        // The showcase tile is the home list item found under AdTargeting.pageName.
        LinearItemHolder showcase = (LinearItemHolder) JioSaavnSdk.getFragmentIfCreated().recyclerView.contentAdapter.findTile(AdTargeting.pageName);
        // as the home screen does once the showcase is due again (HomeFragment.setBannerVisible)
        showcase.adapter.rotateShowcaseAd(true);
        // The rotate call sets loading at once; it clears only when the empty answer arrives.
        assertTrue(showcase.adapter.loading);
        assertTrue(device.runUntil(5_000, () -> !showcase.adapter.loading));
        assertEquals("YOUR_SHOWCASE_AD_UNIT_ID", showcase.adapter.showcaseAdView.getAdUnitId());
        assertEquals(0, showcase.container.getChildCount());
    }

    @Test
    public void anInFeedAdBelowTheRowsScrolledToGetsNoFillAndAddsNoSection() {
        HomeFragment home = JioSaavnSdk.getFragmentIfCreated();
        // The showcase request flag shows the launch data's home ads were handled before the feed
        // is scrolled for the in-feed slot.
        assertTrue("the launch data asked for the home ads", device.runUntil(20_000, () -> AdTargeting.showcaseRequested));
        assertTrue(device.runUntil(10_000, () -> {
            // Scrolls 300 pixels per poll until a row with an in-feed ad slot is bound and
            // registered.
            home.recyclerView.scrollBy(0, 300);
            return !InfeedAdManager.infeedAds.isEmpty();
        }));
        InfeedAd ad = (InfeedAd) InfeedAdManager.infeedAds.values().iterator().next();
        // Once its refresh ends without a fill, the ad stays hidden and no in-feed section is
        // inserted into the home sections.
        assertTrue(device.runUntil(5_000, () -> !ad.refreshing));
        assertFalse(ad.visible);
        assertTrue(HomeSections.getInstance().items.stream().noneMatch(s -> s.type == SectionItem.SectionType.INFEED_ADSECTION));
    }
}
