/*
 * Handles search view-update events for a SearchFragment. Each event is forwarded to handleEvent,
 * and then the visible views are switched by whether holder.position passes BitUtils.matches for 2
 * (result list) or 6 (no-results layout).
 */
package app.ui;

import android.view.View;

public class SearchStateHandler extends SearchFragment.SearchStateListener {
    public final SearchFragment searchScreen;

    public SearchStateHandler(SearchFragment searchScreen) {
        // SearchStateListener is an inner class of SearchFragment, so this qualified super call
        // binds the listener to the given fragment as its enclosing instance.
        searchScreen.super();
        this.searchScreen = searchScreen;
    }


    @Override
    public void handle(ItemHolder holder) {

        searchScreen.handleEvent(holder);
        DebugLog2.debug("search123", "update view: " + ViewUpdateType.typeNameOrNull( holder.position));
        // Tested with else-if, so a position matching both 2 and 6 is handled only as 2.
        if (BitUtils.matches(holder.position, 2)) {

            // With a null or empty item list this branch changes nothing, leaving the previous
            // views in place.
            if (searchScreen.searchController.items != null && searchScreen.searchController.items.size() > 0) {
                searchScreen.recyclerView.scrollToPosition(0);
                searchScreen.hideResultViews();
                searchScreen.emptyStateLayout.setVisibility(View.GONE);
                searchScreen.topLayout.setVisibility(View.GONE);
                searchScreen.listView.setVisibility(View.GONE);
                searchScreen.recyclerView.setVisibility(View.VISIBLE);
                DebugLog2.info("search123", "setting dynamicRecycView visible");
                searchScreen.noResultsLayout.setVisibility(View.GONE);
                if (searchScreen.headerView != null) {
                    searchScreen.headerView.setVisibility(View.GONE);
                }
                // Loading ends and the ping timer stops only once latitude has reached lastRank.
                if(SearchViewModel.latitude == SearchViewModel.lastRank){
                    searchScreen.loading = false;
                    WebSocketManager.getInstance().stopPingTimer();
                }
            }
        } else if (BitUtils.matches(holder.position, 6)) {

            searchScreen.hideResultViews();
            searchScreen.emptyStateLayout.setVisibility(View.GONE);
            searchScreen.topLayout.setVisibility(View.GONE);
            if (searchScreen.headerView != null) {
                searchScreen.headerView.setVisibility(View.GONE);
            }
            searchScreen.noResultsLayout.setVisibility(View.VISIBLE);
            searchScreen.recyclerView.setVisibility(View.GONE);
            searchScreen.listView.setVisibility(View.GONE);
            searchScreen.progressBar.setVisibility(View.GONE);
        }

        // Runs whenever the holder is enabled, after either branch or neither.
        if (holder.enabled) {
            DebugLog2.debug("search123", "handleCustomViewsAndLazyLoadData ");
            searchScreen.sectionList.sendEmptyEvent();
        }
    }
}
