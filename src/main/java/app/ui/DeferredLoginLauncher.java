/*
 * Launches the deferred login wall at most once per process, because show returns at once when the
 * static shown flag is set and nothing here resets it. It reads landing text and three
 * call-to-action entries from ApiClient.homeData's deferred_login_config. Whatever parses is
 * packed into the arguments of the shared DeferredLoginWallFragment instance, and the fragment is
 * handed to Launcher through the given event.
 */
package app.ui;

import android.os.Bundle;

import org.json.JSONObject;

public class DeferredLoginLauncher {
    public static final DeferredLoginLauncher instance = new DeferredLoginLauncher();
    public static boolean shown = false;

    public void show(AnalyticsEvent event) {
        if (shown)
            return;
        DeferredLoginWallFragment.CtaConfig ctaConfig = null;
        DeferredLoginWallFragment.LandingInfo landingInfo = null;
        try {
            // Built from the swipe_landing_skippable logged_in string, with an empty subtitle and
            // a count of 4. Any missing key leaves landingInfo null, and the landing arguments are
            // then left out.
            landingInfo = new DeferredLoginWallFragment.LandingInfo(ApiClient.homeData.getJSONObject("deferred_login_config").getJSONObject("config").getJSONObject("swipe_landing_skippable").getString("logged_in"), "", 4);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            JSONObject config = ApiClient.homeData.getJSONObject("deferred_login_config").getJSONObject("config");
            // Both arrays follow the order primary_cta, secondary_cta_1, secondary_cta_2; the
            // first holds each entry's copy and the second its type. A missing key is ignored
            // silently and leaves ctaConfig null, so no CTA arguments are added.
            ctaConfig = new DeferredLoginWallFragment.CtaConfig(new String[]{config.getJSONObject("primary_cta").getString("copy"), config.getJSONObject("secondary_cta_1").getString("copy"), config.getJSONObject("secondary_cta_2").getString("copy")}, new String[]{config.getJSONObject("primary_cta").getString("type"), config.getJSONObject("secondary_cta_1").getString("type"), config.getJSONObject("secondary_cta_2").getString("type")});
        } catch (Exception e) {
        }
        DeferredLoginWallFragment deferredLoginWallFragment = DeferredLoginWallFragment.instance;
        {
            // The flag is set before the arguments are built, so a launch with no parsed config
            // still counts as the one shown.
            shown = true;
            // Reuses the shared static instance, creating and storing it on first use.
            deferredLoginWallFragment = DeferredLoginWallFragment.instance != null ? DeferredLoginWallFragment.instance : (DeferredLoginWallFragment.instance = new DeferredLoginWallFragment());
            Bundle b = new Bundle();
            String type = "generic";
            boolean isJioLogin = false;
            b.putString("frag_type", type);
            b.putBoolean("isJioLogin", isJioLogin);
            if (ctaConfig != null) {
                b.putString("primaryCTA_text", ctaConfig.primaryText);
                b.putString("primaryCTA_url", ctaConfig.primaryUrl);
                b.putString("CTA1_text", ctaConfig.cta1Text);
                b.putString("CTA1_url", ctaConfig.cta1Url);
                b.putString("CTA2_text", ctaConfig.cta2Text);
                b.putString("CTA2_url", ctaConfig.cta2Url);

            }
            if (landingInfo != null) {
                b.putString("landing_title", landingInfo.title);
                b.putString("landing_subtitle", landingInfo.subtitle);
                b.putInt("num_pages", landingInfo.count);
            }
            deferredLoginWallFragment.requestCode = 99;
            deferredLoginWallFragment.setArguments(b);
        }
        event.priority = 6;
        event.fragment = deferredLoginWallFragment;
        Launcher.show(event);
    }
}
