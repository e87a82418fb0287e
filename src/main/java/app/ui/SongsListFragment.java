/*
 * Shows an artist's songs in a ListView that loads page by page from ApiClient in the current
 * sortOrder. onCreateView resets the paging fields and starts a SongsLoadTask for page 1. That
 * task's onPostExecute sets up the sort headers, the adapters and an InfiniteScrollListener, and
 * the listener then advances page and starts a new task as the user nears the end. page,
 * lastLoadedPage and endReached are shared between the task and the listener, and loading starts
 * only when the static currentArtist holds a non-empty entityId.
 */
package app.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.galsavik.digitalsignageTv.R;

public class SongsListFragment extends BaseFragment {
    public String screenName = "songs_list_screen";
    public ListView listView = null;
    public View footerView;
    public View loadingView;
    public ListViewBinder songsAdapter;
    public SongAdapter listAdapter;
    public RelativeLayout emptyView;
    /**
     * Next page to request; it starts at 1 and only the scroll listener increments it.
     */
    public int page = 1;
    /**
     * Last page whose result reached onPostExecute, with 0 meaning none yet; a new task starts
     * only while page differs from it.
     */
    public int lastLoadedPage = 0;
    public List<Media> songs;
    /**
     * Set when a page comes back empty or null; it stops further loads and removes the footer.
     */
    public boolean endReached = false;
    /**
     * Static, so every instance of this fragment shares it.
     */
    public static Artist currentArtist;

    /**
     * onPostExecute applies results only while this is true.
     */
    public Boolean loadMore = Boolean.TRUE;
    /**
     * Sent to the API as the order; setupSortHeaders gives "popularity" and "name" their own
     * header state and any other value a third one.
     */
    public String sortOrder = "popularity";

    public class SongsLoadTask extends AsyncTask<String, String, List<Media>> {
        /**
         * Page captured in onPreExecute on the UI thread; it is both the page fetched and the
         * value later stored in lastLoadedPage.
         */
        private int mRequestedPage;

