/*
 * Handles the player's dislike button by showing a dislike toast, enabling the next button,
 * starting the background dislike task and recording the click as an analytics event.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.digitalsignageTv.R;

public class DislikeClickListener implements View.OnClickListener {
    public final PlayFragment player;

    public DislikeClickListener(PlayFragment player) {
        this.player = player;
    }

    @Override
    public void onClick(View view) {
        Activity activity = SaavnActivity.currentActivity;
        SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.dislikeMessage), 0, SaavnUtils.toastDuration);
        this.player.setNextButtonEnabled(true);
        new RadioUtils.DislikeSongTask().execute(new Void[0]);
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        analyticsEvent.setScreen("player_screen");
        // The event is tagged with the player screen and the dislike button, then registered as
        // the action source.
        analyticsEvent.setEntity("", "dislike_button", "button", "", null);
        SaavnActionHelper.setSource(analyticsEvent);
    }
}
