/*
 * Interstitial ad load callback that keeps the Context it was created with; it overrides none of
 * the base class callbacks.
 */
package app.ui;

import android.content.Context;

import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;

public class InterstitialLoadCallback extends AdManagerInterstitialAdLoadCallback {

  public final Context context;

  public InterstitialLoadCallback(Context context) {

    this.context = context;
  }

}