        @Override
        public List<Media> doInBackground(String... temp) {
            Activity activity = SongsListFragment.this.activity;
            // page is captured on the UI thread when the task starts, so later scroll increments do
            // not change which page is fetched.
            int mPage = this.mRequestedPage;
            List<Media> list = new ArrayList<>();
            String order = SongsListFragment.this.sortOrder;
            // A null sort order skips the request and returns an empty list, which onPostExecute
            // treats as the end.
            if (order != null) {
                try {
                    JSONObject data, jsonObject;
                    JSONArray songsDict;
                    String songsData = ApiClient.getArtistMoreSongs(activity, currentArtist.entityId, order, mPage);

                    data = new JSONObject(songsData);
                    System.out.println("Alex/ Data :" + data);
                    // Songs are read from topSongs.songs; bad JSON or a missing key throws, and
                    // the catch returns whatever was parsed so far, possibly nothing.
                    jsonObject = data.getJSONObject("topSongs");
                    songsDict = jsonObject.getJSONArray("songs");
                    Integer.parseInt(jsonObject.optString("total", "0"));
                    int length = songsDict.length();
                    for (int i = 0; i < length; i++) {
                        list.add(Media.fromJsonString(songsDict.get(i).toString(), true));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return list;
        }

        @Override
        public void onPostExecute(List<Media> result) {
            super.onPostExecute(result);
            try {
                if (SongsListFragment.this.loadMore.booleanValue()) {
                    // An empty page marks the end, but lastLoadedPage is still updated, so that
                    // page is not requested again.
                    if (result == null || result.isEmpty()) {
                        SongsListFragment.this.endReached = true;
                    }
                    SongsListFragment.this.lastLoadedPage = this.mRequestedPage;
                    // The sort headers are set up while the list is still empty, normally when the
                    // first page arrives.
                    if (SongsListFragment.this.songs.isEmpty()) {
                        SongsListFragment.setupSortHeaders(SongsListFragment.this);
                    }
                    if (result != null) {
                        SongsListFragment.this.songs.addAll(result);
                    }
                    // The first page builds the adapters and the scroll listener; later pages only
                    // refresh the adapter, so songsAdapter must already exist.
                    if (SongsListFragment.this.lastLoadedPage == 1) {
                        ListView listView = (ListView)SongsListFragment.this.rootView.findViewById(R.id.S8);
                        // The footer is added only while more pages may come and none is attached
                        // yet.
                        if (!(SongsListFragment.this.endReached || SongsListFragment.this.listView == null || SongsListFragment.this.listView.getFooterViewsCount() != 0)) {
                            SongsListFragment.this.listView.addFooterView(SongsListFragment.this.footerView);
                        }
                        // With a threshold of 4, loading starts once at most 4 rows remain below
                        // the visible ones.
                        listView.setOnScrollListener(new InfiniteScrollListener(4));
                        SongsListFragment songsListFragment = SongsListFragment.this;
                        Activity activity = SongsListFragment.this.activity;
                        List<Media> list = SongsListFragment.this.songs;
                        songsListFragment.songsAdapter = new ListViewBinder(activity, list);
                        if (SaavnUtils.isLowBandwidth(SongsListFragment.this.activity)) {
                            SongsListFragment.this.listAdapter = new SongAdapter(SongsListFragment.this.activity, R.id.S8, SongsListFragment.this.songs, false, false);
                        }
                        else {
                            SongsListFragment.this.listAdapter = new SongAdapter(SongsListFragment.this.activity, R.id.S8, SongsListFragment.this.songs, false, true);
                        }
                        SongsListFragment.this.songsAdapter.attachAdapter(listView, SongsListFragment.this.listAdapter);
                    }
                    else {
                        SongsListFragment.this.songsAdapter.adapter.notifyDataSetChanged();
                    }
                    // This runs for every page, so the overlay shown for page 1 and the loading
                    // view are hidden here.
                    SongsListFragment.this.loadingView.setVisibility(View.GONE);
                    ((SaavnActivity)SongsListFragment.this.activity).progressOverlay.hide();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPreExecute() {
            this.mRequestedPage = SongsListFragment.this.page;
            // 0 is View.VISIBLE; the loading view shows for every page, but the overlay only for
            // page 1.
            SongsListFragment.this.loadingView.setVisibility(0);
            super.onPreExecute();
            if (SongsListFragment.this.page == 1) {
                ((SaavnActivity)SongsListFragment.this.activity).showProgressOverlay(SaavnUtils.getStringResource(R.string.stringIdUpperM1));
            }
        }
    }

    public class InfiniteScrollListener implements AbsListView.OnScrollListener {
        public int visibleThreshold;
        /**
         * These start as if a load were running, so the first onScroll that sees any items counts
         * as that load finishing.
         */
        public int previousTotal = 0;
        public boolean loading = true;

        public InfiniteScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // A rise in the item count ends the current load: the total is saved and page moves
            // on, from 1 to 2 once page 1's rows appear.
            if (this.loading && totalItemCount > this.previousTotal) {
                this.loading = false;
                this.previousTotal = totalItemCount;
                SongsListFragment.this.page++;
            }
            // Near the end when the rows below the window fit within the threshold; total 22,
            // visible 8 and first 10 give 14 <= 14, so it triggers.
            if (!this.loading && totalItemCount - visibleItemCount <= firstVisibleItem + this.visibleThreshold) {
                // Once the end is reached, the footer is removed and loading stays false, so every
                // later scroll returns here.
                if (SongsListFragment.this.endReached) {
                    if (SongsListFragment.this.listView != null && SongsListFragment.this.listView.getFooterViewsCount() > 0) {
                        SongsListFragment.this.listView.removeFooterView(SongsListFragment.this.footerView);
                    }
                    return;
                }
                if (SongsListFragment.this.listView != null && SongsListFragment.this.listView.getFooterViewsCount() == 0) {
                    SongsListFragment.this.listView.addFooterView(SongsListFragment.this.footerView);
                }
                String entityId = currentArtist.entityId;
                // With no artist id, or with this page already loaded, no task starts, but loading
                // is still set, so page advances only after the item count grows.
                if (entityId != null && !entityId.contentEquals("") && SongsListFragment.this.page != SongsListFragment.this.lastLoadedPage) {
                    (new SongsLoadTask()).execute(new String[]{SongsListFragment.this.sortOrder});
                }
                this.loading = true;
            }
            else if (SongsListFragment.this.listView != null && SongsListFragment.this.listView.getFooterViewsCount() > 0) {
                // Away from the end, any attached footer is removed.
                SongsListFragment.this.listView.removeFooterView(SongsListFragment.this.footerView);
            }
        }
    }


    public String getHeaderTitle() {
        // Needs a non-null currentArtist; the title is returned without HTML.
        return StringUtils2.stripHtml((currentArtist).title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paging state is reset on each view creation, so a recreated view reloads from page 1
        // into a new list.
        this.songs = new ArrayList<>();
        this.page = 1;
        this.lastLoadedPage = 0;
        this.endReached = false;
        this.activity = getActivity();
        this.rootView = inflater.inflate(R.layout.N0, container, false);
        this.screenName = screenName;
        super.onCreateView(inflater, container, savedInstanceState);
        this.rootView.setPadding(0, ((SaavnActivity)this.activity).getSupportActionBar().getHeight(), 0, 0);
        this.loadingView = this.rootView.findViewById(R.id.s4);
        this.footerView = inflater.inflate(R.layout.G, null);
        this.listView = (ListView)this.rootView.findViewById(R.id.S8);
        // The header row is added here, before onPostExecute attaches any adapter.
        this.listView.addHeaderView(inflater.inflate(R.layout.h, null, false));
        this.emptyView = (RelativeLayout)this.rootView.findViewById(R.id.l6);
        TextView emptyCardHeaderText = (TextView)this.rootView.findViewById(R.id.k6);
        String mSortOrder = this.sortOrder;
        // Without a non-empty entityId no load starts, so the list stays empty and no footer or
        // scroll listener is set.
        if (!(currentArtist == null || currentArtist.entityId == null || currentArtist.entityId.isEmpty())) {

            DebugLog2.info("ArtistSong", "populate");
            (new SongsLoadTask()).execute(new String[]{mSortOrder});
        }
        setHasOptionsMenu(true);
        return this.rootView;
    }

    /**
     * Colors the three sort labels and posts slide runnables for the current sortOrder, then gives
     * each of the three sort controls a click listener holding these views and colors.
     */
    public static void setupSortHeaders(SongsListFragment artistSongFragment) {
        View ALNG = artistSongFragment.rootView.findViewById(R.id.D6);
        View POP = artistSongFragment.rootView.findViewById(R.id.w5);
        View DATE = artistSongFragment.rootView.findViewById(R.id.w1);
        TextView DATETV = (TextView)artistSongFragment.rootView.findViewById(R.id.C6);
        TextView ALNGTV = (TextView)artistSongFragment.rootView.findViewById(R.id.u5);
        TextView POPTV = (TextView)artistSongFragment.rootView.findViewById(R.id.v1);
        RelativeLayout sort_by = (RelativeLayout)artistSongFragment.rootView.findViewById(R.id.B6);
        LogBuilder.appendAndLog(StringBuilderUtil.create("last order "), artistSongFragment.sortOrder, "order_all");
        // Both theme colors are fetched for the dark-mode setting; the first marks the selected
        // label and the second marks the others.
        boolean isDarkMode = ThemeManager.INSTANCE.themeEnabled;
        int activeColorResId = DisplayUtils.getResourceWrapper().getThemeColor(10, isDarkMode);
        int inactiveColorResId = DisplayUtils.getResourceWrapper().getThemeColor(11, isDarkMode);
        if (isDarkMode) {
            DATE.setBackgroundColor(artistSongFragment.activity.getResources().getColor(R.color.k));
            POP.setBackgroundColor(artistSongFragment.activity.getResources().getColor(R.color.k));
            ALNG.setBackgroundColor(artistSongFragment.activity.getResources().getColor(R.color.k));
        }
        // Each branch posts one runnable per view, to run later on the UI thread, and gives one
        // label the active color: DATETV for "popularity", ALNGTV for "name", POPTV otherwise.
        if (artistSongFragment.sortOrder.equals("popularity")) {
            ALNG.post(new SlideOutRunnable4(artistSongFragment, ALNG));
            POP.post(new SlideOutViewRunnable(artistSongFragment, POP));
            DATE.post(new TranslationResetTask(artistSongFragment, DATE));
            DATETV.setTextColor(activeColorResId);
            ALNGTV.setTextColor(inactiveColorResId);
            POPTV.setTextColor(inactiveColorResId);
        } else if (artistSongFragment.sortOrder.equals("name")) {
            ALNG.post(new ViewTranslateRunnable(artistSongFragment, ALNG));
            POP.post(new ViewSlideOutRunnable(artistSongFragment, POP));
            DATE.post(new ViewSlideOutTask(artistSongFragment, DATE));
            DATETV.setTextColor(inactiveColorResId);
            ALNGTV.setTextColor(activeColorResId);
            POPTV.setTextColor(inactiveColorResId);
        } else {
            ALNG.post(new SlideOutRunnable7(artistSongFragment, ALNG));
            POP.post(new ViewTranslateResetTask(artistSongFragment, POP));
            DATE.post(new SlideOutTask(artistSongFragment, DATE));
            DATETV.setTextColor(inactiveColorResId);
            ALNGTV.setTextColor(inactiveColorResId);
            POPTV.setTextColor(activeColorResId);
        }

        sort_by.setOnClickListener(new ArtistSortClickListener(artistSongFragment, ALNG, POP, DATE, ALNGTV, inactiveColorResId, POPTV, DATETV, activeColorResId));
        ((RelativeLayout)artistSongFragment.rootView.findViewById(R.id.t5)).setOnClickListener(new ArtistNameSortClickListener(artistSongFragment, ALNG, POP, DATE, ALNGTV, activeColorResId, DATETV, inactiveColorResId, POPTV));
        ((RelativeLayout)artistSongFragment.rootView.findViewById(R.id.u1)).setOnClickListener(new ArtistDateSortClickListener(artistSongFragment, ALNG, POP, DATE, ALNGTV, activeColorResId, DATETV, inactiveColorResId, POPTV));
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        ActionBar actionBar = ((SaavnActivity)this.activity).getSupportActionBar();
        // With an artist, the title is a string resource, " - " and the artist's name without
        // HTML; otherwise it is a fallback string resource.
        if (currentArtist != null) {
            actionBar.setTitle(SaavnUtils.getStringResource(R.string.stringIdLowerL2) + " - " + StringUtils2.stripHtml((currentArtist).title));
        } else {
            actionBar.setTitle(R.string.stringIdUpperO);
        }
    }

    @Override
    public String getScreenName() {
        return this.screenName;
    }
}
