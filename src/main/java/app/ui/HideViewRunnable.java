/*
 * When run, animates the held view sliding right by its own current width from its laid-out
 * position.
 */
package app.ui;

import android.view.View;

public class HideViewRunnable implements Runnable {

    public final View view;


    public HideViewRunnable(AlbumsFragment albumsfragment, View view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.animate().translationX(view.getWidth());
    }
}
