/*
 * Handles a tap on a row's icon: it logs a button analytics event for the row's song, then passes
 * that event and song to a request helper together with the current fragment.
 */
package app.ui;

import android.view.View;

import com.galsavik.media.androidsdk.SaavnActivity;

public class JioTuneOnIconListener implements View.OnClickListener{

    public final int index;
    public final Media song;

    public JioTuneOnIconListener(int index, Media song){
        this.index = index;
        this.song = song;
    }

    @Override
    public void onClick(View v) {

        AnalyticsEvent analyticsEvent=new AnalyticsEvent();
        StringBuilder texts=new StringBuilder();
        String text = "jiotune_avail_icon";
        // index is 0-based but is reported 1-based, so row 0 is sent as 1.
        analyticsEvent.setEntity("",text,"button",texts.append(index+1).append("").toString(),song);
        SaavnUtils.requestJioTune(analyticsEvent, song,false,SaavnUtils.getCurrentFragment(SaavnActivity.D));

    }
}
