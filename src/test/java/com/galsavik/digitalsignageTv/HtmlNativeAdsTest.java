package com.galsavik.digitalsignageTv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.galsavik.jioads.adinterfaces.JioAdError;
import com.galsavik.jioads.adinterfaces.JioAdView;
import com.galsavik.jioads.interstitial.JioInterstitalAdActivity;
import com.galsavik.jioads.webviewhandler.InAppWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import ad.webview.AdWebView;
import ad.webview.WebViewControllerContainer;
import app.logging.SharedPrefsManager;

/**
 * The ad SDK's HTML and native ads, shown through JioAdView as HtmlNativeAdsExample's host shows
 * them, against the ad server stand-in's display.json.
 */
@RunWith(RobolectricTestRunner.class)
public class HtmlNativeAdsTest {

    /**
     * The example owns the host, so its helpers and this class's direct host calls act on one
     * device and one event list.
     */
    private final HtmlNativeAdsExample example = new HtmlNativeAdsExample();
    private final VastAdsExample host = example.host;

    @Before
    public void setUp() throws Exception {
        // The reset comes before start because counted asserts exact counts, such as 1, that must
        // come from this test's own ads.
        SharedPrefsManager.INSTANCE.reset();
        example.start();
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The device's count of the campaign's impressions ("i") or clicks ("c"). */
    private int counted(String key) {
        // Keys join a campaign id and a suffix, e.g. "cmp-html-1_i"; a key never written reads 0.
        return SharedPrefsManager.INSTANCE.getPrefs(host.device.app, "fcap_pref").getInt(key, 0);
    }

    @Test
    public void htmlInterstitialCountsOneImpressionAndClosesOnlyAfterItsDelay() {
        AdWebView page = example.htmlShown();
        // htmlShown already reported the page finished; reporting it again must still leave one
        // impression counted and no second render event.
        HtmlNativeAdsExample.web(page).onPageFinished(page, "about:blank");
        assertTrue(host.device.top() instanceof JioInterstitalAdActivity);
        assertEquals(List.of("received", "prepared", "render"), host.events);
        assertEquals(1, counted("cmp-html-1_i"));
        TextView close = host.device.top().getWindow().getDecorView().findViewWithTag("CloseAd");
        // The countdown may read 3 or 4 because htmlShown has already run the device for a moment
        // after the page loaded.
        assertTrue(close.getText().toString().matches("Close in [34]"));
        // Back during the countdown must leave the interstitial up.
        host.device.top().onBackPressed();
        assertTrue(host.device.top() instanceof JioInterstitalAdActivity);
        // Empty text marks the end of the countdown.
        assertTrue(host.device.runUntil(5_000, () -> close.getText().length() == 0));
        // The intent link names a scheme no installed app handles, so the click is expected to
        // open its browser_fallback_url, which the browser installed by example.start can take.
        HtmlNativeAdsExample.web(page).shouldOverrideUrlLoading(page,
                "intent://product/9#Intent;scheme=missingapp;S.browser_fallback_url=https://advertiser.example/product/9;end");
        assertEquals("https://advertiser.example/product/9", shadowOf(host.device.app).getNextStartedActivity().getDataString());
        // The followed link counts as one click of the campaign.
        assertEquals(1, counted("cmp-html-1_c"));
        close.performClick();
        // The close button works once the countdown has ended.
        assertTrue(host.await("closed by user", 5_000));
    }

    @Test
    @Config(qualifiers = "television")
    public void htmlInterstitialOnASetTopBoxClosesThroughItsSkipButtonOnceFocused() {
        example.htmlShown();
        TextView close = host.device.top().getWindow().getDecorView().findViewWithTag("CloseAd");
        View skip = host.device.top().getWindow().getDecorView().findViewWithTag("SkipAd");
        // The close button turns focusable only after its delay; the focus listener is then called
        // directly, as a gain of focus.
        assertTrue(host.device.runUntil(5_000, () -> close.isFocusable()));
        close.getOnFocusChangeListener().onFocusChange(close, true);
        // The focused close button gives way to the skip button.
        assertTrue(skip.isShown());
        assertFalse(close.isShown());
        skip.performClick();
        assertTrue(host.await("closed by user", 5_000));
    }

    @Test
    public void htmlWithAnImpressionScriptIsLoadedBeforeItIsShownAndRunsItsScriptOnce() {
        JioAdView view = host.cache("adspot-html-preloaded", JioAdView.AD_TYPE.INTERSTITIAL);
        // The preloaded spot hands its page to WebViewControllerContainer before any show, and
        // "prepared" waits until that page reports it finished.
        assertTrue(host.device.runUntil(30_000, () -> WebViewControllerContainer.Companion.getInstance().getHandler() != null));
        AdWebView page = WebViewControllerContainer.Companion.getInstance().getHandler();
        assertFalse(host.events.contains("prepared"));
        HtmlNativeAdsExample.web(page).onPageFinished(page, "about:blank");
        assertTrue(host.await("prepared", 1_000));
        view.showAd();
        assertTrue(host.device.runUntil(5_000, () -> host.events.contains("render")));
        assertTrue(host.device.top() instanceof JioInterstitalAdActivity);
        // The interstitial shows the same page object that was preloaded.
        assertEquals(page, HtmlNativeAdsExample.find(host.device.top().getWindow().getDecorView(), AdWebView.class));
        // The page's last evaluated script carries the impression URL of ad html-2.
        assertTrue(shadowOf(page).getLastEvaluatedJavascript().contains("/track/impression?a=html-2"));
        assertEquals(1, counted("cmp-html-2_i"));
    }

    @Test
    public void nativeInterstitialShowsFullScreenWithOneImpression() {
        JioAdView view = host.cache("adspot-native-interstitial", JioAdView.AD_TYPE.INTERSTITIAL);
        assertTrue(host.await("prepared", 30_000));
        view.showAd();
        assertTrue(host.await("render", 30_000));
        assertTrue(host.device.top() instanceof JioInterstitalAdActivity);
        TextView title = host.device.top().getWindow().getDecorView().findViewWithTag("NativeTitle");
        assertEquals("Winter coats", title.getText().toString());
        // The wait finds the first tracker hit, then 500 ms more lets a second impression arrive,
        // so the exact list below proves one.
        host.device.runUntil(5_000, () -> !host.trackers("interstitial-1").isEmpty());
        host.device.run(500);
        assertEquals(List.of("impression"), host.trackers("interstitial-1"));
        host.device.top().onBackPressed();
        assertTrue(host.await("closed by user", 5_000));
    }

    /** The native ad of the spot rendered in the view, with its title, and its impression fired and counted once. */
    private void rendersWithOneImpression(String adSpot, JioAdView.AD_TYPE type, String adId, String title) {
        JioAdView view = example.rendered(adSpot, type);
        assertEquals(title, ((TextView) view.findViewWithTag("NativeTitle")).getText().toString());
        assertTrue(view.findViewWithTag("NativeCTA").isShown());
        host.device.runUntil(5_000, () -> !host.trackers(adId).isEmpty());
        host.device.run(500);
        assertEquals(List.of("impression"), host.trackers(adId));
        // The campaign key comes from the ad id, e.g. "display-1" gives "cmp-display-1_i".
        assertEquals(1, counted("cmp-" + adId + "_i"));
    }

    @Test
    public void dynamicDisplayAdRendersTheSizeItsViewHasRoomFor() {
        rendersWithOneImpression("adspot-display", JioAdView.AD_TYPE.DYNAMIC_DISPLAY, "display-1", "Fresh oranges");
        // host.host is searched for the native icon view.
        assertNotNull(host.host.findViewById(R.id.jio_native_icon));
    }

    @Test
    public void inFeedAdRendersInTheView() {
        rendersWithOneImpression("adspot-infeed", JioAdView.AD_TYPE.CUSTOM_NATIVE, "infeed-1", "Running shoes");
    }

    @Test
    public void contentStreamAdRendersWithItsImage() {
        rendersWithOneImpression("adspot-content-stream", JioAdView.AD_TYPE.CONTENT_STREAM, "stream-1", "Mountain trips");
        View image = host.host.getWindow().getDecorView().findViewWithTag("NativeMediaLayout");
        assertTrue(image.isShown());
    }

    @Test
    public void campaignTheDeviceShowedAsOftenAsItsCapAllowsIsNotPickedAgainInItsWindow() {
        example.rendered("adspot-capped", JioAdView.AD_TYPE.CUSTOM_NATIVE);
        // The first render must be counted on the device before the second request, as the cap is
        // read from that count.
        assertTrue(host.device.runUntil(5_000, () -> counted("cmp-infeed-1_i") == 1));
        host.events.clear();
        host.cache("adspot-capped", JioAdView.AD_TYPE.CUSTOM_NATIVE);
        // The second request of the spot ends in a failed event carrying the NOFILL error's code.
        assertTrue("the ad server counted none", host.await("failed " + JioAdError.getJioAdError(JioAdError.JioAdErrorType.ERROR_NOFILL).getErrorCode(), 30_000));
    }

    @Test
    public void displayAdIsReplacedByANewOneAfterItsRefreshRate() {
        JioAdView view = example.refreshed();
        // refreshed clears the events after the first render, so this exact list belongs to the
        // replacement ad alone.
        assertEquals(List.of("received", "prepared", "render"), host.events);
        assertEquals("Fresh bread", ((TextView) view.findViewWithTag("NativeTitle")).getText().toString());
    }

    /** The ad's call to action clicked: what it opened; its click tracker fires once and the click is counted. */
    private Intent clicked(String adSpot, String adId) {
        // Every spot passed here is asked for as CUSTOM_NATIVE.
        JioAdView view = example.rendered(adSpot, JioAdView.AD_TYPE.CUSTOM_NATIVE);
        view.findViewWithTag("NativeCTA").performClick();
        // The started activity is taken right after the click, before the wait for the trackers.
        Intent opened = shadowOf(host.device.app).getNextStartedActivity();
        assertTrue(host.device.runUntil(5_000, () -> host.trackers(adId).contains("click")));
        host.device.run(300);
        // Sorting makes the order of the two hits irrelevant while each must occur once.
        assertEquals(List.of("click", "impression"), host.trackers(adId).stream().sorted().toList());
        assertEquals(1, counted("cmp-" + adId + "_c"));
        return opened;
    }

    @Test
    public void clickGoesThroughDeeplinkFallbackBrandPageOrCustomTab() {
        // Installs an app for the signageshop scheme so the deeplink spot's link has an app to
        // open it.
        example.install("com.example.shop", "signageshop");

        Intent deeplink = clicked("adspot-deeplink", "deeplink-1");
        assertEquals("signageshop://product/42", deeplink.getDataString());
        assertTrue(deeplink.hasCategory(Intent.CATEGORY_BROWSABLE));

        Intent fallback = clicked("adspot-fallback", "fallback-1");
        assertEquals(Intent.ACTION_VIEW, fallback.getAction());
        assertEquals("https://advertiser.example/product/7", fallback.getDataString());
        // The fallback opens as a plain ACTION_VIEW, without the custom tab session extra the last
        // spot carries.
        assertFalse(fallback.hasExtra("android.support.customtabs.extra.SESSION"));

        Intent brandPage = clicked("adspot-brandpage", "brandpage-1");
        // The brand page opens in the SDK's own InAppWebView with its address in the "url" extra.
        assertEquals(InAppWebView.class.getName(), brandPage.getComponent().getClassName());
        assertEquals("https://advertiser.example/brand", brandPage.getStringExtra("url"));

        Intent customTab = clicked("adspot-customtab", "customtab-1");
        assertEquals("https://advertiser.example/web-offer", customTab.getDataString());
        assertTrue(customTab.hasExtra("android.support.customtabs.extra.SESSION"));
    }
}
