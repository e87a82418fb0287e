/*
 * Handles the logout button. It logs a click event, and when the connection type reads as 3 it
 * shows the offlineTitle/offlineMessage toast and stops. Otherwise it shows a confirmation dialog
 * whose confirm action stops playback when the player state is 1 and then runs LogoutTask.
 */
package app.ui;

import android.view.View;

import com.galsavik.media.androidsdk.SaavnActivity;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class LogoutClickListener implements View.OnClickListener {
    public final LibraryFragment owner;

    public LogoutClickListener(LibraryFragment outer) {
        owner = outer;
    }

    @Override
    public void onClick(View v) {
        StatsTracker.sendEvent(owner.activity, "android:settings:logout::click;", null, null);
        if (SaavnUtils.getConnectionType(JioSaavnSdk.getNonUiAppContext()) == 3) {
            SaavnUtils.showToast(SaavnUtils.getStringResource(R.string.offlineTitle), SaavnUtils.getStringResource(R.string.offlineMessage), 1, 0);
            return;
        }
        String logoutMessage = "Are you sure you want to log out?";
        // The config carries the dialog layout and message; prefix takes the confirm label and
        // hint the cancel label.
        DialogHelper.DialogConfig config = new DialogHelper.DialogConfig(R.layout.logoutDialogLayout, logoutMessage, null, null);
        String confirmText = SaavnUtils.getStringResource(R.string.logoutConfirm);
        config.listener = new ActionCallback() {
            @Override
            public void onDone() {
                BaseFragment fragment = owner;
                // stop playback before the logout task runs
                if (AppPlayerController.getInstance().getPlayerState() == 1) {
                    AppPlayerController.getInstance().stop();
                }
                // Runs when the dialog reports done, using the fragment's activity as the task's
                // context.
                new LibraryFragment.LogoutTask(fragment.activity).execute(new Void[0]);
            }
        };
        config.prefix = confirmText;
        config.hint = SaavnUtils.getStringResource(R.string.cancelButton);
        ((SaavnActivity) owner.activity).n0(config);
    }
}
