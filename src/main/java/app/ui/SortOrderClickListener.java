/*
 * Switches an episode list to descending order. It slides one view right by its own width and
 * moves the other back to zero offset. It then asks the host's detail state to reload episodes and
 * recolours the two labels.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class SortOrderClickListener implements View.OnClickListener {
    public final View inView;
    public final View outView;
    public final TextView inLabel;
    public final int inColor;
    public final TextView outLabel;
    public final int outColor;
    public final EpisodeListFragment sortHost;

    @Override
    public void onClick(final View v) {
        this.inView.animate().translationX((float)this.inView.getWidth());
        this.outView.animate().translationX(0.0f);
        final Bundle arguments = new Bundle();
        arguments.putString("order", "desc");
        // The bundle carries "order" = "desc" plus the index from findCurrentIndex. The index is
        // read from the detail state before loadEpisodes is called with that same bundle.
        arguments.putInt("index", this.sortHost.detailState.findCurrentIndex());
        this.sortHost.detailState.loadEpisodes(arguments);
        this.inLabel.setTextColor(this.inColor);
        this.outLabel.setTextColor(this.outColor);
    }

    public SortOrderClickListener(final EpisodeListFragment sortHost, final View inView, final View outView, final TextView inLabel, final int inColor, final TextView outLabel, final int outColor) {
        this.sortHost = sortHost;
        this.inView = inView;
        this.outView = outView;
        this.inLabel = inLabel;
        this.inColor = inColor;
        this.outLabel = outLabel;
        this.outColor = outColor;
    }
}
