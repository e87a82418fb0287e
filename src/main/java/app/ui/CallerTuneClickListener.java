/*
 * Handles a tap on the caller-tune dialog's button and picks one of two paths from the fragment on
 * screen and the dialog's fromPlayer flag. Away from the three tune screens and when not opened
 * from the player, a logged-in user gets the dialog closed, a source event recorded and the SDK's
 * jiotunes activity opened, while a logged-out user gets a toast. Otherwise the dialog's static
 * currentTune becomes an action event that is dispatched after the dialog closes.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsavik.media.androidsdk.SaavnActivity;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class CallerTuneClickListener implements View.OnClickListener {
    /**
     * Dialog whose fromPlayer flag and dismissal drive the choice made in onClick.
     */
    public final JioTuneDialogFragment dialogFragment;

    public CallerTuneClickListener(JioTuneDialogFragment dialogFragment2) {
        this.dialogFragment = dialogFragment2;
    }

    @Override
    public void onClick(View v) {
        Fragment fragment = SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity);
        // All four checks must fail for the browse path; a match on any of the three fragment
        // types, or fromPlayer being set, sends the tap to the tune action below.
        if (!(fragment instanceof CallerTuneFragment) && !(fragment instanceof TrendingJioTuneFragment2) && !(fragment instanceof JioTuneSearchFragment) && !this.dialogFragment.fromPlayer) {
            if (JioSaavnSdk.isLoggedIn()) {
                if (this.dialogFragment.getDialog() != null && this.dialogFragment.getDialog().isShowing()) {
                    this.dialogFragment.dismiss();
                }
                // Read through the static rootView, which still holds the dialog's view reference
                // after the dismiss above.
                String name = ((TextView) JioTuneDialogFragment.rootView.findViewById(R.id.tuneNameText)).getText().toString().trim();
                AnalyticsEvent analyticsEvent = new AnalyticsEvent();
                analyticsEvent.setEntity(name, StringUtils2.toIdentifier("More CallerTunes"), "button", "", null);
                analyticsEvent.setScreen("caller_tune_dialog_screen");
                analyticsEvent.priority = 6;
                SaavnActionHelper.setSource(analyticsEvent);
                JioSaavnSdk.openSdkActivity("jiotunes");
            } else if (JioSaavnSdk.getNonUiAppContext() != null) {
                // The message depends on whether a login is under way; with no app context nothing
                // is shown.
                SaavnUtils.showCustomToast(JioSaavnSdk.getNonUiAppContext(), "", JioSaavnSdk.loginInProgress ? "Please wait while we are processing your login..." : SaavnUtils.getStringResource(R.string.sdkUnavailable), 1, 0);
            }
        } else {
            // Without a selected tune there is nothing to dispatch, so the tap is dropped and the
            // dialog stays open.
            if (JioTuneDialogFragment.currentTune == null) {
                return;
            }
            AnalyticsEvent btnEvent = new AnalyticsEvent();
            btnEvent.setEntity(JioTuneDialogFragment.currentTune.getLink(), JioTuneDialogFragment.currentTune.getId(), JioTuneDialogFragment.currentTune.getType(), "", JioTuneDialogFragment.currentTune);
            btnEvent.setModuleFromItem(null);
            btnEvent.setScreen("caller_tune_dialog_screen");
            btnEvent.priority = 1;
            JioTuneDialogFragment.dismissIfShowing(this.dialogFragment);
            new SaavnActionExecutor(btnEvent).logMemoryAndDispatch();
        }
    }
}
