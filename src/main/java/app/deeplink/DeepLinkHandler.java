package app.deeplink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galsavik.media.androidsdk.SDKActivity;
import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.ui.Album;
import app.ui.AlbumScreenFragment;
import app.ui.AnalyticsEvent;
import app.ui.AnalyticsEventFactory;
import app.ui.ActionNames;
import app.ui.Artist;
import app.ui.ArtistScreen;
import app.ui.BackStackHelper;
import app.ui.CallerTuneFragment;
import app.ui.BitUtils;
import app.ui.BrowseChannelsFragment;
import app.ui.Channel;
import app.ui.ChannelFragment;
import app.ui.ApiClient;
import app.ui.DebugLog2;
import app.ui.DisplayTitleItem;
import app.ui.EpisodeFetchTask;
import app.ui.EpisodeListFragment;
import app.ui.HomeSections;
import app.ui.JioTuneCacheManager;
import app.ui.CallerTuneFragment;
import app.ui.LanguageFragment;
import app.ui.LibraryFragment;
import app.ui.Launcher;
import app.ui.LogBuilder;
import app.ui.MapUtils2;
import app.ui.Media;
import app.ui.Playlist;
import app.ui.PlaylistScreenFragment;
import app.ui.RelatedArtistsFragment;
import app.ui.SaavnActionExecutor;
import app.ui.SaavnActionHelper;
import app.ui.SaavnUtils;
import app.ui.SearchFragment;
import app.ui.SharedPrefsHelper;
import app.ui.ShowModel;
import app.ui.SongDetailsLoader;
import app.ui.StringBuilderUtil;
import app.ui.StringConcat;
import app.ui.StringUtils2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.galsavik.digitalsignageTv.R;

public class DeepLinkHandler {
	/**
	 * Read once, when the class loads, from a string resource. It is the message of the generic
	 * failure toast shown when a lookup returns nothing or throws.
	 */
	public static String tag = SaavnUtils.getStringResource(R.string.errorMessage);
	public static String pendingUrl = null;

