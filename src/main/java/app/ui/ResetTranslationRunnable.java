/*
 * Runnable posted to a view that animates its horizontal translation back to zero. The fragment
 * argument is accepted but not stored. The albums sort header uses it to bring the second
 * underline into place when sorting by name.
 */
package app.ui;

import android.view.View;

public class ResetTranslationRunnable implements Runnable {
    public final View target;

    public ResetTranslationRunnable(final AlbumsFragment fragment, final View target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.animate().translationX(0.0f);
    }
}
