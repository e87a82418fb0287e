/*
 * Builds the search screen: inflates the layout, seeds the view model with trending items,
 * configures the SearchView, wires the model to the list, and then runs the inherited
 * onCreateView. Query text, focus and close events go to SearchQueryListener,
 * KeyboardFocusListener and SearchCloseListener. Model updates reach the screen through
 * SearchViewUpdater. Scrolling the results hides the keyboard, and the WebSocketManager timeout
 * timer is started on pause and stopped on resume.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.media.androidsdk.ui.SaavnDynamicRecyclerView;

import java.util.HashMap;
import java.util.Timer;
import com.galsavik.digitalsignageTv.R;

public class JioTuneSearchFragment extends ListFragment {
    public Activity activity;
    public EditText searchEditText;
    public ProgressBar progressBar;
    public LinearLayout errorLayout, emptyLayout;
    public SearchView searchView;
    public JioTuneViewModel searchModel = new JioTuneViewModel();
    public LayoutInflater inflater;
    public View placeholderView;
    public String query;
    public Timer refreshTimer = new Timer();
    /**
     * When 1, onCreateView puts the saved query back into the search box.
     */
    public int restoreMode;

    public RelativeLayout headerLayout;

    public String screenName = "jio_tune_search_screen";

    @Override
    public View onCreateView(LayoutInflater inflater3, ViewGroup container, Bundle savedInstanceState) {
        activity = getActivity();
        inflater = inflater3;

        rootView = inflater3.inflate(R.layout.searchLayout, container, false);

        recyclerView = (SaavnDynamicRecyclerView)rootView.findViewById(R.id.resultsListId);
        searchView = (SearchView)rootView.findViewById(R.id.searchViewId);
        searchEditText = (EditText)searchView.findViewById(R.id.search_src_text);
        progressBar = (ProgressBar)rootView.findViewById(R.id.progressBarId);
        errorLayout = (LinearLayout)rootView.findViewById(R.id.errorLayoutId);
        emptyLayout = (LinearLayout)rootView.findViewById(R.id.emptyLayoutId);

        placeholderView = inflater.inflate(R.layout.placeholderLayout, null, false);
        RelativeLayout placeholderContent = (RelativeLayout)placeholderView.findViewById(R.id.placeholderTextId);
        placeholderContent.setVisibility(View.VISIBLE);

        try {
            // Trending items fill the list before any query is typed. The load-finished notice
            // fires only for a non-empty result, and any exception is printed and skipped so the
            // screen still opens.
            searchModel.items = searchModel.addTrendingJioTunes();
            if (null != searchModel.items && searchModel.items.size() != 0){
                searchModel.notifyLoadFinished();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        headerLayout = (RelativeLayout)placeholderView.findViewById(R.id.headerLayoutId);

        searchView.setFocusable(true);
        // Shown expanded and focused, with the search action on the keyboard key; the maximum
        // width lets the view take all the width its parent gives it.
        searchView.setIconified(false);
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEditText.setTextSize(16);
        Typeface font = ResourcesCompat.getFont(activity, R.font.searchFont);
        searchEditText.setTypeface(font);
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setIconifiedByDefault(false);
        searchView.setQueryHint(SaavnUtils.getStringResource(R.string.searchHint));
        searchView.requestFocus();

        if (ThemeManager.INSTANCE.themeEnabled) {
            searchView.setBackground(getResources().getDrawable(R.drawable.searchBackgroundDark));
        } else {
            searchView.setBackground(getResources().getDrawable(R.drawable.searchBackgroundLight));
        }

        searchView.setOnQueryTextListener(new SearchQueryListener(this));

        searchView.setOnQueryTextFocusChangeListener(new KeyboardFocusListener(this));

        if (restoreMode == 1) {
            // Passing false sets the text without submitting it, so restoring the query does not
            // start a new search.
            searchView.setQuery(query, false);
        }

        searchView.setOnCloseListener(new SearchCloseListener(this));

        ThemeManager.INSTANCE.applyThemeRecursive(placeholderView);

        ThemeManager.INSTANCE.applyThemeRecursive(rootView);

        // sectionList, rootView and recyclerView are all set before the inherited onCreateView is
        // called, and over-limit items are dropped just before that call.
        sectionList = searchModel;
        searchModel.listener = new SearchViewUpdater(this);

        searchModel.removeOverLimitItems();
        super.onCreateView(inflater3, container, savedInstanceState);
		DebugLog2.info("JioTuneSearchFragment", StringBuilderUtil.create("sectionsize search, ").append(searchModel.items.size()).toString());

		  //Reset caches on entering search screen

        searchModel.dataCache = new HashMap<>();
        searchModel.searchCache = new HashMap<>();


        // adapter is read only after the inherited onCreateView has run.
        recyclerView.setAdapter(adapter);

		placeholderView = inflater.inflate(R.layout.placeholderLayout, null, false);

        setHasOptionsMenu(true);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Any scroll state change, including the start of a drag, hides the keyboard.
                SaavnUtils.hideKeyboard(activity);
            }
        });

        return rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The menu is cleared so no items from other screens show here, and the action bar title
        // becomes the search hint. A failure, such as the activity not being a SaavnActivity, is
        // printed and ignored.
        menu.clear();
        try {
            ((SaavnActivity)activity).getSupportActionBar().setTitle(SaavnUtils.getStringResource(R.string.searchHint));
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public String getScreenName() {
        return screenName;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Starts the WebSocketManager timeout timer when the screen leaves the foreground;
        // onResume stops it again.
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
}
