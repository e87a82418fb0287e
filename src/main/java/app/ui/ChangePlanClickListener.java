/*
 * Handles a tap on the Change Plan button of the tiered upgrade dialog: it closes the dialog, then
 * logs an analytics event that carries the dialog's pending payload.
 */
package app.ui;

import android.view.View;

public class ChangePlanClickListener implements View.OnClickListener {
    public final TierUpgradeDialog dialog;

    public ChangePlanClickListener(TierUpgradeDialog tierUpgradeDialog) {
        super();
        this.dialog = tierUpgradeDialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismissDialog();
        AnalyticsEvent actionEvent = new AnalyticsEvent();
        actionEvent.setScreen("tiered_pro_modal");
        actionEvent.setEntity("Change Plan", StringUtils2.toSlug("Change Plan"), "button", "", null);
        actionEvent.extraInfo = TierUpgradeDialog.pendingPayload;
        // With a source event, its JSON is appended after a top_src marker; without one, the event
        // takes the current source.
        if (TierUpgradeDialog.sourceEvent != null)
            SaavnActionHelper.logSource(actionEvent, StringBuilderUtil.create(";top_src:").append(TierUpgradeDialog.sourceEvent.toJson()).toString());
        else
            SaavnActionHelper.updateCurrentSource(actionEvent);
    }
}
