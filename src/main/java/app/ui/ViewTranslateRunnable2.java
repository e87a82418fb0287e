/*
 * Slides the view right by its current width through a property animation; the fragment argument
 * is not stored.
 */
package app.ui;

import android.view.View;

public class ViewTranslateRunnable2 implements Runnable {
    public final View view;

    public ViewTranslateRunnable2(AlbumsFragment albumsFragment, View view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.animate().translationX((float) this.view.getWidth());
    }
}
