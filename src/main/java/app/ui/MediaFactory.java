/*
 * Turns JSON responses from the app's API calls into media model objects and into ordered screen
 * sections. The apiName given at construction selects per-API rules: which modules are built from
 * response fields, which are dropped, and whether items come from search results or from full
 * objects. parseModules walks the "modules" entry, passes each module through parseModule and then
 * filterModule, and sorts the surviving sections. parseMiniObject reads each item's "type" and
 * hands it to the matching parser, and fetchObject first fetches a response through ApiClient by
 * category and then parses it. Most parse methods catch their exceptions, print the stack trace
 * and return null or a partial result instead of throwing.
 */
package app.ui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.deeplink.JioSaavnSdk;
import app.deeplink.LinkTarget;

/**
 * Holds only the API name; every parse method reads apiName to choose its per-API branch, so one
 * instance should be used per response source.
 */
public class MediaFactory {
	
	/**
	 * Compared by exact, case-sensitive equality against names such as "search.getDetails" and
	 * "artist.getDetails"; a name that matches none of them leaves only the generic type-based
	 * parsing.
	 */
	public String apiName;
	
	/**
	 * Lazily created shared instance; it is built only by getInstance and is not tied to any
	 * particular API response.
	 */
	public static MediaFactory instance;

	/**
	 * Creates the shared instance on first use with apiName "generic", which matches none of the
	 * API-specific branches, so it parses items only by their "type" field.
	 */
	public static MediaFactory getInstance() {
		if(instance == null){
			instance = new MediaFactory("generic");

		}

		return instance;
	}//getInstance

	/**
	 * The apiName stays fixed for the object's life, because a different name would change which
	 * modules are kept and how items are parsed.
	 */
	public MediaFactory(String apiName) {
		this.apiName = apiName;
	}//Constructor MediaFactory


	/**
	 * Builds one section from a module descriptor and the full response. Items come from
	 * getModuleList when source is "client", and from the response array named by source when
	 * source_api is false. When source_api is true the items stay null and the cell is marked
	 * pinned. The method returns null for a null module, for an editor's note without usable
	 * content, or for any exception.
	 */
	public SectionItem parseModule(String catName, JSONObject module, JSONObject home, MediaEntity context) {
		SectionItem cell = null;

		if(module == null){
			return null;
		}

		try{

			String title = module.optString("title", "");
			String subTitle = module.optString("subtitle", "");
			String highlight = module.optString("highlight", "");
			boolean isSimpleHeader = module.optBoolean("simpleHeader", false);
			boolean noHeader = module.optBoolean("noHeader", false);
			boolean featured = module.optBoolean("featured", false);
			String featuredText = module.optString("featured_text", "");
			boolean source_api = module.optBoolean("source_api", false);
			// The position arrives as a string and is parsed leniently, so a missing or
			// non-numeric value does not abort the module.
			int position = SaavnUtils.parseIntSafe(module.optString("position"));
			String source = module.optString("source", "");
			JSONObject showMore = module.optJSONObject("showMore");
			JSONObject viewMore = module.optJSONObject("view_more");
			boolean is_JT_module = module.optBoolean("is_JT_module", false);
			JSONObject source_params = module.optJSONObject("source_params");

			// Enum.valueOf throws for a scroll_type that is missing or unknown, since optString
			// then gives an empty or unmatched name; the catch below turns this into a null cell,
			// so such a module is dropped.
			SectionItem.SectionType cellType = SectionItem.SectionType.valueOf( module.optString("scroll_type").toUpperCase() );

			List<MediaEntity> items = null;

			// The "client" check comes first, so a module whose source is "client" uses
			// getModuleList even when source_api is also true.
			if(source.equalsIgnoreCase("client")){
				items = getModuleList(catName, home);
			}else if(!source_api){
				// If the response has no array under this key, optJSONArray gives null and
				// parseMiniObjects returns an empty list, so the section is still built but has no
				// items.
				JSONArray modulesArray = home.optJSONArray(source);
				items = parseMiniObjects(modulesArray);
			}

			// The context is the entity whose page is being parsed; propagateSource stamps it as
			// the referral on song items only, and on the artist details API this step is skipped.
			if(context != null){
				if(!apiName.equals("artist.getDetails"))//Don't propagate context on artist details
					items = propagateSource(context, items);
			}//if

			// The cell is built before the type checks below, because they read its items and
			// change its flags.
			cell = new SectionItem(catName, title, subTitle, highlight, isSimpleHeader, noHeader, cellType, position, items, featured, featuredText, showMore, viewMore, is_JT_module);
            boolean hideMeta = module.optBoolean("hideMeta", false);

			// Source-API sections keep the source name as their section id and the raw
			// source_params, so the cell carries what is needed to identify its content instead of
			// holding parsed items.
			if(source_api) {
				cell.isPinned = true;
				cell.sectionId = source;
				cell.extraJson = source_params;
			}else if(cellType.equals(SectionItem.SectionType.CELLS_EDITORSNOTE)){
				//Editor's note needs a channel with a non-empty note, else return null
				boolean doBreak = true;
				// doBreak stays true only when the first item is a Channel whose category is a
				// non-empty LinkTarget; an empty list, a non-Channel first item or a null item all
				// make the method return null.
				LinkTarget linkTarget;
				if(cell.items == null || cell.items.size() < 1 || !(cell.items.get(0) instanceof Channel)
						|| (linkTarget = ((Channel) cell.items.get(0)).category) == null || linkTarget.isEmpty())
					doBreak = false;

				if(!doBreak)
					return null;
			}//if

		}catch (Exception e) {
			// Any failure while reading the module, including an unknown scroll_type, yields a
			// null cell, which parseModules skips.
			cell = null;
			e.printStackTrace();
		}

		return cell;
	}//parseModule


	/**
	 * Drops whole sections by module name for certain APIs. For example, on "song.getDetails" a
	 * cell named "artists" returns null, and on "show.getHomePage" cells named "seasons",
	 * "show_details" and "show_starring" are removed. A null cell passes through as null.
	 */
	public SectionItem filterModule(SectionItem cell){
		if(cell == null)
			return null;

		if(apiName.equals("song.getDetails")){
			if(cell.moduleName.equals("artists"))
				return null;

		}else if(apiName.equals("show.getHomePage")){
			if(cell.moduleName.equals("seasons"))
				return null;

			if(cell.moduleName.equals("show_details"))
				return null;

			if(cell.moduleName.equals("show_starring"))
				return null;

		}

		return cell;
	}//filterModule


