/*
 * Slides the target view left by the reference view's width, read when the runnable runs; the
 * fragment argument is not kept.
 */
package app.ui;

import android.view.View;

public class SlideOutRunnable3 implements Runnable {
    public final View target;
    public final View relativeTo;

    public SlideOutRunnable3(ChannelTopSongsFragment fragment, View view, View view2) {

        target = view;
        relativeTo = view2;
    }

    @Override
    public void run() {
        target.animate().translationX(0 - relativeTo.getWidth());
    }
}
