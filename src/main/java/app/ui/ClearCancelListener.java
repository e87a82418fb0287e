/*
 * Handles the cancel choice of the clear-recent-searches dialog by logging the cancel click and
 * showing the search fragment's clear button again.
 */
package app.ui;

import android.view.View;

public class ClearCancelListener implements NegativeButtonAction {
    public final ClearSearchClickListener this$1;

    public ClearCancelListener(ClearSearchClickListener this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onAction() {
        StatsTracker.sendEvent(this$1.this$0.activity, "android:empty_search:clear:cancel:click;", null, null);
        this$1.this$0.clearRecentButton.setVisibility(View.VISIBLE);

    }
}
