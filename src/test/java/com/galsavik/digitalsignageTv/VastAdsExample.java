package com.galsavik.digitalsignageTv;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.galsavik.jioads.adinterfaces.JioAdError;
import com.galsavik.jioads.adinterfaces.JioAdListener;
import com.galsavik.jioads.adinterfaces.JioAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import ad.webview.AdWebView;
import adserver.AdServerStandIn;

/**
 * Example host of the ad SDK's VAST video ads: an app screen that shows an instream video ad in its
 * layout, an interstitial video ad full screen, an ad pod, an instream ad with a companion and a
 * delayed call to action, and a display spot's looping video, each through a JioAdView as a host
 * app uses it (cacheAd, then showAd once the listener hears onAdPrepared), against the ad server
 * stand-in started in-process; SignageStart plays the device (and the host the web engine: it
 * reports a companion's page loaded). It prints the ad's events, its screens (half way through)
 * and the trackers the ad server got.
 * <pre>
 * mvn -q test-compile surefire:test -Dtest=VastAdsExample
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VastAdsExample {

    final SignageStart device = new SignageStart();
    AdServerStandIn server;
    Activity host;
    /** What the ads' listeners heard, in order. */
    final List<String> events = new ArrayList<>();
    private FrameLayout frame;

    @Test
    public void run() throws Exception {
        start();
        try {
            show("adspot-vast-instream", JioAdView.AD_TYPE.INSTREAM_VIDEO, "vast-instream");
            show("adspot-vast-interstitial", JioAdView.AD_TYPE.INTERSTITIAL, "vast-interstitial");
            show("adspot-vast-pod", JioAdView.AD_TYPE.INSTREAM_VIDEO, "vast-pod-1", "vast-pod-2");
            show("adspot-vast-companion", JioAdView.AD_TYPE.INSTREAM_VIDEO, "vast-companion");
            show("adspot-vast-display", JioAdView.AD_TYPE.DYNAMIC_DISPLAY, "vast-display");
        } finally {
            stop();
        }
    }

    private void show(String adSpot, JioAdView.AD_TYPE type, String... adIds) {
        System.out.println("== " + type + " ad of " + adSpot);
        JioAdView view = cache(adSpot, type);
        await("prepared", 30_000);
        view.showAd();
        device.runUntil(5_000, () -> events.contains("render"));
        AdWebView companion = HtmlNativeAdsExample.find(view, AdWebView.class);
        if (companion != null) { // the host plays the web engine: the companion's page has loaded
            HtmlNativeAdsExample.web(companion).onPageFinished(companion, "about:blank");
        }
        device.runUntil(10_000, () -> trackers(adIds[0]).contains("midpoint")); // its screen half way through
        device.show();
        // a display spot's ad plays again until its refresh: shown until it has played twice
        device.runUntil(40_000, () -> events.contains("closed") || Collections.frequency(trackers(adIds[0]), "complete") == 2);
        device.run(500);
        System.out.println("  events: " + events);
        for (String adId : adIds) {
            System.out.println("  trackers of " + adId + ": " + trackers(adId));
        }
        events.clear();
    }

    /** The ad server stand-in, the device and the host's screen, a frame to put ads in. */
    void start() throws Exception {
        server = AdServerStandIn.start(0);
        SignageStart.pointAdsAt(server);
        device.actAsDevice();
        device.launch(new Intent(device.app, AppCompatActivity.class));
        host = device.top();
        frame = new FrameLayout(host);
        host.setContentView(frame);
    }

    void stop() {
        device.shutDown();
        server.stop();
        ads.selection.AdCache.Instance.getSessionMap().clear(); // a new process starts with no ads played
    }

    /** A JioAdView of the spot in the host's frame, asking for its ad; its listener notes what it hears in events. */
    JioAdView cache(String adSpot, JioAdView.AD_TYPE type) {
        JioAdView view = new JioAdView(host, adSpot, type);
        frame.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.setAdListener(new JioAdListener() {
            @Override
            public void onAdReceived(JioAdView jioAdView) {
                events.add("received");
            }

            @Override
            public void onAdPrepared(JioAdView jioAdView) {
                events.add("prepared");
            }

            @Override
            public void onAdRender(JioAdView jioAdView) {
                events.add("render");
            }

            @Override
            public void onAdMediaEnd(JioAdView jioAdView) {
                events.add("media end");
            }

            @Override
            public void onAdClosed(JioAdView jioAdView, boolean isAutoClose, boolean isClosedByUser) {
                events.add(isClosedByUser ? "closed by user" : isAutoClose ? "closed at its end" : "closed");
                events.add("closed");
            }

            @Override
            public void onAdFailedToLoad(JioAdView jioAdView, JioAdError jioAdError) {
                events.add("failed " + jioAdError.getErrorCode());
            }
        });
        view.cacheAd();
        return view;
    }

    boolean await(String event, long millis) {
        return device.runUntil(millis, () -> events.contains(event));
    }

    /** The trackers of the ad the ad server got, in order: the event, and "(wrapper)" for a wrapper's. */
    List<String> trackers(String adId) {
        return server.received().stream().filter(r -> r.path.startsWith("/track/") && adId.equals(r.query.get("a")))
                .map(r -> r.path.substring("/track/".length()) + (r.query.containsKey("w") ? " (wrapper)" : ""))
                .collect(Collectors.toList());
    }
}
