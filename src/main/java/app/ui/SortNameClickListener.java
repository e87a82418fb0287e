/*
 * Handles a tap on the name sort option. It moves the underline held as newestUnderline to
 * translation 0 and shifts the other two aside. It gives that tab's text selectedColor and the
 * other two unselectedColor. It then hands the grid reset and reload to
 * SortTextClickListener.sortBy with "name".
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

/**
 * The artist's album list sorted by name: the middle tab's underline shows and paging starts
 * again from page 1.
 */
public class SortNameClickListener implements View.OnClickListener {
    public final AlbumsFragment fragment;
    public final View popularityUnderline;
    public final View newestUnderline;
    public final View trendingUnderline;
    public final TextView newestText;
    public final int selectedColor;
    public final TextView popularityText;
    public final int unselectedColor;
    public final TextView trendingText;

    public SortNameClickListener(AlbumsFragment fragment, View popularityUnderline, View newestUnderline, View trendingUnderline, TextView newestText, int selectedColor, TextView popularityText, int unselectedColor, TextView trendingText) {
        this.fragment = fragment;
        this.popularityUnderline = popularityUnderline;
        this.newestUnderline = newestUnderline;
        this.trendingUnderline = trendingUnderline;
        this.newestText = newestText;
        this.selectedColor = selectedColor;
        this.popularityText = popularityText;
        this.unselectedColor = unselectedColor;
        this.trendingText = trendingText;
    }

    @Override
    public void onClick(View view) {
        // Each unselected underline is shifted by its own width, e.g. a 120 px wide underline ends
        // at translationX 120, while the selected one goes back to 0.
        popularityUnderline.animate().translationX((float) popularityUnderline.getWidth());
        newestUnderline.animate().translationX(0.0f);
        trendingUnderline.animate().translationX((float) trendingUnderline.getWidth());
        // Both colours are passed in as ints by whoever builds the listener; only newestText takes
        // selectedColor here.
        newestText.setTextColor(selectedColor);
        popularityText.setTextColor(unselectedColor);
        trendingText.setTextColor(unselectedColor);
        // Reuses the popularity listener's static reset, so both tabs clear the grid, reset paging
        // and reload the same way.
        SortTextClickListener.sortBy(fragment, "name");
    }
}
