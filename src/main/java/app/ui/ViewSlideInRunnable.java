/*
 * Animates the view's horizontal translation back to zero when run; the fragment argument is
 * accepted but not kept.
 */
package app.ui;

import android.view.View;

public class ViewSlideInRunnable implements Runnable {
    public final View view;

    public ViewSlideInRunnable(ChannelTopSongsFragment viewPagerFragment, View view) {
        super();
        this.view = view;
    }

    public void run() {
        this.view.animate().translationX(0.0F);
    }
}
