/*
 * Loads a VAST ad through a Google Ad Manager view built with the non-UI app context and given
 * only a 1x1 size. The constructor and init both replace the static instance. getInstance returns
 * that instance, or null before the first one is made. loadVastAd turns the slot map into AdMob
 * network extras and stores a new view in AdManager.adView. It then starts the load and attaches
 * the shared app-event and ad listeners.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.Map;

import app.deeplink.JioSaavnSdk;

public class VastAdManager {

    public Marker callback;
    public AdManager adManager;
    public static VastAdManager instance = null;

    public VastAdManager(Activity context, Marker callback) {
        this.adManager = AdManager.getInstance(context);
        instance = this;
        this.callback = callback;
    }

    public static VastAdManager getInstance() {
        if (instance == null) {
            return null;
        } else {
            return instance;
        }
    }

    public static void init(Activity context, Marker callback) {
        instance = new VastAdManager(context, callback);
    }

    /**
     * Returns true as soon as the load is started, not when the ad arrives.
     */
    public boolean loadVastAd(Map<String, Object> slot) {
        adManager.initListeners();
        Context context = JioSaavnSdk.nonUiAppContext;
        AdTargeting.logParams(slot, "Vast Config");
        Bundle extras = AdTargeting.toExtrasBundle(slot);
        AdManagerAdRequest request = new AdManagerAdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        AdManager.adView = new AdManagerAdView(context);
        AdManager.adView.setAdUnitId("/0000000/YOUR_AD_UNIT_ID");
        // 1x1 slot: the ad is loaded without being shown in a view
        AdManager.adView.setAdSizes(new AdSize[]{new AdSize(1, 1)});
        AdManager.adView.loadAd(request);
        AdManager.adView.setAppEventListener(AdManager.appEventListener);
        AdManager.adView.setAdListener(AdManager.adListener);
        DebugLog2.info("vast", "finished loading Ad without a view");
        return true;
    }
}
