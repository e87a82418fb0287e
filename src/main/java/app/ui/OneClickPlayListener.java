/*
 * Starts playback of a tile's entity from its one-click play button and logs the tap with the
 * entity's id, name, type and position as extra info. Songs flagged as mini objects are first
 * fetched in full and dispatched through SaavnActionExecutor. Every other entity goes straight to
 * Launcher.show. The labelled block lets the mini path skip the generic launch.
 */
package app.ui;

import android.view.View;

import org.json.JSONObject;

public class OneClickPlayListener implements View.OnClickListener {
    public final HorizontalContentTileAdapter adapter;
    public final MediaEntity item;
    public final int position;

    public OneClickPlayListener(HorizontalContentTileAdapter adapter, MediaEntity item, int position) {
        this.adapter = adapter;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        handled:
        {
            if (item instanceof Media) {
                Media media = (Media) item;
                boolean isMiniMedia = false;
                try {
                    // Any exception while reading the flag leaves it false, so the song takes the
                    // generic path.
                    isMiniMedia = media.info.optBoolean("mini_obj");
                } catch (Exception ex) {
                }
                if (isMiniMedia == true) {
                    try {
                        // Fetches the full entity by type and id. If none comes back, nothing is
                        // launched; a failure ends the click.
                        MediaEntity mediaEntity = new MediaFactory("one_click_play").fetchObject(item.getType(), item.getId());
                        if (mediaEntity != null) {
                            AnalyticsEvent analyticsEvent = new AnalyticsEvent();
                            analyticsEvent.setModuleFromItem(adapter.contentList);
                            analyticsEvent.setEntity("One Click Play Button", StringUtils2.toSlug("One Click Play Button"), "button", "", mediaEntity);
                            analyticsEvent.priority = 2;
                            try {
                                JSONObject extras = new JSONObject();
                                extras.put("entity_id", item.getId());
                                extras.put("entity_name", item.getLink());
                                extras.put("entity_type", item.getType());
                                extras.put("entity_pos", position);
                                analyticsEvent.extraInfo = extras.toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            new SaavnActionExecutor(analyticsEvent).logMemoryAndDispatch();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    break handled;
                }
            }
            AnalyticsEvent analyticsEvent = new AnalyticsEvent();
            analyticsEvent.setModuleFromItem(adapter.contentList);
            analyticsEvent.setEntity("One Click Play Button", StringUtils2.toSlug("One Click Play Button"), "button", "", item);
            if (item instanceof Channel) {
                ((Channel) item).isPlayable = true;
            }
            analyticsEvent.priority = 2;
            try {
                JSONObject extras1 = new JSONObject();
                extras1.put("entity_id", item.getId());
                extras1.put("entity_name", item.getLink());
                extras1.put("entity_type", item.getType());
                // entity_pos is the tile position given at construction, not the adapter's current
                // one.
                extras1.put("entity_pos", position);
                analyticsEvent.extraInfo = extras1.toString();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            Launcher.show(analyticsEvent);
        }
    }
}
