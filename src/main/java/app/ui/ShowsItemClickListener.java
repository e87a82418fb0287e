/*
 * Handles a tap on a shows list item by reading entity.id as its kind. A show builds a ShowModel
 * and a channel builds a Channel, each from the item's URL, stripped subtitle and image, and opens
 * it through Launcher with priority 1. Songs, episodes, other kinds and a null id do nothing.
 */
package app.ui;

import android.view.View;

import com.galsavik.media.androidsdk.SaavnActivity;

public class ShowsItemClickListener implements View.OnClickListener {
    public final SongInfo entity;

    /**
     * Only the item is kept; the adapter and holder arguments are ignored.
     */
    public ShowsItemClickListener(ShowsAdapter adapter, SongInfo item, ShowsAdapter.MenuItemViewHolder holder) {
        entity = item;
    }

    public void onClick(View v) {
        SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity);
        if (entity.id != null) {
            AnalyticsEvent AE;
            if (entity.id.equals("type_song") || entity.id.equals("type_episode")) {
                // Songs and episodes need no action here
            } else if (entity.id.equals("type_show")) {
                ShowModel showModel = new ShowModel(entity.url, StringUtils2.stripHtml(entity.subtitle), entity.imageUrl, "", "", "", entity.type);
                showModel.description = StringUtils2.stripHtml(entity.description);
                AE = new AnalyticsEvent();
                AE.setEntity(showModel.permalink, showModel.id, "show", "", showModel);
                AE.priority = 1;
                Launcher.show(AE);
            } else if (entity.id.equals("type_channel")) {
                Channel channel = new Channel(entity.url, StringUtils2.stripHtml(entity.subtitle), entity.imageUrl, "", "", false, true);
                AE = new AnalyticsEvent();
                AE.setEntity(channel.name, channel.channelId, "channel", "", channel);
                AE.priority = 1;
                Launcher.show(AE);
            }
        }
    }
}
