/*
 * Holds the signed-in user's session in a lazily created singleton. It loads library playlist ids
 * from the local database, caches profile fields in a static map and answers profile queries. It
 * also follows or unfollows entities on the server and in the local library store. Construction
 * starts a background HandlerThread and a separate thread that runs syncLibrary. When the user is
 * logged in, syncLibrary ends with refreshUserData, which fetches the library, refills userInfo
 * and posts a LibrarySyncRunnable to the handler.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;

public class UserSessionManager {


    /**
     * Static and volatile, so every thread sees the latest value. syncLibrary sets it to true on
     * entry and to the login state when it finishes.
     */
    public static volatile boolean enabled;
    public static UserSessionManager instance;
    public static boolean saavnReadRegOnly;
    public Context context;
    public MyLibraryManager libraryStore;
    /**
     * Static map of profile fields, filled by saveUserInfo and read by getMetaValue. Each
     * constructor call replaces it with an empty map.
     */
    public static HashMap<String, String> userInfo;
    /**
     * Static; handler runs on this thread's looper, and refreshUserData posts library syncing
     * there.
     */
    public static HandlerThread backgroundThread;
    /**
     * Guards syncLibrary against overlapping runs. It is set on entry and cleared in the finally
     * block and again at the end.
     */
    public volatile boolean syncing = false;
    public Handler handler;
    /**
     * Holds the entity most recently passed to applyFollowChange that passed validation.
     */
    public MediaEntity currentEntity;

    /**
     * Creates the instance on first use with the non-UI application context. Because the
     * constructor starts the sync thread, the first call also triggers a library sync.
     */
    public static UserSessionManager getInstance() {

        if (instance == null) {
            instance = new UserSessionManager(JioSaavnSdk.getNonUiAppContext());

        }
         return instance;

    }

    public void setEnabled(final boolean b) {
        enabled = b;
    }

    /**
     * libraryStore and handler are assigned before the sync thread starts, because syncLibrary
     * reads libraryStore and refreshUserData posts to handler.
     */
    public UserSessionManager(Context context) {

        this.context = context;
        setEnabled(true);
        libraryStore = MyLibraryManager.getInstance(context);
        userInfo = new HashMap<>();
        backgroundThread = new HandlerThread("DRM BG Player Thread");
        backgroundThread.start();
        handler = new Handler(backgroundThread.getLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                syncLibrary();
            }
        }).start();

    }

    /**
     * Reads every playlist row of the Mylibsongs table in pages ordered by id and registers each
     * id with the library store. It then sets the enabled flag from the login state and, when
     * logged in, refreshes user data. The early return on syncing makes a second concurrent call a
     * no-op.
     */
    public void syncLibrary() {


        getInstance().setEnabled(true);
        if (syncing) return;
        else syncing = true;

        MyLibraryManager store = libraryStore;
        // sourceById is replaced with an empty map before reading, so earlier entries are dropped.
        store.sourceById = new HashMap<>();
        try {
            // The read lock is held for the whole paged scan and released in the finally block.
            store.dbLock.readLock().lock();
            // lastId holds the largest id read so far and is bound into "id > ?", so each page
            // starts right after the previous one.
            String lastId = "";
            int round = 0;
            // reads the playlist ids page by page, ordered by id
            while (true) {
                round++;
                DebugLog2.info("MyLibraryManager", "updating ids : " + round);
                SQLiteDatabase database = store.dbHelper.getReadableDatabase();
                String sql = "select id , type, album_id, explicit_added from Mylibsongs where (type = 'playlist') and id>? order by id, type limit 500";
                DebugLog2.info("MyLibraryManager", "sql ids statement : " + sql);
                Cursor cursor = database.rawQuery(sql, new String[]{lastId});
                cursor.moveToFirst();
                DebugLog2.info("MyLibraryManager", "count : " + cursor.getCount());
                while (!cursor.isAfterLast()) {
                    lastId = cursor.getString(cursor.getColumnIndex("id"));
                    String type = cursor.getString(cursor.getColumnIndex("type"));
                    cursor.getString(cursor.getColumnIndex("album_id"));
                    SaavnUtils.parseBooleanFlag(cursor.getString(cursor.getColumnIndex("explicit_added")));
                    store.updatePlaylistId(type, lastId, true);
                    cursor.moveToNext();
                }
                // The scan stops when a page returns fewer than 100 rows. With the 500-row limit,
                // a page of 300 rows runs another query after its last id, while a page of 40 rows
                // ends the scan.
                if (cursor.getCount() < 100) {
                    cursor.close();
                    break;
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Any exception from the cursor or database is printed and ends the scan early; the
            // finally block still runs.
            e.printStackTrace();
        } finally {
            // The finally block clears syncing, releases the lock, then sets enabled from the
            // login check. refreshUserData therefore runs only after the lock is released.
            getInstance().syncing = false;
            store.dbLock.readLock().unlock();
            if (!SaavnUtils.isLoggedIn()) {
                getInstance().setEnabled(false);

            } else {
                getInstance().setEnabled(true);
                getInstance().refreshUserData();
            }
        }

        try {
            Activity activity = SaavnActivity.D;
            if (activity != null) {
                androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.WRITE_EXTERNAL_STORAGE");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        syncing = false;


    }

    /**
     * Sends a playlist_update context event labelled "id-<id>-c-<count>"; for example, id 42 with
     * 7 followers gives "id-42-c-7". It then runs a ContentUpdateRunnable on a new thread, so the
     * caller does not wait for it.
     */
    public void notifyPlaylistUpdate(String play_list_id, String session_key, int follow_count, String status, String play_list_name, String last_modified_time_stamp) {
        StatsTracker.sendContextEvent("android:success;", "playlist_update", "id-" + play_list_id + "-c-" + follow_count, "");
        new Thread(new ContentUpdateRunnable(this, play_list_id, last_modified_time_stamp, session_key, follow_count, status, play_list_name)).start();
    }


    /**
     * Looks up one profile value by a "meta_type_" key. If userInfo is empty, it first loads the
     * stored user meta without starting a library save. Unknown keys return "".
     */
    public String getMetaValue(Context context, String str) {
        if (userInfo == null || userInfo.size() == 0) {
            JSONObject userMeta = ApiClient.loadUserMeta(context);
            if (userMeta != null) {
                saveUserInfo(userMeta, context, false);
            }
        }
        // For "meta_type_uid" the cached uid wins. Otherwise ApiClient.userState's uid is used,
        // and the result is "" when neither holds a non-empty value.
        if (str.equals("meta_type_uid")) {
            String valueOf;
            if (!(userInfo.get("uid") == null || userInfo.get("uid").equals(""))) {

                valueOf = userInfo.get("uid");
            } else if (ApiClient.userState == null || ApiClient.userState.get("uid") == null || ApiClient.userState.get("uid").isEmpty()) {
                valueOf = "";
            } else {

                valueOf = ApiClient.userState.get("uid");
            }
            return valueOf;
        } else if (str.startsWith("meta_type_")) {
            switch (str) {
                // The following, follower and image cases return the cached string directly, which
                // is null when userInfo lacks the key.
                case "meta_type_following_count":
                    return userInfo.get("following_count");
                // The playlist count comes from the library manager's playlistIds set, not from
                // userInfo, and is "0" when the set is null.
                case "meta_type_playlist_number": {
                    Set playListIds = MyLibraryManager.getInstance(context).playlistIds;
                    return "" + (playListIds != null ? playListIds.size() : 0);
                }

                case "meta_type_follower_count":
                    return userInfo.get("follower_count");
                case "meta_type_image":
                    return userInfo.get("image");

                // Username fallback order: cached first plus last name, then userState's first
                // plus last name, then userState's username cut at the first "@" (so "abc@x" gives
                // "abc"), then the cached uid as is, and finally "Mystery User".
                case "meta_type_username":
                    if (userInfo.get("firstname") == null || userInfo.get("firstname").equals("")) {
                        if (ApiClient.userState.get("firstname") == null || ApiClient.userState.get("firstname").equals("")) {
                            String str2 = ApiClient.userState.get("username");

                            if (str2 == null || str2.equals("")) {
                                str2 = userInfo.get("uid");
                                if (str2 == null || str2.equals("")) {
                                    return "Mystery User";
                                }
                            } else if (str2.contains("@")) {
                                return str2.substring(0, str2.indexOf('@'));
                            }
                            return str2;
                        }
                        return ConcatUtils.concat(ApiClient.userState.get("firstname"), " ").append(ApiClient.userState.get("lastname")).toString();
                    }
                    return ConcatUtils.concat(userInfo.get("firstname"), " ").append(userInfo.get("lastname")).toString();
                default:
                    return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Loads all library playlist rows, most recently modified first, and turns each into a
     * SongInfo holding a song-count subtitle, the explicit flag in count and the raw JSON blob in
     * label. It then keeps only rows whose flag is 0 and parses their blobs into Playlist objects,
     * with starred ones placed at the front.
     */
    public List getLibraryPlaylists() {
        ArrayList playListsList = new ArrayList();
        UserSessionManager manager = getInstance();
        DebugLog2.debug("MyLibraryManager", "type:Playlists lastTitle:null limit:-1 searchQuery:null sortBy:Recently Updated");
        // "Playlists" lowercased and stripped of its last character gives "playlist", so the
        // playlist branch below always runs.
        String entityType = "Playlists".toLowerCase();
        entityType = entityType.substring(0, entityType.length() - 1);
        List playlistObjects = null;
        if (entityType.equals("playlist")) {
            MyLibraryManager store = manager.libraryStore;
            ArrayList items = new ArrayList();
            try {
                store.dbLock.readLock().lock();
                SQLiteDatabase database = store.dbHelper.getReadableDatabase();
                // The WHERE clause comes from store.buildQuery for this type. In SQLite, "limit
                // -1" places no upper bound on the rows returned.
                String sql = "select *  from Mylibsongs where " + store.buildQuery(null, entityType, null, false, true)
                        + " order by last_modified_ts DESC limit -1";
                DebugLog2.info("MyLibraryManager", "sql statement : " + sql);
                Cursor cursor = database.rawQuery(sql, null);
                cursor.moveToFirst();
                DebugLog2.info("MyLibraryManager", "count : " + cursor.getCount());
                while (!cursor.isAfterLast()) {
                    String id = cursor.getString(cursor.getColumnIndex("id"));
                    String title = cursor.getString(cursor.getColumnIndex("title"));
                    String songCount = cursor.getString(cursor.getColumnIndex("song_count"));
                    String imageUrl = cursor.getString(cursor.getColumnIndex("image_url"));
                    String blob = cursor.getString(cursor.getColumnIndex("blobinformation"));
                    // A row whose blob is not valid JSON throws here, which ends the loop for all
                    // remaining rows; rows already added are kept.
                    Playlist playlist = ApiClient.parsePlaylist(new JSONObject(blob));
                    int explicit = SaavnUtils.parseBooleanFlag(cursor.getString(cursor.getColumnIndex("explicit_added"))) ? 1 : 0;
                    SongInfo info = new SongInfo("type_playlist", id, title, imageUrl);
                    // The subtitle is formatPluralLabel's label for the parsed song count. If the
                    // playlist does not hide its owner and the owner name is not blank, " · by
                    // <owner>" is appended.
                    String subtitle = StringUtils2.formatPluralLabel("Song", SaavnUtils.parseIntSafe(songCount));
                    if (!playlist.hidesOwner() && StringUtils2.isNotBlank(playlist.getOwnerName())) {
                        subtitle = subtitle + " \u00b7  by " + playlist.getOwnerName();
                    }
                    info.subtitle = subtitle;
                    info.count = explicit;
                    info.label = blob;
                    items.add(info);
                    cursor.moveToNext();
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                store.dbLock.readLock().unlock();
            }
            playlistObjects = items;
        }

        // Only rows with count 0 (explicit_added false) are kept. Starred playlists are inserted
        // at index 0, so starred rows A then B come out as B, A, followed by the unstarred ones in
        // query order.
        for (int i = 0; i < playlistObjects.size(); i++) {
            if (((SongInfo) playlistObjects.get(i)).count == 0) {
                String label = ((SongInfo) playlistObjects.get(i)).label;
                try {
                    Playlist playList = ApiClient.parsePlaylist(new JSONObject(label));
                    if (playList.starred)
                        playListsList.add(0, playList);
                    else playListsList.add(playList);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }
        return playListsList;
    }

    /**
     * Does nothing when logged out. Otherwise it fetches the library and refills userInfo; child
     * is true, so a library save also starts on its own thread. It then posts a
     * LibrarySyncRunnable with the same JSON to the background handler.
     */
    public void refreshUserData() {

        if (!SaavnUtils.isLoggedIn()) return;

        JSONObject library = ApiClient.getLibrary(context, false);
        saveUserInfo(library, context, true);
        handler.post(new LibrarySyncRunnable(this, library));

    }

    /**
     * Clears the shared userInfo map first, so a null userObject leaves it empty. Fields come from
     * a nested "user" object when present, else from userObject itself. Missing strings become ""
     * and missing counts "0" through optString and optInt.
     */
    public final void saveUserInfo(JSONObject userObject, Context context, boolean child) {
        HashMap<String, String> userInfo = UserSessionManager.userInfo;
        userInfo.clear();
        if (userObject == null) return;
        try {
            JSONObject user = userObject.optJSONObject("user");
            if (user == null) user = userObject;
            // With child true, the user object is saved to the library on a new thread.
            // playlist_count is then the length of the top-level "playlist" array, or 0 when
            // absent. With child false it is the user's own playlist_count field.
            if (child) {
                final JSONObject fuserObject = user;
                new Thread(new Runnable() {
                    public void run() {
                        ApiClient.saveMyLibrary(fuserObject, context);
                    }
                }).start();
            }
            userInfo.put("fbid", user.optString("fbid"));
            userInfo.put("firstname", user.optString("firstname"));
            userInfo.put("lastname", user.optString("lastname"));
            userInfo.put("uid", user.optString("uid"));
            userInfo.put("follower_count", Integer.toString(user.optInt("follower_count")));
            userInfo.put("following_count", Integer.toString(user.optInt("following_count")));
            userInfo.put("image", user.optString("image"));


            // sessions on the phone network get no profile image
            String network = UrlBuilder.getCookieValue("network");
            if (network != null && network.equals("phone")) {
                userInfo.put("image", "");
            }
            if (child) {
                JSONArray playlists = userObject.optJSONArray("playlist");
                userInfo.put("playlist_count", Integer.toString((playlists == null) ? 0 : playlists.length()));

            } else userInfo.put("playlist_count", Integer.toString(user.optInt("playlist_count")));


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows or unfollows an entity and returns whether the server step (when userInt is true)
     * and the local library update both succeeded. Invalid input returns false. With userInt false
     * the server step is skipped, and locallyOnly is passed through to storeItem. Playlists branch
     * by kind, since mixes, charts, special lists, one's own and other users' playlists each take
     * a different server call. Every other type goes through updateLibraryItem.
     */
    public boolean applyFollowChange(MediaEntity mediaEntity, boolean locallyOnly, boolean isFollow, boolean userInt) {
        if (checkIsValidUserArgument(mediaEntity, isFollow)) {
            boolean propagated = false;
            currentEntity = mediaEntity;
                 if (!userInt) {
                    propagated = true;

                } else {
                    String entityType = mediaEntity.getType();
                    switch (entityType) {
                        case "playlist":

                            entityType = mediaEntity.getType();

                            Playlist playlistObject = (Playlist) mediaEntity;

                            // Mixes return from inside this branch and never reach the shared
                            // local-store step below. A mix with no songs returns false. Their
                            // store update always passes true as locallyOnly and runs only after
                            // the song update succeeds.
                            if (playlistObject.isMix()) {
                                // following a mix adds its songs to the library
                                if (userInt) {
                                    List<Media> mixsongs = ((Playlist) mediaEntity).ensureSongs();
                                    if (mixsongs == null || mixsongs.isEmpty())  {
                                        return propagated;
                                    }
                                    // Song ids are joined with commas; songs with ids a, b, c give
                                    // "a,b,c". Charts and special lists build their lists the same
                                    // way.
                                    String songIdList = mixsongs.get(0).getId2();
                                    for (int i = 1; i < mixsongs.size(); i++) {
                                       songIdList = ConcatUtils.concat(songIdList, ",").append(mixsongs.get(i).getId2()).toString();
                                    }
                                    propagated = ApiClient.updateLibraryItem(context, "song", songIdList, isFollow);
                                    if(propagated) {
                                        propagated = isFollow ? libraryStore.storeItem(playlistObject, true) : libraryStore.removeFromLibrary(playlistObject);
                                    }
                                }
                                return propagated;
                            } else {
                                // The logged-in uid from getMetaValue is compared with the
                                // playlist's userId to decide whether the playlist is the user's
                                // own.
                                String loggedUserId = getMetaValue(context, "meta_type_uid");
                                String ownerId = playlistObject.userId;
                                boolean isChart = playlistObject.isChart();
                                if (isFollow) {

                                    // For one's own playlist, a chart adds its songs to the
                                    // library and counts as success when it has none. Any other
                                    // own playlist needs no server call.
                                    if (loggedUserId.equals(ownerId)) {
                                        if (isChart) {
                                            List<Media> chartSongs = ((Playlist) mediaEntity).ensureSongs();
                                            if (chartSongs == null || chartSongs.isEmpty()) {
                                                propagated = true;
                                            } else {
                                                String songIdList = chartSongs.get(0).getId2();
                                                for (int i = 1; i < chartSongs.size(); i++) {
                                                    songIdList = ConcatUtils.concat(songIdList, ",").append(chartSongs.get(i).getId2()).toString();
                                                }
                                                propagated = ApiClient.updateLibraryItem(context, "song", songIdList, true);
                                            }
                                        } else propagated = true;
                                    } else {
                                        // Another user's special list likewise adds its songs to
                                        // the library, and an empty list counts as success.
                                        if (playlistObject.isSpecialList()) {
                                            List<Media> specialSongs = ((Playlist) mediaEntity).ensureSongs();
                                            if (specialSongs == null || specialSongs.isEmpty()) {
                                                propagated = true;
                                            } else {
                                                String songIdList = specialSongs.get(0).getId2();
                                                for (int i = 1; i < specialSongs.size(); i++) {
                                                    songIdList = ConcatUtils.concat(songIdList, ",").append(specialSongs.get(i).getId2()).toString();
                                                }
                                                propagated = ApiClient.updateLibraryItem(context, "song", songIdList, true);
                                            }
                                        } else {
                                            // Another user's ordinary playlist is followed with a
                                            // social.follow call. An "error" status mentioning
                                            // "already follows" is recorded separately but still
                                            // yields false, because only "success" counts.
                                            Context apiContext = context;
                                            String id = mediaEntity.getId();
                                            boolean firstLaunch2 = ApiClient.firstLaunch;
                                            String followStatus = "error";

                                            try {

                                                if (Looper.myLooper() == Looper.getMainLooper()) {
                                                    DebugLog2.info("MyLibraryFragment", "time : thread : " + "Main thread");
                                                } else {
                                                    DebugLog2.info("MyLibraryFragment", "time : thread : " + "bkg thread");
                                                }


                                                HashMap<String, String> params = new HashMap<>();
                                                params.put("__call", "social.follow");
                                                params.put("entity_id", id);
                                                params.put("type", entityType);
                                                // If fetching or parsing throws, the catch prints it
                                                // and followStatus stays "error", so the follow
                                                // reports false.
                                                JSONObject result = new JSONObject(ApiClient.fetchApiString(apiContext, params));

                                                String status = result.optString("status", "error");
                                                if (status != null && status.equals("success")) {
                                                    SaavnActivity.D.runOnUiThread(new NoOpRunnable2());
                                                    followStatus = "success";
                                                } else if (status != null && status.equals("error")) {
                                                    followStatus = result.optString("error_message").contains("already follows") ? "already follows" : "error";
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            boolean follow_success = followStatus.equals("success");
                                            if (follow_success) {
                                                Fragment currentFragment = SaavnUtils.getCurrentFragment(SaavnActivity.D);
                                                if (currentFragment instanceof BaseFragment) {
                                                    BaseFragment _tempAnalyticsHost = (BaseFragment) currentFragment;
                                                    SaavnActivity.D.runOnUiThread(() -> {
                                                        if (_tempAnalyticsHost.getScreenName() == null
                                                                || _tempAnalyticsHost.getScreenName().isEmpty()) {
                                                            return;
                                                        }


                                                    });
                                                }
                                            }
                                            propagated = follow_success;


                                        }

                                    }
                                } else {
                                    // Unfollowing one's own playlist deletes it with
                                    // playlist.delete on a new thread and reports success at once,
                                    // without waiting for the reply. An error map in the response
                                    // is shown as a toast, with the stored context cast to
                                    // Activity.
                                    if (loggedUserId.equals(ownerId)) {
                                        String playlistId = playlistObject.playlistId;
                                        new Thread(new Runnable() {
                                            public void run() {
                                                Context context = UserSessionManager.this.context;
                                                boolean firstLaunch = ApiClient.firstLaunch;
                                                try {
                                                    HashMap<String, String> params = new HashMap<>();
                                                    params.put("__call", "playlist.delete");
                                                    params.put("listid", playlistId);
                                                    HashMap<String, String> errorMap = ApiClient.parseErrorMap(new JSONObject(ApiClient.fetchApiString(context, params)));
                                                    if (errorMap != null) {
                                                        ApiClient.showToastOnUiThread((Activity) context, errorMap.get("error"), 0);
                                                    }
                                                } catch (UncheckedIOException e) {
                                                    // network failures are ignored here
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }

                                            }
                                        }).start();
                                        propagated = true;

                                    } else {
                                        // Unfollowing another user's playlist calls
                                        // social.unfollow. Only "success" counts, and a "does not
                                        // follow" error still yields false.
                                        Context apiContext = context;
                                        String entityId = mediaEntity.getId();
                                        boolean firstLaunch6 = ApiClient.firstLaunch;
                                        String follow_remove_success = "error";

                                        try {
                                            HashMap<String, String> params = new HashMap<>();
                                            params.put("__call", "social.unfollow");
                                            params.put("entity_id", entityId);
                                            params.put("type", entityType);


                                            JSONObject succ_remove_obj = new JSONObject(ApiClient.fetchApiString(apiContext, params));

                                            String status = succ_remove_obj.optString("status", "error");
                                            if (status != null && status.equals("success")) {
                                                SaavnActivity.D.runOnUiThread(new NoOpRunnable());
                                                follow_remove_success = "success";
                                            } else if (status != null && status.equals("error")) {
                                                follow_remove_success = succ_remove_obj.optString("error_message").contains("does not follow") ? "does not follow" : "error";
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        boolean follow_remove_successCheck = follow_remove_success.equals("success");
                                        propagated = follow_remove_successCheck;


                                    }
                                }
                            }
                            break;
                        default:
                            // Non-playlist types send a single library update with the entity's
                            // type and id.
                            propagated = ApiClient.updateLibraryItem(context, mediaEntity.getType(), mediaEntity.getId(), isFollow);
                            break;

                    }
                }
                // After server success, or whenever userInt is false, the entity is removed from
                // or stored in the local library, and that result becomes the return value.
                if (propagated) {
                    if (!isFollow) {
                        propagated = libraryStore.removeFromLibrary(mediaEntity);

                    } else {

                        propagated= libraryStore.storeItem(mediaEntity, locallyOnly);
                    }

                }
                return propagated;
            } else {
            return false;
        }
    }

    /**
     * Rejects a null entity or a null or empty id or type. Following also needs a non-empty link,
     * and an episode must have a non-empty show id and a non-null show title. Unfollowing skips
     * these extra checks.
     */
    private boolean checkIsValidUserArgument(MediaEntity mediaEntity, boolean isFollow) {
        if (mediaEntity == null || mediaEntity.getId() == null ||
                mediaEntity.getId().isEmpty() || mediaEntity.getType() == null ||
                mediaEntity.getType().isEmpty()
        ) {
            return false;
        }
        if (isFollow) {
            if (mediaEntity.getLink() == null || mediaEntity.getLink().isEmpty()) return false;

            if (mediaEntity.getType().equals("episode")) {
                Media episode = (Media) mediaEntity;
                if ((episode.getShowId() == null || episode.getShowTitle() == null || episode.getShowId().isEmpty()) || episode.getShowTitle() == null) {
                    return false;
                }
            }
            if (mediaEntity.getType().equals("song")) {
                ((Media) mediaEntity).hasRightsCode();
            }
        }
        return true;


    }

}
