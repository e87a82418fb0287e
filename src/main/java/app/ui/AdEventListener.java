package app.ui;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

/**
 * The audio ad's listener: a request that gets no ad ends the ad break, so the song plays on.
 */
public class AdEventListener extends AdListener {
  public final AdManager manager;

  public AdEventListener(AdManager adSectionView) {
    manager = adSectionView;
  }

  @Override
  public void onAdFailedToLoad(LoadAdError error) {
    manager.eventHandler.onAdError();
  }
}
