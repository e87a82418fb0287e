package com.galsavik.digitalsignageTv;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galsavik.jioads.adinterfaces.JioAdView;
import com.galsavik.jioads.interstitial.JioInterstitalAdActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.GraphicsMode;

import ad.webview.AdWebView;
import app.logging.SharedPrefsManager;

/**
 * Example host of the ad SDK's HTML and native ads, in VastAdsExample's host screen against the ad
 * server stand-in: an HTML interstitial full screen (the host plays the web engine: it reports the
 * page loaded and follows a link the ad's page opens), a campaign asked for twice whose cap the
 * device's count of the first play uses up, a display ad replaced by a new one after its refresh
 * rate, then a dynamic display, an in-feed and a content-stream ad in the screen, each clicked. It
 * prints the ads' events, the screens, what each click opened and the trackers the ad server got.
 * <pre>
 * mvn -q test-compile surefire:test -Dtest=HtmlNativeAdsExample
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HtmlNativeAdsExample {

    final VastAdsExample host = new VastAdsExample();

    @Test
    public void run() throws Exception {
        start();
        try {
            System.out.println("== HTML interstitial of adspot-html-interstitial");
            AdWebView page = htmlShown();
            host.device.show();
            host.device.run(4_000);
            web(page).shouldOverrideUrlLoading(page, "https://advertiser.example/tv-sale");
            host.device.run(500);
            host.device.top().getWindow().getDecorView().findViewWithTag("CloseAd").performClick();
            host.await("closed", 5_000);
            report("html-1");
            System.out.println("== CUSTOM_NATIVE ad of adspot-capped (campaign cmp-infeed-1: one play an hour), twice");
            rendered("adspot-capped", JioAdView.AD_TYPE.CUSTOM_NATIVE);
            host.device.run(1_000);
            host.cache("adspot-capped", JioAdView.AD_TYPE.CUSTOM_NATIVE);
            host.device.runUntil(30_000, () -> host.events.stream().anyMatch(event -> event.startsWith("failed")));
            report("infeed-1");
            System.out.println("== DYNAMIC_DISPLAY ad of adspot-refresh (adr 3 seconds), refreshed");
            refreshed().onDestroy();
            report("refresh-1");
            for (String[] ad : new String[][]{{"adspot-display", "DYNAMIC_DISPLAY", "display-1"},
                    {"adspot-infeed", "CUSTOM_NATIVE", "infeed-1"}, {"adspot-content-stream", "CONTENT_STREAM", "stream-1"}}) {
                System.out.println("== " + ad[1] + " ad of " + ad[0]);
                JioAdView view = rendered(ad[0], JioAdView.AD_TYPE.valueOf(ad[1]));
                host.device.show();
                view.findViewWithTag("NativeCTA").performClick();
                host.device.run(1_000);
                report(ad[2]);
            }
        } finally {
            host.stop();
        }
    }

    /** VastAdsExample's host, on a device with a browser. */
    void start() throws Exception {
        host.start();
        install("com.example.browser", "http", "https");
    }

    /** An app of the device that opens links of the schemes. */
    void install(String packageName, String... schemes) {
        ComponentName app = new ComponentName(packageName, packageName + ".LinkActivity");
        IntentFilter links = new IntentFilter(Intent.ACTION_VIEW);
        links.addCategory(Intent.CATEGORY_DEFAULT);
        links.addCategory(Intent.CATEGORY_BROWSABLE);
        for (String scheme : schemes) {
            links.addDataScheme(scheme);
        }
        shadowOf(host.device.app.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(host.device.app.getPackageManager()).addIntentFilterForActivity(app, links);
    }

    /** The spot's HTML interstitial, shown: its activity is up and its page has loaded. */
    AdWebView htmlShown() {
        JioAdView view = host.cache("adspot-html-interstitial", JioAdView.AD_TYPE.INTERSTITIAL);
        host.await("prepared", 30_000);
        view.showAd();
        host.device.runUntil(5_000, () -> host.device.top() instanceof JioInterstitalAdActivity);
        AdWebView page = find(host.device.top().getWindow().getDecorView(), AdWebView.class);
        web(page).onPageFinished(page, "about:blank");
        host.device.run(200);
        return page;
    }

    /** The spot's native ad, in the host's screen once its images are in and its impression counted. */
    JioAdView rendered(String adSpot, JioAdView.AD_TYPE type) {
        host.events.clear();
        JioAdView view = host.cache(adSpot, type);
        host.await("prepared", 30_000);
        view.showAd();
        host.await("render", 30_000);
        return view;
    }

    /** The display ad of adspot-refresh rendered and seen, then refreshed: the events are the new ad's, once rendered. */
    JioAdView refreshed() {
        JioAdView view = rendered("adspot-refresh", JioAdView.AD_TYPE.DYNAMIC_DISPLAY);
        host.events.clear();
        // the screen scrolls: the ad's tracker sees it in view and starts its refresh (the window tells its scroll
        // listeners when it draws, which a Robolectric window without a surface doesn't)
        ((View) view.getParent()).scrollBy(0, 1);
        ReflectionHelpers.callInstanceMethod(view.getViewTreeObserver(), "dispatchOnScrollChanged");
        host.await("render", 30_000);
        return view;
    }

    /** What the web engine calls as it loads the page: the web view's client. */
    static WebViewClient web(WebView page) {
        return shadowOf(page).getWebViewClient();
    }

    static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void report(String adId) {
        System.out.println("  events: " + host.events);
        System.out.println("  opened: " + host.device.otherApps);
        System.out.println("  trackers: " + host.trackers(adId));
        System.out.println("  counted: " + SharedPrefsManager.INSTANCE.getPrefs(host.device.app, "fcap_pref").getAll());
        host.device.otherApps.clear();
        host.events.clear();
    }
}
