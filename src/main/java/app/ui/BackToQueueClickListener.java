/*
 * On click, returns playback to the current queue entry. It sets the controller's playState to 2
 * (PlaybackAnalytics reports every playState other than 1 as "queue"), clears the queue's
 * playerSession, replays currentIndex and rewinds. It then broadcasts the radio-stop action and
 * sets a "Back to Queue" button event as the action source.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.deeplink.JioSaavnSdk;

public class BackToQueueClickListener implements View.OnClickListener {


    public BackToQueueClickListener(PlayFragment playFragment) {

    }

    @Override
    public void onClick(View v) {
        AppPlayerController.getInstance().playState = 2;
        PlayerQueue.getInstance().playerSession = null;
        PlayerQueue.getInstance().playSongAt(PlayerQueue.getInstance().currentIndex, false);
        AppPlayerController.getInstance().rewind();

        Intent stop_radio = new Intent();
        stop_radio.setAction("com.jiosaavnsdk.radio_stop");
        JioSaavnSdk.getNonUiAppContext().sendBroadcast(stop_radio);

        PlayerQueue.getInstance().isEmpty();
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("player_screen");
        event.setEntity("Back to Queue", StringUtils2.toSlug("Back to Queue"), "button", "", null);
        SaavnActionHelper.setSource(event);
    }
}
