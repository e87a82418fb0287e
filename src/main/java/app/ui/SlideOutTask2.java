/*
 * When run, starts an animation that slides the view right by its width measured at that moment.
 */
package app.ui;

import android.view.View;

public class SlideOutTask2 implements Runnable{

    public final View view;

    public SlideOutTask2(EpisodeListFragment fragment, View view) {
        this.view = view;
    }

    @Override
    public void run() {
        this.view.animate().translationX(this.view.getWidth());

    }
}
