/*
 * Tracks how far the menu details list has scrolled and swaps between a toolbar with a light
 * status bar and the fragment's own header container once the total passes 250. It also requests
 * more data whenever the last adapter item is visible. All state lives on the owning fragment and
 * its menu state object: the running offset, the saved status bar color, the search query and the
 * load tasks. With a non-blank search query it re-runs the search. Otherwise it starts a paged
 * load, unless the last page has been reached.
 */
package app.ui;

import android.os.AsyncTask;
import android.view.View;
import android.view.Window;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

/**
 * A {@link RecyclerView.OnScrollListener} implementation that keeps a counter for the
 * scrolled value, switches toolbar and status bar once the list is scrolled far enough
 * and requests more data when the last item becomes visible.
 */
public class MenuDetailsScrollListener extends RecyclerView.OnScrollListener {

    /**
     * Every read and write of shared state, including the scroll total and the load task
     * references, goes through this fragment.
     */
    public final MenuDetailsFragment fragment;

    public MenuDetailsScrollListener(MenuDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        int diff = 0;
        Window window = fragment.activity.getWindow();
        // Adds dy to a running total, and dy is negative when scrolling up, so the total drops
        // again toward the top. Example: three 100 px events give 300, which crosses the 250
        // threshold below.
        fragment.scrollOffset2 += (float) dy;
        DebugLog2.info("MenuDetailsFragment","tint color overallYScroll dy value, " + fragment.scrollOffset2 + " dy: " + dy);
        if(fragment.scrollOffset2 >= 250){
            ((Toolbar) fragment.activity.findViewById(R.id.toolbar)).setVisibility(View.VISIBLE);
            fragment.activity.findViewById(R.id.main_layout_container).setVisibility(View.GONE);
            // Reads the current flags and ORs in the light-status-bar bit, so any flags already
            // set are kept.
            int flags = window.getDecorView().getSystemUiVisibility();
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // flag light
            fragment.activity.getWindow().getDecorView().setSystemUiVisibility(flags);
            window.setStatusBarColor(JioSaavnSdk.getNonUiAppContext().getResources().getColor(R.color.status_bar));
        }else {
            ((Toolbar) fragment.activity.findViewById(R.id.toolbar)).setVisibility(View.GONE);
            fragment.activity.findViewById(R.id.main_layout_container).setVisibility(View.VISIBLE);
            // Restores the color saved on the fragment and clears every system UI flag, light
            // status bar included. This runs on each scroll event below the threshold.
            window.setStatusBarColor(fragment.statusBarColor);
            fragment.activity.getWindow().getDecorView().setSystemUiVisibility(0);
        }
        int totalitemCount;
        // load more data once the last item is visible
        LinearLayoutManager mLayoutManager = (LinearLayoutManager) fragment.recyclerView.getLayoutManager();
        if (fragment.recyclerView.getAdapter() != null && mLayoutManager != null) {
            // This is the index of the last visible item. With 20 items it is 19 when the end is
            // shown, which matches totalitemCount - 1.
            int visibleItemCount = mLayoutManager.findLastVisibleItemPosition();
            totalitemCount = fragment.recyclerView.getAdapter().getItemCount();
            if (visibleItemCount == totalitemCount - 1) {
                DebugLog2.debug("menuPageDataUpdate","step1 : "+ fragment.menuState.isLastPage.booleanValue());
                String term = fragment.menuState.searchQuery;
                if (term != null && !term.trim().equals("")) {
                    if(!fragment.menuState.isRefreshing) {
                        // diff becomes 1 only when no search task exists or the last one has
                        // finished, so a pending or running task blocks another request.
                        if (fragment.menuState.menuLoadTask == null
                                || !(fragment.menuState.menuLoadTask.getStatus() == AsyncTask.Status.PENDING || fragment.menuState.menuLoadTask.getStatus() == AsyncTask.Status.RUNNING)) {
                            diff = 1;
                        }
                        // retryCount is raised to sortOrder before searching, so each sortOrder
                        // value allows at most one more search. sortOrder grows by one each time
                        // WebSocketManager.dispatchResponse applies a menu reply.
                        if (diff != 0 && fragment.menuState.retryCount < fragment.menuState.sortOrder) {
                            fragment.menuState.retryCount = fragment.menuState.sortOrder;
                            fragment.performSearch(fragment.menuState.searchQuery);
                        }
                    }
                } else if (!fragment.menuState.isLastPage) {
                    if (fragment.menuState.pageLoadTask == null
                            || !(fragment.menuState.pageLoadTask.getStatus() == AsyncTask.Status.PENDING || fragment.menuState.pageLoadTask.getStatus() == AsyncTask.Status.RUNNING)) {
                        diff = 1;
                    }
                    if (diff != 0) {
                        DebugLog2.debug("menuPageDataUpdate","step2");
                        // The new PageLoadTask is stored before it runs, so the status check above
                        // sees it on the next scroll event. executeOnExecutor runs it on the
                        // thread pool rather than the serial executor.
                        try {
                            (fragment.menuState.pageLoadTask = fragment.menuState.new PageLoadTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // Hides the soft keyboard on every scroll state change, for example when a drag starts.
        SaavnUtils.hideKeyboard(fragment.activity);
    }
}
