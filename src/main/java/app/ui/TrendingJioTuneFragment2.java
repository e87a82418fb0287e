/*
 * Shows trending songs as an endless list, loaded page by page over a WebSocket or over REST
 * depending on source, which onCreateView sets to 1, the WebSocket path. TrendingFetchTask fetches
 * a page in the background and passes its result to addSongResults. addSongResults appends rows to
 * the shared songs list, builds the adapter and scroll listener on page 1 and only refreshes it
 * afterwards. A WebSocket fetch only sends a request and returns null, so the task itself adds no
 * rows then. songResultsPageNumber is the page wanted and lastPageNumber the one last requested or
 * received; TrendingEndlessScrollListener advances the first and fetches while the two differ.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ui.PlayerState;
import com.galsavik.digitalsignageTv.R;

public class TrendingJioTuneFragment2 extends BaseFragment {
    /**
     * Kept across view recreation: onCreateView creates it only when null, so a returning view
     * reuses the loaded rows.
     */
    public List<Media> songs;
    public ListView songListView;
    public SongListAdapter songAdapter;
    public View contentView;
    /**
     * 1 selects the WebSocket path and any other value REST; onCreateView sets it to 1 on every
     * view creation.
     */
    public int source = 2;
    public JioTuneViewModel viewModel = new JioTuneViewModel();
    public View footerView;

    public String logTag = "";

    public TrendingJioTuneFragment2() {
    }

    /**
     * Page wanted next; the scroll listener increments it once rows from the awaited page appear.
     */
    public int songResultsPageNumber = 1;
    public int totalResults = 0;
    public int songsPerPage = 10;
    /**
     * Page last requested or received; a REST fetch that fails or comes back empty sets it to page
     * - 1, which reopens the fetch guard.
     */
    public int lastPageNumber = 0;

    public Activity hostActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        source = 1;
        hostActivity = getActivity();
        logTag = "TrendingJioTuneFragment";
        contentView = inflater.inflate(R.layout.trending_jiotunes_screen, container, false);
        super.onCreateView(inflater, container, savedInstanceState);

        contentView.setPadding(0, ((SaavnActivity) hostActivity).getTitleBar().getHeight(), 0, 0);
        footerView = inflater.inflate(R.layout.list_footer, null);
        lastOffset = 0;
        viewModel.listener = new TrendingJioTuneAdapter(this);
        // First creation only; a returning view keeps its songs and counters.
        if (songs == null) {
            songs = new ArrayList<>();
            songs.clear();
            songResultsPageNumber = 1;
            lastPageNumber = 0;
        }

        // On a fresh list 1 != 0, so page 1 is fetched; a page already requested is not fetched
        // again.
        if (songResultsPageNumber != lastPageNumber)
            new TrendingFetchTask().execute(new String[0]);

        setHasOptionsMenu(true);

        TextView heading = (TextView) contentView.findViewById(R.id.trendingJiotuneHeading);
        try {
            // A theming failure is logged and ignored so the screen still builds.
            ThemeManager.INSTANCE.applyThemeRecursive(heading);
        }catch (Exception e){
            e.printStackTrace();
        }

        songListView = (ListView) contentView.findViewById(R.id.jioTuneListView);
        // songAdapter exists only after page 1 arrived, so this branch reattaches the old rows to
        // the new ListView.
        if (songAdapter != null) {
            if (!isLastPage())
                showFooter();
            // The rows already loaded count as seen, so only a page that lands later moves the
            // page number on.
            TrendingEndlessScrollListener scrollListener = new TrendingEndlessScrollListener(4);
            // For example, 20 songs and one footer give 21, so a first onScroll that reports 21
            // rows leaves the page number alone.
            scrollListener.previousTotal = songs.size() + songListView.getFooterViewsCount();
            songListView.setOnScrollListener(scrollListener);
            songListView.setAdapter(songAdapter);
        }
        return contentView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        DebugLog2.info("TrendingJioTuneFragment", "onPrepare option trending, " + menu);
        try {
            ((SaavnActivity) hostActivity).getTitleBar().setTitle("Trending JioTunes");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Clears any menu items, so this screen shows none.
        menu.clear();
        // Resetting the counters only while no songs are loaded means the next arrival of page 1
        // builds the adapter.
        if (songs == null || songs.isEmpty()) {
            songResultsPageNumber = 1;
            lastPageNumber = 0;
        }
        if (songAdapter != null)
            songAdapter.notifyDataSetChanged();
    }

    @Override
    public String getScreenName() {
        return ("trending_jio_tune_screen");
    }

    public class TrendingFetchTask extends AsyncTask {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Set before the background work, so a scroll event during the fetch sees equal
            // counters and starts no second task for the page.
            lastPageNumber = songResultsPageNumber;
            if (songResultsPageNumber == 1) {
                ((SaavnActivity) hostActivity).showProgress(SaavnUtils.getStringResource(R.string.trending_loading));
            }

        }

        @Override
        public Object doInBackground(Object[] params) {
            DebugLog2.info("song", "calling api");
            LogHelper.logWithValue(new StringBuilder().append("songresultpage: ").append(songResultsPageNumber)
                    .append(", lastpagenumber: ").append(lastPageNumber).append(",  numberOfSongsToFetch: "),
                    songsPerPage, "TrendingJioTuneFragment");
            // Captured once, so any rollback below is relative to the page this task began with.
            int page = songResultsPageNumber;
            List<Media> songs = new ArrayList<>();
            try {
                // This is set before the fetch, and set back if the fetch fails, so the scroll
                // guard can ask for the page again.
                lastPageNumber = page;
                // source 1 loads over the websocket, anything else over REST
                if (source == 1) {
                    okhttp3.WebSocket socket = WebSocketManager.getInstance().getSocket();
                    // A request goes out only on a connected socket that is not reconnecting;
                    // otherwise connect is started and the empty list is returned, which
                    // addSongResults only uses to hide the progress.
                    if (WebSocketManager.getInstance().connected && !WebSocketManager.getInstance().reconnecting) {
                        HashMap<String, String> socketEventStatusTrackingMap = new HashMap<String, String>();
                        DebugLog2.info("TrendingJioTuneFragment", "websocket trendingJioTune fetchJioTuneData is called created");
                        ApiClient.sendMoreTrendingSongsRequest(hostActivity, songResultsPageNumber, socket, "TrendingJioTuneFragment", socketEventStatusTrackingMap);
                        // null makes addSongResults add nothing and leave the progress indicator
                        // showing.
                        songs = null;
                    } else {
                        DebugLog2.info("TrendingJioTuneFragment", "websocket trendingJioTune fetchJioTuneData is called createsocket");
                        WebSocketManager.getInstance().connect();
                    }
                } else {
                    String getMoreTrendingSongs = ApiClient.getMoreTrendingSongs(hostActivity, page);
                    songs = parseSongs(getMoreTrendingSongs);
                    // For example, an empty page 4 sets lastPageNumber to 3, so the scroll guard
                    // may ask for page 4 again.
                    if (songs.isEmpty())
                        lastPageNumber = page - 1;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // An exception on either path rolls back the same way, and the empty list is
                // returned.
                lastPageNumber = page - 1;
            }

            return songs;
        }

        @Override
        public void onPostExecute(Object o) {
            List<Media> songs = (List<Media>) o;
            super.onPostExecute(songs);
            // Runs for null and empty results too; addSongResults decides what is kept.
            addSongResults(songs);
            // The ping timer is started after every fetch, whichever path it used.
            WebSocketManager.getInstance().startPingTimer();

        }
    }


    /**
     * Null or empty lists are not added, so the check below for size 0 can never pass and the
     * footer is not removed here. Null means the page is still to come over the websocket.
     */
    public void addSongResults(List<Media> songs) {
        if (null != songs && !songs.isEmpty()) {
            // Rows that reach a detached fragment are dropped, but the progress is still hidden
            // below.
            if (isActive) {
                // An arrival confirms the wanted page as the last one received.
                lastPageNumber = songResultsPageNumber;
                LogHelper.logWithValue(new StringBuilder().append("lastSongResultPageNumber : ").append(lastPageNumber)
                        .append(" songResultsPageNumber ").append(songResultsPageNumber).append("songssize, "),
                        !songs.isEmpty() ? songs.size() : 0, "order_all");
                this.songs.addAll(songs);
                DebugLog2.info("TrendingJioTuneFragment", "jioTuneObjects, " + this.songs.size());
                // Page 1 creates the adapter over this.songs; later pages only notify it, so page
                // 1 must have been added first.
                if (lastPageNumber == 1) {
                    // set up infinite scroll
                    if (!isLastPage()) {
                        showFooter();
                    }
                    LogHelper.logWithValue(new StringBuilder().append("lastSongResultPageNumber : 1 "), lastPageNumber, "order_all");
                    // A fresh listener starts with loading true and previousTotal 0, so the growth
                    // from page 1 moves the page number to 2.
                    songListView.setOnScrollListener(new TrendingEndlessScrollListener(4));
                    boolean isLowBandwidth  = SaavnUtils.isLowBandwidth(hostActivity);
                    // Low bandwidth passes false as the last constructor argument and otherwise
                    // true; all other arguments are the same.
                    songAdapter = isLowBandwidth ? new SongListAdapter(hostActivity, R.id.jioTuneListView, this.songs, false, false) : new SongListAdapter(hostActivity, R.id.jioTuneListView, this.songs, false, true);
                    songListView.setAdapter(songAdapter);

                } else {
                    songAdapter.notifyDataSetChanged();
                }
                if (songs.size() == 0) {
                    if (songListView != null && songListView.getFooterViewsCount() > 0)
                        songListView.removeFooterView(footerView);
                }
            }
        }
        // An answer hides the spinner, also when it is empty or failed or the screen has gone.
        if (null != songs)
            ((SaavnActivity) hostActivity).progressHandler.hide();
    }

    /**
     * Stores total in totalResults and turns each entry of results into a Media. A missing total
     * leaves totalResults at 0, and a missing results array throws inside the try, giving an empty
     * list. A failure part way through returns the songs parsed so far.
     */
    public List<Media> parseSongs(String getMoreTrendingSongs) {
        List<Media> songs = new ArrayList<>();
        try {
            JSONObject jObject = new JSONObject(getMoreTrendingSongs);
            DebugLog2.info("TrendingJioTuneFragment", "socket response, " + getMoreTrendingSongs);
            JSONArray results = jObject.optJSONArray("results");
            totalResults = jObject.optInt("total");
            for (int i = 0, length = results.length(); i < length; i++) {
                Media song = Media.fromJsonString(results.get(i).toString(), true);
                songs.add(song);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return songs;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onStop() {
        super.onStop();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog2.info("TrendingJioTuneFragment", "hidden trending, " + hidden);
    }

    /**
     * Set true when the activity is created and false on detach; addSongResults checks it.
     */
    public Boolean isActive = Boolean.TRUE;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isActive = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDetach() {
        super.onDetach();
        isActive = false;
    }

    /**
     * True once lastPageNumber reaches the total divided by 10 and rounded up: 25 results give 3
     * pages, so it turns true at page 3. While totalResults is 0 the page count is 0, so it is
     * true from the start.
     */
    public final boolean isLastPage() {
        DebugLog2.info("TrendingJioTuneFragment", "totalResult, " + totalResults);
        LogHelper.logWithValue(new StringBuilder().append("Math.ceil,").append(Math.ceil((float) totalResults / (float) 10))
                .append("totalResult, ").append(totalResults).append("lastSongResultPageNum, "), lastPageNumber,
                "TrendingJioTuneFragment");
        return lastPageNumber >= Math.ceil((float) totalResults / (float) 10);

    }

    public void showFooter() {
        if (songListView != null) {
            DebugLog2.info("TrendingJioTuneFragment", "footerCount," + songListView.getFooterViewsCount());
            // The footer is added only when none exists, but its progress bar is made visible on
            // every call.
            if (songListView.getFooterViewsCount() == 0)
                songListView.addFooterView(footerView);
            DebugLog2.info("TrendingJioTuneFragment", "footerCount bottom," + songListView.getFooterViewsCount());
            footerView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        }
    }


    public class TrendingEndlessScrollListener implements AbsListView.OnScrollListener {
        public int visibleThreshold = 0;
        /**
         * Row count, footer included, at the last growth.
         */
        public int previousTotal = 0;
        /**
         * True while a page is awaited; it starts true so the first growth advances the page
         * number.
         */
        public boolean loading = true;

        @Override
        public void onScrollStateChanged(AbsListView arg0, int arg1) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {

            DebugLog2.info("TrendingJioTuneFragment", "firstVisibleItem, " + firstVisibleItem + "visibleItemCount, " + visibleItemCount + "totalItemCount, " + totalItemCount);
            LogHelper.logWithValue(new StringBuilder().append("endless loading, ").append(loading).append(" firstVisibleItem, ")
                    .append(firstVisibleItem).append(" visibleItemCount, ").append(visibleItemCount).append(" total, ")
                    .append(totalItemCount).append("perviousTotal"), previousTotal, "TrendingJioTuneFragment");
            if (loading) {
                // For example, 10 songs plus the footer make 11 > 0, so the page number goes from
                // 1 to 2.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    songResultsPageNumber++;
                }
            }
            // The second test lets a rolled-back fetch through while loading is still true. If
            // page 3 is requested and REST fails, lastPageNumber drops to 2, and the next scroll
            // near the end fetches page 3 again.
            if ((!loading || songResultsPageNumber != lastPageNumber) && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                DebugLog2.info("TrendingJioTuneFragment", "firstVisibleItem isLastPage, " + isLastPage());

                // At the last page the footer is removed and loading is left as it is.
                if (isLastPage()) {
                    if (songListView != null && songListView.getFooterViewsCount() > 0) {
                        songListView.removeFooterView(footerView);
                    }
                } else {
                    showFooter();
                    if (songResultsPageNumber != lastPageNumber) {
                        new TrendingFetchTask().execute(new String[0]);
                    }
                    // Set even when no task started, so the guard waits for growth or a rollback.
                    loading = true;
                }
            }
        }

        public TrendingEndlessScrollListener(int visibleThreashold) {
            this.visibleThreshold = visibleThreashold;
        }
    }

    public double lastOffset;

}
