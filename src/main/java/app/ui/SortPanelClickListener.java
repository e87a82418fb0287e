/*
 * On a click, slides mainView to zero and optionsView left by mainView's width, and recolors the
 * title and subtitle. It then resets the fragment to page 1 with no songs and sort order asc,
 * starts a new SongsLoadTask, and reports the click with the selected show id.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

public class SortPanelClickListener implements View.OnClickListener {

    public final View mainView;
    public final View optionsView;
    public final ChannelTopSongsFragment sortState;
    public final TextView titleView;
    public final TextView subtitleView;
    public final int subtitleColor;
    public final int titleColor;

    @Override
    public void onClick(View view) {
        mainView.animate().translationX(0f);
        // With mainView 1080 pixels wide, optionsView goes to -1080; before layout the width is 0,
        // so it goes to 0.
        optionsView.animate().translationX(0-mainView.getWidth());
        titleView.setTextColor(titleColor);
        subtitleView.setTextColor(subtitleColor);
        // These fields are reset before the task starts, so the load begins from page 1 with an
        // empty list.
        this.sortState.pageNumber = 1;
        this.sortState.lastPageNumber = 1;
        this.sortState.endReached = false;
        this.sortState.songs.clear();
        this.sortState.sortOrder = "asc";
        this.sortState.new SongsLoadTask().execute();
        StatsTracker.sendEvent(sortState.activity, "android:show:sort_order::click;", new StringBuilder().append("shid:").append(ChannelTopSongsFragment.selectedShow.id).toString(), "nom:options;lis:asc");
    }

    public SortPanelClickListener(ChannelTopSongsFragment sortState, View mainView, View optionsView, TextView titleView, int titleColor, TextView subtitleView, int subtitleColor) {
        this.sortState = sortState;
        this.mainView = mainView;
        this.optionsView = optionsView;
        this.titleView = titleView;
        this.titleColor = titleColor;
        this.subtitleView = subtitleView;
        this.subtitleColor = subtitleColor;
    }
}
