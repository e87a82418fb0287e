/*
 * Animates the given view's horizontal translation back to zero when run; the fragment argument is
 * not kept.
 */
package app.ui;

import android.view.View;

public class ViewTranslateRunnable implements Runnable {
    public final View view;
    public ViewTranslateRunnable(SongsListFragment fragment, View view) {
        this.view = view;
    }
    @Override
    public void run() {
        this.view.animate().translationX(0.0f);
    }
}
