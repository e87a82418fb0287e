/*
 * Shows song search results for searchQuery as an endless list: onCreateView starts the first page
 * load, EndlessScrollListener requests further pages as the user nears the end, and
 * SearchSongsLoadTask fetches each page from SearchPager in the background and appends it to
 * songs. page is the page to fetch and lastPage the last one loaded; comparing them keeps a page
 * from being requested twice. The footer view marks that more pages exist and is removed once the
 * pager reports the last page or a page comes back empty.
 */
package app.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.List;

import com.galsavik.digitalsignageTv.R;

public final class SearchSongsFragment extends BaseFragment {
    public View footerView;

    public ListViewBinder songAdapter;

    public SongListAdapter listAdapter;

    public List<Media> songs;

    public View loadingView;
    public SearchPager pager;

    /**
     * Cleared by onDetach and set again in onActivityCreated; results arriving while it is false
     * are dropped.
     */
    public Boolean attached = Boolean.TRUE;

    public RelativeLayout container;

    public String screenKey = "search_songs_list_screen";
    public int page = 1;
    public String searchQuery = "";
    public int lastPage = 1;
    public String pageSource = "";

    /**
     * Advances page once new rows arrive and starts the next load when the visible window comes
     * within threshold rows of the end.
     */
    public class EndlessScrollListener implements AbsListView.OnScrollListener {

        /**
         * Row total seen at the last completed load; a larger total means the awaited page has
         * arrived.
         */
        public int lastVisibleItem = 0;

        /**
         * True while a page is awaited; starts true so the first onScroll after page 1 treats its
         * rows as loaded.
         */
        public boolean loading = true;

        public int threshold;

        public EndlessScrollListener(int i2) {
            this.threshold = i2;
        }

        @Override
        public void onScrollStateChanged(AbsListView absListView, int i2) {
        }

        /**
         * i2, i3 and i4 are first visible row, visible count and total count. With threshold 4:
         * total 20, 8 visible, first 9 gives 20 - 8 = 12, not above 13, so the next page loads;
         * with first 7, 12 > 11 and nothing happens.
         */
        @Override
        public void onScroll(AbsListView absListView, int i2, int i3, int i4) {
            // A grown total means the awaited page landed: loading clears and page moves on, e.g.
            // from 1 to 2 after page 1's rows appear.
            if (this.loading && i4 > this.lastVisibleItem) {
                this.loading = false;
                this.lastVisibleItem = i4;
                SearchSongsFragment.this.page++;
            }
            if (this.loading || i4 - i3 > i2 + this.threshold) {
                return;
            }
            if (SearchSongsFragment.this.pager.isLastPage()) {
                SearchSongsFragment.this.hideFooter();
                return;
            }
            SearchSongsFragment.this.showFooter();
            String str = SearchSongsFragment.this.searchQuery;
            // The load starts only if this page has not been fetched yet; loading is set either
            // way, so nothing more happens until the row total grows again.
            if (SearchSongsFragment.this.page != SearchSongsFragment.this.lastPage) {
                new SearchSongsLoadTask().execute(str);
            }
            this.loading = true;
        }
    }


    /**
     * Fetches page number page for the query off the main thread and appends the results to songs;
     * the first page also builds the adapters.
     */
    public class SearchSongsLoadTask extends AsyncTask<String, Void, List<Media>> {

        @Override
        public void onPreExecute() {
            // 0 is View.VISIBLE; the blocking progress dialog is shown only for page 1.
            SearchSongsFragment.this.loadingView.setVisibility(0);
            super.onPreExecute();
            if (SearchSongsFragment.this.page == 1) {
                ((SaavnActivity) SearchSongsFragment.this.activity).showProgress(SaavnUtils.getStringResource(R.string.loadingMessage));
            }
        }

        @Override
        public List<Media> doInBackground(String... strArr) {
            String str = strArr[0];
            return SearchSongsFragment.this.pager.loadPage(SearchSongsFragment.this.activity, str, SearchSongsFragment.this.page);
        }

