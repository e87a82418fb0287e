// Stand-in for Google Mobile Ads' AdManagerInterstitialAdLoadCallback: told how an interstitial
// request ended.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.LoadAdError;

public abstract class AdManagerInterstitialAdLoadCallback {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
