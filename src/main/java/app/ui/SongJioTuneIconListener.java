/*
 * Handles a tap on a song row's icon. It records an analytics event whose position label is built
 * by TextBuilder.appendSumAndText from the index and 1, then passes the event and song to
 * requestJioTune along with the current fragment.
 */
package app.ui;

import android.view.View;

import com.galsavik.media.androidsdk.SaavnActivity;

public class SongJioTuneIconListener implements View.OnClickListener {
    public final int index;
    public final Media song;

    public SongJioTuneIconListener(int index, Media song) {
        this.index = index;
        this.song = song;
    }

    @Override
    public void onClick(View view) {
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        StringBuilder builder = new StringBuilder();
        analyticsEvent.setEntity("", "jiotune_avail_icon", "button", TextBuilder.appendSumAndText(index, 1, builder, ""), song);
        SaavnUtils.requestJioTune(analyticsEvent, song, false, SaavnUtils.getCurrentFragment(SaavnActivity.D));
    }
}
