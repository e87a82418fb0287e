/*
 * Switches an artist's song list to date order when tapped. It slides two views right by their own
 * widths and moves a third back to zero offset, then recolours three labels. It resets the owner
 * fragment's paging state and song list and starts a new load. Finally it logs an artist-detail
 * view event.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

public class ArtistDateSortClickListener implements View.OnClickListener {
    public final View viewOut;
    public final View viewMid;
    public final View viewIn;
    public final TextView labelA;
    public final int colorA;
    public final TextView labelB;
    public final int colorB;
    public final TextView labelC;
    public final SongsListFragment owner;

    @Override
    public void onClick(final View v) {
        this.viewOut.animate().translationX((float)this.viewOut.getWidth());
        this.viewMid.animate().translationX((float)this.viewMid.getWidth());
        this.viewIn.animate().translationX(0.0f);
        // Only labelA takes colorA; labelB and labelC both take colorB.
        this.labelA.setTextColor(this.colorA);
        this.labelB.setTextColor(this.colorB);
        this.labelC.setTextColor(this.colorB);
        // Page counters, the end flag and the list are reset together, so the new load starts from
        // page 1 with no rows left over from the previous order.
        this.owner.page = 1;
        this.owner.lastLoadedPage = 1;
        this.owner.endReached = false;
        this.owner.songs.clear();
        // sortOrder is set on the owner before the task starts, and the same value is passed to
        // execute as the task's only argument.
        this.owner.sortOrder = "date";
        this.owner.new SongsLoadTask().execute(new String[] { this.owner.sortOrder });
        final Activity activity = this.owner.activity;
        final String artistParam = StringBuilderUtil.create("artist_name=").append(StringUtils2.stripHtml(SongsListFragment.currentArtist.entityId)).toString();
        ActivityEventHelper.appendAndLog(StringBuilderUtil.create("art:"), SongsListFragment.currentArtist.subtitle, activity, "android:artist_detail:all_songs:date:view;", artistParam);
    }

    public ArtistDateSortClickListener(final SongsListFragment owner, final View viewOut, final View viewMid, final View viewIn, final TextView labelA, final int colorA, final TextView labelB, final int colorB, final TextView labelC) {
        this.owner = owner;
        this.viewOut = viewOut;
        this.viewMid = viewMid;
        this.viewIn = viewIn;
        this.labelA = labelA;
        this.colorA = colorA;
        this.labelB = labelB;
        this.colorB = colorB;
        this.labelC = labelC;
    }
}
