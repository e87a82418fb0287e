/*
 * Plain holder for one song entry. The constructor takes id, url and image URL as given, strips
 * HTML from the subtitle, sets type, label and description to empty strings, count to 0 and extra
 * to null.
 */
package app.ui;

import org.json.JSONObject;

public class SongInfo {
    public String url = null;
    public String subtitle = null;
    public String id = null;
    public String imageUrl = null;
    public String type;
    public String label;
    public String description;
    public int count;
    public String extra;

    public SongInfo(String id, String url, String subtitle, String imageUrl) {
        new JSONObject();
        this.description = "";
        this.label = "";
        this.count = 0;
        this.extra = null;
        this.type = "";
        this.id = id;
        this.url = url;
        this.subtitle = StringUtils2.stripHtml(subtitle);
        this.imageUrl = imageUrl;
    }
}
