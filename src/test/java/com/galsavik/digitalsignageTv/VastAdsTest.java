/*
 * Checks VAST ad behaviour through VastAdsExample's host. For each test, setUp starts a fresh ad
 * server and host, and tearDown stops them. Each test caches an ad for one spot and waits for
 * listener events. It then compares the tracker paths the ad server received with the expected
 * lists. Trackers are compared sorted because they arrive out of order. Waits on tracker counts
 * use runUntil without checking its result, so that the assertion after them reports the actual
 * list when it falls short.
 */
package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galsavik.jioads.adinterfaces.JioAdView;
import com.galsavik.jioads.interstitial.JioVastInterstitialActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The ad SDK's VAST video ads, shown through JioAdView as VastAdsExample's host shows them, against
 * the ad server stand-in's VAST: 6-second ads, one instream, one skippable after 2 seconds, one
 * whose video is missing, one interstitial behind a wrapper, a pod of two and a display spot's.
 */
@RunWith(RobolectricTestRunner.class)
public class VastAdsTest {

    /**
     * The trackers of one fully played ad, each once; tests build their expectations from these 7
     * events, for example 14 for an ad together with its wrapper.
     */
    private static final List<String> PLAYED = List.of("impression", "start", "firstQuartile", "midpoint",
            "thirdQuartile", "complete", "close");

    private final VastAdsExample host = new VastAdsExample();

    @Before
    public void setUp() throws Exception {
        host.start();
    }

    @After
    public void tearDown() {
        // stop also clears the ad cache's session map, so no test sees ads played by an earlier
        // one.
        host.stop();
    }

    /**
     * Caches the ad, calls showAd only after prepared is heard, as the host does, and returns once
     * render is heard; a missing event within its limit fails the test.
     */
    private JioAdView shown(String adSpot, JioAdView.AD_TYPE type) {
        JioAdView view = host.cache(adSpot, type);
        assertTrue(host.await("prepared", 30_000));
        view.showAd();
        assertTrue(host.await("render", 10_000));
        return view;
    }

    /** Trackers arrive in the order their requests end, which may differ from the order fired. */
    private static List<String> sorted(Stream<String> trackers) {
        return trackers.sorted().collect(Collectors.toList());
    }

    @Test
    public void instreamAdPlayedToItsEndFiresEachTrackerOnce() {
        shown("adspot-vast-instream", JioAdView.AD_TYPE.INSTREAM_VIDEO);
        assertTrue(host.await("closed", 30_000));
        // onAdClosed adds two entries, the kind of close and then plain closed, so both end the
        // list and await("closed") matches a close of any kind.
        assertEquals(List.of("received", "prepared", "render", "media end", "closed at its end", "closed"), host.events);
        // The result of this wait is ignored on purpose: if trackers fall short, the next
        // assertion shows the list that was received.
        host.device.runUntil(5_000, () -> host.trackers("vast-instream").size() >= PLAYED.size());
        assertEquals(sorted(PLAYED.stream()), sorted(host.trackers("vast-instream").stream()));
    }

    @Test
    public void interstitialAdPlaysFullScreenWithItsWrappersTrackers() {
        shown("adspot-vast-interstitial", JioAdView.AD_TYPE.INTERSTITIAL);
        assertTrue(host.device.top() instanceof JioVastInterstitialActivity);
        assertTrue(host.await("closed at its end", 30_000));
        // trackers tags the wrapper's events with " (wrapper)", so a full play gives 2 × 7 = 14
        // entries.
        host.device.runUntil(5_000, () -> host.trackers("vast-interstitial").size() >= 2 * PLAYED.size());
        // By the time the trackers are in, the full-screen activity must have closed.
        assertFalse(host.device.top() instanceof JioVastInterstitialActivity);
        assertEquals(sorted(Stream.concat(PLAYED.stream(), PLAYED.stream().map(event -> event + " (wrapper)"))),
                sorted(host.trackers("vast-interstitial").stream()));
    }

