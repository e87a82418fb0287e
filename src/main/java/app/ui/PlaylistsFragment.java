/*
 * Lists the playlists of the channel held in the static channelInfo as a two-column grid, loaded
 * one page at a time. onCreateView resets the paging fields and starts the first PlaylistLoadTask.
 * That task fetches one page off the main thread and, in onPostExecute, either builds the adapter
 * or appends to the playlists list. EndlessScrollListener advances page once the grid grows,
 * starts the next task as the user nears the end, and stops once an empty page sets endReached.
 * channelInfo must be set before the view is created, because the task, the click handler and the
 * menu title all read it.
 */
package app.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import com.galsavik.digitalsignageTv.R;

public class PlaylistsFragment extends BaseFragment {
    public String screenName = "playlists_list_screen";
    /**
     * Static, so every instance of this fragment shares one value. A null channel or an empty
     * channelId makes each load return an empty list.
     */
    public static Channel channelInfo;
    public GridView gridView;
    public int itemWidth;
    /**
     * Null until the first successful page arrives; onPostExecute uses that null to choose between
     * building the adapter and appending.
     */
    public List<Playlist> playlists = null;
    public AlbumGridAdapter adapter;
    public boolean endReached = false;
    /**
     * page is the page the next load asks for, and lastLoadedPage is the value page had when a
     * load last finished. The scroll listener starts a task only while the two differ.
     */
    public int page = 1;
    public int lastLoadedPage = 0;
    private EndlessScrollListener scrollListener;

    public PlaylistsFragment() {
    }

    public boolean isBrandChannel() {
        if (channelInfo != null) {
            return channelInfo.label.equals("brand");
        }
        return false;
    }

    /**
     * Stores the flag on the given fragment and returns the value just stored.
     */
    public static boolean setEndReached(PlaylistsFragment fragment, boolean endReached) {
        fragment.endReached = endReached;
        return fragment.endReached;
    }

