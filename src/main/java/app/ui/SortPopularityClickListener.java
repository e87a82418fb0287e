/*
 * Switches an AlbumsFragment to its third sort tab. The indicators slide, the third label takes
 * the selected color, and paging state and the album list are reset. A new AlbumsLoadTask then
 * loads with sort order "date", and an artist view event is logged.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

public class SortPopularityClickListener implements View.OnClickListener {
    public final AlbumsFragment fragment;
    public final int selectedColor;
    public final int unselectedColor;
    public final View leftIndicator;
    public final View middleIndicator;
    public final View rightIndicator;
    public final TextView firstTabText;
    public final TextView secondTabText;
    public final TextView thirdTabText;

    public SortPopularityClickListener(AlbumsFragment fragment, View leftIndicator, View middleIndicator, View rightIndicator, TextView firstTabText, int selectedColor, TextView secondTabText, int unselectedColor, TextView thirdTabText) {
        this.fragment = fragment;
        this.leftIndicator = leftIndicator;
        this.middleIndicator = middleIndicator;
        this.rightIndicator = rightIndicator;
        this.firstTabText = firstTabText;
        this.selectedColor = selectedColor;
        this.secondTabText = secondTabText;
        this.unselectedColor = unselectedColor;
        this.thirdTabText = thirdTabText;
    }

    @Override
    public void onClick(View arg0) {
        // Left and middle indicators move right by their own width while the right indicator
        // returns to zero offset.
        this.leftIndicator.animate().translationX((float) this.leftIndicator.getWidth());
        this.middleIndicator.animate().translationX((float) this.middleIndicator.getWidth());
        this.rightIndicator.animate().translationX(0.0F);
        this.firstTabText.setTextColor(unselectedColor);
        this.secondTabText.setTextColor(unselectedColor);
        this.thirdTabText.setTextColor(selectedColor);
        // page 1 and lastLoadedPage 0 restart paging, and endReached is cleared below so the
        // fragment's end-of-list state is reset.
        this.fragment.page = 1;
        this.fragment.lastLoadedPage = 0;
        // The new adapter wraps the same albums list that is cleared below, so the grid shows that
        // emptied list.
        this.fragment.adapter = new ItemGridAdapter(this.fragment.activity, this.fragment.albums, this.fragment.columnWidth);
        this.fragment.adapter.loaded = true;
        this.fragment.adapter.notifyDataSetChanged();
        this.fragment.gridView.setAdapter(this.fragment.adapter);
        this.fragment.endReached = false;
        this.fragment.albums.clear();
        this.fragment.sortOrder = "date";
        // The sort order is stored on the fragment before being passed to the task.
        this.fragment.new AlbumsLoadTask().execute(this.fragment.sortOrder);
        ActivityEventHelper.appendAndLog(new StringBuilder().append("art:"), AlbumsFragment.session.entityId,
                fragment.activity, "android:artist_detail:all_albums:date:view;",
                "artist_name=" + StringUtils2.stripHtml(AlbumsFragment.session.title));
    }
}
