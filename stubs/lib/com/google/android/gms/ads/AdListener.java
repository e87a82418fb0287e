// Stand-in for Google Mobile Ads' AdListener (no served package holds the Ad Manager API): an ad
// service is not rebuilt; this lets the music SDK's ad code run. Callers override what they need.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdOpened() {
    }
}
