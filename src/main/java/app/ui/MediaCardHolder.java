/*
 * Builds and binds the header card of a media detail screen from the first item of a SectionItem.
 * The constructor inflates one of two layouts, channel_header for Channel and ShowModel items and
 * media_header for everything else, and then binds it. The bind methods fill the titles,
 * subtitles, info line, badge and button visibility, and loadImage fetches the cover bitmap on a
 * thread pool. Every bind method reads the shared item, compact and rootView fields, so item must
 * be set and rootView inflated before any bind call; refresh and setSection rebind after the data
 * changes. Header clicks build an AnalyticsEvent and pass it to Launcher.show.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galsavik.media.androidsdk.SaavnActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;
import java.util.List;

/**
 * Implements TileHost so a list can hand it a section, take its view and ask it to rebind.
 */
public class MediaCardHolder implements TileHost {
	/**
	 * Null until inflateView runs with non-null data; every bind method finds its child views
	 * through it.
	 */
	public View rootView;
	/**
	 * Starts true and changes only in refresh, which copies data.isLoading. While it is true the
	 * bottom row and like icon stay INVISIBLE and the loading view shows, so the card keeps its
	 * size while content is pending.
	 */
	public boolean compact = true;
	public ViewGroup parent;
	public SectionItem data;
	public MediaEntity item = null;
	/**
	 * Normalized URL of the last image request; loadImage skips a request equal to it, so repeated
	 * binds of the same item don't start duplicate downloads.
	 */
	public String lastImageUrl;
	/**
	 * Set only by setListener, and only for a playlist it finds to be weekly.
	 */
	public PlaylistFragment listener;
	/**
	 * Assigned only in the Playlist branch of setupClickListeners, from shareable; for other item
	 * types it keeps whatever value it last had, starting at false.
	 */
	public boolean showDetails = false;

	@Override
	public String getTitle() {
		return data.moduleName;
	}

	@Override
	public void refresh() {
		// Takes the first item again because the section may have been refilled; a null or empty
		// list keeps the previously bound item.
		if (data.items != null && data.items.size() > 0) item = data.items.get(0);
		// Must be set before the bind calls below, which all read compact.
		compact = data.isLoading;
		bindJioTuneButton();
		// Channel goes to bindArtistView and ShowModel to bindShowView; anything else, null
		// included, goes to bindDetails, which returns early when there is no id.
		if (item instanceof Channel) bindArtistView();
		else if (item instanceof ShowModel) bindShowView();
		else bindDetails();
		// Runs last because the like decision reads compact and the current item.
		setupClickListeners();
	}