        @Override
        public void onPostExecute(List<Media> list) {
            super.onPostExecute(list);
            // 8 is View.GONE; the dialog is dismissed outside the attached check, so it closes
            // even when results are dropped.
            SearchSongsFragment.this.loadingView.setVisibility(8);
            if (SearchSongsFragment.this.attached) {
                // lastPage records the page just loaded, which the scroll listener checks before
                // loading again.
                SearchSongsFragment.this.lastPage = SearchSongsFragment.this.page;
                SearchSongsFragment.this.songs.addAll(list);
                // Only the first page wires the list: the footer if more pages exist, the scroll
                // listener with threshold 4, and adapters over the shared songs list, so later
                // pages just notify the adapter. Low-bandwidth mode picks the adapter built with
                // its last flag false.
                if (SearchSongsFragment.this.lastPage == 1) {
                    ListView listView = (ListView) SearchSongsFragment.this.rootView.findViewById(R.id.songsListView);
                    if (!SearchSongsFragment.this.pager.isLastPage()) {
                        SearchSongsFragment.this.showFooter();
                    }
                    listView.setOnScrollListener(new SearchSongsFragment.EndlessScrollListener(4));
                    SearchSongsFragment.this.songAdapter = new ListViewBinder(SearchSongsFragment.this.activity, SearchSongsFragment.this.songs);
                    SearchSongsFragment.this.listAdapter = SaavnUtils.isLowBandwidth(SearchSongsFragment.this.activity) ? new SongListAdapter(SearchSongsFragment.this.activity, R.id.songsListView, SearchSongsFragment.this.songs, false, false) : new SongListAdapter(SearchSongsFragment.this.activity, R.id.songsListView, SearchSongsFragment.this.songs, false, true);
                    SearchSongsFragment.this.songAdapter.attachAdapter(listView, SearchSongsFragment.this.listAdapter);
                } else {
                    SearchSongsFragment.this.songAdapter.adapter.notifyDataSetChanged();
                }
                // An empty page hides the footer even if the pager has not reported the last page.
                if (list.size() == 0) {
                    SearchSongsFragment.this.hideFooter();
                }
            }
            ((SaavnActivity) SearchSongsFragment.this.activity).progressDialog.dismiss();
        }
    }

    /**
     * Removes the footer only when the list exists and has one, so repeated calls do nothing.
     */
    public void hideFooter() {
        ListView listView = (ListView) this.rootView.findViewById(R.id.songsListView);
        int i2 = SaavnUtils.sdkVersion;
        if (listView != null && listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(this.footerView);
        }
    }

    /**
     * Adds the footer at most once and keeps its footerContent child hidden (GONE).
     */
    public void showFooter() {
        ListView listView = (ListView) this.rootView.findViewById(R.id.songsListView);
        if (listView != null && listView.getFooterViewsCount() == 0) {
            listView.addFooterView(this.footerView);
        }
        int i2 = SaavnUtils.sdkVersion;
        this.footerView.findViewById(R.id.footerContent).setVisibility(8);
    }

    @Override
    public String getScreenName() {
        return this.screenKey;
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        this.attached = Boolean.TRUE;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.pager = new SearchPager(this.pageSource);
    }

    /**
     * Each view creation resets songs and page to 1, so results load from scratch; with a null or
     * empty searchQuery no load starts.
     */
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        this.songs = new ArrayList();
        this.page = 1;
        this.rootView = layoutInflater.inflate(R.layout.searchSongsLayout, viewGroup, false);
        super.onCreateView(layoutInflater, viewGroup, bundle);
        // Top padding equals the action bar height so the list starts below it.
        this.rootView.setPadding(0, ((SaavnActivity) this.activity).getActionBarHelper().getHeight(), 0, 0);
        this.loadingView = this.rootView.findViewById(R.id.loadingView);
        this.footerView = layoutInflater.inflate(R.layout.listFooterLayout, (ViewGroup) null);
        this.container = (RelativeLayout) this.rootView.findViewById(R.id.contentContainer);
        TextView textView = (TextView) this.rootView.findViewById(R.id.headerText);
        String str = this.searchQuery;
        if (str != null && !str.equals("")) {
            new SearchSongsLoadTask().execute(this.searchQuery);
        }
        setHasOptionsMenu(true);
        return this.rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.attached = Boolean.FALSE;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        ((SaavnActivity) this.activity).getActionBarHelper().setTitle("\"" + this.searchQuery + "\" in Songs");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Home (up) goes back through BackStackHelper and consumes the event.
        if (menuItem.getItemId() == android.R.id.home) {
            BackStackHelper.getInstance().handleBack(true);
            return true;
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list background follows ThemeManager's themeEnabled flag before the theme background
        // is applied.
        ListView listView = (ListView) this.rootView.findViewById(R.id.songsListView);
        if (listView != null) {
            if (ThemeManager.INSTANCE.themeEnabled) {
                listView.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.listBackgroundThemed));
            } else {
                listView.setBackgroundColor(ContextCompat.getColor(this.activity, R.color.listBackgroundDefault));
            }
            ThemeManager.INSTANCE.applyBackground(listView);
        }
    }
}
