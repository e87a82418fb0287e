/*
 * Runnable that animates a view's translationX to its own width, sliding it one width to the
 * right.
 */
package app.ui;

import android.view.View;

public class ViewSlideOutAction implements Runnable {
    public final View animatedView;

    public ViewSlideOutAction(AlbumsFragment albumsFragment, View animatedView) {
        this.animatedView = animatedView;
    }

    @Override
    public void run() {
        // The width is read when run, so a view that is not laid out yet has width 0 and does not
        // move.
        animatedView.animate().translationX(animatedView.getWidth());
    }
}
