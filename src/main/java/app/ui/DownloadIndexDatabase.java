/*
 * Stores ExoPlayer download records in one SQLite table and implements the writable download index
 * on top of it. Every public query or mutation first calls ensureTable, which builds the table
 * once per instance and drops and recreates it whenever the stored schema version for this index
 * is not 1. Writes use replaceOrThrow, update and delete on the writable database. Reads go
 * through getCursor, ordered by start time, and cursorToDownload turns each row back into a
 * Download by fixed column positions. SQLite errors from these calls are rethrown as
 * DatabaseIOException.
 */
package app.ui;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import com.google.android.exoplayer2.database.DatabaseIOException;
import com.google.android.exoplayer2.database.DatabaseProvider;
import com.google.android.exoplayer2.database.VersionTable;
import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadProgress;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.StreamKey;
import com.google.android.exoplayer2.offline.WritableDownloadIndex;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.List;

/** A download index backed by an SQLite table.  */
public final class DownloadIndexDatabase implements WritableDownloadIndex {

    /**
     * Order matters: cursorToDownload reads columns by index, so 0 is id, 1 title, 2 uri, 4
     * stream_keys, 5 custom_cache_key, 6 data, 7 state and so on up to 14 bytes_downloaded; index
     * 3 (local_uri) is queried but never read back. Inserting or reordering an entry shifts every
     * later index.
     */
    public static final String[] COLUMNS =
            new String[] {
                    "id",
                    "title",
                    "uri",
                    "local_uri",
                    "stream_keys",
                    "custom_cache_key",
                    "data",
                    "state",
                    "start_time_ms",
                    "update_time_ms",
                    "content_length",
                    "stop_reason",
                    "failure_reason",
                    "percent_downloaded",
                    "bytes_downloaded"

            };

    public final DatabaseProvider databaseProvider;

    /**
     * Full table name built from TABLE_PREFIX and the constructor's suffix; each instance with a
     * different suffix uses its own table.
     */
    public final String tableName;

    /**
     * Per-instance cache so the version check and table setup run only until they first succeed;
     * it is never reset.
     */
    public boolean tableCreated;

    /**
     * @param databaseProvider Provides the SQLiteDatabase instance to use.
     */
    public DownloadIndexDatabase(DatabaseProvider databaseProvider, String tableNamePrefix) {
        this.databaseProvider = databaseProvider;
        // StringConcat.concat is given TABLE_PREFIX first and the caller's suffix second.
        this.tableName = StringConcat.concat(TABLE_PREFIX, tableNamePrefix);
    }

    // Queries.


    @Override
    public Download getDownload(String id) throws DatabaseIOException {
        // Every query and mutation calls ensureTable first, so a caller never needs a separate
        // setup step.
        ensureTable();
        // The cursor is closed by try-with-resources once the Download has been built from it.
        try (Cursor cursor =
                     getCursor("id = ?", new String[] {id})) {
            // No matching row yields null rather than an exception.
            if (cursor.getCount() == 0) {
                return null;
            }
            // A fresh cursor sits before the first row, so one move is needed before reading; id
            // is the primary key, so at most one row matches.
            cursor.moveToNext();
            return cursorToDownload(cursor);
        } catch (SQLiteException e) {
            throw new DatabaseIOException(e);
        }
    }


    @Override
    public DownloadCursor getDownloads(@Download.State int... states) throws DatabaseIOException {
        ensureTable();
        // No states means the selection "1", which matches every row.
        Cursor cursor = getCursor(buildStateSelection(states), null);
        // The cursor is handed to the wrapper still open; whoever receives the DownloadCursor must
        // close it.
        return new CursorWrapper(cursor);
    }

    // Mutation

