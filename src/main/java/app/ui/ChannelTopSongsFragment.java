/*
 * Shows a paged list of either a channel's songs or a show season's episodes. The choice comes
 * from the static mode string and the static channel, selectedShow and selectedAlbum fields, all
 * read when the view is created. onCreateView resets the paging state, checks that the needed ids
 * are present and starts a SongsLoadTask for page one. Each task fetches one page off the main
 * thread, then appends it to songs; on page one it builds the adapter and PageScrollListener, and
 * later it only refreshes them. The scroll listener advances pageNumber and starts the next task
 * when the list end comes into view, until an empty page sets endReached.
 */
package app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import com.galsavik.digitalsignageTv.R;

public class ChannelTopSongsFragment extends BaseFragment {

	public int pageNumber = 1;

	/**
	 * Static, so the value is shared by every instance; only "channel_all_songs" and
	 * "show_all_episodes" start a load, and "channel_all_shows" or any other value leaves the list
	 * empty.
	 */
	public static String mode = "channel_all_songs";
	public static Channel channel;
	public static ShowModel selectedShow;
	public static ShowSeason selectedAlbum;

	public String screenName;
	public List<Media> songs;
	public ListView listView = null;
	public View loadingFooter;
	public View loadingView;
	public ListViewBinder songsAdapter;
	public SongAdapter songsViewHelper;
	/**
	 * Page number of the most recent completed load; 1 selects the setup branch in onPostExecute,
	 * and the scroll listener will not request a page equal to it.
	 */
	public int lastPageNumber = 1;
	/**
	 * Set once a page comes back null or empty; from then on the scroll listener removes the
	 * footer instead of loading.
	 */
	public boolean endReached = false;
	/**
	 * onPostExecute skips every view update while this is false.
	 */
	public Boolean isActive = Boolean.TRUE;
	/**
	 * Empty until the first episodes load reads the order saved for the show; once non-empty, it
	 * is saved under the show id before each later episodes fetch.
	 */
	public String sortOrder = "";
	/**
	 * Overwritten in onCreateView with the value returned by getNetworkBitrate, and sent as the
	 * item count of every request.
	 */
	public int pageSize = 10;

	public ChannelTopSongsFragment() {

	}

	@Override
	public String getScreenName() {
		return screenName;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Paging state is reset here so a recreated view starts again from page one with an empty
		// list.
		songs = new ArrayList<Media>();
		pageNumber = 1;
		lastPageNumber = 1;
		endReached = false;

		activity = getActivity();
		rootView = inflater.inflate(R.layout.channel_top_songs, container,
				false);
		if (mode.equals("show_all_episodes")) {
			screenName = "episodes_list_screen";
		} else if (mode.equals("channel_all_songs")) {
			screenName = "songs_list_screen";
		}

		super.onCreateView(inflater, container, savedInstanceState);

		// Top padding equal to the action bar height keeps the list from starting underneath the
		// bar.
		rootView.setPadding(0, ((SaavnActivity) activity).getSupportActionBar().getHeight(), 0, 0);
		loadingView = rootView.findViewById(R.id.loading_view);

		// Inflated once and kept, so the same footer instance can be added and later removed by
		// reference.
		loadingFooter = inflater.inflate(R.layout.list_loading_footer, null);
		listView = (ListView) rootView.findViewById(R.id.songs_list);
		if (mode.equals("show_all_episodes")) {
			listView.addHeaderView(inflater.inflate(
					R.layout.episodes_list_header, null, false));
		}
		RelativeLayout imageLayout = (RelativeLayout) rootView
				.findViewById(R.id.image_layout);
		TextView noImageText = (TextView) rootView.findViewById(R.id.no_image_text);
		pageSize = SaavnUtils.getNetworkBitrate(activity);
		// A missing or empty show id, album language or channel id marks the request invalid, and
		// then no task starts and the screen stays without data.
		boolean isError = false;
		if (mode.equals("show_all_episodes")) {
			if (selectedShow == null || selectedShow.id == null
					|| selectedShow.id.isEmpty()
					|| selectedAlbum == null
					|| selectedAlbum.language == null
					|| selectedAlbum.language.isEmpty()) {
				isError = true;
			}
		} else if (mode.equals("channel_all_songs")
				|| mode.equals("channel_all_shows")) {
			if (channel == null || channel.channelId == null
					|| channel.channelId.isEmpty()) {
				isError = true;
			}
		}

		if (!isError) {
			if (mode.equals("channel_all_songs")
					|| mode.equals("show_all_episodes")) {
				new SongsLoadTask().execute();
			} else if (mode.equals("channel_all_shows")) {
			}
		}

		setHasOptionsMenu(true);
		return rootView;
	}

	/**
	 * Loads one page for the current mode; the execute arguments are ignored, and every input is
	 * read from the fragment's fields when each callback runs.
	 */
	public class SongsLoadTask extends AsyncTask<String, Void, List<Media>>  {


