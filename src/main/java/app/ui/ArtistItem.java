package app.ui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One caller tune from a "jiotune" item or a song's multiple_tunes list. Callers read the same
 * values under several names: tuneId, tuneCode, contentItem and vcode are the tune's code that a
 * set request sends and the preview player remembers; jioTuneId, artistId and tuneList are the
 * item's id; tuneName and artistName its title; type and tuneType its subtype ("artistTune",
 * "nameTune", or "artist" for an artist's tune page).
 */
public class ArtistItem implements MediaEntity {
    public String jioTuneId, artistId, tuneList;
    public String title, tuneName, artistName;
    public String subtitle;
    public String vcode, tuneCode, tuneId, contentItem;
    public String url;
    public String image;
    public String type, tuneType;

    public ArtistItem(String id, String title, String subtitle, String vcode, String vlink, String image, String subtype) {
        this.jioTuneId = this.artistId = this.tuneList = id;
        this.title = this.tuneName = this.artistName = title;
        this.subtitle = subtitle;
        this.vcode = this.tuneCode = this.tuneId = this.contentItem = vcode;
        this.url = vlink;
        this.image = image;
        this.type = this.tuneType = subtype;
    }

    @Override
    public String getId() {
        return jioTuneId;
    }

    /**
     * Like the other entities, getTitle gives the image and getLink the title.
     */
    @Override
    public String getTitle() {
        return image;
    }

    @Override
    public String getSubtitle() {
        return subtitle;
    }

    @Override
    public List<Media> getTracks() {
        return new ArrayList<>();
    }

    @Override
    public String getType() {
        return "jiotune";
    }

    @Override
    public String getArtUrl() {
        return image;
    }

    @Override
    public HashMap<String, String> getExtras() {
        return new HashMap<>();
    }

    @Override
    public String getLink() {
        return title;
    }
}
