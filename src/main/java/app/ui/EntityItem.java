/*
 * Wraps one JSON entity record as a MediaEntity: it copies the name, id and type and picks an icon
 * resource from the type. Most interface getters return fixed empty values.
 */
package app.ui;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import com.galsavik.digitalsignageTv.R;

public class EntityItem implements MediaEntity {
    public int iconRes;
    public String name;
    public String id;
    public String type;
    public JSONObject json;

    /**
     * optString gives an empty string for missing keys, so type is non-null when applyTypeIcon
     * runs.
     */
    public EntityItem(JSONObject jsonItem) {
        this.name = jsonItem.optString("entity_name");
        this.id = jsonItem.optString("entity_id");
        this.type = jsonItem.optString("entity_type");
        this.json = jsonItem;
        applyTypeIcon();
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public String getTitle() {
        return "";
    }

    @Override
    public List<Media> getTracks() {
        // Returns null rather than an empty list, so callers must check before iterating.
        return null;
    }

    @Override
    public String getArtUrl() {
        return "";
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public HashMap<String, String> getExtras() {
        // A new empty map on each call, so changes a caller makes to it are not kept.
        return new HashMap<String, String>();
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getLink() {
        return name;
    }

    /**
     * Tests each known type in turn, and 'playlist' and 'mix' share one icon. For any other type,
     * including empty, iconRes keeps its default of 0.
     */
    public final void applyTypeIcon() {
        if (type.equals("artist")) {
            iconRes = R.drawable.artistIcon;
        }
        if (type.equals("album")) {
            iconRes = R.drawable.albumIcon;
        }
        if (type.equals("playlist") || type.equals("mix")) {
            iconRes = R.drawable.playlistIcon;
        }
        if (type.equals("song")) {
            iconRes = R.drawable.songIcon;
        }
        if (type.equals("radio_station")) {
            iconRes = R.drawable.radioStationIcon;
        }
        if (type.equals("channel")) {
            iconRes = R.drawable.channelIcon;
        }
        if (type.equals("show")) {
            iconRes = R.drawable.showIcon;
        }
    }
}