    @Override
    public void putDownload(Download download) throws DatabaseIOException {
        // The table must exist before the write below, because replaceOrThrow does not create it.
        ensureTable();
        DebugLog2.info("yyaasshh","putDownload: " + download.request.mimeType + " __ " + download.getPercentDownloaded());
        ContentValues values = new ContentValues();
        values.put("id", download.request.id);
        // The title column holds the request's MIME type; cursorToDownload reads column 1 back
        // into setMimeType, so the value round-trips. local_uri is not set here, so a replaced row
        // leaves it null.
        values.put("title", download.request.mimeType);
        values.put(COLUMN_URI, download.request.uri.toString());
        values.put(COLUMN_STREAM_KEYS, encodeStreamKeys(download.request.streamKeys));
        values.put(COLUMN_CUSTOM_CACHE_KEY, download.request.customCacheKey);
        values.put(COLUMN_DATA, download.request.data);
        values.put(COLUMN_STATE, download.state);
        values.put(COLUMN_START_TIME_MS, download.startTimeMs);
        values.put(COLUMN_UPDATE_TIME_MS, download.updateTimeMs);
        values.put(COLUMN_CONTENT_LENGTH, download.contentLength);
        values.put(COLUMN_STOP_REASON, download.stopReason);
        values.put(COLUMN_FAILURE_REASON, download.failureReason);
        values.put(COLUMN_PERCENT_DOWNLOADED, download.getPercentDownloaded());
        values.put(COLUMN_BYTES_DOWNLOADED, download.getBytesDownloaded());
        try {
            // replaceOrThrow overwrites any row with the same id primary key, so calling this
            // again for one download updates it in place.
            databaseProvider.getWritableDatabase().replaceOrThrow(tableName, null, values);
        } catch (SQLiteException e) {
            throw new DatabaseIOException(e);
        }
    }


    @Override
    public void removeDownload(String id) throws DatabaseIOException {
        ensureTable();
        try {
            // Deleting an id that has no row changes nothing and throws nothing.
            databaseProvider.getWritableDatabase().delete(tableName, "id = ?", new String[] {id});
        } catch (SQLiteException e) {
            throw new DatabaseIOException(e);
        }
    }

    @Override
    public void setDownloadingStatesToQueued() throws DatabaseIOException {
        ensureTable();
        try {
            ContentValues values = new ContentValues();
            // Only rows currently in the downloading state are switched to queued; rows in any
            // other state are untouched.
            values.put(COLUMN_STATE, Download.STATE_QUEUED);
            databaseProvider
                    .getWritableDatabase()
                    .update(
                            tableName,
                            values,
                            COLUMN_STATE + " = " + Download.STATE_DOWNLOADING,
                            /* whereArgs= */ null);
        } catch (SQLException e) {
            throw new DatabaseIOException(e);
        }
    }

