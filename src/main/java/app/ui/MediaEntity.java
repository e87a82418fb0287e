/*
 * Common read-only view of a playable item: its identity, titles, tracks, type, artwork, extras
 * and link.
 */
package app.ui;

import java.util.HashMap;
import java.util.List;

public interface MediaEntity {
    String getId();
    String getTitle();
    String getSubtitle();
    List<Media> getTracks();

    String getType();
    String getArtUrl();
    HashMap<String, String> getExtras();
    String getLink();
}