		@Override
		public void onPreExecute() {
			loadingView.setVisibility(View.VISIBLE);
			super.onPreExecute();
			// The progress indicator is shown only for the first page; later pages rely on the
			// list footer.
			if (pageNumber == 1) {
				if (mode.equals("show_all_episodes")) {
					((SaavnActivity) activity).showProgress(SaavnUtils.getStringResource(R.string.loading_episodes));
				} else {
					((SaavnActivity) activity).showProgress(SaavnUtils.getStringResource(R.string.loading_songs));
				}
			}
		}

		@Override
		public List<Media> doInBackground(String... params) {
			List<Media> songResults;
			DebugLog2.info("ChannelTopSongsAndEpisodesFragment", "calling api");
			LogHelper
					.logWithValue(
							new StringBuilder().append("songresultpage: ").append(pageNumber)
									.append(", lastpagenumber: ").append(lastPageNumber)
									.append(",  numberOfSongsToFetch: "),
							pageSize, "ChannelTopSongsAndEpisodesFragment");
			if (mode.equals("show_all_episodes")) {
				// The first episodes load reads the order stored for the show; each later load
				// writes the current order under the show id in "show_order_file".
				if (sortOrder.isEmpty()) {
					sortOrder = selectedShow.getShowOrder(activity);
				} else {
					SharedPrefsHelper.putPrefString(activity, "show_order_file", selectedShow.id, sortOrder);
				}
				songResults = ApiClient.getAllEpisodes(activity, selectedShow.id,
						selectedAlbum.language, pageNumber, pageSize, sortOrder, "");
			} else {
				String channelId = channel.channelId;
				int page = pageNumber;
				int count = pageSize;
				List<Media> channelSongs = new ArrayList<Media>();
				// Worked example: channel id "c1", pageSize 10 and page 2 give channel_id "c1", n
				// "10" and p "2" next to the __call and entity_type entries.
				HashMap requestParams = MapUtils2.of("__call", "channel.getDetails", "entity_type", "songs");
				// the helper puts the key/value pair and returns the number as text for the next key
				requestParams.put("p", ParamUtils.addParamAndSuffix(requestParams, "n",
						ParamUtils.addParamAndSuffix(requestParams, "channel_id", channelId, count, ""), page, ""));
				try {
					String response = ApiClient.fetchApiResponse(activity, requestParams, false);
					// Every exception is caught and printed, so a null or empty body, a parse
					// error or a failed call leaves channelSongs empty or partly filled; an empty
					// result ends paging in onPostExecute.
					if (response != null && !response.isEmpty()) {
						JSONObject json = new JSONObject(response);
						JSONArray data = new JSONArray(json.optString("data"));
						for (int i = 0; i < data.length(); i++) {
							Media media = Media.fromJsonString(data.get(i).toString(), true);
							// Entries without a usable id, including the literal text "null", are
							// dropped.
							if (media.getId2() != null && !media.getId2().equals("null")
									&& !media.getId2().isEmpty()) {
								channelSongs.add(media);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				songResults = channelSongs;
			}

			return songResults;
		}

		@Override
		public void onPostExecute(List<Media> result) {
			super.onPostExecute(result);
			if(isActive) {
				loadingView.setVisibility(View.GONE);
				if (result == null || result.isEmpty()) {
					endReached = true;
				}
				// Copied before the scroll listener exists, so the first load makes lastPageNumber
				// 1 and takes the setup branch below.
				lastPageNumber = pageNumber;
				LogHelper.logWithValue(new StringBuilder("lastSongResultPageNumber : ")
								.append(lastPageNumber).append(" songResultsPageNumber "),
						pageNumber, "order_all");
				// Each item is tagged with the show or the channel as its referral; when the
				// needed object is null, the items are left untagged.
				if (mode.equals("show_all_episodes") && selectedShow != null) {
					for (int i = 0; i < result.size(); i++) {
						result.get(i).setReferral("show",
								selectedShow.permalink, selectedShow.id);
						result.get(i).setSourceView("test-kiran");
					}
				} else if (channel != null) {
					for (int i = 0; i < result.size(); i++) {
						result.get(i).setReferral("channel",
								channel.name, channel.channelId);
						result.get(i).setSourceView("test-kiran");
					}
				}
				if (mode.equals("show_all_episodes")) {
					// The sort controls are wired only on the first episodes page, while songs is
					// still empty, so later pages do not add the listeners again.
					if (songs.isEmpty()) {
						final RelativeLayout sort = (RelativeLayout) rootView
								.findViewById(R.id.sort_button);

						final TextView sort_asc = (TextView) rootView
								.findViewById(R.id.sort_asc);
						final TextView sort_desc = (TextView) rootView
								.findViewById(R.id.sort_desc);

						final View sort_list_asc = rootView
								.findViewById(R.id.sort_list_asc);
						final View sort_list_desc = rootView
								.findViewById(R.id.sort_list_desc);
						DebugLog2.info("order_all", "last order " + sortOrder);
						int fontColor = DisplayUtils.getResourceWrapper().getThemeColor(10, false);
						int fontColor2 = DisplayUtils.getResourceWrapper().getThemeColor(11, false);
						// For "desc", the descending marker slides in and the ascending one slides
						// out, and the two theme colors are swapped between the labels; any other
						// order shows the ascending state.
						if (sortOrder.equals("desc")) {
							sort_list_asc.post(new SlideOutRunnable5(ChannelTopSongsFragment.this, sort_list_asc));
							sort_list_desc.post(new ViewSlideInRunnable(ChannelTopSongsFragment.this, sort_list_desc));
							sort_desc.setTextColor(fontColor);
							sort_asc.setTextColor(fontColor2);
						} else {
							sort_list_asc.post(new ShowViewRunnable(ChannelTopSongsFragment.this, sort_list_asc));
							sort_list_desc.post(new SlideOutRunnable3(ChannelTopSongsFragment.this, sort_list_desc, sort_list_asc));
							sort_desc.setTextColor(fontColor2);
							sort_asc.setTextColor(fontColor);
						}

						// The two listeners get the same views with the color arguments in
						// opposite order.
						sort.setOnClickListener(new SortPanelClickListener(ChannelTopSongsFragment.this, sort_list_asc,
								sort_list_desc, sort_desc, fontColor2, sort_asc, fontColor));

						RelativeLayout sort_panel = (RelativeLayout) rootView
								.findViewById(R.id.sort_panel);
						sort_panel.setOnClickListener(new DescendingSortClickListener(ChannelTopSongsFragment.this, sort_list_asc,
								sort_list_desc, sort_desc, fontColor, sort_asc, fontColor2));
					}
				}

				songs.addAll(result);
				// Page one creates the footer, the scroll listener and the adapters; later pages
				// only tell the existing adapter that the shared songs list has grown.
				if (lastPageNumber == 1) {
					DebugLog2.info("order_all",
							"lastSongResultPageNumber : 1");
					if (listView != null && listView.getFooterViewsCount() == 0) {
						listView.addFooterView(loadingFooter);
					}
					listView.setOnScrollListener(new PageScrollListener(0));
					songsAdapter = new ListViewBinder(activity, songs);
					// Only the last SongAdapter flag differs: false on low bandwidth, true
					// otherwise.
					if (SaavnUtils.isLowBandwidth(activity)) {
						songsViewHelper = new SongAdapter(activity,
								R.id.songs_list, songs, false, false);
					} else {
						songsViewHelper = new SongAdapter(activity,
								R.id.songs_list, songs, false, true);
					}
					songsAdapter.attachAdapter(listView, songsViewHelper);
				} else {
					songsAdapter.adapter.notifyDataSetChanged();
				}

				// An empty page removes the loading footer at once, without waiting for a scroll.
				if (result.size() == 0) {
					if (listView != null && listView.getFooterViewsCount() > 0) {
						listView.removeFooterView(loadingFooter);
					}
				}
				((SaavnActivity) activity).progressHelper.hide();
			}
		}
	}

	/**
	 * A rise in totalItemCount counts as the page having arrived and advances pageNumber; reaching
	 * the list end then requests that page. Worked example with threshold 0: 10 rows plus the
	 * footer make totalItemCount 11, above previousTotal 0, so pageNumber becomes 2; then
	 * firstVisibleItem 5 with 6 visible rows gives 11 - 6 <= 5, page 2 is requested, and loading
	 * stays set until the count grows again.
	 */
	public class PageScrollListener implements AbsListView.OnScrollListener {

		public int previousTotal = 0;
		/**
		 * Starts true so the first onScroll, which sees the filled list, advances pageNumber
		 * before any load.
		 */
		public boolean loading = true;
		public int visibleThreshold;

		public PageScrollListener(int threshold) {
			visibleThreshold = threshold;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

			if (loading) {
				if (totalItemCount > previousTotal) {
					loading = false;
					previousTotal = totalItemCount;
					pageNumber++;
				}
			}
			// With visibleThreshold 0, this holds only when the last item, footer included, is on
			// screen.
			if (!loading
					&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
				if (endReached) {
					if (listView != null && listView.getFooterViewsCount() > 0) {
						listView.removeFooterView(loadingFooter);
					}
					return;
				}
				// Keeps the page that was just loaded from being requested again when pageNumber
				// has not advanced.
				if (pageNumber != lastPageNumber) {
					new SongsLoadTask().execute();
				}
				loading = true;
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// In episodes mode the title uses the show permalink, or "All" when there is no show;
		// otherwise it uses the channel name.
		androidx.appcompat.app.ActionBar actionBar = ((SaavnActivity) activity)
				.getSupportActionBar();
		if (mode.equals("show_all_episodes")) {
			actionBar.setTitle((selectedShow != null ? selectedShow.permalink
					: "All") + " Episodes");
		} else {
			actionBar.setTitle(channel.name + " Songs");
		}
	}

}
