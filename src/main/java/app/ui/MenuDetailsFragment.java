/*
 * Shows a menu details page as a section list with a search header, driven by one
 * MenuDetailsViewModel that serves as item provider, section list and loader. setMenuArgs must run
 * before onCreateView, which inflates the layout, hooks the model's listener, adds the header,
 * copies the page key and filter into the model and starts its PageLoadTask. Typing in the header
 * calls performSearch, whose path depends on the WebSocketManager state. onPrepareOptionsMenu
 * swaps between header and toolbar by scroll offset, and onDestroy restores the status bar and
 * stops any preview.
 */
package app.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.galsavik.media.androidsdk.ui.SaavnDynamicRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

/**
 * Menu details fragment with a search header.
 */
public class MenuDetailsFragment extends BaseSongListFragment {

    /**
     * Single model instance shared as item provider, section list and listener host; every search
     * step below reads and changes it.
     */
    public MenuDetailsViewModel menuState = new MenuDetailsViewModel();
    public LinearLayout progressLayout;

    // UI components
    public SearchView searchView;

    // State fields
    public String pageName = "generic_menu_details_page";
    /**
     * Set by setMenuArgs; onCreateView passes it on as the model's baseUrl, and addSearchHeader
     * calls equals on it, so it must be non-null by then.
     */
    public String pageKey;
    /**
     * Becomes the model's entityId; the search view is shown only when this is not blank.
     */
    public String filterQuery;
    public String title = "";
    public String subtitle = "";
    public String sectionName = "";
    public String hintText = "";
    /**
     * Set by addSearchHeader for the two artist page keys; onCreateView reads it after that call
     * to pick the artist status bar color.
     */
    public boolean artistPage = false;
    public int statusBarColor = 0;
    public ArtistItem section;
    /**
     * Compared with 250 in onPrepareOptionsMenu to choose between toolbar and header.
     */
    public float scrollOffset2;
    public String lastQuery;

    /**
     * Search query listener.
     */
    public SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {
        // Each text change stops any preview that is playing and resets paging state before
        // searching.
        @Override
        public boolean onQueryTextChange(String query) {
            // Each link is checked for null before isPlaying is asked, so the query works with no
            // preview player.
            if (ApiClient.dataLock != null
                    && ApiClient.dataLock.exoPlayer != null
                    && ApiClient.dataLock.isPlaying()) {
                ApiClient.dataLock.stopPlayback(true, true);
            }
            menuState.isRefreshing = false;
            menuState.subtitle = query;
            menuState.sortOrder = 1;
            menuState.retryCount = 0;
            performSearch(query);
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // A submit is consumed without a new search; text changes already search.
            return true;
        }
    };

    public MenuDetailsFragment() {
    }

