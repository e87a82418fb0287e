/*
 * Supplies a section list for a tune page from a backend call named jiotunepage.getHomepageData
 * and from search responses. fetchJioTunes and searchJioTunes start a background task, but only
 * when loadMode is 1. If the shared WebSocket is ready, the task sends a page or autocomplete
 * request over it. Otherwise it stores the query in pendingSearchQuery and starts a connect.
 * applyHomepageData and applySearchResult take JSON responses, rebuild items, number sections from
 * 1, cache the list and notify listener with an ItemHolder. HomepageFetchTask fetches the homepage
 * over HTTP with the user's URL-encoded msisdn. The static query and time fields are shared across
 * instances and decide whether a search response is applied.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class JioTuneViewModel extends FeedSectionList {
    /**
     * Static, so every instance and task sees the newest query set through setSearchQuery.
     */
    public static String currentQuery = "";
    /**
     * Compared with lastAppliedTime in applySearchResult, which drops a response whose request
     * time is older than the last one applied.
     */
    public static double currentRequestTime;
    public static String lastQuery = "";
    public static double lastAppliedTime;
    public static double lastLoadTime;
    /**
     * Starts empty. An empty key makes applySearchResult return early, and a non-blank key must
     * equal lastQuery for a result to be applied.
     */
    public String activeQueryKey;
    /**
     * A task can be started by fetchJioTunes and searchJioTunes only while this is 1. Inside the
     * tasks, 1 selects the socket path and any other value selects a direct JSON fetch.
     */
    public int loadMode;

    /**
     * The last task started by either fetch or search; cancelRunningTask and applySearchResult
     * inspect it.
     */
    public AsyncTask<String, Void, List<SectionItem>> runningTask;

    /**
     * Search results keyed by the searchQuery they were applied for.
     */
    public HashMap<String, List<SectionItem>> searchCache = new HashMap<>();
    /**
     * Holds the homepage sections under the key jioData.
     */
    public HashMap<String, List<SectionItem>> dataCache = new HashMap<>();

    /**
     * The query held back when a task found the socket not connected or reconnecting. In that case
     * the task only starts a connect.
     */
    public String pendingSearchQuery = null;

    public String searchQuery = "";

    public JioTuneViewModel() {
        // The call name given to the superclass matches the __call parameter that
        // HomepageFetchTask sends.
        super("jiotunepage.getHomepageData");
        this.activeQueryKey = "";
        searchQuery = "";
        this.loadMode = 1;
    }

    public void fetchJioTunes(String query) {
        if (this.loadMode == 1) {
            this.runningTask = new JioTuneLoadTask(query);
            // Below API 11, execute() is used. From 11 on, THREAD_POOL_EXECUTOR lets the task run
            // in parallel with other tasks instead of queuing on the serial executor.
            if (SaavnUtils.sdkVersion < 11) {
                this.runningTask.execute(new String[0]);
            } else {
                this.runningTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        }
    }

    public void cancelRunningTask() {
        // Finished tasks are left alone, and cancel(true) may interrupt doInBackground while it
        // runs.
        if (this.runningTask != null && this.runningTask.getStatus() != AsyncTask.Status.FINISHED) {
            this.runningTask.cancel(true);
        }
    }

    public void searchJioTunes(String query) {
        if (this.loadMode == 1) {
            this.runningTask = new JioTuneSearchTask(query);
            if (SaavnUtils.sdkVersion < 11) {
                this.runningTask.execute(new String[0]);
            } else {
                this.runningTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        }
    }

    public class JioTuneLoadTask extends AsyncTask<String, Void, List<SectionItem>> {

        /**
         * The query is stored on the outer instance and the static fields at construction, so
         * doInBackground reads searchQuery and ignores params, which callers pass empty.
         */
        public JioTuneLoadTask(String query) {
            setSearchQuery(query);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public List<SectionItem> doInBackground(String... params) {
            String query = searchQuery;
            List<SectionItem> fs = new ArrayList<>();
            try {
                // A null or empty query yields an empty list, which onPostExecute then installs as
                // items.
                if (query != null && !query.equals("")) {
                    if (loadMode == 1) {
                        WebSocketManager manager = WebSocketManager.getInstance();
                        JioSaavnSdk.getAppContext();
                        okhttp3.WebSocket socket = manager.getSocket();
                        // Only a connected socket that is not reconnecting gets the request. On
                        // this path fs stays empty, because no response is read here.
                        if (WebSocketManager.getInstance().connected && !WebSocketManager.getInstance().reconnecting) {
                            HashMap<String, String> parameters = new HashMap<String, String>();
                            ApiClient.sendJioTunePageRequest(JioSaavnSdk.getAppContext(), query, socket, "JioTunePageFragment", parameters);
                        } else {
                            pendingSearchQuery = query;
                            WebSocketManager.getInstance().connect();
                        }
                    } else {
                        // This path fetches and parses the page synchronously on the background
                        // thread.
                        String json = ApiClient.getJioTunePageJson(JioSaavnSdk.getAppContext(), query);
                        JSONObject data = new JSONObject(json);
                        fs = request.parseModules(data, headerItem);
                    }
                }
                else {
                    fs = new ArrayList<>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fs;
        }

        @Override
        public void onPostExecute(List<SectionItem> items) {
            super.onPostExecute(items);
            // Runs on the main thread: replaces items with the task's list, then starts the socket
            // ping timer.
            JioTuneViewModel.this.items = items;
            WebSocketManager.getInstance().startPingTimer();
        }
    }

    public class JioTuneSearchTask extends AsyncTask<String, Void, List<SectionItem>> {

        /**
         * Same flow as JioTuneLoadTask, except that the socket request is an autocomplete call
         * tagged for the search fragment.
         */
        public JioTuneSearchTask(String query) {
            setSearchQuery(query);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public List<SectionItem> doInBackground(String... params) {
            String query = searchQuery;
            List<SectionItem> fs = new ArrayList<>();
            try {
                if (query != null && !query.equals("")) {
                    if (loadMode == 1) {
                        WebSocketManager manager = WebSocketManager.getInstance();
                        JioSaavnSdk.getAppContext();
                        okhttp3.WebSocket socket = manager.getSocket();
                        if (WebSocketManager.getInstance().connected && !WebSocketManager.getInstance().reconnecting) {
                            HashMap<String, String> parameters = new HashMap<String, String>();
                            ApiClient.sendAutocompleteRequest(JioSaavnSdk.getAppContext(), query, socket, "JioTuneSearchFragment", parameters);
                        } else {
                            pendingSearchQuery = query;
                            WebSocketManager.getInstance().connect();
                        }
                    } else {
                        String json = ApiClient.getJioTunePageJson(JioSaavnSdk.getAppContext(), query);
                        JSONObject data = new JSONObject(json);
                        fs = request.parseModules(data, headerItem);
                    }
                }
                else {
                    fs = new ArrayList<>();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return fs;
        }

        @Override
        public void onPostExecute(List<SectionItem> items) {
            super.onPostExecute(items);
            JioTuneViewModel.this.items = items;
            WebSocketManager.getInstance().startPingTimer();
        }
    }

    /**
     * Appends one TrendingJioTunes section built from the trending_jiotunes array of the stored
     * pendingData, if that array is present. items is returned either way, and each call appends
     * another section.
     */
    public List<SectionItem> addTrendingJioTunes() {
        if (ApiClient.pendingData != null) {
            if (ApiClient.pendingData.has("trending_jiotunes")) {
                try {
                    JSONArray jstrending = ApiClient.pendingData.getJSONArray("trending_jiotunes");
                    List<MediaEntity> trendingJioTunes = request.parseMiniObjects(jstrending);
                    SectionItem section = new SectionItem("TrendingJioTunes", SectionItem.SectionType.CELLS_STANDARD, trendingJioTunes, 0);
                    items.add(section);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return items;
    }

    /**
     * Writes the instance query and both static query fields, so lastQuery matches the newest
     * task's query.
     */
    public void setSearchQuery(String query) {
        this.searchQuery = query;
        lastQuery = query;
        currentQuery = query;
    }

    /**
     * Fetches homepage data over HTTP rather than the socket, and hands a non-null result to
     * applyHomepageData.
     */
    public class HomepageFetchTask extends AsyncTask<Void, Void, JSONObject> {
        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public JSONObject doInBackground(Void... params) {
            Context context = JioSaavnSdk.getAppContext();
            DebugLog2.info("APICALL", "jiotunepage.getHomepageData called");
            HashMap<String, String> parameters = new HashMap<String, String>();
            AccountInfo user = JioTuneCacheManager.getInstance().user;
            // A missing user or a null decrypted phone leaves msisdn empty, and it is still sent
            // as a parameter.
            String msisdn = "";
            if (user != null) {
                String userMsisdn = user.decryptPhone();
                if (userMsisdn != null) {
                    msisdn = userMsisdn;
                }
            }
            try {
                // Encoding keeps reserved characters intact in the request; for example, '+'
                // becomes "%2B".
                msisdn = URLEncoder.encode(msisdn, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            parameters.put("msisdn", msisdn);
            parameters.put("__call", "jiotunepage.getHomepageData");
            JSONObject json = null;
            try {
                // Any network or parse failure leaves json null, and onPostExecute then skips
                // applying it.
                json = new JSONObject(ApiClient.executeApiCall(context, parameters, 1, false));
                DebugLog2.info("jiosaavnsdk.h3", "jioTune Page Data, " + json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return json;
        }

        @Override
        public void onPostExecute(JSONObject json) {
            super.onPostExecute(json);
            if (json != null) {
                applyHomepageData(json);
                WebSocketManager.getInstance().startPingTimer();
            }
        }
    }

    /**
     * Reparses the stored pendingData and drops sections with no entries. i steps back after each
     * removal so the section that shifted into slot i is checked too. For example, sizes [2,0,0,3]
     * leave [2,3].
     */
    public List<SectionItem> getJioTuneSections() {
        if (ApiClient.pendingData != null) {
            items.clear();
            items = request.parseModules(ApiClient.pendingData, null);

            for (int i = 0; i < items.size(); ++i) {
                if (items.get(i).items != null && !items.get(i).items.isEmpty()) {
                    items.get(i).renderer = this;
                } else {
                    items.remove(items.get(i));
                    --i;
                }
            }
        }
        return items;
    }

    /**
     * Stores the raw response as pendingData for later getJioTuneSections and addTrendingJioTunes
     * calls, then keeps only sections that have entries or are pinned.
     */
    public void applyHomepageData(JSONObject json) {
        ApiClient.pendingData = json;
        List<SectionItem> sections = request.parseModules(json, null);
        DebugLog2.info("JioTuneViewModel", "jiotune data is " + json);
        DebugLog2.info("JioTuneViewModel", "jio section listsize," + sections.size());

        // Sections are numbered once over everything parsed and again below over the kept ones, so
        // final positions run 1..n without gaps. For example, keeping the 1st and 3rd of three
        // sections gives positions 1 and 2.
        assignSectionPositions(sections);
        pendingItems.clear();
        items.clear();
        for (int i = 0; i < sections.size(); i++) {
            SectionItem sectionItem = sections.get(i);
            if (sectionItem != null && ((sectionItem.items != null && !sectionItem.items.isEmpty()) || sectionItem.isPinned)) {
                sectionItem.position = sectionItem.position;
                sectionItem.renderer = this;
                JioTuneViewModel.this.items.add(sectionItem);
                DebugLog2.info("JioTuneViewModel", "jio section listsize module i," + sectionItem.getTitleText());
            }
        }

        DebugLog2.info("JioTuneViewModel", "jio section listsize module sections size," + JioTuneViewModel.this.items.size());
        assignSectionPositions(JioTuneViewModel.this.items);

        DebugLog2.info("JioTuneViewModel", "cachedJioTuneDataSize before, " + dataCache.size() + ", " + items.size());
        // The cached value is the same list object as items, so clearing items in place also
        // empties this entry.
        dataCache.put("jioData", JioTuneViewModel.this.items);
        DebugLog2.info("JioTuneViewModel", "cachedJioTuneDataSize after, " + dataCache.size() + ", " + items.size());
        // Same (null, 2, -1) event as the other completion paths in this class; empty search
        // results send (null, 6, 0) instead.
        ItemHolder event = new ItemHolder(null, 2, -1);

        if (listener != null) {
            event.enabled = true;
            listener.handle(event);
        }
    }

    /**
     * Numbers sections from 1 in list order; for example, three sections get 1, 2 and 3.
     */
    public void assignSectionPositions(List<SectionItem> sections) {
        for (int i = 0; i < sections.size(); i++) {
            SectionItem sectionItem = sections.get(i);
            sectionItem.position = i + 1;
        }
    }


    /**
     * Checks run in this order: blank searchQuery, a response older than the last one applied, a
     * cancelled task, then the query key. lastAppliedTime advances before the key checks, so a
     * response rejected by those checks still raises the threshold.
     */
    public void applySearchResult(String jsonData) {
        if (!StringUtils2.isNotBlank(searchQuery)) {
            return;
        }
        if (currentRequestTime < lastAppliedTime) {
            return;
        }
        if ((runningTask != null) && runningTask.isCancelled()) {
            return;
        }

        lastAppliedTime = currentRequestTime;

        if (StringUtils2.isNotBlank(activeQueryKey)
                && !activeQueryKey.equals(lastQuery)) {
            return;
        }

        if (activeQueryKey != null && activeQueryKey.isEmpty()) {
            return;
        }

        JSONObject jsonObject;

        // A blank jsonData skips parsing, and the existing items go through the filtering below
        // unchanged.
        if (StringUtils2.isNotBlank(jsonData)) {
            try {
                jsonObject = new JSONObject(jsonData);
                // items is cleared before parsing, so a parse failure leaves it empty and leads to
                // the empty-result event.
                if (items != null)
                    items.clear();

                List<SectionItem> sections = request.parseModules(jsonObject, headerItem);

                for (SectionItem section : sections) {
                    // Only sections whose title equals the localized search-result title, ignoring
                    // case, are kept.
                    if (section.getTitleText().equalsIgnoreCase(SaavnUtils.getStringResource(R.string.searchResultSectionTitle))) {
                        items.add(section);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An empty result sends a (null, 6, 0) event and returns without caching.
        if (items == null || items.isEmpty()) {
            DebugLog2.debug("JioTuneViewModel", "search result is empty");
            ItemHolder event = new ItemHolder(null, 6, 0);
            listener.handle(event);
            return;
        }

        // Drops empty sections with the same step-back as getJioTuneSections and names each kept
        // one data_0, data_1 and so on by its index at that moment.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).items != null && !items.get(i).items.isEmpty()) {
                items.get(i).renderer = this;
                items.get(i).moduleName = "data_" + i;
            } else {
                items.remove(items.get(i));
                i--;
            }
        }

        if (items.isEmpty()) {
            ItemHolder event = new ItemHolder(null, 6, 0);
            listener.handle(event);
            return;
        }

        assignSectionPositions(items);
        // Stored under searchQuery; the value is the items list itself.
        this.searchCache.put(this.searchQuery, items);

        ItemHolder event = new ItemHolder(null, 2, -1);

        if (listener != null) {
            listener.handle(event);
        }
    }

    /**
     * Empties items in place and sends the enabled refresh event. Any cache entry holding this
     * same list is emptied as well.
     */
    public void clearJioTunes() {
        if (items != null) {
            items.clear();
        }
        ItemHolder event = new ItemHolder(null, 2, -1);

        if (listener != null) {
            event.enabled = true;
            listener.handle(event);
        }
    }

    /**
     * Removes sections with priority above 100 through the iterator, which avoids a
     * ConcurrentModificationException during the loop.
     */
    public void removeOverLimitItems() {
        if (items != null) {
            Iterator<SectionItem> it = items.iterator();
            while (it.hasNext()) {
                SectionItem item = it.next();
                if (item != null && item.priority > 100) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Sends the same enabled (null, 2, -1) event as applyHomepageData without changing items.
     */
    public void notifyLoadFinished() {
        ItemHolder event = new ItemHolder(null, 2, -1);

        if (listener != null) {
            event.enabled = true;
            listener.handle(event);
        }
    }
}
