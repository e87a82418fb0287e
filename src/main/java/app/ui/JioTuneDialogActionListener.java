/*
 * Handles the action button of the JioTune dialog. With no remaining tune requests and no Plus
 * access, it logs a Go Plus click and opens a dialog through SaavnUtils.showQueueDialog. Otherwise
 * it routes the tune out through a deep link when tunes are blocked. It shows a one-time
 * device-limit notice for Plus users when GlobalFlags.enabled is off. In the remaining case it
 * sends a set-tune request for the selected item. Static state on JioTuneDialogFragment and
 * JioTuneManager carries the current tune, the selected vcode and the pending requests between
 * taps.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.digitalsignageTv.R;
import app.deeplink.DeepLinkHandler;

public class JioTuneDialogActionListener implements View.OnClickListener {
    public final JioTuneDialogFragment dialogFragment;

    public JioTuneDialogActionListener(JioTuneDialogFragment jioTuneDialogFragment) {
        this.dialogFragment = jioTuneDialogFragment;
    }

    @Override
    public void onClick(View v) {
        // Limit path: a Go Plus click is logged on the ratecap screen, and the dialog is opened
        // with this fragment and the current tune.
        if (JioTuneManager.remainingLimit <= 0 && !SubscriptionManager.getInstance().hasPlusAccess()) {
            JioTuneDialogFragment jioTuneDialogFragment2 = this.dialogFragment;
            jioTuneDialogFragment2.getClass();
            AnalyticsEvent analyticsEvent = new AnalyticsEvent();
            analyticsEvent.setScreen("jiotune_ratecap_modal");
            analyticsEvent.eventType = "android:click";
            analyticsEvent.setEntity(SaavnUtils.getStringResource(R.string.goPlus), StringUtils2.toIdentifier("Go Plus"), "button", "", null);
            SaavnUtils.showQueueDialog(jioTuneDialogFragment2.activity, "Jiotune Page", null, analyticsEvent, 3, jioTuneDialogFragment2, true, JioTuneDialogFragment.currentTune);
            // This fragment then closes only if its own dialog is still showing; otherwise the
            // method returns here.
            if (this.dialogFragment.getDialog() == null || !this.dialogFragment.getDialog().isShowing()) {
                return;
            }
        } else {
            AnalyticsEvent analyticsEvent2 = new AnalyticsEvent();
            analyticsEvent2.setEntity(JioTuneDialogFragment.actionText.getText().toString(), StringUtils2.toSlug(JioTuneDialogFragment.actionText.getText().toString()), "button", "", null);
            analyticsEvent2.setScreen("jio_tune_dialog_screen");
            // lastTuneId copies selectedVcode before selectedVcode is overwritten below, so it
            // holds the previously selected vcode, not the one picked on this tap.
            JioTuneDialogFragment.lastTuneId = JioTuneDialogFragment.selectedVcode;
            JioTuneDialogFragment.lastPlayTime = System.currentTimeMillis();
            JioTuneDialogAdapter selection = this.dialogFragment.adapter;
            ArtistItem selectedItem = selection.selectedItem;
            // When the adapter has items and ApiClient reports tunes as blocked, the selected item
            // is ignored and the tune is routed out through its perma URL instead.
            if (selection.getItemCount() > 0 && ApiClient.isJioTuneBlocked()) {
                this.dialogFragment.getClass();
                String permaUrl = ((Media) JioTuneDialogFragment.currentTune).getPermaUrl();
                // A null perma URL is turned into an empty one, so the single empty check below
                // picks the fallback.
                if (permaUrl == null || permaUrl.equals("")) {
                    permaUrl = "";
                }
                if (permaUrl.equals("")) {
                    JioTuneDialogFragment jioTuneDialogFragment3 = this.dialogFragment;
                    jioTuneDialogFragment3.getClass();
                    SaavnActionHelper.setSource(analyticsEvent2);
                    SaavnUtils.openAppOrStore(jioTuneDialogFragment3.getActivity(), "jiosaavn://open/jiotune");
                } else {
                    DeepLinkHandler.matchUrl(permaUrl, analyticsEvent2, Boolean.TRUE);
                }
                JioTuneDialogFragment.dismissIfShowing(this.dialogFragment);
                return;
            } else {
                // With nothing selected the tap does nothing and the dialog stays open.
                if (selectedItem == null) {
                    return;
                }
                SaavnActionHelper.setSource(analyticsEvent2);
                JioTuneDialogFragment.selectedVcode = selectedItem.vcode;
                // Plus users with GlobalFlags.enabled off get a device-limit notice instead of a
                // tune request, and the tune dialog is closed either way.
                if (SubscriptionManager.getInstance().hasPlusAccess() && !GlobalFlags.enabled) {
                    // deviceLimitShown is set before the notice opens and cleared only by its
                    // action callback, so repeated taps while it is open add no second notice.
                    if (!SaavnUtils.deviceLimitShown) {
                        SaavnUtils.deviceLimitShown = true;
                        DialogHelper.DialogConfig config = new DialogHelper.DialogConfig(R.layout.deviceLimitDialog, SaavnUtils.getStringResource(R.string.deviceLimitTitle), SaavnUtils.getStringResource(R.string.deviceLimitMessage), null);
                        String str = SaavnUtils.getStringResource(R.string.deviceLimitButton);
                        config.listener = new DialogCallback() {
                            @Override
                            public void onAction() {
                                SaavnUtils.deviceLimitShown = false;
                            }
                        };
                        config.prefix = str;
                        ((SaavnActivity) SaavnActivity.currentActivity).showDialog(config);
                    }
                    JioTuneDialogFragment.dismissIfShowing(this.dialogFragment);
                } else {
                    LogBuilder.appendAndLog(StringBuilderUtil.create("hasClicked vcode, ").append(JioTuneManager.pendingRequests.get(JioTuneDialogFragment.selectedVcode)).append("vcode, "), JioTuneDialogFragment.selectedVcode, "jioTuneDialogFragment");
                    // A request is only sent when none is pending or the last one is marked as done
                    if (!JioTuneManager.pendingRequests.containsKey(JioTuneDialogFragment.selectedVcode)
                            || (JioTuneManager.pendingRequests.get(JioTuneDialogFragment.selectedVcode) != null
                            && !JioTuneManager.pendingRequests.get(JioTuneDialogFragment.selectedVcode))) {
                        // The vcode is marked pending before requestSetTune runs, so another tap
                        // on the same vcode sends nothing until its entry turns false.
                        JioTuneManager.pendingRequests.put(JioTuneDialogFragment.selectedVcode, Boolean.TRUE);
                        JioTuneManager.requestSetTune(JioTuneDialogFragment.currentTune, selectedItem, JioTuneDialogFragment.selectedVcode, JioTuneDialogFragment.currentTune.getId(), "", "", "", "", "0", "0");
                    }
                    // The confirmation toast and disableFor(3000) run whether or not a request was
                    // sent above.
                    Activity activity = SaavnActivity.currentActivity;
                    String str = SaavnUtils.getStringResource(R.string.jioTuneRequested);
                    SaavnUtils.showToast("", str, 0, SaavnUtils.toastDuration);
                    JioTuneDialogFragment.disableFor(3000);
                }
            }
            // Both the device-limit and request paths end here; dismiss is skipped when the dialog
            // is gone or already hidden, as it is after dismissIfShowing.
            if (this.dialogFragment.getDialog() == null || !this.dialogFragment.getDialog().isShowing()) {
                return;
            }
        }
        this.dialogFragment.dismiss();
    }
}
