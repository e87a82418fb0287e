/*
 * Switches a top-songs list to descending order when clicked. It slides the primary view out and
 * the secondary view into place, and swaps the label colours. It then resets the fragment's paging
 * state and song list, sets the sort order to "desc", starts a fresh load and logs the chosen
 * order.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

public class DescendingSortClickListener implements View.OnClickListener {
    public final View primaryView;
    public final int primaryColor;
    public final TextView primaryLabel;
    public final ChannelTopSongsFragment sortController;
    public final View secondaryView;
    public final int secondaryColor;
    public final TextView secondaryLabel;

    public DescendingSortClickListener(ChannelTopSongsFragment sortController, View primaryView, View secondaryView, TextView primaryLabel, int primaryColor, TextView secondaryLabel, int secondaryColor) {
        this.sortController = sortController;
        this.primaryView = primaryView;
        this.secondaryView = secondaryView;
        this.primaryLabel = primaryLabel;
        this.primaryColor = primaryColor;
        this.secondaryLabel = secondaryLabel;
        this.secondaryColor = secondaryColor;
    }

    @Override
    public void onClick(View view) {
        // Translating by the view's own width moves it one full width to the right, and a
        // translation of 0 returns the secondary view to its laid-out position.
        this.primaryView.animate().translationX((float) this.primaryView.getWidth());
        this.secondaryView.animate().translationX(0.0f);
        this.primaryLabel.setTextColor(this.primaryColor);
        this.secondaryLabel.setTextColor(this.secondaryColor);
        // The reset must come before the task starts so the load begins at page 1 with an empty
        // list, and clearing endReached lets a list that had hit its last page load again.
        this.sortController.pageNumber = 1;
        this.sortController.lastPageNumber = 1;
        this.sortController.endReached = false;
        this.sortController.songs.clear();
        this.sortController.sortOrder = "desc";
        // SongsLoadTask is an inner class, so it is created through the fragment instance whose
        // fields it fills.
        this.sortController.new SongsLoadTask().execute(new String[0]);
        StatsTracker.sendEvent(this.sortController.activity, "android:show:sort_order::click;", "", "nom:options;lis:" + "desc");
    }
}
