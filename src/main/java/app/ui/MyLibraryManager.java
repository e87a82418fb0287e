/*
 * Keeps the user's library in the SQLite table Mylibsongs, where each row holds an id, a type and
 * a JSON blob of the item, and mirrors saved playlist ids in an in-memory set. Writes hold the
 * write lock of dbLock and reads hold its read lock. After a successful write, playlistIds is
 * updated under setLock and the item's source is recorded in sourceById. storeItem and
 * removeFromLibrary are the entry points; only Playlist items reach the table through them, and
 * both begin by replacing sourceById with an empty map.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;

/**
 * Holds/Manages objects of mylibrary
 */

public class MyLibraryManager {

    /**
     * Single shared manager. The context given to the first getInstance call builds the db helper,
     * and later contexts are ignored.
     */
    public static MyLibraryManager instance = null;
    public MyLibraryDbHelper dbHelper = null;
    public final ReentrantReadWriteLock dbLock = new ReentrantReadWriteLock();
    public final ReentrantLock setLock = new ReentrantLock();
    /**
     * Maps an item id to the list type it was last added or removed under, with an "_implicit"
     * suffix dropped. storeItem and removeFromLibrary start it afresh.
     */
    public HashMap<String, String> sourceById = new HashMap<>();

    /**
     * Ids of playlists saved or removed through this manager; the set starts empty when the
     * manager is built.
     */
    public volatile Set<String> playlistIds = null;

    public MyLibraryManager(Context context) {
        dbHelper = new MyLibraryDbHelper(context);
        playlistIds = new HashSet<String>();
    }

    public static MyLibraryManager getInstance(Context context) {
        if (instance == null) {
            instance = new MyLibraryManager(context);
        }
        return instance;
    }

    /**
     * Doubles each double quote so the text fits inside a double-quoted SQL literal, e.g. a"b
     * becomes a""b. A string without quotes is copied unchanged, and a null string throws.
     */
    public String escapeQuotes(String s) {
        StringBuilder buf = new StringBuilder();
        if (s.indexOf('"') != -1) {
            int len = s.length();
            for (int i = 0; i < len; i++) {
                char ch = s.charAt(i);
                if (ch == '"') {
                    buf.append('"');
                }
                buf.append(ch);
            }
        } else {
            buf.append(s);
        }
        return buf.toString();
    }

    /**
     * Builds a WHERE clause over the library table: the type filter, an optional title bound
     * against sortKey, and an optional title LIKE search. E.g. type "playlist", sortKey "M",
     * descending false and orderGe false give type="playlist" and title >"M".
     */
    public final String buildQuery(String query, String type, String sortKey, boolean descending,
            boolean orderGe) {
        if (sortKey != null && !sortKey.isEmpty()) {
            sortKey = escapeQuotes(sortKey);
        }
        if (query != null && !query.isEmpty()) {
            query = escapeQuotes(query);
        }

        String result = Strings.concat("type=\"", type, "\"");

        // Operator choice: descending with orderGe gives >, descending without it gives <,
        // ascending with orderGe gives <, and ascending without it gives >.
        if (sortKey != null && !sortKey.isEmpty()) {
            String sortOp = " <\"";
            String ascendingOp = orderGe ? " <\"" : " >\"";
            if (descending) {
                if (orderGe) {
                    sortOp = " >\"";
                }
            } else {
                sortOp = ascendingOp;
            }

            result += " and title" + sortOp + sortKey + "\"";
        }

        String searchQ = "";

        if (query != null && !query.isEmpty()) {
            String[] searchCols = null;
            // Only the playlist type has search columns; for any other type the query adds nothing
            // and only the type and title filters remain.
            switch (type) {
                case "playlist":
                    searchCols = new String[]{"title"};
                    break;
            }
            if (searchCols != null) {
                // sqlEscapeString wraps the pattern in single quotes and doubles any inside, e.g.
                // rock becomes '%rock%'.
                searchQ =
                        searchCols[0] + " like " + DatabaseUtils.sqlEscapeString("%" + query + "%");
                for (int i = 1; i < searchCols.length; i++) {
                    searchQ += " or " + searchCols[i] + " like " + DatabaseUtils.sqlEscapeString(
                            "%" + query + "%");
                }
            }
        }

        if (!searchQ.isEmpty()) {
            result = "(" + result + ") and (" + searchQ + ")";
        }

        return result;
    }