    @Override
    public String getScreenName() {
        return this.screenName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.activity = this.getActivity();
        this.rootView = inflater.inflate(R.layout.playlistsLayout, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        this.gridView = (GridView) this.rootView.findViewById(R.id.gridView);
        // Paging state is reset before the first load, so a rebuilt view starts over at page 1 and
        // gets a new adapter.
        this.playlists = null;
        this.page = 1;
        this.lastLoadedPage = 0;
        this.endReached = false;
        (this.new PlaylistLoadTask()).execute(new String[0]);
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so spacing is 16dp in pixels. The width leaves
        // three gaps: left padding, between the columns and right padding. On a 1080px screen at
        // density 3, spacing is 48 and each item is (1080 - 144) / 2 = 468px. Stretch mode 0 is
        // NO_STRETCH, so the columns keep that width.
        float spacing = TypedValue.applyDimension(1, 16.0F, this.getResources().getDisplayMetrics());
        this.itemWidth = (int) (((float) DisplayUtils.getDisplaySize(this.activity).x - 3.0F * spacing) / 2.0F);
        this.gridView.setNumColumns(2);
        this.gridView.setColumnWidth(this.itemWidth);
        this.gridView.setStretchMode(0);
        if (DisplayUtils.isSmallScreen()) {
            this.gridView.setPadding(5, 5, 5, 5);
        } else {
            this.gridView.setPadding((int) spacing, (int) spacing, (int) spacing, (int) spacing);
        }

        this.gridView.setHorizontalSpacing((int) spacing);
        this.gridView.setVerticalSpacing((int) spacing);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AnalyticsEvent event;
                // Clicks at positions at or beyond the loaded list size are ignored.
                if (position < PlaylistsFragment.this.playlists.size()) {
                    StatsTracker.sendEvent(PlaylistsFragment.this.activity, "android:channels_all_playlists:playlist:click;", (String) null, StringBuilderUtil.create(";p:").append(PlaylistsFragment.this.playlists.get(position).playlistId).append(";chid:").append(PlaylistsFragment.channelInfo.channelId).toString());
                    (event = new AnalyticsEvent()).setEntity(StringUtils2.stripHtml(PlaylistsFragment.this.playlists.get(position).title), PlaylistsFragment.this.playlists.get(position).playlistId, "playlist", "" + position, PlaylistsFragment.this.playlists.get(position));
                    SaavnUtils.openPlaylist(PlaylistsFragment.this.playlists.get(position), false, false, event);
                }

            }
        });

        // The threshold of 4 means the next page is requested once 4 or fewer items remain below
        // the visible ones.
        this.scrollListener = new EndlessScrollListener(4);
        this.gridView.setOnScrollListener(this.scrollListener);
        this.setHasOptionsMenu(true);

        return this.rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        SaavnActivity hostActivity = (SaavnActivity) this.activity;
        hostActivity.Y().setTitle(channelInfo.name + "  Playlists");
    }

    public class PlaylistLoadTask extends AsyncTask<String, Void, List<Playlist>> {
        @Override
        public List<Playlist> doInBackground(String... params) {
            ArrayList<Playlist> list = new ArrayList<>();
            // With no channel id there is nothing to fetch. The empty list reaches onPostExecute
            // and marks the end of paging.
            if (channelInfo == null || channelInfo.channelId == null || channelInfo.channelId.isEmpty()) {
                return list;
            }

            DebugLog2.info("channel", "Loading for page " + page + "2");
            Activity activity = PlaylistsFragment.this.activity;
            String channelId = channelInfo.channelId;
            // page is read once when the task runs, so a later change by the scroll listener does
            // not alter this request.
            int currentPage = page;
            // channel.getDetails request for this channel's playlists, 4 per page
            HashMap query = MapUtils2.of("__call", "channel.getDetails", "entity_type", "playlists");
            query.put("p", ParamUtils.addParamAndSuffix(query, "n", ParamUtils.addParamAndSuffix(query, "channel_id", channelId, 4, ""), currentPage, ""));
            try {
                String response = ApiClient.fetchApiResponse(activity, query, false);
                // A null or empty response gives an empty list, which onPostExecute treats as the
                // last page. A response without a data field makes optString return an empty
                // string, and parsing that as a JSONArray throws, so the task returns null.
                if (response != null && !response.isEmpty()) {
                    JSONObject object = new JSONObject(response);
                    JSONArray array = new JSONArray(object.optString("data"));
                    for (int i = 0; i < array.length(); i++) {
                        Playlist playlist = ApiClient.parsePlaylistSummary(array.optJSONObject(i), Boolean.FALSE);
                        playlist.channelId = channelId;
                        if (!channelId.isEmpty()) {
                            playlist.updateSongs();
                        }
                        list.add(playlist);
                    }
                }
                return list;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(List<Playlist> playlists) {
            super.onPostExecute(playlists);
            // A failed request leaves the page unloaded so a later scroll asks for it again.
            if (playlists == null) {
                // Clearing loading lets the listener's next onScroll test the threshold again.
                // lastLoadedPage is left unchanged, so page still differs from it and the same
                // page is requested again.
                PlaylistsFragment.this.scrollListener.loading = false;
                return;
            }
            // The first batch becomes the fragment's list and gets a new two-column adapter sized
            // by itemWidth. Later batches are appended to that list, and the adapter is notified.
            if (PlaylistsFragment.this.playlists == null) {
                PlaylistsFragment.this.playlists = playlists;
                PlaylistsFragment.this.adapter = new AlbumGridAdapter(PlaylistsFragment.this.activity, PlaylistsFragment.this.playlists, PlaylistsFragment.this.itemWidth, 2);
                PlaylistsFragment.this.adapter.allLoaded = false;
                PlaylistsFragment.this.gridView.setAdapter(PlaylistsFragment.this.adapter);
            } else {
                PlaylistsFragment.this.playlists.addAll(playlists);
                PlaylistsFragment.this.adapter.notifyDataSetChanged();
            }

            // Records page as it stands when the results arrive, which is the value the scroll
            // listener compares against.
            lastLoadedPage = page;
            // An empty page ends paging and sets allLoaded on the adapter.
            if (playlists.size() == 0) {
                PlaylistsFragment.setEndReached(PlaylistsFragment.this, true);
            }

            if (PlaylistsFragment.this.endReached) {
                PlaylistsFragment.this.adapter.allLoaded = true;
            }

        }
    }

    /**
     * loading starts true because onCreateView has already started the first task. prevTotal holds
     * the item count at which the last load was taken as finished.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {
        public int prevTotal = 0;
        public boolean loading = true;
        public int visibleThreshold;

        public EndlessScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // A total above prevTotal means the pending page has arrived, so the next page number
            // is chosen. After a first page of 4 items, 4 > 0 sets prevTotal to 4 and page to 2.
            if (this.loading && totalItemCount > this.prevTotal) {
                this.loading = false;
                this.prevTotal = totalItemCount;
                PlaylistsFragment.this.page++;
            }

            // Near the end means total minus visible is at most the first visible position plus
            // the threshold. With 4 items all visible, 4 - 4 = 0 <= 0 + 4, so page 2 is requested
            // because it differs from lastLoadedPage 1.
            if (!this.loading && totalItemCount - visibleItemCount <= firstVisibleItem + this.visibleThreshold && !PlaylistsFragment.this.endReached) {
                if (PlaylistsFragment.this.page != PlaylistsFragment.this.lastLoadedPage) {
                    (PlaylistsFragment.this.new PlaylistLoadTask()).execute(new String[0]);
                }

                // loading is set even when no task starts, so nothing more is requested until the
                // item count grows.
                this.loading = true;
            }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }
}
