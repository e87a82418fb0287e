/*
 * Opens the overflow menu sheet for one song row. On click it builds the menu fragment for the
 * song and its list position, wraps it in an analytics event tagged as the cell overflow button
 * with priority 6, and hands that event to Launcher.show.
 */
package app.ui;

import android.view.View;

import com.galsavik.media.androidsdk.SaavnActivity;

public class OverflowClickListener implements View.OnClickListener {
    public final Media song;
    public final int position;

    public OverflowClickListener(PagedSongAdapter viewHolder, Media song, int position) {
        this.song = song;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        SongMenuFragment overflowBottomSheetFragment = SongMenuFragment.newInstance(SaavnActivity.D, song, position, "type_isaavnmodel");
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setEntity("", "cell_overflow", "button", "" + position, song);
        analyticsEvent.priority = 6;
        analyticsEvent.fragment = overflowBottomSheetFragment;
        Launcher.show(analyticsEvent);
    }
}
