/*
 * Handles the tune dialog's cancel button. It builds a click analytics event for
 * jio_tune_dialog_screen with an auto_play_timer extra, passes it to SaavnActionHelper.setSource,
 * then dismisses the owning dialog.
 */
package app.ui;

import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import com.galsavik.digitalsignageTv.R;

public class JioTuneDialogCancelListener implements View.OnClickListener {

    public final JioTuneDialogFragment owner;

    public JioTuneDialogCancelListener(JioTuneDialogFragment ownerActivity) {

        this.owner = ownerActivity;
    }

    @Override
    public void onClick(View v) {

        AnalyticsEvent event = new AnalyticsEvent();
        event.eventType = "android:click";
        event.setScreen("jio_tune_dialog_screen");
        event.setEntity(SaavnUtils.getStringResource(R.string.jio_tune_dialog_title), "Cancel", "button", "", null);

        JSONObject extras = new JSONObject();
        // If adding the extra fails, extraInfo stays unset, but the event is still passed on and
        // the dialog still dismissed.
        try {
            extras.put("auto_play_timer", "1");
            event.extraInfo = extras.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SaavnActionHelper.setSource(event);

        JioTuneDialogFragment.dismissIfShowing(owner);
    }
}
