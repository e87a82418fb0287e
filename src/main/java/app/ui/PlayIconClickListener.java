/*
 * On a tap, builds an analytics event for screen tiered_pro_modal with JSON ids taken from the
 * dialog's item and current item. It records the event through SaavnActionHelper.setSource, then
 * passes the current item, the tapped view cast to ImageView, the event and the item to
 * ApiClient.dataLock.play.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;

import org.json.JSONObject;

public class PlayIconClickListener implements View.OnClickListener {
    public final TierUpgradeDialog item;

    public PlayIconClickListener(TierUpgradeDialog item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        AnalyticsEvent event = ComponentFactory.create("play_icon", "play_icon", "button", "", null);
        event.setScreen("tiered_pro_modal");
        try {
            JSONObject jsonObject=new JSONObject();
            // Media sends songid, vcode and jiotuneid, ArtistItem sends vcode and jiotuneid, and
            // anything else sends only vcode.
            if(item.item instanceof Media){
                jsonObject.put("songid",item.item.getId());
                jsonObject.put("vcode",item.currentItem.vcode);
                jsonObject.put("jiotuneid",item.currentItem.jioTuneId);
            }else {
                if(item.item instanceof ArtistItem){
                    jsonObject.put("vcode",item.currentItem.vcode);
                    jsonObject.put("jiotuneid",item.currentItem.jioTuneId);
                }else {
                    jsonObject.put("vcode",item.currentItem.vcode);
                }
            }
            event.extraInfo = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SaavnActionHelper.setSource(event);
        ApiClient.dataLock.play(item.currentItem, (ImageView) v, event, item.item);
    }
}
