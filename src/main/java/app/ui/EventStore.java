/*
 * Keeps a capped queue of event strings in an SQLite table named events inside saavn.db at version
 * 1. The constructor counts existing rows into m_numStoredEvents. putEvent checks that count
 * against 1000 and raises it on each insert. getEvents reads rows oldest first by event_id up to a
 * limit. Nothing here deletes rows or lowers the counter, so once 1000 rows are counted, every
 * further event is dropped. SQLite errors are logged, not thrown.
 */
package app.ui;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class EventStore {
    /**
     * Opens saavn.db with the default cursor factory and the version passed in.
     */
    public static class EventStoreHelper extends SQLiteOpenHelper {
        public EventStoreHelper(Context context, String dbName, int dbVersion) {
            super(context, dbName, null, dbVersion);
        }

        /**
         * The table is dropped before it is created, so a leftover table never blocks creation;
         * the autoincrement id gives the insertion order that getEvents sorts by.
         */
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS events;");
            db.execSQL(
                    "CREATE TABLE events " +
                            "('event_id' INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                            "'event_blob' CHAR(1024) NOT NULL)");
        }

        /**
         * Does nothing, so a raised version number leaves the existing table as it is.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }

        /**
         * Only logs when the database opened read-only; opening still goes ahead.
         */
        public void onOpen(SQLiteDatabase db) {
            if (db.isReadOnly()) {
                DebugLog2.verbose("EventStore", "Warning: Need to update database, but it's read only.");
            }
        }
    }

    private final int MAX_STORED_EVENTS = 1000;

    public EventStoreHelper m_dbHelper;
    /**
     * Cached row count, set from countEvents at construction and then raised by putEvent only.
     */
    public int m_numStoredEvents;

    /**
     * Reads the number of existing events; zero if it cannot be read.
     */
    public EventStore(Context context) {
        m_dbHelper = new EventStoreHelper(context, "saavn.db", 1);
        m_numStoredEvents = countEvents();
    }

    /**
     * Returns 0 when the table is empty or the query fails.
     */
    public int countEvents() {
        Cursor cur = null;
        int count = 0;
        try {
            SQLiteDatabase db = m_dbHelper.getReadableDatabase();
            cur = db.rawQuery("SELECT COUNT(*) from events", null);
            if (cur.moveToFirst()) {
                count = (int) cur.getLong(0);
            }
        } catch (SQLiteException e) {
            // Log exceptions but do not throw.
            DebugLog2.warning("EventStore", e.toString());
        } finally {
            if (cur != null)
                cur.close();
        }

        return count;
    }

    public void putEvent(String event) {
        // The cap checks the cached count, not the table, so rows added by another instance do not
        // count here.
        if (m_numStoredEvents >= MAX_STORED_EVENTS) {
            DebugLog2.verbose("EventStore", "Store full. Not storing last event.");
        } else {
            try {
                SQLiteDatabase db = m_dbHelper.getWritableDatabase();
                ContentValues v = new ContentValues();
                v.put("event_blob", event);

                try {
                    // The counter is raised inside the transaction, before it is marked
                    // successful.
                    db.beginTransaction();
                    db.insert("events", null, v);
                    m_numStoredEvents++;
                    db.setTransactionSuccessful();
                } catch (SQLiteException e) {
                    DebugLog2.warning("EventStore", "putEvent:" + e.toString());
                } finally {
                    // endTransaction commits if setTransactionSuccessful ran, otherwise it rolls
                    // back.
                    if (db.inTransaction())
                        db.endTransaction();
                }
            } catch (Exception e) {
                DebugLog2.warning("EventStore", "putEvent:" + e.toString());
            }
        }

    }

    /**
     * With ids 1 to 5 stored and numEvents 3, this returns ids 1, 2 and 3 and leaves all rows in
     * place.
     */
    public LabeledTime[] getEvents(int numEvents) {
        ArrayList<LabeledTime> events = new ArrayList<LabeledTime>();
        Cursor cur = null;

        try {
            SQLiteDatabase db = m_dbHelper.getWritableDatabase();
            cur = db.query(
                    "events",
                    null, null, null, null, null, "event_id",
                    Integer.toString(numEvents));

            while (cur.moveToNext()) {
                // Column 1 is the stored text and column 0 is the row id.
                events.add(new LabeledTime(
                        cur.getString(1),
                        cur.getLong(0)));
            }
        } catch (Exception e) {
            DebugLog2.warning("EventStore", "getEvents:" + e.toString());
        } finally {
            if (cur != null)
                cur.close();
        }

        // An empty array comes back when nothing matches or the query fails.
        return events.toArray(new LabeledTime[events.size()]);
    }
}
