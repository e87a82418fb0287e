/*
 * Resets the paging state of a SongsListFragment and starts a new load with the sort order "name".
 * It shares that fragment's page, lastLoadedPage, endReached, songs and sortOrder fields, and the
 * three panels and labels passed in from its layout. After starting the load it logs an artist
 * detail view event built from the static currentArtist.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

/**
 * Switches the artist's song list to sorting by name, recolors the tab labels
 * and reloads the songs.
 */
public class ArtistNameSortClickListener implements View.OnClickListener {
    public final int activeColor;
    public final int inactiveColor;
    public final View songsPanel;
    public final View artistPanel;
    public final View albumPanel;
    public final TextView songsLabel;
    public final TextView albumsLabel;
    public final TextView artistsLabel;
    public final SongsListFragment owner;

    public ArtistNameSortClickListener(SongsListFragment songsListFragment, View songsPanel,
                            View artistPanel, View albumPanel, TextView songsLabel,
                            int activeColor, TextView albumsLabel, int inactiveColor,
                            TextView artistsLabel) {
        this.owner = songsListFragment;
        this.songsPanel = songsPanel;
        this.artistPanel = artistPanel;
        this.albumPanel = albumPanel;
        this.songsLabel = songsLabel;
        this.activeColor = activeColor;
        this.albumsLabel = albumsLabel;
        this.inactiveColor = inactiveColor;
        this.artistsLabel = artistsLabel;
    }

    @Override
    public void onClick(View view) {
        // Each of the other two panels is moved by its own width, and the artist panel returns to
        // zero offset.
        songsPanel.animate().translationX(songsPanel.getWidth());
        artistPanel.animate().translationX(0);
        albumPanel.animate().translationX(albumPanel.getWidth());
        songsLabel.setTextColor(activeColor);
        albumsLabel.setTextColor(inactiveColor);
        artistsLabel.setTextColor(inactiveColor);
        // Paging is reset and the list is cleared before the load starts, so the name-sorted
        // results begin at page 1 instead of being added after the old ones.
        owner.page = 1;
        owner.lastLoadedPage = 1;
        owner.endReached = false;
        owner.songs.clear();
        owner.sortOrder = "name";
        owner.new SongsLoadTask().execute(owner.sortOrder);

        final Activity activity = owner.activity;
        // The metadata reads "artist_name=" followed by the current artist's title with HTML
        // stripped, and the event is keyed by an "art:" prefix and the artist's entityId.
        String trimmedMetadata = StringBuilderUtil.create("artist_name=").append(StringUtils2.stripHtml(SongsListFragment.currentArtist.title)).toString();
        ActivityEventHelper.appendAndLog(StringBuilderUtil.create("art:"), SongsListFragment.currentArtist.entityId,
                activity, "android:artist_detail:all_songs:name:view;", trimmedMetadata);
    }
}
