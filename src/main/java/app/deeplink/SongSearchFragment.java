/*
 * Lets the user pick songs to add to a playlist: it shows recent or suggested songs, runs searches
 * as the user types, and saves the chosen songs. onCreateView builds the list with a search header
 * and starts PlaylistFetchTask, which loads listening history or else a weekly top-songs list and
 * hands it to displayPlaylistSongs. Every query change goes through runSearch, which cancels any
 * pending SearchTask before starting another, or shows the fetched songs again when the query is
 * blank. Both paths end in showResults, which refills the shared songs list and builds the adapter
 * on first use. SavePlaylistTask sends the selected songs' ids for the playlist ID argument and
 * navigates back on success.
 */
package app.deeplink;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.AddSongsClickListener;
import app.ui.ActionCallback;
import app.ui.NegativeButtonAction;
import app.ui.AnalyticsEvent;
import app.ui.BackStackHelper;
import app.ui.BaseFragment;
import app.ui.CallerTuneFragment;
import app.ui.ComponentFactory;
import app.ui.ApiClient;
import app.ui.DebugLog2;
import app.ui.DialogHelper;
import app.ui.DisplayUtils;
import app.ui.Launcher;
import app.ui.Listener;
import app.ui.Media;
import app.ui.MarkerInterface;
import app.ui.Playlist;
import app.ui.PlaylistScreenFragment;
import app.ui.SaavnUtils;
import app.ui.SearchPager;
import app.ui.SongAdapter;
import app.ui.StringUtils2;
import app.ui.ThemeManager;
import app.ui.UserSessionManager;
import app.ui.WebSocketManager;

import okhttp3.WebSocket;
import com.galsavik.digitalsignageTv.R;

public class SongSearchFragment extends BaseFragment {
    /**
     * Lives in the list header, not the layout root; SearchIconifyRunnable reaches it through
     * SearchTask.fragment.
     */
    public SearchView searchView;
    public String screenName = "search_songs_list_screen";
    /**
     * Built once in onCreate from searchFilter and offlineMode; SearchTask asks it for results for
     * each query, and showResults calls isLastPage on it.
     */
    public SearchPager searchRequest;
    /**
     * One list instance shared by the adapter and listHelper; showResults swaps its contents in
     * place so both see the new rows.
     */
    public List<Media> songs;
    /**
     * showResults copies this into currentPage on each call; this class never assigns it again, so
     * currentPage stays 1 here.
     */
    public int nextPage = 1;
    /**
     * onCreateView restarts a search only when this holds text; the query listener passes its text
     * straight to runSearch and does not store it here.
     */
    public String query = "";
    public int currentPage = 1;
    /**
     * Reset to null in every onCreateView so showResults builds a new adapter for the newly
     * inflated ListView.
     */
    public SongAdapter adapter;
    public PlaylistListHolder listHelper;
    public ListView listView;
    public View footerView;
    public TextView saveButton;
    /**
     * showResults returns at once while this is false; onDetach sets it false and
     * onActivityCreated sets it back to true.
     */
    public Boolean isActive = Boolean.TRUE;
    public Boolean offlineMode = Boolean.FALSE;
    public View contentView;
    public ShimmerFrameLayout shimmerLayout;
    public String fragmentType = "";
    public ActionBar actionBar;
    public Drawable headerDrawable;
    /**
     * JSON filter that limits the search type to songs; read only when searchRequest is created.
     */
    public String searchFilter = "{\"type\":\"songs\"}";

    /**
     * Cleared to null when the fragment detaches or the home item is pressed.
     */
    public static SongSearchFragment instance;

    public Listener scrollCallbacks = new Listener() {
    };

    /**
     * The user's chosen songs; the save button, the Cancel confirmation, SavePlaylistTask and
     * countText all read it.
     */
    public ArrayList<Media> selectedSongs = new ArrayList<>();
    public TextView countText;


    public View searchHeaderView;
    public TextView statusText;
    public TextView emptyMessageView;

    /**
     * At most one search is tracked: a pending or running task is cancelled and dropped before a
     * new one is stored, and onDestroy cancels whatever remains.
     */
    public SearchTask searchTask;

