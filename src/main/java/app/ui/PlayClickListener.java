/*
 * Handles a tap on an artist row's play icon. For artist items only, it builds a click analytics
 * event, registers it as the source, and asks the shared player to play that artist, passing the
 * row's play icon view.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import org.json.JSONException;
import org.json.JSONObject;
import com.galsavik.digitalsignageTv.R;

public class PlayClickListener implements View.OnClickListener {
    public final ArtistViewHolder holder;
    public final MediaEntity item;
    public final int position;
    public final SectionItem playbackSource;

    public PlayClickListener(ArtistViewHolder artistViewHolder, MediaEntity mediaEntity, int i, SectionItem sectionItem) {
        this.holder = artistViewHolder;
        this.item = mediaEntity;
        this.position = i;
        this.playbackSource = sectionItem;
    }

    public void onClick(View view) {
        try {
            if (this.item instanceof ArtistItem) {
                AnalyticsEvent analyticsEvent = new AnalyticsEvent();
                analyticsEvent.eventType = "android:click";
                // The position is reported 1-based, so the row at index 0 is sent as "1".
                analyticsEvent.setEntity("play_icon", StringUtils2.toIdentifier("play_icon"), "button", this.position + 1 + "", null);
                analyticsEvent.setModuleFromItem(this.playbackSource);
                JSONObject jSONObject = new JSONObject();
                // If the JSON cannot be built, extraInfo stays unset and playback still goes
                // ahead.
                try {
                    jSONObject.put("entity_id", this.item.getId());
                    jSONObject.put("vcode", ((ArtistItem) this.item).vcode);
                    analyticsEvent.extraInfo = jSONObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                SaavnActionHelper.setSource(analyticsEvent);
                // The play icon view is looked up inside the holder's container so the player can
                // update that icon.
                ApiClient.dataLock.play((ArtistItem) this.item, (ImageView) this.holder.itemHolder.container.findViewById(R.id.playIcon), analyticsEvent, this.item);
            }
        } catch (Exception e2) {
            // An exception anywhere in the handler is printed and the tap is otherwise ignored.
            e2.printStackTrace();
        }
    }
}
