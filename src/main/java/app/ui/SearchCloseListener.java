/*
 * When the search view closes, replaces the JioTune search results with the trending list and
 * notifies listeners only if that list is non-empty.
 */
package app.ui;

import java.util.List;

public class SearchCloseListener implements androidx.appcompat.widget.SearchView.OnCloseListener {
    public final JioTuneSearchFragment owner;

    public SearchCloseListener(JioTuneSearchFragment n) {
        this.owner = n;
    }

    @Override
    public boolean onClose() {
        owner.searchModel.clearJioTunes();
        owner.searchModel.items = owner.searchModel.addTrendingJioTunes();
        List<SectionItem> sections = owner.searchModel.items;
        if (sections != null && sections.size() != 0)
            owner.searchModel.notifyLoadFinished();
        // Returning false leaves SearchView's default close handling in place.
        return false;
    }
}
