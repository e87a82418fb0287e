/*
 * Updates the search screen after each event passed to handle. The host fragment processes the
 * event first. Flags in the event's position value then choose between showing results and showing
 * the empty state, and an enabled event finally clears the search model.
 */
package app.ui;

import android.view.View;

import java.util.List;

public class SearchViewUpdater implements EventHandler {
    public final JioTuneSearchFragment host;

    public SearchViewUpdater(JioTuneSearchFragment jioTuneSearchFragment) {
        this.host = jioTuneSearchFragment;
    }

    @Override
    public void handle(ItemHolder eventHolder) {
        this.host.handleEvent(eventHolder);
        DebugLog2.debug("search123", "update view: " + ViewUpdateType.typeNameOrNull(eventHolder.position));
        // Results are shown only when the model holds at least one item. The ping timer stops only
        // when the current request time equals the last load time.
        if (BitUtils.hasFlag(eventHolder.position, 2)) {
            List<SectionItem> items = this.host.searchModel.items;
            if (items != null && items.size() > 0) {
                this.host.recyclerView.scrollToPosition(0);
                this.host.headerLayout.setVisibility(8);
                this.host.emptyLayout.setVisibility(8);
                this.host.recyclerView.setVisibility(0);
                DebugLog2.info("search123", "setting dynamicRecycView visible");
                View progressBar = this.host.progressBar;
                if (progressBar != null) {
                    progressBar.setVisibility(8);
                }
                if (JioTuneViewModel.currentRequestTime == JioTuneViewModel.lastLoadTime) {
                    WebSocketManager.getInstance().stopPingTimer();
                }
            }
        } else if (BitUtils.hasFlag(eventHolder.position, 6)) {
            this.host.progressBar.setVisibility(8);
            this.host.recyclerView.setVisibility(8);
            this.host.headerLayout.setVisibility(8);
            this.host.emptyLayout.setVisibility(0);
        }
        // Clearing runs after the visibility changes above, so those checks see the model's items
        // before it is emptied.
        if (eventHolder.enabled) {
            DebugLog2.debug("search123", "handleCustomViewsAndLazyLoadData ");
            this.host.searchModel.clear();
        }
    }
}
