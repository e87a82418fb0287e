/*
 * Loads details for one song or episode into a FeedSectionList on a background AsyncTask.
 * FetchSongTask takes one of three paths. A non-empty episodeId goes through fetchDetails. An
 * episode headerItem is refreshed from the episode details. Otherwise, while fetched is false and
 * songId is set, song details are requested. The last two paths pick the entry whose id equals
 * songId as the new headerItem, parse modules against it, and set fetched. onPostExecute passes an
 * empty ItemHolder to the listener when nothing came back, and otherwise sets the items.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;

import app.deeplink.JioSaavnSdk;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SongDetailsLoader extends FeedSectionList {

		public boolean loading;

		public String songId = "";
		
		public String episodeId = "";
		
		/**
		 * fetchDetails reads the JSON array named by this value plus "s", for example "song"
		 * becomes "songs".
		 */
		public String type = "song";
		// guards fetched song from getting loaded
		public boolean fetched = false;
		
	public SongDetailsLoader() {
		super("song.getDetails");
	}
		
		public class FetchSongTask extends AsyncTask<Void, Void, List> {
			
			@Override
			public void onPreExecute() {
				super.onPreExecute();
			}
			
			@Override
			public List doInBackground(Void... params) {
				try {
					Context context = JioSaavnSdk.getNonUiAppContext();
					// A non-empty episodeId takes priority over headerItem and songId.
					if (episodeId != null && !episodeId.equals("")) {
						return fetchDetails(SongDetailsLoader.this);
					}
					else if (headerItem != null && ((Media)headerItem).getType2().equals("episode")) {
						
						JSONObject response = ApiClient.getEpisodeDetails(context, ((Media)headerItem).getId2());
						List<SectionItem> result = null;
						if (response != null) {
							// The episode path also matches entries against songId, not episodeId.
							final String itemId = songId;
									Media found = null;
									try {
										JSONArray jsonArray = response.optJSONArray("episodes");
										if (jsonArray != null) {
											for (int i = 0; i < jsonArray.length(); i++) {
												JSONObject songJson = jsonArray.getJSONObject(i);
												final String id = songJson.optString("id");
												// If several entries match, the last wins; if none
												// match, headerItem becomes null before modules are
												// parsed.
												if (id.equals(itemId)) {
													found = (Media) request.parseMiniObject(songJson);
												}
											}
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									headerItem = found;
							result = request.parseModules(response, headerItem);
						}
						
						// Set even when the response was null, so the song path below is not
						// attempted afterwards.
						fetched = true;
						
						return result;
					}
					// Once fetched is true this path returns null, which onPostExecute reports as
					// an empty result.
					if (fetched == false) {
					if (StringUtils2.isNotBlank(songId)) {
						JSONObject response = null;
							response = ApiClient.getSongDetailsJson(JioSaavnSdk.getNonUiAppContext(), songId);
							List<SectionItem> result = null;
							if (response != null) {
								final String itemId = songId;
										Media found = null;
										try {
											JSONArray jsonArray = response.optJSONArray("songs");
											if (jsonArray != null) {
												for (int i = 0; i < jsonArray.length(); i++) {
													JSONObject songJson = jsonArray.getJSONObject(i);
													final String id = songJson.optString("id");
													if (id.equals(itemId)) {
														found = (Media) request.parseMiniObject(songJson);
													}
												}
											}
										} catch (Exception e) {
											e.printStackTrace();
										}
										headerItem = found;
								result = request.parseModules(response, headerItem);
							}
							
							fetched = true;
							
							return result;
					}
					}
					return null;
					
				} catch (Exception e) {
					
				}
				// Any exception in the paths above ends here as null, which leads to the
				// empty-result notification.
				return null;
			}
			
			@Override
			public void onPostExecute(List result) {
				super.onPostExecute(result);
				// An empty result still notifies the listener, using an ItemHolder that carries no
				// item.
				if (result == null || result.isEmpty()) {
					ItemHolder empty = new ItemHolder(null, 6, 0);
					listener.handle(empty);
				}
				else
					setItems(result);
			}
		}
		
		/**
		 * Requests token content for the episodeId and type. If the named array is non-empty, its
		 * first element becomes headerItem. Modules are then parsed against headerItem. A null
		 * response returns null and leaves headerItem as it was. An exception clears headerItem
		 * and returns null.
		 */
		public static List fetchDetails(SongDetailsLoader container) {
				try {
					JSONObject response = ApiClient.getTokenContentJson(JioSaavnSdk.getNonUiAppContext(), container.episodeId, container.type, container.loading);
					List<SectionItem> result = null;
					if (response != null) {
						JSONArray containerArray = response.optJSONArray(container.type+"s");
						
						if (containerArray != null && containerArray.length() > 0) {
						JSONObject header = containerArray.getJSONObject(0);
							if (header != null)
								container.headerItem = Media.fromJsonString(header.toString(), true);
						}
						
						result = container.request.parseModules(response, container.headerItem);
					}
					return result;
				} catch (Exception e) {
					
				}
			container.headerItem = null;
			return null;
		}

		/**
		 * Sets the flag and returns the same value that was passed in.
		 */
		public static boolean setFetched(SongDetailsLoader songDetailsLoader, boolean fetched) {
			songDetailsLoader.fetched = fetched;
			return fetched;
		}
	
}
