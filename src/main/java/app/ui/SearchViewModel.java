/*
 * Search section list that runs queries on AsyncTasks and keeps static state for analytics. In
 * mode 1, the default, a query is sent as an autocomplete request over the socket when it is
 * connected; otherwise it is saved in currentQuery and a connection is started, and either way the
 * task returns an empty list. In other modes the previous task is cancelled, and the query is
 * fetched over HTTP and parsed into section items. sendSearchAnalytics reports the last query and
 * result position, then resets the search type to text.
 */
package app.ui;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.ui.PlayerState;
import app.deeplink.JioSaavnSdk;

public class SearchViewModel extends FeedSectionList {

    public HashMap<String, List<SectionItem>> searchCache;
    public AsyncTask<String, Void, List<SectionItem>> searchTask;
    /**
     * Set only in mode 1, when the socket was not ready to send the query.
     */
    public String currentQuery = null;
    /**
     * Read by LocalSearchTask in the background; set by setQuery together with lastQuery.
     */
    public String pendingQuery = "";
    public String searchId = "";
    public int searchMode = 1;
    public boolean searchEnabled = false;
    public static String lastQuery = "";
    public static double lastRank;
    public static String lastSource = "";
    public static double latitude;
    public static double longitude;
    public static String searchTypeTag;


    public SearchViewModel() {
        super("search.getDetails");
        // Sets the static type tag so analytics strings end in a search type rather than null.
        setSearchType(false);
    }

    /**
     * Runs the search for the given query. In mode 1 the request goes over the socket connection,
     * otherwise the response json is parsed into section items.
     *
     * @param query the search text
     * @return the parsed items, empty when nothing was parsed
     */
    public List loadSearchResults(String query) {
        // Stays empty for null or empty queries and in mode 1; on an exception the error is logged
        // and the empty list returned.
        List<SectionItem> searchResults = new ArrayList<SectionItem>();
        try {
            if (query != null && !query.equals("")) {
                if (searchMode == 1) {
                    WebSocketManager socketManager = WebSocketManager.getInstance();
                    JioSaavnSdk.getNonUiAppContext();
                    okhttp3.WebSocket ps = socketManager.getSocket();
                    if (WebSocketManager.getInstance().connected && !WebSocketManager.getInstance().reconnecting) {
                        HashMap<String, String> extraParams = new HashMap<String, String>();
                        ApiClient.sendAutocompleteRequest(JioSaavnSdk.getNonUiAppContext(), query, ps, "SearchFragment", extraParams);
                    } else {
                        currentQuery = query;
                        WebSocketManager.getInstance().connect();
                    }
                } else {
                    // Blocking network call; here it is reached only from the tasks'
                    // doInBackground.
                    JSONObject detailsJson = new JSONObject(ApiClient.autocompleteQuery(JioSaavnSdk.getNonUiAppContext(), query));
                    searchResults = request.parseModules(detailsJson, headerItem);
                }
            } else {
                searchResults = new ArrayList<SectionItem>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return searchResults;
    }

    public static void sendSearchAnalytics(String screen, String screenName, String id, int rank) {
        //analytics
        if (!lastQuery.contains(";")) {
            if (!screenName.equals("")){
                StatsTracker.sendEvent(JioSaavnSdk.getNonUiAppContext(), screen, null, "sq:" + lastQuery + ";" + screenName + ":" + id + ";result_position:" + rank + searchTypeTag);
            }else {
                StatsTracker.sendEvent(JioSaavnSdk.getNonUiAppContext(), screen, null, "sq:" + lastQuery + ";result_position:" + rank + searchTypeTag);
            }
        }
        setSearchType(false);
    }

    public static void setSearchType(boolean isVoice) {
        searchTypeTag = (isVoice) ? ";search_type:voice" : ";search_type:text";
    }

    public class RemoteSearchTask extends AsyncTask<String, Void, List<SectionItem>> {
        public String query;

        public RemoteSearchTask(String queryString) {
            query = queryString;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public List<SectionItem> doInBackground(String... arg0) {
            // Searches the query given to the constructor; arguments to execute are ignored, and
            // lastQuery is not updated.
            return loadSearchResults(query);
        }

        @Override
        public void onPostExecute(List<SectionItem> result) {
            super.onPostExecute(result);
        }
    }

    public class LocalSearchTask extends AsyncTask<String, Void, List<SectionItem>> {
        public LocalSearchTask(String queryString) {
            super();
            // Stores the query in the outer pendingQuery and lastQuery when the task is created;
            // doInBackground reads pendingQuery later.
            setQuery(queryString);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public List<SectionItem> doInBackground(String... params) {
            return loadSearchResults(pendingQuery);
        }

        @Override
        public void onPostExecute(List<SectionItem> result) {
            super.onPostExecute(result);
            // Starts the socket ping timer once a local search finishes.
            WebSocketManager.getInstance().startPingTimer();
        }
    }

    public void search(String query) {
        if (searchMode == 1) {
            // Mode 1 does not cancel a running task before starting a new one.
            searchTask = new LocalSearchTask(query);
            searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            cancelSearch();
            searchTask = new RemoteSearchTask(query);
            searchTask.execute(query);
        }
    }

    public void setQuery(String query) {
        pendingQuery = query;
        lastQuery = query;
    }

    public void cancelSearch() {
        if ((searchTask != null) && (searchTask.getStatus() != AsyncTask.Status.FINISHED)) {
            searchTask.cancel(true);
        }
    }
}
