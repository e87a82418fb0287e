/*
 * Opens the song menu for one list cell's item when its overflow button is tapped. The menu
 * fragment is handed to Launcher inside an analytics event that records the cell position.
 */
package app.ui;

import android.view.View;

import com.galsavik.media.androidsdk.SaavnActivity;

public class CellOverflowClickListener implements View.OnClickListener {

    public final MediaEntity item;
    public final int position;

    public CellOverflowClickListener(ListCellAdapter adapter, MediaEntity item, int position) {
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        SongMenuFragment fragment = SongMenuFragment.newInstance(SaavnActivity.currentActivity, item, position, "type_isaavnmodel");
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        // The position is sent as text, e.g. 3 becomes "3".
        analyticsEvent.setEntity("", "cell_overflow", "button", position + "", item);
        analyticsEvent.priority = 6;
        analyticsEvent.fragment = fragment;
        Launcher.show(analyticsEvent);

    }
}
