/*
 * Builds and shows the create-playlist dialog: a themed name field, prefilled from the bundle, a
 * Save action handled by SaveClickListener, and a negative action that logs an analytics event and
 * hides the keyboard. The same args bundle goes to SaveClickListener and then to
 * PlaylistCreateTask, so keys the caller sets, such as pids, GRAB, listid and ZERO_PLAYLIST, pass
 * through unchanged. It relies on the activity field and the show and dismiss methods inherited
 * from ProgressHelper, which the save flow uses to show and clear its progress message.
 */
package app.deeplink;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.galsavik.media.androidsdk.SaavnActivity;

import app.ui.NegativeButtonAction;
import app.ui.AnalyticsEvent;
import app.ui.ComponentFactory;
import app.ui.DebugLog2;
import app.ui.DialogHelper;
import app.ui.SaavnActionHelper;
import app.ui.SaavnUtils;
import app.ui.StringUtils2;
import app.ui.ThemeManager;

import org.json.JSONObject;
import com.galsavik.digitalsignageTv.R;

public class PlaylistDialogHelper extends ProgressHelper {

    /**
     * Returns without showing anything while the activity is in the background, and that includes
     * a retry from ErrorDialogRunnable.
     */
    public void showCreatePlaylistDialog(final Bundle args) {
        if (((SaavnActivity) activity).inBackground) {
            return;
        }

        final DialogHelper.DialogConfig config = new DialogHelper.DialogConfig(R.layout.alertDialog, SaavnUtils
                .getStringResource(R.string.createPlaylistTitle), null, null);

        config.title = SaavnUtils.getStringResource(R.string.createPlaylistTitle);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View v = inflater.inflate(R.layout.playlistNameInput, null);
        // The inflated layout's root is cast directly, so playlistNameInput must have an EditText
        // as its root view.
        final EditText edittext = (EditText) v;
        ThemeManager.INSTANCE.applyThemeRecursive(edittext);
        // Select-all on focus lets typing replace a prefilled name at once.
        edittext.setSelectAllOnFocus(true);
        String prefilledName = args.getString("playlist_name_key");
        // A missing or empty playlist_name_key leaves the field blank.
        if   (prefilledName != null && !prefilledName.isEmpty()){
            edittext.setText(prefilledName);
        }else{
            edittext.setText("");
        }
        edittext.setImeOptions(EditorInfo.IME_ACTION_DONE);
        config.view = v;

        // Takes the first non-null of album, playlist and song. If none is present it stays empty,
        // and the Save analytics event then omits "ot".
        String sourceType = "";
        if (args.getString("album") != null) {
            sourceType = args.getString("album");
        } else if (args.getString("playlist") != null) {
            sourceType = args.getString("playlist");
        } else if (args.getString("song") != null) {
            sourceType = args.getString("song");
        }

        // Defaults to "online" when the bundle has no contentMode; here it is only logged.
        String contentMode = "online";
        if (args.getString("contentMode") != null) {
            contentMode = args.getString("contentMode");
        }
        DebugLog2.info("ActivityHelper", "showCreateNewPlaylistDialog : info bundle = " + args.toString());
        DebugLog2.info("ActivityHelper", "showCreateNewPlaylistDialog : info bundle content Mode = " + args.getString("contentMode"));
        DebugLog2.info("ActivityHelper", "showCreateNewPlaylistDialog : content mode = " + contentMode);

        String saveButtonLabel = SaavnUtils.getStringResource(R.string.save);

        // The listener keeps the field, the source type and args; PlaylistCreateTask reads the
        // name and args from it later.
        config.listener = new SaveClickListener(this, edittext, sourceType, args);
        config.prefix = saveButtonLabel;


        // The cancel label and the negative action below reach the dialog through config.hint and
        // config.icon.
        String placeholder = SaavnUtils.getStringResource(R.string.cancel);

        final String finalSourceType1 = sourceType;

        // Logs the same Save event that SaveClickListener logs, with "ot" only when sourceType is
        // not blank, but creates nothing; it then hides the soft keyboard for the name field.
        NegativeButtonAction iconClick = new NegativeButtonAction() {
            @Override
            public void onAction() {

                AnalyticsEvent e;
                if (StringUtils2.isNotBlank(finalSourceType1)) {
                    e = ComponentFactory.create("Save", "save", "button", "", null);
                    e.setModule("playlist_save_modal", "playlist_save_modal", "popup", "");
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("playlist_name", edittext.getText().toString().trim());
                        obj.put("ot", finalSourceType1);
                        e.extraInfo = obj.toString();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                } else {
                    e = ComponentFactory.create("Save", "save", "button", "", null);
                    e.setModule("playlist_save_modal", "playlist_save_modal", "popup", "");
                    try {
                        JSONObject obj = new JSONObject();
                        obj.put("playlist_name", edittext.getText().toString().trim());
                        e.extraInfo = obj.toString();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                SaavnActionHelper.setSource(e);
                // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
                InputMethodManager imm = (InputMethodManager) activity.getSystemService("input_method");
                imm.hideSoftInputFromWindow(edittext.getWindowToken(), 0);
            }
        };

        config.hint = placeholder;
        config.icon = iconClick;
        edittext.setFocusable(true);
        config.focusOnShow = true;
        ((SaavnActivity) activity).showDialog(config);
    }

    public PlaylistDialogHelper(Activity activity) {
        super(activity);
    }

}
