/*
 * When run, animates the held view's horizontal translation back to zero, restoring its laid-out
 * position.
 */
package app.ui;

import android.view.View;

public class ShowViewRunnable implements Runnable {
    public final View view;

    public ShowViewRunnable(ChannelTopSongsFragment channeltopsongsfragment, View view) {
        this.view = view;
    }

    @Override
    public void run() {
        view.animate().translationX(0);
    }
}
