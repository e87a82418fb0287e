/*
 * When run, animates the given view rightward by its width, read at that moment, sliding it out of
 * place.
 */
package app.ui;

import android.view.View;

public class SlideOutRunnable5 implements Runnable {
    public final View targetView;

    public SlideOutRunnable5(ChannelTopSongsFragment lst, View view) {
        this.targetView = view;
    }

    @Override
    public void run() {
        targetView.animate().translationX(targetView.getWidth());
    }
}
