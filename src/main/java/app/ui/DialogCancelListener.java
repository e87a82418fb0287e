/*
 * Builds a click event for the dialog's Cancel button, tagged with the dialog's screen name and
 * item, then dismisses the dialog.
 */
package app.ui;

import android.view.View;

public class DialogCancelListener implements View.OnClickListener {
    public final TuneDialogFragment dialog;

    @Override
    public void onClick(final View v) {
        final AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen(this.dialog.eventName);
        event.eventType = "android:click";
        event.setEntity("Cancel", StringUtils2.toIdentifier("Cancel"), "button", "", this.dialog.item);
        SaavnActionHelper.setSource(event);
        final TuneDialogFragment dialog = this.dialog;
        // Dismiss runs only when a dialog exists and is showing, so a late click changes nothing
        // beyond building the event.
        if (dialog.getDialog() != null && dialog.getDialog().isShowing()) {
            dialog.dismiss();
        }
    }

    public DialogCancelListener(final TuneDialogFragment dialog) {
        this.dialog = dialog;
    }
}
