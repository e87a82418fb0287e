/*
 * Click handler for a song row's JioTune icon. On a click it records an analytics event that
 * carries the row position and the song, then shows the JioTune dialog for that song through the
 * current activity's host fragment manager.
 */
package app.ui;

import android.view.View;

import com.galsavik.media.androidsdk.SaavnActivity;

public class JioTuneOffIconListener implements View.OnClickListener {

    public final int position;
    public final Media song;


    public JioTuneOffIconListener(int position, Media song) {
        this.position = position;
        this.song = song;
    }

    @Override
    public void onClick(View v) {

        // The dialog needs the current activity's fragment manager, so with no current activity
        // the click does nothing and no event is sent.
        if(SaavnActivity.currentActivity == null){
            return;
        }
        AnalyticsEvent event = new AnalyticsEvent();
        // The position is reported 1-based, so row 0 is sent as "1".
        event.setEntity("", "jiotune_notavail_icon", "button", String.valueOf(position+1), song);
        SaavnActionHelper.setSource(event);
        JioTuneDialogFragment dialog = JioTuneDialogFragment.getInstance(song);
        dialog.show(((SaavnActivity)SaavnActivity.currentActivity).getHostFragmentManager(), "JioTuneRequestDialogFragment");

    }
}
