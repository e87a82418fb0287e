/*
 * Drives caller-tune search from the SearchView's text changes, acting on the CallerTuneFragment
 * and its model given to the constructor. Each change records the query as the active key. What
 * happens next depends on the WebSocketManager state: the search runs, or the query waits in
 * pendingSearchQuery while a connection is made, or it waits while a new connection is started.
 * Non-blank changes are debounced, because each one cancels the fragment's refreshTimer before any
 * new task is scheduled 350 ms later. Only the last text typed within that window is searched.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.Timer;

import com.galsavik.digitalsignageTv.R;

public class CallerTuneQueryListener implements SearchView.OnQueryTextListener {
    @Override
    public boolean onQueryTextSubmit(String query) {
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        fragment.model.activeQueryKey = s;
        DebugLog2.info("JioTunePageFragment", "clearClientViews, " + s);
        fragment.model.removeOverLimitItems();
        fragment.searchView.setIconified(false);
        fragment.loadingLayout.setVisibility(View.GONE);
        fragment.contentLayout.setVisibility(View.GONE);
        // The search runs only when the socket is connected and not still connecting; every other
        // combination of the two flags falls to the branches below.
        if (WebSocketManager.getInstance().connected && !WebSocketManager.getInstance().connecting) {
            DebugLog2.info("websocket", "typed and is connected");
            // A blank or null query goes back to the default sections and resets unusedCount to 0.
            // If that list is non-null and empty, the empty-list message is shown and caller tunes
            // are fetched; otherwise addTrendingJioTunes is called.
            if (s == null || s.trim().equals("")) {
                fragment.model.cancelRunningTask();
                fragment.unusedCount = 0;
                fragment.recyclerView.setVisibility(View.VISIBLE);
                fragment.model.items = fragment.model.getJioTuneSections();
                if (fragment.model.items != null && fragment.model.items.size() == 0) {
                    ((SaavnActivity) fragment.activity).showMessage(SaavnUtils.getStringResource(R.string.emptyListMessage));
                    fragment.fetchCallerTunes();
                } else {
                    fragment.model.addTrendingJioTunes();
                }
                fragment.recyclerView.setVisibility(View.VISIBLE);
                fragment.offlineLayout.setVisibility(View.GONE);
            } else {
                // refreshTimer must be non-null here. A cancelled Timer cannot schedule again,
                // which is why each branch below creates a new Timer before scheduling.
                fragment.refreshTimer.cancel();
                fragment.refreshTimer.purge();
                // A cached query with an empty result is searched again after 350 ms through
                // CallerTuneSearchTask; a non-empty cached result is loaded at once.
                if (fragment.model.searchCache.containsKey(s)) {
                    fragment.model.cancelRunningTask();
                    if (fragment.progressBar != null)
                        fragment.progressBar.setVisibility(View.GONE);
                    fragment.model.searchQuery = s;
                    JioTuneViewModel.lastQuery = s;
                    JioTuneViewModel.currentQuery = s;
                    if (fragment.model.searchCache.get(s) != null && fragment.model.searchCache.get(s).size() == 0) {
                        fragment.contentLayout.setVisibility(View.GONE);
                        fragment.refreshTimer = new Timer();
                        fragment.refreshTimer.schedule(new CallerTuneSearchTask(fragment, s, s), 350);
                    } else {
                        fragment.contentLayout.setVisibility(View.GONE);
                        fragment.model.items = fragment.model.searchCache.get(s);
                        fragment.model.sendEmptyEvent();
                    }
                    if (fragment.progressBar != null)
                        fragment.progressBar.setVisibility(View.GONE);
                } else {
                    // An uncached query is searched by SearchTask once 350 ms pass without another
                    // keystroke cancelling it.
                    fragment.refreshTimer = new Timer();
                    fragment.refreshTimer.schedule(new SearchTask(fragment, s, s), 350);
                }

                // unusedCount works as a one-time switch: the results list is made visible and the
                // other views hidden only while it is 0, and a blank query sets it back to 0.
                if (fragment.unusedCount == 0) {
                    fragment.hideExtraViews();
                    fragment.listView.setVisibility(View.GONE);
                    fragment.offlineLayout.setVisibility(View.GONE);
                    fragment.emptyStateLayout.setVisibility(View.GONE);
                    fragment.recyclerView.setVisibility(View.VISIBLE);
                    DebugLog2.info("search123", "setting dynamicRecycView visible");
                    fragment.errorLayout.setVisibility(View.GONE);
                    fragment.unusedCount = 1;
                }
            }
            // The query was handled directly, so nothing is left waiting in pendingSearchQuery.
            fragment.model.pendingSearchQuery = null;
            fragment.model.pendingSearchQuery = null;
        } else if (WebSocketManager.getInstance().connecting && !WebSocketManager.getInstance().connected) {
            DebugLog2.info("websocket", "web socket connecting, lets wait.");
            fragment.model.pendingSearchQuery = s;
        } else {
            // Reached when the socket is neither connected nor connecting, or reports both. A
            // connection still marked connecting is closed, with a stats event, before a fresh
            // connect. The query waits in pendingSearchQuery.
            DebugLog2.info("websocket", "typed and is not connected");
            fragment.model.pendingSearchQuery = s;
            if (WebSocketManager.getInstance().connecting) {
                WebSocketManager.getInstance().close();
                StatsTracker.sendEvent(SaavnActivity.currentActivity, "android:search:socket:close;", null, "reason:query_change");
            }
            WebSocketManager.getInstance().connect();
        }
        return true;
    }

    public final CallerTuneFragment fragment;

    public CallerTuneQueryListener(CallerTuneFragment jioTuneFragment) {
        fragment = jioTuneFragment;
    }


}