    /**
     * Returns a bare model holding just the id for playlist, album and show. A song is read from
     * the table instead, and any other type gives null.
     */
    public MediaEntity createModel(String id, String type) {
        switch (type) {
            case "playlist":
                return new Playlist(id, "", "", "", 0, 0, 2, 0);
            case "song":
                return getMediaDetails(id);
            case "album":
                return new Album(id, "", "", "", "", "", 0, false, 1, "",
                        null, 0, "", new JSONObject(), "");
            case "show":
                return new ShowModel(id, "", "", "", "", "", "");
        }
        return null;
    }

    /**
     * Only Playlist items are stored; any other type, or an exception from savePlaylist, returns
     * false.
     */
    public boolean storeItem(MediaEntity item, boolean isExplicit) {
        sourceById = new HashMap<>();//clear map of sources
        try {
            if (item instanceof Playlist) {
                return savePlaylist((Playlist) item, isExplicit);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A SimpleMediaItem is first rebuilt through createModel from its id and type, so a light item
     * of type playlist can still be removed. Null and non-playlist items return false.
     */
    public boolean removeFromLibrary(MediaEntity item) {
        sourceById = new HashMap<>();//clear map of sources
        boolean status = false;
        if (item == null) {
            return false;
        }
        try {
            if (item instanceof SimpleMediaItem) {
                item = createModel(item.getId(), item.getType());
            }

            if (item instanceof Playlist) {
                status = removeFromLibraryDb(((Playlist) item).playlistId, "playlist");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return status;
    }

    /**
     * Holds setLock around the set change, so concurrent saves and removals update the ids one at
     * a time.
     */
    public final void updatePlaylistIdLocked(String listType, String id, boolean add) {
        setLock.lock();
        updatePlaylistId(listType, id, add);
        setLock.unlock();
    }

    /**
     * The set exists only for "playlist"; any other list type returns false and leaves sourceById
     * alone. The result is the set's own add or remove result, so adding an id already present
     * returns false, yet its source is still recorded.
     */
    public final boolean updatePlaylistId(String listType, String id, boolean add) {
        Set<String> ids = null;
        switch (listType) {
            case "playlist":
                ids = playlistIds;
                break;

        }
        if (ids == null) {
            return false;
        }
        boolean status;
        if (add) {
            status = ids.add(id);
        } else {
            status = ids.remove(id);
        }
        synchronized (MyLibraryManager.this) {
            String itemSource = listType;
            if (listType.contains("_implicit")) {
                //remove implicit
                itemSource = listType.replace("_implicit", "");
            }
            sourceById.put(id, itemSource);
        }
        return status;
    }

    /**
     * ensureSongs runs first, then mixes and special lists report success without touching the
     * table. Otherwise the row is written with SQLiteDatabase.replace and the id is added to
     * playlistIds. Returns false only when an exception is caught after the lookup.
     */
    public final boolean savePlaylist(Playlist playlist, boolean isExplicit) {
        playlist.ensureSongs();
        int songCount;
        if (playlist.isSpecialList()) {
            return true;
        }
        if (playlist.isMix()) {
            return true;
        }
        boolean dbOp = true;
        boolean createPlaylist = true;
        try {
            // getPlaylist takes and releases the read lock on its own, so the lookup is complete
            // before this method takes the write lock.
            Playlist existingPlaylist = getPlaylist(playlist.playlistId);
            if (existingPlaylist != null) {
                createPlaylist = false;
            }
            Playlist finalPlaylist = playlist;
            dbLock.writeLock().lock();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues object = new ContentValues();
            object.put("id", finalPlaylist.playlistId);
            object.put("title",
                    StringUtils2.stripHtml(finalPlaylist.title));
            object.put("type", "playlist");
            if (finalPlaylist.getSongsOrEmpty() != null
                    && !finalPlaylist.getSongsOrEmpty().isEmpty()) {
                // The stored count is the larger of the loaded list's size and songCount, e.g. 12
                // loaded songs with songCount 10 stores 12. An empty list keeps songCount.
                if (finalPlaylist.getSongsOrEmpty().size() > finalPlaylist.songCount) {
                    songCount = finalPlaylist.getSongsOrEmpty().size();
                } else {
                    songCount = finalPlaylist.songCount;
                }
            } else {
                songCount = finalPlaylist.songCount;
            }
            object.put("song_count", songCount);
            object.put("explicit_added", isExplicit);
            object.put("image_url", finalPlaylist.imageUrl);
            object.put("last_modified_ts", finalPlaylist.lastUpdated);

            long time;
            String timeKey;
            // A new playlist gets recently_added_ts set to now. An existing one keeps its earlier
            // recently_added_ts and recently_played_ts, which getPlaylist read into createdAt and
            // updatedAt, so re-saving leaves both times unchanged.
            if (createPlaylist) {
                time = System.currentTimeMillis();
                timeKey = "recently_added_ts";
            } else {
                object.put("recently_added_ts", existingPlaylist.createdAt);
                time = existingPlaylist.updatedAt;
                timeKey = "recently_played_ts";
            }

            object.put(timeKey, time);
            object.put("blobinformation", playlist.toString());
            db.replace("Mylibsongs", null, object);
            updatePlaylistIdLocked("playlist", playlist.playlistId, true);

            DebugLog2.info("MyLibraryManager",
                    "Saved in db playlist : " + StringUtils2.stripHtml(playlist.title)
                            + " id : " + playlist.playlistId);

        } catch (Exception e) {
            dbOp = false;
            DebugLog2.info("MyLibraryManager", "Some db exception while storing to db");
            e.printStackTrace();
        } finally {
            dbLock.writeLock().unlock();
        }
        return dbOp;
    }

    /*
     * Gets details of a particular media by ID
     */

    public Media getMediaDetails(String id) {
        Media result = null;

        String strThread = "bkg thread";
        if ((Looper.myLooper() == Looper.getMainLooper())) {
            strThread = "Main thread";
        }
        LogBuilder.appendAndLog(StringBuilderUtil.create("getMediaDetails time : thread : "),
                strThread, "MyLibraryManager");
        try {
            dbLock.readLock().lock();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String selection = "type=\"song\" and id=?";
            Cursor c =
                    db.query("Mylibsongs", null, selection, new String[]{id},
                            null,
                            null, null, null);
            c.moveToFirst();
            if (c.getCount() > 0) {
                DebugLog2.info("MyLibraryManager", "count : " + c.getCount());
                String value =
                        c.getString(c.getColumnIndex("blobinformation"));
                String listType =
                        c.getString(c.getColumnIndex("type"));
                if (listType.equals("song")) {
                    result = new Media(value);
                }
            }
            c.close();

        } catch (Exception e) {
            DebugLog2.info("MyLibraryManager",
                    "Some db exception while getting media with id " + id);
            e.printStackTrace();
        } finally {
            dbLock.readLock().unlock();
        }
        return result;
    }

    /*
     * Removes an item from mylibrary db
     */

    public final boolean removeFromLibraryDb(String id, String type) {
        String strThread = "bkg thread";
        if ((Looper.myLooper() == Looper.getMainLooper())) {
            strThread = "Main thread";
        }
        LogBuilder.appendAndLog(StringBuilderUtil.create("removeFromMyLibHelper time : thread : "),
                strThread, "MyLibraryManager");
        try {
            dbLock.writeLock().lock();
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            String where = "id=? and type=?";
            db.delete("Mylibsongs", where, new String[]{id, type});
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            dbLock.writeLock().unlock();
        }
        updatePlaylistIdLocked(type, id, false);
        return true;
    }

    /**
     * A playlist saved on the server: its copy in the library takes the new contents, song count,
     * image and update time. A playlist that is not in the library is left out.
     */
    public void updatePlaylist(String playlistId, String contents, int songCount, String imageUrl, String lastUpdated, String firstSongId) {
        Playlist playlist = getPlaylist(playlistId);
        if (playlist == null) {
            return;
        }
        playlist.contentIds = contents;
        playlist.songCount = songCount;
        playlist.imageUrl = imageUrl;
        playlist.lastUpdated = lastUpdated;
        savePlaylist(playlist, playlist.explicit);
    }

    /**
     * Parses the blob of the matching playlist row and copies the two timestamp columns onto
     * createdAt and updatedAt, which savePlaylist reuses when it rewrites the row. Returns null
     * when no row matches or on any error.
     */
    public Playlist getPlaylist(String playlistId) {
        Playlist result = null;
        try {
            dbLock.readLock().lock();
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            String selection = "type=\"playlist\" and id=?";
            Cursor c =
                    db.query("Mylibsongs", null, selection, new String[]{playlistId},
                            null,
                            null, null, null);
            c.moveToFirst();
            if (c.getCount() > 0) {
                String value =
                        c.getString(c.getColumnIndex("blobinformation"));
                result = ApiClient.parsePlaylist(new JSONObject(value));
                result.createdAt = c.getLong(
                        c.getColumnIndex("recently_added_ts"));
                result.updatedAt = c.getLong(
                        c.getColumnIndex("recently_played_ts"));
            }
            c.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbLock.readLock().unlock();
        }
        return result;
    }

}
