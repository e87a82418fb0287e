/*
 * Handles a tap on the not-available icon of a caller-tune row by recording an analytics source
 * for the tap and opening JioTuneDialogFragment for the row's song.
 */
package app.ui;

import android.view.View;

import com.galsavik.media.androidsdk.SaavnActivity;

public class UnavailableClickListener implements View.OnClickListener {
    public final int position;
    public final Media song;

    public UnavailableClickListener(int position, Media song) {
        this.position = position;
        this.song = song;
    }

    @Override
    public void onClick(View v) {
        // Without a current activity the tap is ignored and nothing is recorded.
        if (SaavnActivity.currentActivity == null) return;
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        String positionText;
        positionText = TextBuilder.appendSumAndText(position, 1, new StringBuilder(), "");
        // Link, id and type are fixed, so only the position label and the song differ between
        // rows.
        analyticsEvent.setEntity("", "jiotune_notavail_icon", "button", positionText, song);
        SaavnActionHelper.setSource(analyticsEvent);
        JioTuneDialogFragment.showDialog(JioTuneDialogFragment.getInstance(song));

    }
}
