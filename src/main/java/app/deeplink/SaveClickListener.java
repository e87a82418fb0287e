/*
 * Handles the Save action of the create-playlist dialog. It rejects a blank name with a toast,
 * hides the keyboard, shows a progress message and logs a Save analytics event, then starts
 * PlaylistCreateTask on a new thread. That task reads this object's fields: input for the name,
 * args for the request parameters and helper for the activity and dismiss.
 */
package app.deeplink;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galsavik.media.androidsdk.SaavnActivity;

import app.ui.ActionCallback;
import app.ui.AnalyticsEvent;
import app.ui.ComponentFactory;
import app.ui.ApiClient;
import app.ui.SaavnActionHelper;
import app.ui.SaavnUtils;

import org.json.JSONObject;
import com.galsavik.digitalsignageTv.R;

public class SaveClickListener implements ActionCallback {
    public final PlaylistDialogHelper helper;
    public final EditText input;
    public final String sourceType;
    public final Bundle args;

    public SaveClickListener(PlaylistDialogHelper helper, EditText input, String sourceType, Bundle args) {
        this.helper = helper;
        this.input = input;
        this.sourceType = sourceType;
        this.args = args;
    }

    @Override
    public void onDone() {
        // Whitespace-only names count as empty: "  " trims to "", so only the toast is shown and
        // no request is made.
        if (input.getText().toString() != null && input.getText().toString().trim().isEmpty()) {
            ApiClient.showToastOnUiThread(helper.activity, SaavnUtils.getStringResource(R.string.emptyPlaylistName), 0);
            return;
        }
        View view = input;
        // The keyboard is hidden through the static current activity instead of helper.activity.
        // Any failure, such as a null activity, is ignored, so saving goes on.
        Activity activity = SaavnActivity.currentActivity;
        try {
            ((InputMethodManager) activity.getSystemService("input_method"))
                    .hideSoftInputFromWindow(view.getWindowToken(), 0);
        } catch (Exception ignored) {
        }
        String m = SaavnUtils.getStringResource(R.string.creatingPlaylist);
        // Shown before the thread starts. PlaylistCreateTask and the error runnables it posts call
        // helper.dismiss to clear it.
        helper.show(m);


        AnalyticsEvent e;
        // "ot" is added to the payload only when a source type was found in the bundle.
        if (!this.sourceType.equals("")) {
            e = ComponentFactory.create("Save", "save", "button", "", null);
            e.setModule("playlist_save_modal", "playlist_save_modal", "popup", "");
            try {
                JSONObject obj = new JSONObject();
                obj.put("playlist_name", input.getText().toString().trim());
                obj.put("ot", sourceType);
                e.extraInfo = obj.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            e = ComponentFactory.create("Save", "save", "button", "", null);
            e.setModule("playlist_save_modal", "playlist_save_modal", "popup", "");
            try {
                JSONObject obj = new JSONObject();
                obj.put("playlist_name", input.getText().toString().trim());
                e.extraInfo = obj.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        SaavnActionHelper.setSource(e);
        // The request runs on a plain thread, and PlaylistCreateTask hands its results back to the
        // UI thread itself.
        Thread task = new Thread(new PlaylistCreateTask(this));
        task.start();
    }

}
