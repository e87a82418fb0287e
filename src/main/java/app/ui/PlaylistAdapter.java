/*
 * Lists the user's playlists in a save-to-playlist dialog and, when a row is tapped, adds the
 * songs named by the "pids" array in contentArgs to that playlist. A tap logs an analytics event,
 * hands any earlier save to cancelTask and starts a SavePlaylistTask on the thread pool. In the
 * background the task either makes a playlist.add API call or writes rows into the device
 * MediaStore playlist, and returns a result map or null. onPostExecute hides the loading dialog,
 * reports failure or success, and for online saves pushes the new count, contents and image to
 * MyLibraryManager.
 */
package app.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class PlaylistAdapter extends BaseAdapter {
    public Activity activity;
    /**
     * Arguments shared by every save: "contentMode" selects online or local saving, and "pids"
     * holds the song ids to add, so pids must be present before a row is tapped.
     */
    public Bundle contentArgs;
    public List<Playlist> playlists;
    /**
     * The most recently started save; each tap hands it to cancelTask before replacing it.
     */
    public SavePlaylistTask saveTask;
    public boolean showArtwork;

    /**
     * Takes one Playlist as its parameter, and returns a HashMap with listid, song_count,
     * contents, image and status, an API error map, or null on failure.
     */
    public class SavePlaylistTask extends AsyncTask {
        public Playlist playlist;

        public SavePlaylistTask() {
        }

        @Override // android.os.AsyncTask
        public Object doInBackground(Object[] params) {
            // Kept in a field because onPostExecute marks this playlist dirty afterwards.
            playlist = ((Playlist[]) params)[0];
            String contentMode = PlaylistAdapter.this.contentArgs.getString("contentMode");
            String contents = "";
            HashMap<String, String> result;
            // A missing contentMode counts as online; only the exact string "local" takes the
            // MediaStore path.
            if (contentMode == null || !PlaylistAdapter.this.contentArgs.getString("contentMode").equals("local")) {
                PlaylistAdapter adapter = PlaylistAdapter.this;
                Activity activity = adapter.activity;
                String listId = playlist.playlistId;
                String[] pids = adapter.contentArgs.getStringArray("pids");
                boolean loggingEnabled = DebugLog2.enabled;
                // The request carries __call=playlist.add, the playlist's listid, and contents
                // built by joinArray from the pids.
                HashMap requestParams = MapUtils2.of("__call", "playlist.add", "listid", listId);
                requestParams.put("contents", SaavnUtils.joinArray(pids));
                JSONObject response;
                try {
                    // A non-null error map from the response is returned as is; onPostExecute
                    // treats a map with an "error" key as neither failure nor success and shows
                    // nothing.
                    response = new JSONObject(ApiClient.executeApiCall(activity, requestParams, 2, false));
                    result = ApiClient.parseErrorMap(response);
                    if (result != null) {
                        return result;
                    }
                } catch (Exception e) {
                    // A network or parse failure returns null, which onPostExecute reports with a
                    // failure dialog.
                    e.printStackTrace();
                    return null;
                }
                // Without a details object, result is still null here, so the task returns null.
                JSONObject details = response.optJSONObject("details");
                if (details != null) {
                    result = new HashMap<>();
                    result.put("listid", details.optString("id"));
                    int songCount;
                    if (details.optJSONObject("more_info") != null) {
                        // song_count and contents come from more_info; without more_info the count
                        // is 0 and contents stays empty.
                        songCount = SaavnUtils.parseIntSafe(details.optJSONObject("more_info").optString("song_count"));
                        contents = details.optJSONObject("more_info").optString("contents");
                    } else {
                        songCount = 0;
                    }
                    result.put("song_count", Integer.toString(songCount));
                    result.put("contents", contents);
                    result.put("image", details.optString("image"));
                    result.put("status", "OK");
                    JSONObject moreInfo = details.optJSONObject("more_info");
                    // last_modified is filled only on this online path; the local result below has
                    // no such key.
                    result.put("last_modified", moreInfo != null ? moreInfo.optString("last_updated") : "");
                }
                return result;
            }
            DebugLog2.info("DialogFragmentAdapter",
                    StringBuilderUtil.create("SavePlaylistTask : playlist to save : ").append(playlist.toString()).toString());
            String[] pids = PlaylistAdapter.this.contentArgs.getStringArray("pids");
            // Local mode needs playlistId and every pid to parse as numbers; otherwise valueOf
            // throws NumberFormatException out of doInBackground.
            int playlistIdValue = Integer.valueOf(playlist.playlistId);
            Context context = PlaylistAdapter.this.activity;
            // Creates the shared LocalMediaStore with the activity context on the first local
            // save.
            if (LocalMediaStore.instance == null) {
                LocalMediaStore.instance = new LocalMediaStore(context);
            }
            LocalMediaStore.instance.getClass();
            int length = pids.length;
            long[] songIds = new long[length];
            int index = 0;
            for (String pid : pids) {
                DebugLog2.info("LocalMediaStoreMethods", "song id : " + pid);
                songIds[index] = Long.valueOf(pid);
                index++;
            }
            DebugLog2.info("LocalMediaStoreMethods",
                    new StringBuilder().append("clearBeforeSave = ").append(false).append(", playlistID = ")
                    .append(playlistIdValue).append(", first song id = ")
                    .append(length == 0 ? "No songs to save" : (Object) Long.valueOf(songIds[0])).toString());
            long playlistRowId = playlistIdValue;
            DebugLog2.info("LocalMediaStoreMethods",
                    new StringBuilder().append("addToPlaylist : starting with playlistid = ").append(playlistRowId)
                    .append(", first pid = ").append(length != 0 ? (Object) Long.valueOf(songIds[0]) : "No songs to save")
                    .toString());
            ContentResolver contentResolver = context.getContentResolver();
            String[] projection = {"audio_id"};
            // The members table of the playlist with this row id on external storage; its rows
            // hold audio_id and play_order.
            Uri contentUri = MediaStore.Audio.Playlists.Members.getContentUri("external", playlistRowId);
            Cursor cursor;
            // A null resolver or an UnsupportedOperationException from the query both leave cursor
            // null, which leads to an error toast and a null result.
            try {
                ContentResolver queryResolver = context.getContentResolver();
                if (queryResolver != null) {
                    cursor = queryResolver.query(contentUri, projection, null, null, null);
                } else {
                    cursor = null;
                }
            } catch (UnsupportedOperationException e) {
                cursor = null;
            }
            String saveStatus;
            if (cursor != null) {
                ArrayList songsToAdd = new ArrayList<>(length);
                // Existing member ids are collected first so that songs already in the playlist
                // are skipped. Each long song id is narrowed to int before the lookup. Example:
                // existing ids {5, 7} with pids ["7", "9"] add only 9.
                if (cursor.moveToFirst()) {
                    int count = cursor.getCount();
                    DebugLog2.info("LocalMediaStoreMethods", "There are " + count + " existing songs in the playlist");
                    HashSet existingIds = new HashSet<>(count);
                    int columnIndex = cursor.getColumnIndex("audio_id");
                    while (!cursor.isAfterLast()) {
                        existingIds.add(cursor.getInt(columnIndex));
                        cursor.moveToNext();
                    }
                    cursor.close();
                    for (int j = 0; j < length; j++) {
                        if (!existingIds.contains((int) songIds[j])) {
                            DebugLog2.info("LocalMediaStoreMethods",
                                    StringBuilderUtil.create("addToPlaylist : new song = ").append(songIds[j]).toString());
                            songsToAdd.add(Long.valueOf(songIds[j]));
                        } else {
                            DebugLog2.info("LocalMediaStoreMethods",
                                    StringBuilderUtil.create("addToPlaylist : duplicate song found = ").append(songIds[j]).toString());
                        }
                    }
                    // From here, length holds the count of existing rows and serves as the base
                    // play order for the appended songs.
                    length = count;
                } else {
                    // With no existing rows, every requested id is added, and length keeps the
                    // number of requested ids.
                    DebugLog2.info("LocalMediaStoreMethods", "There are no existing songs in the playlist, adding all songs");
                    for (int j = 0; j < length; j++) {
                        songsToAdd.add(Long.valueOf(songIds[j]));
                    }
                }
                int inserted = 0;
                int next;
                // insert in batches of at most 1000 rows
                for (int offset = 0; offset < songsToAdd.size(); offset = next) {
                    DebugLog2.info("LocalMediaStoreMethods", "addToPlaylist : i = " + offset + ", base = " + length);
                    // Example with 2500 songs: offsets 0, 1000 and 2000 insert 1000, 1000 and 500
                    // rows, because the last next of 3000 exceeds the size and shrinks the batch
                    // to 2500 - 2000.
                    int batchSize = 1000;
                    DebugLog2.info("LocalMediaStoreMethods",
                            "makeInsertItems : offset = " + offset + ", len = 1000, base = " + length);
                    next = offset + 1000;
                    if (next > songsToAdd.size()) {
                        batchSize = songsToAdd.size() - offset;
                    }
                    ContentValues[] values = new ContentValues[batchSize];
                    for (int j = 0; j < batchSize; j++) {
                        if (values[j] == null) {
                            values[j] = new ContentValues();
                        }
                        StringBuilder builder = StringBuilderUtil.create("makeInsertItems : play order = ");
                        // Example: with 3 existing rows the first new song gets play order 3 and
                        // the next 4. Because offset is included, the numbering continues across
                        // batches.
                        int playOrder = length + offset + j;
                        StringBuilder builder1 = builder.append(playOrder).append(", index = ");
                        int itemIndex = offset + j;
                        DebugLog2.info("LocalMediaStoreMethods",
                                builder1.append(itemIndex).append(", audio ID = ").append(songsToAdd.get(itemIndex)).toString());
                        values[j].put("play_order", Integer.valueOf(playOrder));
                        values[j].put("audio_id", (Long) songsToAdd.get(itemIndex));
                    }
                    // bulkInsert returns the number of rows it added; the running total is only
                    // logged.
                    inserted += contentResolver.bulkInsert(contentUri, values);
                }
                DebugLog2.info("LocalMediaStoreMethods",
                        "addToPlaylist : Playlist ID = " + playlistRowId + ", Number of songs inserted = " + inserted);
                SaavnUtils.showToast("", "Song(s) added to playlist", 0, SaavnUtils.toastDuration);
                cursor.close();
                saveStatus = "success";
            } else {
                SaavnUtils.showToast("", "Song(s) could not be saved to playlist", 0, 0);
                saveStatus = "error";
            }
            String returnStatus;
            if (saveStatus.equals("error")) {
                DebugLog2.info("LocalMediaStoreMethods", "saveLocalPlaylist : return ERROR");
                returnStatus = "error";
            } else {
                DebugLog2.info("LocalMediaStoreMethods", "saveLocalPlaylist : return SUCCESS");
                returnStatus = "success";
            }
            if (returnStatus.equals("success")) {
                result = new HashMap<>();
                result.put("listid", playlist.playlistId);
                // song_count here is the number of requested ids, and contents and image come from
                // the Playlist object that was passed in.
                result.put("song_count", String.valueOf(pids.length));
                result.put("contents", playlist.contentIds);
                result.put("image", playlist.imageUrl);
                result.put("status", "OK");
                return result;
            }
            return null;
        }

        @Override // android.os.AsyncTask
        public void onPostExecute(Object o) {
            HashMap map = (HashMap) o;
            super.onPostExecute(map);
            playlist.dirty = true;
            int messageId = R.string.playlistSavedMessage;
            SaavnUtils.getStringResource(messageId);
            ((SaavnActivity) PlaylistAdapter.this.activity).loadingDialog.hide();
            // null covers a caught exception, a response without details, or a local save whose
            // query gave no cursor.
            if (map == null) {
                ((SaavnActivity) PlaylistAdapter.this.activity).showAlertDialog("", "Failed to save the playlist. Please try again later.");
            } else if (!map.containsKey("error")) {
                // A missing mode defaults to "online", as in doInBackground, so the update below
                // runs on every successful online save.
                if (PlaylistAdapter.this.contentArgs.getString("contentMode") == null) {
                    PlaylistAdapter.this.contentArgs.putString("contentMode", "online");
                }
                if (PlaylistAdapter.this.contentArgs.getString("contentMode") != null
                        && PlaylistAdapter.this.contentArgs.getString("contentMode").equalsIgnoreCase("online")) {
                    MyLibraryManager manager = MyLibraryManager.getInstance(JioSaavnSdk.getNonUiAppContext());
                    JioSaavnSdk.getNonUiAppContext();
                    // Integer.parseInt relies on song_count being numeric, which both result maps
                    // ensure by building it from an int. Reading pids[0] requires at least one
                    // pid.
                    manager.updatePlaylist((String) map.get("listid"), (String) map.get("contents"),
                            Integer.parseInt((String) map.get("song_count")), (String) map.get("image"),
                            (String) map.get("last_modified"), PlaylistAdapter.this.contentArgs.getStringArray("pids")[0]);
                }
                Activity activity = PlaylistAdapter.this.activity;
                SaavnUtils.showToast("", SaavnUtils.getStringResource(messageId), 0, SaavnUtils.toastDuration);
            }
        }

        @Override // android.os.AsyncTask
        public void onPreExecute() {
            super.onPreExecute();
            ((SaavnActivity) PlaylistAdapter.this.activity).showProgressDialog(SaavnUtils.getStringResource(R.string.savingPlaylistMessage));
        }
    }

    /**
     * Caches the row's three views in the row's tag, so recycled rows skip the view lookups.
     */
    public static class PlaylistViewHolder {
        public ImageView artwork;
        public TextView subtitle;
        public TextView title;

        public PlaylistViewHolder() {
        }
    }

    public PlaylistAdapter(Activity activity, List list, boolean z, Bundle bundle) {
        new ArrayList();
        this.contentArgs = bundle;
        this.activity = activity;
        this.playlists = list;
        this.showArtwork = z;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.playlists.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int i) {
        return this.playlists.get(i);
    }

    @Override // android.widget.Adapter
    public long getItemId(int i) {
        // The position doubles as the id, so ids follow list order rather than playlist identity.
        return i;
    }

    @Override // android.widget.Adapter
    public View getView(final int index, View view, ViewGroup viewGroup) {
        PlaylistViewHolder playlistViewHolder;
        final Playlist playlist = this.playlists.get(index);
        // A fresh row is inflated and tagged with a new holder. A recycled row reuses the holder
        // in its tag, so convertView must come from this adapter.
        if (view == null) {
            view = View.inflate(this.activity, R.layout.playlistItem, null);
            playlistViewHolder = new PlaylistViewHolder();
            playlistViewHolder.title = (TextView) view.findViewById(R.id.playlistTitle);
            playlistViewHolder.artwork = (ImageView) view.findViewById(R.id.playlistArtwork);
            playlistViewHolder.subtitle = (TextView) view.findViewById(R.id.playlistSubtitle);
            view.setTag(playlistViewHolder);
        } else {
            playlistViewHolder = (PlaylistViewHolder) view.getTag();
        }
        playlistViewHolder.title.setText(StringUtils2.stripHtml(playlist.title));
        // Example: a songCount of 12 shows "12 Songs".
        playlistViewHolder.subtitle.setText(playlist.songCount + " Songs");
        // With artwork disabled, the image view is set to visibility 8 (GONE). With it enabled, a
        // null or empty imageUrl loads nothing.
        if (!this.showArtwork) {
            view.findViewById(R.id.playlistArtwork).setVisibility(8);
        } else if (playlist.imageUrl != null && !playlist.imageUrl.isEmpty()) {
            SaavnUtils.loadImageWithModule(this.activity.getApplicationContext(), playlist.imageUrl, playlistViewHolder.artwork, "Random");
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view2) {
                DebugLog2.info("saving", "Saving as playlist");
                if (PlaylistAdapter.this.contentArgs.getString("contentMode") == null || !PlaylistAdapter.this.contentArgs.getString("contentMode").equals("local")) {
                    int i = SaavnUtils.sdkVersion;
                }
                AnalyticsEvent analyticsEventCreateEvent = AnalyticsEventFactory.createEvent("add_to_playlist_screen");
                // The analytics entity carries the stripped title, the playlist id, type
                // "playlist" and the row index as the position text.
                analyticsEventCreateEvent.setEntity(StringUtils2.stripHtml(playlist.title), playlist.playlistId, "playlist", "" + index, null);
                SaavnActionHelper.setSource(analyticsEventCreateEvent);
                SaavnUtils.cancelTask(PlaylistAdapter.this.saveTask);
                PlaylistAdapter.this.saveTask = new SavePlaylistTask();
                Playlist[] playlistArr = {playlist};
                PlaylistAdapter.this.saveTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, playlistArr);
                // The dialog is dismissed through its static instance right after the save starts;
                // the task keeps running and reports through the activity.
                SavePlaylistDialogFragment.instance.dismissDialog();
            }
        });
        ThemeManager.INSTANCE.applyThemeRecursive(view);
        return view;
    }
}
