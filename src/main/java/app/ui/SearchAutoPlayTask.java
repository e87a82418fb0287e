/*
 * Runnable that resolves a search result entity by type and id through MediaFactory on the calling
 * thread. On the main thread it then builds an analytics event carrying the search query, its slug
 * and the entity's details, and opens it with Launcher.show. Nothing is shown if the fetch returns
 * null, and exceptions are printed.
 */
package app.ui;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class SearchAutoPlayTask implements Runnable {
    public final MediaEntity entity;
    public final String query;

    public SearchAutoPlayTask(MediaEntity mediaEntity, String searchQuery) {
        this.entity = mediaEntity;
        this.query = searchQuery;
    }

    public void run() {
        try {
            // Lowers the calling thread's scheduling priority before the fetch.
            android.os.Process.setThreadPriority(10);
            MediaFactory mediaFactory = new MediaFactory("search_auto_play");
            String type = this.entity.getType();
            String id = this.entity.getId();
            final MediaEntity result = mediaFactory.fetchObject(type, id);
            if (result != null) {
                // Event building and Launcher.show run on the main looper, after the fetch has
                // finished.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        AnalyticsEvent event = new AnalyticsEvent();
                        event.setEntity(query, StringUtils2.toSlug(query), "button", "", result);
                        event.priority = 2;
                        try {
                            // extraInfo holds the entity id, its link as entity_name, its type and
                            // an empty position. If building it fails, extraInfo stays unset and
                            // the event is still shown.
                            JSONObject object = new JSONObject();
                            object.put("entity_id", result.getId());
                            object.put("entity_name", result.getLink());
                            object.put("entity_type", result.getType());
                            object.put("entity_pos", "");
                            event.extraInfo = object.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        Launcher.show(event);
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
