/*
 * Slides the given view to the right by its own width, reading the width only when run.
 */
package app.ui;

import android.view.View;

public class SlideOutRunnable7 implements Runnable {
    public final View view;

    public SlideOutRunnable7(SongsListFragment songsListFragment, View view) {
        this.view = view;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.view.animate().translationX(this.view.getWidth());
    }
}
