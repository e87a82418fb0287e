/*
 * Shows artist search results for the fragment's query as a paged list that loads more rows as the
 * user scrolls. onCreateView resets the counters and starts an ArtistSearchTask. That task's
 * doInBackground fetches and parses one page through the SearchPager, and its onPostExecute
 * appends the artists. On the first page it also installs the adapter, footer and an
 * EndlessScrollListener; on later pages it only refreshes the adapter. The listener advances page
 * once the list grows and starts another task near the end. The fragment, the listener and the
 * tasks share page, loadedPage, artists and footerView.
 */
package app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import com.galsavik.digitalsignageTv.R;

/**
 * Represents the search screen that is displayed to perform search operations
 * 
 */

public class ArtistSearchFragment extends BaseFragment {

	/**
	 * Created once, when the first page loads, and only notified after that, because it wraps the
	 * same artists list that later pages append to.
	 */
	public ArtistListAdapter adapter;

	public View loadingView;

	public View footerView;

	public String screenName = "search_artists_list_screen";
	
	/**
	 * Search text; a null or empty query starts no fetch in onCreateView and gives an empty result
	 * in doInBackground.
	 */
	public String query = "";

	/**
	 * Page to request next; starts at 1 and is incremented by the scroll listener each time the
	 * list grows.
	 */
	public int page = 1;

	/**
	 * Last page whose results were appended; a new task starts only when page differs from it, so
	 * the same page is not requested twice.
	 */
	public int loadedPage = 0;

	/**
	 * Handed to the SearchPager in onCreate, which runs before onCreateView in the fragment
	 * lifecycle.
	 */
	public String value = "";

	public List<Artist> artists;

	public SearchPager repository;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Counters and the artist list are reset on every view creation, so a recreated view
		// starts again at page 1 instead of appending to old rows.
		activity = getActivity();
		artists = new ArrayList<Artist>();
		page = 1;
		loadedPage = 0;
		rootView = inflater.inflate(R.layout.artistSearchFragment,container,false);
		super.onCreateView(inflater, container, savedInstanceState);

		// Set the top padding, which is set to the height of the toolbar.
		rootView.setPadding(0, ((SaavnActivity) activity).getToolbarController().getHeight(), 0, 0);

		loadingView = (rootView.findViewById(R.id.loadingView));
		// Inflated without a parent so it can be added to and removed from the list as a footer
		// while more pages remain.
		footerView = inflater.inflate(R.layout.listLoadingFooter, null);

		// Fetch data for a non-empty query
		if (query != null && !query.equals("")) {
			new ArtistSearchTask().execute(query);
		}

		// Without this, neither onOptionsItemSelected nor onPrepareOptionsMenu is called for this
		// fragment.
		setHasOptionsMenu(true);
		return rootView;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int i = item.getItemId();
		if (i == android.R.id.home) {
			// The home button goes to BackStackHelper; returning false for any other item lets
			// other handlers process it.
			BackStackHelper.getInstance().handleBack(true);
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		ListView list = (ListView) (rootView.findViewById(R.id.artistList));
		if (list != null) {
			// Runs on every resume, so the list picks up the current ThemeManager setting each
			// time the screen comes back.
			list.setBackgroundColor(ThemeManager.INSTANCE.themeEnabled ? ContextCompat.getColor(activity, R.color.themedBackground)
					: ContextCompat.getColor(activity, R.color.defaultBackground));
			ThemeManager.INSTANCE.applyBackground(list);
		}
	}

	@Override
	public String getScreenName() {
		return screenName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		repository = new SearchPager(value);
	}

