/*
 * On click, logs a play_icon event for the dialog's current tune, then calls dismissIfShowing on
 * the dialog.
 */
package app.ui;

import android.view.View;

import java.util.ArrayList;

public class TuneRequestClickListener implements View.OnClickListener {
    public final JioTuneDialogFragment owner;

    public TuneRequestClickListener(JioTuneDialogFragment dialog) {
        this.owner = dialog;
    }

    @Override
    public void onClick(View v) {
        ArrayList<MediaEntity> item = new ArrayList<>();

        // The event carries priority 2 and an empty item list before it is handed to
        // SaavnActionExecutor.
        AnalyticsEvent sec = new AnalyticsEvent();
        sec.setEntity("play_icon", StringUtils2.toIdentifier("play_icon"), "icon", "", JioTuneDialogFragment.currentTune);
        sec.setScreen("jio_tune_request_dialog_screen");
        sec.priority = 2;
        sec.entity.setItems(item);
        new SaavnActionExecutor(sec).logMemoryAndDispatch();

        JioTuneDialogFragment.dismissIfShowing(owner);
    }

}
