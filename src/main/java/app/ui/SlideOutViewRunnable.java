/*
 * Starts an animation moving the view right by its own width, sliding it out of its original
 * place.
 */
package app.ui;

import android.view.View;

public class SlideOutViewRunnable implements Runnable {
    public SlideOutViewRunnable(SongsListFragment songsListFragment, View view) {
        this.view = view;
    }

    public final View view;

    @Override
    public void run() {
        this.view.animate().translationX((float) this.view.getWidth());
    }
}
