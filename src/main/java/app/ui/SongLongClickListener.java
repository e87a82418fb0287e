/*
 * On a long press, opens a song menu for the pressed Channel and reports an overflow analytics
 * event that carries that menu.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import com.galsavik.media.androidsdk.SaavnActivity;

public class SongLongClickListener implements AdapterView.OnItemLongClickListener {
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Assumes every list item is a Channel; any other type makes the cast fail.
        Channel item = (Channel) parent.getItemAtPosition(position);
        SongMenuFragment fragment =
                SongMenuFragment.newInstance(SaavnActivity.D,
                        item,
                        position, "type_isaavnmodel");

        AnalyticsEvent event=new AnalyticsEvent();
        event.setEntity("", "cell_overflow", "button", TextBuilder.appendSumAndText(position, 1, new StringBuilder(), ""),item );
        event.priority= 6;
        event.setModule("All Moods & Genres", "", "", "2");
        event.fragment=fragment;
        Launcher.show(event);
        // Returning true consumes the long press.
        return true;
    }

    /**
     * The fragment argument is not kept.
     */
    public SongLongClickListener(BrowseChannelsFragment browseFragment) {
    }
}