    @Override
    public void setStatesToRemoving() throws DatabaseIOException {
        ensureTable();
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_STATE, Download.STATE_REMOVING);
            // A null where clause marks every row in the table as removing.
            databaseProvider.getWritableDatabase().update(tableName, values, null, null);
        } catch (SQLException e) {
            throw new DatabaseIOException(e);
        }
    }

    @Override
    public void setStopReason(int stopReason) throws DatabaseIOException {
        ensureTable();
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_STOP_REASON, stopReason);
            // Only rows that are completed or failed get the new stop reason.
            databaseProvider.getWritableDatabase().update(tableName, values, TERMINAL_STATE_SELECTION, null);
        } catch (SQLException e) {
            throw new DatabaseIOException(e);
        }
    }

    @Override
    public void setStopReason(String id, int stopReason) throws DatabaseIOException {
        ensureTable();
        try {
            ContentValues values = new ContentValues();
            values.put(COLUMN_STOP_REASON, stopReason);
            // Combines the terminal-state filter with the id, so a download that is still active
            // keeps its stop reason.
            String selection = TERMINAL_STATE_SELECTION + " AND " + "id = ?";
            databaseProvider
                    .getWritableDatabase()
                    .update(tableName, values, selection, new String[] {id});
        } catch (SQLException e) {
            throw new DatabaseIOException(e);
        }
    }


    private static final String COLUMN_URI = "uri";

    private static final String COLUMN_STREAM_KEYS = "stream_keys";

    private static final String COLUMN_CUSTOM_CACHE_KEY = "custom_cache_key";

    private static final String COLUMN_DATA = "data";

    private static final String COLUMN_STATE = "state";

    private static final String COLUMN_START_TIME_MS = "start_time_ms";

    private static final String COLUMN_UPDATE_TIME_MS = "update_time_ms";

    private static final String COLUMN_CONTENT_LENGTH = "content_length";

    private static final String COLUMN_STOP_REASON = "stop_reason";

    private static final String COLUMN_FAILURE_REASON = "failure_reason";

    private static final String COLUMN_PERCENT_DOWNLOADED = "percent_downloaded";

    private static final String COLUMN_BYTES_DOWNLOADED = "bytes_downloaded";

    private static final String TABLE_PREFIX = "ExoPlayerDownloads";

    /**
     * Expands to "state IN (x,y)" with the completed and failed state constants.
     */
    public static final String TERMINAL_STATE_SELECTION =
            COLUMN_STATE
                    + " IN ("
                    + Download.STATE_COMPLETED
                    + ","
                    + Download.STATE_FAILED
                    + ")";


    /**
     * All reads share this query: every column in COLUMNS order, filtered by the given selection,
     * oldest start time first.
     */
    public final Cursor getCursor(String selection, String[] selectionArgs) throws DatabaseIOException {
        try {
            return databaseProvider
                    .getReadableDatabase()
                    .query(
                            tableName,
                            COLUMNS,
                            selection,
                            selectionArgs,
                            /* groupBy= */ null,
                            /* having= */ null,
                            /* orderBy= */ COLUMN_START_TIME_MS + " ASC");
        } catch (SQLiteException e) {
            throw new DatabaseIOException(e);
        }
    }



    // Static utility methods.

    public static String buildStateSelection(@Download.State int... states) {
        // Builds a SQL filter from state numbers, e.g. states 0 and 2 give "state IN (0,2)". The
        // values are ints, so appending them directly does not need whereArgs.
        if (states.length == 0) {
            return "1";
        }
        StringBuilder selectionBuilder = new StringBuilder();
        selectionBuilder.append(COLUMN_STATE).append(" IN (");
        for (int i = 0; i < states.length; i++) {
            if (i > 0) {
                selectionBuilder.append(',');
            }
            selectionBuilder.append(states[i]);
        }
        selectionBuilder.append(')');
        return selectionBuilder.toString();
    }

    /**
     * Reads the row the cursor is currently on; the cursor must already be on a valid row. Column
     * positions follow COLUMNS.
     */
    public static Download cursorToDownload(Cursor cursor) {
        DownloadRequest request =
                new DownloadRequest.Builder(cursor.getString(0), Uri.parse(cursor.getString(2)))
                        .setMimeType(cursor.getString(1))
                        .setCustomCacheKey(cursor.getString(5))
                        .setStreamKeys(decodeStreamKeys(cursor.getString(4)))
                        .setData(cursor.getBlob(6))
                        .build();
        DownloadProgress progress = new DownloadProgress();
        // Progress fields are set directly from columns 14 and 13, as putDownload stored them.
        progress.bytesDownloaded = cursor.getLong(14);
        progress.percentDownloaded = cursor.getFloat(13);
        return new Download(
                request,
                cursor.getInt(7),
                cursor.getLong(8),
                cursor.getLong(9),
                cursor.getLong(10),
                cursor.getInt(11),
                cursor.getInt(12),
                progress);
    }

    /**
     * Encodes each key as "period.group.stream" joined by commas, e.g. keys (0,1,2) and (0,1,3)
     * give "0.1.2,0.1.3". An empty list gives "", which the NOT NULL column accepts.
     */
    private static String encodeStreamKeys(List<StreamKey> streamKeys) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < streamKeys.size(); i++) {
            StreamKey streamKey = streamKeys.get(i);
            stringBuilder
                    .append(streamKey.periodIndex)
                    .append('.')
                    .append(streamKey.groupIndex)
                    .append('.')
                    .append(streamKey.streamIndex)
                    .append(',');
        }
        // Drops the trailing comma left by the loop; skipped when nothing was appended.
        if (stringBuilder.length() > 0) {
            stringBuilder.setLength(stringBuilder.length() - 1);
        }
        return stringBuilder.toString();
    }

    private static List<StreamKey> decodeStreamKeys(String value) {
        // The empty string from an empty key list maps back to an empty list.
        if (value.isEmpty()) {
            return new ArrayList<>();
        }
        List<StreamKey> streamKeys = new ArrayList<>();
        String[] keyStrings = Util.split(value, ",");
        for (String keyString : keyStrings) {
            // The dot is escaped because Util.split treats its delimiter as a regular expression.
            String[] keyIndices = Util.split(keyString, "\\.");
            // A stored key without exactly three parts throws IllegalStateException; a non-numeric
            // part throws NumberFormatException from parseInt.
            Assertions.checkState(keyIndices.length == 3);
            int periodIndex = Integer.parseInt(keyIndices[0]);
            int groupIndex = Integer.parseInt(keyIndices[1]);
            int streamIndex = Integer.parseInt(keyIndices[2]);
            streamKeys.add(new StreamKey(periodIndex, groupIndex, streamIndex));
        }
        return streamKeys;
    }


    /**
     * Adapts an Android Cursor to the DownloadCursor interface by delegating each call; it owns
     * the cursor passed in and closes it on close().
     */
    public static final class CursorWrapper implements DownloadCursor {

        public final Cursor cursor;

        public CursorWrapper(Cursor cursor) {
            this.cursor = cursor;
        }


        /**
         * Decodes the row at the current position; moveToPosition must have placed the cursor on a
         * row first.
         */
        public Download getDownload() {
            return cursorToDownload(cursor);
        }


        public int getPosition() {
            return cursor.getPosition();
        }


        public int getCount() {
            return cursor.getCount();
        }


        public boolean isClosed() {
            return cursor.isClosed();
        }

        @Override
        public boolean moveToPosition(int position) {
            return cursor.moveToPosition(position);
        }

        @Override
        public void close() {
            cursor.close();
        }
    }

    /**
     * Idempotent setup that may wipe data: the version check and table rebuild run until one call
     * succeeds.
     */
    public final void ensureTable() throws DatabaseIOException {
        if (tableCreated) {
            return;
        }

        try {
            // Any stored version other than 1, including none recorded yet, leads to the rebuild
            // below.
            if (VersionTable.getVersion(databaseProvider.getReadableDatabase(), VersionTable.FEATURE_OFFLINE, "SaavnDownload") != 1) {
                SQLiteDatabase writableDatabase = databaseProvider.getWritableDatabase();
                // The version write and the table rebuild run in one transaction; if any statement
                // throws, endTransaction runs without setTransactionSuccessful and all of them
                // roll back.
                writableDatabase.beginTransaction();
                try {
                    VersionTable.setVersion(
                            writableDatabase, 0, "SaavnDownload", 1);
                    // Dropping the old table deletes every stored download for this index when the
                    // version does not match.
                    writableDatabase.execSQL("DROP TABLE IF EXISTS " + tableName);
                    writableDatabase.execSQL(
                            "CREATE TABLE "
                                    + tableName
                                    + " ("
                                    + "id TEXT PRIMARY KEY NOT NULL,"
                                    + "title TEXT,"
                                    + COLUMN_URI + " TEXT NOT NULL,"
                                    + "local_uri TEXT NULL,"
                                    + COLUMN_STREAM_KEYS + " TEXT NOT NULL,"
                                    + COLUMN_CUSTOM_CACHE_KEY + " TEXT,"
                                    + COLUMN_DATA + " BLOB NOT NULL,"
                                    + COLUMN_STATE + " INTEGER NOT NULL,"
                                    + COLUMN_START_TIME_MS + " INTEGER NOT NULL,"
                                    + COLUMN_UPDATE_TIME_MS + " INTEGER NOT NULL,"
                                    + COLUMN_CONTENT_LENGTH + " INTEGER NOT NULL,"
                                    + COLUMN_STOP_REASON + " INTEGER NOT NULL,"
                                    + COLUMN_FAILURE_REASON + " INTEGER NOT NULL,"
                                    + COLUMN_PERCENT_DOWNLOADED + " REAL NOT NULL,"
                                    + COLUMN_BYTES_DOWNLOADED + " INTEGER NOT NULL"
                                    + ")");

                    // Without this mark, endTransaction would roll back the new version and table.
                    writableDatabase.setTransactionSuccessful();
                } finally {
                    writableDatabase.endTransaction();
                }
            }
            // Set only after the check or rebuild succeeds, so a failed attempt is retried on the
            // next call.
            tableCreated = true;
        } catch (SQLException e) {
            throw new DatabaseIOException(e);
        }
    }
}
