/*
 * Shows one album as a song list driven by an AlbumViewModel. setItem or setAlbumId fills the view
 * model before the view is created, and onCreateView then starts an AlbumLoadTask on the thread
 * pool. playAlbum plays the header album's songs. For a single-track album it also fetches
 * recommended songs on a background thread and enqueues them back on the UI thread.
 */
package app.ui;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galsavik.media.androidsdk.ui.SaavnDynamicRecyclerView;

import java.util.ArrayList;
import java.util.List;

import app.deeplink.ResourceIdsMain;
import com.galsavik.digitalsignageTv.R;

/**
 * Album screen backed by an AlbumViewModel, which loads the album identified by id or token.
 */
public class AlbumScreenFragment extends BaseSongListFragment {

	public String screenName = "album_screen";
	/**
	 * onCreateView installs this same instance as sectionList, so the base list fragment and the
	 * album loader share one state object.
	 */
	public AlbumViewModel viewModel = new AlbumViewModel();
	public int loadedPage = 1;

	public AlbumScreenFragment() {
		super();
		Bundle args = new Bundle();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.albumScreen, container, false);
		recyclerView = (SaavnDynamicRecyclerView) rootView.findViewById(R.id.albumRecycler);
		// rootView, recyclerView, sectionList and its listener are assigned before
		// super.onCreateView, so the base implementation finds them already in place.
		sectionList = viewModel;
		sectionList.listener = new PlayerEventListener(this);
		super.onCreateView(inflater, container, savedInstanceState);

		AlbumViewModel vm = viewModel;
		// A load starts when at least one of albumId or albumToken is non-empty; for example, id
		// "" with token "abc" still loads, while both empty leaves the screen unloaded.
		if (!(vm.albumId.equals("") && vm.albumToken.equals(""))) {
			vm.new AlbumLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
		setHasOptionsMenu(true);

		return rootView;
	}

	/**
	 * Throws ClassCastException for any MediaEntity that is not an Album; it copies the album's
	 * listId and fromCache flag into the view model and keeps the album as the header.
	 */
	public void setItem(MediaEntity item) {
		AlbumViewModel vm = viewModel;
		Album album = (Album) item;
		vm.albumId = album.listId;
		vm.cancelled = album.fromCache;
		vm.headerItem = album;
	}

	/**
	 * Builds a new header Album holding only this id, so getItem returns an Album even before
	 * anything else is set.
	 */
	public void setAlbumId(String id) {
		AlbumViewModel vm = viewModel;
		vm.albumId = id;
		Album album = new Album();
		album.listId = vm.albumId;
		vm.headerItem = album;
	}

	public Album getItem() {
		AlbumViewModel vm=viewModel;
		return (Album) vm.headerItem;
	}

	@Override
	public String getScreenName() {
		return screenName;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

	}

	/**
	 * Copies the header album's songs into a new list, which stays empty when songs is null, and
	 * plays them through an executor tagged with a priority 5 deeplink event.
	 */
	public final void playAlbum() {
		String ev1 = "";
		AnalyticsEvent event = ComponentFactory.create(ev1, "deeplink", "", "", null);
		event.priority = 5;
		SaavnActionExecutor action = new SaavnActionExecutor(event);
		Album album = (Album) viewModel.headerItem;
		ArrayList<Media> songs = new ArrayList<>();
		if (album.songs != null) {
			for (int i = 0; i < album.songs.size(); i++) {
				songs.add(album.songs.get(i));
			}
		}
		action.playTracks(songs, activity, true, false, null);
		if (((Album) viewModel.headerItem).trackCount == 1) {
			int sdkVersion = SaavnUtils.sdkVersion;
			// The recommendation request runs off the UI thread; loadSongsReco posts its result
			// back with runOnUiThread.
			new Thread(() -> loadSongsReco()).start();
		}
	}

	private void loadSongsReco() {
		// Uses the first song's id, so the header album must hold at least one song here or get(0)
		// throws.
		List songs = ApiClient.getRecommendedSongs(activity, ((Album) viewModel.headerItem).songs.get(0).getId2());
		// When the list is empty nothing is queued; otherwise the songs are appended to the queue
		// under a songs_reco event, not played immediately.
		if (songs.size() > 0) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AnalyticsEvent event = ComponentFactory.create("", "songs_reco", "", "", null);
					event.priority = 5;
					SaavnActionExecutor action = new SaavnActionExecutor(event);
					action.enqueueTracks(songs, activity, false);
				}
			});
		}
	}
}
