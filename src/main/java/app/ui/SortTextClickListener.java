/*
 * Handles a tap on the popularity sort option and holds the sortBy step that the name listener
 * also calls. onClick puts the popularity underline at translation 0, shifts the other two by
 * their widths and sets the text colours, then calls sortBy. sortBy resets the AlbumsFragment's
 * page counters and end flag, and swaps in a fresh grid adapter. It then clears the album list,
 * stores the order and starts an AlbumsLoadTask with it, and finally logs the view.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

/**
 * The artist's album list sorted by popularity: the first tab's underline shows, the others slide
 * away, and paging starts again from page 1.
 */
public class SortTextClickListener implements View.OnClickListener {
    public final AlbumsFragment fragment;
    public final View popularityUnderline;
    public final View newestUnderline;
    public final View trendingUnderline;
    public final TextView newestText;
    public final int unselectedColor;
    public final TextView trendingText;
    public final TextView popularityText;
    public final int selectedColor;

    public SortTextClickListener(AlbumsFragment fragment, View popularityUnderline, View newestUnderline, View trendingUnderline, TextView newestText, int unselectedColor, TextView trendingText, TextView popularityText, int selectedColor) {
        this.fragment = fragment;
        this.popularityUnderline = popularityUnderline;
        this.newestUnderline = newestUnderline;
        this.trendingUnderline = trendingUnderline;
        this.newestText = newestText;
        this.unselectedColor = unselectedColor;
        this.trendingText = trendingText;
        this.popularityText = popularityText;
        this.selectedColor = selectedColor;
    }

    @Override
    public void onClick(View view) {
        popularityUnderline.animate().translationX(0.0f);
        newestUnderline.animate().translationX((float) newestUnderline.getWidth());
        trendingUnderline.animate().translationX((float) trendingUnderline.getWidth());
        popularityText.setTextColor(selectedColor);
        newestText.setTextColor(unselectedColor);
        trendingText.setTextColor(unselectedColor);
        sortBy(fragment, "popularity");
    }

    /**
     * Empties the grid and loads page 1 again in the given order, and logs the view.
     */
    public static void sortBy(AlbumsFragment fragment, String sortOrder) {
        // Page goes back to 1 and lastLoadedPage to 0, so the paging counters match a grid with
        // nothing loaded.
        fragment.page = 1;
        fragment.lastLoadedPage = 0;
        fragment.adapter = new ItemGridAdapter(fragment.activity, fragment.albums, fragment.columnWidth);
        fragment.adapter.loaded = true;
        fragment.adapter.notifyDataSetChanged();
        fragment.gridView.setAdapter(fragment.adapter);
        // The end flag is cleared with the counters, so the new order starts with no end reached.
        fragment.endReached = false;
        fragment.albums.clear();
        // The order is stored on the fragment before the task starts and is also given to execute
        // as its argument.
        fragment.sortOrder = sortOrder;
        // fragment.new creates the inner task bound to this fragment instance.
        fragment.new AlbumsLoadTask().execute(fragment.sortOrder);
        // The action embeds the order, e.g. "name" gives
        // android:artist_detail:all_albums:name:view;, and the artist id and title come from the
        // static AlbumsFragment.session, not from the fragment argument.
        ActivityEventHelper.appendAndLog(new StringBuilder().append("art:"), AlbumsFragment.session.entityId,
                fragment.activity, "android:artist_detail:all_albums:" + sortOrder + ":view;",
                "artist_name=" + StringUtils2.stripHtml(AlbumsFragment.session.title));
    }
}
