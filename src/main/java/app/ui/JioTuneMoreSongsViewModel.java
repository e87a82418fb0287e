/*
 * Shows a paged list of songs for one query. onCreateView sets up the heading and the list, asks
 * for page 1 when nothing is loaded yet, and a scroll listener asks for the next page once the
 * last row is visible. requestPage sends the request from a new thread through the shared socket,
 * or starts a reconnect and rolls the page counter back. Replies are appended by setResults, which
 * refreshes the adapter.
 */
package app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import com.galsavik.digitalsignageTv.R;

/**
 * The caller-tune page's "all songs" list for one query (key): pages of songs come over the web
 * socket, tagged with this screen's name, and WebSocketManager hands each reply to setResults.
 */
public class JioTuneMoreSongsViewModel extends BaseFragment {
    public static JioTuneMoreSongsViewModel instance;
    public String key = "";
    public String screenName = "";
    public Boolean showHeader = Boolean.FALSE;
    /**
     * The params of the action that opened the list.
     */
    public String source = "";
    /**
     * Time of the last reply applied; older replies are dropped.
     */
    public double requestTime = 0;
    public int total = 0;
    public int page = 0;
    public final ArrayList<Media> songs = new ArrayList<>();
    public SongListAdapter adapter;

    public static JioTuneMoreSongsViewModel getInstance() {
        return instance;
    }

    /**
     * The name the socket replies for this screen carry.
     */
    public String getRequestName() {
        return "JioTuneMoreSongsFragment";
    }

    @Override
    public String getScreenName() {
        return screenName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.trending_jiotunes_screen, container, false);
        TextView heading = rootView.findViewById(R.id.trendingJiotuneHeading);
        heading.setText(StringUtils2.stripHtml(key));
        heading.setVisibility(showHeader ? View.VISIBLE : View.GONE);
        ListView listView = rootView.findViewById(R.id.jioTuneListView);
        // The adapter is given the same songs list that setResults appends to, so
        // notifyDataSetChanged is enough to show new rows.
        adapter = new SongListAdapter(getActivity(), R.id.jioTuneListView, songs, false, true);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisible, int visibleCount, int totalCount) {
                // Pages hold 20 songs, and page is raised before the reply arrives. For example,
                // with 40 songs, total 55 and page 2, reaching the end requests page 3. While it
                // is pending, 40 >= 60 fails, so repeated scroll callbacks send nothing more. A
                // short page stops paging the same way.
                if (totalCount > 0 && firstVisible + visibleCount >= totalCount && songs.size() < total && songs.size() >= page * 20) {
                    requestPage(page + 1);
                }
            }
        });
        // When the view is rebuilt with songs already held in the field, they are shown again
        // without a new request.
        if (songs.isEmpty()) {
            requestPage(1);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public final void requestPage(final int pageNumber) {
        // The counter is set on the caller's thread before the worker starts, so the scroll check
        // sees the new page at once.
        page = pageNumber;
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebSocketManager manager = WebSocketManager.getInstance();
                okhttp3.WebSocket socket = manager.getSocket();
                if (manager.connected && !manager.reconnecting) {
                    ApiClient.sendMoreSongsRequest(getActivity(), key, pageNumber, socket, getRequestName(), null);
                    manager.startPingTimer();
                } else {
                    // The rollback applies only if no newer call changed page meanwhile. For
                    // example, a failed page 3 returns the counter to 2, so scrolling can ask for
                    // page 3 again.
                    if (page == pageNumber) {
                        page = pageNumber - 1;
                    }
                    manager.connect();
                }
            }
        }).start();
    }

    /**
     * Results are appended with no page or duplicate check. Before onCreateView the adapter is
     * null, and the songs are kept for the list built later.
     */
    public void setResults(ArrayList<Media> results) {
        songs.addAll(results);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
