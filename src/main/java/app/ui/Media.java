/*
 * Wraps one catalog item (song, episode and similar) kept as a JSONObject in info. Each getter
 * reads a key from info or from its nested "more_info" object and falls back to "" or a fixed
 * number when a key is missing; a missing more_info makes the chained lookup throw, and that
 * exception is caught. Factories build the item from a JSON string or from separate fields, and
 * setters write referral and source keys back into info. withReferral copies the item along with
 * those keys. Playable URLs come from encrypted or plain URL fields and are then rewritten to a
 * bitrate chosen from shared preferences, while equality and hashing go by the "id" key.
 */
package app.ui;

import android.preference.PreferenceManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;
import android.net.Uri;

public class Media implements MediaEntity {

	/**
	 * Backing store for all item data; getters read it on every call, so a put here is seen by the
	 * next getter call.
	 */
	public JSONObject info;
	public AnalyticsEvent tuneList = null;

	/*
	 * Source fields stored in info:
	 * "top_src", "top_src_type", "top_src_id" and
	 * "referral_type", "referral_name", "referral_id"
	 */

	public AnalyticsEvent analyticsEvent = null;
	public AnalyticsEvent pageEvent = null;
	public MediaEntity contentItem;

	/** Also compared in equals() when both items have it set */
	public int sourceRank = -1;


