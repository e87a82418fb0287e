/*
 * Starts an animation moving the view right by its own width, sliding it out of its original
 * place.
 */
package app.ui;

import android.view.View;

public class SlideOutRunnable6 implements Runnable {
    public final View view;

    public SlideOutRunnable6(AlbumsFragment albumsFragment, View view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.animate().translationX((float) this.view.getWidth());
    }
}
