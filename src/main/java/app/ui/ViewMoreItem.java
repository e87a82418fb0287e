/*
 * A "View All" list entry whose type, link, id and title are fixed, whose subtitle comes from its
 * section's title, and which reads its api and deeplink from the section's meta JSON.
 */
package app.ui;

import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class ViewMoreItem implements MediaEntity {
    public String api;
    public SectionItem config;
    public String deeplink = "";
    public boolean selected = false;

    @Override // app.ui.MediaEntity
    public List<Media> getTracks() {
        return null;
    }

    @Override // app.ui.MediaEntity
    public String getType() {
        return "view_more";
    }

    @Override // app.ui.MediaEntity
    public String getArtUrl() {
        return "";
    }

    @Override // app.ui.MediaEntity
    public HashMap<String, String> getExtras() {
        return null;
    }

    @Override // app.ui.MediaEntity
    public String getLink() {
        return "View All";
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || ViewMoreItem.class != obj.getClass()) {
            return false;
        }
        // Every instance of exactly this class equals every other, because the slug comparison
        // checks one constant against itself; hashCode uses that same slug, so equal items hash
        // alike.
        return StringUtils2.toSlug("View All").equals(StringUtils2.toSlug("View All"));
    }

    @Override // app.ui.MediaEntity
    public String getId() {
        return StringUtils2.toSlug("View All");
    }

    @Override // app.ui.MediaEntity
    public String getSubtitle() {
        // This needs config, which the no-argument constructor leaves null.
        return this.config.getTitleText();
    }

    @Override // app.ui.MediaEntity
    public String getTitle() {
        return "";
    }

    public void setSelected(boolean z) {
        this.selected = z;
    }

    public int hashCode() {
        return Objects.hash(StringUtils2.toSlug("View All"));
    }

    public ViewMoreItem() {
    }

    /**
     * Only api and deeplink are kept; when those keys are absent, api stays null and deeplink
     * stays empty.
     */
    public ViewMoreItem(SectionItem sectionItem) {
        this.config = sectionItem;
        JSONObject meta = sectionItem.getMeta();
        if (meta != null) {
            if (meta.has("default_size")) {
                meta.optInt("default_size", 10);
            }
            if (meta.has("page_param")) {
                meta.optString("page_param");
            }
            if (meta.has("size_param")) {
                meta.optString("size_param");
            }
            if (meta.has("api")) {
                this.api = meta.optString("api");
            }
            if (meta.has("deeplink")) {
                this.deeplink = meta.optString("deeplink");
            }
            if (meta.has("key_param")) {
                meta.optString("key_param");
            }
        }
    }
}
