/*
 * Skips playback to the previous track through AppPlayerController, then records a player_screen
 * button event with source previous_button; the PlayFragment passed in is not kept.
 */
package app.ui;

import android.view.View;

public class PreviousButtonListener implements View.OnClickListener{

    public PreviousButtonListener(PlayFragment playFragment) {
    }

    @Override
    public void onClick(View v) {

        AppPlayerController.getInstance().playPrevious();

        //Track the event in the analytics
        AnalyticsEvent previousEvent = new AnalyticsEvent();
        previousEvent.setScreen("player_screen");
        String source = "previous_button";
        previousEvent.setEntity("", source, "button", "",null);

        SaavnActionHelper.setSource(previousEvent);
    }
}