	/**
	 * Parses the given JSON string into a new Media. When ensureVersion is set and the item has no
	 * "version", the default one is added if available.
	 */
	public static Media fromJsonString(String s, boolean ensureVersion) {
		// Invalid JSON does not throw here, because the constructor swaps it for an empty object;
		// "version" may then be the only key added.
		Media song = new Media(s);
		try {
			// optString gives "" for a missing key, so an absent and an empty "version" are both
			// filled; a null defaultDeviceId leaves info unchanged.
			if (ensureVersion && song.info.optString("version").equals("")) {
				String version = ApiClient.defaultDeviceId;
				if (version != null) {
					song.info.put("version", version);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return song;
	}

	/**
	 * Creates a Media with an empty info object
	 */
	public Media() {
		info = new JSONObject();
	}

	/**
	 * Parses the given JSON string; an invalid string gives an empty info object.
	 * 
	 * @param s
	 */
	public Media(String s) {
		// Any parse failure leaves info as an empty object rather than null, so the getters can
		// use info without a null check.
		try {
			this.info = new JSONObject(s);
		} catch (Exception e) {
			this.info = new JSONObject();
		}
	}

	public static Media fromFields(String tuneId, String name, String permaUrl, String image, String language,
			String type) {
		// The JSON is built first and then passed through the string constructor; version is set
		// to "none", so the item never carries an empty version.
		JSONObject obj = new JSONObject();
		try {
			obj.put("id", tuneId);
			obj.put("title", name);
			obj.put("perma_url", permaUrl);
			obj.put("language", language);
			obj.put("image", image);
			obj.put("type", type);
			obj.put("year", "");
			obj.put("version", "none");
		} catch (Exception e) {
			e.printStackTrace();
		}
		Media media = new Media(obj.toString());
		return media;
	}

	/**
	 * true if this song has multiple tunes false otherwise
	 * 
	 * @return
	 */
	public boolean hasMultipleTunes() {
		// True only for a non-empty list; the null that getMultipleTunes returns on errors or
		// missing cache data counts as false.
		List<ArtistItem> duplicates = getMultipleTunes();
		if (duplicates != null && duplicates.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public boolean hasRightsCode() {
		boolean hasRightsCode = false;
		try {
			// A missing more_info or rights object, or a code that is not an integer, lands in the
			// catch. So true means the code parses as an int: "12" gives true, "" gives false.
			String code = info.optJSONObject("more_info").optJSONObject("rights").optString("code");
			// make sure it is a valid code
			int rights = Integer.parseInt(code);
			hasRightsCode = true;
		} catch (Exception e) {
		}

		return hasRightsCode;
	}

	public List<ArtistItem> getMultipleTunes() {
		try {
			ArrayList<ArtistItem> multipleTunes = new ArrayList<ArtistItem>();
			JSONArray multipleCutes = null;
			// Two sources are possible. When the shared jsonCache has an entry for this id, only
			// that entry is used, and null is returned unless it holds the array; otherwise the
			// tunes are read from info.
			if (JioTuneCacheManager.jsonCache.containsKey(getId2())) {
				JSONObject fromCache = JioTuneCacheManager.jsonCache.get(getId2());
				// has() and optJSONArray treat "more_info.multiple_cutes" as one literal key name,
				// not as a path into a nested more_info object.
				if (fromCache != null && fromCache.has("more_info.multiple_cutes")) {
					multipleCutes = fromCache.optJSONArray("more_info.multiple_cutes");
					if (multipleCutes != null) {
						for (int i = 0; i < multipleCutes.length(); i++) {
							JSONObject entry = multipleCutes.getJSONObject(i);
							if (entry != null) {
								String id = entry.optString("id", "");
								String title = entry.optString("title", "");
								String subtitle = entry.optString("subtitle", "");
								String imageurl = entry.optString("image", "");
								String artworkUrl = entry.optString("vlink", "");
								String artworkCode = entry.optString("vcode", "");
								String subType = entry.optString("subtype", "");
								// Each array entry becomes one ArtistItem, with missing fields
								// turned into ""; vcode and vlink fill the code and URL slots.
								ArtistItem artistItem = new ArtistItem(id, title, subtitle, artworkCode, artworkUrl,
										imageurl, subType);
								multipleTunes.add(artistItem);
							}
						}
					} else {
						return null;
					}
				} else {
					return null;
				}
			} else {
				try {
					// A missing more_info throws here and is treated the same as a missing array.
					multipleCutes = info.optJSONObject("more_info").optJSONArray("multiple_tunes");
				} catch (Exception e) {
					multipleCutes = null;
				}
				/*
				 * if multiplecutes is not present then check old format. Old format : more_info.vcode and more_info.vlink
				 */
				if (multipleCutes == null) {
					String vcode = "";
					try {
						vcode = info.optJSONObject("more_info").optString("vcode");
					} catch (Exception e) {
						vcode = "";
					}

					// With a blank vcode nothing is added, so the method returns an empty list
					// rather than null.
					if (StringUtils2.isNotBlank(vcode)) {
						String vlink = "";
						try {
							vlink = info.optJSONObject("more_info").optString("vlink");
						} catch (Exception e) {
							vlink = "";
						}
						// The old format yields exactly one item, with the fixed id "old_format"
						// and this item's stripped title.
						ArtistItem artistItem = new ArtistItem("old_format", getTitle2(), "JioTune", vcode, vlink, "",
								"nameTune");
						multipleTunes.add(artistItem);
					}
				} else {
					// Uses the same entry-to-ArtistItem mapping as the cache branch.
					for (int i = 0; i < multipleCutes.length(); i++) {
						JSONObject entry = multipleCutes.getJSONObject(i);
						if (entry != null) {
							String id = entry.optString("id", "");
							String title = entry.optString("title", "");
							String subtitle = entry.optString("subtitle", "");
							String imageurl = entry.optString("image", "");
							String artworkUrl = entry.optString("vlink", "");
							String artworkCode = entry.optString("vcode", "");
							String subType = entry.optString("subtype", "");
							ArtistItem artistItem = new ArtistItem(id, title, subtitle, artworkCode, artworkUrl,
									imageurl, subType);
							multipleTunes.add(artistItem);
						}
					}
				}
			}
			return multipleTunes;
		} catch (Exception e) {
			// Any JSON error, such as a non-object element in the array, makes the whole result
			// null rather than a partial list.
			return null;
		}
	}

	/**
	 * 
	 * @return "mp4" if the media URL is missing or points to mp4 media, "mp3" otherwise
	 */
	public String getMediaType() {
		// An empty URL counts as video. When getMediaUrl fails or returns "", the result is "mp4",
		// so isVideo is true; any non-mp4 type reported by SaavnUtils becomes "mp3".
		String mediaUrl = getMediaUrl();
		if (mediaUrl != null && !mediaUrl.isEmpty()) {
			if (SaavnUtils.getMediaType(mediaUrl).equals("mp4")) {
				return "mp4";
			} else {
				return "mp3";
			}
		} else {
			return "mp4";
		}
	}

	public String getShowTitleWithSeason() {
		// Example: show_title "Talk" with season_number "2" gives "Talk - Season 2"; an empty
		// season number gives the show title alone.
		return getSeasonNumber().isEmpty() ? getShowTitle() : getShowTitle() + " - Season " + getSeasonNumber();
	}

	@Override
	public String getType() {

		return getType2();
	}

	@Override
	public String getTitle() {
		return getImage();
	}

	@Override
	public List<Media> getTracks() {
		// A list of one holding this object itself, which play() hands to the player.
		List<Media> tracks = new ArrayList<Media>();
		tracks.add(this);
		return tracks;
	}

	@Override
	public String getArtUrl() {
		return getPermaUrl();
	}

	@Override
	public HashMap<String, String> getExtras() {
		// Returns a fresh empty map on every call, so entries put into it are not kept.
		return new HashMap<>();
	}

	/**
	 * Episodes show their formatted release date, other items the album with its singer
	 */
	@Override
	public String getSubtitle() {
		// Only episodes try the date. release_date is expected as yyyy-MM-dd and gets " 00:00:00"
		// appended to match the parse pattern, then is printed as dd-MMM-yyyy with the default
		// locale's month names. An empty or unparsable date falls through to the album-with-singer
		// text used for every other type.
		if (getType2().equals("episode")) {
			String releaseDate = getReleaseDate();
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			if (releaseDate != null && !releaseDate.isEmpty()) {
				try {
					Date date = format.parse(releaseDate + " 00:00:00");
					// The formatter is reused for output by switching its pattern after parsing.
					format.applyPattern("dd-MMM-yyyy");
					return StringUtils2.stripHtml(format.format(date));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			return StringUtils2.stripHtml(getAlbumWithSinger());
		}
		return StringUtils2.stripHtml(getAlbumWithSinger());
	}

	@Override
	public String getLink() {
		return getTitle2();
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (!(obj instanceof Media))
			return false;
		Media other = (Media) obj;
		// When both items carry a rank of 0 or more, they are equal only if both id and rank
		// match; if either rank is -1, ids alone decide. For example, the same id with ranks 1 and
		// 2 is unequal, but the same id with ranks 1 and -1 is equal.
		if (sourceRank >= 0 && other.sourceRank >= 0) {
			return (getId2() != null ? !getId2().equals(other.getId2()) : other.getId2() != null)
					|| sourceRank != other.sourceRank ? false : true;
		} else {
			return (getId2() != null ? !getId2().equals(other.getId2()) : other.getId2() != null) ? false : true;
		}
	}

	/**
	 * @return the title with HTML stripped
	 */
	public String getTitle2() {
		// Also used by getLink and by the single old-format tune item.
		return StringUtils2.stripHtml(info.optString("title"));
	}

	/**
	 * @return the id of the song
	 */
	@Override
	public String getId() {
		return getId2();
	}

	public String getId2() {
		// Gives "" rather than null when "id" is absent, so equals treats items without an id as
		// having the same id.
		return info.optString("id");
	}

	public String getImage() {
		return info.optString("image");
	}

	public String getLabel() {
		try {
			return info.optJSONObject("more_info").optString("label");
		} catch (Exception e) {
			return "";
		}
	}

	public String getSubtitle2() {
		try {
			// Puts the singer before the album, the reverse of getAlbumWithSinger. With no singer
			// only the album is returned, and any failure gives "" where getAlbumWithSinger gives
			// the album.
			String singer = getSinger();
			if (singer != null && !singer.contentEquals("")) {
				return singer
						+ " "
						+ JioSaavnSdk.getNonUiAppContext().getString(R.string.album_singer_separator)
						+ " "
						+ getAlbum();
			} else {
				return getAlbum();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	// Returns the album the tune is part of
	public String getAlbum() {
		try {
			return StringUtils2.stripHtml(info.optJSONObject("more_info").optString("album"));
		} catch (Exception e) {
			return "";
		}
	}

	public String getAlbumWithSinger() {
		try {
			String singer = getSinger();
			if (singer != null && !singer.contentEquals("")) {
				// Example: album "X" and singer "Y" give "X", a space, the separator from the
				// app's string resources, a space, then "Y".
				return getAlbum()
						+ " "
						+ JioSaavnSdk.getNonUiAppContext().getString(R.string.album_singer_separator)
						+ " "
						+ singer;
			} else {
				return getAlbum();
			}

		} catch (Exception e) {
			e.printStackTrace();
			return getAlbum();
		}
	}

	public String getAlbumId() {
		String albumUrl = "";
		try {
			albumUrl = info.optJSONObject("more_info").optString("album_id");
		} catch (Exception e) {
			albumUrl = "";
		}
		return albumUrl;
	}

	public JSONObject getArtistMap() {
		JSONObject artistMap = null;
		try {
			// Stays null when more_info or artistMap is absent; getSinger passes this result
			// straight to SaavnUtils.getArtistsByRole with the role "singer".
			artistMap = info.optJSONObject("more_info").optJSONObject("artistMap");
		} catch (Exception e) {
		}
		return artistMap;
	}

	public String getMediaUrl() {
		String mediaUrl = "";
		try {
			// The plain media_url is used only when the encrypted URL is empty and media_url is
			// not. In every other case, including both being empty, the encrypted value goes
			// through decryptDes, and a missing more_info yields "".
			String encurl = info.optJSONObject("more_info").optString("encrypted_media_url");
			if ((encurl == null || encurl.equals("")) && !info.optString("media_url").equals("")) {
				mediaUrl = info.optString("media_url");
			} else {
				mediaUrl = SaavnUtils.decryptDes(encurl);
			}
		} catch (Exception e) {
			mediaUrl = "";
			e.printStackTrace();
		}
		return mediaUrl;
	}

	public String getDescription() {
		String desc = "";
		try {
			// The text is trimmed before its HTML is stripped; a missing more_info gives "".
			desc = StringUtils2.stripHtml(info.optJSONObject("more_info").optString("description").trim());

		} catch (Exception e) {
			desc = "";
		}
		return desc;
	}

	public String getMediaUrlWithQuality() {
		String url = "";
		try {
			url = getMediaUrl();
			// The override is stored as a string. A missing value reads as "-1" and is treated as
			// 96 below, while a non-numeric value throws and makes the whole result "".
			String quality = PreferenceManager.getDefaultSharedPreferences(JioSaavnSdk.getNonUiAppContext()).getString(
					"mediaQualityOverride", "-1");
			int qual = Integer.parseInt(quality);
			// default quality is 96
			if (qual == -1) {
				qual = 96;
			}
			String format = SaavnUtils.getMediaType(url);
			// Replace the bitrate in the url with the user's preference

			if (format.equals("mp3")) {
				int bitrate = 128;
				// Maps the chosen quality to a file bitrate: 12 to 16, 48 to 64, 160 and 96 to
				// 128, and 320 to 320. Any other value keeps 128, and at 128 the URL is left as it
				// is.
				switch (qual) {
				case 12:
					bitrate = 16;
					break;
				case 48:
					bitrate = 64;
					break;
				case 160:
					bitrate = 128;
					break;
				case 320:
					bitrate = 320;
					break;
				case 96:
					bitrate = 128;
					break;
				}
				if (bitrate != 128)
				{
					// 320 is used only when the more_info "320kbps" value parses as true;
					// otherwise the original URL is returned unchanged, not a 128 variant.
					if (bitrate == 320) {
						boolean tsong = false;
						try {
							tsong = Boolean.parseBoolean(info.optJSONObject("more_info").optString("320kbps"));
						} catch (Exception ex) {
						}
						if (!tsong)
							return url;
					}
					// Inserts the bitrate before the extension, so "a/song.mp3" at quality 48
					// becomes "a/song_64.mp3". String.replace changes every occurrence of ".mp3"
					// in the URL.
					url = url.replace("." + format, "_" + bitrate + "." + format);
				}
			} else {
				// For other formats the URL is expected to carry "_96." and the quality value
				// itself becomes the suffix.
				if (qual == 96)
					return url;
				if (qual == 320) {
					boolean tsong = false;
					try {
						tsong = Boolean.parseBoolean(info.optJSONObject("more_info").optString("320kbps"));
					} catch (Exception ex) {
					}
					// Without the 320 flag, a 320 request drops to 160.
					if (!tsong)
						qual = 160;
				}
				// With format "mp4", "clip_96.mp4" at quality 160 becomes "clip_160.mp4"; a URL
				// without "_96." stays the same.
				url = url.replace("_96." + format, "_" + qual + "." + format);
			}
		} catch (Exception e) {
			url = "";
		}
		return url;
	}

	public String getPermaUrl() {
		try {
			return info.optString("perma_url");
		} catch (Exception e) {
			return "";
		}
	}

	public int getPlayCount() {
		int playCount = 0;
		try {
			// Any exception while parsing leaves the count at 0.
			playCount = SaavnUtils.parseIntSafe(info.optString("play_count"));
		} catch (Exception e) {

		}
		return playCount;
	}

	public String getReferralId() {
		String referralId = "";
		try {
			referralId = info.optString("referral_id");
		} catch (Exception e) {
			referralId = "";
		}
		return referralId;
	}

	public String getReferralName() {

		String referralName = "";
		try {
			referralName = info.optString("referral_name");
		} catch (Exception e) {
			referralName = "";
		}
		return referralName;
	}

	public String getReferralType() {
		String referralType = "";
		try {
			referralType = info.optString("referral_type");
		} catch (Exception e) {
			referralType = "";
		}
		return referralType;
	}

	public String getReleaseDate() {
		String releaseDate = "";
		try {
			releaseDate = info.optJSONObject("more_info").optString("release_date");
		} catch (Exception e) {
			releaseDate = "";
		}
		return releaseDate;
	}

	public String getRightsReason() {
		String reason = "";
		try {
			reason = info.optJSONObject("more_info").optJSONObject("rights").optString("reason");
		} catch (Exception e) {
			reason = "";
		}
		return reason;
	}

	public String getSeasonNumber() {
		try {
			return info.optJSONObject("more_info").optString("season_number");
		} catch (Exception e) {
			return "";
		}
	}

	public String getSeasonTitle() {
		try {
			String result = info.optJSONObject("more_info").optString("season_title");
			// Example: an empty season_title with season_number "3" gives "season 3" in lower
			// case; with no season number it gives "season " alone.
			if (result == null || result.isEmpty()) {
				result = "season " + getSeasonNumber();
			}
			return result;
		} catch (Exception e) {
			return "";
		}
	}

	public String getSeasonId() {
		try {
			return info.optJSONObject("more_info").optString("season_id");
		} catch (Exception e) {
			return "";
		}
	}

	public boolean isPromoted() {
		return info.optBoolean("promoted");
	}

	/**
	 * The media URL when the song is in the offline cache, otherwise "".
	 */
	public String getDownloadedMediaUrl() {
		// The lookup key is the quality-adjusted URL, so the answer depends on the current quality
		// preference; with no downloadTracker set, the result is "".
		String url = getMediaUrlWithQuality();
		DownloadTracker tracker = OfflineUtil.downloadTracker;
		return tracker != null && tracker.isDownloaded(Uri.parse(url)) ? url : "";
	}

	/**
	 * Plays this song on its own, as a list of one.
	 */
	public void play() {
		// Passes the single-item list from getTracks, with this item as the starting item, to the
		// shared player controller.
		AppPlayerController.getInstance().playList(JioSaavnSdk.getNonUiAppContext(), getTracks(), this, false, null);
	}

	public JSONObject getExtraInfo() {
		// Returns the nested object that info itself holds, or null when absent, so changes made
		// to it show up in info.
		return info.optJSONObject("more_info");
	}

	public boolean isVideo() {
		return getMediaType().equals("mp4");
	}

	public String getShowId() {
		String vcode = "";
		try {
			vcode = info.optJSONObject("more_info").optString("show_id");
		} catch (Exception e) {
			vcode = "";
		}
		return vcode;
	}

	public String getShowTitle() {
		String value = "";
		try {
			value = info.optJSONObject("more_info").optString("show_title");
		} catch (Exception e) {
			value = "";
		}
		return value;
	}

	/**
	 * Tune duration (in millis)
	 * 
	 * @return
	 */
	public int getDurationMillis() {
		try {
			// The cast applies before the multiplication, so fractional seconds are dropped:
			// "215.7" gives 215000. A missing more_info or a non-numeric duration gives 500.
			return (int) Double.parseDouble(info.optJSONObject("more_info").optString("duration")) * 1000;
		} catch (Exception e) {
			// In case of errors, just pass back a small number
			return 500;
		}
	}

	public String getEpisodeNumber() {
		try {
			return info.optJSONObject("more_info").optString("episode_number");
		} catch (Exception e) {
			return "";
		}
	}

	public String getSinger() {
		return SaavnUtils.getArtistsByRole(getArtistMap(), "singer");
	}

	/**
	 * returns the raw json string for this object
	 */
	@Override
	public String toString() {
		return info.toString();
	}

	public String getType2() {
		return info.optString("type");
	}

	/**
	 * @return <b>true</b> if this song is explicit, <b>false</b> otherwise
	 */
	public boolean isExplicit() {
		try {
			// Only the exact string "1" marks the item as explicit.
			return info.optString("explicit_content").equals("1");
		} catch (Exception e) {

		}
		return false;
	}

	public String getLanguage() {
		return info.optString("language");
	}

	public String getYear() {
		return info.optString("year");
	}

	/**
	 * @return <b>true</b> if this object is an episode whose rights reason is "pro only". <b>false</b> otherwise
	 */
	public boolean isProOnlyEpisode() {
		// The reason match ignores case, while the type must be exactly "episode".
		return getRightsReason().equalsIgnoreCase("pro only") && getType2().equals("episode");
	}

	public boolean isEpisode() {
		return getType2().equals("episode");
	}

	@Override
	public int hashCode() {
		return getId2() != null ? getId2().hashCode() : 0;
	}

	public void putTopSourceFromAnalytics() {
		try {
			// Copies the newest ScreenHistory entry's title, subtitle and url into the three
			// top_src keys; with an empty history the existing keys stay.
			ScreenHistory.Entry endScreenEntry = ScreenHistory.peek();
			if (endScreenEntry != null) {
				info.put("top_src", endScreenEntry.title);
				info.put("top_src_type", endScreenEntry.subtitle);
				info.put("top_src_id", endScreenEntry.url);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the given source_view in info
	 * 
	 * @param source_view
	 */
	public void setSourceView(String source_view) {
		try {
			info.put("source_view", source_view);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setReferral(String referralType, String referralName, String referralId) {
		try {
			info.put("referral_type", referralType);
			info.put("referral_name", referralName);
			info.put("referral_id", referralId);

			// Runs after the referral keys are written, so every setReferral also overwrites
			// top_src from the current screen history, replacing any value set earlier by
			// setTopSrc.
			putTopSourceFromAnalytics();

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void setTopSrc(String topSrc, String topSrcType, String topSrcId) {
		try {
			info.put("top_src", topSrc);
			info.put("top_src_type", topSrcType);
			info.put("top_src_id", topSrcId);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public Media withReferral() {
		// The copy has its own info, holding this item's referral and source_view.
		Media ref = new Media(info.toString());
		// Re-applying this item's referral to the copy through setReferral also refreshes the
		// copy's top_src keys from the current screen history, while this item stays unchanged.
		String defReferralType = getReferralType(), defReferralName = getReferralName(), defReferralId = getReferralId();
		ref.setReferral(defReferralType, defReferralName, defReferralId);
		String defSourceView = "";
		try {
			defSourceView = info.optString("source_view");
		} catch (Exception ex) {

		}
		// optString gives "" for a missing key, so the copy always ends up with a "source_view"
		// key, possibly empty.
		ref.setSourceView(defSourceView);
		return ref;
	}

}
