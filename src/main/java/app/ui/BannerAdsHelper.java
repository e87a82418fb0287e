/*
 * Wires up a banner ad view that sits inside a given root view. initBanner looks up the ad
 * container and the AdManagerAdView by resource id and records the view's ad unit id. It then
 * attaches the shared adListener and a new AppEventHandler. The constructor only stores the root
 * and activity, so initBanner has to be called after the layout holding those ids exists.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.galsavik.digitalsignageTv.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AppEventListener;
import com.galsavik.media.androidsdk.SaavnActivity;

public class BannerAdsHelper {

    public View rootView = null;
    public AdManagerAdView adView = null;
    public LinearLayout adContainer = null;
    public Activity activity;

    public boolean initialized = false;
    public String adUnitId;

    public BannerAdsHelper(View root, Activity activity) {
        this.rootView = root;
        this.activity = activity;
    }

    public void initBanner() {
        // Both references are needed for the lookups; without either one, initialization stops
        // after a debug log and every view field stays null.
        if (rootView == null || activity == null) {
            DebugLog2.debug("BannerAds", "Something fishy");
            return;
        }

        DebugLog2.debug("BannerAds", "init banner");
        SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity);

        adContainer = (LinearLayout) rootView.findViewById(R.id.adContainer);

        adView = (AdManagerAdView) rootView.findViewById(R.id.adView);
        // adUnitId stays null when the layout has no ad view, and listeners are attached only when
        // the view is found.
        adUnitId = adView == null ? null : adView.getAdUnitId();
        if (adView != null) {
            adView.setAdListener(adListener);

            AppEventHandler handler = new AppEventHandler();
            adView.setAppEventListener(handler);
        }
    }

    /**
     * Registered on the ad view by initBanner; its callback ignores every event name and payload.
     */
    public class AppEventHandler implements AppEventListener {
        @Override
        public void onAppEvent(String name, String data) {
        }
    }

    /**
     * No callbacks are overridden, so the default AdListener behavior applies to every ad event.
     */
    public AdListener adListener = new AdListener() {
    };
}
