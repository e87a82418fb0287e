/*
 * Dismisses the progress helper and shows an error dialog through the host activity. The dialog's
 * OK action reopens the create-playlist dialog with the original arguments, so the user can retry
 * with another name. PlaylistCreateTask uses this for name-related errors while the activity is in
 * the foreground.
 */
package app.deeplink;

import android.os.Bundle;

import com.galsavik.media.androidsdk.SaavnActivity;

import app.ui.ActionCallback;
import app.ui.DialogHelper;
import app.ui.SaavnUtils;
import com.galsavik.digitalsignageTv.R;

public class ErrorDialogRunnable implements Runnable {
    public final PlaylistDialogHelper helper;
    public final String title;
    public final String message;
    public final Bundle args;

    public ErrorDialogRunnable(PlaylistDialogHelper helper, String title, String message, Bundle args) {
        this.helper = helper;
        this.title = title;
        this.message = message;
        this.args = args;
    }

    @Override
    public void run() {
        helper.dismiss();
        final DialogHelper.DialogConfig errorConfig = new DialogHelper.DialogConfig(
                R.layout.alertDialog,
                title,
                message,
                null
        );

        String okLabel = SaavnUtils.getStringResource(R.string.ok);
        // Passing the same args bundle back keeps the pids, GRAB and listid values for the retry.
        errorConfig.listener = new ActionCallback() {
            @Override
            public void onDone() {
                helper.showCreatePlaylistDialog(args);
            }
        };
        errorConfig.prefix = okLabel;
        ((SaavnActivity) helper.activity).showDialog(errorConfig);
    }
}
