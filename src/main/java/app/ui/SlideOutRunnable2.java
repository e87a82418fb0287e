/*
 * When run, animates the given view to the right by its own full width.
 */
package app.ui;

import android.view.View;

public class SlideOutRunnable2 implements Runnable {
    public final View view;

    public SlideOutRunnable2(AlbumsFragment albumsFragment, View view) {
        this.view = view;

    }

    @Override
    public void run() {
        view.animate().translationX(view.getWidth());
    }
}
