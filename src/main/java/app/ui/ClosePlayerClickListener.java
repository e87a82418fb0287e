/*
 * Closes the player on click: it records a close_player button event on the player screen as the
 * action source, then asks the back-stack helper to handle back.
 */
package app.ui;

import android.view.View;

import com.galsavik.media.androidsdk.SaavnActivity;

public class ClosePlayerClickListener  implements View.OnClickListener {
    /**
     * The fragment argument is not stored.
     */
    public ClosePlayerClickListener(PlayFragment playFragment) {
    }

    @Override
    public void onClick(View view) {
        if (SaavnActivity.currentActivity != null) {
            AnalyticsEvent analyticsEvent = new AnalyticsEvent();
            analyticsEvent.setScreen("player_screen");
            analyticsEvent.setEntity("", "close_player", "button", "", null);
            SaavnActionHelper.setSource(analyticsEvent);
            BackStackHelper.getInstance().handleBack(true);
        }

    }
}
