package app.deeplink;

import app.ui.MarkerInterface;

/**
 * The song picker's selection listener: song rows reach the picking screen through it to add or
 * remove the tapped song and update the count.
 */
public class SelectionMarker implements MarkerInterface {
    public final SongSearchFragment outer;

    public SelectionMarker(SongSearchFragment outer) {
        this.outer = outer;
    }
}
