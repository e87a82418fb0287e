/*
 * Cancel-button handler for the tune request dialog that acts only when the dialog's adapter has a
 * selected item. It builds an analytics event from the button's trimmed text, the dialog screen
 * name and the selected song id, passes it to SaavnActionHelper.setSource, and dismisses the
 * dialog. With no selection, a click does nothing.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import com.galsavik.digitalsignageTv.R;

import org.json.JSONObject;

public class JioTuneCancelListener implements View.OnClickListener {

    public final JioTuneDialogFragment dialog;
    
    public JioTuneCancelListener(JioTuneDialogFragment dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View arg0) {
        if (dialog.adapter.selectedItem != null) {
            DebugLog2.debug("JioTuneRequestDialogFragment", "cancel button clicked");
            TextView b = dialog.rootView.findViewById(R.id.cancelButton);
            String buttonTitle = b.getText().toString().trim();
            AnalyticsEvent event = new AnalyticsEvent();
            event.setEntity(buttonTitle, StringUtils2.toIdentifier(buttonTitle), "button", "",null);
            event.setScreen("jio_tune_request_dialog_screen");
            try {
                JSONObject extra = new JSONObject();
                extra.put("songid", dialog.adapter.selectedItem.getId());
                // If building the JSON fails, the event is still sent, just without extra info.
                event.extraInfo = extra.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            SaavnActionHelper.setSource(event);
            JioTuneDialogFragment.dismissIfShowing(dialog);
        }

    }
}
