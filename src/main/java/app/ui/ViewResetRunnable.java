/*
 * When run, animates the held view's horizontal translation back to zero; the AlbumsFragment
 * argument is not kept.
 */
package app.ui;

import android.view.View;

public class ViewResetRunnable implements Runnable {
    public final View view;

    public ViewResetRunnable(AlbumsFragment albumsFragment, View v) {
        this.view = v;
    }

    @Override
    public void run() {
        this.view.animate().translationX(0.0f);
    }
}
