/*
 * Dismisses the progress helper and shows a single-button error alert through a new DialogHelper.
 * PlaylistCreateTask posts this to the main looper for name-related errors when the activity is in
 * the background.
 */
package app.deeplink;

import app.ui.DialogHelper;
import app.ui.SaavnUtils;
import com.galsavik.digitalsignageTv.R;

public class ErrorAlertRunnable implements Runnable {
    public final PlaylistDialogHelper helper;
    public final String message;

    public ErrorAlertRunnable(PlaylistDialogHelper helper, String message) {
        this.helper = helper;
        this.message = message;
    }

    @Override
    public void run() {
        try {
            helper.dismiss();
            // This local DialogHelper shadows the helper field from here on, so the show call
            // below goes to the new instance and not to the progress helper.
            DialogHelper helper = new DialogHelper();
            final DialogHelper.DialogConfig errorConfig = new DialogHelper.DialogConfig(
                    R.layout.alertDialog,
                    "Error",
                    message,
                    null
            );

            String okLabel = SaavnUtils.getStringResource(R.string.ok);
            errorConfig.listener = null;
            errorConfig.prefix = okLabel;
            helper.show(errorConfig, null);
        } catch (Exception e) {
            // A failure while dismissing or showing is only printed, so run never throws on the
            // main thread.
            e.printStackTrace();
        }
    }
}
