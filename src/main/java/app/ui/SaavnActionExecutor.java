/*
 * Turns an item click or deeplink into navigation or playback, with an analytics request object
 * carrying what was clicked and how urgently. The constructor records the request as the current
 * source in the shared action helper and rebuilds its pending source. Every later play path reads
 * back the last, current and pending sources and stamps them onto stations or tracks before
 * handing them to the loaders or the player controller. Screens are opened by storing a fragment
 * on the request and passing it to showFragment. Some target fragments get their data through
 * static fields that are set just before the fragment is created. Most entry points return early
 * when called off the main looper.
 */
package app.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;
import app.deeplink.DeepLinkHandler;

public class SaavnActionExecutor {

	/**
	 * The request this executor acts on. showFragmentFor creates it lazily when it is null, and
	 * logMemoryAndDispatch reads its priority and entity, so that method needs it to be non-null.
	 */
	public AnalyticsEvent request;

	/**
	 * With a null request the constructor stops after storing it, so the helper's pending and
	 * current sources keep whatever an earlier executor left there.
	 */
	public SaavnActionExecutor(AnalyticsEvent request) {

		this.request = request;
		if(request==null)
			return;
		// The pending source is cleared before updatePlayerScreen runs. After construction, a
		// pending source therefore exists only when the front fragment is an artist or channel
		// screen.
		SaavnActionHelper.pendingSource=null;
		if(request.getScreen() == null) {
			// A request that arrives without a screen inherits the name of the screen currently
			// shown, so the source saved next always carries a screen unless that lookup gives
			// null.
			request.setScreen(SaavnActionHelper.getCurrentScreenName());
		}

		SaavnActionHelper.setCurrentSource(request);
		updatePlayerScreen();
	}

	/**
	 * Makes a copy of the request as the pending source, but only while an artist or channel
	 * screen is in front. When the copy's screen is set and is not named player_screen, the screen
	 * is replaced with the fragment's own screen name. The page id is always taken from the
	 * fragment. The request must be non-null when one of those screens is showing.
	 */
	public void updatePlayerScreen() {
		Activity activity = SaavnActivity.currentActivity;
		if(activity == null) return;
		Fragment fragment = SaavnUtils.getCurrentFragment(activity);
		if(fragment != null && (fragment instanceof ArtistScreen || fragment instanceof ChannelFragment)){
			SaavnActionHelper.pendingSource = request.copy();
			if(SaavnActionHelper.pendingSource.screen!=null && !SaavnActionHelper.pendingSource.screen.name.equals("player_screen")) {
				// The cast assumes both accepted screen types extend BaseFragment.
				String screen = ((BaseFragment) fragment).getScreenName();
				SaavnActionHelper.pendingSource.setScreen(screen);
			}
			SaavnActionHelper.pendingSource.setScreenPageId(SaavnActionHelper.getScreenName(fragment));
		}
	}


	/**
	 * Plays the request's single item, or a list of items that starts at it. With a null item
	 * nothing happens. With a null or empty list the item goes to playItem.
	 */
	public final void playFromList(AnalyticsEvent request){

		MediaEntity entity = request.entity.item;
		List entityList = request.entity.items;



		if(entity != null){
			if(entityList != null && !entityList.isEmpty()) {
				// List playback runs only on the main looper; any other thread silently does
				// nothing.
				if(Looper.myLooper() != Looper.getMainLooper()){
					return;
				}
				// An item that is not a Media plays nothing even when a list is present. For a
				// Media item, only the Media elements of the list are kept.
				if(entity instanceof Media)
				{
					ArrayList<Media> mediaList = new ArrayList<Media>();
					for(int i=0; i<entityList.size(); i++){
						if(entityList.get(i) instanceof Media)
							mediaList.add((Media)entityList.get(i));
					}

					// The branch is chosen by the size of the original list. For example, a list
					// holding just the tapped song goes to playAndLoadRelated, which also queues
					// recommendations. A list of four songs plays all four, starting from the
					// tapped item.
					if(entityList.size() == 1)
						playAndLoadRelated(mediaList, entity);
					else
						playTracks(mediaList, JioSaavnSdk.getNonUiAppContext(), true, false, (Media) entity);
				}
				else
					return;
			}
			else
				playItem(entity);
		}

	}



