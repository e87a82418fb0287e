/*
 * Switches an artist's song list to popularity order when its tab is tapped. viewA animates back
 * to its origin and the other two views shift left by viewA's width. The texts are recolored, and
 * the fragment's paging state is reset with its song list cleared. A SongsLoadTask is then started
 * with the new sort order, and a view event naming the artist is logged.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

public class ArtistSortClickListener implements View.OnClickListener {
    public final TextView textA;
    public final TextView textB;
    public final TextView textC;
    public final int colorActive;
    public final int colorInactive;
    public final View viewA;
    public final View viewB;
    public final View viewC;
    public final SongsListFragment artistHolder;

    /**
     * Parameters arrive in a different order from the fields: textPopular becomes textA,
     * textPlayedrecently textB, textAddedRecently textC, colorHighlight colorActive and
     * colorDefault colorInactive.
     */
    public ArtistSortClickListener(SongsListFragment artistHolder, View viewA, View viewB, View viewC, TextView textPopular, int colorHighlight, TextView textPlayedrecently, TextView textAddedRecently, int colorDefault) {
        this.artistHolder = artistHolder;
        this.viewA = viewA;
        this.viewB = viewB;
        this.viewC = viewC;
        this.textA = textPopular;
        this.colorActive = colorHighlight;
        this.textB = textPlayedrecently;
        this.textC = textAddedRecently;
        this.colorInactive = colorDefault;
    }

    @Override
    public void onClick(View view) {
        this.viewA.animate().translationX(0.0f);
        this.viewB.animate().translationX((float) (0 - this.viewA.getWidth()));
        this.viewC.animate().translationX((float) (0 - this.viewA.getWidth()));
        this.textA.setTextColor(this.colorActive);
        this.textB.setTextColor(this.colorActive);
        this.textC.setTextColor(this.colorInactive);
        // Paging returns to page 1 with endReached false and an empty list, so the load below
        // fills the list from the start instead of adding to songs from the old order.
        this.artistHolder.page = 1;
        this.artistHolder.lastLoadedPage = 1;
        this.artistHolder.endReached = false;
        this.artistHolder.songs.clear();
        this.artistHolder.sortOrder = "popularity";
        this.artistHolder.new SongsLoadTask().execute(new String[]{this.artistHolder.sortOrder});
        Activity activity = this.artistHolder.activity;
        String artistName = StringBuilderUtil.create("artist_name=").append(StringUtils2.stripHtml(SongsListFragment.currentArtist.title)).toString();
        String artistId = SongsListFragment.currentArtist.entityId;
        ActivityEventHelper.appendAndLog(StringBuilderUtil.create("art:"), artistId, activity, "android:artist_detail:all_songs:popularity:view;", artistName);
    }
}