    @Test
    public void skipEndsTheAdOnceItMayBeSkipped() {
        JioAdView view = shown("adspot-vast-skip", JioAdView.AD_TYPE.INSTREAM_VIDEO);
        TextView skip = view.findViewById(R.id.jio_vast_skip);
        // The skip control counts only once it is shown with the text Skip Ad, which the ad
        // reaches 2 seconds in.
        assertTrue(host.device.runUntil(10_000, () -> skip.isShown() && "Skip Ad".contentEquals(skip.getText())));
        skip.performClick();
        assertTrue(host.await("closed by user", 5_000));
        // skip and close go out at once, each on its own thread: either may arrive first
        host.device.runUntil(10_000, () -> host.trackers("vast-skip").containsAll(List.of("impression", "start", "skip", "close")));
        List<String> trackers = host.trackers("vast-skip");
        assertTrue(trackers.toString(), trackers.containsAll(List.of("impression", "start", "skip", "close")));
        // Skipped before its end, the ad must never report complete.
        assertFalse(trackers.contains("complete"));
    }

    @Test
    public void clickFiresTheClickTrackerAndOpensTheClickThrough() {
        JioAdView view = shown("adspot-vast-instream", JioAdView.AD_TYPE.INSTREAM_VIDEO);
        View cta = view.findViewById(R.id.jio_vast_cta);
        assertTrue(cta.isShown());
        cta.performClick();
        // The click-through must open as an ACTION_VIEW intent carrying the ad's URL.
        Intent opened = shadowOf(host.device.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://advertiser.example/blue-spot", opened.getDataString());
        assertTrue(host.device.runUntil(5_000, () -> host.trackers("vast-instream").contains("click")));
    }

    @Test
    public void podPlaysEachOfItsAdsInTurnWithItsOwnTrackers() {
        shown("adspot-vast-pod", JioAdView.AD_TYPE.INSTREAM_VIDEO);
        assertTrue(host.await("closed at its end", 40_000));
        // Only the last ad of the pod sends close, so the pod totals 2 × 7 − 1 = 13 trackers.
        host.device.runUntil(5_000, () -> host.trackers("vast-pod-1").size() + host.trackers("vast-pod-2").size() >= 2 * PLAYED.size() - 1);
        assertEquals(sorted(PLAYED.stream().filter(event -> !event.equals("close"))), sorted(host.trackers("vast-pod-1").stream()));
        assertEquals(sorted(PLAYED.stream()), sorted(host.trackers("vast-pod-2").stream()));
    }

    @Test
    public void displaySpotsVideoIsPreparedShownAndLoopsUntilItsRefresh() {
        shown("adspot-vast-display", JioAdView.AD_TYPE.DYNAMIC_DISPLAY);
        // complete reaching 2 shows that the video looped once, and impression staying at 1 shows
        // that the loop is not counted as a new showing.
        assertTrue(host.device.runUntil(30_000, () -> Collections.frequency(host.trackers("vast-display"), "complete") == 2));
        assertEquals(1, Collections.frequency(host.trackers("vast-display"), "impression"));
    }

    @Test
    public void missingVideoIsReportedToTheAdsErrorUrlWithItsCode() {
        // No showAd is called: this ad never gets that far, so the wait is on closed, which
        // onAdClosed adds for any kind of close.
        host.cache("adspot-vast-broken", JioAdView.AD_TYPE.INSTREAM_VIDEO);
        assertTrue(host.await("closed", 30_000));
        assertTrue(host.device.runUntil(5_000, () -> !host.server.received("/track/error").isEmpty()));
        // The error tracker carries code 405 for the missing video, and the same code and the ad
        // id also go to the SDK's own error path.
        assertEquals("405", host.server.received("/track/error").get(0).query.get("code"));
        assertTrue(host.device.runUntil(5_000, () -> host.server.received().stream()
                .anyMatch(r -> r.path.equals("/err/com.galsavik.digitalsignageTv/an_err.gif")
                        && "Error in VAST ad.ErrorCode:405".equals(r.query.get("d")) && "vast-broken".equals(r.query.get("adid")))));
    }
}
