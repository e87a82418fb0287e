/*
 * Shows album search results in a two-column grid and pages through them as the user scrolls.
 * onCreateView builds the grid and, when query is non-empty, starts SearchAlbumTask for page 1;
 * each task fetches pageNumber through searchService, appends the parsed albums to the shared
 * albums list and refreshes the adapter. After page 1 loads, an EndlessScrollListener is installed
 * that advances pageNumber when the list grows and starts the next task near the end. Tapping an
 * album opens its screen and records it in recent searches. apiPath is read in onCreate and query
 * in onCreateView, so both must be set before those run.
 */
package app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.List;

import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONObject;

import com.galsavik.digitalsignageTv.R;

public final class SearchAlbumListFragment extends BaseFragment {

    public SearchPager searchService;
    public List<Album> albums;

    public AlbumGridAdapter albumAdapter;
    public GridView gridView;
    public String screenName = "search_album_list_screen";
    public int columnWidth;
    /**
     * The page the next task will request, counting from 1.
     */
    public int pageNumber = 1;
    public String query = "";
    /**
     * The page of the last successful result; the scroll listener sends no request while it equals
     * pageNumber, so the same page is not asked for twice.
     */
    public int lastPageNumber = 1;
    /**
     * Cleared on detach so that results arriving later are dropped instead of touching views.
     */
    public Boolean attached = true;
    public String apiPath = "";
    /**
     * Kept so a failed page can reset the listener's loading flag.
     */
    public EndlessScrollListener scrollListener;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        attached = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        searchService = new SearchPager(this.apiPath);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        albums = new ArrayList<Album>();
        activity = getActivity();
        rootView = inflater.inflate(R.layout.search_albums_list,
                container, false);
        super.onCreateView(inflater, container, savedInstanceState);
        rootView.setPadding(0, ((SaavnActivity) activity).getToolbarHelper().getHeight(), 0, 0);
        gridView = (GridView) rootView.findViewById(R.id.ls_grid);
        final float dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                16.0f, getResources().getDisplayMetrics());

        // Two columns share the width left after three 16dp gaps, the left padding, the middle
        // spacing and the right padding: width 1080px at density 3 gives (1080 - 144) / 2 = 468.
        columnWidth = (int) ((DisplayUtils.getDisplaySize(activity).x - 3.0f * dp) / 2.0f);
        gridView.setNumColumns(2);
        gridView.setColumnWidth(columnWidth);
        gridView.setStretchMode(GridView.NO_STRETCH);
        if (DisplayUtils.isSmallScreen()) {
            gridView.setPadding(5, 5, 5, 5);
        } else {
            gridView.setPadding((int) dp, (int) dp, (int) dp, (int) dp);
        }
        gridView.setHorizontalSpacing((int) dp);
        gridView.setVerticalSpacing((int) dp);
        albumAdapter = new AlbumGridAdapter(this.activity,
                (List) albums, columnWidth);
        // Stays set until the first page arrives; onPostExecute recomputes it from each result.
        albumAdapter.allLoaded = true;
        gridView.setAdapter(albumAdapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                int len = albums.size();
                // Taps at positions outside the albums list do nothing.
                if (position < len) {
                    AlbumScreenFragment albumScreen = new AlbumScreenFragment();
                    final Album album = albums.get(position);
                    albumScreen.setItem(album);
                    AnalyticsEvent event = new AnalyticsEvent();
                    event.setEntity(StringUtils2.stripHtml(album.albumName), album.listId, "album",
                            TextBuilder.appendSumAndText(position, 1, new StringBuilder(), ""), album);
                    event.priority = 6;
                    event.fragment = albumScreen;
                    Launcher.show(event);

                    // A failure while recording the recent search is only printed, since the album
                    // screen has already been shown.
                    try {

                        JSONObject searchObject = new JSONObject();
                        searchObject.put("entity_id", album.listId);
                        searchObject.put("entity_img", album.getTrimmedImageUrl());
                        searchObject.put("entity_name", StringUtils2.stripHtml(album.albumName));
                        searchObject.put("entity_type", "album");
                        searchObject.put("entity_explicit", album.hidden);
                        searchObject.put("entity_language", album.language);
                        RecentSearches recent = new RecentSearches(SaavnActivity.currentActivity);
                        recent.addRecent(searchObject, SaavnActivity.currentActivity);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        });

        if (query != null && !query.equals("")) {
            new SearchAlbumTask().execute(query);
        }
        setHasOptionsMenu(true);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            BackStackHelper.getInstance().handleBack(true);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gridView != null) {
            ThemeManager.INSTANCE.applyBackground(gridView);

            gridView.setBackgroundColor(ContextCompat.getColor(activity,
                    (ThemeManager.INSTANCE.themeEnabled) ? R.color.themed_background
                            : R.color.default_background));
        }
    }

    @Override
    public String getScreenName() {
        return screenName;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        attached = false;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        SaavnActivity mainActivity = (SaavnActivity) activity;
        // Gives a title such as "rock" in Albums, with the query wrapped in quotes.
        String title = StringBuilderUtil.create("\"").append(query).append("\" in Albums").toString();
        mainActivity.getToolbarHelper().setTitle(title);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public class EndlessScrollListener implements AbsListView.OnScrollListener {
        public int visibleThreshold;
        public int previousTotal = 0;
        public boolean loading = true;

        public EndlessScrollListener(int val) {
            this.visibleThreshold = val;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
            // While loading, growth in the item count marks the page as arrived and advances
            // pageNumber: after page 1 with 20 items, the first callback sets previousTotal to 20
            // and pageNumber to 2.
            if (loading) {
                if (totalItemCount > previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                    pageNumber++;
                }
            }
            // With 20 items and 8 visible, a request starts once the first visible position
            // reaches 8, i.e. within 4 items of the end.
            if (!loading
                    && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
                if (searchService.isLastPage()) {
                    return;
                }

                String tempQuery = query;
                if (pageNumber != lastPageNumber) {
                    new SearchAlbumTask().execute(tempQuery);
                }
                // Loading stays true until the count grows, so an empty page, which adds nothing,
                // stops further requests.
                loading = true;
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    public class SearchAlbumTask extends AsyncTask<String, Void, List<Album>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The blocking progress indicator is shown only for the first page; later pages load
            // while the grid stays usable.
            if (pageNumber == 1)
                ((SaavnActivity) activity).showProgress(SaavnUtils.getStringResource(R.string.loading_message));
        }

        @Override
        protected List<Album> doInBackground(String... query) {
            // With no ':' indexOf returns -1, so substring(0) keeps the whole text; a null text
            // yields an empty list rather than null.
            String text = query[0];
            ArrayList<Album> list = new ArrayList<>();
            if (text != null) {
                try {
                    // the search text is taken after the first ':'
                    String response = searchService.fetchSearchPage(activity, text.substring(text.indexOf(':') + 1),
                            pageNumber);
                    JSONObject object = new JSONObject(response);
                    searchService.totalCount = object.getInt("total");
                    JSONArray results = object.getJSONArray("results");
                    int length = results.length();
                    for (int i = 0; i < length; i++) {
                        list.add(ApiClient.parseAlbum((JSONObject) results.get(i)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<Album> result) {
            super.onPostExecute(result);
            if (attached) {
                if (result == null) {
                    // The page failed: keep the paging state so that scrolling asks for it again.
                    if (scrollListener != null) scrollListener.loading = false;
                    ((SaavnActivity) activity).progressView.hide();
                    return;
                }
                // Recorded before anything else so the scroll listener will not ask for this page
                // again.
                lastPageNumber = pageNumber;
                if (result.size() == 0) {
                    albumAdapter.allLoaded = true;
                } else {
                    albumAdapter.allLoaded = false;
                }
                albums.addAll(result);
                if (lastPageNumber == 1) {
                    if (searchService.isLastPage()) {
                        albumAdapter.allLoaded = true;
                    }
                    // The listener is installed only after page 1 so scroll callbacks start
                    // counting from the loaded first page.
                    gridView.setOnScrollListener(scrollListener = new EndlessScrollListener(4));
                } else {
                    if (searchService.isLastPage()) {
                        albumAdapter.allLoaded = true;
                    }
                }
                albumAdapter.notifyDataSetChanged();
                ((SaavnActivity) activity).progressView.hide();
            }
        }
    }

}
