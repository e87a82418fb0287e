package com.galsavik.digitalsignageTv;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.jioads.adinterfaces.JioAd;
import com.galsavik.jioads.adinterfaces.JioAdListener;
import com.galsavik.jioads.adinterfaces.JioAdView;
import com.galsavik.jioads.adinterfaces.JioAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import ad.controller.UidFetchController;
import app.logging.SharedPrefsManager;
import adserver.AdServerStandIn;
import deviceids.AdvertisingIdStandIn;
import webview.WebViewScriptStandIn;

/**
 * Example host of the ad SDK's jobs beyond the VAST ad itself, each through a JioAdView as a host
 * app uses it, against the ad server stand-in, with Google Play services' advertising id and the
 * WebView's JavaScript played by stand-ins: the device's ids (the advertising id and, on the
 * carrier's network, the user id its API gives) sent with the ad request; multi-ad selection of
 * one ad of a spot's campaigns (a campaign whose cap is used up and an ad its status URL withdraws
 * are passed over); ad-level targeting, which picks the ad whose expression the app's metadata
 * matches; a product rail, whose products it shows in a list (each with its price and discount),
 * counting each one seen (the second once the list is scrolled to it) and clicking the first; a
 * programmatic pick, whose ad its ad_url answers; and the custom video ads of a spot that asks for
 * targeting (only those the metadata matches). It prints what the ad server got and which ad played.
 * <pre>
 * mvn -q test-compile surefire:test -Dtest=AdSdkExample
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AdvertisingIdStandIn.class, WebViewScriptStandIn.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdSdkExample {

    final VastAdsExample host = new VastAdsExample();

    @Test
    public void run() throws Exception {
        start();
        try {
            show("adspot-multi", Map.of());
            System.out.println("  ad request: " + host.server.received("/delivery/mapi.php").get(0).query);
            System.out.println("  user id API: " + host.server.received("/v2/users/me").size() + " call(s), beacons "
                    + host.server.received("/beacon/anb.gif").stream().map(r -> r.query.get("bst")).collect(Collectors.toList()));
            show("adspot-targeted", Map.of("md_genre", "sports", "md_age", "21"));
            System.out.println("== adspot-rail");
            JioAdView rail = rail();
            host.device.runUntil(10_000, () -> host.events.contains("render"));
            host.device.runUntil(5_000, () -> played().contains("product-1"));
            host.device.show();
            scroll(rail);
            host.device.runUntil(5_000, () -> played().contains("product-2"));
            rail.findViewWithTag("NativeCTA").performClick();
            host.device.runUntil(5_000, () -> !host.server.received("/track/click").isEmpty());
            System.out.println("  events: " + host.events + ", rail request: " + host.server.received("/delivery/api.php").get(0).query);
            System.out.println("  impressions: " + played() + ", clicks: "
                    + host.server.received("/track/click").stream().map(r -> r.query.get("a")).collect(Collectors.toList()));
            host.events.clear();
            show("adspot-pgm", Map.of());
            System.out.println("== adspot-video-targeted for {md_genre=sports}");
            System.out.println("  custom video ads (paid, free): " + videoAds("adspot-video-targeted", Map.of("md_genre", "sports")));
        } finally {
            host.stop();
        }
    }

    private void show(String adSpot, Map<String, String> metaData) {
        System.out.println("== " + adSpot + (metaData.isEmpty() ? "" : " for " + metaData));
        JioAdView view = cache(adSpot, metaData);
        host.await("prepared", 30_000);
        view.showAd();
        host.await("closed", 30_000);
        host.device.run(500);
        System.out.println("  events: " + host.events + ", ad statuses asked: " + statuses());
        System.out.println("  ad played: " + played());
        host.events.clear();
    }

    /** The stand-ins and the host's screen, on the carrier's network (its name and MCC/MNC), the device's ids not yet fetched. */
    void start() throws Exception {
        host.start();
        TelephonyManager telephony = (TelephonyManager) host.device.app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setNetworkOperatorName("jionet");
        shadowOf(telephony).setNetworkOperator("405854");
        JioAds.getInstance().release();
        JioAds.getInstance().init(host.host);
        SharedPrefsManager.INSTANCE.reset();
        UidFetchController.Companion.getInstance(false).destroy();
    }

    JioAdView cache(String adSpot, Map<String, String> metaData) {
        JioAdView view = host.cache(adSpot, JioAdView.AD_TYPE.INSTREAM_VIDEO);
        view.setMetaData(metaData);
        return view;
    }

    /** The spot's custom video ads for the metadata, their ids as the listener gets them: [paid, free]. */
    List<List<String>> videoAds(String adSpot, Map<String, String> metaData) {
        List<List<String>> ids = new ArrayList<>();
        JioAdView view = new JioAdView(host.host, adSpot, JioAdView.AD_TYPE.INSTREAM_VIDEO);
        view.setMetaData(metaData);
        view.setAdListener(new JioAdListener() {
            @Override
            public void onVideoAdDataPrepared(ArrayList<ArrayList<JioAd>> ads) {
                ads.forEach(list -> ids.add(list.stream().map(JioAd::getAdId).collect(Collectors.toList())));
            }
        });
        view.getCustomVideoAdData();
        host.device.runUntil(30_000, () -> !ids.isEmpty());
        return ids;
    }

    /**
     * A product rail of 300x250 products: the host puts the view in its screen once the rail is
     * drawn into it (the rail clears the view's parent as it draws).
     */
    JioAdView rail() {
        JioAdView view = new JioAdView(host.host, "adspot-rail", JioAdView.AD_TYPE.CUSTOM_NATIVE);
        view.setCustomImageSize(300, 250);
        view.setAdListener(new JioAdListener() {
            @Override
            public void onAdPrepared(JioAdView jioAdView) {
                host.events.add("prepared");
                view.showAd();
            }

            @Override
            public void onAdRender(JioAdView jioAdView) {
                host.events.add("render");
                ViewGroup screen = host.host.findViewById(android.R.id.content);
                screen.post(() -> screen.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
            }
        });
        view.cacheAd();
        return view;
    }

    /** Scrolls the rail by one product, as a user swipes it. */
    void scroll(JioAdView rail) {
        ((RecyclerView) rail.getChildAt(0)).scrollBy(300, 0);
    }

    /** The ads whose status URL multi-ad selection asked, in order. */
    List<String> statuses() {
        return host.server.received("/delivery/status").stream().map(r -> r.query.get("ad")).collect(Collectors.toList());
    }

    /** The VAST ads whose impression the ad server got. */
    List<String> played() {
        return host.server.received("/track/impression").stream().map(r -> r.query.get("a")).collect(Collectors.toList());
    }
}