	/**
	 * Routes a section item's action JSON. The "type" key names the target, and the "source" key
	 * picks among artist, show and channel handling. The parent screen is compared against
	 * Class.toString(), which has the form "class " plus the full name, so callers must pass it in
	 * that form. Every route builds its own local request, which hides the field of the same name.
	 */
	public void handleDeeplink(SectionItem sectionItem, MediaEntity entity, String parentFragmentClass){

		if(Looper.myLooper() != Looper.getMainLooper()){
			return;
		}

		if(sectionItem == null || sectionItem.actionJson == null)
			return;

		JSONObject actionData = sectionItem.actionJson;
		String deeplink = actionData.optString("type", "");
		String source = actionData.optString("source", "");

		if (deeplink.isEmpty())
			return;
		// This local request, tagged with the module from the section item, is the one every
		// branch below shows or attaches.
		AnalyticsEvent request = new AnalyticsEvent();
		request.setModuleFromItem(sectionItem);

		DebugLog2.info("MK_SaavnActionExecutor", "parentFragmentClass: "+parentFragmentClass);
		if(StringUtils2.isNotBlank(parentFragmentClass) && parentFragmentClass.equals(SearchFragment.class.toString())){
			request.priority = 6;
			String paramsJson = "";
			try{
				// optJSONObject gives null when "params" is missing or not an object. The toString
				// call then throws, the catch swallows it, and paramsJson stays an empty string.
				paramsJson = actionData.optJSONObject("params").toString();
			}catch (Exception e){
				e.printStackTrace();
			}

			SaavnUtils.hideKeyboard(SaavnActivity.currentActivity);
			// Each of the four search types sends its click analytics and attaches a payload built
			// from the last search query for the matching result screen.
			if(deeplink.equalsIgnoreCase("artist")){
				SearchViewModel.sendSearchAnalytics("android:search:all_artists::click;", "", "", sectionItem.position);
				JioSaavnSdk.getNonUiAppContext();
				SaavnUtils.attachWidgetPayload(ArtistSearchFragment.class, SearchViewModel.lastQuery, request, paramsJson);
			}else if(deeplink.equalsIgnoreCase("song")){
				SearchViewModel.sendSearchAnalytics("android:search:all_songs::click;", "", "", sectionItem.position);
				JioSaavnSdk.getNonUiAppContext();
				SaavnUtils.attachWidgetPayload(SearchSongsFragment.class, SearchViewModel.lastQuery, request, paramsJson);
			}else if(deeplink.equalsIgnoreCase("album")){
				SearchViewModel.sendSearchAnalytics("android:search:all_albums::click;", "", "", sectionItem.position);
				JioSaavnSdk.getNonUiAppContext();
				SaavnUtils.attachWidgetPayload(SearchAlbumListFragment.class, SearchViewModel.lastQuery, request, paramsJson);
			}else if(deeplink.equalsIgnoreCase("playlist")){
				SearchViewModel.sendSearchAnalytics("android:search:all_playlists::click;", "", "", sectionItem.position);
				JioSaavnSdk.getNonUiAppContext();
				SaavnUtils.attachWidgetPayload(PlaylistSearchFragment.class, SearchViewModel.lastQuery, request, paramsJson);
			}
			else{
				// From the search screen, an unknown type ends here and never reaches the
				// source-based routing below.
				return;
			}
			return;
		}


		// On the caller-tune screen, the song, trending and requested types each return after
		// acting. Any other type falls through to the source-based routing below.
		if(StringUtils2.isNotBlank(parentFragmentClass) && parentFragmentClass.equals(CallerTuneFragment.class.toString())){

			request.priority = 6;
			String paramsJson = "";
			try{
				paramsJson = actionData.optJSONObject("params").toString();
			}catch (Exception e){
				e.printStackTrace();
			}

			SaavnUtils.hideKeyboard(SaavnActivity.currentActivity);
			if(deeplink.equalsIgnoreCase("song")){
				SearchViewModel.sendSearchAnalytics("android:search:all_songs::click;", "", "", sectionItem.position);
				SaavnUtils.attachAlertPayload(CallerTuneFragment.class, JioTuneViewModel.currentQuery, request, paramsJson);
				return;
			} else if (deeplink.equalsIgnoreCase("TrendingJioTune")) {
				SearchViewModel.sendSearchAnalytics("android:search:all_songs::click;", "", "", sectionItem.position);
				TrendingJioTuneFragment2 trendingFragment = new TrendingJioTuneFragment2();
				// The entity title and a slug of a similar label are recorded on the request
				// before the trending screen opens.
				request.setEntity("Trending JioTunes", StringUtils2.toSlug("Trending JioTune"), "button", "", null);
				request.priority = 6;
				request.fragment = trendingFragment;
				Launcher.show(request);
				return;
			} else if (deeplink.equalsIgnoreCase("RequestedJioTunes")) {
				TrendingJioTuneFragment requestedFragment = new TrendingJioTuneFragment();
				request.setEntity("Requested JioTunes", StringUtils2.toSlug("Requested JioTune"), "button", "", null);
				request.priority = 6;
				request.fragment = requestedFragment;
				Launcher.show(request);
				return;
			}

		}

		// On the tune search screen only the song type is handled. Other types fall through to the
		// source-based routing.
		if(StringUtils2.isNotBlank(parentFragmentClass) && parentFragmentClass.equals(JioTuneSearchFragment.class.toString())){
			request.priority = 6;
			String paramsJson = "";
			try{
				paramsJson = actionData.optJSONObject("params").toString();
			}catch (Exception e){
				e.printStackTrace();
			}

			SaavnUtils.hideKeyboard(SaavnActivity.currentActivity);
			if(deeplink.equalsIgnoreCase("song")){
				SearchViewModel.sendSearchAnalytics("android:search:all_songs::click;", "", "", sectionItem.position);
				SaavnUtils.attachAlertPayload(JioTuneSearchFragment.class, JioTuneViewModel.currentQuery, request, paramsJson);
				return;
			}
		}

		// With the artist source, a null entity stops here. The song and album types give the
		// artist to the target fragment through a static field and then show it at priority 6.
		if(source.equals("artist")) {
			if(entity == null)
				return;
			if(deeplink.equals("song")){
				request.setEntity("More songs", "more_songs", "artist", "", null);
				SongsListFragment.currentArtist = (Artist) entity;
				request.priority = 6;
				request.fragment = new SongsListFragment();
				Launcher.show(request);
			}else if(deeplink.equals("album")){
				request.setEntity("More albums", "more_albums", "artist", "", null);
				AlbumsFragment.session = (Artist) entity;
				request.priority = 6;
				request.fragment = new AlbumsFragment();
				Launcher.show(request);
			}
		} else if(source.equals("show")){
			ShowSeason selectedEpisode = null;
			if(deeplink.equals("episode")){
				// The entity is cast to ShowModel without a check, so the show source expects a
				// show entity here.
				ShowModel showModel = (ShowModel)entity;

				if(showModel.getAlbumList() != null && showModel.episodes != null && showModel.episodes.size() > 0){
					Media media = showModel.episodes.get(0);
					// The first episode's season_id is matched against each season's entityId, and
					// the last season that matches wins. When the episode has no season info the
					// id stays empty, so no season matches unless one has an empty id.
					for(ShowSeason season : showModel.getAlbumList()){
						String seasonId = "";
						try {
							seasonId = media.info.optJSONObject("more_info").optString("season_id");
						} catch (Exception e) {
							// missing season info leaves the id empty
						}
						if(seasonId.equals(season.entityId)) {
							selectedEpisode = season;
						}
					}
				}
				// The channel is cleared and the mode, show and season are set statically before
				// the fragment is created, which hands this show's context to the new
				// ChannelTopSongsFragment.
				ChannelTopSongsFragment.channel = null;
				ChannelTopSongsFragment.mode = "show_all_episodes";
				ChannelTopSongsFragment.selectedShow = showModel;
				ChannelTopSongsFragment.selectedAlbum = selectedEpisode;

				request.setEntity("More Episodes", "show_more", "button", "", null);
				request.priority = 6;
				request.fragment = new ChannelTopSongsFragment();
				Launcher.show(request);
			}
		}
		else if(source.equals("channel")){
			// The instanceof test also rejects a null entity.
			if(!(entity instanceof Channel))
				return;
			if(deeplink.equals("song")){
				Channel channel = (Channel)entity;
				Channel previousSelectedChannel = ChannelTopSongsFragment.channel;
				// A channel labelled musicplus opens in the all-shows mode. Any other label opens
				// the all-songs mode.
				ChannelTopSongsFragment.mode = channel.label.equals("musicplus") ? "channel_all_shows" : "channel_all_songs";
				ChannelTopSongsFragment.channel = channel;
				request.setEntity("More Songs", "show_more", "button", "", null);
				request.setModule("Top Songs", "top_songs", "", "");
				request.priority = 6;
				request.fragment = new ChannelTopSongsFragment();
				Launcher.show(request);
			}else if(deeplink.equals("show")){
				ShowsFragment.channel = (Channel)entity;
				ShowsFragment fragment = new ShowsFragment();
				request.setEntity("More Shows", "show_more", "button", "", null);
				request.setModule("Top Shows", "top_shows", "", "");
				request.priority = 6;
				request.fragment = fragment;
				Launcher.show(request);
				return;
			}else if(deeplink.equals("playlist")){
				PlaylistsFragment.channelInfo = (Channel)entity;
				PlaylistsFragment fragment = new PlaylistsFragment();
				request.setEntity("More Playlists", "show_more", "button", "", null);
				request.priority = 6;
				request.setModule("Top Playlists", "top_playlists", "", "");
				request.fragment = fragment;
				Launcher.show(request);
				return;
			}
		}
	}

