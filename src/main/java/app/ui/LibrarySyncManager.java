/*
 * Synchronizes the local library with a server sync payload. syncLibrary first loads each local
 * playlist's id and last-modified timestamp under the library's read lock. It counts server
 * entries that are new or newer to set totalIds, unfollows local entries missing from the payload,
 * and fetches new or updated ids in network-sized pages through fetchEntityPages. That method
 * applies follow changes and advances syncedIds, and the two counters are the shared progress
 * state. The sync ends by storing a status preference, clearing UserSessionManager.enabled and
 * refreshing a TimedAction fragment.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;

import androidx.fragment.app.Fragment;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import app.deeplink.JioSaavnSdk;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LibrarySyncManager {
    /**
     * Keys read from the sync payload. In syncLibrary each key goes through a counting pass and a
     * sync pass; with only "playlist" listed, both passes take the timestamp-based playlist
     * branch.
     */
    public static final String[] SYNC_KEYS = new String[]{"playlist"};

    public static LibrarySyncManager instance;
    public UserSessionManager store;

    public Context context;

    /**
     * Progress counters, volatile so writes are seen across threads. totalIds keeps its large
     * starting value until syncLibrary computes it. syncedIds grows by each page's parsed item
     * count and is reset to zero at the start of syncLibrary.
     */
    public volatile int totalIds = 100000;
    public volatile int syncedIds = 0;

    /**
     * Fetches details for ids page by page and returns the number of items parsed; empty input
     * returns 0 without a request. Example with 45 ids and pageSize 20: i_size is 2, so the loop
     * runs for i = 0, 1, 2 and requests [0,20), [20,40) and [40,45), with the end clamped to the
     * list size.
     */
    public final int fetchEntityPages(String type, List<String> ids, int pageSize) {
        if (ids.isEmpty()) {
            return 0;
        }
        int i_size = ids.size() / pageSize;
        int i = 0;
        int i_i = 0;
        while (i <= i_size) {
            int i_x = (i + 1) * pageSize;
            if (i_x > ids.size()) {
                i_x = ids.size();
            }
            List<String> listI = ids.subList(i * pageSize, i_x);
            // Ids are joined with commas and the trailing comma is dropped, so a, b, c becomes
            // "a,b,c".
            String i_sub = "";
            for (String str : listI) {
                i_sub = Strings.concat(i_sub, str, ",");
            }
            if (!i_sub.isEmpty()) {
                i_sub = i_sub.substring(0, i_sub.length() - 1);
            }
            int i_size2 = listI.size();
            DebugLog2.info("MyLibraryManager", "getting info for page : " + 1);
            Context context = this.context;
            boolean firstL = ApiClient.firstLaunch;
            ArrayList arrayList = new ArrayList();
            HashMap hashMap = MapUtils2.of("__call", "library.getDetails", "entity_type", type);
            hashMap.put("n", ParamUtils.addParamAndSuffix(hashMap, "p", ParamUtils.addParamAndSuffix(hashMap, "entity_ids", i_sub, 1, ""), i_size2, ""));
            try {
                // Types ending in "song" read a "songs" array from the response. Other types read
                // a "data" string, parse it as a JSON array and map each element by exact type to
                // a media item, album, playlist or artist.
                if (type.endsWith("song")) {
                    String response = ApiClient.executeApiCall(context, hashMap, 2, false);
                    JSONObject responseJson = new JSONObject(response);
                    if (responseJson.length() > 0) {
                        JSONArray songs = responseJson.optJSONArray("songs");
                        if (songs == null || songs.length() <= 0) {
                            JSONObject wrapper = new JSONObject();
                            wrapper.put("songs", responseJson.toString());
                            songs = wrapper.optJSONArray("songs");
                        }
                        if (songs != null && songs.length() > 0) {
                            for (int i_2 = 0; i_2 < songs.length(); i_2++) {
                                JSONObject songJson = songs.optJSONObject(i_2);
                                if (songJson != null) {
                                    arrayList.add(JsonUtils.toMedia(songJson));
                                }
                            }
                        }
                    }
                } else {
                    JSONArray dataArray = new JSONArray(new JSONObject(ApiClient.executeApiCall(context, hashMap, 1, false)).optString("data"));
                    for (int i_3 = 0; i_3 < dataArray.length(); i_3++) {
                        Object item = null;
                        // Each element is parsed in its own try, so a bad entry is skipped and the
                        // rest of the page is kept. A type matching none of the branches leaves
                        // item null and adds nothing.
                        try {
                            JSONObject itemJson = (JSONObject) dataArray.get(i_3);
                            if (type.equals("song")) {
                                item = JsonUtils.toMedia(itemJson);
                            } else if (type.equals("album")) {
                                item = ApiClient.parseAlbum(itemJson);
                            } else if (type.equals("playlist")) {
                                item = ApiClient.parsePlaylist(itemJson);
                            } else if (type.equals("artist")) {
                                String artistId = itemJson.getString("id");
                                String artistTitle = itemJson.getString("title");
                                try {
                                    Artist artist = new Artist(artistId, artistTitle, "", itemJson.optString("image"));
                                    artist.url = itemJson.optString("perma_url");
                                    item = artist;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (item != null) {
                            arrayList.add(item);
                        }
                    }
                }
            } catch (Exception e) {
                // A failed request or unparseable response leaves the page's list empty; the page
                // still counts toward the loop but adds no items.
                e.printStackTrace();
            }
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                MediaEntity mediaEntity = (MediaEntity) it.next();
                // Every parsed entity gets a follow change. A playlist whose userId equals the
                // stored user id meta value gets follow=false; all others get follow=true.
                boolean follow = true;
                if (type.equals("playlist") && ((Playlist) mediaEntity).userId.equals(UserSessionManager.getInstance().getMetaValue(JioSaavnSdk.getNonUiAppContext(), "meta_type_uid"))) {
                    follow = false;
                }
                this.store.applyFollowChange(mediaEntity, follow, true, false);
            }
            // syncedIds accumulates across pages and across calls until syncLibrary resets it, and
            // is logged against totalIds.
            this.syncedIds += arrayList.size();
            StringBuilder progressLog = StringBuilderUtil.create("sync done ids ");
            progressLog.append(this.syncedIds);
            progressLog.append(" total ids ");
            LogHelper.logWithValue(progressLog, this.totalIds, "MyLibraryManager");
            // After each page, a current fragment implementing TimedAction has execute2 called.
            Fragment currentFragment = SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity);
            if (currentFragment instanceof TimedAction) {
                ((TimedAction) currentFragment).execute2();
            }
            i_i += arrayList.size();
            i++;
        }
        StringBuilder summaryLog = StringBuilderUtil.create("sync totalIds ");
        summaryLog.append(this.totalIds);
        summaryLog.append(" doneids ");
        LogHelper.logWithValue(summaryLog, this.syncedIds, "MyLibraryManager");
        return i_i;
    }

    public LibrarySyncManager(Context context) {
        this.context = context;
    }

    /**
     * Runs a full sync from the server payload. A null payload sets totalIds to 0 and skips all
     * paging, but still stores the status preference and clears the enabled flag.
     */
    public void syncLibrary(JSONObject syncData) {
        this.syncedIds = 0;
        this.store = UserSessionManager.getInstance();
        MyLibraryManager librarymanager = MyLibraryManager.getInstance(this.context);
        librarymanager.getClass();
        HashMap<String, String> entityTimes = new HashMap<>();
        try {
            // Local playlist rows are read into entityTimes, mapping id to last_modified_ts, under
            // the library's read lock. The finally block releases the lock even if the query
            // fails; a failure leaves the map partly or wholly empty.
            librarymanager.dbLock.readLock().lock();
            Cursor rawQuery = librarymanager.dbHelper.getReadableDatabase().query("Mylibsongs", null, "type=\"playlist\"", null, null, null, null, null);
            rawQuery.moveToFirst();
            DebugLog2.info("MyLibraryManager", "count : " + rawQuery.getCount());
            while (!rawQuery.isAfterLast()) {
                entityTimes.put(rawQuery.getString(rawQuery.getColumnIndex("id")), rawQuery.getString(rawQuery.getColumnIndex("last_modified_ts")));
                rawQuery.moveToNext();
            }
            rawQuery.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            librarymanager.dbLock.readLock().unlock();
        }
        int tolibSize = 0;
        if (syncData != null) {
            UserSessionManager sessionmgr = UserSessionManager.getInstance();
            int i = 0;
            // Counting pass: a server entry counts if its id is absent locally or its ts is
            // strictly newer than the stored one. Timestamps are seconds, multiplied by 1000 for
            // Date. Example: stored "1000" with server "1005" counts; equal values do not.
            for (String signleKey : SYNC_KEYS) {
                if (signleKey.equals("playlist")) {
                    JSONArray arr = syncData.optJSONArray(signleKey);
                    if (arr != null) {
                        int j = 0;
                        while (true) {
                            if (j >= arr.length()) {
                                break;
                            }
                            // A malformed entry ends the counting loop for the key, while an
                            // unparseable timestamp only skips that entry.
                            try {
                                JSONObject jsonObject = arr.getJSONObject(j);
                                String id = jsonObject.optString("id");
                                String ts = jsonObject.optString("ts");
                                if (!entityTimes.containsKey(id)) {
                                    i++;
                                } else {
                                    try {
                                        Date storedDate = new Date(Long.parseLong((String) entityTimes.get(id)) * 1000);
                                        if (new Date(Long.parseLong(ts) * 1000).after(storedDate)) {
                                            i++;
                                        }
                                    } catch (Exception e3) {
                                        e3.printStackTrace();
                                    }
                                }
                                j++;
                            } catch (Exception e2) {
                                e2.printStackTrace();
                                break;
                            }
                        }
                    }
                } else {
                    MyLibraryManager libManager = sessionmgr.libraryStore;
                    libManager.getClass();
                    HashSet<String> toRemove = new HashSet<>(!signleKey.equals("playlist") ? null : libManager.playlistIds);
                    JSONArray arr = syncData.optJSONArray(signleKey);
                    if (arr != null) {
                        for (int j2 = 0; j2 < arr.length(); j2++) {
                            if (!toRemove.contains(arr.optString(j2))) {
                                i++;
                            }
                        }
                    }
                }
            }
            tolibSize = i;
        }
        this.totalIds = tolibSize;
        LogHelper.logWithValue(StringBuilderUtil.create("sync total Ids "), this.totalIds, "MyLibraryManager");
        if (syncData != null) {
            int pageSize;
            ArrayList<String> toApiIds = new ArrayList<>();
            String networkGeneration2 = SaavnUtils.getNetworkGeneration(this.context);
            // Page size follows the network type: WIFI 100, 4G 60, 3G 40, 2G 20, anything else 30.
            if (networkGeneration2.equals("WIFI")) {
                pageSize = 100;
            } else if (networkGeneration2.equals("2G")) {
                pageSize = 20;
            } else if (networkGeneration2.equals("3G")) {
                pageSize = 40;
            } else if (networkGeneration2.equals("4G")) {
                pageSize = 60;
            } else {
                pageSize = 30;
            }
            for (String key : SYNC_KEYS) {
                DebugLog2.info("MyLibraryManager", "=========\nStarted syncing for key : " + key);
                UserSessionManager sesionmgr2 = this.store;
                MyLibraryManager pManager = sesionmgr2.libraryStore;
                pManager.getClass();
                HashSet<String> i_hashSet = new HashSet<>(!key.equals("playlist") ? null : pManager.playlistIds);
                JSONArray keyArray = syncData.optJSONArray(key);
                if (keyArray == null) {
                    keyArray = new JSONArray();
                }
                toApiIds.clear();
                if (key.equals("playlist")) {
                    // Removal step: each local playlist id that does not appear in the
                    // comma-joined server id string is unfollowed.
                    String jsonIds = "";
                    for (int i_16 = 0; i_16 < keyArray.length(); i_16++) {
                        try {
                            JSONObject jsonObject = keyArray.getJSONObject(i_16);
                            jsonIds = jsonIds + "," + jsonObject.getString("id");
                        } catch (JSONException e3) {
                            e3.printStackTrace();
                        }
                    }
                    for (String id : entityTimes.keySet()) {
                        if (!jsonIds.contains(id)) {
                            this.store.applyFollowChange(new SimpleMediaItem(id, key), false, false, false);
                        }
                    }
                    toApiIds.clear();
                    // Fetch step: ids missing locally or with a newer server ts are queued. An
                    // entry whose ts is equal or older is skipped, and a parse failure drops that
                    // entry.
                    for (int i_17 = 0; i_17 < keyArray.length(); i_17++) {
                        try {
                            JSONObject entryJson = keyArray.getJSONObject(i_17);
                            String id = entryJson.optString("id");
                            String ts = entryJson.optString("ts");
                            if (entityTimes.containsKey(id)) {
                                Date storedDate = new Date(Long.parseLong((String) entityTimes.get(id)) * 1000);
                                Date date = new Date(Long.parseLong(ts) * 1000);
                                if (!date.after(storedDate)) {
                                    continue;
                                }
                            }
                            toApiIds.add(id);
                        } catch (Exception e6) {
                            e6.printStackTrace();
                        }
                    }
                    // Fetched playlists get their follow changes inside fetchEntityPages, which
                    // advances syncedIds toward totalIds.
                    fetchEntityPages("playlist", toApiIds, pageSize);
                } else {
                    String arrayText = keyArray.toString();
                    for (String pId : i_hashSet) {
                        if (!arrayText.contains(pId)) {
                            toApiIds.add(pId);
                        }
                    }
                    DebugLog2.info("MyLibraryManager", StringBuilderUtil.create("To Remove keys : ").append(toApiIds.size()).toString());
                    for (String removeId : toApiIds) {
                        this.store.applyFollowChange(new SimpleMediaItem(removeId, key), false, false, false);
                    }
                    toApiIds.clear();
                    for (int p3 = 0; p3 < keyArray.length(); p3++) {
                        try {
                            String entityId = keyArray.getString(p3);
                            if (!i_hashSet.contains(entityId)) {
                                toApiIds.add(entityId);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    DebugLog2.info("MyLibraryManager", "To add " + key + " size " + toApiIds.size());
                    fetchEntityPages(key, toApiIds, pageSize);
                }
            }
        }
        // Marks the sync as done in the app_state preferences and clears
        // UserSessionManager.enabled. It then refreshes a TimedAction fragment only if the SDK
        // reports it is initialized.
        SharedPrefsHelper.putPrefBoolean(this.store.context, "app_state", "jiosaavn_sdk_mylib_sync_status", true);
        this.store.getClass();
        UserSessionManager.enabled = false;
        if (SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity) instanceof TimedAction) {
            if (JioSaavnSdk.initialized) {
                ((TimedAction) SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity)).execute2();
            }
        }
    }
}
