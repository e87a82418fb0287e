/*
 * Animates the target view's horizontal translation back to zero when run; the fragment passed in
 * is not kept.
 */
package app.ui;

import android.view.View;

public class ResetTranslationRunnable2 implements Runnable {
  public final View target;

  @Override
  public void run() {
    target.animate()
        .translationX(0f);
  }

  public ResetTranslationRunnable2(final AlbumsFragment fragment, final View target) {
    this.target = target;
  }

}
