/*
 * Shows playlist search results for the query as an endless list, fetched one page at a time.
 * PlaylistSearchTask fetches and parses a page in the background, then on the UI thread appends it
 * to the shared results list; the first page builds the adapter and installs
 * PlaylistScrollListener. The scroll listener advances page once the list has grown, and asks for
 * the next page near the end unless SearchPager reports the last page. page is the page wanted and
 * lastLoadedPage the last one that arrived; a scroll-triggered fetch starts only while they
 * differ.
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
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import com.galsavik.digitalsignageTv.R;

public final class PlaylistSearchFragment extends BaseFragment {
   public MenuListBinder listController;
   public View footerView;
   /**
    * Shared with the adapter built for page 1, so later pages only append here and notify that
    * adapter.
    */
   public List<Playlist> results;
   public SearchPager searchApi;
   public View loadingView;
   public String screenName;
   /**
    * Page to request next; it starts at 1 and the scroll listener increments it once the awaited
    * page's rows appear.
    */
   public int page;
   public String query;
   /**
    * Page that last arrived successfully; a failed fetch leaves it one behind page.
    */
   public int lastLoadedPage;
   /**
    * Cleared in onDetach; results that arrive after that are dropped.
    */
   public Boolean isActive;
   public PlaylistScrollListener scrollListener;
   public String endpoint;

   @Override
   public String getScreenName() {
      return this.screenName;
   }

   public PlaylistSearchFragment() {
      this.screenName = "search_playlists_list_screen";
      this.page = 1;
      this.query = "";
      this.lastLoadedPage = 1;
      this.isActive = true;
      this.endpoint = "";
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Each new view starts from an empty list at page 1, so no rows from an earlier view are
      // reused.
      this.results = new ArrayList<>();
      this.page = 1;
      this.lastLoadedPage = 1;
      this.rootView = inflater.inflate(R.layout.playlist_search_screen, container, false);
      super.onCreateView(inflater, container, savedInstanceState);
      // Top padding equal to the title bar's height, so the list begins below the bar.
      this.rootView.setPadding(0, ((SaavnActivity)this.activity).getTitleBar().getHeight(), 0, 0);
      this.loadingView = this.rootView.findViewById(R.id.loadingIndicator);
      // Inflated once per view and reused, so showFooter and hideFooter add and remove this same
      // instance.
      this.footerView = inflater.inflate(R.layout.list_footer, (ViewGroup)null);
      String currentQuery = this.query;
      // With an empty query nothing is fetched, and the list gets no adapter.
      if(currentQuery != null && !currentQuery.equals("")) {
         (new PlaylistSearchFragment.PlaylistSearchTask()).execute(new String[]{this.query});
      }

      this.setHasOptionsMenu(true);
      return this.rootView;
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      if(item.getItemId() == android.R.id.home) {
         BackStackHelper.getInstance().handleBack(true);
         return true;
      } else {
         return false;
      }
   }

   @Override
   public void onResume() {
      super.onResume();
      ListView listView = (ListView)this.rootView.findViewById(R.id.searchResultsList);
      if(listView != null) {
         int colorRes;
         Activity context;
         if(ThemeManager.INSTANCE.themeEnabled) {
            context = this.activity;
            colorRes = R.color.themed_background;
         } else {
            context = this.activity;
            colorRes = R.color.default_background;
         }

         listView.setBackgroundColor(ContextCompat.getColor(context, colorRes));
      }

   }

   public void hideFooter() {
      ListView listView = (ListView)this.rootView.findViewById(R.id.searchResultsList);
      // Removes this fragment's footer only when the list has some footer; the two debug lines log
      // the count before and after.
      if(listView.getFooterViewsCount() > 0) {
         String count = Integer.toString(listView.getFooterViewsCount());
         DebugLog2.debug("PlaylistSearch:", (new StringBuilder()).append("No of footer views:").append(count).toString());
         listView.removeFooterView(this.footerView);
         count = Integer.toString(listView.getFooterViewsCount());
         DebugLog2.debug("PlaylistSearch:", "AFTER No of footer views:" + count);
      }

   }

   public void showFooter() {
      ListView listView = (ListView)this.rootView.findViewById(R.id.searchResultsList);
      // The count check keeps repeated scroll events from adding the footer twice.
      if(listView.getFooterViewsCount() == 0) {
         DebugLog2.debug("PlaylistSearch:", "showing footer");
         listView.addFooterView(this.footerView);
      }
   }

   @Override
   public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      this.isActive = true;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The pager is built from endpoint here, so endpoint must be set before onCreate for the
      // pager to see it.
      this.searchApi = new SearchPager(this.endpoint);
   }

   @Override
   public void onDetach() {
      super.onDetach();
      this.isActive = false;
   }

   @Override
   public void onPrepareOptionsMenu(Menu menu) {
      super.onPrepareOptionsMenu(menu);
      ((SaavnActivity)this.activity).getTitleBar().setTitle((new StringBuilder()).append("\"").append(this.query).append("\" in Playlists").toString());
   }

   @Override
   public void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
   }

   public class PlaylistSearchTask extends AsyncTask {
      @Override
      public void onPostExecute(Object result) {
         List items = (List)result;
         super.onPostExecute(items);
         // Results for a detached fragment are discarded, and then the loading indicators are not
         // hidden either.
         if(PlaylistSearchFragment.this.isActive.booleanValue()) {
            PlaylistSearchFragment fragment = PlaylistSearchFragment.this;
            if(items == null) {
               // The page failed: keep the paging state so that scrolling asks for it again.
               if(fragment.scrollListener != null) fragment.scrollListener.loading = false;
               fragment.loadingView.setVisibility(View.GONE);
               ((SaavnActivity)fragment.activity).progressHandler.hide();
               return;
            }
            // Only a successful page moves lastLoadedPage up to page, which lets the scroll
            // listener ask for the page after it.
            fragment.lastLoadedPage = fragment.page;
            fragment.results.addAll(items);
            // Page 1 builds the footer, scroll listener, binder and adapter; later pages only
            // refresh the adapter over the grown results.
            if(fragment.lastLoadedPage == 1) {
               int listId = R.id.searchResultsList;
               ListView listView = (ListView)fragment.rootView.findViewById(listId);
               if(!fragment.searchApi.isLastPage()) {
                  // The footer goes in before setAdapter below, since older ListView versions
                  // accept footers only before an adapter is set.
                  fragment.showFooter();
               }

               // With a threshold of 4, the next page is asked for once four or fewer rows, footer
               // included, lie below the last visible one.
               listView.setOnScrollListener(fragment.scrollListener = fragment.new PlaylistScrollListener(4));
               MenuListBinder binder = new MenuListBinder(fragment.activity, fragment.results, false, 0);
               fragment.listController = binder;
               binder.listView = listView;
               PlaylistListAdapter adapter = binder.listener = new PlaylistListAdapter(binder.activity, listId, binder.items, false, 0, true);
               binder.listView.setAdapter(adapter);
               binder.listView.setOnItemClickListener(new PlaylistRowClickListener(binder));
               binder.activity.registerForContextMenu(binder.listView);
            } else {
               // listController exists only after page 1 has arrived, which later pages depend on.
               ArrayAdapter adapter = fragment.listController.listener;
               if(adapter != null) {
                  adapter.notifyDataSetChanged();
               }
            }

            // An empty page removes the footer so no spinner stays at the end of the list.
            if(items.size() == 0) {
               PlaylistSearchFragment.this.hideFooter();
            }

            PlaylistSearchFragment.this.loadingView.setVisibility(View.GONE);
            ((SaavnActivity)PlaylistSearchFragment.this.activity).progressHandler.hide();
         }

      }

      @Override
      public void onPreExecute() {
         super.onPreExecute();
         // 0 is View.VISIBLE.
         PlaylistSearchFragment.this.loadingView.setVisibility(0);
         // Only the first page shows the activity's progress indicator; later pages show just the
         // footer.
         if(PlaylistSearchFragment.this.page == 1) {
            ((SaavnActivity)PlaylistSearchFragment.this.activity).showProgress(SaavnUtils.getStringResource(R.string.playlist_search_loading));
         }

      }

      @Override
      public Object doInBackground(Object[] params) {
         // params[0] is the query; a null query returns an empty list without fetching.
         String term = ((String[])params)[0];
         SearchPager api = PlaylistSearchFragment.this.searchApi;
         Activity context = PlaylistSearchFragment.this.activity;
         int pageNumber = PlaylistSearchFragment.this.page;
         ArrayList items = new ArrayList();
         if(term != null) {
            // For example, a term of "genre:lofi" is searched as "playlist lofi"; with no ':'
            // indexOf gives -1, and the whole term is used.
            try {
               // only the part after the first ':' is searched
               String response = api.fetchSearchPage(context, (new StringBuilder()).append("playlist ").append(term.substring(term.indexOf(58) + 1)).toString(), pageNumber);
               // The response must be an object with an integer total and a results array; a
               // missing key throws, and the catch turns that into null.
               JSONObject json = new JSONObject(response);
               // The total is stored on the pager before the rows are parsed.
               api.totalCount = json.getInt("total");
               JSONArray array = json.getJSONArray("results");
               int length = array.length();

               for(int i = 0; i < length; ++i) {
                  items.add(ApiClient.parsePlaylist((JSONObject)array.get(i)));
               }
            } catch (Exception e) {
               e.printStackTrace();
               // null, unlike an empty list, tells onPostExecute that the page failed.
               return null;
            }
         }

         return items;
      }
   }

   public class PlaylistScrollListener implements AbsListView.OnScrollListener {
      /**
       * Row count, footer included, at the last growth; growth past it marks an awaited page as
       * arrived.
       */
      public int previousTotal;
      /**
       * True while a page is awaited; it starts true so the growth from page 1 advances page.
       */
      public boolean loading;
      public int visibleThreshold;

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
         // For example, page 1 of 10 rows plus the footer gives a total of 11 > 0, so page becomes
         // 2 and loading clears.
         if(this.loading && totalItemCount > this.previousTotal) {
            this.loading = false;
            this.previousTotal = totalItemCount;
            PlaylistSearchFragment.this.page++;
            DebugLog2.debug("PlaylistSearch", (new StringBuilder()).append("page number: ").append(Integer.toString(PlaylistSearchFragment.this.page)).toString());
         }

         // With 11 rows, 6 visible and the first at 1, 11 - 6 = 5 <= 1 + 4, so the next page is
         // due.
         if(!this.loading && totalItemCount - visibleItemCount <= firstVisibleItem + this.visibleThreshold) {
            if(PlaylistSearchFragment.this.searchApi.isLastPage()) {
               DebugLog2.debug("PlaylistSearch", "Reached End of results");
               PlaylistSearchFragment.this.hideFooter();
               return;
            }

            PlaylistSearchFragment.this.showFooter();
            DebugLog2.debug("PlaylistSearch", "Fetching results for page number: " + Integer.toString(PlaylistSearchFragment.this.page));
            String currentQuery = PlaylistSearchFragment.this.query;
            // No request goes out when page equals lastLoadedPage, meaning page has not moved past
            // the last arrival.
            if(PlaylistSearchFragment.this.page != PlaylistSearchFragment.this.lastLoadedPage) {
               (PlaylistSearchFragment.this.new PlaylistSearchTask()).execute(new String[]{currentQuery});
            }

            // Set even when no request was sent, so nothing more is asked for until the list grows
            // or a failure clears it.
            this.loading = true;
         }

      }

      public PlaylistScrollListener(int visibleThreshold) {
         this.previousTotal = 0;
         this.loading = true;
         this.visibleThreshold = visibleThreshold;
      }
   }
}