	/**
	 * Logs memory figures, then dispatches the field request by the action code
	 * BitUtils.resolveAction derives from its priority. Codes 0 and 2 open a screen for the item,
	 * playing a RadioStation instead of opening it. Code 3 starts radio-style playback, 1 plays
	 * the list, 5 shows the request's fragment, and any other code does nothing.
	 */
	public void logMemoryAndDispatch() {
		// Log the memory used by the app
		ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
		Runtime randomAccessMemory = Runtime.getRuntime();

		DebugLog2.info("Utils",
				"---------" + "Memory_info:" + "--------" + "\n" +

				"Available Memory = " + SaavnUtils.formatFileSize(memInfo.availMem, false) + " :: " + "\n" +

				"Total Memory = " + SaavnUtils.formatFileSize(memInfo.totalMem, false) + " :: " + "\n" +

				"Runtime Max Memory = " + SaavnUtils.formatFileSize(randomAccessMemory.maxMemory(), false) + " :: " + "\n" +

				"Runtime Total Memory = " + SaavnUtils.formatFileSize(randomAccessMemory.totalMemory(), false) + " :: " + "\n" +

				"Runtime Free Memory = " + SaavnUtils.formatFileSize(randomAccessMemory.freeMemory(), false) + " :: " + "\n");

		// The request field must be non-null here, since its priority and entity are read without
		// a check.
		switch (BitUtils.resolveAction(request.priority)) {
			case 0:
				MediaEntity entity = request.entity.item;
				if (entity != null) {
					if (entity instanceof RadioStation) {
						playItem(entity);
					} else {
						showFragmentFor(entity);
					}
				}
				break;

			// Starts station-style playback chosen by the item type. The off-main-thread check
			// returns from the whole method, not just this case.
			case 3 :
				entity = request.entity.item;
				if(entity != null){
					if(Looper.myLooper() != Looper.getMainLooper()){
						return;
					}
					if(entity instanceof RadioStation) {
						RadioStation radioStation = (RadioStation) entity;
						AnalyticsEvent lastSource = SaavnActionHelper.getLastSource();
						AnalyticsEvent currentSource = SaavnActionHelper.getCurrentSource();
						AnalyticsEvent pendingSource = SaavnActionHelper.getPendingSource();
						radioStation.lastSource = lastSource;
						radioStation.currentSource = currentSource;
						radioStation.pendingSource = pendingSource;
						// An existing RadioStation gets the three current sources stamped onto it
						// and loads through the plain execute call.
						RadioUtils.StationLoader loader = new RadioUtils.StationLoader(radioStation, true, true, JioSaavnSdk.getNonUiAppContext());
						loader.execute(radioStation);
					}else if(entity instanceof Artist){
						playRadio((Artist)entity);

					}else if(entity instanceof Channel){
						playChannel((Channel)entity);

					}else if(entity instanceof Media){
						RadioUtils.startStation(JioSaavnSdk.getNonUiAppContext(), (Media)entity, true, true);

					}else if(entity instanceof Playlist){
						List<Media> songs = entity.getTracks();
						if(songs != null && !songs.isEmpty()) {

							// A playlist that has tracks is wrapped as a station of kind 13 and
							// loaded on the thread pool executor. This lets it load in parallel
							// with other tasks instead of on the serial default.
							RadioStation radioStation = new ContentBinderAdapter(entity, 13);
							AnalyticsEvent lastSource = SaavnActionHelper.getLastSource();
							AnalyticsEvent currentSource = SaavnActionHelper.getCurrentSource();
							AnalyticsEvent pendingSource = SaavnActionHelper.getPendingSource();
							radioStation.lastSource = lastSource;
							radioStation.currentSource = currentSource;
							radioStation.pendingSource = pendingSource;
							RadioUtils.StationLoader loader = new RadioUtils.StationLoader(radioStation, true, true, JioSaavnSdk.getNonUiAppContext());
							loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, radioStation);
						}else{
							JioSaavnSdk.getAppContext();
							// A playlist with no tracks shows a message built from a prefix
							// resource, the playlist link and a postfix resource.
							SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.btn_radio_prefix) + entity.getLink() + ". " + SaavnUtils.getStringResource(R.string.btn_radio_postfix), 0, 0);
						}

					}
					else{
						// Types not matched above go to executeAction without a preset station,
						// playing now and showing the screen.
						executeAction(null, JioSaavnSdk.getNonUiAppContext(), true, true, entity);
					}
				}
				break;
			case 2:
				entity = request.entity.item;
				if (entity != null) {
					if (entity instanceof RadioStation) {
						playItem(entity);
					} else {
						showFragmentFor(entity);
					}
				}
				// falls through to the list playback
			case 1:
				playFromList(request);
				break;
			// Shows whatever fragment the request already carries. When it carries none,
			// showFragment returns without acting.
			case 5:
				showFragment(request);
				break;
			default:
				break;
		}
	}


	/**
	 * An artist that is not flagged only gets a "Radio not available" message. A flagged one
	 * becomes a kind 5 station, titled with its HTML-stripped title and seeded with its entity id,
	 * and loads with the current sources attached.
	 */
	public void playRadio(Artist artist) {

		if (!artist.flagged) {
			JioSaavnSdk.getAppContext();
			SaavnUtils.showToast("", "Radio not available", 0, 0);
		} else {
			RadioStation radioStation = new DisplayTitleItem(
					StringUtils2.stripHtml(artist.title),
					artist.image,
					"",
					StringUtils2.stripHtml(artist.title),
					"",
					5,
					artist.entityId);
			AnalyticsEvent lastSource = SaavnActionHelper.getLastSource();
			AnalyticsEvent currentSource = SaavnActionHelper.getCurrentSource();
			radioStation.pendingSource = SaavnActionHelper.getPendingSource();
			radioStation.lastSource = lastSource;
			radioStation.currentSource = currentSource;
			RadioUtils.StationLoader loader = new RadioUtils.StationLoader(radioStation, true, true, JioSaavnSdk.getNonUiAppContext());
			loader.execute(radioStation);

		}
	}

	/**
	 * Plays one item by type. Subtypes of RadioStation are checked first, so station wrappers
	 * never reach the album or media branches. Albums, Media and shows play directly. Playlists,
	 * artists and channels are delegated. Any other type does nothing.
	 */
	public void playItem(MediaEntity item) {
		if(Looper.myLooper() != Looper.getMainLooper()){
			return;
		}
		MediaEntity entity = item;
		if(entity == null)
			return;

		if(entity instanceof RadioStation) {
			RadioStation radioStation = (RadioStation) entity;
			AnalyticsEvent lastSource = SaavnActionHelper.getLastSource();
			AnalyticsEvent currentSource = SaavnActionHelper.getCurrentSource();
			AnalyticsEvent pendingSource = SaavnActionHelper.getPendingSource();
			radioStation.lastSource = lastSource;
			radioStation.currentSource = currentSource;
			radioStation.pendingSource = pendingSource;

			// Before loading, a station also shows a notification message formatted with its seed
			// id.
			SaavnUtils.showToast("",JioSaavnSdk.getAppContext().getString(R.string.stream_listen_notification, radioStation.seedId), 0, SaavnUtils.toastDuration);
			 // This loader uses the three-argument constructor, unlike the other station paths,
			 // which pass both play and show flags.
			 RadioUtils.StationLoader loader = new RadioUtils.StationLoader(radioStation, true, JioSaavnSdk.getNonUiAppContext());
			 loader.execute(radioStation);
			 return;
		}
		else{
			List<Media> filteredList = null;
			// An album with songs plays them. An empty album triggers loadAndPlay instead and
			// returns, since there is nothing to queue yet.
			if(entity instanceof Album){
				Album album = (Album)entity;
				// load the album first when its songs are not known yet
				if(album.getSongsOrEmpty().size() <= 0){
					album.loadAndPlay(JioSaavnSdk.getNonUiAppContext(), 1);
					return;
				}
				filteredList = album.songs;

			}
			else if(entity instanceof Playlist){
				addToQueue((Playlist) entity);
				return;

			}
			else if(entity instanceof Artist){
				playRadio((Artist)entity);
				return;

			}
			else if(entity instanceof Channel){
				playChannel((Channel)entity);
				return;

			}

			else if(entity instanceof Media){
				// A single Media becomes a one-element list, so playAndLoadRelated will also fetch
				// recommendations for it.
				filteredList = new ArrayList<Media>();
				filteredList.add((Media)entity);
			}

			else {
				// A show with episodes plays them with no starting track. A show without episodes
				// starts a ShowSongsTask.
				if(entity instanceof ShowModel){
					List<Media> songs = ((ShowModel)entity).episodes;
					if(songs != null && !songs.isEmpty()) {
						playTracks(((ShowModel)entity).episodes , JioSaavnSdk.getNonUiAppContext(), true, false, null);
						return;
					}
					Context context = JioSaavnSdk.getNonUiAppContext();
					((ShowModel) entity).new ShowSongsTask(context, 1).execute();
				}
				return;
			}
			// Reached only for albums with songs and for Media items.
			playAndLoadRelated(filteredList, entity);
		}
	}


	/**
	 * Opens the detail screen for an entity on the main looper. Each type builds its fragment and
	 * sets it on the field request, creating that request if it is null, then calls showFragment,
	 * which clears the fragment again. Only the playlist path also sets priority 6. Types not
	 * listed do nothing.
	 */
	public void showFragmentFor(MediaEntity entity) {
		if(Looper.myLooper() != Looper.getMainLooper()){
			return;
		}
		if (entity == null) {
			return;
		}
		if (entity instanceof Playlist) {
			JioSaavnSdk.getNonUiAppContext();
			Playlist playlist = (Playlist) entity;
			// Playlists owned by the current user are marked offline-first before the screen
			// receives them.
			boolean offlineFirst =playlist.isOwnedByCurrentUser();
			if (request == null)
				request = new AnalyticsEvent();

			PlaylistScreenFragment fragment = new PlaylistScreenFragment();
			playlist.offlineFirst = offlineFirst;
			fragment.setPlaylist(playlist);

			request.priority = 6;
			request.fragment = fragment;
			showFragment(request);
		} else if (entity instanceof Media) {
			BaseSongListFragment fragment = new RelatedArtistsFragment();
			((RelatedArtistsFragment)fragment).setCurrentSong(entity);

			if(request == null) {
				request = new AnalyticsEvent();
				request.fragment = fragment;
			}else {
				request.fragment = fragment;
			}
			showFragment(request);
		}else if (entity instanceof ShowModel) {
			BaseSongListFragment fragment = new EpisodeListFragment();
			// The show's id and header are written into the fragment's own detailState object
			// rather than passed as arguments.
			HomePage detailState = ((EpisodeListFragment)fragment).detailState;
			ShowModel showModel = (ShowModel)entity;
			detailState.pageId = showModel.id;
			detailState.headerItem = showModel;

			if(request == null) {
				request = new AnalyticsEvent();
				request.fragment = fragment;
			}else {
				request.fragment = fragment;
			}
			showFragment(request);
		}
		else if (entity instanceof Album) {
			BaseSongListFragment fragment = new AlbumScreenFragment();
			((AlbumScreenFragment)fragment).setItem(entity);

			if(request == null) {
				request = new AnalyticsEvent();
				request.fragment = fragment;
			}else {
				request.fragment = fragment;
			}
			showFragment(request);
		}
		else if (entity instanceof Channel) {
			BaseSongListFragment fragment = new ChannelFragment();
			// The channel id and header go into the fragment's dataSource before it is shown.
			ChannelDetailsTask detailState = ((ChannelFragment)fragment).dataSource;
			Channel channel = (Channel)entity;
			detailState.channelId = channel.channelId;
			detailState.headerItem = channel;

			if(request == null) {
				request = new AnalyticsEvent();
				request.fragment = fragment;
			}else {
				request.fragment = fragment;
			}
			showFragment(request);
		}
		else if (entity instanceof Artist) {
			BaseSongListFragment fragment = new ArtistScreen();
			((ArtistScreen)fragment).setArtistData(entity);
			if(request == null) {
				request = new AnalyticsEvent();
			}
			request.fragment = fragment;
			showFragment(request);
		}else if(entity instanceof ViewMoreItem){
			ViewMoreItem viewMoreItem = (ViewMoreItem)entity;
			// A view-more item that has a non-blank deeplink is routed through the deeplink
			// handler and opens no grid.
			if(StringUtils2.isNotBlank(viewMoreItem.deeplink)) {
				DeepLinkHandler.handleUri(viewMoreItem.deeplink);
				return;
			}
			GridFragment fragment = GridFragment.newInstance(new Bundle());
			JSONObject data = new JSONObject();
			// Any JSON error is swallowed, so the menu can be built from partial data. For
			// example, a null metaJson throws on optString, which leaves source_view and
			// source_params unset while the earlier keys remain.
			try {
				data.put("id", entity.getId());
				data.put("screen_name", "view_more");
				data.put("tag", "view_more");
				data.put("title", ((ViewMoreItem)entity).config.getTitleText());
				data.put("deeplink", ((ViewMoreItem)entity).deeplink);
				data.put("source", ((ViewMoreItem)entity).api);
				data.put("type", "menu");
				JSONObject params = ((ViewMoreItem)entity).config.metaJson;
				// When metaJson has no scroll_type, the view falls back to SS_BASIC_DOUBLE.
				data.put("source_view", params.optString("scroll_type", "SS_BASIC_DOUBLE"));
				data.put("source_params", params);
			}catch (Exception e){
				e.getMessage();
			}
			MenuView menuView = new MenuView(data);
			menuView.moduleObject = viewMoreItem.config;
			fragment.applySource(menuView);

			if(request == null)
				request = new AnalyticsEvent();
			request.fragment = fragment;
			showFragment(request);
		}
	}

	/**
	 * Displays the request's fragment once. Clearing request.fragment first means a second call
	 * with the same request returns early.
	 */
	public final void showFragment(AnalyticsEvent request) {
		Fragment fragment = request.fragment;
		if (fragment == null) {
			return;
		}
		request.fragment = null;
		// The song menu and queue delete fragments open as bottom sheets in fragmentContainer
		// through the activity's active fragment manager. The song menu also needs a live activity
		// and hides the keyboard first.
		if (fragment instanceof SongMenuFragment) {
			Activity activity  = SaavnActivity.currentActivity;
			if (activity == null) {
				return;
			}
			SaavnUtils.hideKeyboard(activity);
			BottomSheetFragment bottomSheetFragment = (SongMenuFragment) fragment;
			bottomSheetFragment.show(((SaavnActivity) SaavnActivity.currentActivity).getActiveFragmentManager(), R.id.fragmentContainer);
		} else if (fragment instanceof QueueDeleteFragment) {
			BottomSheetFragment bottomSheetFragmentDel = (QueueDeleteFragment) fragment;
			bottomSheetFragmentDel.show(((SaavnActivity) SaavnActivity.currentActivity).getActiveFragmentManager(), R.id.fragmentContainer);
		} else {
			// Other fragments go on the back stack only when an activity exists. The current
			// source is pushed to history first, so it is recorded before the new screen opens.
			if (SaavnActivity.currentActivity != null) {
				SaavnActionHelper.addSourceToHistory(SaavnActionHelper.getCurrentSource());
				BackStackHelper.getInstance().showFragment(fragment);
			}
		}
	}

	/**
	 * A loaded channel starts a ChannelDetailsTask with code 8 and returns, whatever isPlayable
	 * says. Otherwise a playable channel becomes a kind 6 station, loaded on the thread pool
	 * executor. A channel that is neither loaded nor playable does nothing.
	 */
	public void playChannel(Channel channel){
		if(channel.isLoaded){
			Context context = JioSaavnSdk.getAppContext();
			channel.new ChannelDetailsTask(context, 8).execute();
			return;
		}
		if(channel.isPlayable){
			RadioStation radioStation = new RadioStation(channel.channelId, channel.name, channel.imageUrl, channel.details, 6);

			AnalyticsEvent lastSource = SaavnActionHelper.getLastSource();
			AnalyticsEvent currentSource = SaavnActionHelper.getCurrentSource();
			radioStation.pendingSource = SaavnActionHelper.getPendingSource();
			radioStation.lastSource = lastSource;
			radioStation.currentSource = currentSource;

			RadioUtils.StationLoader loader = new RadioUtils.StationLoader(radioStation, true, true, JioSaavnSdk.getNonUiAppContext());
			loader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, radioStation);

		}
	}

	/**
	 * Plays the tracks at once with no starting track. Episodes stop there. For any other single
	 * track, recommendations are then queued behind it. The tracks list must be non-null.
	 */
	public void playAndLoadRelated(final List<Media> tracks, final MediaEntity item) {
		playTracks(tracks, JioSaavnSdk.getNonUiAppContext(), true, false, null);
		if(item instanceof Media && ((Media)item).getType2().equals("episode"))
			return;
		if (tracks.size() == 1) {

			Thread suggestedSongs = new Thread(new Runnable() {
				@Override
				public void run() {
					// The recommendation request runs on a new background thread. The result is
					// added to the end of the queue on the UI thread, and only if an activity
					// still exists when it returns.
					final List<Media> songs = (List<Media>) ApiClient.getRecommendedSongs(JioSaavnSdk.getNonUiAppContext(), tracks.get(0).getId2());
					if (songs.size() > 0) {
						Activity activity = SaavnActivity.currentActivity;
						if(activity == null) return;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
									enqueueTracks(songs, JioSaavnSdk.getNonUiAppContext(), false);
							}
						});
					}
				}
			});
			suggestedSongs.start();
		}
	}

	/**
	 * The preset station and the entity are handled independently, so when both are given, both
	 * start loading. The playNow and showScreen flags apply to the preset station and to albums
	 * and shows. RadioStation entities and Media always load with both flags on.
	 */
	public void executeAction(RadioStation radioStation, Context context, boolean playNow, boolean showScreen, MediaEntity entity) {
		if(radioStation != null) {
			AnalyticsEvent lastSource = SaavnActionHelper.getLastSource();
			AnalyticsEvent currentSource = SaavnActionHelper.getCurrentSource();
			radioStation.pendingSource = SaavnActionHelper.getPendingSource();
			radioStation.lastSource = lastSource;
			radioStation.currentSource = currentSource;
			RadioUtils.StationLoader loader = new RadioUtils.StationLoader(radioStation, playNow, showScreen, context);
			loader.execute(radioStation);

		}
		if(entity == null)
			return;
		if(entity instanceof RadioStation){
			RadioStation rStation= (RadioStation) entity;


			RadioUtils.StationLoader loader = new RadioUtils
					.StationLoader(rStation, true, true, context);
			loader.execute(rStation);
		}else if(entity instanceof Channel){
			playChannel((Channel)entity);
		}else if(entity instanceof Playlist){
			addToQueue((Playlist)entity);
		}else if(entity instanceof Artist){
			playRadio((Artist)entity);
		}else if(entity instanceof Album){
			// Albums and shows are wrapped as stations and loaded with the caller's flags and
			// context.
			ContentBinderAdapter station = new ContentBinderAdapter(entity);
			RadioUtils.StationLoader loader = new RadioUtils
					.StationLoader(station, playNow, showScreen, context);
			loader.execute(station);
		}else if(entity instanceof Media){
			// Media ignores the passed context and flags and starts a station with the non-UI app
			// context.
			RadioUtils.startStation(JioSaavnSdk.getNonUiAppContext(), (Media)entity, true,true);
		}

		else if(entity instanceof ShowModel){
			ContentBinderAdapter station = new ContentBinderAdapter(entity);
			RadioUtils.StationLoader loader = new RadioUtils
					.StationLoader(station, playNow, showScreen, context);
			loader.execute(station);
		}
	}

	/**
	 * Stamps the last, current and pending sources onto each non-null track and onto the starting
	 * track, into tuneList, analyticsEvent and pageEvent respectively. A null source leaves the
	 * matching field as it was. The list then goes to the player controller, starting from the
	 * given track when one is supplied.
	 */
	public void playTracks(List<Media> tracks, Context context, boolean playNow, boolean playNext, Media startingFrom) {
		AnalyticsEvent lastSource = SaavnActionHelper.getLastSource();
		AnalyticsEvent currentSource = SaavnActionHelper.getCurrentSource();
		AnalyticsEvent pendingSource = SaavnActionHelper.getPendingSource();

		if(lastSource!=null) {
			if(tracks != null)
				for (Media media : tracks) {
					if (media != null)
						media.tuneList = lastSource;
				}
			if(startingFrom!=null)
				startingFrom.tuneList = lastSource;
		}

		if(currentSource!=null) {
			if(tracks != null)
				for (Media media : tracks) {
					if (media != null)
						media.analyticsEvent = currentSource;
				}
			if(startingFrom!=null)
				startingFrom.analyticsEvent = currentSource;
		}

		if(pendingSource!=null) {
			if(tracks != null)
				for (Media media : tracks) {
					if (media != null)
						media.pageEvent = pendingSource;
				}
			if(startingFrom!=null)
				startingFrom.pageEvent = pendingSource;
		}

		// Passes playNow on to the player controller.
		AppPlayerController.getInstance().playList(context, tracks, startingFrom, playNow, null);
	}

	/**
	 * Stamps the same three sources onto each track, as playTracks does, then appends them to the
	 * player queue. The player controller's result is returned, and enqueueNext decides placement.
	 */
	public boolean enqueueTracks(List<Media> tracks, Context context, boolean enqueueNext) {
		AnalyticsEvent lastSource = SaavnActionHelper.getLastSource();
		AnalyticsEvent currentSource = SaavnActionHelper.getCurrentSource();
		AnalyticsEvent pendingSource = SaavnActionHelper.getPendingSource();

		if(lastSource!=null) {
			if(tracks != null)
				for (Media m : tracks) {
					if (m != null)
						m.tuneList = lastSource;
				}
		}

		if(currentSource!=null) {
			if(tracks != null)
				for (Media m : tracks) {
					if (m != null)
						m.analyticsEvent = currentSource;
				}
		}

		if(pendingSource!=null) {
			if(tracks != null)
				for (Media m : tracks) {
					if (m != null)
						m.pageEvent = pendingSource;
				}
		}

		return AppPlayerController.getInstance().addTracks(tracks, enqueueNext);
	}


	/**
	 * Queues a playlist. A playlist with explicit content is cloned, falling back to the original
	 * if cloning fails. Otherwise the updater's cached copy is used when one exists, as a clone
	 * with copySongs() as its songs. A failed clone falls back to the given playlist.
	 */
	public void addToQueue(Playlist playlist) {
		Playlist dummyList = playlist;

		if(playlist.hasExplicitContent) {
			try {
				dummyList = (Playlist) playlist.clone();
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
		} else {
			PlaylistUpdater.PagingState state = PlaylistUpdater.getInstance(JioSaavnSdk.getNonUiAppContext()).states.get(playlist.playlistId);
			if(state != null) {
				Playlist pcl = state.playlist;
				if (pcl != null) {

					if (pcl.getSongsOrEmpty() != null) {

						try {
							dummyList = (Playlist) state.playlist.clone();
							dummyList.songs = state.playlist.copySongs();
						} catch (CloneNotSupportedException e) {
							dummyList = playlist;
						}
					}
				}
			}
		}
		// Songs on the chosen copy decide the path. One song plays and loads recommendations.
		// Several songs are queued without starting playback. None hands the original playlist to
		// runAction.
		if(dummyList.getSongsOrEmpty().size() > 0) {
			if(dummyList.getSongsOrEmpty().size() == 1)
				playAndLoadRelated(dummyList.getSongsOrEmpty(), dummyList);
			else {
				List<Media> songs = new ArrayList<Media>(dummyList.getSongsOrEmpty());
				playTracks(songs , JioSaavnSdk.getNonUiAppContext(), false, false, null);

				JioSaavnSdk.getAppContext();
				// The count shown comes from the original playlist's getSongCount, not from the
				// queued list. For example, 3 loaded songs of a 50-song playlist show "+50".
				SaavnUtils.showToast("", "+" + Integer.toString(playlist.getSongCount()), 0, SaavnUtils.toastDuration);

				PlaylistUpdater.PlaylistAction playbackAction = PlaylistUpdater.PlaylistAction.ADD_TO_QUEUE;

				// A partly loaded copy asks the updater to load the rest with the add-to-queue
				// action at the current network bitrate.
				if(!dummyList.isFullyLoaded()) {
					PlaylistUpdater.getInstance(JioSaavnSdk.getNonUiAppContext()).requestPlaylistLoad(dummyList, playbackAction, 1, SaavnUtils.getNetworkBitrate(JioSaavnSdk.getNonUiAppContext()));
				}
			}
		} else {
			playlist.runAction(JioSaavnSdk.getNonUiAppContext(), 1);
		}
	}
}
