/*
 * Handles the player screen's next button: asks the shared player controller to play the next
 * item, then records a button analytics event as the source. The fragment argument is ignored.
 */
package app.ui;

import android.view.View;

public class NextClickListener implements View.OnClickListener {
    public NextClickListener(PlayFragment fragment) {
    }

    @Override
    public void onClick(View v) {
        AppPlayerController.getInstance().playNext();
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("player_screen");
        event.setEntity("", "next_button", "button", "", null);
        SaavnActionHelper.setSource(event);
    }
}
