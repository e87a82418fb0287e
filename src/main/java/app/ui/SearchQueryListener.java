/*
 * Reacts to each change of the search text according to the WebSocketManager state. While
 * connected, a non-blank query is either served from the search cache or fetched through a
 * SearchTimerTask after 350 ms, and a blank query restores the idle views with trending items.
 * While the socket is connecting or unavailable, the query is kept as pendingSearchQuery and, in
 * the unavailable case, a new connection is started. Submitting the query does nothing except
 * return true.
 */
package app.ui;

import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.List;
import java.util.Timer;

import com.galsavik.digitalsignageTv.R;

public class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final JioTuneSearchFragment jioTuneSearchFragment;

    public SearchQueryListener(JioTuneSearchFragment jioTuneSearchFragment) {
        this.jioTuneSearchFragment = jioTuneSearchFragment;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returns true, so the submit is treated as handled and nothing else runs.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        JioTuneSearchFragment o = jioTuneSearchFragment;
        // Error and empty views are hidden on every change, before the socket state is checked.
        o.searchModel.activeQueryKey = query;
        o.errorLayout.setVisibility(View.GONE);
        o.emptyLayout.setVisibility(View.GONE);
        if(WebSocketManager.getInstance().connected && !WebSocketManager.getInstance().connecting){
            DebugLog2.info("websocket", "typed and is connected");
            o.query = query;
            if (query != null && !query.trim().equals("")) {
                // A cancelled java.util.Timer drops its pending tasks and cannot schedule again,
                // so each branch below creates a new Timer. Example: typing "a" and then "b"
                // within 350 ms cancels the search for "a", and only "ab" is searched.
                o.refreshTimer.cancel();
                o.refreshTimer.purge();
                if (o.searchModel.searchCache.containsKey(query)) {
                    // On a cache hit any running search is cancelled, so a later result cannot
                    // replace the cached items.
                    o.searchModel.cancelRunningTask();
                    View loader = o.progressBar;
                    if (loader != null) {
                        loader.setVisibility(View.GONE);
                    }
                    JioTuneViewModel searchModel = o.searchModel;
                    searchModel.currentQuery = query;
                    JioTuneViewModel.lastQuery = query;
                    JioTuneViewModel.currentQuery = query;
                    // a cached empty result is fetched again after a short delay
                    if (searchModel.searchCache.get(query) != null && o.searchModel.searchCache.get(query).size() == 0) {
                        o.emptyLayout.setVisibility(View.GONE);
                        (o.refreshTimer = new Timer()).schedule(new SearchTimerTask(o, query), 350L);
                    } else {
                        o.emptyLayout.setVisibility(View.GONE);
                        JioTuneViewModel model = o.searchModel;
                        // Cached items become the model items directly, without another request.
                        model.items = model.searchCache.get(query);
                        o.searchModel.sendEmptyEvent();
                    }
                    View loaderAgain = o.progressBar;
                    if (loaderAgain != null) {
                        loaderAgain.setVisibility(View.GONE);
                    }
                } else {
                    (o.refreshTimer = new Timer()).schedule(new SearchTimerTask(o, query), 350L);
                }
                // restoreMode 0 means the idle view is showing; the first non-blank query switches
                // to the result list and sets the mode to 1.
                if (o.restoreMode == 0) {
                    o.placeholderView.setVisibility(View.GONE);
                    o.recyclerView.setVisibility(View.VISIBLE);
                    DebugLog2.info("search123", "setting dynamicRecycView visible");
                    o.restoreMode = 1;
                }
            } else {
                // A null or blank query brings back the idle texts and resets restoreMode, so the
                // next typed query switches views again.
                o.rootView.findViewById(R.id.search_idle_title).setVisibility(View.VISIBLE);
                o.rootView.findViewById(R.id.search_idle_subtitle).setVisibility(View.VISIBLE);
                o.rootView.findViewById(R.id.search_idle_content).setVisibility(View.VISIBLE);
                o.searchModel.cancelRunningTask();
                o.restoreMode = 0;
                o.recyclerView.setVisibility(View.VISIBLE);
                o.searchModel.clear();
                JioTuneViewModel model = o.searchModel;
                // Trending items replace the cleared results, and the load-finished notice is sent
                // only when there is at least one section.
                model.items = model.addTrendingJioTunes();
                List<SectionItem> sections = o.searchModel.items;
                if (sections != null && sections.size() != 0) {
                    o.searchModel.notifyLoadFinished();
                }
            }

            if (o.searchModel.pendingSearchQuery != null) {
                o.searchModel.pendingSearchQuery = null;

            }
            // While connected, any query waiting for the socket is dropped, since the current one
            // has just been handled.
            o.searchModel.pendingSearchQuery = null;

        }else if(WebSocketManager.getInstance().connecting && !WebSocketManager.getInstance().connected) {
            DebugLog2.info("websocket","web socket connecting, lets wait.");
            o.searchModel.pendingSearchQuery = query;

        }else{
            // This branch is reached when connected and connecting are both true or both false.
            // When both are true, the socket is closed and the close is logged before connecting
            // again.
            DebugLog2.info("websocket","typed and is not connected");
            o.searchModel.pendingSearchQuery = query;

            if(WebSocketManager.getInstance().connecting){

                WebSocketManager.getInstance().close();
                StatsTracker.sendEvent(SaavnActivity.currentActivity, "android:search:socket:close;", null, "reason:query_change");
            }

            WebSocketManager.getInstance().connect();
        }

        return true;
    }



}
