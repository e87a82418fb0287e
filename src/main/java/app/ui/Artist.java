/*
 * Holds one artist's catalogue data as public fields and exposes it through the MediaEntity
 * accessors that lists and click handlers read. Three constructors fill the fields. The
 * four-argument one marks the object as coming from cache, the full one marks it as fresh, and the
 * no-argument one keeps the field defaults. Equality and hashing both use only the id and the
 * title, so two instances with the same pair match in hash-based collections whatever their other
 * fields hold.
 */
package app.ui;

import java.util.HashMap;
import java.util.List;

public class Artist implements MediaEntity {
    public String entityId = "";
    public String title = null;
    public List<Media> songs = null;
    public String image = null;
    public boolean flagged = false;

    @Override
    public String getSubtitle() {
        // A non-blank alternate title takes priority over the subtitle, and that over the title.
        if (StringUtils2.isNotBlank(alternateTitle)) {
            return StringUtils2.stripHtml(alternateTitle);
        }
        if (StringUtils2.isNotBlank(subtitle)) {
            return StringUtils2.stripHtml(subtitle);
        }

        return StringUtils2.stripHtml(title);
    }

    public String subtitle = null;

    public String url = null;

    public boolean hasMore = false;
    public int count = 0;

    public int index = 0;
    public boolean fromCache = false;
    public boolean isPrivate = false;
    public int fanCount;

    public String alternateTitle = "";

    /**
     * Builds a light artist with only id, names and art; setting fromCache to true marks it as
     * restored rather than fetched.
     */
    public Artist(String entityId, String title, String subtitle, String artUrl) {
        super();
        this.entityId = entityId;
        this.title = title;
        this.subtitle = subtitle;
        this.image = artUrl;
        fromCache = true;
    }

    public Artist() {
        super();
    }

    /**
     * Only some parameters are stored. Albums, related artists, description and the follower and
     * listener counts are accepted but not kept in any field.
     */
    public Artist(String id, String title, String titleBrief, List<Media> songs, List<Album> albums, List<Artist> relatedArtists, String imageUrl, boolean isVerified, String description, int followerCount, int listenerCount, String country, int followingCount, boolean isFollowed, int collectionCount, boolean isPrivate) {
        super();
        this.entityId = id;
        this.title = title;
        this.subtitle = titleBrief;
        this.songs = songs;
        this.image = imageUrl;
        this.flagged = isVerified;
        this.url = country;
        this.count = followingCount;
        this.index = collectionCount;
        this.hasMore = isFollowed;
        fromCache = false;
        this.isPrivate = isPrivate;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || Artist.class != obj.getClass()) {
            return false;
        }

        Artist artist = (Artist) obj;

        // A null id is equal only to another null id, which matches the zero hash that hashCode
        // uses for it.
        if (entityId != null ? !entityId.equals(artist.entityId) : artist.entityId != null) {
            return false;
        }

        // A null title is equal only to another null title.
        return title != null ? title.equals(artist.title) : artist.title == null;

    }

    @Override
    public String getType() {
        return "artist";
    }

    @Override
    public String getTitle() {
        return image;
    }

    @Override
    public List<Media> getTracks() {
        return songs;
    }

    @Override
    public String getArtUrl() {
        return url;
    }

    @Override
    public String getId() {
        return entityId;
    }

    /**
     * Returns a new empty map on each call, so a caller may change it without touching this
     * artist.
     */
    @Override
    public HashMap<String, String> getExtras() {
        return new HashMap<>();
    }

    @Override
    public String getLink() {
        return StringUtils2.stripHtml(this.title);
    }

    @Override
    public int hashCode() {
        int result = entityId != null ? entityId.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }

}
