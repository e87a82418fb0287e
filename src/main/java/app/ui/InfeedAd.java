package app.ui;

import android.content.Context;
import android.graphics.Point;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.Map;

/**
 * One in-feed ad of the home feed. trackingKey says where it goes ("row" with the row number in
 * trackingValue, otherwise the title of the section it joins). Once its ad has loaded it adds its
 * section to the home feed; the section's tile renders the ad, and a soft render loads a new one.
 */
public class InfeedAd extends RotatingSlot {
    public String adType;
    public String trackingKey;
    public String trackingValue;
    public CompanionAdModelDfp dfpAd;
    public AdManagerAdView adView;
    public boolean visible = false;
    /**
     * Cleared when rendering failed.
     */
    public boolean enabled = true;

    public InfeedAd(String adType, String trackingKey, String trackingValue, CompanionAdModelDfp dfpAd) {
        this.adType = adType;
        this.trackingKey = trackingKey;
        this.trackingValue = trackingValue;
        this.dfpAd = dfpAd;
    }

    @Override
    public String getTag() {
        return trackingValue;
    }

    public void showInfeed(Context context) {
        adView = new AdManagerAdView(context);
        adView.setAdUnitId("YOUR_SHOWCASE_AD_UNIT_ID");
        Point size = DisplayUtils.getShowcaseSize(context);
        adView.setAdSizes(new AdSize(size.x, size.y), AdSize.FLUID);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                refreshing = false;
                DebugLog2.info("Infeed", "infeed ad loaded: " + trackingValue);
                visible = true;
                resetRotation();
                HomeSections.getInstance().addInfeedAd(InfeedAd.this);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                DebugLog2.info("Infeed", "infeed ad failed: " + error);
                refreshing = false;
            }
        });
        loadAd();
    }

    public final void loadAd() {
        refreshing = true;
        Map<String, Object> targeting = AdTargeting.addTargeting(dfpAd.dfpParam.mTargettingParameters);
        targeting.put("pos", adType);
        AdTargeting.addSlotParams(targeting, trackingKey + "_" + trackingValue);
        adView.loadAd(new AdManagerAdRequest.Builder()
                .addNetworkExtrasBundle(AdMobAdapter.class, AdTargeting.toBundle(targeting)).build());
    }

    /**
     * Moves the ad view into the tile's container; soft asks for a new ad first.
     */
    public void render(LinearLayout container, boolean soft) {
        if (adView == null || !visible) {
            return;
        }
        if (soft && !refreshing) {
            loadAd();
        }
        if (adView.getParent() != container) {
            if (adView.getParent() != null) {
                ((ViewGroup) adView.getParent()).removeView(adView);
            }
            container.removeAllViews();
            container.addView(adView);
        }
    }
}