    public static MenuDetailsFragment newInstance() {
        MenuDetailsFragment fragment = new MenuDetailsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getScreenName() {
        return pageName;
    }

    @Override
    public ItemProvider getItemProvider() {
        return menuState;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.menuDetailsLayout, container, false);
        this.inflater = inflater;
        this.recyclerView = (SaavnDynamicRecyclerView) rootView
                .findViewById(R.id.recyclerId);
        this.progressLayout = (LinearLayout) rootView.findViewById(R.id.progressId);

        // The listener must be attached before super.onCreateView, which may rely on sectionList
        // being set.
        FeedSectionList feedList = menuState;
        this.sectionList = feedList;
        feedList.listener = new ResultStateListener(this);
        super.onCreateView(inflater, container, savedInstanceState);

        // Runs after super.onCreateView and before the artistPage check below, because
        // addSearchHeader is what sets artistPage.
        addSearchHeader();
        menuState.filter = sectionName;
        MenuDetailsViewModel viewModel = menuState;
        String key = pageKey;
        String query = filterQuery;
        viewModel.baseUrl = key;
        viewModel.entityId = query;
        Bundle args = new Bundle();
        try {
            // PageLoadTask is an inner class of the model, so it is created through the model; the
            // thread pool executor lets it run alongside other AsyncTasks instead of queuing
            // behind them.
            viewModel.pageLoadTask = viewModel.new PageLoadTask();
            viewModel.pageLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                    new Void[0]);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.recyclerView.setItemAnimator(null);
        this.recyclerView.setAdapter(adapter);
        setHasOptionsMenu(true);
        // Default header color first; the artist color replaces it when addSearchHeader marked an
        // artist page.
        statusBarColor = JioSaavnSdk.getNonUiAppContext().getResources()
                .getColor(R.color.headerStatusBar);
        if (artistPage) {
            statusBarColor = JioSaavnSdk.getNonUiAppContext().getResources()
                    .getColor(R.color.artistStatusBar);
        }

        this.recyclerView
                .addOnScrollListener(new MenuDetailsScrollListener(this));
        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Window window = activity.getWindow();
        // At 250 or more the toolbar shows, the app bar hides and the status bar turns light with
        // the default color; below it the app bar shows, the page color applies and all system UI
        // flags are cleared. For example 300 gives the toolbar, 120 the header, and exactly 250
        // counts as scrolled.
        if (scrollOffset2 >= 250.0f) {
            ((Toolbar) activity.findViewById(R.id.toolbarId))
                    .setVisibility(0);
            activity.findViewById(R.id.appBarId)
                    .setVisibility(8);
            int uiVisibility = window.getDecorView().getSystemUiVisibility();
            int flags = uiVisibility | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
            window.setStatusBarColor(JioSaavnSdk.getNonUiAppContext().getResources()
                    .getColor(R.color.defaultStatusBar));
            return;
        }
        ((Toolbar) activity.findViewById(R.id.toolbarId))
                .setVisibility(8);
        activity.findViewById(R.id.appBarId).setVisibility(0);
        window.setStatusBarColor(statusBarColor);
        activity.getWindow().getDecorView().setSystemUiVisibility(0);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public void onDestroy() {
        Window window = activity.getWindow();
        // Restores the light status bar and default color for the next screen. dataLock is
        // checked for null, as in the query listener.
        int flags = window.getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        window.setStatusBarColor(JioSaavnSdk.getNonUiAppContext().getResources()
                .getColor(R.color.defaultStatusBar));
        PreviewPlayer player = ApiClient.dataLock;
        if (player != null) {
            player.stopPlayback(true, true);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Performs a search on the menu.
     */
    public void performSearch(String query) {
        // The progress layout is hidden at the start of every search, whatever the socket state.
        progressLayout.setVisibility(8);
        // Three cases by socket state: connected and not connecting searches now, connecting and
        // not yet connected holds the query, and anything else reconnects.
        if (WebSocketManager.getInstance().connected && !WebSocketManager.getInstance().connecting) {
            DebugLog2.info("websocket", "typed and is connected");
            lastQuery = query;
            DebugLog2.debug("MenuDetailsFragment", "query: " + query);

            // A null, empty or blank query ends the search: any unfinished menu load is cancelled
            // and the sections saved in removedItems come back.
            if (query == null || query.trim().equals("")) {
                AsyncTask<String, Void, List<SectionItem>> menuLoadTask = menuState.menuLoadTask;
                if (menuLoadTask != null
                        && menuLoadTask.getStatus() != AsyncTask.Status.FINISHED) {
                    menuLoadTask.cancel(true);
                }

                // Restore the saved sections, keeping only the first current one
                if (menuState.removedItems.size() == 0) {
                    DebugLog2.debug(menuState.logTag,
                            "Already added old seaction!");
                } else {
                    // The entries to drop are gathered first and removed in a second loop, because
                    // removing from items while iterating it could throw
                    // ConcurrentModificationException.
                    ArrayList<SectionItem> old = new ArrayList<>();
                    int startIndex = 0;
                    // startIndex only marks the first entry, which is kept; items [x, a, b] leave
                    // [x] before the saved sections are appended.
                    for (SectionItem sectionItem : menuState.items) {
                        if (startIndex == 0) {
                            startIndex++;
                        } else {
                            old.add(sectionItem);
                        }
                    }
                    for (SectionItem elem : old) {
                        menuState.items
                                .remove(elem);
                    }

                    MenuDetailsViewModel menuPlaylistState = menuState;
                    menuPlaylistState.items.addAll(menuPlaylistState.removedItems);
                    MenuDetailsViewModel menuPlaylistState2 = menuState;
                    menuPlaylistState2.removedItems.clear();
                    // The holder reaches the listener only when one is set, and only then is it
                    // enabled.
                    ItemHolder itemHolder = new ItemHolder((SectionItem) null, 2, -1);
                    if (menuState.listener != null) {
                        itemHolder.enabled = true;
                        menuState.listener.handle(itemHolder);
                    }
                    // Both query fields on the model are reset so the page is back to its
                    // unfiltered state.
                    menuState.searchQuery = "";
                    menuState.lastQuery = "";
                }
            } else {
                // A non-empty query first drops the model's first item, then runs
                // MenuSearchTimerTask 350 ms later on the Timer's background thread, not on the UI
                // thread.
                menuState.removeFirstItem();
                // Run the search after a short delay
                new Timer().schedule(new MenuSearchTimerTask(this,
                        query), 350L);
            }
            menuState.retryQuery = null;
            return;
        } else if (WebSocketManager.getInstance().connecting && !WebSocketManager.getInstance().connected) {
            DebugLog2.info("websocket", "web socket connecting, lets wait.");
            // Nothing is searched now; the query is only stored in retryQuery.
            menuState.retryQuery = query;
        } else {
            // Reached when both flags are true or both false: with both true the socket is closed
            // before connect, with both false connect runs alone; the query itself is not kept.
            DebugLog2.info("websocket", "typed and is not connected");
            if (WebSocketManager.getInstance().connecting) {
                WebSocketManager.getInstance().close();
            }
            WebSocketManager.getInstance().connect();
        }
    }

    public static boolean identity(MenuDetailsFragment fragment, boolean z) {
        // getClass() throws NullPointerException for a null fragment, so the call acts as a null
        // check; z is returned unchanged.
        fragment.getClass();
        return z;
    }

    /**
     * Sets the arguments for the menu details page.
     */
    public void setMenuArgs(String key, String filter, String title, String subtitle, String hint, String section) {
        // Must be called before onCreateView, which reads these fields directly or through
        // addSearchHeader.
        this.pageKey = key;
        this.filterQuery = filter;
        this.title = title;
        this.subtitle = subtitle;
        this.hintText = hint;
        this.sectionName = section;
    }

    /**
     * While a search runs the progress layout shows; its results hide it again.
     */
    public static void setSearching(MenuDetailsFragment fragment, boolean searching) {
        fragment.progressLayout.setVisibility(searching ? View.VISIBLE : View.GONE);
    }

    /**
     * Adds a search header to the menu.
     */
    public void addSearchHeader() {
        // Inflated with no parent; it is handed to the adapter through ItemViewHolder2 at the end.
        View header = inflater.inflate(R.layout.searchHeaderLayout, null);
        // The next position is both the section's position and the key of the header's holder in
        // customViewHolders.
        int sectionId = getNextPosition();

        SectionItem item = new SectionItem(ClientUtils.clientKey("header_view"),
                SectionItem.SectionType.CUSTOM_VIEW, null, 0, sectionId);
        // Returns before touching any view when the item is not playable or the adapter already
        // has this module, so a repeat call adds no second header; searchView and artistPage then
        // stay unchanged.
        if (!ClientUtils.getInstance().isPlayable(item)
                || adapter.hasModule(item.moduleName)) {
            return;
        }

        searchView = (SearchView) header.findViewById(R.id.searchId);
        // 0 is VISIBLE and 8 is GONE: pages without a filter query get no search box.
        searchView.setVisibility(
                StringUtils2.isNotBlank(filterQuery) ? 0 : 8);
        searchView.setOnQueryTextListener(queryListener);

        EditText editText = (EditText) searchView.findViewById(R.id.search_src_text);
        ImageView closeBtn = (ImageView) searchView.findViewById(R.id.iconId);
        ((TextView) header.findViewById(R.id.headerTitleId))
                .setText(title);
        editText.setHint(hintText);
        ((TextView) header.findViewById(R.id.headerSubtitleId))
                .setText(subtitle);

        // Either artist caller tune key marks an artist page and switches the header background.
        if (pageKey.equals("jiotunepage.getArtistCallerTuneHome")
                || pageKey.equals("jiotunepage.getArtistCallerTune")) {
            artistPage = true;
            header.findViewById(R.id.headerId)
                    .setBackgroundResource(R.drawable.artistHeaderBackground);
        }

        // Gaining focus scrolls the list to position 1 and records the search bar as the analytics
        // source; losing it hides the keyboard.
        searchView.setOnQueryTextFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    if (recyclerView != null) {
                        recyclerView.scrollToPosition(1);
                    }
                    AnalyticsEvent event = new AnalyticsEvent();
                    event.setScreen(pageName);
                    event.setEntity("search_bar", StringUtils2.toSlug("search_bar"), "search_bar", "", null);
                    SaavnActionHelper.setSource(event);
                } else {
                    SaavnUtils.hideKeyboard(activity);
                }
            }
        });

        editText.setTag("TAG_FOR_EXCLUDE_THEME");
        editText.setTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.searchText));
        editText.setHintTextColor(androidx.core.content.ContextCompat.getColor(activity, R.color.searchHint));

        // The holder is registered under sectionId before the item is inserted into the model, so
        // the custom view exists once the item is added.
        ItemViewHolder2 holder = new ItemViewHolder2(header, item);
        adapter.customViewHolders.put(sectionId, holder);
        menuState.insertItem(item);
    }
}
