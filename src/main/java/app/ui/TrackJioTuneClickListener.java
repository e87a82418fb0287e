/*
 * On click, builds an analytics event for the track at its list position. A track with multiple
 * tunes goes through SaavnUtils.requestJioTune on the trending screen. Any other track opens the
 * tune dialog and reports the event through SaavnActionHelper.setSource. The adapter argument is
 * not kept.
 */
package app.ui;

import android.view.View;

import com.galsavik.media.androidsdk.SaavnActivity;

public class TrackJioTuneClickListener implements View.OnClickListener {

    public final int position;
    public final Media track;

    public TrackJioTuneClickListener(SongListAdapter songListAdapter, Media songItem, int index) {
        this.track = songItem;
        this.position = index;
    }

    @Override
    public void onClick(View view) {

        AnalyticsEvent playEvent = new AnalyticsEvent();
        playEvent.setEntity(track.getTitle2(), track.getId2(), track.getType2(), position + "", track);

        if (track.hasMultipleTunes()) {
            playEvent.setScreen("trending_jio_tune_screen");
            SaavnUtils.requestJioTune(playEvent, track, false, SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity));
        } else {

            playEvent.setScreen("requested_jio_tune_screen");
            JioTuneDialogFragment.showDialog(JioTuneDialogFragment.getInstance(track));

            SaavnActionHelper.setSource(playEvent);
        }
    }
}
