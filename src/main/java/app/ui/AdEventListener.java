package app.ui;

import com.google.android.gms.ads.AdListener;

/**
 * Ad listener that overrides none of the callbacks, so all ad events use the base behavior.
 */
public class AdEventListener extends AdListener {
  public AdEventListener(AdManager adSectionView) {
  }
}