	/**
	 * Wires the like, play and back-to-album controls; each is looked up separately and skipped
	 * when the inflated layout has no view with that id.
	 */
	public final void setupClickListeners(){
		FrameLayout holder = (FrameLayout) rootView.findViewById(R.id.like_layout);
		View like = rootView.findViewById(R.id.like_icon);
		if (like != null && holder != null){
			// Hidden first, so every path that doesn't show the icon leaves it GONE or INVISIBLE.
			like.setVisibility(View.GONE);
			// The holder gets its click listener even when the icon itself stays hidden.
			holder.setOnClickListener(new ModalDismissListener(this));
			// INVISIBLE rather than GONE keeps the icon's space while loading.
			if (compact) like.setVisibility(View.INVISIBLE);
			else {
				boolean show = false;
				if (item instanceof Playlist) {
					// The playlist is initialized first because the ownership and collaboration
					// checks below depend on it.
					if (!((Playlist) item).initialized) {
						((Playlist) item).initialize();
					}
					// Like is offered only on playlists the current user neither owns nor
					// collaborates on.
					if (!((Playlist) item).isOwnedByCurrentUser() && !((Playlist) item).isCollaborative()) show = true;
					showDetails = (((Playlist) item).shareable);
				} else {
					// Channels, artists and shows qualify outright; albums, media and a null item
					// leave show false.
					if (item instanceof Channel) show = true;
					else if (item instanceof Artist) show = true;
					else if (item instanceof ShowModel) show = true;
				}
				// Both flags are needed. Posting with zero delay runs HeaderLikeRunnable on a
				// later turn of the parent's message queue rather than inline.
				if (show && showDetails){
					parent.postDelayed(new HeaderLikeRunnable(this, holder, like), 0);
				} else like.setVisibility(View.GONE);
			}
		}
		// The cast requires play_button, when present, to be a FrameLayout.
		View playButton = (FrameLayout) rootView.findViewById(R.id.play_button);
		if (playButton != null){
			playButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads item when clicked, not when bound, so a later rebind changes what
					// plays.
					String id = item.getId();
					if (id != null && !id.isEmpty()) {
						AnalyticsEvent ev = new AnalyticsEvent();
						// With the item as entity, this button event goes out at priority 2 with
						// module position "1".
						ev.setEntity("", "header_play", "button","", item);
						ev.priority = 2;
						ev.setModule("", "", "","1");
						Launcher.show(ev);
					}
				}
			});
		}

		View backToAlbum = rootView.findViewById(R.id.back_to_album_layout);
		if (backToAlbum != null){
			backToAlbum.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only Media items have an album or a show to go back to.
					if (item == null || !(item instanceof Media)) return;
					String sid = item.getId();
					if (sid != null && !sid.isEmpty()) {
						Media song = (Media) item;
							// Episodes return to their show at the episode's season; any other
							// media opens its album. getType2 must not return null here.
							if (song.getType2().equals("episode")) {
								String id = song.getShowId();
								String title = song.getShowTitle();
								String img = song.info.optString("image");
								// Only the id, title and image are filled; the other show fields
								// are empty strings.
								ShowModel model = new ShowModel(id, title, img, "", "", "", "");
								model.seasonNumber = song.getSeasonNumber();
								AnalyticsEvent ev = new AnalyticsEvent();
								ev.setEntity("Back To Seasons", StringUtils2.toSlug("Back To Seasons"), "button", "", model);
								ev.priority = 1;
								ev.setModule("", "", "", "1");
								Launcher.show(ev);
							} else {
								String id = song.getAlbumId();
								String title = song.getAlbum();
								String img = song.getImage();
								String lang = "";
								// If the info JSON can't be read, the album opens with an empty
								// language.
								try {
									lang = song.info.optString("language");
								} catch (Exception e) {
								}
								Album album = new Album(id, title, img, "", lang, "");
								AnalyticsEvent ev = new AnalyticsEvent();
								ev.setEntity("More from Album", StringUtils2.toSlug("More from Album"), "button", "", album);
								ev.priority = 1;
								ev.setModule("", "", "", "1");
								Launcher.show(ev);
							}
					}
				}
			});
		}

	}

	/**
	 * Does nothing when data is null, leaving rootView null. The layout is inflated without a
	 * parent, so the caller decides where rootView is attached.
	 */
	public final void inflateView() {
		if (data == null) return;
		if (data.items != null && data.items.size() > 0) item = data.items.get(0);
		// Channels and shows are bound directly here. The media_header path goes through
		// bindImageLayout, which also sizes images, applies the theme and attaches listeners; this
		// branch does none of those.
		if ((item instanceof Channel) || item instanceof ShowModel){
			rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_header, null, false);
			if (item instanceof Channel) bindArtistView();
			else bindShowView();
			bindJioTuneButton();
		} else {
			rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.media_header, null, false);
			bindImageLayout();
		}
	}

	/**
	 * Binds channel_header for a Channel. As in the other binders, getTitle() supplies the image
	 * URL and getLink() the displayed title.
	 */
	public final void bindArtistView(){
		String id = item.getId();
		if (id != null && !id.isEmpty()) {
			loadImage(item.getTitle(), (RoundedImageView) rootView.findViewById(R.id.cover_image), (ImageView) rootView.findViewById(R.id.cover_placeholder));
			// The channel header shows no colour band and no thumbnail.
			rootView.findViewById(R.id.color_background).setVisibility(View.GONE);
			rootView.findViewById(R.id.thumb_layout).setVisibility(View.GONE);
			((TextView) rootView.findViewById(R.id.title_text)).setText(item.getLink());
			((TextView) rootView.findViewById(R.id.subtitle_text)).setVisibility(View.GONE);
			TextView desc = (TextView) rootView.findViewById(R.id.info_text);
			desc.setText(R.string.channel);
			if (item instanceof ShowModel) {
				desc.setText(R.string.show);
			}
			RelativeLayout bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_layout);
			if (compact) bottomLayout.setVisibility(View.INVISIBLE);
			else {
				// A Channel shows its bottom row only when isPlayable; any other item type always
				// shows it.
				boolean show = !(item instanceof Channel) || ((Channel) item).isPlayable;
				if (show) bottomLayout.setVisibility(View.VISIBLE);
				else bottomLayout.setVisibility(View.GONE);
			}
			updateBadge();
		} else {
			// Without an id the row stays INVISIBLE as a placeholder while the band and thumbnail
			// are hidden.
			rootView.findViewById(R.id.color_background).setVisibility(View.GONE);
			rootView.findViewById(R.id.thumb_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.bottom_layout).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Each item type keeps its promotion flag under its own name. The badge shows only when the
	 * matching flag is true; any other type, or a false flag, hides it.
	 */
	public final void updateBadge(){
		if (item == null) return;
		boolean show = false;
		if (item instanceof Channel) {
			if (((Channel) item).promoted) show = true;
		} else if (item instanceof ShowModel){
			if (((ShowModel) item).pluginEnabled) show = true;
		} else if (item instanceof ShowSeason){
			if (((ShowSeason) item).pluginEnabled) show = true;
		} else if (item instanceof Album) {
			if (((Album) item).promoted) show = true;
		} else if (item instanceof Media) {
			if (((Media) item).isPromoted()) show = true;
		} else if (item instanceof Playlist) {
			if (((Playlist) item).promoted) show = true;
		}
		View badge = rootView.findViewById(R.id.badge);
		if (badge != null) badge.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * Fills media_header: heading, subheading, info line, artist badge, bottom row, main image,
	 * back link, language chip and badge. Returns early without an id, so a loading placeholder
	 * keeps its layout defaults.
	 */
	public void bindDetails(){
		if (item == null || item.getId() == null || item.getId().isEmpty()) return;
		LinearLayout txtLayout = (LinearLayout) rootView.findViewById(R.id.text_layout);
		txtLayout.setVisibility(View.VISIBLE);
		TextView heading = (TextView) rootView.findViewById(R.id.title_text);
		TextView subHeading = (TextView) rootView.findViewById(R.id.subtitle_text);
		ImageView artistBadge = (ImageView) rootView.findViewById(R.id.artist_badge);
		// HTML is stripped from the heading before display; an empty result hides the heading.
		String title = StringUtils2.stripHtml(item.getLink());
		String subtitle = "";
		if (title == null || title.equals("")) heading.setVisibility(View.GONE);
		else {
			heading.setText(title);
			heading.setVisibility(View.VISIBLE);
		}
		// The subheading starts hidden and shows only when a non-empty subtitle is computed.
		subHeading.setVisibility(View.GONE);
		if (item != null) {
			if (item instanceof Artist) {
				int followCount = (((Artist) item).fanCount);
				// Fan count is preferred. At zero it falls back to the follower count, and only
				// that label is localized; for example fanCount 0 and count 1200 give
				// formatNumberLabel("Follower", 1200), then localized.
				if(followCount > 0){
					subtitle = StringUtils2.formatNumberLabel("Fan", followCount);
				} else {
					subtitle = StringUtils2.formatNumberLabel("Follower", ((Artist) item).count);
					subtitle = SaavnUtils.getLocalizedLabel(subtitle);
				}
				// Flagged artists get only the artist label, without a count; their badge is shown
				// further down.
				if (!((Artist) item).flagged) {
					subtitle = SaavnUtils.getStringResource(R.string.artist) + " \u2022 " + subtitle;
				} else subtitle = SaavnUtils.getStringResource(R.string.artist);
			} else if (item instanceof Channel) {
				subtitle = SaavnUtils.getStringResource(R.string.channel);
			} else if (item instanceof Album) {
				Album album = (Album) item;
				// Album subtitles fall back in three steps: album-level artist names, then the
				// first song's artist map, then its singer or music credit.
				subtitle = SaavnUtils.getArtistNames(album.extras, false);
				if ((subtitle == null || subtitle.isEmpty()) && album.getSongsOrEmpty().size() > 0 && album.getSongsOrEmpty().get(0) != null) {
					Media song = album.getSongsOrEmpty().get(0);
					subtitle = "";
					try {
						subtitle = SaavnUtils.getArtistNames(song.getArtistMap(), true);
					} catch (Exception e) {
					}
				}
				if ((subtitle == null || subtitle.equals(""))
						&& album.getSongsOrEmpty().size() > 0 && album.getSongsOrEmpty().get(0) != null) {
					// English URLs use the first song's singer. Other albums read more_info.music
					// from the raw JSON and fall back to artists with role "music" when it is
					// empty.
					if (SaavnUtils.isEnglishUrl(album.permaUrl)) {
						subtitle = album.getSongsOrEmpty().get(0).getSinger();
					} else {
						Media song = album.getSongsOrEmpty().get(0);
						String music = "";
						try {
							music = song.info.optJSONObject("more_info").optString("music");
						} catch (Exception e) {
						}
						if (music.equals("")) subtitle = SaavnUtils.getArtistsByRole(song.getArtistMap(), "music");
						else {
							String musicInfo = "";
							try {
								musicInfo = song.info.optJSONObject("more_info").optString("music");
							} catch (Exception e) {
							}
							subtitle = StringUtils2.stripHtml(musicInfo);
						}
					}
				}
			} else if (item instanceof Playlist) {
				if (((Playlist) item).isChart()) {
					subtitle = SaavnUtils.getStringResource(R.string.chart);
				} else if (((Playlist) item).type == 7) {
					// type 7 is a video playlist
					StringBuilder sb = new StringBuilder();
					// The video prefix and suffix strings are joined with a single space.
					sb = StringBuilderUtils.appendText(R.string.video_prefix, sb, " ");
					subtitle = sb.append(SaavnUtils.getStringResource(R.string.video_suffix)).toString();
				} else subtitle = item.getSubtitle();
			} else if (item instanceof Media){
				// Episodes show their show title with the season; other media list artist names.
				if (((Media) item).getType2().equals("episode")) {
					subtitle = ((Media) item).getShowTitleWithSeason();
				} else {
					subtitle = SaavnUtils.getArtistNames(((Media) item).getArtistMap(), false);
				}
				subtitle = StringUtils2.stripHtml(subtitle);
			} else subtitle = item.getSubtitle();
			// Applied to every branch's result, so no branch has to strip on its own.
			subtitle = StringUtils2.stripHtml(subtitle);
		}
		if (subtitle != null && !subtitle.equals("")) {
			subHeading.setText(subtitle);
			subHeading.setVisibility(View.VISIBLE);
		}
		TextView infoText = (TextView) rootView.findViewById(R.id.info_text);
		// The info line is filled only when not compact; in compact mode it keeps whatever text it
		// already had.
		if (item != null && !compact) {
			String info = "";
			if (item instanceof Album) {
				Album album = (Album) item;
				// Featured albums replace the play count with a teal featured label.
				if (album.featured) {
					((TextView) rootView.findViewById(R.id.info_text)).setTextColor(Color.parseColor("#2bc5b4"));
					info = SaavnUtils.getStringResource(R.string.featured);
				} else {
					// Plays are summed over the album's songs; three songs with 10, 20 and 30
					// plays give formatNumberLabel("Play", 60).
					int totalPlayCount = 0;
					for(Media song:album.getSongsOrEmpty()){
						int plays = song.getPlayCount();
						totalPlayCount += plays;
					}
					StringBuilder sb = new StringBuilder();
					sb = StringBuilderUtils.appendText(R.string.album, sb, "  \u2022 ");
					String str = StringUtils2.formatNumberLabel("Play", totalPlayCount);
					info = sb.append(str).toString();
				}
			} else if (item instanceof Playlist) {
				Playlist playlist = (Playlist) item;
				String countLabel = "";
				if (playlist.isChart()) {
					// Today's date is formatted dd-MMM-yyyy, split on "-", and rebuilt as "MMM dd,
					// yyyy" after the updated-on label. With fewer than three tokens info stays
					// empty and the line is hidden.
					Calendar calendar = Calendar.getInstance();
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MMM-yyyy");
					String date = dateFormat.format(calendar.getTime());
					StringTokenizer stringTokenizer = new StringTokenizer(date, "-");
					int tokenCount = stringTokenizer.countTokens();
					if (tokenCount >= 3){
						String day = stringTokenizer.nextToken();
						String month = stringTokenizer.nextToken();
						String year = stringTokenizer.nextToken();
						info = SaavnUtils.getStringResource(R.string.updated_on) + ": " + month + " " + day + ", " + year;
					}
				} else if (playlist.isOwnedByCurrentUser()) {
					// Owned playlists show the user-playlist label and a localized song count.
					countLabel = StringUtils2.formatPluralLabel("Song", (playlist.getSongCount()));
					countLabel = SaavnUtils.getLocalizedLabel(countLabel);
					info = SaavnUtils.getStringResource(R.string.user_playlist) + " \u2022 " + countLabel;
				} else if (playlist.type == 7) {
					// Video playlists show the current calendar year and the number of loaded
					// entries, not getSongCount.
					long currentTime = System.currentTimeMillis();
					Calendar now = Calendar.getInstance();
					now.setTimeInMillis(currentTime);
					String year = Integer.toString(now.get(Calendar.YEAR));
					info = SaavnUtils.getStringResource(R.string.playlist) + " \u2022 " + year + " \u2022 "
							+ playlist.getSongsOrEmpty().size() + " Videos";
				} else if (playlist.isCollaborative()) {
					countLabel = StringUtils2.formatPluralLabel("Song", (playlist.getSongCount()));
					countLabel = SaavnUtils.getLocalizedLabel(countLabel);
					info = SaavnUtils.getStringResource(R.string.collaborative_playlist) + " \u2022 " + countLabel;
				} else {
					// The default playlist line shows the label, song count and fan count, with
					// the same follower fallback used for artists.
					countLabel = StringUtils2.formatPluralLabel("Song", (playlist.getSongCount()));
					countLabel = SaavnUtils.getLocalizedLabel(countLabel);
					String fanLabel;
					int followCount = playlist.fanCount;
					if(followCount > 0){
						fanLabel = StringUtils2.formatNumberLabel("Fan", followCount);
					} else {
						fanLabel = StringUtils2.formatNumberLabel("Follower", playlist.followerCount);
						fanLabel = SaavnUtils.getLocalizedLabel(fanLabel);
					}
					info = SaavnUtils.getStringResource(R.string.playlist);
					info = info + " \u2022 " + countLabel + " \u2022 " + fanLabel;
				}
			} else if (item instanceof Media) {
				// Episodes read "season N • plays label"; other media read the badge-formatted
				// count followed by the plays string.
				int plays = (((Media) item).getPlayCount());
				String singularMsg;
				StringBuilder sb;
				if(((Media) item).getType2().equals("episode")){
					sb = new StringBuilder();
					sb = StringBuilderUtils.appendText(R.string.season, sb, " ");
					sb.append(((Media) item).getSeasonNumber());
					sb.append("  \u2022  ");
					singularMsg = StringUtils2.formatNumberLabel("Play", plays);

				} else {
					sb = new StringBuilder();
					sb.append(SaavnUtils.formatBadgeCount(plays));
					sb.append(" ");
					singularMsg = SaavnUtils.getStringResource(R.string.plays);
				}
				info = sb.append(singularMsg).toString();
			}
			// An empty result hides the view. A non-empty one only sets the text, so the
			// visibility stays as an earlier bind left it.
			if (info == null || info.equals("")) infoText.setVisibility(View.GONE);
			else infoText.setText(info);
		}
		if (item instanceof Artist && ((Artist) item).flagged) {
			artistBadge.setVisibility(View.VISIBLE);
		} else artistBadge.setVisibility(View.GONE);

		RelativeLayout bottomLayout = (RelativeLayout) rootView.findViewById(R.id.bottom_layout);
		// Compact mode keeps the row INVISIBLE; private artists and unplayable channels remove it
		// with GONE.
		if (item == null || compact) bottomLayout.setVisibility(View.INVISIBLE);
		else {
			boolean setVisibility = true;
			if (item instanceof Artist) {
				if (!((Artist) item).isPrivate) setVisibility = true;
				else {
					setVisibility = false;
					bottomLayout.setVisibility(View.GONE);
				}
			} else if (item instanceof Channel && !((Channel) item).isPlayable) setVisibility = false;

			if (setVisibility) bottomLayout.setVisibility(View.VISIBLE);
			else bottomLayout.setVisibility(View.GONE);
		}
		ImageView imageView = (ImageView) rootView.findViewById(R.id.main_image);
		ImageView bgView = (ImageView) rootView.findViewById(R.id.image_placeholder);
		// loadImage skips this call when the normalized URL equals lastImageUrl.
		loadImage(item.getTitle(), imageView, bgView);
		View backToAlbum = rootView.findViewById(R.id.back_to_album_layout);
		if (backToAlbum != null){
			if (item != null && !compact) {
				if (item instanceof Media) {
					TextView title_back_album = (TextView)rootView.findViewById(R.id.back_to_album_text);

					try {
						// When the media's info holds an "episodes" array, item is replaced by a
						// new Media for the first episode id. The replacement stays in the field
						// and is what later binds and clicks use.
						if (((Media) item).info.has("episodes")) {
							JSONArray ja = ((Media) item).info.optJSONArray("episodes");
							String episodeId = ja.getString(0);
							item = new Media(episodeId);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Episode items label the link for seasons; other media use the
					// more-from-album string.
					if (item.getType().equals("episode")){
						title_back_album.setText("Back To Seasons");
					} else {
						title_back_album.setText(R.string.more_from_album);
					}
					backToAlbum.setVisibility(View.VISIBLE);
				} else {
					backToAlbum.setVisibility(View.GONE);
				}
			} else {
				// INVISIBLE in compact mode or with no item, keeping the link's space.
				backToAlbum.setVisibility(View.INVISIBLE);
			}
		}

		if (item instanceof Playlist) {
			// The language chip appears only for weekly playlists, and only when more than one
			// language is selected.
			if (((Playlist) item).weekly && SaavnUtils.capitalizeList(SaavnUtils.getSelectedLanguages()).size() > 1) {
				int layoutId = R.id.language_layout;
				rootView.findViewById(layoutId).setVisibility(View.VISIBLE);
				RelativeLayout flagLayout = (RelativeLayout) rootView.findViewById(layoutId);
				TextView langTxt = (TextView) rootView.findViewById(R.id.language_text);
				ArrayList<String> supportedLangs = SaavnUtils.capitalizeList(SaavnUtils.getSelectedLanguages());
				String lang = "";
				try {
					if (((Playlist) item).weekly) {
						// Walks the selected languages to find the one whose weekly list id
						// matches this playlist. A missing key throws, the exception is dropped
						// and lang stays empty.
						JSONObject langMap = ApiClient.homeData.getJSONObject("global_config").getJSONObject("weekly_top_songs_listid");
						List<String> languages = SaavnUtils.getLanguageList();
						for (String language : languages) {
							JSONObject obj = langMap.getJSONObject(language.toLowerCase());
							String id = obj.getString("listid");
							if (((Playlist) item).playlistId.equals(id)) {
								lang = language;
								break;
							}
						}
					}
				}catch (Exception e){}
				// With no match it falls back to the first selected language, capitalized.
				if (!StringUtils2.isNotBlank(lang)) lang = supportedLangs.get(0);
				langTxt.setText(lang);
				flagLayout.setOnClickListener(new ShowInfoClickListener(this));
				flagLayout.setTag(null);
			} else {
				rootView.findViewById(R.id.language_layout).setVisibility(View.GONE);
			}
		}
		updateBadge();

	}

	/**
	 * Called from inflateView and setSection. It reloads the item, sizes the media images or hands
	 * channels and shows to their binders, then themes the view and wires the listeners.
	 */
	public final void bindImageLayout(){
		if (data != null && data.items != null && data.items.size() > 0) item = data.items.get(0);
		boolean channel = (item instanceof Channel) || item instanceof ShowModel;
		if (!channel) {
			RoundedImageView imageView = (RoundedImageView) rootView.findViewById(R.id.main_image);
			ImageView bgImg = (ImageView) rootView.findViewById(R.id.background_image);
			RoundedImageView playImg = (RoundedImageView) rootView.findViewById(R.id.play_image);
			if (item instanceof Artist){
				// A corner radius equal to the height is at least half of any side, so the artist
				// image is drawn as a circle.
				imageView.setCornerRadius(imageView.getLayoutParams().height);
				imageView.setBackgroundResource(R.drawable.artist_background);
				if(playImg != null){
					playImg.setBackground(null);
					playImg.setCornerRadius(playImg.getLayoutParams().height);
				}
			} else {
				// "window" is the key for the window manager system service.
				WindowManager wm = (WindowManager) JioSaavnSdk.getNonUiAppContext().getSystemService("window");
				Display display = wm.getDefaultDisplay();
				Point size = new Point();
				display.getSize(size);
				// image takes half of the screen width
				int imgHeight = size.x * 3 / 6;
				if (playImg != null){
					// The play image is 296/260 of the cover's size; a 540 cover gives 159840 /
					// 260 = 614 by integer division.
					int playSize = playImg.getLayoutParams().height = (296 * imgHeight)/260;
					playImg.getLayoutParams().width = playSize;
					playImg.requestLayout();
				}
				if (imageView != null){
					imageView.getLayoutParams().height = imgHeight;
					imageView.getLayoutParams().width = imgHeight;
					imageView.requestLayout();
				}
			}
			bindDetails();
			bindJioTuneButton();
		} else {
			if (item instanceof Channel) bindArtistView();
			else bindShowView();
			bindJioTuneButton();
		}
		// Applied after all binding, so views made visible above are themed too.
		ThemeManager.INSTANCE.applyThemeRecursive(rootView);
		setupClickListeners();
	}

	public final void bindShowView(){
		((TextView) rootView.findViewById(R.id.info_text)).setText("Show");
		if (item == null || item.getId() == null || item.getId().isEmpty()) {
			rootView.findViewById(R.id.color_background).setVisibility(View.GONE);
			rootView.findViewById(R.id.thumb_layout).setVisibility(View.GONE);
			rootView.findViewById(R.id.bottom_layout).setVisibility(View.INVISIBLE);
			return;
		}
		ShowModel show = (ShowModel) item;
		// The cover URL comes from shareUrl, the thumbnail from squareImage and the colour from
		// language; each null becomes an empty string so the isEmpty checks below hold.
		String image = show.shareUrl;
		if (image == null) image = "";
		String thumbUrl = show.squareImage;
		if (thumbUrl == null) thumbUrl = "";
		String colorHex = show.language;
		if (colorHex == null) colorHex = "";
		loadImage(image, (RoundedImageView) rootView.findViewById(R.id.cover_image), (ImageView) rootView.findViewById(R.id.cover_placeholder));
		((TextView) rootView.findViewById(R.id.title_text)).setText(item.getLink());
		String artists = SaavnUtils.getArtistNames(show.artistJson, true);
		int fanCount = show.count;
		if (fanCount > 0) {
			// The fan count follows the artist names after a bullet, or stands alone when there
			// are no names. getArtistNames must not return null here.
			if (!artists.isEmpty()) artists = ConcatUtils.concat(artists, " \u2022 ").append(StringUtils2.formatNumberLabel("Fan", fanCount)).toString();
			else artists = StringUtils2.formatNumberLabel("Fan", fanCount);
		}
		if (!artists.isEmpty()) {
			rootView.findViewById(R.id.subtitle_text).setVisibility(View.VISIBLE);
			((TextView) rootView.findViewById(R.id.subtitle_text)).setText(artists);
		} else {
			rootView.findViewById(R.id.subtitle_text).setVisibility(View.GONE);
		}
		((TextView) rootView.findViewById(R.id.info_text)).setText("Show");
		View colorView = rootView.findViewById(R.id.color_background);
		if (colorView != null){
			// The colour band appears only when there is no cover image. A value without "#" is
			// prefixed, so "1a2b3c" becomes "#1a2b3c". If parseColor rejects it, the exception is
			// printed and the band stays VISIBLE from the line above.
			if (image.isEmpty()) {
				colorView.setVisibility(View.VISIBLE);
				try {
					if (!colorHex.equals("")) {
						colorView.setVisibility(View.VISIBLE);
						if (!colorHex.startsWith("#")) colorHex = "#" + colorHex;
						int color = Color.parseColor(colorHex);
						colorView.setBackground(new ColorDrawable(color));
					} else colorView.setVisibility(View.GONE);
				} catch (Exception e){e.printStackTrace();}
			} else colorView.setVisibility(View.GONE);

		}
		RelativeLayout layout = (RelativeLayout) rootView.findViewById(R.id.bottom_layout);
		if (compact) layout.setVisibility(View.INVISIBLE);
		else layout.setVisibility(View.VISIBLE);
		LinearLayout imgLayout = (LinearLayout) rootView.findViewById(R.id.thumb_layout);
		ImageView imgView = (ImageView) rootView.findViewById(R.id.thumb_image);
		// The thumbnail goes through loadImageWithModule, outside loadImage's lastImageUrl check.
		if (!thumbUrl.isEmpty()){
			imgLayout.setVisibility(View.VISIBLE);
			SaavnUtils.loadImageWithModule(parent.getContext(), thumbUrl, imgView, "Random");
		} else imgLayout.setVisibility(View.GONE);
		String seasonNumber = show.seasonNumber;
		ShowSeason season = null;
		if (seasonNumber == null || seasonNumber.isEmpty()) {
			// Without a seasonNumber the first album entry is taken; the cast requires it to be a
			// ShowSeason.
			if (show.getAlbumList() != null && !show.getAlbumList().isEmpty() && show.getAlbumList().get(0) != null){
				season = (ShowSeason) show.getAlbumList().get(0);
			}
			if (season != null){
				Integer.valueOf(season.language).intValue();
			}
		}

		updateBadge();
	}

	/**
	 * The loading view shows while compact. The JioTune button is considered only once the loading
	 * view is GONE, and only for Media; for other types its visibility is left as it was.
	 */
	public final void bindJioTuneButton(){
		View tuneBtn = rootView.findViewById(R.id.loading_view);
		if (tuneBtn != null){
			if (compact) tuneBtn.setVisibility(View.VISIBLE);
			else tuneBtn.setVisibility(View.GONE);
		}
		if (tuneBtn != null && tuneBtn.getVisibility() == View.GONE) {
			RelativeLayout jioTuneButton = (RelativeLayout) rootView.findViewById(R.id.jio_tune_button);
			if (item instanceof Media) {
				// Shown only for a logged-in user on media that has multiple tunes.
				if (JioSaavnSdk.isLoggedIn() && ((Media) item).hasMultipleTunes()) {
					jioTuneButton.setVisibility(View.VISIBLE);
					jioTuneButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							AnalyticsEvent ev = new AnalyticsEvent();
							ev.setEntity("Set JioTune", StringUtils2.toSlug("Set JioTune"), "button", "", null);
							// Reads item at click time, so a later rebind changes the target.
							SaavnUtils.requestJioTune(ev, item, false, SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity));
						}
					});
				} else jioTuneButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Downloads a bitmap off the UI thread and applies it on the UI thread; as an inner class it
	 * uses the holder's parent for a Context.
	 */
	public class ImageLoadTask extends AsyncTask<Void, Void, Void> {
		public Bitmap bitmap;
		public ImageView target;
		public ImageView hideView;
		public String url;

		public ImageLoadTask(String url, ImageView target, ImageView hideView){
			this.url = url;
			this.target = target;
			this.hideView = hideView;
		}
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public Void doInBackground(Void... params) {
			try {
				// On failure bitmap stays null and the target's image is left untouched.
				bitmap = SaavnUtils.loadBitmap(parent.getContext(), url);
			}catch (Exception e){e.printStackTrace();}
			return null;
		}

		@Override
		public void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			if (bitmap != null && target != null) target.setImageBitmap(bitmap);
			// The placeholder is hidden even when the load failed, so a failed load leaves no
			// placeholder over an empty target.
			if (hideView != null) hideView.setVisibility(View.GONE);
		}
	}

	/**
	 * Null or empty URLs do nothing, keeping the previous image.
	 */
	public final void loadImage(String imageUrl, ImageView imageView, ImageView secondImageView){
		if (imageUrl != null && !imageUrl.equals("")) {
			String hqUrl = "";
			// Upsizes thumbnails and drops the query at its last "?"; "a-50x50.jpg?v=2" becomes
			// "a-500x500.jpg".
			String nopxUrl = imageUrl.replace("50x50", "500x500").replace("150x150", "500x500");
			if (StringUtils2.isNotBlank(nopxUrl)) {
				// drop the query string
				if (!nopxUrl.contains("?")) hqUrl = nopxUrl;
				else hqUrl = nopxUrl.substring(0, nopxUrl.lastIndexOf("?"));
			}
			// The same normalized URL twice in a row starts no second download.
			if (lastImageUrl != null && lastImageUrl.equals(hqUrl)) return;
			lastImageUrl = hqUrl;
			ImageLoadTask task = new ImageLoadTask(hqUrl, imageView, secondImageView);
			// THREAD_POOL_EXECUTOR lets several images load in parallel instead of queueing on
			// AsyncTask's serial default.
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Inflates and binds at once; parent must be non-null because its context is used for
	 * inflation.
	 */
	public MediaCardHolder(ViewGroup parent, SectionItem data){
		this.parent = parent;
		this.data = data;
		inflateView();
	}

	/**
	 * Keeps only the parent; source isn't stored and no view is inflated, so data and rootView
	 * stay null.
	 */
	public MediaCardHolder(ViewGroup parent, String source){
		this.parent = parent;
	}

	@Override
	public SectionItem getSection() {
		return data;
	}

	@Override
	public void setSection(SectionItem section) {
		data = section;
		// bindImageLayout works on the existing rootView, so a view must already be inflated.
		bindImageLayout();
	}

	@Override
	public View getView() {
		return rootView;
	}

	@Override
	public void setDisplayType(SectionItem section) {
		// Stores the section without rebinding; it shows only after a refresh or setSection.
		data = section;
	}

	@Override
	public void setListener(ItemProvider listener) {
		// Marks the playlist weekly if its id matches the weekly list id of any selected language,
		// and only then keeps the fragment. Missing config keys throw and are printed, leaving the
		// listener unset. bindDetails reads weekly, so the language chip reflects this only on the
		// next bind.
		if (item instanceof Playlist && listener instanceof PlaylistFragment) {
			try {
				Playlist playlist = (Playlist) item;
				JSONObject langMap = ApiClient.homeData.getJSONObject("global_config").getJSONObject("weekly_top_songs_listid");
				ArrayList<String> languages = SaavnUtils.capitalizeList(SaavnUtils.getSelectedLanguages());
				for (int i=0; i<languages.size(); i++){
					JSONObject obj = langMap.getJSONObject(languages.get(i).toLowerCase());
					String listId = obj.getString("listid");
					if (playlist.playlistId.equals(listId)) {
						playlist.weekly = true;
						break;
					}
				}
				if (playlist.weekly) this.listener = (PlaylistFragment) listener;
			}catch (Exception e){e.printStackTrace();}
		}
	}
}
