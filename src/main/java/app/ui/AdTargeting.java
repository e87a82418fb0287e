package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import app.deeplink.JioSaavnSdk;

/**
 * Display and audio ad switches set from the launch data's "ads" object, the home showcase ad's
 * state, and the custom targeting that goes with each Ad Manager request. Subscribers get no ads.
 */
public final class AdTargeting {
    public static Handler mainHandler = new Handler(Looper.getMainLooper());
    public static boolean infeedAdsEnabled = true;
    public static boolean spotAdsEnabled = true;
    /**
     * While set, the idle ad timer does not fire.
     */
    public static boolean refreshEnabled = false;
    /**
     * An idle ad load is queued or in flight.
     */
    public static boolean pendingFlag = false;
    public static boolean showcaseRequested = false;
    /**
     * When the showcase was last requested, -1 before the first request.
     */
    public static long lastRequestTime = -1;
    /**
     * Module name of the home section that holds the showcase ad.
     */
    public static String pageName = null;

    /**
     * Forgets the home showcase and the pending loads, as when the home screen or the player
     * service goes away.
     */
    public static void init() {
        showcaseRequested = false;
        pendingFlag = false;
        lastRequestTime = -1;
        pageName = null;
    }

    public static boolean shouldShowAds() {
        return !SubscriptionManager.getInstance().isActiveSubscriber(JioSaavnSdk.getNonUiAppContext());
    }

    public static boolean isInfeedAdsEnabled() {
        return infeedAdsEnabled && shouldShowAds();
    }

    public static boolean isSpotAdsEnabled() {
        return spotAdsEnabled && shouldShowAds();
    }

    /**
     * Puts the showcase section at the top of the home feed, once; force shows it again when it is
     * already there.
     */
    public static void showShowcaseAd(boolean force) {
        if (!isInfeedAdsEnabled()) {
            return;
        }
        HomeSections sections = HomeSections.getInstance();
        if (pageName == null || !sections.containsId(pageName)) {
            SectionItem showcase = new SectionItem("showcase_ad", SectionItem.SectionType.SHOWCASE_ADSECTION, null, 0);
            pageName = showcase.moduleName;
            sections.insertItem(showcase);
        } else if (force) {
            HomeFragment home = JioSaavnSdk.getFragmentIfCreated();
            if (home != null) {
                home.setBannerVisible(true);
            }
        }
        lastRequestTime = Calendar.getInstance().getTimeInMillis();
    }

    /**
     * The request's own parameters as targeting: blank values are left out, the rest become
     * strings.
     */
    public static Map<String, Object> buildTargeting(Map<String, ?> params) {
        HashMap<String, Object> targeting = new HashMap<>();
        if (params == null) {
            return targeting;
        }
        for (Map.Entry<String, ?> entry : params.entrySet()) {
            if (entry.getValue() != null && StringUtils2.isNotBlank(String.valueOf(entry.getValue()))) {
                targeting.put(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return targeting;
    }

    /**
     * Adds the listener's own state: logged in and subscriber.
     */
    public static Map<String, Object> addCustomTargeting(Map<String, Object> targeting) {
        targeting.put("login", SaavnUtils.isLoggedIn() ? "1" : "0");
        targeting.put("pro", shouldShowAds() ? "0" : "1");
        return targeting;
    }

    public static Map<String, Object> addTargeting(Map<String, ?> params) {
        return addCustomTargeting(buildTargeting(params));
    }

    public static void addSlotParams(Map<String, Object> targeting, String slot) {
        targeting.put("slot", slot);
    }

    public static Bundle toBundle(Map<String, Object> targeting) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, Object> entry : targeting.entrySet()) {
            bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return bundle;
    }

    public static Bundle toExtrasBundle(Map<String, Object> slot) {
        return toBundle(buildTargeting(slot));
    }

    public static void logParams(Map<String, Object> params, String label) {
        DebugLog2.info("AdTargeting", label + ": " + params);
    }

    public static void logTargeting(Map<String, Object> targeting, String label) {
        logParams(targeting, label);
    }
}
