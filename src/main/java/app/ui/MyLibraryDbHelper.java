/*
 * Creates and migrates the local SQLite store for library entries, one table holding songs and
 * other items keyed by id and type. SQLiteOpenHelper calls onCreate when the database file does
 * not yet exist. It calls onUpgrade when the stored version is below VERSION, so both methods must
 * agree on the final schema.
 */
package app.ui;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyLibraryDbHelper extends SQLiteOpenHelper {

    private static final String TABLE_NAME = "jiosaavnsdkmylibrary";
    private static final String DB_NAME = TABLE_NAME + ".db";
    /**
     * Raising VERSION makes SQLiteOpenHelper run onUpgrade on existing databases. New installs go
     * straight to onCreate at this version.
     */
    private static final int VERSION = 5;

    public MyLibraryDbHelper(Context appContext) {
        super(appContext, DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Because of unique(id,type) on conflict replace, inserting a row whose id and type
        // already exist deletes the old row and inserts the new one with a fresh seqnum.
        String createMylibraryTblQuery = "create table Mylibsongs(seqnum integer primary key autoincrement, id text, title text, album_id text, album_name text, artist_id text, artist_name text, type text, last_modified_ts timestamp, song_count integer default 1, explicit_added boolean default false, language text, release_year timestamp, added_to_mylib_ts text, image_url text, blobinformation text, recently_added_ts timestamp, recently_played_ts timestamp, unique(id,type) on conflict replace) ";
        DebugLog2.info("MyLibraryManager", "create statement " + createMylibraryTblQuery);
        // The index on type serves queries that filter library entries by kind.
        String createTypeIndex = "create index type_index on Mylibsongs( type )";
        DebugLog2.info("MyLibraryManager", "indext statement " + createTypeIndex);
        db.execSQL(createMylibraryTblQuery);
        db.execSQL(createTypeIndex);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A database at version 4 or older gains the two recently_*_ts columns, which onCreate
        // already includes for fresh databases. Example: oldVersion 3 to newVersion 5 runs both
        // ALTER statements once.
        if (oldVersion <= 4 && newVersion == 5) {
            String col_recently_added = "ALTER TABLE Mylibsongs ADD COLUMN recently_added_ts timestamp;";
            String col_recently_played = "ALTER TABLE Mylibsongs ADD COLUMN recently_played_ts timestamp;";
            db.execSQL(col_recently_added);
            db.execSQL(col_recently_played);
        }
    }
}
