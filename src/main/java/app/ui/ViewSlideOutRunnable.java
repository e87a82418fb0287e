/*
 * Runnable that animates a view's translationX to its current width, shifting it right by one
 * width.
 */
package app.ui;

import android.view.View;

public class ViewSlideOutRunnable implements Runnable {
    public final View animatedView;

    public ViewSlideOutRunnable(SongsListFragment songsListFragment, View animatedView) {
        this.animatedView = animatedView;
    }

    @Override
    public void run() {
        // The width is taken at run time; an unmeasured view has width 0, so the animation leaves
        // it in place.
        animatedView.animate().translationX(animatedView.getWidth());
    }
}
