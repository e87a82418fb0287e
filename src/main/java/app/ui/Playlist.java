/*
 * Holds a playlist's metadata and its song list. Songs are fetched through ApiClient when the list
 * is missing, stale or shorter than the expected count. Each song is tagged with a referral built
 * from the type, title, id and channel. type picks the fetch path: 4 chart, 5 special list fetched
 * by contentIds, 6 mix, and the other values use the plain playlist call. Equality and hashing use
 * playlistId alone. The inner AsyncTasks load songs off the UI thread and store a cloned list back
 * into songs; then, on the UI thread, they play, queue, download or open a screen.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.fragment.app.Fragment;

import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Playlist implements MediaEntity, Cloneable, Parcelable {
   public String playlistId = "";
   public String title = "";
   public String language = "";
   public String year = "";
   public int playCount = 0;
   public Owner owner = new Owner();
   public String permaUrl = "";
   public String imageUrl = "";
   /**
    * When true, loadSongs writes "starred" into every fetched song's more_info.
    */
   public volatile boolean starred = false;
   /**
    * Setting this forces the next loadSongs to refetch, and loadSongs clears it afterwards; both
    * background tasks and UI-thread code read it.
    */
   public volatile boolean dirty = false;
   public int songCount = 0;
   public boolean followed = false;
   public int followerCount = 0;
   public int fanCount = 0;
   public String userId = "";
   public boolean hasExplicitContent = false;
   public boolean explicit = false;
   /**
    * When nonzero, this overrides songCount in getSongCount.
    */
   public int listCount = 0;
   public String listType = "";
   public boolean shareable = true;
   public boolean offlineFirst = false;
   public String ownerKey = "";
   /**
    * Defaults to 2. The values 4, 5 and 6 are what isChart, isSpecialList and isMix test for.
    */
   public int type = 2;
   public String lastUpdated = "";
   public String channelId = "";
   /**
    * Song ids used by special lists to fetch their songs; toString builds a comma-joined list in
    * their place when this is empty.
    */
   public String contentIds = "";
   public String description = "";
   public String alternateOwner = "";
   public long createdAt;
   public long updatedAt;
   /**
    * May be null; loads replace the whole list rather than editing it in place.
    */
   public volatile List<Media> songs = new ArrayList<>();
   public boolean autoPlay;
   public int viewType;
   public boolean initialized;
   public boolean weekly;
   public boolean promoted;
   public String displayName;

   public List<Media> loadSongs(Context context, int page, int count) {
      // Fetches only when songs are null, dirty, empty or fewer than getSongCount; otherwise the
      // cached list is returned and page and count are ignored. Example: songCount 50 with 20
      // loaded refetches on every call until the list reaches 50.
      if (this.songs == null || this.dirty || this.songs.size() == 0 || !this.isFullyLoaded()) {
         if (this.isSpecialList()) {
            this.songs = ApiClient.getSongsByIds(context, this.contentIds);
         } else if (this.isMix()) {
            this.songs = ApiClient.getMixSongs(context, this.playlistId, page, count);
         } else {
            this.songs = ApiClient.getPlaylistSongs(context, this.playlistId, page, count);
         }

         if (this.starred && this.songs != null) {
            for (Media song : this.songs) {
               try {
                  // A JSON error on one song is logged and skips only that song.
                  song.info.getJSONObject("more_info").put("starred", "true");
               } catch (JSONException e) {
                  e.printStackTrace();
               }
            }
         }

         // Cleared even when the fetch returned null; a null list still triggers a refetch next
         // time through the null check.
         this.dirty = false;
         List<Media> loaded = this.songs;
         if (loaded != null) {
            String source = this.isChart() ? "chart" : "playlist";
            if (this.isMix()) {
               source = "mix";
            }

            for (int i = 0; i < loaded.size(); ++i) {
               // Example: playlistId "123" with channelId "7" gives "123;chid:7", and an empty
               // channelId gives just "123".
               String referralId = this.channelId.isEmpty() ? this.playlistId : this.playlistId + ";chid:" + this.channelId;
               loaded.get(i).setReferral(source, StringUtils2.stripHtml(this.title), referralId);
            }
         }
      }

      return this.songs;
   }

   @Override
   public String getId() {
      return this.playlistId;
   }

   @Override
   public String getSubtitle() {
      // Precedence is ownerKey, then alternateOwner (only when offlineFirst is set), then
      // getOwnerName; the result always has HTML stripped.
      if (StringUtils2.isNotBlank(this.ownerKey)) {
         return StringUtils2.stripHtml(this.ownerKey);
      }
      if (this.offlineFirst && StringUtils2.isNotBlank(this.alternateOwner)) {
         return StringUtils2.stripHtml(this.alternateOwner);
      }
      return StringUtils2.stripHtml(this.getOwnerName());
   }

   public String getOwnerName() {
      // Mixes name only ownerKey and return an empty string without it, never the default owner
      // name.
      if (this.type == 6) {
         if (StringUtils2.isNotBlank(this.ownerKey)) {
            return this.ownerKey;
         }
         return "";
      }

      Owner owner = this.owner;
      if (owner != null) {
         if (StringUtils2.isNotBlank(owner.firstName)) {
            String lastName = this.owner.lastName;
            if (lastName != null && !lastName.isEmpty()) {
               String fullName = this.owner.firstName + " " + this.owner.lastName;
               // With both names present they are joined by a space, and the editor account maps
               // to the default owner string.
               return fullName.equals("Saavn Editor") ? SaavnUtils.getStringResource(R.string.defaultOwnerName) : fullName;
            }
            String firstName = this.owner.firstName;
            return firstName.equalsIgnoreCase("JioSaavn") ? SaavnUtils.getStringResource(R.string.defaultOwnerName) : firstName;
         }

         // The username is consulted only when firstName is blank.
         String username = this.owner.username;
         if (username != null && !username.equals("")) {
            // e-mail style user names are shown without their domain
            return username.contains("@") ? username.substring(0, username.indexOf('@')) : username;
         }
      }

      // Used when owner is null or carries no usable name.
      return SaavnUtils.getStringResource(R.string.defaultOwnerName);
   }

   @Override
   public String toString() {
      // Serializes to JSON keys in the service's format; "list" is always an empty array, so songs
      // appear only as ids in "contents".
      JSONObject json = new JSONObject();

      try {
         json.put("title", this.title);
         json.put("id", this.playlistId);
         json.put("perma_url", this.permaUrl);
         json.put("image", this.imageUrl);
         json.put("language", this.language);
         json.put("year", this.year);
         json.put("play_count", this.playCount);
         json.put("explicit_content", this.explicit);
         json.put("list_count", this.listCount);
         json.put("list_type", this.listType);
         json.put("list", new JSONArray());
         JSONObject moreInfo = new JSONObject();
         moreInfo.put("username", this.owner.username);
         moreInfo.put("uid", this.userId);
         String contents = this.contentIds;
         // With no contentIds, the ids of the loaded songs are joined by commas; songs "a" and "b"
         // give "a,b".
         if ((contents == null || contents.isEmpty()) && this.songs != null) {
            for (Media song : this.songs) {
               if (contents.isEmpty()) {
                  contents = song.getId2();
               } else {
                  contents = contents + "," + song.getId2();
               }
            }
         }

         moreInfo.put("contents", contents);
         // True values are written as the string "1" and false values as the integer 0.
         moreInfo.put("share", this.shareable ? "1" : Integer.valueOf(0));
         moreInfo.put("favourite", !this.starred ? Integer.valueOf(0) : "1");
         moreInfo.put("follower_count", this.followerCount);
         moreInfo.put("fan_count", this.fanCount);
         moreInfo.put("song_count", "" + this.songCount);
         moreInfo.put("firstname", this.owner.firstName);
         moreInfo.put("lastname", this.owner.lastName);
         moreInfo.put("is_followed", this.followed);
         moreInfo.put("last_updated", this.lastUpdated);
         json.put("more_info", moreInfo);
      } catch (Exception e) {
         e.printStackTrace();
      }

      return json.toString();
   }

   @Override
   public String getType() {
      return "playlist";
   }

   @Override
   public String getTitle() {
      return this.imageUrl;
   }

   @Override
   public List<Media> getTracks() {
      return this.songs;
   }

   @Override
   public Object clone() throws CloneNotSupportedException {
      try {
         return super.clone();
      } catch (CloneNotSupportedException e) {
         throw sneakyThrow(e);
      }
   }

   // Rethrows a checked exception without declaring it.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast to T is erased, so the original checked exception is thrown unchanged while
      // callers see an unchecked return type.
      throw (T) thrown;
   }

   @Override
   public String getArtUrl() {
      return this.permaUrl;
   }

   /**
    * Starts a PlaylistActionTask; actionType selects both the pre-load feedback and the action
    * taken once songs arrive.
    */
   public void runAction(Context context, int actionType) {
      (new Playlist.PlaylistActionTask(context, actionType)).execute(new Void[0]);
   }

   public void setChannelId(String channelId) {
      this.channelId = channelId;
      // A nonempty channel retags songs so their referral ids carry ";chid:" and the channel.
      if (!channelId.isEmpty()) {
         this.updateSongs();
      }
   }

   @Override
   public boolean equals(Object other) {
      if (this == other) {
         return true;
      }
      if (!(other instanceof Playlist)) {
         return false;
      }

      Playlist playlist = (Playlist) other;
      String id = this.playlistId;
      String otherId = playlist.playlistId;
      // Ids are compared null-safely; any two playlists with the same id are equal, which matches
      // hashCode.
      return id != null ? id.equals(otherId) : otherId == null;
   }

   @Override
   public HashMap<String, String> getExtras() {
      HashMap<String, String> extras = new HashMap<>();
      extras.put("description", this.description);
      return extras;
   }

   public void performAction(PlaylistUpdater.PlaylistAction action) {
      // Only asks PlaylistUpdater to load the rest when fewer songs are held than getSongCount,
      // passing the action along with page 1 and the network bitrate.
      if (!this.isFullyLoaded()) {
         int bitrate = SaavnUtils.getNetworkBitrate(JioSaavnSdk.getNonUiAppContext());
         PlaylistUpdater.getInstance(JioSaavnSdk.getNonUiAppContext()).requestPlaylistLoad(this, action, 1, bitrate);
      }
   }

   @Override
   public String getLink() {
      return StringUtils2.stripHtml(this.title);
   }

   @Override
   public int hashCode() {
      String id = this.playlistId;
      return id != null ? id.hashCode() : 0;
   }

   public boolean isFullyLoaded() {
      if (this.songs == null) {
         return false;
      }
      // Example: listCount 0, songCount 25 and 25 songs gives true, while listCount 30 with the
      // same songs gives false. An expected count of zero counts as loaded even when empty.
      return this.songs.size() >= this.getSongCount();
   }

   /**
    * Unlike getSongsOrEmpty, this stores the new empty list in songs.
    */
   public List<Media> ensureSongs() {
      if (this.songs == null) {
         this.songs = new ArrayList<>();
      }

      return this.songs;
   }

   /**
    * Returns a new list of the same Media objects; an exception during iteration is logged and the
    * partial copy is returned.
    */
   public synchronized List<Media> copySongs() {
      ArrayList<Media> copy = new ArrayList<>();
      if (this.songs == null) {
         return copy;
      }

      try {
         for (Media song : this.songs) {
            copy.add(song);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      return copy;
   }

   public List<Media> getSongsOrEmpty() {
      if (this.songs == null) {
         return new ArrayList<>();
      }
      return this.songs;
   }

   public int getSongCount() {
      int count = this.listCount;
      // listCount wins whenever it is nonzero, so songCount serves only as a fallback.
      return count == 0 ? this.songCount : count;
   }

   public boolean isChart() {
      return this.type == 4;
   }

   public boolean isSpecialList() {
      return this.type == 5;
   }

   public boolean isOwnedByCurrentUser() {
      // Compares the session's stored uid with userId; an empty or missing uid and any mix never
      // count as owned.
      String uid = UserSessionManager.getInstance().getMetaValue(JioSaavnSdk.getNonUiAppContext(), "meta_type_uid");
      return uid != null && !uid.isEmpty() && uid.equals(this.userId) && !this.isMix();
   }

   /**
    * A playlist whose view is refreshed (view type 4) is loaded again from the server.
    */
   public void refreshViewType() {
      // Any other view type clears the flag.
      this.dirty = this.viewType == 4;
   }

   /**
    * Tags the songs already loaded with this playlist's referral, once per playlist.
    */
   public void initialize() {
      this.updateSongs();
      this.initialized = true;
   }

   public boolean isCollaborative() {
      return "collaborative".equals(this.listType);
   }

   public boolean isSingle() {
      return this.getSongCount() == 1;
   }

   /**
    * Charts, special lists and mixes are the service's own, so no owner is named.
    */
   public boolean hidesOwner() {
      return this.isChart() || this.isSpecialList() || this.isMix();
   }

   public boolean isMix() {
      return this.type == 6;
   }

   public Playlist() {
   }

   public Playlist(String playlistId, String title, String imageUrl, String permaUrl, int songCount, int followerCount, int type, int fanCount) {
      this.playlistId = playlistId;
      this.title = title;
      this.imageUrl = imageUrl;
      this.permaUrl = permaUrl;
      this.songCount = songCount;
      this.followerCount = followerCount;
      this.type = type;
      this.fanCount = fanCount;
      this.updateSongs();
   }

   public Playlist(String playlistId, String title, String imageUrl, String permaUrl, String language, String year, int playCount, boolean explicit, int listCount, List songs, String listType, String userId, Owner owner, boolean followed, int followerCount, boolean starred, String contentIds, int songCount, boolean shareable, String lastUpdated, int type, int fanCount, String description, String alternateOwner) {
      this.playlistId = playlistId;
      this.title = title;
      this.imageUrl = imageUrl;
      this.permaUrl = permaUrl;
      this.language = language;
      this.year = year;
      this.playCount = playCount;
      this.explicit = explicit;
      this.listCount = listCount;
      // The raw list is stored as given, then updateSongs tags it.
      this.songs = songs;
      this.listType = listType;
      this.userId = userId;
      this.owner = owner;
      this.songCount = songCount;
      this.followed = followed;
      this.followerCount = followerCount;
      this.starred = starred;
      this.contentIds = contentIds;
      this.shareable = shareable;
      this.lastUpdated = lastUpdated;
      this.type = type;
      this.fanCount = fanCount;
      this.description = description;
      this.alternateOwner = alternateOwner;
      this.updateSongs();
   }

   /**
    * Retags every song with the current referral and source view, so it must run again after
    * songs, title, type or channelId change.
    */
   public void updateSongs() {
      if (this.songs == null) {
         return;
      }

      String source = this.isChart() ? "chart" : "playlist";
      if (this.isMix()) {
         source = "mix";
      }

      for (int i = 0; i < this.songs.size(); ++i) {
         String referralId = this.channelId.isEmpty() ? this.playlistId : this.playlistId + ";chid:" + this.channelId;
         this.songs.get(i).setReferral(source, StringUtils2.stripHtml(this.title), referralId);
         Media song = this.songs.get(i);
         int sdkVersion = SaavnUtils.sdkVersion;
         song.setSourceView(source);
      }
   }

   @Override
   public int describeContents() {
      return 0;
   }

   /**
    * Only id, title, image URL, link URL and each song's info JSON are written; CREATOR rebuilds
    * every other field with defaults.
    */
   @Override
   public void writeToParcel(Parcel parcel, int flags) {
      String[] values = new String[5];
      values[0] = this.playlistId;
      values[1] = this.title;
      values[2] = this.imageUrl;
      values[3] = this.permaUrl;
      JSONArray songsJson = new JSONArray();

      for (Media song : this.songs) {
         songsJson.put(song.info);
      }

      values[4] = songsJson.toString();
      parcel.writeStringArray(values);
   }

   public static final Creator CREATOR = new Creator() {
      @Override
      public Object createFromParcel(Parcel parcel) {
         String[] values = new String[5];
         // Reads back the same five-slot array in the order writeToParcel wrote it.
         parcel.readStringArray(values);
         String playlistId = values[0];
         String title = values[1];
         String imageUrl = values[2];
         String permaUrl = values[3];
         String songsJson = values[4];
         // A bad JSON string leaves songs null; a failure partway through keeps the songs parsed
         // so far.
         ArrayList<Media> songs = null;

         try {
            JSONArray array = new JSONArray(songsJson);
            songs = new ArrayList<>();
            for (int i = 0; i < array.length(); ++i) {
               JSONObject item = array.getJSONObject(i);
               songs.add(new Media(item.toString()));
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }

         // Restored with type 2 and zero counts, so getSongCount is 0 and isFullyLoaded is true
         // whenever songs are non-null.
         Playlist playlist = new Playlist(playlistId, title, imageUrl, permaUrl, 0, 0, 2, 0);
         playlist.songs = songs;
         playlist.updateSongs();
         return playlist;
      }

      @Override
      public Object[] newArray(int size) {
         return new Playlist[size];
      }
   };

   /**
    * Loads songs in the background and then acts on them. onPreExecute compares actionType
    * directly, while onPostExecute switches on BitUtils.ordinalOf(actionType).
    */
   public class PlaylistActionTask extends AsyncTask<Void, Void, List<Media>> {
      public Context context;
      public int actionType;

      private void dismissLoadingDialog() {
         Activity activity = SaavnActivity.currentActivity;
         if (activity instanceof SaavnActivity) {
            ((SaavnActivity) activity).loadingDialog.dismiss();
         }
      }

      public PlaylistActionTask(Context context, int actionType) {
         this.context = context;
         this.actionType = actionType;
      }

      @Override
      @SuppressWarnings("unchecked")
      public List<Media> doInBackground(Void... params) {
         List<Media> result;
         // Special lists reuse a clone of the songs already held and fetch by contentIds only when
         // none are held.
         if (Playlist.this.isSpecialList()) {
            // ensureSongs never returns null, and calling it stores an empty list when songs was
            // null.
            if (Playlist.this.ensureSongs() != null && Playlist.this.ensureSongs().size() > 0) {
               result = (List<Media>) ((ArrayList<Media>) Playlist.this.ensureSongs()).clone();
            } else {
               result = ApiClient.getSongsByIds(this.context, Playlist.this.contentIds);
            }
         } else {
            int bitrate = SaavnUtils.getNetworkBitrate(this.context);
            // Assumes loadSongs returns an ArrayList; a null result stays null.
            List<Media> loaded = Playlist.this.loadSongs(this.context, 1, bitrate);
            result = loaded == null ? null : (List<Media>) ((ArrayList<Media>) loaded).clone();
         }

         // The result replaces songs, so a failed fetch leaves songs null.
         Playlist.this.songs = result;
         if (result != null && result.size() > 0) {
            Iterator<Media> iterator = result.iterator();
            while (iterator.hasNext()) {
               // Each song is pointed back at this playlist.
               iterator.next().contentItem = Playlist.this;
            }
         } else {
            // An empty list is turned into null so that onPostExecute takes the failure path.
            result = null;
         }

         return result;
      }

      @Override
      public void onPostExecute(List<Media> result) {
         super.onPostExecute(result);
         if (result == null) {
            // Only action 4 showed the loading dialog in onPreExecute, so only it needs dismissing
            // here.
            if (this.actionType == 4) {
               this.dismissLoadingDialog();
            }
            return;
         }

         Fragment fragment = SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity);
         switch (BitUtils.ordinalOf(this.actionType)) {
         case 0:
            (new SaavnActionExecutor((AnalyticsEvent) null)).playTracks(new ArrayList<>(Playlist.this.getSongsOrEmpty()), this.context, true, false, null);
            Playlist.this.performAction(PlaylistUpdater.PlaylistAction.PLAY);
            if (fragment instanceof PlaylistsFragment) {
               if (((PlaylistsFragment) fragment).isBrandChannel()) {
               }

               // channelId is set directly, so the songs are not retagged the way setChannelId
               // would retag them.
               Playlist.this.channelId = PlaylistsFragment.channelInfo.channelId;
               StatsTracker.sendEvent(this.context, "android:channels_all_playlist:playlist_option:play_all:click;", null,
                       StringBuilderUtil.create(";p:").append(Playlist.this.playlistId).append(";chid:").append(PlaylistsFragment.channelInfo.channelId).toString());
            }
            break;
         case 1:
            // The toast shows the expected count when it is known and falls back to the loaded
            // size.
            if (Playlist.this.getSongCount() > 0) {
               SaavnUtils.showToast("", StringBuilderUtil.create("+").append(Playlist.this.getSongCount()).toString(), 0, SaavnUtils.toastDuration);
            } else if (Playlist.this.songs.size() > 0) {
               SaavnUtils.showToast("", StringBuilderUtil.create("+").append(Playlist.this.songs.size()).toString(), 0, SaavnUtils.toastDuration);
            }

            AnalyticsEvent queueEvent = ComponentFactory.create("Add to Queue", "add_to_queue", "button", "", null);
            queueEvent.priority = 5;
            (new SaavnActionExecutor(queueEvent)).enqueueTracks(result, this.context, false);
            Playlist.this.performAction(PlaylistUpdater.PlaylistAction.ADD_TO_QUEUE);
            break;
         case 2:
            Playlist.this.performAction(PlaylistUpdater.PlaylistAction.ADD_TO_QUEUE);
            break;
         case 3:
            // Opens screen 1 with the song ids only when every song is held; otherwise the dialog
            // closes and a full load is requested.
            if (Playlist.this.isFullyLoaded()) {
               Bundle bundle = new Bundle();
               String[] songIds = new String[result.size()];

               for (int i = 0; i < result.size(); ++i) {
                  songIds[i] = result.get(i).getId2();
               }

               bundle.putStringArray("pids", songIds);
               bundle.putString("playlist", Playlist.this.playlistId);
               bundle.putString("playlist_name_key", StringUtils2.stripHtml(Playlist.this.title));
               Activity activity = SaavnActivity.currentActivity;
               if (activity instanceof SaavnActivity) {
                  ((SaavnActivity) activity).loadingDialog.dismiss();
               }

               Context context = this.context;
               if (context instanceof SaavnActivity) {
                  ((SaavnActivity) context).openScreen(1, bundle);
               }
            } else {
               this.dismissLoadingDialog();
               Playlist.this.performAction(PlaylistUpdater.PlaylistAction.ADD_TO_PLAYLIST);
            }
            break;
         case 4:
            Context appContext = JioSaavnSdk.getNonUiAppContext();
            DownloadTracker tracker;
            // The download manager is set up and the tracker is read under the OfflineUtil class
            // lock.
            synchronized (OfflineUtil.class) {
               OfflineUtil.initDownloadManager(appContext);
               tracker = OfflineUtil.downloadTracker;
            }

            // removeDownloadedIds receives the result list before each song is handed to
            // SongDownloader.
            tracker.removeDownloadedIds(result);
            for (Media song : result) {
               SongDownloader.downloadSong(song);
            }

            Playlist.this.performAction(PlaylistUpdater.PlaylistAction.DOWNLOAD);
            break;
         case 6:
            AnalyticsEvent playNextEvent = new AnalyticsEvent();
            playNextEvent.setEntity("Play Next", StringUtils2.toSlug("Play Next"), "button", "", null);
            playNextEvent.priority = 5;
            (new SaavnActionExecutor(playNextEvent)).enqueueTracks(result, this.context, true);
            Playlist.this.performAction(PlaylistUpdater.PlaylistAction.PLAY_NEXT);
            break;
         default:
            break;
         }
      }

      @Override
      public void onPreExecute() {
         super.onPreExecute();
         int type = this.actionType;
         // Shows the loading dialog that onPostExecute dismisses on failure or in the
         // screen-opening case.
         if (type == 4) {
            if (SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity) instanceof PlaylistsFragment) {
               SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity);
               StatsTracker.sendEvent(this.context, "android:channels_all_playlist:playlist_option:add_to_playlist:click;", null,
                       StringBuilderUtil.create(";p:").append(Playlist.this.playlistId).append(";chid:").append(PlaylistsFragment.channelInfo.channelId).toString());
               if (Playlist.this.songs == null || Playlist.this.dirty || Playlist.this.songs.size() == 0) {
                  SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.songsLoadingMessage), 0, SaavnUtils.toastDuration);
               }
            }

            Activity activity = SaavnActivity.currentActivity;
            if (activity instanceof SaavnActivity) {
               ((SaavnActivity) activity).showLoadingDialog(SaavnUtils.getStringResource(R.string.progressMessage));
            }
         } else if (type == 1) {
            // The loading toast appears only when the network is up and songs still need fetching.
            if (SaavnUtils.isNetworkAvailable() && (Playlist.this.songs == null || Playlist.this.dirty || Playlist.this.songs.size() == 0)) {
               if (Playlist.this.isSpecialList()) {
                  SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.listLoadingMessage), 0, SaavnUtils.toastDuration);
               } else {
                  String message = JioSaavnSdk.getLocalizedContext().getString(R.string.playlistLoadingFormat, StringUtils2.stripHtml(Playlist.this.title));
                  SaavnUtils.showToast("", message, 0, SaavnUtils.toastDuration);
               }
            }
         } else if (BitUtils.isSame(type, 2) || BitUtils.isSame(this.actionType, 7)) {
            int sdkVersion = SaavnUtils.sdkVersion;
         }
      }
   }

   /**
    * Loads page 1 in the background, asks PlaylistUpdater for the remainder when the list is
    * short, and plays the songs on the UI thread.
    */
   public class PlayTask extends AsyncTask<Void, Void, List<Media>> {
      public Context context;

      public PlayTask(Context context, boolean startPlayback) {
         this.context = context;
      }

      @Override
      @SuppressWarnings("unchecked")
      public List<Media> doInBackground(Void... params) {
         int bitrate = SaavnUtils.getNetworkBitrate(JioSaavnSdk.getNonUiAppContext());
         List<Media> loadedSongs = Playlist.this.loadSongs(JioSaavnSdk.getNonUiAppContext(), 1, bitrate);
         // songs becomes a clone of the list loadSongs returned, which loadSongs had itself stored
         // in songs.
         Playlist.this.songs = loadedSongs == null ? null : (List<Media>) ((ArrayList<Media>) loadedSongs).clone();
         if (!Playlist.this.isFullyLoaded()) {
            int loadBitrate = SaavnUtils.getNetworkBitrate(JioSaavnSdk.getNonUiAppContext());
            PlaylistUpdater.getInstance(JioSaavnSdk.getNonUiAppContext()).requestPlaylistLoad(Playlist.this, PlaylistUpdater.PlaylistAction.PLAY, 1, loadBitrate);
         }

         List<Media> result;
         if (Playlist.this.songs != null && Playlist.this.songs.size() > 0) {
            Iterator<Media> iterator = Playlist.this.songs.iterator();

            while (iterator.hasNext()) {
               iterator.next().contentItem = Playlist.this;
            }

            result = Playlist.this.songs;
         } else {
            result = null;
         }

         return result;
      }

      @Override
      public void onPostExecute(List<Media> result) {
         super.onPostExecute(result);
         // Only a non-empty result is played; both branches build the same executor.
         if (result != null && result.size() != 0) {
            int sdkVersion = SaavnUtils.sdkVersion;
            SaavnActionExecutor executor;
            if (Playlist.this.isSpecialList()) {
               executor = new SaavnActionExecutor((AnalyticsEvent) null);
            } else {
               executor = new SaavnActionExecutor((AnalyticsEvent) null);
            }

            executor.playTracks(result, this.context, true, false, null);
         }
      }

      @Override
      public void onPreExecute() {
         super.onPreExecute();
      }
   }
}
