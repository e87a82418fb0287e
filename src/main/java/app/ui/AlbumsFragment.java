/*
 * Shows an artist's albums in a two-column grid and loads them page by page from a remote API on a
 * background task. onCreateView resets the paging state, sizes the grid from the display width,
 * and wires item clicks to open an album screen, send an analytics event and store a recent entry.
 * It then starts the first load if the shared static session has an entity id. AlbumsLoadTask
 * takes the page number on the UI thread and parses the JSON response off it. On completion it
 * appends the albums, updates the paging flags and, on the first batch, sets up the sort header.
 * After the first page, InfiniteScrollListener advances the page and starts further loads as the
 * user nears the end, until a page comes back empty.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.galsavik.digitalsignageTv.R;

public class AlbumsFragment extends BaseFragment {

    /**
     * Shared with the load task, which sets loaded to true when nothing had been shown before a
     * batch or the end has been reached, and to false otherwise.
     */
    public ItemGridAdapter adapter;
    public int columnWidth;

    /**
     * Backing list shared by the adapter and the click handler. The load task appends to it only
     * in onPostExecute, so it changes only on the UI thread.
     */
    public List<Album> albums;
    public GridView gridView = null;
    /**
     * Next page to request, starting at 1. The scroll listener increments it and each task copies
     * it in onPreExecute.
     */
    public int page = 1;
    /**
     * Page of the most recently completed task. The scroll listener compares it with page so the
     * same page is not requested twice.
     */
    public int lastLoadedPage = 0;
    /**
     * Set once a page returns no albums. After that the scroll listener stops starting loads.
     */
    public boolean endReached = false;
    /**
     * onPostExecute applies a result only while this is true, and that includes hiding the loading
     * indicator.
     */
    public Boolean canLoadMore = true;
    /**
     * Static and dereferenced without a null check in onCreateView, so it must be assigned before
     * the view is created.
     */
    public static Artist session;
    /**
     * Sent as the API sort value. It also decides which header tab is highlighted: "popularity",
     * "name", or anything else for the third tab.
     */
    public String sortOrder = "popularity";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Paging state is reset each time the view is built, so a recreated view starts at page
        // one with an empty list.
        albums = new ArrayList<Album>();
        page = 1;
        lastLoadedPage = 0;
        endReached = false;
        activity = this.getActivity();

        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.fragmentAlbums, container, false);
        // Top padding equal to the header bar height keeps the grid below the header. The cast
        // requires the host activity to be that activity class.
        rootView.setPadding(0, ((SaavnActivity) activity).getHeaderBar().getHeight(), 0, 0);

        gridView = (GridView) rootView.findViewById(R.id.albumsGrid);

        // 16 dp converted to pixels. The same value serves as column spacing, row spacing and grid
        // padding.
        float horizontalSpacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                this.getResources().getDisplayMetrics());

        Point displayDimensions = DisplayUtils.getDisplaySize(activity);
        int numColumns = 2;
        // Two columns need three gaps. At density 2 the spacing is 32 px, so the total is 96 px,
        // and a 1080 px wide display gives columnWidth (1080 - 96) / 2 = 492.
        float totalSpacing = numColumns * horizontalSpacing + horizontalSpacing;
        columnWidth = (int) ((displayDimensions.x - totalSpacing) / numColumns);
        gridView.setNumColumns(numColumns);
        gridView.setColumnWidth(columnWidth);
        // NO_STRETCH keeps every column exactly columnWidth wide rather than spreading the
        // leftover width.
        gridView.setStretchMode(GridView.NO_STRETCH);
        // Small screens get a fixed 5 px padding instead of the computed spacing.
        if (DisplayUtils.isSmallScreen()) {
            gridView.setPadding(5, 5, 5, 5);
        } else {
            gridView.setPadding((int) horizontalSpacing, (int) horizontalSpacing,
                    (int) horizontalSpacing, (int) horizontalSpacing);
        }
        gridView.setHorizontalSpacing((int) horizontalSpacing);
        gridView.setVerticalSpacing((int) horizontalSpacing);

        adapter = new ItemGridAdapter(activity, albums, columnWidth);
        // Marked loaded before any data arrives. The load task updates the flag after each page.
        adapter.loaded = true;
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only positions inside the album list are handled, so an index past its end does
                // nothing.
                if (position < albums.size()) {
                    AlbumScreenFragment fragment = new AlbumScreenFragment();
                    Album album = albums.get(position);
                    fragment.setItem(album);

                    AnalyticsEvent event = new AnalyticsEvent();
                    event.setEntity(StringUtils2.stripHtml(album.albumName), album.listId, "album", TextBuilder.appendSumAndText(position, 1, new StringBuilder(), ""), album);
                    event.priority = 6;
                    event.fragment = fragment;
                    // The album screen is shown before the recent entry is written, so a failure
                    // below cannot stop navigation.
                    Launcher.show(event);

                    // Builds a JSON record of the album for the recent list. A JSON or storage
                    // failure is printed and otherwise ignored.
                    JSONObject rss = new JSONObject();
                    try {
                        rss.put("entity_id", album.listId);
                        rss.put("entity_img", album.getTrimmedImageUrl());
                        rss.put("entity_name", StringUtils2.stripHtml(album.albumName));
                        rss.put("entity_type", "album");
                        rss.put("entity_explicit", album.hidden);
                        rss.put("entity_language", album.language);
                        (new RecentSearches(SaavnActivity.instance)).addRecent(rss, SaavnActivity.instance);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // The first page is requested only for a non-empty entity id. Otherwise the grid stays
        // empty and no scroll listener is installed.
        if (session.entityId != null && !session.entityId.equals("")) {
            AlbumsLoadTask sl = new AlbumsLoadTask();
            sl.execute(new String[]{sortOrder});
        }
        setHasOptionsMenu(true);

        return rootView;
    }

    /**
     * Raw AsyncTask whose single parameter is a one-element String array. It returns an ArrayList
     * of Album, which is empty on any failure.
     */
    public class AlbumsLoadTask extends AsyncTask {
        private int mRequestedPage;

        @Override
        public Object doInBackground(Object[] params) {
            // execute(Object...) receives the String[] itself as its varargs array, so this cast
            // succeeds.
            String[] args = (String[]) params;
            String sortBy = args[0];
            Activity activity = AlbumsFragment.this.activity;
            // page is captured on the UI thread when the task starts, so a later increment does not
            // change this request.
            int page = mRequestedPage;
            // Returned even when the request or parsing fails, so an error looks like an empty
            // page and marks the end.
            ArrayList albums = new ArrayList();
            if (sortOrder != null) {
                try {
                    String paramString = ApiClient.getArtistMoreAlbums(activity, session.entityId, sortOrder, page, false);
                    JSONObject root = new JSONObject(paramString);

                    JSONObject details = root.getJSONObject("topAlbums");
                    JSONArray albumsJson = details.getJSONArray("albums");
                    // A non-numeric "total" throws here, which the catch turns into an empty page
                    // before any album is added.
                    Integer.parseInt(details.optString("total", "0"));

                    int albumsJsonLen = albumsJson.length();
                    // Missing string fields become empty strings through optString.
                    for (int i = 0; i < albumsJsonLen; i++) {
                        JSONObject innerDetails = (JSONObject) albumsJson.get(i);
                        String id = innerDetails.optString("id");
                        String albumName = innerDetails.optString("title");
                        String albumWeblink = innerDetails.optString("perma_url");
                        String imgUrl = innerDetails.optString("image");
                        String language = innerDetails.optString("language");
                        String copyright = innerDetails.optString("year");
                        int playCount = SaavnUtils.parseIntSafe(innerDetails.optString("play_count"));
                        // Explicit only when the field is exactly "1".
                        boolean explicit_content = innerDetails.optString("explicit_content").equals("1");
                        int songCount = SaavnUtils.parseIntSafe(innerDetails.optString("list_count"));
                        String type = innerDetails.optString("list_type");
                        List songs = SaavnUtils.parseMediaList(innerDetails.optJSONArray("list"));
                        JSONObject artistMap = new JSONObject();

                        // more_info and artistMap default to empty objects, so the opt calls below
                        // never run on null.
                        JSONObject moreInfo = new JSONObject();
                        if (innerDetails.optJSONObject("more_info") != null)
                            moreInfo = innerDetails.optJSONObject("more_info");

                        int song_count = moreInfo.optInt("song_count");
                        String releaseDate = moreInfo.optString("release_date");
                        if (moreInfo.optJSONObject("artistMap") != null)
                            artistMap = moreInfo.optJSONObject("artistMap");
                        String labelName = moreInfo.optString("copyright_text", "");
                        albums.add(new Album(id, albumName, albumWeblink, imgUrl, language, copyright, playCount, explicit_content, songCount, type, songs, song_count, releaseDate, artistMap, labelName));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return albums;
        }

        @Override
        public void onPostExecute(Object paramResult) {
            List list = (List) paramResult;
            super.onPostExecute(list);
            // When canLoadMore is false the whole result is dropped, and the loading indicator
            // stays visible.
            if (canLoadMore) {

                // An empty page ends paging.
                if (list == null || list.isEmpty())
                    endReached = true;
                // Recorded before the batch is appended so the scroll listener can skip this page.
                lastLoadedPage = mRequestedPage;
                adapter.loaded = false;

                if (albums.size() == 0)
                    adapter.loaded = true;

                // Runs only while nothing had been appended before this batch, normally the first
                // completed load. It highlights the tab for sortOrder and installs the three
                // button listeners.
                if (albums.isEmpty()) {
                    View popularityUnderline = rootView.findViewById(R.id.popularityUnderline);
                    View newestUnderline = rootView.findViewById(R.id.newestUnderline);
                    View trendingUnderline = rootView.findViewById(R.id.trendingUnderline);

                    TextView popularity = (TextView) rootView.findViewById(R.id.popularityText);
                    TextView newest = (TextView) rootView.findViewById(R.id.newestText);
                    TextView trending = (TextView) rootView.findViewById(R.id.trendingText);

                    RelativeLayout popularityButton = (RelativeLayout) rootView.findViewById(R.id.popularityButton);

                    LogBuilder.appendAndLog(StringBuilderUtil.create("last order "), sortOrder, "order_all");

                    // Selects the color variant. Per CompatResources, attr 11 and attr 10 each
                    // return a fixed parsed color for either value of this flag.
                    boolean dayTime = ThemeManager.INSTANCE.themeEnabled;

                    int dark = DisplayUtils.getResourceWrapper().getThemeColor(11, dayTime);
                    int blue = DisplayUtils.getResourceWrapper().getThemeColor(10, dayTime);

                    // When the flag is true, all three underlines get the themeBase color before
                    // animating.
                    if (dayTime) {
                        trendingUnderline.setBackgroundColor(activity.getResources().getColor(R.color.themeBase));
                        newestUnderline.setBackgroundColor(activity.getResources().getColor(R.color.themeBase));
                        popularityUnderline.setBackgroundColor(activity.getResources().getColor(R.color.themeBase));
                    }

                    // The underline runnables are posted so they run on each view's message queue,
                    // after layout.
                    if (sortOrder.equals("popularity")) {
                        popularityUnderline.post(new ViewResetRunnable(AlbumsFragment.this, popularityUnderline));
                        newestUnderline.post(new SlideOutRunnable6(AlbumsFragment.this, newestUnderline));
                        trendingUnderline.post(new ViewTranslateRunnable2(AlbumsFragment.this, trendingUnderline));
                        popularity.setTextColor(blue);
                        newest.setTextColor(dark);
                        trending.setTextColor(dark);
                    } else if (sortOrder.equals("name")) {
                        popularityUnderline.post(new HideViewRunnable(AlbumsFragment.this, popularityUnderline));
                        newestUnderline.post(new ResetTranslationRunnable(AlbumsFragment.this, newestUnderline));
                        trendingUnderline.post(new SlideOutRunnable2(AlbumsFragment.this, trendingUnderline));
                        popularity.setTextColor(dark);
                        newest.setTextColor(blue);
                        trending.setTextColor(dark);
                    } else {
                        popularityUnderline.post(new SlideOutRunnable(AlbumsFragment.this, popularityUnderline));
                        newestUnderline.post(new ViewSlideOutAction(AlbumsFragment.this, newestUnderline));
                        trendingUnderline.post(new ResetTranslationRunnable2(AlbumsFragment.this, trendingUnderline));
                        popularity.setTextColor(dark);
                        newest.setTextColor(dark);
                        trending.setTextColor(blue);
                    }

                    // Each button's listener receives the three underlines, the three labels and
                    // both colors so it can move the highlight itself.
                    popularityButton.setOnClickListener(new SortTextClickListener(AlbumsFragment.this, popularityUnderline, newestUnderline, trendingUnderline, newest, dark, trending, popularity, blue));
                    RelativeLayout newestButton = (RelativeLayout) rootView.findViewById(R.id.newestButton);
                    newestButton.setOnClickListener(new SortNameClickListener(AlbumsFragment.this, popularityUnderline, newestUnderline, trendingUnderline, newest, blue, popularity, dark, trending));
                    RelativeLayout trendingButton = (RelativeLayout) rootView.findViewById(R.id.trendingButton);
                    trendingButton.setOnClickListener(new SortPopularityClickListener(AlbumsFragment.this, popularityUnderline, newestUnderline, trendingUnderline, newest, blue, popularity, dark, trending));
                }

                // Appended after the header check so that check sees the list as it was before
                // this batch.
                albums.addAll(list);

                // The scroll listener is installed only after page 1 completes, with a threshold
                // of 4 items. Later pages just refresh the adapter.
                if (lastLoadedPage == 1) {
                    if (endReached) {
                        adapter.loaded = true;
                    }
                    gridView.setOnScrollListener(new InfiniteScrollListener(4));
                    adapter.notifyDataSetChanged();
                } else {
                    if (endReached) {
                        adapter.loaded = true;
                    }
                    adapter.notifyDataSetChanged();
                }
                ((SaavnActivity) activity).loadingIndicator.hide();
            }
        }

        @Override
        public void onPreExecute() {
            // page is copied on the UI thread before background work begins. The scroll listener
            // may increment it while the request runs.
            mRequestedPage = page;
            super.onPreExecute();
            // The loading indicator appears only for the first page.
            if (page == 1)
                ((SaavnActivity) activity).showLoading(SaavnUtils.getStringResource(R.string.loadingMessage));
        }
    }

    /**
     * loading starts true, so the first onScroll that sees more items than previousTotal (0)
     * counts page 1 as arrived and moves page to 2.
     */
    public class InfiniteScrollListener implements AbsListView.OnScrollListener {
        public int visibleThreshold;
        public int previousTotal = 0;
        public boolean loading = true;

        public InfiniteScrollListener(int visibleThreshold) {
            this.visibleThreshold = visibleThreshold;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            if (loading) {
                // Example: page 1 brings 20 items, so 20 > 0, loading becomes false, previousTotal
                // becomes 20 and page becomes 2. The next page raises the total to 40 and page to
                // 3.
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    page++;
                }
            }
            // With 20 items, 8 visible and a threshold of 4, a load fires once 20 - 8 = 12 <=
            // firstVisibleItem + 4, that is, when firstVisibleItem reaches 8.
            if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                // Returns before loading is set, so every later scroll stops here.
                if (endReached)
                    return;
                String entityId = session.entityId;
                if (entityId != null && !entityId.equals("")) {
                    if (page != lastLoadedPage) {
                        AlbumsFragment.AlbumsLoadTask sl = new AlbumsLoadTask();
                        sl.execute(new String[]{sortOrder});
                    }
                }
                // Set even when no task starts, so the next attempt waits for the item count to
                // grow.
                loading = true;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    /**
     * Fixed screen identifier returned to the base fragment.
     */
    @Override
    public String getScreenName() {
        return "albums_list_screen";
    }
}
