/*
 * When run, animates the view to the right by its full current width, moving it out of its slot.
 */
package app.ui;

import android.view.View;

public class SlideOutRunnable4 implements Runnable {
    public final View slideView;
    public SlideOutRunnable4(SongsListFragment songsListFragment, View slideView) {
        this.slideView = slideView;
    }

    @Override
    public void run() {
        this.slideView.animate().translationX((float) this.slideView.getWidth());
    }
}