    /**
     * Listening history, written by PlaylistFetchTask on a background thread; displayPlaylistSongs
     * prefers it over remoteSongs.
     */
    public List<Media> localSongs;

    /**
     * Whatever PlaylistFetchTask returned, history or top songs; runSearch treats a non-empty
     * value as the signal that a blank query can show this list again.
     */
    public List<Media> remoteSongs;

    public MarkerInterface songSelectionListener = new SelectionMarker(this) {
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // offlineMode is passed as a primitive, so changing the field later does not reach this
        // SearchPager.
        searchRequest = new SearchPager(searchFilter, offlineMode.booleanValue());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Re-enables showResults after an earlier onDetach turned it off.
        isActive = Boolean.TRUE;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Each view creation starts an empty songs list and drops the old adapter, so the first
        // showResults after this rebuilds the adapter against the new ListView.
        activity = getActivity();
        songs = new ArrayList<Media>();
        adapter = null;
        rootView = inflater.inflate(R.layout.songSearchFragment, container, false);
        saveButton = (TextView) rootView.findViewById(R.id.saveButton);
        countText = (TextView) rootView.findViewById(R.id.selectedCount);
        shimmerLayout = (ShimmerFrameLayout) rootView.findViewById(R.id.shimmerLayout);
        ((TextView) shimmerLayout.findViewById(R.id.shimmerTitle)).setText(R.string.recentSongsTitle);
        contentView = rootView.findViewById(R.id.contentLayout);

        listView = (ListView) rootView.findViewById(R.id.songList);
        // Inflated with no parent so it can become a list header; the search field therefore
        // scrolls with the songs.
        searchHeaderView = inflater.inflate(R.layout.searchHeader, null, false);
        statusText = (TextView) searchHeaderView.findViewById(R.id.headerTitle);
        emptyMessageView = (TextView) searchHeaderView.findViewById(R.id.emptyMessage);
        searchView = (SearchView) searchHeaderView.findViewById(R.id.searchView);
        EditText autoComplete = (EditText) searchView.findViewById(R.id.search_src_text);
        // A tap anywhere on the collapsed SearchView expands it into an editable field.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchView.setIconified(false);
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is passed to Launcher.show on every tap, before the selection is
                // checked.
                Launcher.show(ComponentFactory.create("Save Playlist", "save_playlist", "button", "", null));
                // Saving needs at least one selected song; with none, only a toast is shown.
                if (selectedSongs.size() > 0) {
                    SavePlaylistTask task = new SavePlaylistTask();
                    // THREAD_POOL_EXECUTOR lets the save run alongside a search task instead of
                    // queuing behind it on AsyncTask's default serial executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Bundle[0]);
                } else {
                    SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.noSongsSelected), 0,
                            SaavnUtils.toastDuration);
                }
            }
        });


        // Removes the search plate's side padding and pulls its bottom edge up by a negative 3 dp
        // padding.
        View searchImage = searchView.findViewById(R.id.search_plate);
        searchImage.setPadding(DisplayUtils.dpToPx(0, activity), 0,
                DisplayUtils.dpToPx(0, activity), DisplayUtils.dpToPx(-3, activity));

        // Typing and submitting both go to runSearch, so every keystroke starts a fresh search;
        // returning true marks the event handled so SearchView skips its default submit handling.
        SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextChange(String query) {
                runSearch(SongSearchFragment.this, query);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String newText) {
                runSearch(SongSearchFragment.this, newText);
                return true;
            }
        };
        searchView.setOnQueryTextListener(queryListener);
        // A theming failure is only logged, so the header still appears unthemed.
        try {
            ThemeManager.INSTANCE.applyThemeRecursive(searchHeaderView);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The header is added here, before showResults sets an adapter, the order older ListView
        // versions require.
        listView.addHeaderView(searchHeaderView);

        super.onCreateView(inflater, container,
                savedInstanceState);

        footerView = inflater.inflate(
                R.layout.listFooter, null);

        RelativeLayout container_l = (RelativeLayout) rootView.findViewById(R.id.selectionLayout);

        TextView saveButton = (TextView) rootView.findViewById(R.id.selectionText);


        // When the view is recreated with a stored query, the search is restarted; a stale pending
        // or running task is cancelled first so its results cannot land on this new view.
        if (query != null && !query.equals("")) {

            if (searchTask != null && (searchTask.getStatus() == AsyncTask.Status.PENDING || searchTask.getStatus() == AsyncTask.Status.RUNNING)) {
                searchTask.cancel(true);
                searchTask = null;
            }
            searchTask = new SearchTask();
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{query});
        }

        boolean fromArguments = false;
        // The ZERO_PLAYLIST argument selects the empty-playlist screen instead of the normal
        // picker.
        if (getArguments() != null && getArguments().getBoolean("ZERO_PLAYLIST")) {
            setHasOptionsMenu(true);
            fromArguments = true;
        }


        if (fromArguments) {
            // Empty-playlist mode hides the shimmer and loading views, shows emptyPlaylistView and
            // the toolbar controls, and wires addSongsButton.
            shimmerLayout.setVisibility(View.GONE);
            try {
                if (rootView.findViewById(R.id.progressLayout) != null
                        && rootView.findViewById(R.id.progressLayout).getVisibility() == View.VISIBLE) {
                    rootView.findViewById(R.id.progressLayout).setVisibility(View.GONE);
                }
                if (rootView.findViewById(R.id.emptyPlaylistView) != null) {
                    rootView.findViewById(R.id.emptyPlaylistView).setVisibility(View.VISIBLE);
                    if (activity != null && activity.findViewById(R.id.toolbarActions) != null) {
                        activity.findViewById(R.id.toolbarActions)
                                .setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.toolbarIcon)
                                .setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.toolbarDone)
                                .setVisibility(View.VISIBLE);
                        activity.findViewById(R.id.toolbarCancel)
                                .setVisibility(View.VISIBLE);
                    }
                    rootView.findViewById(R.id.addSongsButton).setOnClickListener(new AddSongsClickListener(this));
                    // In this mode the fetch starts only if emptyPlaylistView exists in the
                    // layout; any exception in this block is logged and leaves the screen as far
                    // as it got.
                    PlaylistFetchTask task = new PlaylistFetchTask();
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Normal mode shows the shimmer placeholder until showResults hides it when fetched
            // songs arrive.
            shimmerLayout.startShimmer();
            PlaylistFetchTask task = new PlaylistFetchTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            if (selectedSongs.size() < 1) {

                // Each branch writes the same text, the count then the songsSelected string, e.g.
                // 0 followed by that string on a fresh screen.
                countText.setText(selectedSongs.size() + " " + SaavnUtils.getStringResource(R.string.songsSelected));
            }
            if (selectedSongs.size() == 1) {
                countText.setText(selectedSongs.size() + " " + SaavnUtils.getStringResource(R.string.songsSelected));
            } else {
                countText.setText(selectedSongs.size() + " " + SaavnUtils.getStringResource(R.string.songsSelected));
            }

            // Hides emptyPlaylistView and sets the toolbar to its Done and Cancel state through
            // updateTitle.
            updateLayout();
        }
        // Enabled in both modes so onPrepareOptionsMenu runs and can set the toolbar and action
        // bar background.
        setHasOptionsMenu(true);
        return rootView;
    }


    /**
     * Static entry point for the query listener. A null or blank query, once fallback songs exist,
     * cancels any in-flight search and shows those songs again. Any other query, including a blank
     * one before the fallback arrives, cancels the in-flight search and starts a new SearchTask,
     * which returns null at once for a null or empty string. For example, typing "ab" and then
     * deleting back to "" ends on the fallback list, not on the "ab" results.
     */
    public static void runSearch(SongSearchFragment fragment, String query) {
        if ((query == null || query.trim().length() <= 0) && fragment.remoteSongs != null && fragment.remoteSongs.size() > 0) {
            if (fragment.searchTask != null && (fragment.searchTask.getStatus() == AsyncTask.Status.PENDING || fragment.searchTask.getStatus() == AsyncTask.Status.RUNNING)) {
                fragment.searchTask.cancel(true);
                fragment.searchTask = null;
            }
            fragment.displayPlaylistSongs();
            return;
        }
        if (fragment.searchTask != null && (fragment.searchTask.getStatus() == AsyncTask.Status.PENDING || fragment.searchTask.getStatus() == AsyncTask.Status.RUNNING)) {
            fragment.searchTask.cancel(true);
            fragment.searchTask = null;
        }
        // The qualified new is needed because SearchTask is an inner class bound to that
        // particular fragment.
        fragment.searchTask = fragment.new SearchTask();
        fragment.searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{query});


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {


        // Only the home item is handled: it goes back and clears instance; every other item
        // returns false so other handlers can take it.
        switch (item.getItemId()) {
            case android.R.id.home: {
                BackStackHelper.getInstance().handleBack(true);
                instance = null;
                return true;
            }

            default:
                return false;
        }


    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clears items added by others, so this screen has no menu entries; its controls are the
        // activity's toolbar views instead.
        menu.clear();

        if (activity != null && rootView != null) {

            // While emptyPlaylistView is showing, the toolbar icon stays visible and Done and
            // Cancel are hidden; otherwise only the action container is made visible.
            if (rootView.findViewById(R.id.emptyPlaylistView) != null &&
                    rootView.findViewById(R.id.emptyPlaylistView).getVisibility() == View.VISIBLE) {
                if (activity.findViewById(R.id.toolbarActions) != null) {
                    activity.findViewById(R.id.toolbarActions)
                            .setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.toolbarIcon)
                            .setVisibility(View.VISIBLE);
                    activity.findViewById(R.id.toolbarDone)
                            .setVisibility(View.GONE);
                    activity.findViewById(R.id.toolbarCancel)
                            .setVisibility(View.GONE);
                }

            } else {
                activity.findViewById(R.id.toolbarActions)
                        .setVisibility(View.VISIBLE);

            }

        } else if (activity != null) {
            activity.findViewById(R.id.toolbarActions)
                    .setVisibility(View.VISIBLE);

        }

        // Installs a fully transparent background on the action bar; the list's scroll listener
        // later raises this same drawable's alpha as the user scrolls.
        try {
            actionBar = ((SaavnActivity) activity).Y();
            if (actionBar != null) {
                headerDrawable = activity.getResources().getDrawable(R.drawable.actionBarBackground);
                headerDrawable.setAlpha(0);
                ((SaavnActivity) activity).Y().setBackgroundDrawable(headerDrawable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onResume() {


        super.onResume();


        // On each return to the screen, toolbar actions are hidden in empty-playlist mode and
        // shown otherwise.
        if (activity != null && activity.findViewById(R.id.toolbarActions) != null) {
            if (rootView.findViewById(R.id.emptyPlaylistView) != null &&
                    rootView.findViewById(R.id.emptyPlaylistView).getVisibility() == View.VISIBLE) {
                activity.findViewById(R.id.toolbarActions)
                        .setVisibility(View.GONE);

            } else {
                activity.findViewById(R.id.toolbarActions)
                        .setVisibility(View.VISIBLE);

            }
        }
        ListView listView = (ListView) rootView.findViewById(R.id.songList);
        if (listView != null) {

            ThemeManager themeManager = ThemeManager.INSTANCE;
            // themedBackground is used when the theme flag is on, otherwise defaultBackground; the
            // list is then passed to applyBackground as well.
            int backgroundColor = R.color.defaultBackground;
            if (themeManager.themeEnabled) {
                backgroundColor = R.color.themedBackground;
            }
            listView.setBackgroundColor(ContextCompat.getColor(activity, backgroundColor));

            themeManager.applyBackground(listView);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }


    @Override
    public void onDetach() {
        super.onDetach();
        instance = null;
        isActive = Boolean.FALSE;


    }

    @Override
    public String getScreenName() {
        return screenName;
    }

    /**
     * Sets the toolbar for the current mode and returns a title. In empty-playlist mode it puts
     * the TITLE argument in the toolbar title, hides the actions and returns an empty string;
     * otherwise it shows Done and Cancel and returns "Add Songs". Any exception, such as a missing
     * emptyPlaylistView or no arguments, is logged and also yields "Add Songs".
     */
    public String updateTitle() {
        try {
            if (rootView.findViewById(R.id.emptyPlaylistView).getVisibility() == View.VISIBLE) {

                TextView title = (TextView) activity.findViewById(R.id.toolbarTitle);
                Bundle bundle = getArguments();
                String titleText = bundle.getString("TITLE");
                title.setText(titleText);

                if (activity != null && activity.findViewById(R.id.toolbarActions) != null) {
                    activity.findViewById(R.id.toolbarActions)
                            .setVisibility(View.GONE);

                }
                return "";
            } else {
                if (activity != null && activity.findViewById(R.id.toolbarActions) != null) {
                    activity.findViewById(R.id.toolbarActions)
                            .setVisibility(View.VISIBLE);

                    activity.findViewById(R.id.toolbarIcon)
                            .setVisibility(View.GONE);


                    activity.findViewById(R.id.toolbarDone)
                            .setVisibility(View.VISIBLE);
                    ((TextView) activity.findViewById(R.id.toolbarDone)).setText(R.string.doneLabel);
                    TextView cancel = (TextView) activity.findViewById(R.id.toolbarCancel);
                    cancel.setVisibility(View.VISIBLE);
                    // With nothing selected, Cancel goes straight back; otherwise it asks for
                    // confirmation before dropping the selection.
                    cancel.setOnClickListener(new View.OnClickListener() {


                        @Override
                        public void onClick(View v) {

                            if (selectedSongs == null || selectedSongs.size() <= 0) {
                                BackStackHelper.getInstance().handleBack(false);
                                return;
                            }


                            DialogHelper.DialogConfig confirmation = new DialogHelper.DialogConfig(R.layout.confirmDialog,
                                    "Unsaved Changes",
                                    "You haven't saved the playlist. Do you want to abandon the songs you added?",
                                    null);
                            String unsavedText = SaavnUtils.getStringResource(R.string.discardLabel);
                            ActionCallback backAction = new ActionCallback() {
                                @Override
                                public void onDone() {
                                    selectedSongs.clear();

                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    countText.setText(selectedSongs.size() + " " + SaavnUtils.getStringResource(R.string.songsSelected));
                                    BackStackHelper.getInstance().handleBack(false);
                                }
                            };
                            // The discard text sits in prefix beside the confirm listener, and the
                            // cancel text in hint beside the negative action, which is empty, so
                            // declining keeps the selection.
                            confirmation.listener = backAction;
                            confirmation.prefix = unsavedText;
                            String cancelText = SaavnUtils.getStringResource(R.string.cancelLabel);
                            NegativeButtonAction cancelAction = new NegativeButtonAction() {
                                @Override
                                public void onAction() {



                                }
                            };
                            confirmation.hint = cancelText;
                            confirmation.icon = cancelAction;
                            ((SaavnActivity) getActivity()).n0(confirmation);
                        }
                    });
                }

                return "Add Songs";
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "Add Songs";
        }


    }

    /**
     * Shows the fallback list: history under the recent-songs heading if any, else fetched
     * suggestions under the suggested heading; with neither, nothing changes. Since
     * PlaylistFetchTask stores its result in remoteSongs, both fields hold the same list whenever
     * history exists, and the first branch wins.
     */
    public final void displayPlaylistSongs() {


        try {
            if (localSongs != null && localSongs.size() > 0) {
                statusText.setText(R.string.recentSongsTitle);
                showResults(localSongs);
                return;
            }
            if (remoteSongs != null && remoteSongs.size() > 0) {
                showResults(remoteSongs);
                statusText.setText(R.string.suggestedSongsTitle);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Raw AsyncTask: parameters arrive as Object[] and are cast to String[], and the result is
     * cast back to List<Media> in onPostExecute.
     */
    public class SearchTask extends AsyncTask {

        /**
         * Kept so onPostExecute can tell a blank query from a real query that found nothing.
         */
        public String lastQuery;

        // Lets code outside this class reach the fragment that started the search
        public final SongSearchFragment fragment = SongSearchFragment.this;

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before the search starts, so the content area is visible while
            // results load.
            contentView.setVisibility(View.VISIBLE);
            super.onPreExecute();

        }

        @Override
        public Object doInBackground(Object[] params) {
            String query = ((String[]) params)[0];
            lastQuery = query;
            if (query == null || query.equals("")) return null;
            // On the caller-tune screen the query goes over the shared WebSocket, not through
            // searchRequest, and the task returns null, so no list reaches showResults from this
            // branch. While the socket is down or reconnecting it only starts a connect and the
            // query is not sent.
            if (fragmentType.equals(CallerTuneFragment.class.toString())) {
                try {
                    WebSocket socket = WebSocketManager.getInstance().getSocket();
                    if (WebSocketManager.getInstance().connected && !WebSocketManager.getInstance().reconnecting) {
                        int requestId = (int) System.currentTimeMillis();
                        ApiClient.sendMoreSongsRequest(activity, query, 1, socket, "SongSearchFragment", null);

                    } else {
                        WebSocketManager.getInstance().connect();
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }

                return null;

            }

            // Other screens fetch results from SearchPager synchronously on this background
            // thread.
            return searchRequest.loadPage(activity, query, 1);
        }

        @Override
        public void onPostExecute(Object result) {

            List<Media> songList = (List<Media>) result;
            super.onPostExecute(songList);
            // A task cancelled by a newer search stops here, so its results cannot overwrite the
            // newer ones.
            if (isCancelled()) return;
            if (fragmentType.equals(CallerTuneFragment.class.toString())) WebSocketManager.getInstance().startPingTimer();
            else {
                // An empty result for real text hides the heading and shows the not-found message;
                // a blank query keeps the search-results heading. For "", doInBackground returned
                // null, so showResults below does nothing and the earlier rows stay.
                if (songList == null || songList.size() <= 0) {
                    if (lastQuery != null && lastQuery.trim().length() > 0) {
                        emptyMessageView.setVisibility(View.VISIBLE);
                        statusText.setVisibility(View.GONE);
                        statusText.setText("");
                        emptyMessageView.setText("Sorry, we couldn't find what you're looking for");
                    } else {
                        statusText.setText(R.string.searchResultsTitle);
                        emptyMessageView.setVisibility(View.GONE);
                        statusText.setVisibility(View.VISIBLE);
                    }
                } else {
                    statusText.setText(R.string.searchResultsTitle);
                    emptyMessageView.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                }

                showResults(songList);
                // Keeps the search field expanded after the list refresh, by running
                // SearchIconifyRunnable on a new thread.
                Thread t = new Thread(new SearchIconifyRunnable(this));
                t.start();

            }
        }


    }


    /**
     * Does nothing while inactive or for a null result. Otherwise it refills songs, reuses an
     * existing adapter when there is one, and on first use installs the scroll fade listener, a
     * PlaylistListHolder and a SongAdapter bound to songs. An empty result also removes the list
     * footer.
     */
    public final void showResults(List<Media> result) {

        if (!isActive) {
            return;
        }
        if (result != null) {

            // The list and content appear only for non-empty results outside empty-playlist mode,
            // and the shimmer is hidden and stopped at the same moment.
            if (result != null && result.size() > 0 && rootView.findViewById(R.id.emptyPlaylistView).getVisibility() != View.VISIBLE) {
                listView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);

                shimmerLayout.setVisibility(View.GONE);
                shimmerLayout.stopShimmer();
            }

            currentPage = nextPage;

            // Contents are swapped in place because the adapter and listHelper hold this same list
            // instance.
            if (songs != null) {
                songs.clear();
                songs.addAll(result);
            }
            // listHelper.adapter is the same object as adapter, since both are set together below;
            // this early return skips the footer and dismissal steps further down.
            if (adapter != null) {
                adapter.songs = songs;
                listHelper.adapter.notifyDataSetChanged();
                return;
            }

            if (currentPage == 1) {
                ListView songListView = (ListView) rootView
                        .findViewById(R.id.songList);

                if (fragmentType.equals(CallerTuneFragment.class.toString())) {
                    Math.ceil((float) 0 / 10);
                } else {
                    searchRequest.isLastPage();
                }


                // Installed once, with the first adapter, so later refreshes reuse the same
                // listener.
                songListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                    // Fades the action bar background in as the list scrolls
                    void getScrollY() {
                        try {
                            // Approximate scroll offset: at position 0, scrollY is minus the first
                            // row's top; past it, the list height is subtracted from top and
                            // position times row height is added. E.g. position 0 with top -40
                            // gives 40; position 2 with top -10, row height 100 and list height
                            // 800 gives 810 + 200 = 1010.
                            View c = listView.getChildAt(0); //this is the first visible row
                            int scrollY = -1;
                            if (c == null) {
                                scrollY = 0;
                            } else {
                                int firstVisiblePosition = listView.getFirstVisiblePosition();
                                int top = c.getTop();
                                if (firstVisiblePosition >= 1) {
                                    top -= listView.getHeight();
                                }
                                scrollY = -top + firstVisiblePosition * c.getHeight();

                            }
                            final ActionBar actionBar = SongSearchFragment.this.actionBar;
                            if (actionBar != null && listView != null) {
                                int headerHeight = actionBar.getHeight();
                                // Alpha rises linearly over one action-bar height, with scrollY
                                // clamped to 0 through headerHeight; e.g. 40 of a 160 px bar gives
                                // 0.25 and alpha 63, and 160 or more gives 255.
                                float ratio = (float) Math.min(Math.max(scrollY, 0), headerHeight) / headerHeight;
                                int newAlpha = (int) (ratio * 255);
                                DebugLog2.info("getScrollY", "getScrollY newAlpha:" + newAlpha +
                                        " currentY:" + scrollY);
                                // This is the drawable installed as the action bar background in
                                // onPrepareOptionsMenu, so changing its alpha fades the bar.
                                headerDrawable.setAlpha(newAlpha);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onScrollStateChanged(AbsListView view,
                                                     int scrollState) {
                    }

                    @Override
                    public void onScroll(AbsListView view, int first, int visible, int total) {
                        // Runs on every scroll callback, so the bar's alpha follows the list
                        // position continuously.
                        getScrollY();
                    }
                });

                // Holds the same songs list, so in-place updates to songs reach it too.
                listHelper = new PlaylistListHolder(activity, songs
                );


                if (adapter == null) {
                    // On a low-bandwidth connection the adapter gets its fifth argument as false
                    // instead of true; all other arguments match.
                    if (SaavnUtils.isLowBandwidth(activity)) {
                        adapter = new SongAdapter(activity,
                                R.id.songList,
                                songs, false,
                                false,
                                1,
                                songSelectionListener
                        );
                    } else {
                        adapter = new SongAdapter(activity,
                                R.id.songList,
                                songs, false,
                                true,
                                1,
                                songSelectionListener
                        );
                    }


                    listHelper.listView = songListView;
                    listHelper.adapter = adapter;
                    // If the fragment lookup found no list, the activity is searched; the list
                    // then gets the adapter and is registered for context menus.
                    if (listHelper.listView == null) {
                        listHelper.listView = (ListView) listHelper.activity.findViewById(R.id.songList);
                    }
                    listHelper.listView.setAdapter(adapter);
                    listHelper.activity.registerForContextMenu(listHelper.listView);
                }


            } else {
                listHelper.adapter.notifyDataSetChanged();
            }
            // An empty page removes the footer, but only if the list currently has one.
            if (result.size() == 0) {
                ListView songListView = (ListView) rootView.findViewById(R.id.songList);

                if (songListView != null) {
                    if (songListView.getFooterViewsCount() > 0) {
                        songListView.removeFooterView(footerView);
                    }
                }
            }

            ((SaavnActivity) activity).v.dismiss();
        }
    }


    /**
     * Loads the fallback list. Listening history comes first; when it is empty, the weekly
     * top-songs list id is read, after refreshing the launch config if the id or the home data is
     * missing, and that list's songs are returned. Any exception is logged and yields null, which
     * onPostExecute ignores.
     */
    public class PlaylistFetchTask extends AsyncTask {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Object doInBackground(Object[] params) {
            String[] query = (String[]) params;
            List<Media> songs = null;
            try {
                localSongs = ApiClient.getListeningHistory(JioSaavnSdk.getNonUiAppContext(), 1);
                if (localSongs == null || localSongs.size() <= 0) {
                    String listeningHisotryId = ApiClient.getWeeklyTopSongsListId();
                    if (listeningHisotryId == null || listeningHisotryId.isEmpty() || ApiClient.homeData == null
                            || ApiClient.homeData.length() == 0) {
                        ApiClient.fetchLaunchConfig();
                        listeningHisotryId = ApiClient.getWeeklyTopSongsListId();
                    }
                    songs = ApiClient.getPlaylistOrMix(JioSaavnSdk.getNonUiAppContext(), listeningHisotryId, 1, 40, "playlist").getSongsOrEmpty();
                    return songs;
                }
                return localSongs;

            } catch (Exception e) {
                e.printStackTrace();

            }
            return songs;
        }

        @Override
        public void onPostExecute(Object result) {
            List<Media> songList = (List<Media>) result;

            if (songList != null) {
                try {
                    // The result is stored as remoteSongs whichever source it came from, so
                    // runSearch can show it again for blank queries.
                    remoteSongs = songList;
                    displayPlaylistSongs();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Shows a progress dialog, then saves the selected songs to the playlist named by the ID
     * argument. On a response without an "error" key it goes back, passes the returned list fields
     * to the session manager, shows a toast and launches a PlaylistScreenFragment for the saved
     * playlist.
     */
    public class SavePlaylistTask extends AsyncTask {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            SongSearchFragment.this.showProgressDialog(SaavnUtils.getStringResource(R.string.savingPlaylist));


        }

        @Override
        public Object doInBackground(Object[] params) {
            Bundle[] keys = (Bundle[]) params;
            HashMap<String, String> responseHash = null;
            try {


                String listid = getArguments().getString("ID");
                // origin is the character count of the ID argument, e.g. 6 for a six-character id.
                int origin = listid.length();
                Activity context = SongSearchFragment.this.activity;
                String[] contentIds = new String[selectedSongs.size()];
                int index = 0;

                // Ids are sent in selection order, one per selected song.
                for (Media song : selectedSongs) {
                    contentIds[index++] = song.getId2();
                }
                responseHash = ApiClient.savePlaylist(context, listid, contentIds, origin);
                return responseHash;


            } catch (Exception e) {
                // On any exception null is returned, and onPostExecute then only dismisses the
                // progress dialog.
                e.printStackTrace();
            }
            return responseHash;
        }

        @Override
        public void onPostExecute(Object result) {
            HashMap<String, String> response = (HashMap<String, String>) result;
            super.onPostExecute(response);
            try {
                Dialog dialog = progressDialog;
                if (dialog != null && dialog.isShowing()) {
                    progressDialog.dismiss();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Integer.parseInt needs song_count to be a decimal string; otherwise
            // NumberFormatException is thrown from onPostExecute.
            if (response != null && !response.containsKey("error")) {
                BackStackHelper.getInstance().handleBack(false);
                UserSessionManager sessionManager = UserSessionManager.getInstance();
                JioSaavnSdk.getNonUiAppContext();
                sessionManager.notifyPlaylistUpdate(response.get("listid"), response.get("contents"),
                        Integer.parseInt(response.get("song_count")), response.get("image"), response.get("last_modified"), null);

                SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.playlistSaved), 0,
                        SaavnUtils.toastDuration);

                AnalyticsEvent event = new AnalyticsEvent();
                event.priority = 6;
                Playlist pl = new Playlist(getArguments().getString("ID"),
                        getArguments().getString("TITLE"), "", "", selectedSongs.size(), 0, 2, 0);
                pl.dirty = true;
                PlaylistScreenFragment fragment = new PlaylistScreenFragment();
                fragment.setPlaylist(pl);
                event.fragment = fragment;
                event.setEntity("Save Playlist", StringUtils2.toSlug("Save Playlist"), "button", "", null);

                Launcher.show(event);
            }


        }

    }


    @Override
    public void onDestroy() {
        // Stops an in-flight search so it does not finish against a destroyed fragment.
        SaavnUtils.cancelTask(searchTask);
        super.onDestroy();
    }

    /**
     * Used in normal mode: hides emptyPlaylistView, shows the list if the adapter already has
     * songs, sets the toolbar through updateTitle and reapplies the theme; each failure is logged.
     */
    public final void updateLayout() {
        try {
            rootView.findViewById(R.id.emptyPlaylistView).setVisibility(View.GONE);
            if (adapter != null && adapter.songs != null && adapter.songs.size() > 0) {
                listView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.VISIBLE);
            }
            updateTitle();
            try {
                ThemeManager.INSTANCE.applyThemeRecursive(rootView);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
