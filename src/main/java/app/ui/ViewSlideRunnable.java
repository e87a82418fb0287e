/*
 * Slides slidingView left by the current width of widthView using a view property animation; the
 * width is read when run, not when constructed.
 */
package app.ui;

import android.view.View;

public class ViewSlideRunnable implements Runnable
{
    public final View slidingView;
    public final View widthView;

    public ViewSlideRunnable(EpisodeListFragment fragment, View slidingView, View widthView) {
        this.slidingView = slidingView;
        this.widthView = widthView;
    }

    @Override
    public void run() { this.slidingView.animate().translationX((float)(0 - this.widthView.getWidth())); }
}
