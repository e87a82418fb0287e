/*
 * A minimal MediaEntity that carries only an id and a type. Every other getter returns an empty
 * string or a new empty list or map on each call.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SimpleMediaItem implements MediaEntity {

    /**
     * Public and mutable. getId and getType return whatever these hold, including null.
     */
    public String id, type;

    public SimpleMediaItem(String id, String type){
        this.id = id;
        this.type = type;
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
        return new ArrayList<>();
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
        return new HashMap<>();
    }

    @Override
    public String getSubtitle() {
        return "";
    }

    @Override
    public String getLink() {
        return "";
    }
}
