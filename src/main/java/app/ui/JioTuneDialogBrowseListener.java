/*
 * Handles the browse button of the JioTune dialog in one of two ways. When the dialog's host
 * fragment is none of the four listed tune fragments and the dialog was not opened from the
 * player, a logged-in user is taken to the SDK's JioTunes screen and anyone else gets a toast. In
 * every other case it dispatches an action for the dialog's current tune. Both paths dismiss the
 * dialog before navigating.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class JioTuneDialogBrowseListener implements View.OnClickListener {
    public final JioTuneDialogFragment holder;

    @Override
    public void onClick(View v) {
        if (! (holder.fragment instanceof CallerTuneFragment) &&
                ! (holder.fragment instanceof TrendingJioTuneFragment2) &&
                ! (holder.fragment instanceof JioTuneSearchFragment) &&
                ! (holder.fragment instanceof TrendingJioTuneFragment) &&
                !holder.fromPlayer ) {
            if (JioSaavnSdk.isLoggedIn()) {
                JioTuneDialogFragment.dismissIfShowing(holder);
                TextView title = ((TextView) holder.rootView.findViewById(R.id.dialog_title));
                String titleText = title.getText().toString().trim();
                AnalyticsEvent clickEvent = new AnalyticsEvent();
                clickEvent.setEntity(titleText, StringUtils2.toIdentifier("More JioTunes"), "button", "", null);
                clickEvent.setScreen("jio_tune_request_dialog_screen");
                clickEvent.priority = 6;
                SaavnActionHelper.setSource(clickEvent);
                JioSaavnSdk.openSdkActivity("jiotunes");
            } else {
                // While a login is still running the user is asked to wait; otherwise the
                // login-required resource text is shown.
                String toastMsg = JioSaavnSdk.loginInProgress ? "Please wait while we are processing your login..." : SaavnUtils.getStringResource(R.string.login_required_message);
                SaavnUtils.showToast("", toastMsg, 1, 0);
            }
            return;
        }
        MediaEntity song = holder.currentTune;
        // With no current tune there is nothing to dispatch, so the dialog stays open.
        if (song == null) {
            return;
        }
        AnalyticsEvent clickEvent = new AnalyticsEvent();
        clickEvent.setEntity(song.getLink(), holder.currentTune.getId(), holder.currentTune.getType(), "", holder.currentTune);
        clickEvent.priority = 1;
        JioTuneDialogFragment.dismissIfShowing(holder);
        new SaavnActionExecutor(clickEvent)
                .logMemoryAndDispatch();
    }

    public JioTuneDialogBrowseListener(JioTuneDialogFragment holder) {
        this.holder = holder;
    }
}
