/*
 * Opens a song's options sheet from a list cell's overflow button by wrapping the sheet in an
 * analytics event and handing it to the launcher.
 */
package app.ui;

import android.view.View;

import com.galsavik.media.androidsdk.SaavnActivity;

public class SongOverflowListener implements View.OnClickListener {
    public final int position;
    public final Media song;

    @Override
    public void onClick(View v) {
        final SongMenuFragment sheet =  SongMenuFragment.newInstance(
                SaavnActivity.currentActivity,
                song,
                position,
                "type_isaavnmodel");
        AnalyticsEvent overflow_event = new AnalyticsEvent();
        overflow_event.setEntity("",
                "cell_overflow",
                "button",
                "" + position,
                song);
        overflow_event.priority = 6;
        // The sheet is passed inside the event given to Launcher.show.
        overflow_event.fragment = sheet;
        Launcher.show(overflow_event);
    }

    public SongOverflowListener(SongAdapter adapter, Media item, int position) {
        this.position = position;
        this.song = item;
    }
}
