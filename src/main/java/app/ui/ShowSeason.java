/*
 * Holds an entity's id, image URL, name, language and explicit flag. The long constructor stores
 * only those five of its arguments, and neither constructor sets pluginEnabled, so it stays false
 * until assigned.
 */
package app.ui;

import org.json.JSONObject;

public class ShowSeason {
    public String entityId = null;
    public String imageUrl = null;
    public String entityName = null;
    public String language = null;
    public boolean explicit = false;
    public boolean pluginEnabled;

    public ShowSeason() {

    }

    public ShowSeason(String entityId, String imageUrl, String entityName, String album, String artist, String label, String year, String detail, String language, JSONObject explicitContent, boolean explicit) {
        this.entityId = entityId;
        this.imageUrl = imageUrl;
        this.entityName = entityName;
        this.language = language;
        this.explicit = explicit;
    }
}
