/*
 * Handles a tap in a channel grid: takes the tapped Channel from the adapter, describes it in an
 * analytics event under the "All Moods & Genres" module and passes that event to Launcher.show.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

public class ChannelItemClickListener implements AdapterView.OnItemClickListener {

    /**
     * The fragment argument is not stored.
     */
    public ChannelItemClickListener(BrowseChannelsFragment browseChannelsFragment) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Channel channel = (Channel) parent.getItemAtPosition(position);
        int row = position / 2;
        int column = position % 2;
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setEntity(channel.name, channel.channelId, "channel", TextBuilder.appendSumAndText(position, 1, new StringBuilder(), ""), channel);
        analyticsEvent.priority = 1;
        analyticsEvent.setModule("All Moods & Genres", "", "", "2");
        Launcher.show(analyticsEvent);
    }
}
