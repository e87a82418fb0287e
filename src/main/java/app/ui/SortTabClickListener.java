/*
 * Switches an episode list to ascending order when its tab is tapped. It slides the two panels,
 * asks the host's detail state to reload episodes with order asc from the current index, and
 * recolors the two labels.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class SortTabClickListener implements View.OnClickListener {
    public final TextView titleView;
    public final TextView subtitleView;
    public final View overlayView;
    public final View slidingPanel;
    public final int activeColor;
    public final int inactiveColor;
    public final EpisodeListFragment host;

    public SortTabClickListener(EpisodeListFragment host, View slidingPanel, View overlayView,
                                   TextView titleView, int activeColor, TextView subtitleView, int inactiveColor) {
        this.host = host;
        this.slidingPanel = slidingPanel;
        this.overlayView = overlayView;
        this.titleView = titleView;
        this.activeColor = activeColor;
        this.subtitleView = subtitleView;
        this.inactiveColor = inactiveColor;
    }

    @Override
    public void onClick(View v) {
        slidingPanel.animate().translationX(0.0f);
        // Moves the overlay left by the sliding panel's width, not its own; before layout that
        // width is 0 and the overlay stays put.
        overlayView.animate().translationX((float) (0 - slidingPanel.getWidth()));
        Bundle args = new Bundle();
        args.putString("order", "asc");
        args.putInt("index", host.detailState.findCurrentIndex());
        host.detailState.loadEpisodes(args);
        titleView.setTextColor(activeColor);
        subtitleView.setTextColor(inactiveColor);
    }
}