	/**
	 * Supplies the items of "client"-sourced modules by reading a fixed sub-path of the response
	 * for each known pair of apiName and catName. Any pair without a rule, and any missing parent
	 * object, returns null rather than an empty list.
	 */
	public List<MediaEntity> getModuleList(String catName, JSONObject home){
		List<MediaEntity> res = null;

		if(apiName.equals("content.getHomepageDataV2") || apiName.equals("app.getLaunchData")){
			// On the homepage and launch APIs, top_shows reads home.top_shows.shows and radio
			// reads home.radio.featured_stations; the optJSONObject guard keeps a missing parent
			// from throwing.
			if(catName.equals("top_shows")){
				if(home.optJSONObject(catName) != null) {
					JSONArray shows = home.optJSONObject("top_shows").optJSONArray("shows");
					res = parseMiniObjects(shows);
				}

			}else if(catName.equals("radio")){
				if(home.optJSONObject(catName) != null) {
					JSONArray shows = home.optJSONObject("radio").optJSONArray("featured_stations");
					res = parseMiniObjects(shows);
				}

			}

		}else if(apiName.equals("artist.getDetails")){
			if(catName.equals("topSongs")){
				if(home.optJSONObject(catName) != null) {
					res = parseMiniObjects(home.optJSONObject(catName).optJSONArray("songs"));
				}

			}else if(catName.equals("topAlbums")){
				if(home.optJSONObject(catName) != null) {
					res = parseMiniObjects(home.optJSONObject(catName).optJSONArray("albums"));
				}

			}

		}else if(apiName.equals("song.getDetails")){
			// The artists module gets no items here, and filterModule removes that section for
			// this API anyway.
			if(catName.equals("artists")){
				//Artists module is not built from the response list
			}else if(catName.equals("episode_details")){
				// For episode details, the episodes array at the top level of the response is
				// parsed.
				res = parseMiniObjects(home.optJSONArray("episodes"));
			}

		}else if(apiName.equals("show.getHomePage")){
			if(catName.equals("episodes")){
                    res = parseMiniObjects(home.optJSONArray(catName));

			}else if(catName.equals("show_details")){
				// show_details is a single object, so it is wrapped in a one-element array to
				// reuse parseMiniObjects; the branch returns at once instead of falling through to
				// res.
				JSONArray temp = new JSONArray();
				temp.put(home.optJSONObject(catName));
				List<MediaEntity> entities = parseMiniObjects(temp);
				return entities;
			}else if(catName.equals("seasons")){
                    res = parseMiniObjects(home.optJSONArray(catName));
			}

		}else if(apiName.equals("channel.getDetails")){
			if(catName.equals("editors_note")){
				// The whole response is parsed as one channel and returned as a one-item list; if
				// parseChannel returns null the list holds a single null, which parseModule's
				// editor's note check rejects.
				Channel channel = parseChannel(home);
				List<MediaEntity> modules = new ArrayList<>();
				modules.add(channel);

				return modules;
			}

		}

		return res;
	}//getModuleList


	/**
	 * Collects sections from both forms of "modules": a keyed object, where each key is the
	 * category name, and an array, where categories are unnamed. Each form has its own try block
	 * so a failure in one does not lose the other, and in the array form each element has its own
	 * try so one bad entry skips only itself. A null response gives an empty list.
	 */
	public List<SectionItem> parseModules(JSONObject home, MediaEntity context) {
		List<SectionItem> ralativeOrder = new ArrayList<>();
		if(home == null)
			return ralativeOrder;

		try {
			// Key iteration order of a JSON object is not relied on; the sort at the end sets the
			// final order.
			JSONObject modules = home.optJSONObject("modules");	

			if(modules != null && modules.length() > 0){
				Iterator<String> it = modules.keys();
				while(it.hasNext()){
					String catName = it.next();

					JSONObject moduleJson = modules.optJSONObject(catName);

					SectionItem cell = parseModule(catName, moduleJson, home, context);
                    cell = filterModule(cell);

					if(cell != null)
						ralativeOrder.add(cell);
				}//while
			}//if	

		}catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// optJSONArray returns null when "modules" is an object, so for a given response only
			// one of the two blocks produces sections.
			JSONArray modules = home.optJSONArray("modules");

			if(modules != null && modules.length() > 0){
				for (int i = 0; i < modules.length(); i++) {
					try{
						if(modules.get(i) instanceof JSONObject){
							JSONObject catJson = (JSONObject) modules.get(i);

							DebugLog2.info("search123", "setting position : " + i);
							// Array-form modules are passed an empty category name, so no category
							// rule in getModuleList matches, and a "client"-sourced array module
							// gets null items.
							SectionItem cell = parseModule("", catJson, home, context);
                            cell = filterModule(cell);

							if(cell != null)
								ralativeOrder.add(cell);
						}
					}catch (Exception e) {
						e.printStackTrace();
					}

				}
			}//if	

		}catch (Exception e) {
			e.printStackTrace();
		}

		// Uses SectionItem's natural ordering; Collections.sort is stable, so sections that
		// compare equal keep their insertion order, with keyed-object sections before array
		// sections.
		Collections.sort(ralativeOrder);

