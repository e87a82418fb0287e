/*
 * Manages one showcase banner through the Google Mobile Ads ad manager classes. Building the
 * manager with a container runs initShowcase, which clears the container, rebuilds the ad view in
 * prepareAdView and makes a base request in ensureAdRequest. It then asks rotateShowcaseAd for an
 * unforced load. rotateShowcaseAd loads only when forced or once enough seconds have passed since
 * the shared last request time. The loading flag, cleared by the view's listener, keeps two loads
 * from overlapping. Each load builds a fresh request carrying targeting values as network extras.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AppEventListener;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import app.deeplink.JioSaavnSdk;

public class ShowcaseAdManager
{
    /**
     * Built lazily by prepareAdView; initShowcase resets it to null so a new view is made.
     */
    public AdManagerAdView showcaseAdView;
    public LinearLayout container;
    public Context context;
    public ShowcaseEventListener eventListener;
    public AdManagerAdRequest adRequest;
    public String adUnitId = "YOUR_SHOWCASE_AD_UNIT_ID";
    public boolean loading = false;
    public boolean showcaseEnabled = true;

    public final void prepareAdView()
    {
        // The subscription state is queried, but the same ad unit is used either way.
        SubscriptionManager.getInstance().isActiveSubscriber(JioSaavnSdk.getNonUiAppContext());
        adUnitId = "YOUR_SHOWCASE_AD_UNIT_ID";

        // Creates the view only on first use; the check below replaces it when its unit id no
        // longer matches adUnitId.
        if (showcaseAdView == null)
        {
            showcaseAdView = new AdManagerAdView(context);
            Point size = DisplayUtils.getShowcaseSize(context);
            showcaseAdView.setAdUnitId(adUnitId);
            // Offers both a fixed size taken from the display and the fluid size.
            showcaseAdView.setAdSizes(new AdSize(size.x, size.y), AdSize.FLUID);
        }

        DebugLog2.info("Showcase", "Showcase ad unit id: " + adUnitId);

        if (!showcaseAdView.getAdUnitId().equals(adUnitId)) {
            showcaseAdView = new AdManagerAdView(context);
            showcaseAdView.setAdUnitId(adUnitId);
            Point size = DisplayUtils.getShowcaseSize(context);
            showcaseAdView.setAdSizes(new AdSize(size.x, size.y), AdSize.FLUID);
        }

        // A new listener is attached on every call, replacing the previous one on the same view.
        showcaseAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                loading = false;
                DebugLog2.info("Showcase","loaded showcase ad");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Both success and failure clear the loading flag so later rotations can proceed.
                loading = false;
                DebugLog2.info("Showcase","failed to load showcase ad with" + adError );
            }

        });
    }

    @SuppressLint("NewApi")
    public void rotateShowcaseAd(boolean force)
    {
        // Without a container nothing loads, even when forced.
        if (container == null) return;
        boolean needToRotateShowcase = force;
        if (!needToRotateShowcase)
        {
            // Elapsed time is truncated to whole seconds: a last request 90,500 ms ago gives 90,
            // which rotates only if the interval is below 90.
            needToRotateShowcase = (((Calendar.getInstance().getTimeInMillis() - AdTargeting.lastRequestTime)/1000) > AudioAdManager.defaultInterval) ? true : false;
            
            if(needToRotateShowcase)
                DebugLog2.info("Showcase", "needToRotateShowcaseAd");           
        }

        if (!needToRotateShowcase)
        {
            DebugLog2.info("Showcase", "Showcase rotation not needed, returning rotateShowcase");
            return;
        }

        if (loading) return;

        loading = true;
        prepareAdView();
        ensureAdRequest();

        DebugLog2.info("Showcase", "Loading showcase ad.");

        if (showcaseAdView ==null || adRequest==null) return ;

        Map<String, Object> targeting = ApiClient.addAdConfigParams(new HashMap<String, Object>());
        Map<String, Object> ad_targeting = AdTargeting.buildTargeting(targeting);
        if (ad_targeting == null)
            ad_targeting = new HashMap<String, Object>();
        // Set after the built targeting, so these two keys always carry these values.
        ad_targeting.put("pos", "spot");
        ad_targeting.put("env", "sdk-prod");

        AdTargeting.logTargeting(ad_targeting, "Showcase pro");
        Bundle b = AdTargeting.toBundle(ad_targeting);
        // Replaces the base request from ensureAdRequest with one carrying the targeting bundle.
        adRequest = new AdManagerAdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, b)

                .build();

        DebugLog2.debug("Showcase", "rotateShowcaseAd MAKING DFP CALL");
        showcaseAdView.loadAd(this.adRequest);
        DebugLog2.info("Showcase","tracking event for pro showcase");
    }

    public ShowcaseAdManager(Context ctx)
    {
        this.context = ctx;
        // This constructor builds its own vertical, full-width, horizontally centred container and
        // does not call initShowcase.
        if (container == null)
        {
            container = new LinearLayout(context);
            container.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            container.setOrientation(LinearLayout.VERTICAL);
            container.setGravity(Gravity.CENTER_HORIZONTAL);
        }
    }

    public ShowcaseAdManager(Context ctx, LinearLayout container)
    {
        this.context = ctx;
        this.container = container;
        initShowcase();
    }

    public final void ensureAdRequest()
    {
        // The request and event listener are created once; rotateShowcaseAd later replaces the
        // request.
        if (adRequest == null)
        {
            adRequest = new AdManagerAdRequest.Builder().build();

            eventListener = new ShowcaseEventListener();
        }
    }

    public void initShowcase()
    {
        // Needs both a container and non-empty home data from ApiClient; otherwise nothing is
        // built or loaded.
        if (container == null || ApiClient.homeData.length() == 0)
        {
            DebugLog2.info("Showcase", "init Showcase returning, since it faield to init imageview and parent");
            return;
        }

        if (container != null)
            container.removeAllViews();

        showcaseAdView = null;
        SubscriptionManager.getInstance().isActiveSubscriber(JioSaavnSdk.getNonUiAppContext());
        adUnitId = "YOUR_SHOWCASE_AD_UNIT_ID";

        prepareAdView();
        ensureAdRequest();
        // Unforced, so the ad loads only if the rotation interval has passed.
        rotateShowcaseAd(false);

    }

    public class ShowcaseEventListener implements AppEventListener
    {
        @Override
        public void onAppEvent(String name, String info)
        {
        }
    }


}
