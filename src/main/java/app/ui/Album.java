/*
 * Holds one album's metadata and an optional track list, and serves them through the MediaEntity
 * accessors. loadAndPlay runs the inner AlbumLoadTask, which reads and writes this album's songs
 * and loadState. The task fetches tracks from "content.getAlbumDetails" when needed and tags each
 * with the album as referral. It then passes a copy of the list to onPostExecute, which plays,
 * downloads, opens a fragment, inserts after the current queue entry or enqueues, depending on the
 * action. Equality and hashing use listId alone.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class Album implements MediaEntity {
    public String sourceTag;
    public boolean hidden;
    public boolean fromCache;
    /**
     * Starts as an empty JSONObject; getSubtitle reads artist names from it when displayName is
     * blank.
     */
    public JSONObject extras;
    /**
     * Starts at 1. A value of 2 makes the load task fetch again even when tracks exist, and a
     * successful parse then moves it to 3, so later runs reuse the list.
     */
    public int loadState;
    public String imageUrl;
    public String listId;
    public String permaUrl;
    public List<Media> songs;
    public int trackCount;
    public String albumName;
    public String year;
    public String language;
    public String primaryArtist;
    public String releaseDate;
    public String displayName;
    public String extraInfo = "";
    public boolean promoted;
    public boolean featured;

    /**
     * Each other constructor calls this first, so primaryArtist, sourceTag and displayName start
     * as empty strings rather than null, and songs starts as null until set or fetched.
     */
    public Album() {
        albumName = null;
        imageUrl = null;
        listId = null;
        year = null;
        permaUrl = null;
        songs = null;
        trackCount = 0;
        hidden = false;
        extras = new JSONObject();
        releaseDate = null;
        language = null;
        loadState = 1;
        primaryArtist = "";
        fromCache = false;
        sourceTag = "";
        displayName = "";
    }

    /**
     * Leaves songs null, so tagSongs returns at once and the first load task run fetches the
     * tracks.
     */
    public Album(String album_listId, String album_albumName,
                 String album_imageUrl, String album_releaseDate, String album_language,
                 String album_artist) {
        this();
        listId = album_listId;
        albumName = album_albumName;
        imageUrl = album_imageUrl;
        this.releaseDate = album_releaseDate;
        this.language = album_language;
        primaryArtist = album_artist;
        tagSongs();
    }

    /**
     * Keeps the given song list by reference and tags every entry in it with this album's
     * referral; the given extras replaces the default empty object.
     */
    public Album(String album_listid, String album_albumname, String permaURL,
                 String imageUrl, String language, String year, int count, boolean hidden,
                 int isCollaborative, String includesArtwork, List<Media> songs,
                 int trackCount, String releaseDate, JSONObject extras, String extraInfo) {
        this();
        this.listId = album_listid;
        this.albumName = album_albumname;
        this.permaUrl = permaURL;
        this.imageUrl = imageUrl;
        this.language = language;
        this.year = year;
        this.hidden = hidden;
        this.songs = songs;
        this.trackCount = trackCount;
        this.releaseDate = releaseDate;
        this.extras = extras;
        this.extraInfo = extraInfo;
        tagSongs();
    }

    @Override
    public String getType() {
        return "album";
    }

    @Override
    public String getTitle() {
        return getTrimmedImageUrl();
    }

    /**
     * A null imageUrl gives "" rather than null; otherwise the value is returned with surrounding
     * whitespace trimmed.
     */
    public String getTrimmedImageUrl() {
        if (imageUrl == null) return "";
        return imageUrl.trim();
    }

    @Override
    public String getArtUrl() {
        return permaUrl;
    }

    @Override
    public String getSubtitle() {
        // Prefers displayName; when it is blank, falls back to the artist names derived from
        // extras. HTML is stripped in both cases.
        return StringUtils2.isNotBlank(displayName) ?
                StringUtils2.stripHtml(displayName) :
                StringUtils2.stripHtml(SaavnUtils.getArtistNames(extras, true));
    }

    @Override
    public String getLink() {
        return StringUtils2.stripHtml(albumName);
    }

    @Override
    public HashMap<String, String> getExtras() {
        // Returns a new empty map on every call, so changes made by the caller are not kept.
        return new HashMap<String, String>();
    }

    @Override
    public List<Media> getTracks() {
        return songs;
    }

    @Override
    public String getId() {
        return listId;
    }

    /**
     * action selects both the preparation in onPreExecute and the branch taken in onPostExecute.
     */
    public void loadAndPlay(Context context, int action) {
        new AlbumLoadTask(context, action).execute();
    }

    /**
     * Marks each track as coming from this album, using the name without HTML and listId; a null
     * list is skipped.
     */
    public void tagSongs() {
        if (songs == null)
            return;
        for (int i = 0; i < songs.size(); i++) {
            songs.get(i).setReferral("album",
                    StringUtils2.stripHtml(albumName), listId);
            songs.get(i).setSourceView("test-sample");
        }
    }

    /**
     * Never returns null; the new empty list is not stored back into songs.
     */
    public List<Media> getSongsOrEmpty() {
        if (songs == null)
            return new ArrayList<>();
        return songs;
    }

    @Override
    public String toString() {
        return "Album{" +
                "_albumname='" + albumName + '\'' +
                ", _image_url='" + imageUrl + '\'' +
                ", _listid='" + listId + '\'' +
                ", _year='" + year + '\'' +
                ", _permaURL='" + permaUrl + '\'' +
                ", songs=" + songs +
                ", _releaseDate='" + releaseDate + '\'' +
                ", _language='" + language + '\'' +
                ", _primaryArtist='" + primaryArtist + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Album)) return false;

        Album album = (Album) o;

        // Two albums with the same listId are equal whatever their other fields hold, and two null
        // ids also count as equal.
        return listId != null ? listId.equals(album.listId) : album.listId == null;

    }

    @Override
    public int hashCode() {
        // Returns 0 for a null listId, which keeps hashCode consistent with equals.
        return listId != null ? listId.hashCode() : 0;
    }

    /**
     * An inner, non-static class, so it reads and writes the enclosing album's songs and
     * loadState. Per AsyncTask, onPreExecute and onPostExecute run on the UI thread and
     * doInBackground runs on a worker thread.
     */
    public class AlbumLoadTask extends AsyncTask<Void, Void, Object> {

        public Context context;
        public int action = 0;
        /**
         * Set when a lone track is extended with recommended songs in doInBackground.
         */
        public boolean queuedSingle = false;

        public AlbumLoadTask(Context context, int action) {
            super();
            this.context = context;
            this.action = action;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Only action 4 shows a progress loader here; the else branch at the end of
            // onPostExecute dismisses it when no tracks come back.
            if (action == 4) {
                SaavnUtils.isLoggedIn();
                if (SaavnActivity.currentActivity instanceof SaavnActivity) {
                    ((SaavnActivity) SaavnActivity.currentActivity).showProgress(
                            SaavnUtils.getStringResource(R.string.playlist_loading));
                }
            } else if (BitUtils.same(action, 2)
            || BitUtils.same(action, 7)) {
                // nothing to prepare for these actions
            }
        }


        @Override
        public Object doInBackground(Void... params) {
            List<Media> finalSongs;
            // Fetches only when there are no tracks or a refetch was requested through loadState
            // 2; otherwise the tracks already held are reused.
            if (songs == null || songs.size() == 0 || loadState == 2) {
                List<Media> loaded = new ArrayList<>();
                HashMap<String, String> query = MapUtils2.of("__call", "content.getAlbumDetails", "albumid", listId);
                try {
                    JSONObject response = new JSONObject(ApiClient.fetchApiString(context, query));
                    // A response without a "list" array leaves loaded empty, so songs becomes an
                    // empty list rather than null.
                    if (response.optJSONArray("list") != null) {
                        loaded = SaavnUtils.parseMediaList(response.optJSONArray("list"));
                    }
                    songs = loaded;
                    if (loadState == 2)
                        loadState = 3;
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Fetched tracks are new objects, so they are tagged again here just as tagSongs
                // does.
                if (songs != null) {
                    for (int i = 0; i < songs.size(); i++) {
                        songs.get(i).setReferral("album",
                                StringUtils2.stripHtml(albumName), listId);
                        songs.get(i).setSourceView("test-sample");
                    }
                }
            }
            // ArrayList.clone makes a shallow copy: the list returned is separate from the songs
            // field, but the Media objects are shared. songs must be an ArrayList for this cast.
            finalSongs = songs == null ? null : (ArrayList<Media>) ((ArrayList<Media>) songs)
                    .clone();
            if (finalSongs != null && finalSongs.size() > 0) {
                // Example: with action 1 and an album of one track T, the result becomes [T, r1,
                // r2, ...], where the r entries are songs recommended for T's id.
                if (action == 1
                        && finalSongs.size() == 1) {
                    List<Media> x = ApiClient.getRecommendedSongs(context,
                            finalSongs.get(0).getId2());
                    x.add(0, finalSongs.get(0));
                    finalSongs = x;
                    queuedSingle = true;
                }
            } else {
                // An empty result becomes null, so onPostExecute only dismisses any loader.
                finalSongs = null;
            }
            return finalSongs;
        }

        @Override
        public void onPostExecute(Object input) {
            // This local list shadows the songs field and holds the copy returned by
            // doInBackground.
            List<Media> songs = (List<Media>) input;
            super.onPostExecute(songs);
            if (songs != null) {
                // Case 1 uses this default event; the other cases replace it or build their own
                // executor.
                AnalyticsEvent playCustomEvent = new AnalyticsEvent();
                switch (BitUtils.ordinal(action)) {

                    case 0:
                        playCustomEvent = ComponentFactory.create("Play All", "play_all", "button", "", null);
                        playCustomEvent.priority = 5;
                        SaavnActionExecutor songTapActionExecutor1 = queuedSingle ? new SaavnActionExecutor(playCustomEvent) : new SaavnActionExecutor(playCustomEvent);
                        songTapActionExecutor1.playTracks(songs, context, true, false, null);
                        break;
                    case 4:
                        Context appContext = JioSaavnSdk.getNonUiAppContext();
                        DownloadTracker downloadTracker;
                        // The download manager is initialized and the tracker is read under a lock
                        // on OfflineUtil.class, so concurrent callers see one initialized tracker.
                        synchronized (OfflineUtil.class) {
                            OfflineUtil.initDownloadManager(appContext);
                            downloadTracker = OfflineUtil.downloadTracker;
                        }

                        // The tracker is handed the list before the loop, and downloadSong is then
                        // called for each track in it.
                        downloadTracker.removeDownloadedIds(songs);
                        for (Media track : songs) {
                            SongDownloader.downloadSong(track);
                        }

                        break;
                    case 3:


                        // Builds the arguments for openFragment: "pids" gets each track's getId2
                        // in order, together with the album id and its name without HTML. The
                        // task's context must be a SaavnActivity for the cast that follows.
                        Bundle b1 = new Bundle();
                        String[] pids1 = new String[songs.size()];
                        for (int i = 0; i < songs.size(); i++) {
                            pids1[i] = songs.get(i).getId2();
                        }
                        b1.putStringArray("pids", pids1);
                        b1.putString("album", listId);
                        b1.putString("playlist_name_key", StringUtils2.stripHtml(albumName));
                        if (SaavnActivity.currentActivity instanceof SaavnActivity) {
                            ((SaavnActivity) SaavnActivity.currentActivity).loader.dismiss();
                        }
                        ((SaavnActivity) context).openFragment(1,
                                b1);
                        break;
                    case 6:
                        playCustomEvent = new AnalyticsEvent();
                        playCustomEvent.setEntity("Play Next", StringUtils2.toSlug("Play Next"), "button", "", null);
                        playCustomEvent.priority = 5;
                        SaavnActionExecutor songTapActionExecutor2 = new SaavnActionExecutor(playCustomEvent);
                        if (!songs.isEmpty()) {
                            AnalyticsEvent lastSource = SaavnActionHelper.getLastSource();
                            AnalyticsEvent currentSource = SaavnActionHelper.getCurrentSource();
                            AnalyticsEvent pendingSource = SaavnActionHelper.getPendingSource();
                            // Each non-null source is copied onto every non-null track, and null
                            // sources leave the track fields as they were.
                            if (lastSource != null)
                                for (Media song : songs) {
                                    if (song != null) {
                                        song.tuneList = lastSource;
                                    }
                                }
                            if (currentSource != null)
                                for (Media song : songs) {
                                    if (song != null) {
                                        song.analyticsEvent = currentSource;
                                    }
                                }
                            if (pendingSource != null)
                                for (Media song : songs) {
                                    if (song != null) {
                                        song.pageEvent = pendingSource;
                                    }
                                }
                            JioSaavnSdk.prepare();
                            // The toast text is "+" and the count, so three tracks show "+3".
                            SaavnUtils.showToast("", "+" + songs.size(), 0, SaavnUtils.toastDuration);
                            PlayerQueue playerQueue = PlayerQueue.getInstance();
                            if (!songs.isEmpty()) {
                                // currentIndex is read before the clamp below, so an index of -1
                                // inserts at position 0, while an index of 2 inserts at 3, right
                                // after the current song.
                                int currentIndex = playerQueue.currentIndex;
                                boolean refresh = playerQueue.isPlaying();
                                // The write lock guards the queue while it is changed, and each
                                // branch below releases it itself.
                                playerQueue.songsLock.writeLock().lock();
                                if (playerQueue.songs == null) {
                                    // no queue yet: hand the songs straight to the player
                                    AppPlayerController player = AppPlayerController.getInstance();
                                    JioSaavnSdk.getNonUiAppContext();
                                    player.playList(JioSaavnSdk.getNonUiAppContext(), songs, null, true, null);
                                    playerQueue.songsLock.writeLock().unlock();
                                } else {
                                    if (playerQueue.currentIndex < 0) {
                                        playerQueue.currentIndex = 0;
                                    }
                                    // insert right after the current song
                                    try {
                                        playerQueue.songs.addAll(currentIndex + 1, songs);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    new Thread(new BackgroundTaskRunner(playerQueue)).start();
                                    playerQueue.songsLock.writeLock().unlock();
                                    // The player is refreshed only if it was playing before the
                                    // insert.
                                    if (refresh) {
                                        AppPlayerController.getInstance().refresh(true);
                                    }
                                    // Listeners are notified from the main looper, whatever thread
                                    // is running this code.
                                    new Handler(Looper.getMainLooper()).post(new NotifyListenersTask(playerQueue));
                                }
                            }
                        }
                        break;
                    case 1:
                        // Adds the tracks to the end of the queue through the executor, using the
                        // default event created before the switch.
                        playCustomEvent.setEntity("Add to Queue", "add_to_queue", "button", "", null);
                        playCustomEvent.priority = 5;
                        SaavnActionExecutor saavnActionExecutor = new SaavnActionExecutor(playCustomEvent);
                        saavnActionExecutor.enqueueTracks(songs, context, true);
                        break;
                }
            } else if (action == 4 && SaavnActivity.currentActivity instanceof SaavnActivity) {
                ((SaavnActivity) SaavnActivity.currentActivity).loader.dismiss();
            }
        }

    }
}
