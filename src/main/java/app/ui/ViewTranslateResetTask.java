/*
 * Runnable that animates its view's horizontal translation back to zero; the fragment argument is
 * accepted but not stored.
 */
package app.ui;

import android.view.View;

public class ViewTranslateResetTask implements Runnable {

    public final View view;

    public ViewTranslateResetTask(final SongsListFragment songsListFragment, View view) {

        this.view = view;
    }

    @Override
    public void run() {

        view.animate().translationX(0.0F);
    }
}
