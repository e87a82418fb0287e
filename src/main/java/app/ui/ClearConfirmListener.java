/*
 * Runs when clearing recent searches is confirmed. It empties the list through the RecentSearches
 * manager and also empties the fragment's in-memory list. Then it shows the results and
 * empty-state layouts, logs the click and hides the clear button.
 */
package app.ui;

import android.view.View;

public class ClearConfirmListener implements ActionCallback {
    public final ClearSearchClickListener this$1;

    @Override
    public void onDone() {
        this$1.recentSearchesManager.clear(this$1.this$0.activity);
        this$1.this$0.recentSearches.clear();
        this$1.this$0.resultsLayout.setVisibility(View.VISIBLE);
        this$1.this$0.emptyStateLayout.setVisibility(View.VISIBLE);
        StatsTracker.sendEvent(this$1.this$0.activity, "android:empty_search:clear:continue:click;", null, null);
        this$1.this$0.clearRecentButton.setVisibility(View.GONE);

    }

    public ClearConfirmListener(ClearSearchClickListener this$1) {
        this.this$1 = this$1;
    }
}
