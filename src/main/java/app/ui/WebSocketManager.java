/*
 * Holds one process-wide OkHttp WebSocket connection and routes each reply to the screen that
 * asked for it. getInstance lazily creates the singleton and calls connect again when neither the
 * connected nor the connecting flag is set. connect builds an OkHttp client around the platform's
 * default trust manager, records the supported cipher suites, picks a host prefix from the server
 * URL and opens the socket with a SearchSocketListener. dispatchResponse checks which screen a
 * reply belongs to and applies it on the UI thread, and several branches drop replies older than
 * the last one applied. A 30-second ping timer and a 120-second timeout timer are created on the
 * main looper, and the start and stop methods restart or cancel them.
 */
package app.ui;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketManager {

    /**
     * Static, so a socket opened by one manager stays visible to a later one. connect returns
     * early while it is set, a client exists and one of the two flags is true.
     */
    public static okhttp3.WebSocket webSocket;

    public okhttp3.OkHttpClient client;

    /**
     * Singleton slot. close clears it, so the next getInstance builds a fresh manager, whose
     * constructor connects again.
     */
    public static WebSocketManager instance;

    /**
     * Host prefix placed before the domain in the socket URL. connect rewrites it on every real
     * connection attempt.
     */
    public static String socketScheme = "ws";

    public okhttp3.Request request;

    /**
     * SocketTimeoutTimer of 120 s with 1 s ticks. startTimeoutTimer restarts it, and
     * stopTimeoutTimer and close cancel it.
     */
    public CountDownTimer reconnectTimer;

    /**
     * PingTimer of 30 s with 1 s ticks. startPingTimer restarts it and stopPingTimer cancels it.
     */
    public CountDownTimer retryTimer;

    /**
     * Set true by connect once the client is built, and also by close. getInstance and connect
     * read it together with connected to decide whether to open a new socket.
     */
    public boolean connecting = false;

    /**
     * Cleared whenever the ping timer is created, started or stopped. setReconnecting is the only
     * place in this class that can set it to true.
     */
    public boolean reconnecting = false;

    /**
     * Platform default X509 trust manager captured in connect and handed to OkHttp together with
     * the socket factory built from it.
     */
    public X509TrustManager trustManager;

    /**
     * Comma-separated names of the cipher suites the client's SSL socket factory supports, rebuilt
     * on each connection.
     */
    public String cipherSuites = "";

    /**
     * Read by getInstance and connect to decide whether a new connection is needed. No method in
     * this class assigns it.
     */
    public boolean connected = false;

    /**
     * Connects at once, then posts timer creation to the main looper so both CountDownTimers are
     * built on the main thread, whose looper delivers their ticks. The null checks keep timers a
     * start method may already have created, and neither timer is started here.
     */
    public WebSocketManager(){
        this.connect();
        Handler handler = new Handler(Looper.getMainLooper());
        final WebSocketManager manager = this;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (manager.reconnectTimer == null)
                    manager.reconnectTimer = new SocketTimeoutTimer(manager, 120000, 1000);
                if (manager.retryTimer == null) {
                    manager.reconnecting = false;
                    manager.retryTimer = new PingTimer(manager, 30000, 1000);
                }
            }
        });

    }

    /**
     * The first call builds the manager, which already connects in its constructor and so leaves
     * connecting true. Later calls reconnect only when both flags are false; after close, instance
     * is null and a new manager is built instead.
     */
    public static WebSocketManager getInstance() {
        if(instance == null) {
            instance = new WebSocketManager();
        }
        if(!instance.connected && !instance.connecting) {
            instance.connect();
        }

        return instance;
    }

    /**
     * Shuts down the client's dispatcher executor, closes the socket with status 1000 (normal
     * closure) and clears the singleton. The timeout timer is stopped on both the normal and the
     * exception path, while the ping timer is left as it is.
     */
    public void close(){
        try {
            DebugLog2.debug("webSocket","Close websocket"+Long.toString(System.currentTimeMillis()));
            if(client != null) {
                // After shutdown the dispatcher's executor accepts no new asynchronous calls, so
                // this client is done once close runs.
                ExecutorService executor = client.dispatcher().executorService();
                executor.shutdown();
            }
            if(webSocket != null) {
                webSocket.close(1000, "Pause");
            }
            // With client and socket still set, this makes a later connect on this same object
            // return early.
            connecting = true;
            stopTimeoutTimer();
            instance = null;
        } catch (Exception e) {
            e.printStackTrace();
            stopTimeoutTimer();
            instance = null;
        }
    }

    /**
     * Opens a connection only when the shared socket is null. In that case connect always proceeds
     * past its early return, and the socket it creates is returned.
     */
    public okhttp3.WebSocket getSocket(){
        if(webSocket == null){
            connect();
        }
        else {
            DebugLog2.debug("socket","Web socket exists");
        }
        return webSocket;
    }

    public void connect() {
        // Returns early only when a client and socket both exist and a flag is set. A manager
        // whose flags are both false is rebuilt even if an old socket object remains.
        boolean containsSocketInfo = client != null && webSocket != null &&
                (connected || connecting);
        if (containsSocketInfo) { return; }
        final SearchSocketListener listener;
        SSLSocketFactory sslSocketFactory = null;

        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // OkHttp's sslSocketFactory overload needs an X509TrustManager alongside the factory,
            // so exactly one trust manager of that type is required. Any other result stops
            // connect with IllegalStateException.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            trustManager = (X509TrustManager) trustManagers[0];
        } catch (GeneralSecurityException e) {
            // A failed trust manager lookup becomes an AssertionError, so connect stops instead of
            // building a client without one.
            throw new AssertionError();
        }

        try {
            // Initialise the SSL context with the platform's default trust manager
            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // Passing null key managers means no client certificate is offered during the
            // handshake.
            sslContext.init(null, new TrustManager[] { trustManager }, new java.security.SecureRandom());

            // Create an ssl socket factory with the default trust manager
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new AssertionError();
        }

        // The block above throws instead of leaving the factory null, so the builder with the
        // custom factory is the one used.
        okhttp3.OkHttpClient.Builder builder = sslSocketFactory == null ? new okhttp3.OkHttpClient.Builder()
                : new okhttp3.OkHttpClient.Builder().sslSocketFactory(sslSocketFactory, trustManager);
        // Opening a connection may take up to 30 s, and individual reads and writes time out after
        // 20 s each.
        this.client = builder
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(20L,   TimeUnit.SECONDS)
                .writeTimeout(20L,  TimeUnit.SECONDS)
                .build();

        // Collect supported cipher suites when the socket is being initialized
        String[] cipherSuiteArray = this.client.sslSocketFactory().getSupportedCipherSuites();

        StringBuilder ciphersBuilder = new StringBuilder();
        cipherSuites = "";
        for (String suite : cipherSuiteArray) {
            ciphersBuilder.append(suite);
            ciphersBuilder.append(",");
        }
        // remove last ","
        ciphersBuilder.deleteCharAt(ciphersBuilder.length() - 1);
        cipherSuites = ciphersBuilder.toString();

        // Set before the socket is opened, so getInstance and connect on this object skip
        // reconnecting while the handshake is under way.
        connecting = true;

        Activity activity = SaavnActivity.currentActivity;
        // Uses the "wsstaging" prefix whenever the current activity's server URL contains
        // "staging". With no current activity, the default prefix is used.
        if(activity != null && SaavnUtils.getServerUrl(activity).contains("staging")){
            socketScheme = "wsstaging";
        }
        else {
            socketScheme = "ws";
        }
        // Cookie header sent with the upgrade request.
        String cookieStr = UrlBuilder.buildCookieHeader("http://www.streaming.example");
            int sdkVersion = SaavnUtils.sdkVersion;
            if (SaavnUtils.eventLogger.testServer != null) {
                LogBuilder.appendAndLog(new StringBuilder("socket test server: ")
                        .append(SaavnUtils.eventLogger.testServer).append(" ws serv: "), socketScheme, "socket");
            }
        this.request = new okhttp3.Request.Builder()
                .url(new StringBuilder().append("wss://").append(socketScheme).append(".streaming.example/").toString())
                .addHeader("Cookie", cookieStr)
                .build();

        listener = new SearchSocketListener(this);
        // newWebSocket returns at once and OkHttp runs the handshake in the background. Callbacks
        // go to the listener, which holds this manager.
        webSocket = this.client.newWebSocket(this.request, listener);

    }

    /**
     * Routes one reply by its parent name to the screen that sent the request, posting all view
     * changes with runOnUiThread. requestTime acts as an ordering key, and branches store it and
     * compare it with the last applied time so stale replies do not overwrite newer results. The
     * branches are separate if statements, and only the song-search and more-songs branches return
     * early.
     */
    public void dispatchResponse(final double requestTime, String parent, final String source, final JSONObject response) {
        // Any missing argument is treated as a failed search. If the search screen is showing and
        // still loading, it hides the top layout and spinner, shows the no-results view and clears
        // loading.
        if (parent == null || source == null || response == null){
            if(SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity) != null
                    && SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity) instanceof SearchFragment) {
                final SearchFragment searchFragment = (SearchFragment) SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity);
                SaavnActivity.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(searchFragment != null
                                && searchFragment.loading){
                            if(searchFragment.topLayout != null) {
                                searchFragment.topLayout.setVisibility(View.GONE);
                            }
                            if(searchFragment.noResultsLayout != null) {
                                searchFragment.noResultsLayout.setVisibility(View.VISIBLE);
                            }
                            if(searchFragment.progressBar != null) {
                                searchFragment.progressBar.setVisibility(View.GONE);
                            }
                            searchFragment.loading = false;
                        }
                    }
                });
            }
            return;
        }
        if(parent.equals("SearchFragment")){
            if(SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity) != null
                    && SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity) instanceof SearchFragment){
                // The cast is guarded by instanceof, so replies for another fragment are ignored.
                final SearchFragment searchFragment = (SearchFragment) SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity);
                // Static fields take this reply's time and source before posting. The runnable
                // reads them when it runs, so it sees whatever the most recent reply stored.
                SearchViewModel.latitude = requestTime;
                SearchViewModel.lastSource = source;
                SaavnActivity.currentActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SearchViewModel searchController;
                        searchController = searchFragment.searchController;
                        String response_str = response.optString("resp");
                        // Proceeds only while a query is pending and the stored time is not older
                        // than the last applied one in longitude. With longitude 5.0, a reply at
                        // 4.0 is dropped, while one at 6.0 is applied and becomes the new
                        // longitude.
                        if (StringUtils2.isNotBlank(searchController.pendingQuery) && !(SearchViewModel.latitude < SearchViewModel.longitude)) {
                            if ((searchController.searchTask == null || !searchController.searchTask.isCancelled())) {
                                SearchViewModel.longitude = SearchViewModel.latitude;
                                // Applies the reply when no search id is set, or when the id
                                // equals the reply's source.
                                if (!StringUtils2.isNotBlank(searchController.searchId) || searchController.searchId.equals(SearchViewModel.lastSource)) {
                                    // An empty id passes the check above but stops here, so
                                    // nothing is delivered for it.
                                    if(searchController.searchId == null || !searchController.searchId.isEmpty()) {
                                        if (StringUtils2.isNotBlank(response_str)) {
                                            try {
                                                JSONObject data = new JSONObject(response_str);
                                                if (searchController.items != null)
                                                    searchController.items = null;
                                                // If parseModules throws, items stays null and is
                                                // reported below as an empty result. A malformed
                                                // resp string throws before items is touched.
                                                searchController.items = searchController.request.parseModules(data, searchController.headerItem);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        ItemHolder itemHolder;
                                        EventHandler eventHandler;
                                        if (searchController.items == null || searchController.items.isEmpty()) {
                                            DebugLog2.debug("SearchViewModel", "search result is empty");
                                            // Empty results send this holder and stop before the
                                            // cache, so nothing is stored under the query.
                                            itemHolder = new ItemHolder(null, 6, 0);
                                            searchController.listener.handle(itemHolder);
                                            return;
                                        }

                                        // Removes modules with no items, stepping i back so the
                                        // element shifted into slot i is not skipped. Survivors
                                        // are named from their index after removal: for [A, empty,
                                        // B], B becomes data_1.
                                        for (int i = 0; i < searchController.items.size(); ++i) {
                                            if ((searchController.items.get(i).items == null) || (searchController.items.get(i).items.isEmpty())) {
                                                searchController.items.remove(searchController.items.get(i--));
                                                continue;
                                            }
                                            // Only modules with an action or a lock get the
                                            // controller as their renderer.
                                            if (searchController.items.get(i).hasAction() || searchController.items.get(i).isLocked) {
                                                searchController.items.get(i).renderer = searchController;
                                            }
                                            searchController.items.get(i).moduleName = "data_" + i;
                                        }
                                        if (searchController.items.isEmpty()) {
                                            itemHolder = new ItemHolder(null, 6, 0);
                                            searchController.listener.handle(itemHolder);
                                            return;
                                        }
                                        // Positions are 1-based after filtering, so three
                                        // surviving modules get 1, 2 and 3.
                                        for (int j = 0; j < searchController.items.size(); ++j) {
                                            searchController.items.get(j).position = j + 1;
                                        }
                                        // Only filtered, non-empty results are cached, keyed by
                                        // the pending query.
                                        searchController.searchCache.put(searchController.pendingQuery, searchController.items);
                                        itemHolder = new ItemHolder(null, 2, -1);
                                        eventHandler = searchController.listener;
                                        if (eventHandler == null) {
                                            return;
                                        }
                                        itemHolder.enabled = true;
                                        eventHandler.handle(itemHolder);
                                    }
                                }
                            }
                        }
                    }
                });
            }
        }
        // Creates the view model if needed and runs whether or not that screen is visible. The
        // return means no later branch handles this reply.
        if(parent.equals("JioTuneSongSearchFragment")){
            if (JioTuneSongSearchViewModel.instance == null){
                JioTuneSongSearchViewModel.instance = new JioTuneSongSearchViewModel();
            }
            final JioTuneSongSearchViewModel model = JioTuneSongSearchViewModel
                    .getInstance();
            SaavnActivity.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String resp = response.optString("resp");
                    String query = source;
                    double reqTime = requestTime;
                    // Drops the reply when no adapter is attached, the source query is null or
                    // empty, or reqTime is older than the model's stored time. An equal time is
                    // accepted.
                    if(model.adapter == null || query == null || query.equals("") || reqTime < model.requestTime){
                        return;
                    }
                    model.requestTime = reqTime;
                    ArrayList<Media> results = new ArrayList<Media>();
                    try {
                        JSONObject search_result = new JSONObject(resp);
                        // getInt throws when total is missing, and then an empty list is passed
                        // on. A failure part way through the songs keeps those already added.
                        model.total = search_result.getInt("total");
                        if(search_result.has("results")){
                            JSONArray song_results = search_result.getJSONArray("results");
                            for(int res = 0, resSize = song_results.length(); res < resSize; res++){
                                Media media = Media.fromJsonString(song_results.get(res).toString(), true);
                                results.add(media);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // setResults runs even after a parse error, with whatever was collected.
                    model.setResults(results);
                    if(reqTime == model.requestTime){
                        // Goes through getInstance, which builds and connects a new manager if the
                        // singleton was closed meanwhile.
                        WebSocketManager.getInstance().stopPingTimer();
                    }
                }
            });
            return;
        }
        // Same flow as the song-search branch, except that results is read with getJSONArray. A
        // reply without it throws, so an empty list is set.
        if(parent.equals("JioTuneMoreSongsFragment")){
            if (JioTuneMoreSongsViewModel.instance == null){
                JioTuneMoreSongsViewModel.instance = new JioTuneMoreSongsViewModel();
            }
            final JioTuneMoreSongsViewModel model = JioTuneMoreSongsViewModel
                    .getInstance();
            SaavnActivity.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String resp = response.optString("resp");
                    String query = source;
                    double reqTime = requestTime;
                    if (model.adapter == null || query == null || query.equals("") || reqTime < model.requestTime) {
                        return;
                    }
                    model.requestTime = reqTime;
                    ArrayList<Media> results = new ArrayList<Media>();
                    try {
                        JSONObject search_result = new JSONObject(resp);
                        model.total = search_result.getInt("total");
                        JSONArray song_results = search_result.getJSONArray("results");
                        for (int res = 0, resSize = song_results.length(); res < resSize; res++) {
                            Media media = Media.fromJsonString(song_results.get(res).toString(), true);
                            results.add(media);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    model.setResults(results);
                    if(reqTime == model.requestTime){
                        WebSocketManager.getInstance().stopPingTimer();
                    }
                }
            });
            return;
        }
        // Two branches share this parent name and are tested in order. This one needs a non-blank
        // lastQuery and replaces it with source before the later homepage branch tests it again.
        if(parent.equals("JioTunePageFragment") &&
                SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity) != null
                && SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity) instanceof CallerTuneFragment
                && StringUtils2.isNotBlank(JioTuneViewModel.lastQuery)){
                final CallerTuneFragment model = (CallerTuneFragment) SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity);
            JioTuneViewModel.currentRequestTime = requestTime;
            JioTuneViewModel.lastQuery = source;
            SaavnActivity.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    model.model.applySearchResult(response.optString("resp"));
                }
            });
        }
        // Stores this reply's time and source on the menu state before posting. The runnable reads
        // pageScrollOffset back from the state, so it uses the latest stored time rather than its
        // own requestTime.
        if(parent.equals("MenuDetailsFragment")
                && SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity) != null
                && SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity) instanceof MenuDetailsFragment){
            final MenuDetailsFragment menuDetailsFragment = (MenuDetailsFragment) SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity);
            MenuDetailsViewModel viewModel;
            viewModel = menuDetailsFragment.menuState;
            viewModel.pageScrollOffset = requestTime;
            viewModel.lastQuery = source;
            SaavnActivity.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(menuDetailsFragment == null) return;
                    MenuDetailsViewModel menuState = menuDetailsFragment.menuState;
                    final String response_str = response.optString("resp");
                    final double requestTime = menuState.pageScrollOffset;
                    // Applies only with a non-blank search query and a time not older than
                    // scrollPosition, which then takes the new time.
                    if (StringUtils2.isNotBlank(menuState.searchQuery) && !(requestTime < menuState.scrollPosition)) {
                        if ((menuState.menuLoadTask == null || !menuState.menuLoadTask.isCancelled())) {
                            ItemHolder itemHolder2;
                            EventHandler eventHandler2;
                            menuState.scrollPosition = requestTime;
                            // Same gating as the search branch, comparing subtitle with the stored
                            // source: a blank or matching subtitle passes, and an empty one stops
                            // at the next check.
                            if (!StringUtils2.isNotBlank(menuState.subtitle) || menuState.subtitle.equals(menuState.lastQuery)) {
                                if (menuState.subtitle == null || !menuState.subtitle.isEmpty()) {
                                    // sortOrder counts applied replies. The scroll listener
                                    // compares it with retryCount to allow one more search per
                                    // reply.
                                    menuState.sortOrder = menuState.sortOrder + 1;
                                    DebugLog2.info("MenuDetailsViewModel", "search data is " + response_str);
                                    if (StringUtils2.isNotBlank(response_str)) {
                                        try {
                                            JSONObject data = new JSONObject(response_str);
                                            // Takes the reply's last_page flag, defaulting to true
                                            // when absent. While it is true, the scroll listener
                                            // requests no further search.
                                            menuState.isRefreshing = data.optBoolean("last_page", true);
                                            // When sortOrder reaches 2, every section after the
                                            // first is removed before the parsed modules are
                                            // appended. For example, [H, a, b] becomes [H] and
                                            // then [H, c, d].
                                            if(menuState.items != null
                                                    && menuState.sortOrder == 2){
                                                // Sections are collected first and removed after the
                                                // loop, since removing from the list during the
                                                // iterator walk would throw
                                                // ConcurrentModificationException.
                                                ArrayList<SectionItem> toRemove = new ArrayList<SectionItem>();
                                                Iterator<SectionItem> itr = menuState.items.iterator();
                                                int itemCount = 0;
                                                while(itr.hasNext()){
                                                    SectionItem section = itr.next();
                                                    if(itemCount == 0){
                                                        itemCount++;
                                                        continue;
                                                    }
                                                    toRemove.add(section);
                                                }
                                                for(SectionItem section : toRemove){
                                                    menuState.items.remove(section);
                                                }
                                            }
                                            List<SectionItem> newItems = menuState.request.parseModules(data, menuState.headerItem);
                                            for(SectionItem item : newItems){
                                                menuState.items.add(item);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // A list holding only the first section counts as empty.
                                    // isRefreshing is forced true to stop further loads, and the
                                    // listener gets this holder.
                                    if (menuState.items == null || menuState.items.isEmpty() || menuState.items.size() == 1) {
                                        menuState.isRefreshing = Boolean.valueOf(true);
                                        DebugLog2.debug(menuState.logTag, "search result is empty");
                                        itemHolder2 = new ItemHolder(null, 2, 0);
                                        eventHandler2 = menuState.listener;
                                        eventHandler2.handle(itemHolder2);
                                        return;
                                    }
                                    // Filtering starts at index 1, so the first section is kept
                                    // even with no items. [H, a, empty, b] becomes [H, a, b], with
                                    // a named data_1 and b named data_2.
                                    for (int i2 = 1; i2 < menuState.items.size(); ++i2) {
                                        if (menuState.items.get(i2).items == null || menuState.items.get(i2).items.isEmpty()) {
                                            menuState.items.remove(menuState.items.get(i2--));
                                        } else {
                                            menuState.items.get(i2).renderer = menuState;
                                            menuState.items.get(i2).moduleName = "data_" + i2;
                                        }
                                    }
                                    if (menuState.items.isEmpty() || menuState.items.size() == 1) {
                                        menuState.isRefreshing = Boolean.valueOf(true);
                                        itemHolder2 = new ItemHolder(null, 2, 0);
                                        eventHandler2 = menuState.listener;
                                        eventHandler2.handle(itemHolder2);
                                        return;
                                    }
                                    // numberItems returns the list that replaces items before the
                                    // listener is notified.
                                    menuState.items = menuState.numberItems(menuState.items);
                                    itemHolder2 = new ItemHolder(null, 2, -1);
                                    eventHandler2 = menuState.listener;
                                    if (eventHandler2 == null) {
                                        return;
                                    }
                                    eventHandler2.handle(itemHolder2);
                                }
                            }
                        }
                    }
                }
            });
        }
        // Runs only when this search screen is visible and lastQuery is non-blank. It records time
        // and source in the shared static fields, then hands the raw resp string to the screen's
        // model.
        if(parent.equals("JioTuneSearchFragment") &&
                SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity) != null
                && SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity) instanceof JioTuneSearchFragment
                && StringUtils2.isNotBlank(JioTuneViewModel.lastQuery)){
            final JioTuneSearchFragment searchFragment = (JioTuneSearchFragment) SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity);
            JioTuneViewModel.currentRequestTime = requestTime;
            JioTuneViewModel.lastQuery = source;
            SaavnActivity.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchFragment.searchModel.applySearchResult(response.optString("resp"));
                }
            });
        }
        // Homepage variant of the page branch. resp is parsed here, and a malformed string is
        // logged without updating the screen.
        if(parent.equals("JioTunePageFragment") &&
                SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity) != null
                && SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity) instanceof CallerTuneFragment
                && !StringUtils2.isNotBlank(JioTuneViewModel.lastQuery)){
            final CallerTuneFragment model = (CallerTuneFragment) SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity);
            JioTuneViewModel.currentRequestTime = requestTime;
            JioTuneViewModel.lastQuery = source;
            SaavnActivity.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DebugLog2.info("WebSocketManager", "response string, " + response.optString("resp"));
                    try {
                        JSONObject obj = new JSONObject(response.optString("resp"));
                        model.model.applyHomepageData(obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        // Ordering here uses the fragment's own lastOffset rather than the shared static time.
        if(parent.equals("TrendingJioTuneFragment")
                && SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity) != null
                && SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity) instanceof TrendingJioTuneFragment2) {
            final TrendingJioTuneFragment2 fragment = (TrendingJioTuneFragment2) SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity);
            JioTuneViewModel.currentRequestTime = requestTime;
            JioTuneViewModel.lastQuery = source;
            SaavnActivity.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String response_str = response.optString("resp");
                    // Replies older than lastOffset are ignored. Newer or equal ones, given a
                    // non-null logTag, are parsed and added, and then the ping timer is stopped.
                    if (fragment.logTag != null && !(requestTime < fragment.lastOffset)) {
                        fragment.lastOffset = requestTime;
                        List<Media> result = fragment.parseSongs(response_str);
                        fragment.addSongResults(result);
                        if(requestTime == fragment.lastOffset){
                            WebSocketManager.getInstance().stopPingTimer();
                        }
                    }
                }
            });
        }
    }

    /**
     * Cancels and restarts an existing timer, so it counts the full 30 s again. It creates one if
     * the constructor's posted runnable has not run yet, and clears reconnecting in both cases.
     */
    public void startPingTimer(){
        if(retryTimer != null) {
            retryTimer.cancel();
        }
        else {
            reconnecting = false;
            retryTimer = new PingTimer(this, 30000, 1000);
        }
        reconnecting = false;
        retryTimer.start();
    }

    /**
     * Restarts the 120 s timeout from the beginning, creating it first if the posted constructor
     * runnable has not run.
     */
    public void startTimeoutTimer() {
        if(reconnectTimer != null){
            reconnectTimer.cancel();
        }
        else {
            reconnectTimer = new SocketTimeoutTimer(this, 120000, 1000);
        }
        reconnectTimer.start();
    }

    /**
     * Cancels but keeps the ping timer, so startPingTimer can reuse it. reconnecting is cleared
     * even when no timer exists.
     */
    public void stopPingTimer() {
        if(retryTimer != null){
            retryTimer.cancel();
        }
        reconnecting = false;
    }

    /**
     * Cancels only; the timer object stays for startTimeoutTimer to restart.
     */
    public void stopTimeoutTimer() {
        if(reconnectTimer != null){
            reconnectTimer.cancel();
        }
    }

    /**
     * Static setter that returns the value it stored, so it can be used inside an expression.
     */
    public static boolean setReconnecting(WebSocketManager webSocketManager, boolean b) {
        webSocketManager.reconnecting = b;
        return b;
    }
}
