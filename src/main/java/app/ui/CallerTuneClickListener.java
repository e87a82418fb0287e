package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsavik.media.androidsdk.SaavnActivity;

public class CallerTuneClickListener implements View.OnClickListener {
    public final CallerTuneDialogFragment dialogFragment;

    public CallerTuneClickListener(CallerTuneDialogFragment dialogFragment2) {
        this.dialogFragment = dialogFragment2;
    }

    @Override
    public void onClick(View v) {
        Fragment fragment = AppUtils.getCurrentFragment(SaavnActivity.currentActivity);
        // Outside the caller tune screens and not opened from the player, the click opens the
        // tunes section (login required). Otherwise it dispatches the action for the current tune.
        if (!(fragment instanceof CallerTunePageFragment) && !(fragment instanceof TrendingFragment) && !(fragment instanceof CallerTuneSearchFragment) && !this.dialogFragment.fromPlayer) {
            if (AppResources.AppContext.isLoggedIn()) {
                if (this.dialogFragment.getDialog() != null && this.dialogFragment.getDialog().isShowing()) {
                    this.dialogFragment.dismiss();
                }
                String name = ((TextView) CallerTuneDialogFragment.rootView.findViewById(AppResources.ViewIds.tuneNameText)).getText().toString().trim();
                AnalyticsEvent analyticsEvent = new AnalyticsEvent();
                analyticsEvent.setEntity(name, StringUtils2.toIdentifier("More CallerTunes"), "button", "", null);
                analyticsEvent.setScreen("caller_tune_dialog_screen");
                analyticsEvent.priority = 6;
                ActionHelper.setSource(analyticsEvent);
                AppResources.AppContext.openSdkActivity("jiotunes");
            } else if (AppResources.AppContext.getContext() != null) {
                // The toast text depends on whether a login is still in progress.
                AppUtils.showCustomToast(AppResources.AppContext.getContext(), "", AppResources.AppContext.loginInProgress ? "Please wait while we are processing your login..." : AppUtils.getStringResource(AppResources.StringIds.sdkUnavailable), 1, 0);
            }
        } else {
            // With no current tune, the click does nothing.
            if (CallerTuneDialogFragment.currentTune == null) {
                return;
            }
            AnalyticsEvent btnEvent = new AnalyticsEvent();
            btnEvent.setEntity(CallerTuneDialogFragment.currentTune.getLink(), CallerTuneDialogFragment.currentTune.getId(), CallerTuneDialogFragment.currentTune.getType(), "", CallerTuneDialogFragment.currentTune);
            btnEvent.setModuleFromItem(null);
            btnEvent.setScreen("caller_tune_dialog_screen");
            btnEvent.priority = 1;
            CallerTuneDialogFragment.dismissIfShowing(this.dialogFragment);
            new ActionExecutor(btnEvent).logMemoryAndDispatch();
        }
    }
}
