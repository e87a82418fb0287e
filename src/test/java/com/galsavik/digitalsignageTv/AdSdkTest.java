package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galsavik.jioads.adinterfaces.JioAdError;
import com.galsavik.jioads.adinterfaces.JioAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;
import java.util.Map;

import adserver.AdServerStandIn;
import deviceids.AdvertisingIdStandIn;
import deviceids.SubscriberIdProviderStandIn;
import webview.WebViewScriptStandIn;

/**
 * The ad SDK's device ids, multi-ad selection and ad-level targeting, through JioAdView as
 * AdSdkExample's host uses it, against the ad server stand-in's campaigns.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AdvertisingIdStandIn.class, WebViewScriptStandIn.class})
public class AdSdkTest {

    private final AdSdkExample example = new AdSdkExample();
    // The example's own VastAdsExample, so the helpers and the tests share one device and one
    // server.
    private final VastAdsExample host = example.host;

    @Before
    public void setUp() throws Exception {
        example.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private Map<String, String> adRequest() {
        // Runs the device for up to 10 seconds until the first ad request arrives, then returns
        // that request's query.
        assertTrue(host.device.runUntil(10_000, () -> !host.server.received("/delivery/mapi.php").isEmpty()));
        return host.server.received("/delivery/mapi.php").get(0).query;
    }

    @Test
    public void phoneSendsItsAdvertisingIdAndTheUserIdOfTheCarriersApi() throws Exception {
        example.cache("adspot-multi", Map.of());
        Map<String, String> request = adRequest();
        assertEquals(AdvertisingIdStandIn.ADVERTISING_ID, request.get("ifa"));
        assertEquals(SubscriberIdProviderStandIn.subscriberId(), request.get("uid"));
        List<AdServerStandIn.Received> beacons = host.server.received("/beacon/anb.gif");
        assertEquals("success", beacons.get(beacons.size() - 1).query.get("bst"));
    }

    @Test
    @Config(qualifiers = "television")
    public void setTopBoxSendsTheIdsItsAdServiceKeeps() throws Exception {
        // On a television, the registered subscriber-id provider supplies both ids, so ifa is its
        // own ADVERTISING_ID and /v2/users/me is never called.
        SubscriberIdProviderStandIn.register();
        example.cache("adspot-multi", Map.of());
        Map<String, String> request = adRequest();
        assertEquals(SubscriberIdProviderStandIn.ADVERTISING_ID, request.get("ifa"));
        assertEquals(SubscriberIdProviderStandIn.subscriberId(), request.get("uid"));
        assertTrue(host.server.received("/v2/users/me").isEmpty());
    }

    @Test
    public void multiAdSelectionPassesOverACappedCampaignAndAWithdrawnAd() {
        example.cache("adspot-multi", Map.of());
        assertTrue(host.await("prepared", 30_000));
        // The last status asked is the selected ad. Every status asked is ad-withdrawn or
        // ad-multi, so the capped campaign's ad is passed over without a status call, and no error
        // tracker fires.
        assertEquals("ad-multi", example.statuses().get(example.statuses().size() - 1));
        assertTrue(example.statuses().toString(), List.of("ad-withdrawn", "ad-multi").containsAll(example.statuses()));
        assertTrue(host.server.received("/track/error").isEmpty());
    }

    @Test
    public void targetingPicksTheAdWhoseExpressionTheMetadataMatches() {
        example.cache("adspot-targeted", Map.of("md_genre", "sports", "md_age", "21"));
        assertTrue(host.await("prepared", 30_000));
        // Only the ad whose expression matches has its status asked.
        assertEquals(List.of("ad-sports"), example.statuses());
        // the script is fetched beside the ad request (JioAds.init); the ad falls back to the SDK's copy until it is kept
        assertTrue("the ad server's script is kept", host.device.runUntil(10_000,
                () -> new File(host.device.app.getFilesDir(), "jio_js/TargetingValidator.js").isFile()));
        // The ad server's script is downloaded exactly once.
        assertEquals(1, host.server.received("/mdt/TargetingValidator.js").size());
    }

    @Test
    public void productRailCountsEachProductSeenAndItsClick() {
        JioAdView rail = example.rail();
        assertTrue(host.device.runUntil(10_000, () -> example.played().contains("product-1")));
        // The rail request carries the 300x250 size set by setCustomImageSize.
        assertEquals("300x250", host.server.received("/delivery/api.php").get(0).query.get("csz"));
        assertEquals("Rs. 1,599", ((TextView) rail.findViewWithTag("Price")).getText().toString());
        // After another second of device time only product-1 has an impression, since product-2 is
        // still off screen.
        host.device.run(1_000);
        assertEquals("the second product is off screen", List.of("product-1"), example.played());
        example.scroll(rail);
        assertTrue(host.device.runUntil(5_000, () -> example.played().contains("product-2")));
        // The CTA found is product-1's, so the click reports product-1, and each product's
        // impression is counted once, in the order seen.
        rail.findViewWithTag("NativeCTA").performClick();
        assertTrue(host.device.runUntil(5_000, () -> !host.server.received("/track/click").isEmpty()));
        assertEquals("product-1", host.server.received("/track/click").get(0).query.get("a"));
        assertEquals(List.of("product-1", "product-2"), example.played());
    }

    @Test
    public void targetingThatNoAdMatchesIsNoFill() {
        example.cache("adspot-targeted", Map.of("md_genre", "sports", "md_age", "15"));
        // With md_age 15 no ad matches, so preparation fails with the no-fill error code.
        assertTrue(host.await("failed " + JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NOFILL).getErrorCode(), 30_000));
        // No ad was selected, so no status is asked.
        assertTrue(example.statuses().isEmpty());
    }
}