		return ralativeOrder;

	}//parseModules


	/**
	 * Fetches the full response for a category and id, then parses it by the same category. The
	 * fetch branches compare case-insensitively for most categories, but the parse switch matches
	 * exact case. For example, "Album" fetches album details, yet no case matches it, so the
	 * method returns null. An unknown category also returns null.
	 */
	public MediaEntity fetchObject(String catName, String item) {
		MediaEntity res = null;

		// Starting from an empty object means a failed fetch, or a category with no fetch branch,
		// still reaches the switch with non-null JSON; only a fetch that returns null ends the
		// method early.
		JSONObject json = new JSONObject();
		try{
			if(catName.equalsIgnoreCase("album")){
				json = ApiClient.getAlbumDetailsJson(JioSaavnSdk.getNonUiAppContext(), item);

			}else if(catName.equalsIgnoreCase("playlist") || catName.equalsIgnoreCase("mix")){
				json = ApiClient.getPlaylistDetailsJson(JioSaavnSdk.getNonUiAppContext(), item, 0, 0, catName);

			}else if(catName.equalsIgnoreCase("artist")){
				try {
					// The artist page arrives as a string and is parsed here; if parsing fails,
					// json keeps its empty object and parseArtist works from that.
					json = new JSONObject(ApiClient.getArtistPageJson(JioSaavnSdk.getNonUiAppContext(), item));
				}catch (Exception e){
					e.printStackTrace();
				}

			}else if(catName.equalsIgnoreCase("song")){
				json = ApiClient.getSongDetailsJson(JioSaavnSdk.getNonUiAppContext(), item);

			}else if(catName.equalsIgnoreCase("channel")){
				json = ApiClient.getChannelDetailsJson(JioSaavnSdk.getNonUiAppContext(), item);

			}else if(catName.equals("show") || catName.equals("season")){
				json = ApiClient.getShowHomePageJson(JioSaavnSdk.getNonUiAppContext(), item, "", "", "");

			}else if(catName.equals("episode")) {
				json = ApiClient.getEpisodeDetails(JioSaavnSdk.getNonUiAppContext(), item);
			}//if
		}catch (Exception e) {
			e.printStackTrace();
		}

		if(json == null){
			return null;
		}

		switch (catName) {
		case "album":
				res = (Album) ApiClient.parseAlbum(json);
				break;
		case "playlist":
		case "mix":
				res = (Playlist) ApiClient.parsePlaylist(json);
				break;
		case "artist":
				res = (Artist) parseArtist(json);
				break;
		case "song":
				try {
					// The song response holds a "songs" array; the entry whose id equals the
					// requested id is parsed, and if several match the last one wins. With no
					// match, res stays null.
					JSONArray arr = json.optJSONArray("songs");
					if(arr != null){
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jo = arr.getJSONObject(i);
							if(jo.optString("id").equals(item)){
								res = (Media) parseMiniObject(jo);
							}
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
		case "episode":
				try {
					// Episode lookup works the same way as songs, over the "episodes" array.
					JSONArray arr = json.optJSONArray("episodes");
					if(arr != null){
						for (int i = 0; i < arr.length(); i++) {
							JSONObject jo = arr.getJSONObject(i);
							if(jo.optString("id").equals(item)){
								res = (Media) parseMiniObject(jo);
							}
						}
					}
				}catch (Exception e){
					e.printStackTrace();
				}
				break;
		case "channel":
				res = (Channel) parseChannel(json);
				break;
		case "show":
		case "season":
			// Shows and seasons both come from the show home page response, and parseShow handles
			// details nested under "show_details".
			res = (ShowModel) parseShow(json);
				break;
		case "radio_station":
				res = (RadioStation) parseRadioStation(json);
				break;
		default:
				break;
		}

		return res;
	}//fetchObject


	/**
	 * Parses each array element through parseMiniObject and keeps only non-null results. A null
	 * array gives an empty list. A non-object element makes getJSONObject throw and is skipped.
	 * For example, [songObj, 5, unknownTypeObj] yields one item.
	 */
	public List<MediaEntity> parseMiniObjects(JSONArray items) {
		List<MediaEntity> res = new ArrayList<>();

		if(items == null){
			return res;
		}

		for (int i = 0; i < items.length(); i++) {
			try {
				MediaEntity mo = parseMiniObject(items.getJSONObject(i));
				if(mo != null)
					res.add(mo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}//for

		return res;
	}//parseMiniObjects


	/**
	 * Builds a single entity from an item in one of two modes. On "search.getDetails", light
	 * entities are built from search fields such as title, image, url and more_info. Every other
	 * API dispatches on "type" to the full parsers. A null item or an unrecognized type returns
	 * null.
	 */
	public MediaEntity parseMiniObject(JSONObject item) {
		MediaEntity res = null;

		if(item == null){
			return res;
		}

		if(apiName.equals("search.getDetails")) {
			String t = item.optString("type");
			String id = item.optString("id");
			boolean is_explicit = item.optString("explicit_content").equals("1");

			// Titles in search results may contain HTML, so the markup is stripped before display.
			String title = StringUtils2.stripHtml(item.optString("title"));
			String image = item.optString("image");
			String webUrl = item.optString("url"); //This is filled in search
			String description = item.optString("description");

			JSONObject more_info = new JSONObject();
			if (item.optJSONObject("more_info") != null)
				more_info = item.optJSONObject("more_info");

			// The secondary text depends on the type: the artist's "extra" field, the playlist
			// owner's name, the language for radio, the album's music credit, the song's album, or
			// "Season N" for shows. A channel's sub_type is mapped to a fixed label.
			String displayName = "";
			if (t.equals("artist"))
				displayName = StringUtils2.capitalizeFirstChar(item.optString("extra"));
			else if (t.equals("playlist") || t.equals("mix"))
				displayName = StringUtils2.capitalizeFirstChar(more_info.optString("firstname")) + " " + StringUtils2.capitalizeFirstChar(more_info.optString("lastname"));
			else if (t.equals("radio"))
				displayName = StringUtils2.capitalizeFirstChar(more_info.optString("language"));
			else if (t.equals("album"))
				displayName = StringUtils2.stripHtml(more_info.optString("music"));
			else if (t.equals("song"))
				displayName = StringUtils2.stripHtml(more_info.optString("album"));
			else if (t.equals("show"))
				displayName = "Season " + more_info.optString("season_number");
			else if (t.equals("channel")) {
				if (more_info.optString("sub_type").equals("brand"))
					displayName = "Brand";
				else if (more_info.optString("sub_type").equals("genre"))
					displayName = "Genre";
				else if (more_info.optString("sub_type").equals("mood"))
					displayName = "Mood";
				else if (more_info.optString("sub_type").equals("music_plus"))
					displayName = "Shows";
			}//if else
			else if (t.equals("radio_station"))
				displayName = StringUtils2.capitalizeFirstChar(more_info.optString("language"));

			// A non-empty description overrides the per-type text for every type. For example, a
			// song with album "X" and description "Y" shows "Y", and shows "X" only when the
			// description is empty.
			if (description != null && !description.isEmpty())
				displayName = StringUtils2.stripHtml(description);

			// Only songs get an album id and only radio stations get a language, so episodes built
			// below carry an empty album_id and an empty language.
			String album_id = "";
			if (t.equals("song"))
				album_id = more_info.optString("album_id");

			String language = "";
			if (t.equals("radio_station"))
				language = more_info.optString("language");

			FileLoggingConfig.getInstance();
			DebugLog2.debug("getMiniObject", " type: " + t);

			if (t.equals("album")) {
				Album album = new Album(id, title, image, "", "", webUrl);
				res = album;
				album.displayName = displayName;
			} else if (t.equals("playlist") || t.equals("mix")) {
				// The 2 and 6 match the default and mix playlist tags used in parsePlaylist.
				Playlist p = new Playlist(id, title, image, webUrl, 0, 0, t.equals("mix") ? 6 : 2, 0);
				res = p;
				p.displayName = displayName;
			} else if (t.equals("radio_station")) {
				// Radio stations return directly from this branch; if building one throws, the
				// method falls through and returns null.
				try {
					if (more_info == null)
						more_info = new JSONObject();
					RadioStation rs;

					// The same three-way choice as parseRadioStation: stations with tags get
					// variant 6, featured artist stations get variant 5 with displayName as their
					// description, and the rest get variant 4 with more_info's description.
					if (more_info.has("tags")) {
						rs = new RadioStation("", title, image, more_info.optJSONObject("tags"), 6);
					} else if (more_info.optString("featured_station_type").equals("artist")) {
						rs = new DisplayTitleItem(title, image, displayName, more_info.optString("query"), more_info.optString("language"), more_info.optString("color"), 5);
					} else {
						rs = new DisplayTitleItem(title, image, more_info.optString("description"), more_info.optString("query"), more_info.optString("language"), more_info.optString("color"), 4);
					}

					// In search results the station's subtitle holds the result URL.
					rs.subtitle = webUrl;
					return rs;

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (t.equals("show")) {
				ShowModel show = new ShowModel(id, title, image, "", "", "", "");
				res = show;
				show.subtitleText = displayName;
			} else if (t.equals("channel")) {
				Channel channel = new Channel(id, title, image, "", "", true, false);
				res = channel;
				channel.subtitle = displayName;
			} else if (t.equals("artist")) {
				Artist artist = new Artist(id, title, "", image);
				res = artist;
				artist.alternateTitle = displayName;
			} else if (t.equalsIgnoreCase("song")) {
				// Songs are rebuilt as JSON in the shape Media parses, with fixed year and version
				// values. _more_info is the same object as the item's more_info, so the album_id
				// and album writes also change the caller's JSON.
				JSONObject json = new JSONObject();
				try {
					json.put("id", id);
					json.put("title", title);
					json.put("perma_url", webUrl);
					json.put("language", language);
					json.put("image", image);
					json.put("type", "song");
					json.put("year", "");
					json.put("version", "none");
					JSONObject _more_info = new JSONObject();
					if (more_info != null)
						_more_info = more_info;
					_more_info.put("album_id", album_id);
					_more_info.put("album", displayName);
					json.put("more_info", _more_info);
				} catch (Exception e) {
					e.printStackTrace();
				}
				res = new Media(json.toString());
			} else if (t.equalsIgnoreCase("episode")) {
				// Episodes get a fresh more_info, so nested search fields other than album_id and
				// album are not carried over.
				JSONObject json = new JSONObject();
				try {
					json.put("id", id);
					json.put("title", title);
					json.put("perma_url", webUrl);
					json.put("language", language);
					json.put("image", image);
					json.put("type", "episode");
					json.put("year", "");
					json.put("version", "none");
					JSONObject _more_info = new JSONObject();
					_more_info.put("album_id", album_id);
					_more_info.put("album", displayName);
					json.put("more_info", _more_info);
				} catch (Exception e) {
					e.printStackTrace();
				}
				res = new Media(json.toString());
			}

		} else {
			// The full-object path: songs and episodes go straight to Media, albums and playlists
			// go through ApiClient's parsers, and the other types use this class's parsers.
			String type = item.optString("type");

			if (type.equals("song")) {
				res = Media.fromJsonString(item.toString(), true);
			} else if (type.equals("album")) {
				res = (Album) ApiClient.parseAlbum(item);
			} else if (type.equals("playlist") || type.equals("mix")) {
				res = (Playlist) ApiClient.parsePlaylist(item);
			} else if (type.equals("artist")) {
				res = (Artist) parseArtist(item);
			} else if (type.equals("show") || type.equals("season")) {
				res = (ShowModel) parseShow(item);
			} else if (type.equals("radio_station")) {
				res = (RadioStation) parseRadioStation(item);
			} else if (type.equals("episode")) {
				res = Media.fromJsonString(item.toString(), true);
			} else if (type.equals("channel")) {
				res = (Channel) parseChannel(item);
			} else if (type.equals("menu")) {
				try {
					// A menu item that MenuView cannot build is skipped, leaving res null.
					res = new MenuView(item);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}//else if
			else if (type.equals("jiotune")) {
				res = (ArtistItem) parseCallerTune(item);
			}
		}//else

		return res;
	}//parseMiniObject


	/**
	 * Parses a full playlist. title and id are required through getString, so if either is missing
	 * the exception is caught and the default-constructed Playlist is returned instead of null.
	 * The other fields default to empty strings or lenient zeros.
	 */
	public Playlist parsePlaylist(JSONObject item) {
		Playlist res = new Playlist();

		try {
			String title = item.getString("title");
			String id = item.getString("id");
			String permaUrl = item.optString("perma_url");
			String image = item.optString("image");
			String language = item.optString("language");
			String year = item.optString("year");
			int playCount = SaavnUtils.parseIntSafe(item.optString("play_count"));
			boolean isExplicit = item.optString("explicit_content").equals("1");
			int listCount = SaavnUtils.parseIntSafe(item.optString("list_count"));
			String listType = item.optString("list_type");
			List<MediaEntity> listItems = SaavnUtils.parseMediaList(item.optJSONArray("list"));
			JSONObject moreInfo = new JSONObject();

			String type = item.optString("type");
			// Tag resolution runs in order: default 2, then 4 if the title contains the chart
			// marker, then 6 for type "mix", then 4 again if more_info.playlist_type is "chart".
			// For example, a mix whose playlist_type is "chart" ends with tag 4.
			int tag = 2;
			if (title.contains("CHARTS_SAAVN"))
				tag = 4;

			if (type.trim().equalsIgnoreCase("mix"))
				tag = 6;

			String headerDesc = item.optString("header_desc");

			if (item.optJSONObject("more_info") != null) {
				moreInfo = item.optJSONObject("more_info");
				if (moreInfo.optString("playlist_type").equals("chart"))
					tag = 4;
			}

			String userName = moreInfo.optString("username");
			String uid = moreInfo.optString("uid");
			String genres = moreInfo.optString("contents", "");
			// Flags arrive as string "1" or "0"; any other value, including a missing one, reads
			// as false.
			boolean isShareable = moreInfo.optString("share").contentEquals("1");
			boolean isFav = moreInfo.optString("favourite").contentEquals("1");

			int followerCount = SaavnUtils.parseIntSafe(moreInfo.optString("follower_count"));
			int songCount = SaavnUtils.parseIntSafe(moreInfo.optString("song_count"));
			int fanCount = SaavnUtils.parseIntSafe(moreInfo.optString("fan_count"));
			String lastUpdate = moreInfo.optString("last_updated", "");
			String description = moreInfo.optString("description", "");

			String fname = moreInfo.optString("firstname");
			String lname = moreInfo.optString("lastname");
			// The owner is built from more_info's username and names; any of these may be empty
			// strings.
			Owner owner = new Owner(userName, fname, lname);

			boolean isFollowed = SaavnUtils.parseBooleanFlag(moreInfo.optString("is_followed"));

			res = new Playlist(id, title, image, permaUrl, language, year, playCount, isExplicit, listCount, listItems, listType, uid,
					owner, isFollowed, followerCount, isFav, genres, songCount, isShareable, lastUpdate, tag, fanCount, description, headerDesc);

			try {
				res.hasExplicitContent = ApiClient.homeData.getJSONObject("global_config").getJSONObject("weekly_top_songs_listid").toString().contains(id);
			}catch (Exception e){
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return res;
	}//parsePlaylist


	/**
	 * Builds an artist from either the artist-page shape or a short shape by falling back between
	 * key pairs: artistId to id, name to title, and image to image_url. Any exception, such as a
	 * topSongs object without a "songs" array or with a non-numeric total, is caught and makes the
	 * method return null.
	 */
	public Artist parseArtist(JSONObject json) {
		Artist res = null;

		try {
			List<Media> topSongs = new ArrayList<>();
			List<Album> topAlbums = new ArrayList<>();
			List<Artist> similarArtists = new ArrayList<>();

			String id = json.optString("artistId", "");
			if(id == null || id.isEmpty()){
				id = json.optString("id", "");
			}
			String title = json.optString("name", "");
			if(title == null || title.isEmpty()){
				title = json.optString("title", "");
			}
			String artistImage = json.optString("image","");
			if(artistImage == null || artistImage.isEmpty()){
				artistImage = json.optString("image_url", "");
			}
			int followerCount = json.optInt("follower_count",0);
			int fanCount = json.optInt("fan_count",0);
			boolean isFollowed = json.optBoolean("is_followed",false);
			boolean isRadioPresent = json.optBoolean("isRadioPresent", false);
			String domainType = json.optString("dominantType", "");
			String biography = json.optString("biography", "");
			boolean isVerified = json.optBoolean("isVerified", false);
			int totalSongs = 0, totalAlbums = 0;

			//Songs
			JSONObject songs = json.optJSONObject("topSongs");
			if(songs != null){
				JSONArray songArray = songs.optJSONArray("songs");
				// total must be a plain integer string; a missing total defaults to "0", but a
				// non-numeric value throws and the whole artist becomes null.
				totalSongs = Integer.parseInt(songs.optString("total","0"));
				int length = songArray.length();
				for(int i=0; i< length; i++){
					topSongs.add(Media.fromJsonString(songArray.get(i).toString(), true));
				}
			}

			//Albums
			JSONObject albums = json.optJSONObject("topAlbums");
			if(albums != null){
				JSONArray albumsArray = albums.optJSONArray("albums");
				totalAlbums = Integer.parseInt(albums.optString("total", "0"));
				int length = albumsArray.length();

				for(int i=0; i< length; i++){
					// Every album entry must be a JSON object, because the cast throws otherwise
					// and loses the whole artist.
					JSONObject album = (JSONObject)albumsArray.get(i);
					String albumId = album.optString("id");
					String albumTitle = album.optString("title");
					String albumPermaUrl = album.optString("perma_url");
					String albumImage = album.optString("image");
					String albumLanguage = album.optString("language");
					String albumYear = album.optString("year");
					int playCount = SaavnUtils.parseIntSafe(album.optString("play_count"));
					boolean isExplicit = album.optString("explicit_content").equals("1");
					int listCount = SaavnUtils.parseIntSafe(album.optString("list_count"));
					String listType = album.optString("list_type");
					List listItems = SaavnUtils.parseMediaList(album.optJSONArray("list"));
					JSONObject moreInfo = new JSONObject();

					if(album.optJSONObject("more_info") != null)
						moreInfo = album.optJSONObject("more_info");

					int songCount = moreInfo.optInt("song_count");
					String releaseDate = moreInfo.optString("release_date");
					JSONObject artistMap = new JSONObject();
					if(moreInfo.optJSONObject("artistMap") != null)
						artistMap = moreInfo.optJSONObject("artistMap");
					String copyright = moreInfo.optString("copyright_text","");

					topAlbums.add(new Album(albumId, albumTitle, albumPermaUrl, albumImage, albumLanguage, albumYear, playCount, isExplicit, listCount, listType, listItems, songCount, releaseDate, artistMap, copyright));
				}
			}

			//Similar Artists
			JSONArray artists = json.optJSONArray("similarArtists");
			if(artists != null && artists.length()>0){
				int length = artists.length();
				for(int i=0; i< length; i++){
					JSONObject artist = (JSONObject)artists.get(i);
					String artistID = artist.optString("id","");
					String name = artist.optString("name","");
					String url = artist.optString("image_url","");
					// Similar artists without a dominantType are labelled "Singer".
					String type = artist.optString("dominantType","Singer");

					similarArtists.add(new Artist(artistID, name, type, url));
				}//for
			}//if

			// If perma_url is absent, the albums URL from "urls" is used as the web link; when
			// both are missing it stays empty.
			String webUrl = json.optString("perma_url");
			if(webUrl == null || webUrl.isEmpty()){
				JSONObject urls = json.optJSONObject("urls");
				if(urls != null){
					webUrl = urls.optString("albums","");
				}
			}

			res = new Artist(id, title, domainType, topSongs, topAlbums, similarArtists, artistImage, isRadioPresent, biography,
					totalSongs, totalAlbums, webUrl, followerCount, isFollowed, fanCount, isVerified);

		}catch (Exception e){
			e.printStackTrace();
		}

		return res;

	}//parseArtist



	/**
	 * Every field defaults to an empty string; unlike the other parsers there is no catch, so the
	 * caller must pass a non-null object, which parseMiniObject ensures.
	 */
	public ArtistItem parseCallerTune(JSONObject json) {
		ArtistItem res = null;

		String id = json.optString("id","");
		String title = json.optString("title", "");
		String subTitle = json.optString("subtitle","");
		String image = json.optString("image","");
		String vlink = json.optString("vlink","");
		String vcode = json.optString("vcode","");
		String subtype = json.optString("subtype","");

		res = new ArtistItem(id, title, subTitle, vcode, vlink, image, subtype);

		return res;
	}//parseCallerTune


	/**
	 * Chooses the station variant from more_info: tags give variant 6, a featured artist station
	 * gives variant 5, and anything else gives variant 4. subtitle is overwritten only when
	 * perma_url is present, and imageUrl is read from the "subtitle" key. Any exception returns
	 * null.
	 */
	public RadioStation parseRadioStation(JSONObject json) {
		RadioStation res = null;

		try {
			String title = json.optString("title");
			String image = json.optString("image");
			JSONObject moreInfo = new JSONObject();

			if (json.optJSONObject("more_info") != null)
				moreInfo = json.optJSONObject("more_info");

			if(moreInfo.has("tags")){
				res = new RadioStation("", title, image, moreInfo.optJSONObject("tags"), 6);
			}else if(moreInfo.optString("featured_station_type").equals("artist")){
				res = new DisplayTitleItem(title, image, moreInfo.optString("description"), moreInfo.optString("query"), moreInfo.optString("language"), moreInfo.optString("color"), 5);
			}else{
				res = new DisplayTitleItem(title, image, moreInfo.optString("description"), moreInfo.optString("query"), moreInfo.optString("language"), moreInfo.optString("color"), 4);
			}

			if(json.has("perma_url")){
				res.subtitle = json.optString("perma_url");
			}

			res.imageUrl = json.optString("subtitle");

		} catch (Exception e) {
			e.printStackTrace();
			res = null;
		}
		return res;
	}//parseRadioStation


	/**
	 * Marks each Media item in the list, in place, with the linking entity's type, link and id as
	 * its referral, and returns the same list. Non-Media and null entries are left untouched, and
	 * a null or empty list is returned as is.
	 */
	public List<MediaEntity> propagateSource(MediaEntity linkObj, List<MediaEntity> items){
		if(items == null || items.isEmpty())
			return items;

		try{
			for(MediaEntity obj : items){
				if(obj == null)
					continue;

				if(!(obj instanceof Media)) //Propagate context only to songs
					continue;

				String sourceType = linkObj.getType();
				// A playlist that is a mix is reported as "mix" instead of its own type, so songs
				// opened from a mix are credited to the mix.
				if(linkObj instanceof Playlist){
					if(((Playlist)linkObj).isMix())
						sourceType = "mix";
				}

				((Media) obj).setReferral(sourceType, linkObj.getLink(), linkObj.getId());
			}//for

		}catch (Exception e) {
			e.printStackTrace();
		}

		return items;

	}//propagateSource


	/**
	 * Parses a channel together with its sub-lists: editor's note, top songs, quick stations, top
	 * playlists, exclusive shows, new and notable items, and top shows. Each list stays null when
	 * its key is absent, not empty. A null item returns null, and any exception, such as a
	 * non-numeric follower_count, makes the result null.
	 */
	public Channel parseChannel(JSONObject item) {
		Channel res = null;

		if(item == null){
			return null;
		}

		try{
			String id = item.optString("id");
			String title = item.optString("title");
			String image = item.optString("image");
			String webUrl = item.optString("perma_url");
			String language = item.optString("language");
			String year = item.optString("year");
			String description = item.optString("subtitle");
			int count = SaavnUtils.parseIntSafe(item.optString("play_count"));
			boolean isExplicit = item.optString("explicit_content").equals("1");

			String subtype = "";
			LinkTarget category = new LinkTarget();
			List topSongs = null;
			List<Playlist> playlists = null;
			List<RadioStation> radios = null;
			List<ShowModel> exclusive = null;
			List newTopics = null;
			List<ShowModel> shows = null;

			JSONObject extra = new JSONObject();
			JSONObject moreInfo = new JSONObject();
			JSONObject tags = new JSONObject();

			if(item.optJSONObject("more_info") != null)
				moreInfo = item.optJSONObject("more_info");
			else
				moreInfo = extra;

			String available = moreInfo.optString("available", "1");

			boolean _isFollowed = SaavnUtils.parseBooleanFlag(moreInfo.optString("is_followed"));
			// follower_count must be a plain integer string; a missing value defaults to "0".
			int followerCount = Integer.parseInt(moreInfo.optString("follower_count", "0"));
			boolean canStartRadio = moreInfo.optString("can_start_radio").contentEquals("1");
			subtype = moreInfo.optString("sub_type");
			String nameTag = moreInfo.optString("optional_text");
			String ctaTitle = "", ctaUrl = "";
			if(moreInfo.optJSONObject("call_to_action") != null) {
				ctaTitle = moreInfo.optJSONObject("call_to_action").optString("label");
				ctaUrl = moreInfo.optJSONObject("call_to_action").optString("url");
			}
			// tags is null when more_info has no "tags" object, and it is passed on to the Channel
			// as is.
			tags = moreInfo.optJSONObject("tags");

			// The editor's note becomes the channel's category LinkTarget, and parseModule later
			// requires it to be non-empty. The content type is kept in query and decides which
			// parsed reference is attached, and playlist content also records this channel's id.
			if(moreInfo.optJSONObject("editors_note") != null){
				String headerTitle = moreInfo.optJSONObject("editors_note").optString("title");
				String headerSubtitle = moreInfo.optJSONObject("editors_note").optString("message");
				String headerImage = moreInfo.optJSONObject("editors_note").optString("image");
				category = new LinkTarget(headerTitle, headerSubtitle, headerImage);

				if(moreInfo.optJSONObject("editors_note").optJSONObject("content") != null) {
					JSONObject content = moreInfo.optJSONObject("editors_note").optJSONObject("content");
					category.query = content.optString("type");

					if(category.query.equals("playlist")){
						Playlist p = ApiClient.parsePlaylist(content);
						p.setChannelId(id);
						category.albumRef = p;
					}else if(category.query.equals("album")) {
						category.playlistRef = (Album) ApiClient.parseAlbum(content);
					}else if(category.query.equals("song") || category.query.equals("episode")){
							category.trackRef = Media.fromJsonString(content.toString(), true);
					}
				}//if
			}

			if(item.optJSONArray("top_songs") != null)
				topSongs = SaavnUtils.parseMediaList(item.optJSONArray("top_songs"));

			// Top songs are tagged as coming from a "brand_channel" for brand channels and from a
			// "channel" otherwise, with the channel title and id as the referral.
			String sourceView = "channel";
			if(subtype.equals("brand"))
				sourceView = "brand_channel";

			if(topSongs != null){
				for(int i=0; i< topSongs.size(); i++){
					((Media) topSongs.get(i)).setReferral(sourceView, title, id);
					((Media) topSongs.get(i)).setSourceView(sourceView);
				}
			}

			if(item.optJSONArray("quick_stations") != null) {
				JSONArray stations = item.optJSONArray("quick_stations");
				radios = new ArrayList<>();

				for (int i = 0; i < stations.length(); i++) {
					JSONObject station = (JSONObject) stations.getJSONObject(i);
					JSONObject more_info = new JSONObject();

					if(station.optJSONObject("more_info") != null)
						more_info = station.optJSONObject("more_info");

					String stationId = "";
					String stationTitle = station.optString("title");
					String stationImage = station.optString("image");

					// Quick stations have no id of their own, so each is built with an empty id,
					// its tags and variant 6.
					radios.add(new RadioStation(stationId, stationTitle, stationImage, more_info.optJSONObject("tags"), 6));
				}//for
			}

			if(item.optJSONArray("top_playlists") != null) {
				JSONArray topPlaylists = item.optJSONArray("top_playlists");
				playlists = new ArrayList<>();

				for (int i = 0; i < topPlaylists.length(); i++) {
					JSONObject playlist = (JSONObject) topPlaylists.optJSONObject(i);
					Playlist plist = ApiClient.parsePlaylistSummary(playlist, false);

					// Only playlists under a brand channel are linked back to the channel's id.
					if(subtype.equals("brand")){
						plist.setChannelId(id);
					}

					playlists.add(plist);
				}//for
			}

			if(item.optJSONArray("exclusive") != null){
				JSONArray shows_ = item.optJSONArray("exclusive");
				exclusive = new ArrayList<>();

				for(int i=0; i<shows_.length(); i++){
					JSONObject show = (JSONObject) shows_.optJSONObject(i);
					JSONObject more_info = new JSONObject();
					if(show.optJSONObject("more_info")!=null)
						more_info = show.optJSONObject("more_info");

					// Exclusive shows keep their release date, year, badge and explicit flag from
					// each show's own more_info.
					ShowModel item_ = new ShowModel(show.optString("id"), show.optString("title"), show.optString("image"), show.optString("perma_url"),
							more_info.optString("release_date"), more_info.optString("year"), more_info.optString("badge"), show.optString("explicit_content").equals("1"));
					exclusive.add(item_);
				}
			}

			if(item.optJSONArray("new_notable") != null){
				newTopics = SaavnUtils.parseMediaList(item.optJSONArray("new_notable"));
			}

			if(item.optJSONArray("top_shows") != null){
				JSONArray shows_ = item.optJSONArray("top_shows");
				shows = new ArrayList<>();

				for(int i=0; i<shows_.length(); i++){
					JSONObject show = (JSONObject) shows_.optJSONObject(i);
					JSONObject more_info = new JSONObject();
					if(show.optJSONObject("more_info")!=null)
						more_info = show.optJSONObject("more_info");

					ShowModel item_ = new ShowModel(show.optString("id"), show.optString("title"), show.optString("image"), show.optString("perma_url"),
							more_info.optString("release_date"), more_info.optString("year"), moreInfo.optString("badge"));
					// Top shows also carry the artist map, season number, square image and
					// explicit flag.
					item_.artistJson = more_info.optJSONObject("artistMap");
					item_.seasonNumber = more_info.optString("season_number");
					item_.squareImage = more_info.optString("square_image");
					item_.explicit = SaavnUtils.parseBooleanFlag(show.optString("explicit_content"));
					shows.add(item_);
				}
			}

			// The built channel's permalink is set from perma_url, and isLoaded copies the
			// "mini_obj" flag.
			res = new Channel(id, title, image, description, language, year, count, isExplicit, category, _isFollowed, canStartRadio,
					tags, subtype, null, topSongs, radios, playlists, exclusive, newTopics, shows, followerCount, ctaTitle, ctaUrl, nameTag);
			res.permalink = webUrl;
			res.isLoaded = item.optBoolean("mini_obj", false);

		}catch (Exception e){
			e.printStackTrace();
			res = null;
		}

		return res;
	}//parseChannel


	/**
	 * Parses a show or season. The details fields may sit under "show_details" or at the top
	 * level, while seasons and episodes are always read from the top level of item. A null item
	 * returns null, and any exception, including non-numeric counts, makes the result null.
	 */
	public ShowModel parseShow(JSONObject item)
	{
		ShowModel res = null;

		if(item == null)
			return null;

		try {

			//Details may be nested, seasons and episodes stay on the top level
			JSONObject details = item;
			// If "show_details" exists but is not an object, details becomes null and the first
			// read throws, so the show becomes null.
			if(item.has("show_details"))
				details = item.optJSONObject("show_details");

			String id = details.optString("id");
			String title = details.optString("title");
			String perma_url = details.optString("perma_url");
			String image = details.optString("image");
			String language = details.optString("language");
			String year = details.optString("year");
			int play_count = SaavnUtils.parseIntSafe(details.optString("play_count"));
			boolean isExplicit = details.optString("explicit_content").equals("1");

			JSONObject extra = new JSONObject();
			JSONObject more_info = new JSONObject();
			JSONObject tags = new JSONObject();
			String release_date = "";
			String description = "";
			String partner_id = "";
			String partner_name = "";
			boolean disable_ads = false;
			String primary_album_id = "";
			String primary_album = "";
			String header_logo_url = "";
			String header_color_url = "";
			String header_image = "";
			String square_image = "";
			JSONObject artistMap = null;
			String origin = "";
			String sort_order = "";
			String season_number = "";
			String total_episodes = "";
			int followers_count = 0;
			int fan_count = 0;

			LinkTarget editorsNote = null;
			List<ShowSeason> seasons = null;
			List topEpisodes = null;
			boolean is_followed;

			if(details.optJSONObject("more_info") != null)
				more_info = details.optJSONObject("more_info");
			else
				more_info = extra;

			// Boolean.parseBoolean is true only for the text "true" in any case, so a value of "1"
			// reads as false here.
			is_followed = Boolean.parseBoolean(more_info.optString("is_followed", "false"));
			// Both counts must be plain integer strings, defaulting to "0" when missing.
			followers_count = Integer.parseInt(more_info.optString("followers_count", "0"));
			fan_count = Integer.parseInt(more_info.optString("fan_count", "0"));

			if(more_info != null){
				// Show tags are read from the "_tags" key, not "tags".
				tags = more_info.optJSONObject("_tags");
				release_date = more_info.optString("release_date");
				description = more_info.optString("description");
				partner_id = more_info.optString("partner_id");
				partner_name = more_info.optString("partner_name");
				disable_ads = more_info.optString("disable_ads").contentEquals("1");
				primary_album_id = more_info.optString("label_id");
				primary_album = more_info.optString("label");
				header_logo_url = more_info.optString("header_logo");
				header_color_url = more_info.optString("header_color");
				header_image = more_info.optString("header_image");
				square_image = more_info.optString("square_image");
				artistMap = more_info.optJSONObject("artistMap");
				origin = more_info.optString("origin");
				sort_order = more_info.optString("sort_order");
				season_number = more_info.optString("season_number");
				total_episodes = more_info.optString("total_episodes");
			}

			// The editor's note is built as in parseChannel, but playlist content here is not
			// linked to a channel id.
			if(more_info.optJSONObject("editors_note") != null){
				String noteTitle = more_info.optJSONObject("editors_note").optString("title");
				String noteMessage = more_info.optJSONObject("editors_note").optString("message");
				String noteImage = more_info.optJSONObject("editors_note").optString("image");

				editorsNote = new LinkTarget(noteTitle, noteMessage, noteImage);

				//Editor's note may carry playlist, album or media content
				if(more_info.optJSONObject("editors_note").optJSONObject("content") != null) {
					JSONObject content = more_info.optJSONObject("editors_note").optJSONObject("content");
					editorsNote.query = content.optString("type");

					if(editorsNote.query.equals("playlist")){
						editorsNote.albumRef = ApiClient.parsePlaylist(content);
					}else if(editorsNote.query.equals("album")) {
						editorsNote.playlistRef = (Album) ApiClient.parseAlbum(content);
					}else if(editorsNote.query.equals("song") || editorsNote.query.equals("episode")){
						editorsNote.trackRef = Media.fromJsonString(content.toString(), true);
					}
				}//if

			}//if

			// Each season keeps its dates, description, parent show id and title, season number,
			// artist map and explicit flag from its own more_info.
			if(item.optJSONArray("seasons") != null){
				JSONArray shows_ = item.optJSONArray("seasons");
				seasons = new ArrayList<>();

				for(int i=0; i<shows_.length(); i++){
					JSONObject season = shows_.getJSONObject(i);
					JSONObject more_info2 = new JSONObject();
					if(season.optJSONObject("more_info") != null)
						more_info2 = season.optJSONObject("more_info");

					seasons.add(new ShowSeason(season.optString("id"), season.optString("title"), season.optString("image"), season.optString("perma_url"),
							more_info2.optString("release_date"), more_info2.optString("description"), more_info2.optString("show_id"), more_info2.optString("show_title"),
							more_info2.optString("season_number"), more_info2.optJSONObject("artistMap"), season.optString("explicit_content").equals("1")));
				}
			}

			if(item.optJSONArray("episodes") != null){
				topEpisodes = SaavnUtils.parseMediaList(item.optJSONArray("episodes"));
			}

			// Episodes are given the show as their referral source, using the show's title and id.
			if(topEpisodes != null){
				for(int i=0; i< topEpisodes.size(); i++){
					((Media) topEpisodes.get(i)).setReferral("show", title, id);
					((Media) topEpisodes.get(i)).setSourceView("test-devuser");
				}
			}

			// The constructor takes many positional arguments of the same type, so the order of
			// the strings here must match its parameter order exactly.
			res = new ShowModel(id, title, image, perma_url, language, year, play_count, isExplicit, tags, release_date, description, partner_id,
					partner_name, disable_ads, primary_album_id, primary_album, header_color_url, header_image, square_image,
					header_logo_url, artistMap, origin, season_number, total_episodes, is_followed, editorsNote, seasons, topEpisodes, followers_count, sort_order, fan_count);

		} catch (Exception e) {
			e.printStackTrace();
			res = null;
		}

		return res;
	}//parseShow


}

//---------------------------------------------------------------------------------------
