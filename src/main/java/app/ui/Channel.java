/*
 * Holds a channel's metadata and content lists as a MediaEntity, and loads its details through the
 * inner ChannelDetailsTask. The task requests channel.getDetails for this channel's id in the
 * background and parses the reply into a fresh Channel. On the UI thread it then either plays that
 * channel (mode 8) or copies its songs into this object and plays or enqueues them, depending on
 * the action type derived from mode.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.deeplink.LinkTarget;

public class Channel implements MediaEntity {

	public String channelId = "";
	public String name = "";
	public String imageUrl = null;
	public String subtitle = null;
	public boolean visible = true;
	public String language = "";
	public boolean isFollowed = false;
	public LinkTarget category = null;
	public boolean isPlaying = false;
	public boolean isPlayable = true;
	public String label = "";
	public JSONObject details = null;
	public String permalink = "";
	public boolean promoted;
	public String status;

	/**
	 * In mode 8 a fetched channel is played only while this flag is false.
	 */
	public boolean isLoaded = false;
	public List<SongInfo> items = new ArrayList<>();
	/**
	 * ChannelDetailsTask replaces this list with the fetched songs before acting on them.
	 */
	public List<Media> songs = new ArrayList<>();
	public List<RadioStation> albums = new ArrayList<>();
	public List<Playlist> playlists = new ArrayList<>();
	public List<ShowModel> artists = new ArrayList<>();
	public List<Media> queue = new ArrayList<>();
	public List<ShowModel> relatedArtists = new ArrayList<>();

	public Channel(String id, String name, String subtitle, String koverId, String language, boolean fetbaration, boolean hiddem) {
		this.channelId = id;
		this.name = name;
		this.imageUrl = subtitle;
		this.subtitle = koverId;
		this.language = language;
		this.visible = hiddem;


	}

	public Channel() {


	}

	public Channel(String channelId, String name, String imageUrl, String subtitle, String language, String context, int epicId,
				   boolean isFollowed, LinkTarget category, boolean isPlaying, boolean isPlayable, JSONObject details, String label,
				   List<SongInfo> items, List<Media> songs, List<RadioStation> albums, List<Playlist> playlists,
				   List<ShowModel> artists, List<Media> queue, List<ShowModel> relatedArtists, int songCount, String permalink,
				   String topic_name, String topic_id) {

		this.channelId = channelId;
		this.name = name;
		this.imageUrl = imageUrl;
		this.subtitle = subtitle;
		this.isFollowed = isFollowed;
		this.category = category;
		this.isPlaying = isPlaying;
		this.isPlayable = isPlayable;
		this.details = details;
		this.label = label;
		this.items = null;
		this.songs = songs;
		this.albums = albums;
		this.playlists = playlists;
		this.artists = artists;
		this.queue = queue;
		this.relatedArtists = relatedArtists;
	}

	@Override
	public String getType() {
		return "channel";
	}

	/**
	 * Returns permalink when StringUtils2 finds it not blank, otherwise an empty string.
	 */
	@Override
	public String getArtUrl() {
		String str = StringUtils2.isNotBlank(permalink) ? permalink : ("");
		return str;
	}

	@Override
	public String getSubtitle() {
		return subtitle;
	}

	/**
	 * Each call returns a new empty list; fetched songs live in the songs field and are not
	 * returned here.
	 */
	@Override
	public List<Media> getTracks() {
		return new ArrayList();
	}

	@Override
	public String getId() {
		return channelId;
	}

	/**
	 * Each call returns a new empty map.
	 */
	@Override
	public HashMap<String, String> getExtras() {
		return new HashMap();
	}

	@Override
	public String getLink() {
		return name;
	}

	@Override
	public String getTitle() {
		return this.imageUrl;
	}

	/**
	 * As a non-static inner class, it reads channelId from the enclosing Channel and writes
	 * fetched songs back into it; mode selects what onPostExecute does.
	 */
	public class ChannelDetailsTask extends AsyncTask<Void, Void, Channel> {
		public Context context;
		public int mode;

		public ChannelDetailsTask(Context context, int mode) {
			this.context = context;
			this.mode = mode;
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			if (this.mode == 2) {
				int sdkVersion = SaavnUtils.sdkVersion;
			}
		}

		@Override
		public Channel doInBackground(Void... params) {
			Channel channel = null;
			try {
				String data = ApiClient.fetchApiString(context,
						MapUtils2.of("__call", "channel.getDetails", "channel_id", channelId));
				JSONObject result = new JSONObject(data);

				MediaFactory mediaFactory = new MediaFactory("channel");
				channel = mediaFactory.parseChannel(result);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return channel;
		}

		@Override
		public void onPostExecute(Channel channel) {
			super.onPostExecute(channel);
			// Mode 8 plays the parsed channel directly, and only if it is playable and not yet
			// loaded; every other mode needs a non-empty songs list.
			if (this.mode == 8) {
				if (null != channel && channel.isPlayable && !channel.isLoaded) {
					new SaavnActionExecutor(null).playChannel(channel);
				}
			} else if (null != channel && null != channel.songs && channel.songs.size() > 0) {
				// This assigns the enclosing channel's songs field; the local of the same name
				// declared next shadows it for the rest of the block.
				songs = channel.songs;
				List<Media> songs = channel.songs;
				AnalyticsEvent ae = null;
				SaavnActionExecutor ae2 = null;
				// Action type 0 plays all songs with a priority 4 "Play All" event, and type 1
				// appends them to the queue with a priority 5 "Add to Queue" event; any other
				// value only stores the songs.
				switch (BitUtils.actionTypeOf(mode)) {
					case 0:
						ae = ComponentFactory.create("Play All", "play_all", "", "", null);
						ae.priority = 4;
						ae2 = new SaavnActionExecutor(ae);
						ae2.playTracks(songs, context, true, false, null);
						break;
					case 1:
						ae = ComponentFactory.create("Add to Queue", "add_to_queue", "button", "", null);
						ae.priority = 5;
						ae2 = new SaavnActionExecutor(ae);
						ae2.enqueueTracks(songs, context, true);
						break;
				}
			}
		}

	}

}