	/**
	 * Opens an album by token. When open is "play", the album is fetched off the main thread and
	 * its songs are played; any other value opens the album screen, and "viewplay" selects page 2.
	 * open must not be null, because equals is called on it first.
	 */
	public static void openAlbum(final Activity activity, final String albumToken, final String open) {
		if(open.equals("play")){
			// The fetch runs on a new thread rather than the caller's thread; only the playback
			// call is posted back to the UI thread.
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						List<Media> songs = null;

						final Album album = ApiClient.fetchAlbumByToken(activity, albumToken, false);
						if(album != null)
							songs = album.getSongsOrEmpty();
						// An album that fails to load or has no songs goes to the toast in the
						// else branch. songs stays null when album is null, which covers the
						// failed-load case.
						if (songs != null && songs.size() > 0) {
							String albumId = "", albumName = "", albumUrl = "", image = "", language = "", year = "";
							int songCount = 0;
							String listType = "";
							int totalCount = 0;
				      		JSONObject moreInfo = new JSONObject();
							String copyRight = "";

							Media media = songs.get(0);
							albumId = media.getAlbumId();
							albumName = media.getAlbum();
							try {
								// more_info may be absent, and then optJSONObject returns null.
								// The catch absorbs the resulting NullPointerException, so
								// albumUrl keeps its empty default.
								albumUrl = media.info.optJSONObject("more_info").optString("album_url");	
							} catch (Exception ignored) {
							}
							image = media.getImage();
							language = media.getLanguage();
							year = media.getYear();
							songCount = songs.size();
							
							listType = media.info.optString("list_type");
							totalCount = songs.size();
									
							try {
								copyRight =  media.info.optJSONObject("more_info").optString("copyright_text");
							} catch (Exception ignored) {
							}
							
				    		new Album(albumId, albumName, albumUrl, image, language, year,
				    				  0, false, songCount, listType, songs, totalCount, "", moreInfo, copyRight);
				    		// Playback is posted through SaavnActivity.D.runOnUiThread, not
				    		// through the activity parameter. The songs are read again from album,
				    		// which is final and non-null at this point.
				    		SaavnActivity.D.runOnUiThread(new Runnable() {
								public void run() {
									int sdkVersion = SaavnUtils.sdkVersion;
									AnalyticsEvent request = AnalyticsEventFactory.createEvent("deeplink");
									request.priority = 5;
									new SaavnActionExecutor(request).playTracks(album.getSongsOrEmpty(), activity, false, true, null);
								}
							});

						} else {

							SaavnUtils.showToast("", tag, 0, 0);
						}
					} catch (Exception e) {
						// Any thrown failure, such as a network or parse error, ends in the same
						// toast as an empty album.
						e.printStackTrace();
						SaavnUtils.showToast("", tag, 0, 0);
					}

				}
			});

			t.start();
		}
		else{
			// The screen receives only the token, with explicit content excluded, and an empty
			// Album as its header item.
			AlbumScreenFragment fragment = new AlbumScreenFragment();
			fragment.viewModel.albumToken = albumToken;
			fragment.viewModel.includeExplicit = false;
			fragment.viewModel.headerItem = new Album();
			if (open.equals("viewplay"))
				fragment.loadedPage = 2;
			
			
			// Every non-play open* branch shows its screen the same way: a deeplink AnalyticsEvent
			// with priority 6 that carries the fragment.
			AnalyticsEvent request = AnalyticsEventFactory.createEvent("deeplink");
			request.priority = 6;
			request.fragment = fragment;
			Launcher.show(request);
		}
		
	}

	/**
	 * Opens a show either by showId or by token plus language. showId != null selects the first
	 * route, so a caller passes one or the other. "play" plays the episodes; other values open the
	 * episode list, with "viewplay" mapped to layoutMode 2 and "follow" to 3.
	 */
	public static void openShow(final Activity activity, final String showId, final String token, final String language, final String open) {
		if (open.equals("play")) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						ShowModel showDetails;
						if (showId != null) {
							// The value stored under the showId key in the show_order_file
							// preferences (empty by default) is passed as the last argument of
							// getShowHomePage.
							final String langAndPerma = SharedPrefsHelper.getPrefString(
									activity, "show_order_file",
									showId, "");
							showDetails = ApiClient
									.getShowHomePage(activity, showId, "", "", langAndPerma);
						}
						else {
							showDetails = ApiClient.getShowByToken(activity, token, language);
						}
						// If either lookup returns null, reading episodes throws, and the catch
						// shows the failure toast.
						final List<Media> episodes = showDetails.episodes;
						if (episodes != null && episodes.size() > 0) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									AnalyticsEvent request = AnalyticsEventFactory.createEvent("deeplink");
									request.priority = 5;
									// episodes.get(0) is passed as the last argument; the
									// non-empty check above guarantees that index exists.
									new SaavnActionExecutor(request).playTracks(episodes, activity, false, false, episodes.get(0));
								}
							});

						} else {
							SaavnUtils.showToast("", tag, 0, 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
						SaavnUtils.showToast("", tag, 0, 0);
					}
				}
			});
			t.start();
		}
		else {
			EpisodeListFragment fragment = new EpisodeListFragment();
			// With a showId, the header is a ShowModel that carries the id, and pageId is set from
			// it. With only a token, pageParam carries the token and the header is an empty
			// ShowModel.
			if (showId != null) {
				ShowModel content = new ShowModel(showId, "", "", "", "", "", "");
				fragment.detailState.pageId = content.id;
				fragment.detailState.headerItem = content;
			} else {
				fragment.detailState.pageParam = token;
				fragment.detailState.headerItem = new ShowModel();
			}

			if (open.equals("viewplay"))
				fragment.layoutMode = 2;
			else if (open.equals("follow"))
				fragment.layoutMode = 3;

			AnalyticsEvent request = AnalyticsEventFactory.createEvent("deeplink");
			request.priority = 6;
			request.fragment = fragment;
			Launcher.show(request);
		}
	}

    /**
     * A single-use AsyncTask. It asks the matching API to resolve url, then acts on the JSON reply
     * on the main thread. jioTune makes the returned deeplink point at a jiotune path. request
     * supplies the priority that chooses between signage playback and opening the link.
     */
    public static class MatchTask extends AsyncTask {
        public String url;
        public AnalyticsEvent request;
        public Boolean jioTune;
        /**
         * Request parameters for the API call. doInBackground overwrites the same two keys, __call
         * and url, before the call.
         */
        public HashMap<String, String> params = new HashMap<String, String>();

        public MatchTask(String url2, AnalyticsEvent request2, Boolean jioTune2) {
            super();
            this.url = url2;
            this.request = request2;
            this.jioTune = jioTune2;
        }

        @Override
        public Object doInBackground(Object[] p1) {
            // Stays null if the call throws or returns null; onPostExecute then receives null.
            JSONObject jSONObject = null;
            try {
                this.params.put("__call", "matching.match");
                this.params.put("url", this.url);
                String strResponse = ApiClient.executeApiCall(JioSaavnSdk.getNonUiAppContext(), this.params, 1, true);
                if (strResponse != null) {
                    jSONObject = new JSONObject(strResponse);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jSONObject;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public void onPostExecute(Object res) {
            // res is whatever doInBackground returned: either a JSONObject or null.
            JSONObject jsonObject = (JSONObject) res;
            super.onPostExecute(jsonObject);
            try {
                // When the priority's action name contains SIGNAGE, bit 10 of the priority is
                // passed as the async flag. handleMatchResults handles a null response itself, and
                // no link is opened on this path.
                if (ActionNames.toActionName(this.request.priority).contains("SIGNAGE")) {
                    handleMatchResults(jsonObject, BitUtils.checkBit(this.request.priority, 10));
                    return;
                }
                // On this path a null response throws at keys(); the catch below absorbs it, so
                // nothing opens.
                Iterator<String> keys = jsonObject.keys();
                while (keys.hasNext()) {
                    String str = keys.next();
                    String message = DeepLinkHandler.tag;
                    DebugLog2.debug("LinksHandler", jsonObject.get(str).getClass().toString());
                    if (this.jioTune.booleanValue()) {
                        // Only array values whose first object has a deeplink key are used. An
                        // empty array makes getJSONObject(0) throw JSONException, which ends the
                        // whole loop through the catch.
                        if ((jsonObject.get(str) instanceof JSONArray) && jsonObject.getJSONArray(str).getJSONObject(0).has("deeplink")) {
                            String deeplink = jsonObject.getJSONArray(str).getJSONObject(0).getString("deeplink");
                            if (StringUtils2.isNotBlank(deeplink)) {
                                deeplink = "saavn:/" + deeplink.substring(deeplink.indexOf("intent") + 8, deeplink.indexOf("#")).replace("open/", "jiotune/").replace("view/", "jiotune/");
                            }
                            // The request is set as the source before each open, and each matching
                            // key opens its own link.
                            SaavnActionHelper.setSource(this.request);
                            SaavnUtils.openAppOrStore(SaavnActivity.D, deeplink);
                        }
                    } else if ((jsonObject.get(str) instanceof JSONArray) && jsonObject.getJSONArray(str).getJSONObject(0).has("deeplink")) {
                        String deeplink2 = jsonObject.getJSONArray(str).getJSONObject(0).getString("deeplink");
                        if (StringUtils2.isNotBlank(deeplink2)) {
                            deeplink2 = "saavn:/" + deeplink2.substring(deeplink2.indexOf("intent") + 8, deeplink2.indexOf("#"));
                        }
                        SaavnActionHelper.setSource(this.request);
                        SaavnUtils.openAppOrStore(SaavnActivity.D, deeplink2);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Runs MatchTask on the shared thread-pool executor, so it runs in parallel with other
     * AsyncTasks instead of queueing on the serial default. A failure to start the task is only
     * logged.
     */
    public static void matchUrl(String url, AnalyticsEvent request, Boolean jioTune) {
        try {
            new MatchTask(url, request, jioTune).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

	/**
	 * True for exactly the eight types that handleOpenPath routes as a mediaEntity with an id.
	 * type must not be null.
	 */
	public static boolean isMediaEntity(String type) {
		return type.equals("song") || type.equals("episode") || type.equals("album") || type.equals("playlist")
				|| type.equals("channel") || type.equals("show") || type.equals("artist") || type.equals("saavnmix");
	}

    /**
     * Routes a path without a scheme by trying patterns in a fixed order: /play or /p with a type,
     * /view with a type, /play/channels, any /view/channels prefix, /viewplay with a type, and
     * finally /(view|play|viewplay)/show. The first pattern that matches wins. A path that matches
     * none of them does nothing.
     */
    public static void handleDeepLink(String path, Activity activity) {
			String mediaType, mediaId;
			// Example: /play/song/abc gives group 2 = song and group 3 = abc. Group 3 takes
			// everything after the type, slashes included.
			Matcher m = Pattern.compile("^/(play|p)/(song|playlist|album|radio|artist|mix)/(.*)$").matcher(path);
			if (m.find()) {
				mediaType = m.group(2);
				mediaId = m.group(3);
				if (StringUtils2.isNotBlank(mediaId)) {
					DebugLog2.debug("LinksHandler", "Play Deep link " + mediaId);
					if (mediaType.contentEquals("song")) {
						DebugLog2.debug("LinksHandler", "Play Deep link Song " + mediaId);
						openSong(activity, mediaId, "play");
					} else if (mediaType.contentEquals("playlist") || mediaType.contentEquals("mix")) {
						openPlaylist(activity, mediaId, "play", false, mediaType);
					} else if (mediaType.contentEquals("album")) {
						openAlbum(activity, mediaId, "play");
					} else if (mediaType.contentEquals("artist"))
						openArtist(activity, mediaId, "play");
					else if (mediaType.contentEquals("radio")) {
						// A radio id holds a kind followed by more segments.
						// /play/radio/artist/123/Name gives the tokens artist, 123 and Name.
						// /play/radio/featured/42/top-hits gives station 42, named "top hits"
						// after dashes become spaces. Too few segments make nextToken throw
						// NoSuchElementException, which goes up to the caller.
						DisplayTitleItem tuneItem = null;
						StringTokenizer st = new StringTokenizer(mediaId, "/");
						String radioType = st.nextToken();

						DebugLog2.debug("LinksHandler", "Play Saavn Link Radio " + mediaId);
						if (StringUtils2.isNotBlank(mediaId)) {
							if (radioType.equalsIgnoreCase("artist")) {
								String artistId = st.nextToken();
								String artistName = st.nextToken();
								tuneItem = new DisplayTitleItem(
										artistName, null, null, artistName,	"", 5, artistId);

								DebugLog2.debug("LinksHandler", "Play Saavn Link Artist Radio " + mediaId);
							} else if (radioType.equalsIgnoreCase("featured")) {
								String stationId = st.nextToken();
								String stationName = st.nextToken().replace("-", " ");
								tuneItem = new DisplayTitleItem(
										stationName, null, null, stationName, stationId, null, 4);
								DebugLog2.debug("LinksHandler", "Play Saavn Link Featured Radio " + mediaId);
							}

							// Any kind other than artist or featured leaves tuneItem null. The
							// thread then skips createStation but still passes the null item to
							// executeAction.
							final DisplayTitleItem radioItem = tuneItem;
							// createStation runs on a new thread instead of the caller's thread,
							// and executeAction is called from that same thread with priority 4.
							Thread t = new Thread(new Runnable() {
								public void run() {
									if (radioItem != null)
										radioItem.seed = ApiClient.createStation(activity, radioItem);
									AnalyticsEvent request = AnalyticsEventFactory.createEvent("deeplink");
									request.priority = 4;

									(new SaavnActionExecutor(request)).executeAction(radioItem, activity, true, true, null);
								}
							});
							t.start();

						} else {
							SaavnUtils.showToast("", tag, 0, 0);
						}
					}
				} else {
					SaavnUtils.showToast("", tag, 0, 0);
				}
			} else {
				// Second pattern: /view/<type>/<id>. Types with a branch call their open* method
				// in "view" mode.
				m = Pattern.compile("^/view/(album|song|playlist|user|artist|inbox|channels|mix)/(.*)$").matcher(path);
				if (m.find()) {
					mediaId = m.group(2);
					if (StringUtils2.isNotBlank(mediaId)) {
						String type = m.group(1);
						if (type.equals("song"))
							openSong(activity, mediaId, "view");
						else if (type.equals("album"))
							openAlbum(activity, mediaId, "view");
						else if (type.equals("playlist"))
							openPlaylist(activity, mediaId, "view", false, "playlist");
						else if (type.equals("user")) {
							AnalyticsEvent request = new AnalyticsEvent();
							request.setScreen("deeplink");

							DebugLog2.debug("LinksHandler", "Saavn Link - Show User Page :" + mediaId);
						} else if (type.equals("artist"))
							openArtist(activity, mediaId, "view");
						else if (type.equals("channels"))
							openChannels(activity, mediaId, "view");
						else if (type.equals("show"))
							openShow(activity, mediaId, null, null, "view");
						else if (type.equals("mix"))
							openPlaylist(activity, mediaId, "view", false, "mix");
					} else {
						// With an empty id, /view/channels/ shows no toast and only logs, and only
						// when getCurrentFragment returns null. Every other type shows the failure
						// toast.
						String type = m.group(1);
						if (type.equals("channels")) {
							if (SaavnUtils.getCurrentFragment(activity) == null)
								DebugLog2.debug("LinksHandler", "Slide Channel. No current Fragment. Somethig is wrong");

						} else {
							SaavnUtils.showToast("", tag, 0, 0);
						}
					}
				} else {
					// Channels are handled here because the first pattern's type list does not
					// include channels. For example, /play/channels/abc plays channel abc, and
					// /play/channels/ shows the toast.
					m = Pattern.compile("^/play/channels/(.*)$").matcher(path);
					if (m.find()) {
						mediaId = m.group(1);
						if (StringUtils2.isNotBlank(mediaId))
							openChannels(activity, mediaId, "play");
						else
							SaavnUtils.showToast("", tag, 0, 0);
					} else {
						// Matches any path starting with /view/channels that the earlier patterns
						// did not take, such as /view/channels with nothing after it, and passes
						// "channels" to JioSaavnSdk.openSdkActivity.
						m = Pattern.compile("^/view/channels").matcher(path);
						if (m.find()) {
							JioSaavnSdk.openSdkActivity("channels");
						} else {
							m = Pattern.compile(
									"^/viewplay/(album|song|playlist|channels|artist|mix)/(.*)$")
									.matcher(path);
							// In viewplay mode each open* method opens its screen on page 2.
							// Playlist and mix share a branch and pass the matched word as the
							// type.
							if (m.find()) {
								mediaId = m.group(2);
								if (StringUtils2.isNotBlank(mediaId)) {
									String type = m.group(1);
									if (type.equals("song"))
										openSong(activity, mediaId, "viewplay");
									else if (type.equals("album"))
										openAlbum(activity, mediaId, "viewplay");
									else if (type.equals("playlist") || type.equals("mix"))
										openPlaylist(activity, mediaId, "viewplay", false, type);
									else if (type.equals("artist"))
										openArtist(activity, mediaId, "viewplay");
									else if (type.equals("channels"))
										openChannels(activity, mediaId, "viewplay");
								} else {
									SaavnUtils.showToast("", tag, 0, 0);
								}
							} else {
								m = Pattern.compile(
										"^/(view|play|viewplay)/show/(.*)$")
										.matcher(path);
								// Show links reach this point because no earlier type list
								// includes show. play maps to "play", and view maps to "view"
								// through endsWith. viewplay does not end with "view", so it falls
								// through to the default "viewplay".
								if(m.find())
								{
									String action = m.group(1);
									String[] pathParams = null;
									try {
										pathParams = m.group(2).split("/");
									} catch (Exception ignored) {}


									String open = "";
									if(action.equals("p") || action.equals("play"))
										open = "play";

									if(open.equals(""))
									{
										if(action.equals("s") || action.equals("search") || action.endsWith("view"))
											open = "view";
									}

									if(open.equals(""))
										open = "viewplay";

									// Example: /view/show/a/hi/b/tok splits into a, hi, b and tok;
									// the parts at index 0 and 2 are not read.
									if(pathParams.length == 4) //episode page from episode token
									{
										String token = pathParams[3]; //episode token
										String language = pathParams[1]; //short language name

										if(open.equals("play")) {
											Thread t = new Thread(new EpisodeFetchTask(activity, token, language));
											t.start();
										}
										else
										{
											// Episodes open on RelatedArtistsFragment, set up like
											// openSong's non-play branch but with type "episode"
											// and the episode token in episodeId.
											RelatedArtistsFragment fragment = new RelatedArtistsFragment();
											SongDetailsLoader songState = fragment.songState;
											songState.episodeId = token;
											songState.type = "episode";
											songState.loading = false;
											songState.headerItem = new Media();

											AnalyticsEvent request = AnalyticsEventFactory.createEvent("deeplink");
											request.priority = 6;

											if(open.equals("viewplay"))
												fragment.pageNumber = 2;
											request.fragment = fragment;
											Launcher.show(request);
										}
									}
									else if(pathParams.length == 1) //show list from show slug
									{
										// A single segment is treated as the show id, so openShow
										// takes the showId route; for example, /view/show/myshow
										// opens myshow in view mode.
										openShow(activity, pathParams[0], null, null, open);

									}
									else if(pathParams.length == 3) //show page from show token
									{
										String token = pathParams[2]; //show token
										String language = pathParams[1]; //short language name
										// Three segments, as in /play/show/x/hi/tok, use the token
										// route with showId null; the part at index 0 is not read.
										openShow(activity, null, token, language, open);

									}
									else
									{
										// Two segments, or more than four, end here with the
										// failure toast.
										SaavnUtils.showToast("", tag, 0, 0);
									}
								}
							}
						}
					}
				}
			}
		}

	/**
	 * Opens a channel by token. "play" fetches the channel on a new thread and plays its songs,
	 * passing the first song as the last argument. Other values open ChannelFragment, with
	 * "viewplay" as page 2 and "follow" as page 3. A null channel from the lookup throws at
	 * channel.songs and ends in the toast.
	 */
	public static void openChannels(final Activity activity,
			final String channelToken, String openType) {
		if (openType.equals("play")) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						final Channel channel = ApiClient.getChannelByToken(
								activity, channelToken);
						final List<Media> channelSongs = channel.songs;
						if (channelSongs != null && channelSongs.size() > 0) {
							activity.runOnUiThread(new Runnable() {
								public void run() {
									int sdkVersion = SaavnUtils.sdkVersion;
									AnalyticsEvent request = AnalyticsEventFactory.createEvent("deeplink");
									request.priority = 5;
									new SaavnActionExecutor(request).playTracks(channelSongs,	activity, false, false, channelSongs.get(0));
								}
							});

						} else {
							SaavnUtils.showToast("", tag, 0, 0);
						}
					} catch (Exception e) {
						e.printStackTrace();
						SaavnUtils.showToast("", tag, 0, 0);
					}
				}
			});
			t.start();
		} else {
			ChannelFragment fragment = new ChannelFragment();
			fragment.dataSource.channelSlug = channelToken;
			fragment.dataSource.includeVideos = false;
			fragment.dataSource.headerItem = new Channel();
			int sdkVersion = SaavnUtils.sdkVersion;
			if (openType.equals("viewplay"))
				fragment.page = 2;
			else if (openType.equals("follow"))
				fragment.page = 3;
			
			AnalyticsEvent request = AnalyticsEventFactory.createEvent("deeplink");
			request.priority = 6;
			request.fragment = fragment;
			Launcher.show(request);
		}
	}

	/**
	 * Opens a playlist or mix by token. type goes to fetchTokenContent, and when it equals "mix"
	 * (ignoring case) the result is marked with type 6 before playback. forceRefresh goes to both
	 * the fetch and the fragment state. In play mode a failure is only logged, no toast is shown,
	 * and a null playlist plays nothing.
	 */
	public static void openPlaylist(final Activity activity,
			final String playlistToken, String openType, final boolean forceRefresh, final String type) {
		if (openType.equals("play")) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {

						
						final Playlist playlist = ApiClient.fetchTokenContent(activity, playlistToken, type, forceRefresh);

						if (type.equalsIgnoreCase("mix")) {
							playlist.type = 6;
						}
						
						activity.runOnUiThread(new Runnable() {
							public void run() {
								int sdkVersion = SaavnUtils.sdkVersion;
								if (playlist != null) {
									AnalyticsEvent request = AnalyticsEventFactory.createEvent("deeplink");
									request.priority = 5;
									new SaavnActionExecutor(request).playTracks(playlist.getSongsOrEmpty(), activity, false, true, null);
								}
							}
						});


					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			t.start();
		} else {
			PlaylistScreenFragment fragment = new PlaylistScreenFragment();
			fragment.playlistState.playlistId = playlistToken;
			fragment.playlistState.forceRefresh = forceRefresh;
			fragment.playlistState.headerItem = new Playlist();

			if (type.equalsIgnoreCase("mix")) {
				if (BitUtils.checkBit(6, 6)) {
					((Playlist) fragment.playlistState.headerItem).type = 6;
				}
			}

			// "viewplay" sets pageNumber 2 and "follow" sets 3; "view" leaves pageNumber unset
			// here.
			if (openType.equals("viewplay"))
				fragment.pageNumber = 2;
			else if (openType.equals("follow"))
				fragment.pageNumber = 3;

			AnalyticsEvent request = AnalyticsEventFactory.createEvent("deeplink");
			request.priority = 6;
			request.fragment = fragment;
			Launcher.show(request);
		}
	}

	/**
	 * Opens an artist by token. "play" decodes the token with content.decodeTokenAndFetchResults,
	 * builds a full Artist from the reply, and starts a station from the artist's title, all on
	 * the same background thread. Other values open ArtistScreen, with "viewplay" as page 2 and
	 * "follow" as page 3.
	 */
	public static void openArtist(final Activity activity,
			final String artistId, String openAction) {
		if (openAction.equals("play")) {
			Thread t = new Thread(new Runnable() {
				public void run() {
					Artist artist;
					boolean accessTokenExpired = ApiClient.firstLaunch;
					HashMap<String, String> params = MapUtils2.of("__call", "content.decodeTokenAndFetchResults", "token", artistId);
					params.put("type", "artist");
					// A missing required key (topSongs, topAlbums, similarArtists or urls) or a
					// non-numeric total throws. artist is then set to null, and playback is
					// skipped without a toast.
					try {
						JSONObject json = new JSONObject(ApiClient.fetchApiString(activity, params));
						String id = json.optString("artistId", "");
						String name = json.optString("name", "");
						String image = json.optString("image", "");
						int followerCount = json.optInt("follower_count", 0);
						int fanCount = json.optInt("fan_count", 0);
						boolean isFollowed = json.optBoolean("is_followed", false);
						boolean isRadioPresent = json.optBoolean(
								"isRadioPresent", false);
						String dominantType = json
								.optString("dominantType", "");
						String bio = json.optString("biography", "");
						boolean isVerified = json
								.optBoolean("isVerified", false);
						JSONObject topSongs = json.getJSONObject("topSongs");
						JSONArray songs = topSongs.getJSONArray("songs");
						// total is read as a string and parsed; if it is absent the default "0"
						// gives 0.
						int songCount = Integer.parseInt(topSongs.optString("total",
										"0"));
						int songsSize = songs.length();
						ArrayList<Media> songList = new ArrayList<Media>();
						int i = 0;
						while (i < songsSize) {
							JSONObject obj = (JSONObject) songs.get(i);
							JSONObject artist_map = obj
									.optJSONObject("artistMap");
							HashMap<String, String> map2 = new HashMap<String, String>();
							if (artist_map != null) {
								Iterator<String> keys = artist_map.keys();
								while (keys.hasNext()) {
									String key = keys.next();
									if (artist_map.optString(key) != null
											&& !artist_map.optString(key)
													.equals("")) {
										map2.put(StringUtils2.stripHtml(key),
												artist_map.optString(key));
									}
									if (key != null && key.equals(name)
											&& id == null) {
										id = artist_map.optString(key);
									}
								}
							}

							// Each raw song object is turned into a Media from its JSON text.
							songList.add(Media.fromJsonString(obj.toString(), true));
							i++;
						}
						JSONObject jSONObject = json.getJSONObject("topAlbums");
						JSONArray topAlbums = jSONObject.getJSONArray("albums");
						int topAlbumsCount = Integer.parseInt(jSONObject
								.optString("total", "0"));
						int topAlbumsSize = topAlbums.length();
						ArrayList<Album> topAlbumsList = new ArrayList<Album>();
						JSONObject authorMap = null;
						int i2 = 0;
						while (i2 < topAlbumsSize) {
							JSONObject album = (JSONObject) topAlbums.get(i2);
							String albumid = album.optString("id");
							String title = album.optString("title");
							String perma_url = album.optString("perma_url");
							String imageUrl = album.optString("image");
							String language = album.optString("language");
							String year = album.optString("year");
							// Counts use parseIntSafe. explicit_content is true only for the exact
							// string "1".
							int play_count = SaavnUtils.parseIntSafe(album
									.optString("play_count"));
							boolean explicit_content = album.optString(
									"explicit_content").equals("1");
							int list_count = SaavnUtils.parseIntSafe(album
									.optString("list_count"));
							String list_type = album.optString("list_type");
							List list = SaavnUtils
									.parseMediaList(album.optJSONArray("list"));
							JSONObject moreinfo = new JSONObject();
							// A missing more_info leaves an empty object, so song_count reads 0
							// and the text fields read as empty strings.
							if (album.optJSONObject("more_info") != null) {
								moreinfo = album.optJSONObject("more_info");
							}
							int song_count = moreinfo.optInt("song_count");
							String release_date = moreinfo.optString("release_date");
							String copyright_text = moreinfo.optString("copyright_text");
							// authorMap is reset for each album, so one album's artist map does
							// not carry over to the next.
							authorMap = new JSONObject();
							if (moreinfo.optJSONObject("artistMap") != null) {
								authorMap = moreinfo.optJSONObject("artistMap");
							}
							Album albumobj = new Album(albumid, title, perma_url, imageUrl, language, year,
											play_count, explicit_content,list_count, list_type, list, song_count,
											release_date, authorMap, copyright_text);

							topAlbumsList.add(albumobj);
							i2++;
						}
						JSONArray similarArtists = json.getJSONArray("similarArtists");
						int similarArtistsSize = similarArtists.length();
						ArrayList<Artist> similarList = new ArrayList<Artist>();
						int i3 = 0;
						while (i3 < similarArtistsSize) {
							JSONObject similar = (JSONObject) similarArtists
									.get(i3);
							String similarId = similar.optString("id", "");
							String similarName = similar.optString("name", "");
							String similarImageUrl = similar.optString("image_url",
									"");
							// A similar artist without a dominantType defaults to "Singer".
							String similarDominantType = similar.optString("dominantType",
									"Singer");
							similarList.add(new Artist(similarId, similarName, similarDominantType, similarImageUrl));
							i3++;
						}
						String albumsUrl = json.getJSONObject("urls")
								.optString("albums", "");
						artist = new Artist(id, name, dominantType,
								songList,
								topAlbumsList,
								similarList, image, isRadioPresent,
								bio, songCount, topAlbumsCount, albumsUrl,
								followerCount, isFollowed, fanCount, isVerified);
					} catch (Exception e) {
						e.printStackTrace();
						artist = null;
					}

					// A station starts only for an artist with a non-empty entityId. Its item is
					// built from the HTML-stripped title and uses priority 4, the same as radio
					// links.
					if (artist != null) {
						String displayTitle = StringUtils2.stripHtml(artist.title);
						String artistID = artist.entityId;
						if (artistID != null && artistID.length() > 0) {
							DisplayTitleItem tuneItem = new DisplayTitleItem(displayTitle, null, null, displayTitle, "", null, 5);
							tuneItem.seed = ApiClient.createStation(activity, tuneItem);

							AnalyticsEvent request = AnalyticsEventFactory.createEvent("deeplink");
							request.priority = 4;

							(new SaavnActionExecutor(request)).executeAction(tuneItem, activity, true, true, artist);
						}
					}

				}
			});

			t.start();
			DebugLog2.debug("LinksHandler", "Play Saavn Link Artist " + artistId);
		} else {
			ArtistScreen fragment = new ArtistScreen();
			fragment.token = artistId;
			fragment.artistModel.artistId = artistId;
			fragment.artistModel.withSongs = false;
			fragment.artistModel.headerItem = new Artist();

			if (openAction.equals("viewplay"))
				fragment.pageNumber = 2;
			else if (openAction.equals("follow"))
				fragment.pageNumber = 3;

			AnalyticsEvent request = AnalyticsEventFactory.createEvent("deeplink");
			request.priority = 6;
			request.fragment = fragment;
			Launcher.show(request);
		}
	}

	/**
	 * Opens a song by token. "play" looks the song up and shows the first result through
	 * Launcher.show with priority 2. Other values open RelatedArtistsFragment with the token in
	 * songState.episodeId: page 2 for "viewplay", 4 for "jiotune".
	 */
	public static void openSong(final Activity activity,
								final String songId, String openType) {
		if (openType.equals("play")) {
			Thread t = new Thread() {
				public void run() {
					try {
						final List<Media> mediaList = ApiClient.getSongsByToken(
								JioSaavnSdk.getNonUiAppContext(), songId, "song");
						// A null list, an empty list or a null first entry shows the failure
						// toast. Any exception shows the same toast without logging.
						if (mediaList != null && mediaList.size() != 0 && mediaList.get(0) != null) {
							final Media media = mediaList.get(0);
							// A Handler on the main looper runs playSong on the UI thread, and
							// return skips the toast below.
							new Handler(Looper.getMainLooper())
									.post(() -> playSong(media));
							return;
						}

						SaavnUtils.showToast("", tag, 0, 0);
					} catch (Exception e) {
						SaavnUtils.showToast("", tag, 0, 0);
					}
				}

				public static void playSong(final Media media){
					int sdkVersion = SaavnUtils.sdkVersion;
					AnalyticsEvent request = AnalyticsEventFactory.createEvent("deeplink");
					// The entity takes its title, id and type from the fetched media, with "1" as
					// the fourth argument, as in handleLaunchSource.
					request.setEntity(media.getTitle2(), media.getId2(), media.getType2(), "1", media);
					request.priority = 2;
					Launcher.show(request);
				}
			};
			t.start();
		} else {
			RelatedArtistsFragment fragment = new RelatedArtistsFragment();

			SongDetailsLoader songState = fragment.songState;
			songState.episodeId = songId;
			songState.type = "song";
			songState.loading = false;
			songState.headerItem = new Media();

			
			if (openType.equals("viewplay"))
				fragment.pageNumber = 2;
			else if (openType.equals("jiotune")){
				fragment.pageNumber = 4;
			}

			AnalyticsEvent request = AnalyticsEventFactory.createEvent("deeplink");
			request.priority = 6;
			request.fragment = fragment;
			Launcher.show(request);
		}
	}

	/**
	 * Entry point for paths with the scheme already removed. isMediaEntity splits /open/<segment>
	 * links into non-media sources and media entities, and every other path goes to
	 * handleDeepLink. A non-null SaavnActivity.D handles the route in place. A null one starts
	 * SDKActivity with the route in extras, using flags that bring an existing instance to the
	 * front instead of stacking a new one.
	 */
	public static void handleOpenPath(String path) {
		DebugLog2.info("LinksHandler", "Path is : "+path);
		if(Pattern.compile("^/(open)/(home|search|mymusic|player|jiotunes|song|episode|channels|album|playlist|channel|show|artist|saavnmix|languages|login)/?(.*?)$").matcher(path).find()){
			// The same pattern is compiled again so that m holds the groups. Group 3 is the rest
			// of the path after the segment and an optional slash. Example: /open/album/xyz gives
			// album and xyz; /open/home gives home with an empty id.
			Matcher m = Pattern.compile("^/(open)/(home|search|mymusic|player|jiotunes|song|episode|channels|album|playlist|channel|show|artist|saavnmix|languages|login)/?(.*?)$").matcher(path);
			m.find();
			String openSegment = m.group(2);
			DebugLog2.info("SDKLink", openSegment);
			if(!isMediaEntity(openSegment)){

				Intent i=null;
				// A non-null SaavnActivity.D hands the segment to handleLaunchSource; a segment
				// with no case there, such as home, does nothing.
				if(SaavnActivity.D==null)
				{
					// When SaavnActivity.D is null, channels is refused with a toast if
					// HomeSections has no sections, and no activity is started.
					if(openSegment.equals("channels") && ((HomeSections.getInstance().sectionsByName==null || HomeSections.getInstance().sectionsByName.isEmpty()))) {
						JioSaavnSdk.getNonUiAppContext();
						SaavnUtils.showToast("",SaavnUtils.getStringResource(R.string.channelsUnavailableMessage), 0, SaavnUtils.toastDuration );
					}
					else{
						i = new Intent(JioSaavnSdk.getAppContext(), SDKActivity.class);
						i.putExtra("launchSource", openSegment);
						i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						(JioSaavnSdk.getAppContext()).startActivity(i);
					}
				}
				else handleLaunchSource(openSegment, "", "");

			}
			else{
				String mediaId = m.group(3);
				Intent i=null;
				if(SaavnActivity.D==null)
				{
					i = new Intent(JioSaavnSdk.getAppContext(), SDKActivity.class);
					// Media links travel as launchSource "mediaEntity" plus type and id extras.
					// These match the three arguments handleLaunchSource gets when SaavnActivity.D
					// is non-null.
					i.putExtra("launchSource", "mediaEntity");
					i.putExtra("mediaEntityType", openSegment);
					i.putExtra("mediaEntityId", mediaId);
					DebugLog2.info("LinksHandler", "media_id: "+mediaId);
					i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					(JioSaavnSdk.getAppContext()).startActivity(i);
				}
				else handleLaunchSource("mediaEntity", openSegment, mediaId);

			}
			// Every /open/<segment> match returns here, so such paths never reach handleDeepLink.
			return;

		}
		else if(Pattern.compile("^/(open)/(search|mymusic|player|languages|channels|jiotunes|login)").matcher(path).find()){
			Matcher m = Pattern.compile("^/(open)/(search|mymusic|player|languages|channels|jiotunes|login)").matcher(path);
			m.find();
			String openSegment = m.group(2);
			if(!isMediaEntity(openSegment)){

				Intent i=null;
				if(SaavnActivity.D==null)
				{
					if(openSegment.equals("channels") && ((HomeSections.getInstance().sectionsByName==null || HomeSections.getInstance().sectionsByName.isEmpty()))) {
						JioSaavnSdk.getNonUiAppContext();
						SaavnUtils.showToast("",SaavnUtils.getStringResource(R.string.channelsUnavailableMessage), 0, SaavnUtils.toastDuration );
					}
					else{
						i = new Intent(JioSaavnSdk.getAppContext(), SDKActivity.class);
						i.putExtra("launchSource", openSegment);
						i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						(JioSaavnSdk.getAppContext()).startActivity(i);
					}

				}
				else handleLaunchSource(openSegment, "", "");
				return;

			}
			else{
				DebugLog2.info("SDKLink", openSegment);
			}
		}

		// Paths need the activity. If it is absent, the path is passed through the "deeplink"
		// extra. "/play" paths with a live SaavnActivity.D go straight to handleDeepLink.
		if(!path.startsWith("/play") || SaavnActivity.D==null){
			if(SaavnActivity.D==null)
			{
				Intent i = new Intent(JioSaavnSdk.getAppContext(), SDKActivity.class);
				i.putExtra("launchSource", "deeplink");
				// The path travels unchanged in the deeplink extra, for example /view/album/abc.
				i.putExtra("deeplink", path);
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				(JioSaavnSdk.getAppContext()).startActivity(i);
			}
			else handleDeepLink(path, SaavnActivity.D);
		}
		else
			handleDeepLink(path, SaavnActivity.D);
	}

	/**
	 * Acts on a launch source inside the running UI. Cases that open a fragment send an
	 * AnalyticsEvent with priority 6. mediaEntity sends an entity event with priority 1, built
	 * from a model that holds only the id. A null source returns at once, because switching on a
	 * null String throws NullPointerException; unknown sources, including "", do nothing.
	 */
	public static void handleLaunchSource(String launchSource, String mediaEntityType, String mediaId) {
		DebugLog2.info("SDKActivity", "launchsource: "+launchSource);
		if(launchSource == null)
			return;
		switch(launchSource)
		{
			case "jiotunes":
				// With no subscriber, SaavnActivity.D.finish() is called and a toast is shown.
				// While loginInProgress is true the toast shows a wait message instead of the
				// unavailable one.
				if(!JioTuneCacheManager.getInstance().hasSubscriber()) {
					SaavnActivity.D.finish();
					if (JioSaavnSdk.getAppContext() != null)
						SaavnUtils.showCustomToast(JioSaavnSdk.getAppContext(),"", JioSaavnSdk.loginInProgress?"Please wait while we are processing your login...":SaavnUtils.getStringResource(R.string.jioTunesUnavailableMessage), 1, 0);
					return;
				}
				else if(!(SaavnUtils.getCurrentFragment(SaavnActivity.D) instanceof CallerTuneFragment)) {

					// A new CallerTuneFragment is shown only when one is not already the current
					// fragment.
					AnalyticsEvent request = new AnalyticsEvent();
					request.setEntity("JioTunes", StringUtils2.toSlug("jiotunes"), "button", "6", null);
					request.setModule("", "", "", "1");
					request.priority = 6;
					request.fragment = new CallerTuneFragment();
					Launcher.show(request);
				}
			break;
			case "search":
				AnalyticsEvent request = new AnalyticsEvent();

				SearchFragment searchFragment = new SearchFragment();
				searchFragment.loadTopSearches(new Bundle());
				request.priority = 6;
				request.fragment = searchFragment;

				Launcher.show(request);
			break;
			case "player":
			case "audio_ad":
				// player and audio_ad share this case, which only asks BackStackHelper to show the
				// home fragment.
				BackStackHelper.getInstance().showHomeFragment();
			break;
			case "mediaEntity":
				// request is the variable declared in the search case. All cases of a Java switch
				// share one scope, so later cases assign it without declaring it again.
				request = new AnalyticsEvent();
				request.setScreen("SDKActivity");

				// mediaEntityType must not be null here. When called from handleOpenPath it is one
				// of the eight isMediaEntity types, and "" is passed only for sources other than
				// mediaEntity.
				switch(mediaEntityType){
					case "song":
						Media media = Media.fromFields(mediaId, "", null, "", "", "song");
						request.setEntity(media.getTitle2(), media.getId2(), media.getType2(), "1", media);
						request.priority = 1;
						Launcher.show(request);
					    break;

					case "album":
						// The album carries only mediaId, passed to the constructor and also set
						// as listId; listId is the id that is logged and passed to setEntity.
						Album album = new Album(mediaId, "", null, null, null, null);
						album.listId = mediaId;
			    		LogBuilder.appendAndLog(StringBuilderUtil.create("album name : ").append(StringUtils2.stripHtml(album.albumName)).append("; id:"), album.listId, "SDKActivity");
						request.setEntity(StringUtils2.stripHtml(album.albumName), album.listId, "album", "1", album);
						request.priority = 1;
						Launcher.show(request);

						break;
					case "episode":
						media = Media.fromFields(mediaId, "", null, "", "", "episode");
						request.setEntity(media.getTitle2(), media.getId2(), media.getType2(), "1", media);
						request.priority = 1;
						Launcher.show(request);
						break;
					case "channel":
						Channel channel = new Channel();
						channel.channelId = mediaId;
						request.setEntity(channel.name, mediaId, "channel", "1", channel);
						request.priority = 1;
						Launcher.show(request);
						break;
					case "playlist":
						Playlist playlist = new Playlist();
						playlist.playlistId = mediaId;
						request.setEntity(StringUtils2.stripHtml(playlist.title), playlist.playlistId, "playlist", "1", playlist);
						request.priority = 1;
						Launcher.show(request);
						break;
					case "artist":
						Artist artist = new Artist();
						artist.entityId =  mediaId;
						request.setEntity(StringUtils2.stripHtml(artist.title), artist.entityId, "artist", "1", artist);
						request.priority = 1;
						Launcher.show(request);
						break;
					case "show":
						ShowModel show = new ShowModel();
						show.id =  mediaId;
						request.setEntity(show.permalink, mediaId, "show", "1", show);
						request.priority = 1;
						Launcher.show(request);
						break;
					case "saavnmix":
						Playlist mixPlaylist = new Playlist();
						mixPlaylist.playlistId = mediaId;
						// saavnmix is sent as a playlist entity marked with type 6, the same
						// marker openPlaylist uses for a mix.
						mixPlaylist.type = 6;
						request.setEntity(StringUtils2.stripHtml(mixPlaylist.title), mixPlaylist.playlistId, "playlist", "1", mixPlaylist);
						request.priority = 1;
						Launcher.show(request);
						break;
					default:
						break;
				}
			break;
			case "channels":
				// The same empty-sections check as in handleOpenPath refuses channels with a
				// toast.
				if(HomeSections.getInstance().sectionsByName==null || HomeSections.getInstance().sectionsByName.isEmpty()) {
					JioSaavnSdk.getNonUiAppContext();
					SaavnUtils.showToast("",SaavnUtils.getStringResource(R.string.channelsUnavailableMessage), 0, SaavnUtils.toastDuration );
					return;
				}
				else
				{
					request = new AnalyticsEvent();

					BrowseChannelsFragment channelsFragment = new BrowseChannelsFragment();
					request.priority = 6;
					request.fragment = channelsFragment;

					Launcher.show(request);
				}
			break;
			case "languages":
				request = new AnalyticsEvent();

				LanguageFragment languageFragment = new LanguageFragment();
				request.priority = 6;
				request.fragment = languageFragment;

				Launcher.show(request);
			break;

			case "library":
				request = new AnalyticsEvent();

				LibraryFragment libraryFragment = new LibraryFragment();
				request.priority = 6;
				request.fragment = libraryFragment;

				Launcher.show(request);
			break;

			default:
			break;
		}

	}

	public static void handleUri(String linkurl) {
	    String processed_linkurl="";

	    if (linkurl.startsWith("jiosaavnsdk://"))
	    {
	        processed_linkurl = StringConcat.concat("/", linkurl
	                .substring(14));
	    }

	    else if (linkurl.startsWith("jiosaavn://"))
	    {
	        processed_linkurl = StringConcat.concat("/", linkurl
	                .substring(11));
	    }

		if(StringUtils2.isNotBlank(processed_linkurl))
			linkurl = processed_linkurl;

		// Nothing is routed until both app contexts exist, and any exception from routing is only
		// logged.
		if(JioSaavnSdk.getNonUiAppContext()!=null && JioSaavnSdk.getAppContext()!=null){
			try {
				handleOpenPath(linkurl);
			}catch (Exception e){
				e.printStackTrace();
			}
		}
	}

    /**
     * Plays the first id under each playlist or album key of a match response. Keys are checked by
     * substring, so a key containing "playlist" takes the playlist branch even if it also contains
     * "album"; keys with neither are skipped. A null response calls JioSaavnSdk.triggerPlayCache
     * instead.
     */
    public static void handleMatchResults(JSONObject response, boolean async) {
        if (response == null) {
            JioSaavnSdk.triggerPlayCache();
            return;
        }
        Iterator<String> keys = response.keys();
        try {
            while (keys.hasNext()) {
                String val = keys.next();
                // mode 1 when the bit is set, 5 otherwise
                int mode = 1;
                if (val.contains("playlist")) {
                    Playlist playlist = new Playlist();
                    // A non-array value or an empty array makes getJSONArray or getJSONObject(0)
                    // throw JSONException, which stops the whole loop through the catch.
                    playlist.playlistId = response.getJSONArray(val).getJSONObject(0).getString("id");
                    Context context;
                    // Both branches use the same non-UI context; async only decides the mode
                    // passed on.
                    if (async) {
                        context = JioSaavnSdk.getNonUiAppContext();
                    } else {
                        context = JioSaavnSdk.getNonUiAppContext();
                        mode = 5;
                    }
                    playlist.runAction(context, mode);
                } else if (val.contains("album")) {
                    Album album = new Album();
                    album.listId = response.getJSONArray(val).getJSONObject(0).getString("id");
                    Context context;
                    if (async) {
                        context = JioSaavnSdk.getNonUiAppContext();
                    } else {
                        context = JioSaavnSdk.getNonUiAppContext();
                        mode = 5;
                    }
                    // Albums follow the same mode rule, with the id held in listId and played
                    // through loadAndPlay.
                    album.loadAndPlay(context, mode);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