	/**
	 * Starts loading the next page when the user scrolls within visibleThreshold rows of the end.
	 * loading stays true while a page is in flight. It clears the first time totalItemCount
	 * exceeds previousTotal, and page advances at that same moment.
	 */
	public class EndlessScrollListener implements AbsListView.OnScrollListener {
		public int visibleThreshold;
		public int previousTotal = 0;
		public boolean loading = true;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (loading) {
				// Example with threshold 4: page 1 brings 20 rows, so totalItemCount 20 is greater
				// than previousTotal 0; loading clears, previousTotal becomes 20 and page becomes
				// 2.
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					page++;
				}
			}
			// Continuing the example with 20 rows and 8 visible: 20 - 8 = 12, and 12 <=
			// firstVisibleItem + 4 once the first visible row is 8 or more, which triggers the
			// next fetch.
			if (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {

				// On the last page the footer is removed and no fetch starts; loading stays false,
				// so this branch runs again on later scrolls.
				if (repository.isLastPage()) {
					ListView list = (ListView) rootView.findViewById(R.id.artistList);
					if (list.getFooterViewsCount() > 0) {
						list.removeFooterView(footerView);
					}
					return;
				} else {
					ListView list = (ListView) rootView.findViewById(R.id.artistList);
					if (list.getFooterViewsCount() == 0)
						list.addFooterView(footerView);
				}

				String query = ArtistSearchFragment.this.query;
				// When no new rows have arrived since the last load, page still equals loadedPage
				// and no task starts, but loading is set all the same.
				if (page != loadedPage) {
					(new ArtistSearchTask()).execute(query);
				}
				// Blocks further fetches until totalItemCount grows past previousTotal.
				loading = true;
			}
		}

		public EndlessScrollListener(int visibleThreshold) {
			this.visibleThreshold = visibleThreshold;
		}
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		((SaavnActivity) activity).getToolbarController().setTitle("\"" + query + "\"" + " in Artists");
	}

	/**
	 * Fetches one page on a background thread and merges it into the list on the UI thread; both
	 * halves read the fragment's page field rather than a task parameter.
	 */
	public class ArtistSearchTask extends AsyncTask<String,Void,List<Artist>> {

		@Override
		public void onPostExecute(List<Artist> result) {
			super.onPostExecute(result);
			try {
				// When ready is false the result is dropped and loadedPage does not advance.
				if (ready) {
					// loadedPage is copied from page at completion, so page must not change while
					// a task is running.
					loadedPage = page;
					artists.addAll(result);
					// Only the first page sets up the footer, the scroll listener and the adapter;
					// later pages just notify the existing adapter, which shares the artists list.
					if (loadedPage == 1) {
						ListView list = (ListView) rootView.findViewById(R.id.artistList);
						if (!repository.isLastPage()) {
							ListView view = (ListView) rootView
									.findViewById(R.id.artistList);
							if (view.getFooterViewsCount() == 0)
								view.addFooterView(footerView);
						}
						list.setOnScrollListener(new EndlessScrollListener(4));
						if (SaavnUtils.isLowBandwidth(activity)) {
							adapter = new ArtistListAdapter(activity, R.id.artistList, artists, false);
						} else {
							adapter = new ArtistListAdapter(activity, R.id.artistList, artists, true);
						}
						list.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
					// An empty page removes the footer so the spinner does not stay on screen; a
					// failed fetch also lands here, because it yields an empty list.
					if (result.size() == 0) {
						ListView view = (ListView) rootView
								.findViewById(R.id.artistList);
						if (view.getFooterViewsCount() > 0)
							view.removeFooterView(footerView);
					}
					loadingView.setVisibility(View.GONE);
					((SaavnActivity) activity).loadingIndicator.hide();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onPreExecute() {
			loadingView.setVisibility(View.VISIBLE);
			super.onPreExecute();
			// The full-screen loading indicator appears only for the first page; later pages rely
			// on the list footer instead.
			if (page == 1) {
				((SaavnActivity) activity).showLoadingIndicator(SaavnUtils.getStringResource(R.string.loadingMessage));
			}
		}

		@Override
		public List<Artist> doInBackground(String... params) {
			String query = params[0];
			// page is read once so the request and the pager's page field use the same number.
			int requestPage = page;
			List<Artist> list = new ArrayList<>();
			if (query != null && !query.equals("")) {
				try {
					repository.page = requestPage;
					String json = repository.fetchSearchPage(activity, query, requestPage);
					JSONObject object = new JSONObject(json);
					// totalCount becomes 0 when the response has no total field.
					repository.totalCount = object.optInt("total");
					JSONArray results = object.getJSONArray("results");
					int length = results.length();
					// Each result becomes an Artist; a missing id, name or image becomes an empty
					// string, and a missing role becomes Singer.
					for (int i = 0; i < length; i++) {
						JSONObject item = (JSONObject) results.get(i);
						String id = item.optString("id", "");
						String name = item.optString("name", "");
						String image = item.optString("image", "");
						String role = item.optString("role", "Singer");
						list.add(new Artist(id, name, role, image));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return list;
		}
	}
}
