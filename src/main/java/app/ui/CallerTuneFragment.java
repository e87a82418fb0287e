/*
 * Shows caller-tune sections in a recycler list under an always-expanded search box, fed by a
 * JioTuneViewModel that the fragment owns. onCreateView builds the views and makes the model the
 * section list, with a JioTunePageView listener. It also resets the model's data and search
 * caches. Then it either reports the sections the model already holds as loaded, or shows a
 * loading message and starts the model's fetch task. showList switches the visible layout to the
 * recycler. A broadcast receiver is registered in onCreate and unregistered in onDestroy, and
 * pause and resume start and stop the WebSocketManager timeout timer.
 */
package app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.core.content.ContextCompat;

import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.media.androidsdk.ui.SaavnDynamicRecyclerView;

import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import com.galsavik.digitalsignageTv.R;

public class CallerTuneFragment extends ListFragment {

    public static final int DEFAULT_STATE = 0;
    public Activity hostActivity;
    public LayoutInflater inflater;
    public ListView listView;
    public RelativeLayout emptyStateLayout;
    public LinearLayout errorLayout;
    public SearchView searchView;
    public View emptyView;
    public ProgressBar progressBar;
    public int unusedCount;
    public RelativeLayout offlineLayout;
    public LinearLayout contentLayout;
    public LinearLayout loadingLayout;
    public String screenName = "jiotune_screen";
    /**
     * Created once per fragment instance, so when the view is rebuilt for the same fragment,
     * sections it already holds can be shown again without a new fetch.
     */
    public JioTuneViewModel model = new JioTuneViewModel();
    public Timer refreshTimer = new Timer();
    public String requestStatusKey = "jiotune.jioTuneRequestStatus";
    /**
     * Receives only the current caller-tune data action that onCreate registers it for, and
     * returns at once for an intent without an action.
     */
    public final BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("com.galsavik.media.jiobeats.jiotunepage.currentjiotunedata")) {
                int state = CallerTuneFragment.DEFAULT_STATE;
            }
        }
    };

    /**
     * Runs the model's HomepageFetchTask with no arguments. onCreateView calls it only after the
     * model's listener is set and its caches are reset.
     */
    public void fetchCallerTunes() {
        JioTuneViewModel model = this.model;
        model.new HomepageFetchTask().execute(new Void[0]);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.hostActivity = this.getActivity();
        this.inflater = inflater;
        // The layout is inflated without attaching it to container, as a fragment's returned view
        // must be, and both rootView and the recycler are taken from it.
        this.recyclerView = (SaavnDynamicRecyclerView) (this.rootView = inflater.inflate(R.layout.callerTuneLayout, container, false)).findViewById(R.id.tuneRecycler);
        this.rootView.requestFocus();
        this.searchView = (SearchView) this.rootView.findViewById(R.id.searchView);
        this.progressBar = (ProgressBar) this.rootView.findViewById(R.id.progressBar);
        this.loadingLayout = (LinearLayout) this.rootView.findViewById(R.id.loadingLayout);
        this.contentLayout = (LinearLayout) this.rootView.findViewById(R.id.contentLayout);
        // The empty-state view is inflated with no parent, so it is not part of rootView. The
        // empty, error and offline layouts below are looked up in it, not in rootView.
        this.emptyView = this.inflater.inflate(R.layout.callerTuneEmptyLayout, (ViewGroup) null, false);
        this.listView = (ListView) this.rootView.findViewById(R.id.listView);
        this.emptyStateLayout = (RelativeLayout) this.emptyView.findViewById(R.id.emptyStateLayout);
        this.errorLayout = (LinearLayout) this.emptyView.findViewById(R.id.errorLayout);
        this.offlineLayout = (RelativeLayout) this.emptyView.findViewById(R.id.offlineLayout);
        Resources resources;
        int backgroundId;
        // The search box background follows the ThemeManager flag: the dark drawable when
        // themeEnabled is set, the light one otherwise.
        if (ThemeManager.INSTANCE.themeEnabled) {
            resources = this.getResources();
            backgroundId = R.drawable.searchBackgroundDark;
        } else {
            resources = this.getResources();
            backgroundId = R.drawable.searchBackgroundLight;
        }
        this.searchView.setBackground(resources.getDrawable(backgroundId));

        this.searchView.setOnSearchClickListener(new SearchClickListener(this));
        // The search box is made focusable, expanded and briefly focused, kept expanded by
        // default, and then has its focus cleared. It therefore appears as an open field without
        // holding focus when the screen opens.
        this.searchView.setFocusable(true);
        this.searchView.setIconified(false);
        this.searchView.requestFocusFromTouch();
        this.searchView.setIconifiedByDefault(false);
        this.searchView.clearFocus();
        // When the model already holds at least one section, the recycler is shown at once instead
        // of waiting for a load to finish.
        List<SectionItem> sections = this.model.items;
        if (sections != null && sections.size() > 0) {
            this.showList();
        }

        this.searchView.setQueryHint(SaavnUtils.getStringResource(R.string.searchHint));
        this.searchView.setOnQueryTextListener(new CallerTuneQueryListener(this));
        this.searchView.setOnQueryTextFocusChangeListener(new ShowKeyboardOnFocusListener(this));
        this.searchView.setOnCloseListener(new SearchSubmitListener(this));
        SaavnUtils.hideKeyboard(this.hostActivity);
        JioTuneViewModel model = this.model;
        // The model doubles as the section list and gets a listener wrapping this fragment.
        // Over-limit items are dropped before the section count is checked below.
        this.sectionList = model;
        model.listener = new JioTunePageView(this);
        model.removeOverLimitItems();

        super.onCreateView(inflater, container, savedInstanceState);
        JioTuneViewModel currentModel = this.model;
        // Fresh maps on every view creation, so cached data and search results from an earlier
        // view of this fragment are not reused.
        currentModel.dataCache = new HashMap<>();
        currentModel.searchCache = new HashMap<>();
        DebugLog2.info("JioTunePageFragment", StringBuilderUtil.create("launchjiodata, ").append(this.model.getJioTuneSections()).toString());
        // If sections are held and ApiClient.dataLoaded is false, the model only reports its load
        // as finished. Otherwise a fetch runs: for example with zero sections, or with three
        // sections while dataLoaded is true. In that case the flag is cleared, the host activity
        // is passed the loading message and a new fetch starts.
        if (this.model.getJioTuneSections().size() != 0 && !ApiClient.dataLoaded) {
            if (this.model != null) {
                this.model.notifyLoadFinished();
            }
        } else {
            ApiClient.dataLoaded = false;
            ((SaavnActivity) this.hostActivity).l0(SaavnUtils.getStringResource(R.string.loadingMessage));
            this.fetchCallerTunes();
        }

        this.recyclerView.setAdapter(this.adapter);
        this.setHasOptionsMenu(true);
        // Every scroll state change hides the keyboard so it does not stay over the list while the
        // user scrolls.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                SaavnUtils.hideKeyboard(CallerTuneFragment.this.hostActivity);
            }
        });
        this.rootView.requestFocus();
        return this.rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Existing menu items are cleared so this screen shows none, then the toolbar title is
        // set. Each step has its own try, so a failure in one is printed and the next still runs.
        menu.clear();

        try {
            ((SaavnActivity) this.hostActivity).Y().setTitle("JioTunes");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            TileHost tile = this.adapter.findTile("client_quickActionView");
            if (tile != null) {
                tile.getView();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getScreenName() {
        return this.screenName;
    }

    public final void hideExtraViews() {
        // Visibility 8 is View.GONE, so the title, subtitle and offline layout take no space in
        // the empty view.
        this.emptyView.findViewById(R.id.emptyTitle).setVisibility(8);
        this.emptyView.findViewById(R.id.emptySubtitle).setVisibility(8);
        this.emptyView.findViewById(R.id.offlineLayout).setVisibility(8);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getArguments();

        try {
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out. The registration pairs
            // with the unregister in onDestroy, whose own try absorbs the error if registering had
            // failed here.
            ContextCompat.registerReceiver(this.getActivity(), this.statusReceiver, new IntentFilter("com.galsavik.media.jiobeats.jiotunepage.currentjiotunedata"), ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            this.getActivity().unregisterReceiver(this.statusReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog2.info("JioTunePageFragment", "hidden trending, " + hidden);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Leaving the foreground starts the WebSocketManager timeout timer, and onResume stops it
        // again when the fragment returns.
        WebSocketManager.getInstance().startTimeoutTimer();
    }

    @Override
    public void onResume() {
        super.onResume();

        WebSocketManager.getInstance().stopTimeoutTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Hides the list, offline, empty, content and error layouts and shows the recycler (8 is
     * View.GONE, 0 is View.VISIBLE). The progress bar is null-checked because findViewById gives
     * null when the layout lacks it.
     */
    public final void showList() {
        this.listView.setVisibility(8);
        this.offlineLayout.setVisibility(8);
        this.emptyStateLayout.setVisibility(8);
        this.contentLayout.setVisibility(8);
        this.recyclerView.setVisibility(0);
        this.errorLayout.setVisibility(8);
        View progress = this.progressBar;
        if (progress != null) {
            progress.setVisibility(8);
        }

        // The ping timer is stopped only while the search query is empty; during an active search
        // it keeps running.
        if (JioTuneViewModel.currentQuery.isEmpty()) {
            WebSocketManager.getInstance().stopPingTimer();
        }
    }
}
