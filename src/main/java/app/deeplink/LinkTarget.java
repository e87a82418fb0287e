/*
 * Holds the parts of a link (id, kind, name, query) plus optional media objects, and offers two
 * checks over them.
 */
package app.deeplink;

import app.ui.MediaEntity;
import app.ui.Album;
import app.ui.Playlist;
import app.ui.Media;

public class LinkTarget
{
    public String id;
    public String kind;
    public String name;
    public String query;
    public Media trackRef;
    public Playlist albumRef;
    public Album playlistRef;

    public LinkTarget()
    {
        id = null;
        kind = null;
        name = null;
        query = "";
        trackRef = null;
        albumRef = null;
        playlistRef = null;
    }
    public LinkTarget(String id_, String kind_, String name_)
    {
        query = "";
        trackRef = null;
        albumRef = null;
        playlistRef = null;
        id = id_;
        name = name_;
        kind = kind_;
    }

    /**
     * Returns the first non-null of playlistRef, albumRef and trackRef in that order, or null when
     * none is set.
     */
    public MediaEntity getContent()
    {
        if(null != playlistRef) return playlistRef;

        if(null != albumRef) return albumRef;

        if(null != trackRef) return trackRef;

        return null;
    }


    /**
     * True only when all four text fields are null or empty; the media fields are not checked.
     * Both constructors set query to "".
     */
    public boolean isEmpty()
    {
        return (id == null || id.isEmpty())
               && (kind == null || kind.isEmpty())
               && (name == null || name.isEmpty())
               && (query == null || query.isEmpty());
    }

}
