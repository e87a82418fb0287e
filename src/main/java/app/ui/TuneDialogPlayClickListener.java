/*
 * Handles the play icon on a tune dialog row: it builds an analytics event for that row, sends it,
 * then passes the tune, its icon view, the event and the dialog's callback to the shared player.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;
import com.galsavik.digitalsignageTv.R;

public class TuneDialogPlayClickListener implements View.OnClickListener {

    public final JioTuneDialogAdapter item;
    public final ArtistItem tune;
    public final int position;

    public TuneDialogPlayClickListener(JioTuneDialogAdapter item, int pos, ArtistItem tune) {
        this.item = item;
        this.position = pos;
        this.tune = tune;
    }

    @Override
    public void onClick(View playBtn) {
        AnalyticsEvent evt = new AnalyticsEvent();
        StringBuilder tag = new StringBuilder();
        evt.setEntity("play_icon", "play_icon", "button", TextBuilder.appendSumAndText(this.position, 1, tag, ""), null);
        evt.setScreen("jio_tune_dialog_screen");
        try {
            JSONObject extraInfoJson = new JSONObject();
            String key = "vcode";
            String tuneValue;
            // Extra info depends on the callback type: a Media callback adds songid, vcode and the
            // tuneId, and an ArtistItem callback adds vcode and the tuneId. Any other callback
            // adds only the vcode, stored under the key vcode.
            if (item.callback instanceof Media) {
                extraInfoJson.put("songid", item.callback.getId());
                extraInfoJson.put("vcode", tune.vcode);
                tuneValue = tune.tuneId;
                key = "jiotuneid";
            } else if (item.callback instanceof ArtistItem) {
                extraInfoJson.put("vcode", tune.vcode);
                tuneValue = tune.tuneId;
                key = "jiotuneid";
            } else {
                tuneValue = tune.vcode;
            }
            extraInfoJson.put(key, tuneValue);
            evt.extraInfo = extraInfoJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If building the JSON fails, the event is sent without extraInfo.
        SaavnActionHelper.setSource(evt);
        // The icon is found by id inside the clicked view.
        ApiClient.dataLock.play(this.tune, (ImageView) playBtn.findViewById(R.id.playIcon), evt, this.item.callback);
    }
}
