/*
 * Shows a paged collection of media items for one source entity, either as a two-column
 * HeaderGridView backed by VerticalGridAdapter or as a vertical RecyclerView backed by
 * PagedSongAdapter, with isCellsLayout choosing between them. applySource seeds the items, page
 * counter and page size before the view exists. onCreateView builds both views, and
 * onActivityCreated starts a LoadTask only when nothing was seeded. Each LoadTask builds request
 * parameters from the source and currentPage, fetches and parses entries off the UI thread, then
 * appends them to the shared items list and advances the page. Scroll listeners on both views
 * request the next page near the end, and tag switches keep each tag's items and page in
 * pageCache.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.media.androidsdk.ui.customViews.HeaderGridView;
import com.galsavik.media.androidsdk.ui.customViews.SaavnTagView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

/**
 * Acts as the tag view's change listener, so tagSelected runs whenever the user picks another tag.
 */
public class GridFragment extends BaseFragment implements SaavnTagView.OnTagChangeListener {
    public static final int DEFAULT_OFFSET = 0;
    public SaavnTagView tagView;
    public ShimmerFrameLayout shimmerLayout;
    public View gridContainer;
    public View loadMoreView;
    public TagItem selectedTag;
    public String searchQuery;
    public LoadTask loadTask;
    public SectionItem.SectionType tileType;
    public List<TagItem> tags;
    public HeaderGridView grid;
    public MediaEntity sourceEntity;
    public View scrollTarget;
    public SearchView searchView;
    public View searchBar;
    public ImageView searchIcon;
    public View emptyView;
    public RecyclerView recyclerView;
    public PagedSongAdapter listAdapter;
    public VerticalGridAdapter grv;
    public String screenName = "grid_fragment";
    public String viewType = null;
    public boolean hasJsonHeader = false;
    public boolean hasTags = false;
    public JSONObject headerJson = null;
    public List<MediaEntity> items = new ArrayList<>();
    public int gridSpacing = 5;
    public int maxItemsPerPage = 10;
    /**
     * Overwritten by setupGrid and by the grid scroll listener with the value from
     * getScrollOffset.
     */
    public int scrollOffset = -10000;
    /**
     * This single instance marks the list footer; hideFooter finds it with indexOf, so the same
     * object must be the one added by showFooter.
     */
    public ViewMoreItem viewMoreItem = new ViewMoreItem();
    /**
     * Keyed by tag id. restoreFromCache removes an entry when it reads it, so each snapshot is
     * restored at most once.
     */
    public Hashtable<String, PageState> pageCache = new Hashtable<>();
    /**
     * -1 means no adjustment. applySource sets it when the seeded items fall short of a page, and
     * only the page-2 request uses it as its size.
     */
    public int remainingFetch = -1;
    public ViewTreeObserver.OnScrollChangedListener scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
        }
    };
    /**
     * setupGrid copies gridMode into lastGridMode, and clearing the search rebuilds the grid only
     * when the two differ.
     */
    public int gridMode = 1;
    public int lastGridMode = -1;
    /**
     * Replaced on every debounced search so that removeCallbacks always targets the most recently
     * posted runnable.
     */
    public SearchRunnable pendingSearch = new SearchRunnable();
    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            MediaEntity saavnModelObj = (MediaEntity) parent.getItemAtPosition(position);
            AnalyticsEvent analyticsEvent = new AnalyticsEvent();
            // Records the tapped entity with a position-based label built by TextBuilder from the
            // position and 1.
            analyticsEvent.setEntity(saavnModelObj.getLink(), saavnModelObj.getId(), saavnModelObj.getType(), TextBuilder.appendSumAndText(position, 1, new StringBuilder(), ""), saavnModelObj);
            analyticsEvent.priority = 1;

            // If building the JSON fails, the event is still shown, just without extraInfo.
            try {
                JSONObject o = new JSONObject();
                o.put("searched", "0");
                analyticsEvent.extraInfo = o.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
            analyticsEvent.setModule("All Moods & Genres", "", "", "2");

            Launcher.show(analyticsEvent);
        }
    };
    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Only a header JSON carrying a "type" key enables the song menu. Returning true in
            // every case consumes the long press, so no click follows it.
            if (GridFragment.this.headerJson != null && GridFragment.this.headerJson.has("type")) {
                MediaEntity so = (MediaEntity) parent.getItemAtPosition(position);
                SongMenuFragment songMenuFragment = SongMenuFragment.newInstance(SaavnActivity.currentActivity, so, position, "type_isaavnmodel");
                AnalyticsEvent analyticsEvent = new AnalyticsEvent();
                analyticsEvent.setEntity("", "cell_overflow", "button", TextBuilder.appendSumAndText(position, 1, new StringBuilder(), ""), so);
                analyticsEvent.priority = 6;
                analyticsEvent.setModule("All Moods & Genres", "", "", "2");
                analyticsEvent.fragment = songMenuFragment;
                Launcher.show(analyticsEvent);
            }

            return true;
        }
    };
    /**
     * 1-based index of the next page to request. applySource advances it when items are seeded,
     * and LoadTask advances it after each non-empty response.
     */
    public int currentPage = 1;
    public MediaFactory mediaFactory = new MediaFactory("view_more");
    /**
     * Mirrors the server's last_page flag. While it is true, neither scroll listener starts
     * another load.
     */
    public boolean lastPage = false;

    public GridFragment() {
    }

    /**
     * Cancels the previous task first. A cancelled AsyncTask never reaches onPostExecute, so its
     * results are never appended to items.
     */
    public void startLoading() {
        this.cancelLoadTask();
        this.loadTask = new LoadTask();
        this.loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Records the current gridMode, then configures two fixed-width columns. The width comes from
     * ItemSizeCalculator using the spacing and a 24 margin, and stretch mode 0 keeps that width
     * unchanged. A new VerticalGridAdapter is bound to the shared items list on every call. Any
     * failure is printed and leaves the grid partly configured.
     */
    public final void setupGrid() {
        try {
            this.lastGridMode = this.gridMode;
            // The scroll-changed listener is registered only on API 16+ and on screens that are
            // not small.
            if (SaavnUtils.sdkVersion >= 16 && !DisplayUtils.isSmallScreen()) {
                this.scrollOffset = this.scrollTarget.getScrollY();
                this.scrollTarget.getViewTreeObserver().addOnScrollChangedListener(this.scrollChangedListener);
            }

            DisplayUtils.getDisplaySize(this.activity);
            Resources r = this.getResources();
            // Unit 1 is dip, so the 5 dp spacing becomes pixels for the current density.
            float vSpacing = TypedValue.applyDimension(1, (float) this.gridSpacing, r.getDisplayMetrics());
            TypedValue.applyDimension(1, 0.0F, r.getDisplayMetrics());
            TypedValue.applyDimension(1, 24.0F, r.getDisplayMetrics());
            ItemSizeCalculator itemSizeCalculator = ItemSizeCalculator.getInstance();
            int columnWidth = (Integer) itemSizeCalculator.getGridItemWidths(2, this.gridSpacing, 24).get(0);
            this.grid.setNumColumns(2);
            this.grid.setColumnWidth(columnWidth);
            this.grid.setStretchMode(0);
            this.grid.setHorizontalSpacing((int) vSpacing);
            this.grid.setVerticalSpacing((int) vSpacing);
            this.grv = new VerticalGridAdapter(this.items, this.tileType, columnWidth, 2, 8, this.getContext(), this.screenName, this);
            this.grid.setAdapter(this.grv);
            this.grid.setOnItemClickListener(this.itemClickListener);
            this.grid.setOnItemLongClickListener(this.itemLongClickListener);
            // A threshold of 4 makes the grid request the next page when the last visible item is
            // within four of the end.
            this.grid.setOnScrollListener(new GridFragment.ScrollListener(4));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Estimates the pixel scroll by assuming every row is as tall as the first visible child, then
     * adds the part of that child hidden above the top. For example, height 200, top -50 and first
     * visible position 3 give 200*3+50 = 650. With no children, the bare first visible position is
     * returned.
     */
    public int getScrollOffset(AbsListView view) {
        View child = view.getChildAt(0);
        if (child != null) {
            int offset = -child.getTop();
            int firstVisiblePosition = view.getFirstVisiblePosition();
            return child.getHeight() * firstVisiblePosition + offset;
        } else {
            return view.getFirstVisiblePosition();
        }
    }

    /**
     * Wires the inline search. Gaining focus shows the overlay, clears the hint and tints the icon
     * active. Losing focus hides the overlay, restores the hint and tints the icon inactive. Both
     * submitted and typed text go through onSearchTextChanged.
     */
    public final void setupSearch() {
        this.searchView = (SearchView) this.rootView.findViewById(R.id.searchView);
        this.searchView.setQueryHint("Search Podcasts");
        this.searchBar = this.rootView.findViewById(R.id.searchOverlay);
        this.searchIcon = (ImageView) this.rootView.findViewById(R.id.searchIcon);
        final Animation fadeIn = AnimationUtils.loadAnimation(this.activity, R.anim.fadeIn);
        final Animation fadeOut = AnimationUtils.loadAnimation(this.activity, R.anim.fadeOut);
        this.searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    try {
                        GridFragment.this.searchView = (SearchView) GridFragment.this.rootView.findViewById(R.id.searchView);
                        Rect rect = new Rect();
                        GridFragment.this.searchView.getLocalVisibleRect(rect);
                        GridFragment.this.searchView.getGlobalVisibleRect(rect);
                        int[] attrs = {android.R.attr.actionBarSize, R.attr.toolbarHeight};
                        GridFragment.this.activity.obtainStyledAttributes(new TypedValue().data, attrs).getDimension(0, -1.0F);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 0 is View.VISIBLE; the 8 passed on blur is View.GONE.
                    GridFragment.this.searchBar.setVisibility(0);
                    GridFragment.this.searchBar.setAnimation(fadeIn);
                    fadeIn.start();
                    GridFragment.this.searchView.setQueryHint("");
                    GridFragment.this.searchIcon.setColorFilter(ContextCompat.getColor(GridFragment.this.activity, R.color.searchActive), PorterDuff.Mode.SRC_IN);
                    AnalyticsEvent eve = new AnalyticsEvent();
                    eve.setScreen(StringUtils2.toSlug(GridFragment.this.screenName));
                    eve.setEntity("inline_search", StringUtils2.toSlug("inline_search"), "search_bar", "", (MediaEntity) null);
                    SaavnActionHelper.setSource(eve);
                } else {
                    GridFragment.this.searchBar.setVisibility(8);
                    GridFragment.this.searchBar.setAnimation(fadeOut);
                    fadeIn.start();
                    GridFragment.this.searchView.setQueryHint("Search Podcasts");
                    GridFragment.this.searchIcon.setColorFilter(ContextCompat.getColor(GridFragment.this.activity, R.color.searchInactive), PorterDuff.Mode.SRC_IN);
                }

            }
        });
        this.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                GridFragment.this.searchQuery = query;
                GridFragment.this.onSearchTextChanged(query);
                // Returning false leaves SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                GridFragment.this.searchQuery = query;
                GridFragment.this.onSearchTextChanged(query);
                return false;
            }
        });
    }

    /**
     * Every change cancels any load in progress. Non-blank text is debounced: the previous
     * runnable is removed and a new one is posted 150 ms later, so only the last change within
     * that window runs. Blank text immediately restores the normal list or grid for the selected
     * tag and hides the empty view.
     */
    public void onSearchTextChanged(String query) {
        this.cancelLoadTask();
        if (StringUtils2.isNotBlank(query) && query.trim().length() >= 1) {
            MainHandler.handler.removeCallbacks(this.pendingSearch);
            this.pendingSearch = new SearchRunnable();
            MainHandler.handler.postDelayed(this.pendingSearch, 150L);
        } else {
            if (this.isCellsLayout()) {
                this.showSearchResults();
            } else {
                if (this.lastGridMode != this.gridMode) {
                    this.setupGrid();
                }

                this.showGrid();
            }
            this.emptyView.setVisibility(8);
        }

    }

    public static GridFragment newInstance(Bundle bundle) {
        GridFragment gridFragment = new GridFragment();
        gridFragment.setArguments(bundle);
        return gridFragment;
    }

    /**
     * When several entries are flagged selected, the last one wins. A null list or a list with no
     * selected entry leaves selectedTag unchanged, and null entries are skipped.
     */
    public void setTags(List<TagItem> cats) {
        this.tags = cats;
        if (cats != null) {
            for (TagItem tag : cats) {
                if (tag != null && tag.isSelected) {
                    this.selectedTag = tag;
                }
            }
        }

    }

    /**
     * Starts the shimmer animation only when the layout is not already on screen, then hides the
     * grid container and the error layout behind it.
     */
    public final void showShimmer() {
        if (this.shimmerLayout != null && !this.shimmerLayout.isShown()) {
            this.shimmerLayout.startShimmer();
        }

        this.shimmerLayout.setVisibility(0);
        this.gridContainer.setVisibility(8);
        this.rootView.findViewById(R.id.errorLayout).setVisibility(8);
    }

    /**
     * Does nothing without a shimmer layout. Otherwise it stops the shimmer and shows exactly one
     * of the two views; view ends up holding the other one so it can be hidden below.
     */
    public final void showContent() {
        if (this.shimmerLayout != null) {
            this.shimmerLayout.stopShimmer();
            this.shimmerLayout.setVisibility(8);
            this.gridContainer.setVisibility(0);
            View view;
            if (this.isCellsLayout()) {
                this.recyclerView.setVisibility(0);
                view = this.grid;
            } else {
                this.grid.setVisibility(0);
                view = this.recyclerView;
            }

            view.setVisibility(8);
            this.rootView.findViewById(R.id.errorLayout).setVisibility(8);
        }

    }

    /**
     * In list mode this removes the footer marker from the adapter's rows and notifies the removal
     * so the item animator runs. In grid mode the footer view stays attached and is only hidden.
     * Failures are printed.
     */
    public void hideFooter() {
        try {
            if (this.isCellsLayout()) {
                int footerIndex = this.listAdapter.songs.indexOf(this.viewMoreItem);
                if (footerIndex >= 0) {
                    this.listAdapter.songs.remove(footerIndex);
                    this.listAdapter.notifyItemRemoved(footerIndex);
                }
            } else {
                this.loadMoreView.setVisibility(8);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void showFooter() {
        try {
            if (this.isCellsLayout()) {
                // Removing the marker first keeps exactly one footer row, and it always sits at
                // the end.
                this.hideFooter();
                this.listAdapter.songs.add(this.viewMoreItem);
                this.listAdapter.notifyItemInserted(this.listAdapter.songs.size() - 1);
            } else if (this.grid.getFooterViewsCount() <= 0) {
                this.grid.addFooterView(this.loadMoreView);
            } else {
                this.loadMoreView.setVisibility(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.activity = this.getActivity();
        // These views must be found before showShimmer, which uses shimmerLayout, gridContainer
        // and rootView.
        this.rootView = inflater.inflate(R.layout.fragmentGrid, container, false);
        this.emptyView = this.rootView.findViewById(R.id.emptyView);
        this.shimmerLayout = (ShimmerFrameLayout) this.rootView.findViewById(R.id.shimmerLayout);
        this.gridContainer = this.rootView.findViewById(R.id.gridContainer);
        // Inflated without a parent so it can later be attached as the grid's footer.
        this.loadMoreView = inflater.inflate(R.layout.loadMoreFooter, (ViewGroup) null);
        this.showShimmer();
        this.recyclerView = (RecyclerView) this.rootView.findViewById(R.id.recyclerView);
        this.listAdapter = new PagedSongAdapter(this.items, this.activity);
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) SaavnUtils.createLayoutManager(this.activity, 1);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(this.listAdapter);
        // Endless scrolling for list mode. It loads more only when no task is active, no search
        // text is present and the last page has not been reached.
        this.recyclerView.addOnScrollListener(new ScrollListenerBase(linearLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!GridFragment.this.isLoading() && !GridFragment.this.hasSearchText() && !GridFragment.this.lastPage) {
                    GridFragment.this.startLoading();
                }

            }

            @Override
            public int getFooterViewType(int position) {
                return 0;
            }
        });
        // hasTags, like hasJsonHeader below, is set by applySource, so that method must run before
        // the view is created for tags or search to appear.
        if (this.hasTags) {
            try {
                this.tagView = (SaavnTagView) this.rootView.findViewById(R.id.tagView);
                this.tagView.setScreenName(StringUtils2.toSlug(this.screenName));
                this.rootView.findViewById(R.id.tagsHeader).setVisibility(8);
                this.tagView.setMultiSelected(false);
                this.tagView.setTags(this.tags);
                this.tagView.setTagOnChange(this);
                // Sends a view event for the tag that is initially selected, with its title in
                // extraInfo.
                TagItem tag = this.tagView.getSelectedTag();
                if (tag != null) {
                    AnalyticsEvent eve = new AnalyticsEvent();
                    eve.setScreen(StringUtils2.toSlug(this.screenName));
                    eve.setEntity(tag.title, StringUtils2.toSlug(tag.title), "tag", "", (MediaEntity) null);
                    eve.eventType = "android:view";

                    try {
                        JSONObject o = new JSONObject();
                        o.put("tag_selected", tag.title);
                        eve.extraInfo = o.toString();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    SaavnActionHelper.setSource(eve);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // The grid must be assigned before setupGrid runs further down.
        this.grid = (HeaderGridView) this.rootView.findViewById(R.id.gridView);
        this.searchView = (SearchView) this.rootView.findViewById(R.id.searchView);
        ViewGroup.LayoutParams lp = this.emptyView.getLayoutParams();
        int height = DisplayUtils.cachedWidthDp;
        SaavnActivity saavnActivity = (SaavnActivity) SaavnActivity.currentActivity;
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (saavnActivity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, saavnActivity.getResources().getDisplayMetrics());
        }

        // Sizes the empty view as cachedWidthDp minus three action-bar heights in pixels. For
        // example, 600 and 56 give 432. If the attribute does not resolve, the full value is used.
        lp.height = height - actionBarHeight * 3;
        this.emptyView.setVisibility(8);
        // Without a search parameter from the source, the whole search area stays hidden.
        if (!this.hasJsonHeader) {
            try {
                this.searchView.setVisibility(8);
                this.rootView.findViewById(R.id.searchContainer).setVisibility(8);
                this.rootView.findViewById(R.id.searchDivider).setVisibility(8);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        this.rootView.findViewById(R.id.tagsHeader).setVisibility(8);
        this.scrollTarget = this.rootView.findViewById(R.id.scrollContainer);
        super.onCreateView(inflater, container, savedInstanceState);
        if (this.ready) {
            LinearLayout ad = (LinearLayout) this.rootView.findViewById(R.id.adContainer);
        }

        // setupGrid needs grid, scrollTarget and items, all assigned above. setupSearch comes
        // after it and reads rootView.
        this.setupGrid();
        this.setHasOptionsMenu(true);
        this.setupSearch();
        // Seeded items are shown at once instead of the shimmer.
        if (this.items != null && this.items.size() > 0) {
            this.showContent();
        }

        return this.rootView;
    }

    /**
     * Keeps the shown tag's items and page, then shows the chosen tag's (restoreFromCache loads
     * them when none were kept).
     */
    @Override
    public void tagSelected(TagItem tag) {
        // Cancelling first stops a load for the old tag from appending to the new tag's items.
        cancelLoadTask();
        if (this.selectedTag != null) {
            PageState state = new PageState();
            state.page = this.currentPage;
            state.lastPage = this.lastPage;
            // The snapshot gets its own copy because restoreFromCache clears and refills items in
            // place.
            state.items.addAll(this.items);
            this.pageCache.put(this.selectedTag.id, state);
        }
        this.selectedTag = tag;
        // The layout is decided from the newly selected tag, since its sourceView can override
        // tileType.
        if (isCellsLayout()) {
            showSearchResults();
        } else {
            showGrid();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Loads the first page only when applySource seeded nothing. A null items list skips loading.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.items != null && this.items.size() <= 0) {
            this.startLoading();
        }

    }

    /**
     * A cancelled task keeps RUNNING status until its background work returns, so it still counts
     * as loading until then.
     */
    public boolean isLoading() {
        return this.loadTask != null && (this.loadTask.getStatus() == AsyncTask.Status.PENDING || this.loadTask.getStatus() == AsyncTask.Status.RUNNING);
    }

    public void cancelLoadTask() {
        if (this.loadTask != null) {
            // cancel(true) interrupts the worker thread. The reference is kept, so isLoading keeps
            // reading the old task's status.
            this.loadTask.cancel(true);
        }

    }

    /**
     * Returns an empty map unless the source is a MenuView. Otherwise "__call" carries the source
     * name. Keys matching type_param, page_param or size_param (trimmed, case-insensitive) are
     * indirections: their value names the real key. That key is then filled from the selected
     * tag's typeParamValue, currentPage or the page size. For example,
     * {"page_param":"p","size_param":"n"} on page 3 with size 10 yields p=3 and n=10.
     */
    public HashMap<String, String> buildRequestParams() {
        HashMap<String, String> requestParams = new HashMap<>();
        if (this.sourceEntity instanceof MenuView) {
            MenuView menuView = (MenuView) this.sourceEntity;
            JSONObject params = menuView.sourceParams;
            requestParams.put("__call", menuView.source);
            if (params != null) {
                Iterator<String> iter = params.keys();

                while (iter.hasNext()) {
                    String key = iter.next();
                    String value;
                    if (key != null && key.trim().equalsIgnoreCase("type_param")) {
                        key = params.optString(key);
                        // Needs tagView with a selected tag. Otherwise the exception propagates to
                        // the caller, where doInBackground's catch reports it.
                        value = this.tagView.getSelectedTag().typeParamValue;
                    } else if (key != null && key.trim().equalsIgnoreCase("page_param")) {
                        key = params.optString(key);
                        value = "" + this.currentPage;
                    } else if (key != null && key.trim().equalsIgnoreCase("size_param")) {
                        // Only the second page uses the shortfall left by the seeded items; every
                        // other page uses the full page size.
                        if (this.currentPage == 2 && this.remainingFetch > 0) {
                            key = params.optString(key);
                            value = "" + this.remainingFetch;
                        } else {
                            key = params.optString(key);
                            value = "" + this.maxItemsPerPage;
                        }
                    } else if (key != null && (key.trim().toLowerCase().equalsIgnoreCase("api") || key.trim().toLowerCase().equalsIgnoreCase("scroll_type") || key.trim().toLowerCase().equalsIgnoreCase("size_param") || key.trim().toLowerCase().equalsIgnoreCase("page_param") || key.trim().toLowerCase().equalsIgnoreCase("default_size"))) {
                        continue;
                    } else {
                        value = params.optString(key);
                    }

                    requestParams.put(key, value);
                }
            }

            // After the first page, default "p" and "n" keys are added only when the loop left
            // them missing or blank, so the indirected values above take priority.
            if (this.currentPage > 1) {
                if (!StringUtils2.isNotBlank((String) requestParams.get("p"))) {
                    requestParams.put("p", "" + this.currentPage);
                }

                if (!StringUtils2.isNotBlank((String) requestParams.get("n"))) {
                    if (this.currentPage == 2 && this.remainingFetch > 0) {
                        requestParams.put("n", "" + this.remainingFetch);
                    } else {
                        requestParams.put("n", "" + this.maxItemsPerPage);
                    }
                }
            }
        }

        return requestParams;
    }

    /**
     * Switches to the list view. restoreFromCache refills items, or starts a load, before the
     * adapter is handed that list.
     */
    public void showSearchResults() {
        this.gridContainer.setVisibility(0);
        this.recyclerView.setVisibility(0);
        this.grid.setVisibility(8);
        this.emptyView.setVisibility(8);
        this.restoreFromCache();
        this.listAdapter.setSongs(this.items);
    }

    /**
     * Switches to the grid view and points the grid adapter's cells at the shared items list after
     * restoring it.
     */
    public void showGrid() {
        this.gridContainer.setVisibility(0);
        this.grid.setVisibility(0);
        this.recyclerView.setVisibility(8);
        this.emptyView.setVisibility(8);
        this.restoreFromCache();
        this.grv.cells = this.items;
        this.grv.notifyDataSetChanged();
    }

    /**
     * Does nothing without a selected tag. Items are cleared in place because both adapters may
     * hold this list. A cached snapshot restores items and page counters. With no snapshot, paging
     * restarts at page 1. If nothing was restored, the shimmer is shown and the first page is
     * fetched.
     */
    public void restoreFromCache() {
        if (this.selectedTag != null) {
            this.items.clear();
            GridFragment.PageState state = this.pageCache.remove(this.selectedTag.id);
            if (state != null) {
                if (state.items != null && state.items.size() > 0) {
                    this.items.addAll(state.items);
                    this.currentPage = state.page;
                    this.lastPage = state.lastPage;
                }
            } else {
                this.currentPage = 1;
                this.lastPage = false;
            }

            if (this.items == null || this.items.size() <= 0) {
                this.showShimmer();
                this.startLoading();
            }
        }

    }

    /**
     * Reads SearchView's inner text field directly. Any non-empty text counts, including only
     * spaces, and while it does both scroll listeners stop paging.
     */
    public boolean hasSearchText() {
        if (this.searchView != null) {
            EditText editText = (EditText) this.searchView.findViewById(R.id.search_src_text);
            if (editText.getText() != null && editText.getText().toString().length() > 0) {
                return true;
            }
        }

        return false;
    }

    /**
     * A selected tag whose sourceView equals CELLS_STANDARD, ignoring case, selects the list
     * layout. Any other case falls back to tileType.
     */
    public boolean isCellsLayout() {
        if (this.tagView != null && this.tagView.getSelectedTag() != null) {
            DebugLog2.debug("GridFragment", "tag source view: " + this.tagView.getSelectedTag().sourceView);
        }

        if (this.tagView != null && this.tagView.getSelectedTag() != null && this.tagView.getSelectedTag().sourceView != null && this.tagView.getSelectedTag().sourceView.equalsIgnoreCase("CELLS_STANDARD")) {
            return true;
        }

        return this.tileType == SectionItem.SectionType.CELLS_STANDARD;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Only hiding cancels a load; showing the fragment again does not start one here.
        if (hidden) {
            this.cancelLoadTask();
        }

    }

    /**
     * Must run before the view is created and requires a MenuView, since the cast below fails
     * otherwise. The page size starts from a network-based value and defaultSize overrides it when
     * positive. items is replaced by a new list of the module's non-null entries, without
     * view-more markers. viewType must match a SectionType name once uppercased, or valueOf
     * throws.
     */
    public void applySource(MediaEntity saavnModelObj) {
        this.sourceEntity = saavnModelObj;
        this.viewType = "SS_BASIC_DOUBLE";
        DebugLog2.debug("GridFragment", "SourceSaavnObject: " + saavnModelObj.toString());
        this.screenName = StringUtils2.toSlug(this.sourceEntity.getLink());
        this.sourceEntity.getLink();
        this.maxItemsPerPage = SaavnUtils.getNetworkBitrate(JioSaavnSdk.getNonUiAppContext());
        MenuView saavnViewModel = (MenuView) saavnModelObj;
        if (saavnViewModel.defaultSize > 0) {
            this.maxItemsPerPage = saavnViewModel.defaultSize;
        }

        if (StringUtils2.isNotBlank(saavnViewModel.screenName)) {
            this.screenName = saavnViewModel.screenName;
        }

        SectionItem sectionItem = saavnViewModel.moduleObject;
        this.items = new ArrayList<>();
        if (sectionItem != null) {
            List<MediaEntity> sectionItems = sectionItem.items;
            if (sectionItems != null && sectionItems.size() > 0) {
                for (int i = 0; i < sectionItems.size(); ++i) {
                    if (sectionItems.get(i) != null && !(sectionItems.get(i) instanceof ViewMoreItem)) {
                        this.items.add(sectionItems.get(i));
                    }
                }
            }
        }

        if (saavnViewModel.sourceViewType != null) {
            this.viewType = saavnViewModel.sourceViewType;
        }

        if (saavnViewModel.searchParam != null) {
            this.hasJsonHeader = true;
            this.headerJson = saavnViewModel.searchParam;
            try {
                // Adds the resolved screen name to the search parameter object held by the source.
                this.headerJson.put("screen_name", this.screenName);
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.headerJson.toString();
        }

        if (saavnViewModel.tags != null && saavnViewModel.tags.size() > 0) {
            this.hasTags = true;
        }

        if (this.viewType != null) {
            this.tileType = SectionItem.SectionType.valueOf(this.viewType.toUpperCase());
        }

        // Seeded items count as page 1, so the next request is page 2. With 4 seeded and a page
        // size of 10, remainingFetch becomes 6. With 12 seeded, the page size becomes 12.
        if (this.items != null && this.items.size() > 0) {
            ++this.currentPage;
            if (this.maxItemsPerPage > this.items.size()) {
                this.remainingFetch = this.maxItemsPerPage - this.items.size();
            } else {
                this.maxItemsPerPage = this.items.size();
            }
        }

        DebugLog2.debug("GridFragment", "tileType: " + this.tileType + " gridViewtype: " + this.viewType + " , secondPageFetchItemBecauseOfCarryIntity: " + this.remainingFetch + " , currentPage:" + this.currentPage + " , gridList.size: " + this.items.size() + " , maxNoOfResultInPage: " + this.maxItemsPerPage);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing the menu drops any items added by others before this fragment styles its search
        // hint.
        menu.clear();
        ActionBar ab = ((SaavnActivity) this.activity).getSupportActionBar();
        DebugLog2.info("GridFragment", "searchLayout, theme ");
        ((EditText) this.searchView.findViewById(R.id.search_src_text)).setHintTextColor(ContextCompat.getColor(this.activity, R.color.searchActive));
        if (ab != null && SaavnUtils.sdkVersion >= 16 && !DisplayUtils.isSmallScreen()) {
            new BaseFragment.TextColorSpan(-12698050);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on the main handler once the debounce delay ends, and reads searchQuery then so it sees
     * the latest text. Blank text restores the list or grid exactly as onSearchTextChanged does.
     */
    public class SearchRunnable implements Runnable {
        @Override
        public void run() {
            String query = GridFragment.this.searchQuery;

            try {
                if (StringUtils2.isNotBlank(query) && query.trim().length() >= 1) {
                    if (GridFragment.this.headerJson != null) {
                        GridFragment.this.headerJson.has("type");
                    }
                } else {
                    GridFragment.this.emptyView.setVisibility(8);
                    if (GridFragment.this.isCellsLayout()) {
                        GridFragment.this.showSearchResults();
                    } else {
                        if (GridFragment.this.lastGridMode != GridFragment.this.gridMode) {
                            GridFragment.this.setupGrid();
                        }

                        GridFragment.this.showGrid();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Per-tag snapshot stored in pageCache when the user switches away from a tag.
     */
    public class PageState {
        public int page;
        public boolean lastPage;
        public List<MediaEntity> items = new ArrayList<>();
    }

    /**
     * Fetches one page. The fields below are written in doInBackground and read in onPostExecute,
     * which AsyncTask runs on the UI thread after the background work finishes.
     */
    public class LoadTask extends AsyncTask {
        /**
         * Stays null when no response was parsed, which leaves lastPage unchanged.
         */
        private Boolean fetchedLastPage = null;
        private boolean advancePage = false;

        /**
         * Shows the loading footer only when rows are already on screen. The very first load shows
         * only the shimmer.
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            if (GridFragment.this.isCellsLayout() && GridFragment.this.listAdapter.songs.size() > 0) {
                GridFragment.this.showFooter();
            } else if (GridFragment.this.grv == null || GridFragment.this.grv.getCount() <= 0) {
                return;
            } else {
                GridFragment.this.showFooter();
            }

        }

        @Override
        public Object doInBackground(Object[] params) {
            List<MediaEntity> list = new ArrayList<>();

            try {
                // Built on the worker thread from the fragment's current page and tag.
                HashMap<String, String> requestParams = GridFragment.this.buildRequestParams();
                JSONObject root;
                try {
                    root = new JSONObject(ApiClient.executeApiCall(GridFragment.this.activity, requestParams, 1, false));
                } catch (Exception e) {
                    e.printStackTrace();
                    root = null;
                }
                // A missing last_page flag counts as true, which stops further paging.
                this.fetchedLastPage = root.optBoolean("last_page", true);
                DebugLog2.debug("GridFragment", "isLastPage: " + this.fetchedLastPage);
                // An array under "data" is preferred; "shows" is the fallback key.
                String dataKey = "shows";
                JSONArray dataObj;
                if (root.has("data")) {
                    dataKey = "data";
                    dataObj = root.getJSONArray(dataKey);
                } else if (root.has(dataKey)) {
                    dataObj = root.getJSONArray(dataKey);
                } else {
                    dataObj = null;
                }

                int data_length = dataObj.length();

                for (int i = 0; i < data_length; ++i) {
                    JSONObject attributes = (JSONObject) dataObj.get(i);
                    // Entries the factory cannot parse come back null and are skipped.
                    MediaEntity saavnModelObj = GridFragment.this.mediaFactory.parseMiniObject(attributes);
                    if (saavnModelObj != null) {
                        list.add(saavnModelObj);
                    }
                }

                // The page advances based on the raw array length, even if some entries were
                // skipped. If parsing throws partway, entries parsed so far are still returned but
                // the page does not advance.
                if (data_length > 0) {
                    this.advancePage = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return list;
        }

        @Override
        public void onPostExecute(Object obj) {
            List<MediaEntity> list = (List) obj;
            super.onPostExecute(list);
            // The last-page flag and page counter are applied before the rows, so a scroll
            // triggered during the update already sees the new page.
            if (this.fetchedLastPage != null) {
                GridFragment.this.lastPage = this.fetchedLastPage;
            }
            if (this.advancePage) {
                ++GridFragment.this.currentPage;
            }
            if (list != null && list.size() > 0) {
                GridFragment.this.hideFooter();
                GridFragment.this.showContent();
                if (GridFragment.this.isCellsLayout()) {
                    // The first batch for an empty list replaces the adapter's rows and makes sure
                    // the list view is the visible one. Later batches are appended.
                    if (GridFragment.this.listAdapter.songs.size() <= 0) {
                        GridFragment.this.items.addAll(list);
                        GridFragment.this.listAdapter.setSongs(list);
                        GridFragment.this.gridContainer.setVisibility(0);
                        GridFragment.this.recyclerView.setVisibility(0);
                        GridFragment.this.grid.setVisibility(8);
                        GridFragment.this.emptyView.setVisibility(8);
                    } else {
                        GridFragment.this.items.addAll(list);
                        GridFragment.this.listAdapter.addData(list);
                    }
                } else if (GridFragment.this.grv != null && GridFragment.this.grv.getCount() > 0) {
                    GridFragment.this.items.addAll(list);
                    GridFragment.this.grv.notifyDataSetChanged();
                } else {
                    GridFragment.this.items.addAll(list);
                    GridFragment.this.setupGrid();
                    GridFragment.this.grid.setOnScrollListener(GridFragment.this.new ScrollListener(4));
                    GridFragment.this.grid.setAdapter(GridFragment.this.grv);
                }
            } else {
                try {
                    // The error message appears only when nothing at all has been loaded; rows
                    // loaded earlier stay visible after an empty page.
                    if (GridFragment.this.items == null || GridFragment.this.items.size() <= 0) {
                        if (GridFragment.this.rootView.findViewById(R.id.errorLayout) != null) {
                            GridFragment.this.rootView.findViewById(R.id.errorLayout).setVisibility(0);
                            try {
                                TextView textView = (TextView) GridFragment.this.rootView.findViewById(R.id.errorText);
                                textView.setText(SaavnUtils.getStringResource(R.string.emptyMessage) + " \ud83d\ude15");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            GridFragment.this.shimmerLayout.setVisibility(View.GONE);
                            GridFragment.this.grid.setVisibility(View.GONE);
                            GridFragment.this.recyclerView.setVisibility(View.GONE);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // An empty final page removes the footer and reveals whatever content already
                // exists.
                if (GridFragment.this.lastPage) {
                    GridFragment.this.hideFooter();
                    GridFragment.this.showContent();
                }
            }

        }
    }

    /**
     * Grid scroll listener. Any change of scroll state hides the keyboard.
     */
    public class ScrollListener implements AbsListView.OnScrollListener {
        public int threshold;

        public ScrollListener(int threshold) {
            this.threshold = threshold;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            SaavnUtils.hideKeyboard(GridFragment.this.activity);
            DebugLog2.debug("GridFragment", "onScrollStateChanged:scrollState:");
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            try {
                System.out.println("view is the " + view);
                GridFragment.this.scrollOffset = GridFragment.this.getScrollOffset(view);
                DebugLog2.info("podcast_getScrollY", "getScrollY: " + GridFragment.this.getScrollOffset(view));
                // Maps the first 10 px of scroll to an alpha from 0 to 255. For example, an offset
                // of 4 gives 4/10*255 = 102, and anything of 10 or more gives 255.
                int newAlpha = (int) (Math.min(Math.max(GridFragment.this.getScrollOffset(view), 0), 10.0F) / 10.0F * 255.0F);
                DebugLog2.info("podcast_getScrollY", "getScrollY newAlpha:" + newAlpha);
                if (!GridFragment.this.hasTags) {
                    if (!GridFragment.this.hasJsonHeader) {
                        // reported through the catch below
                        throw new NullPointerException();
                    }
                } else if (newAlpha > 0) {
                    // With tags, the header shadow appears as soon as the grid is scrolled at all.
                    GridFragment.this.rootView.findViewById(R.id.headerShadow).setVisibility(View.VISIBLE);
                } else {
                    GridFragment.this.rootView.findViewById(R.id.headerShadow).setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Loads when the last visible item is within threshold of the end. For example, first
            // 10, visible 6, total 20 and threshold 4 give 16 >= 16, which starts a load unless on
            // the last page.
            if (!GridFragment.this.isLoading() && !GridFragment.this.hasSearchText() && firstVisibleItem + visibleItemCount >= totalItemCount - this.threshold) {
                if (GridFragment.this.lastPage) {
                    return;
                }

                GridFragment.this.startLoading();
            }

        }
    }

    /**
     * Reports the screen name as a slug.
     */
    @Override
    public String getScreenName() {
        return StringUtils2.toSlug(this.screenName);
    }
}
