/*
 * Handles the radio player's next button. It sends a stats event with the current song id, session
 * id and playback position, shows a toast, enables the next button on the PlayFragment, starts a
 * task that fetches the next radio song, and sets an analytics source for the player screen.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.digitalsignageTv.R;

public class NextButtonListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        Activity activity = SaavnActivity.current;
        // Builds "s:<song>;st:<session>;pos:<position>;dur:", and the duration is appended below
        // as a fixed 0.
        StringBuilder builder = StringBuilderUtil.create("s:").append(PlayerQueue.getInstance().getCurrentSongId()).append(";st:").append(PlayerQueue.getInstance().playerSession.id).append(";pos:").append(AppPlayerController.getInstance().getPosition()).append(";dur:");
        AppPlayerController.getInstance().getClass();
        StatsTracker.sendEvent(activity, "android:player_radio:next::click;", null, builder.append(0).toString());
        SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.radioNextMessage), 0, SaavnUtils.toastDuration);
        this.controller.setNextButtonEnabled(true);
        // NextSongTask runs asynchronously, so this method returns before the next song is loaded.
        new RadioUtils.NextSongTask(false).execute(new Void[0]);
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("player_screen");
        event.setEntity("", "next_button", "button", "", null);
        SaavnActionHelper.setSource(event);
    }

    public NextButtonListener(PlayFragment controller) {
        this.controller = controller;
    }

    public final PlayFragment controller;
}
