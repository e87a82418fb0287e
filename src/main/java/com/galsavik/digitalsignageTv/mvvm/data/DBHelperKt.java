/*
 * Defines the three schema migrations Room applies in sequence to bring an older storage database
 * up to version 5, and exposes each one through a static getter. MIGRATION_2_3 replaces tbl_jioAds
 * with an empty table and rebuilds tbl_contentPlayLog, copying its rows across. MIGRATION_3_4 adds
 * tbl_jioSaavn, and MIGRATION_4_5 adds the material_id column to tbl_contentPlayLog. Each step
 * logs its progress through AppLogger under the DBHelper tag.
 */
package com.galsavik.digitalsignageTv.mvvm.data;

import android.database.Cursor;
import android.database.DatabaseUtils;

import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.galsavik.digitalsignageTv.AppLogger;

import java.util.ArrayList;

import kotlin.text.StringsKt;

/**
 * Provides DB version migration code .
 */

public final class DBHelperKt {
    /**
     * Version 2 to 3: any ad rows present before are discarded, since tbl_jioAds is dropped and
     * recreated empty, while content-play rows are kept by reading them into memory first.
     */
    private static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            // Create a table JioAds
            String CREATE_JIO_ADS_TABLE_STMT = "CREATE TABLE IF NOT EXISTS tbl_jioAds (_id INTEGER PRIMARY KEY NOT NULL, "
                    + "content_id TEXT NOT NULL, start_time TEXT NOT NULL, end_time TEXT NOT NULL, "
                    + "log_type TEXT NOT NULL, content_name TEXT NOT NULL, "
                    + "content_description TEXT NOT NULL, hdmi_deattach TEXT DEFAULT '' NOT NULL)";

            //Drop old table
            String DROP_AD_TABLE = "DROP TABLE tbl_jioAds";

            // The DROP runs before the CREATE, so IF NOT EXISTS never skips the create, and the
            // table always comes back with NOT NULL columns and an empty-string default on
            // hdmi_deattach.
            AppLogger.getInstance().debug(DBHelper.Companion.getTAG(), " DBHelper migration MIGRATION_2_3 is called");

            //Delete old table
            database.execSQL(DROP_AD_TABLE);
            //Create new table
            database.execSQL(CREATE_JIO_ADS_TABLE_STMT);
            AppLogger.getInstance().debug(DBHelper.Companion.getTAG(), "DBHelper : RoomDatabase() JioAds table created");

            // Holds a ContentsLogEntity copy of each old row until the table has been rebuilt.
            ArrayList contentsLogList = new ArrayList();

            //Query for select old contentlogs table
            String CONTENT_LOGS_SELECT_QUERY = "SELECT * FROM tbl_contentPlayLog";
            // The rebuilt table has row_id as INTEGER PRIMARY KEY and nullable text columns, with
            // no material_id column; MIGRATION_4_5 adds that column later.
            String CREATE_CONTENTS_LOGS_TABLE = "CREATE TABLE IF NOT EXISTS tbl_contentPlayLog (row_id INTEGER PRIMARY KEY NOT NULL, content_id TEXT, start_time TEXT, "
                    + "end_time TEXT, hdmi_deattach TEXT DEFAULT '')";

            //Execute it and get all previous data from contentlog
            Cursor contentsCursor = database.query(CONTENT_LOGS_SELECT_QUERY);
            // On an empty table the loop is skipped and the list stays empty, so no INSERT is
            // built below.
            if (contentsCursor != null && contentsCursor.getCount() > 0) {
                contentsCursor.moveToFirst();

                while (!contentsCursor.isAfterLast()) {

                    String content_id = contentsCursor.getString(contentsCursor.getColumnIndexOrThrow("content_id"));
                    String start_time = contentsCursor.getString(contentsCursor.getColumnIndexOrThrow("start_time"));
                    String end_time = contentsCursor.getString(contentsCursor.getColumnIndexOrThrow("end_time"));
                    String hdmi_status = contentsCursor.getString(contentsCursor.getColumnIndexOrThrow("hdmi_deattach"));
                    // A version 2 table has no material_id yet (MIGRATION_4_5 adds it): empty then.
                    int materialIdIndex = contentsCursor.getColumnIndex("material_id");
                    String material_id = materialIdIndex < 0 ? "" : contentsCursor.getString(materialIdIndex);
                    ContentsLogEntity contentLog = new ContentsLogEntity(content_id, start_time, end_time, hdmi_status, material_id);
                    // row_id is kept so each copied row gets its old primary key back.
                    contentLog.setRow_id(contentsCursor.getLong(contentsCursor.getColumnIndexOrThrow("row_id")));

                    contentsLogList.add(contentLog);

                    contentsCursor.moveToNext();
                }
            }

            AppLogger.getInstance().debug(DBHelper.Companion.getTAG(), "DBHelper : RoomDatabase() total existing contentlogs in db: " + contentsLogList.size());

            String DROP_CONTENT_PLAY_TABLE = "DROP TABLE tbl_contentPlayLog";
            // The rows survive this drop only because each one is already held in contentsLogList.
            database.execSQL(DROP_CONTENT_PLAY_TABLE);

            AppLogger.getInstance().debug(DBHelper.Companion.getTAG(), "DBHelper : RoomDatabase() contenlogs table is dropped");

            database.execSQL(CREATE_CONTENTS_LOGS_TABLE);

            AppLogger.getInstance().debug(DBHelper.Companion.getTAG(), "DBHelper : RoomDatabase() contentlogs table is created in db: ");

            // Guards the INSERT, which would have no VALUES tuples, and so be invalid SQL, for an
            // empty list.
            if (!contentsLogList.isEmpty()) {
                // Builds one multi-row VALUES list; two rows give ,(...),(...) with a comma in
                // front of each tuple.
                StringBuffer userData = new StringBuffer();
                for (ContentsLogEntity data : (ArrayList<ContentsLogEntity>) contentsLogList) {
                    // Each value is turned into text and quoted by sqlEscapeString, which doubles
                    // inner single quotes. For example, row_id 42 becomes '42', which the INTEGER
                    // PRIMARY KEY column stores as the integer 42, and a null field becomes the
                    // text 'null' because of String.valueOf.
                    userData.append(",(" + DatabaseUtils.sqlEscapeString(String.valueOf(data.getRow_id())) + ", "
                            + DatabaseUtils.sqlEscapeString(String.valueOf(data.getContent_id())) + ","
                            + DatabaseUtils.sqlEscapeString(String.valueOf(data.getStart_time())) + ","
                            + DatabaseUtils.sqlEscapeString(String.valueOf(data.getEnd_time())) + ","
                            + DatabaseUtils.sqlEscapeString(String.valueOf(data.getHdmi_status())) + ")");
                }
                String data = userData.toString();
                // The leading comma of the first row is removed
                String resData = "INSERT INTO 'tbl_contentPlayLog' ('row_id','content_id','start_time','end_time','hdmi_deattach') VALUES "
                        + StringsKt.replaceFirst(data, ",", "", false) + ";";
                AppLogger.getInstance().debug(DBHelper.Companion.getTAG(), "migration insertQuery: " + resData);

                // A single statement inserts all saved rows at once.
                database.execSQL(resData);

                AppLogger.getInstance().debug(DBHelper.Companion.getTAG(), "DBHelper : RoomDatabase() logs inserted into table: " + contentsLogList);
            }

        }
    };

    /**
     * Version 3 to 4: only creates tbl_jioSaavn, with the same columns and constraints as
     * tbl_jioAds, and leaves existing tables untouched.
     */
    private static final Migration MIGRATION_3_4 = new Migration(3, 4) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            AppLogger.getInstance().debug(DBHelper.Companion.getTAG(), " DBHelper migration MIGRATION_3_4 is called");

            String CREATE_JIO_SAAVN_TABLE_STMT = "CREATE TABLE IF NOT EXISTS tbl_jioSaavn (_id INTEGER PRIMARY KEY NOT NULL, "
                    + "content_id TEXT NOT NULL, start_time TEXT NOT NULL, end_time TEXT NOT NULL, "
                    + "log_type TEXT NOT NULL, content_name TEXT NOT NULL, "
                    + "content_description TEXT NOT NULL, hdmi_deattach TEXT DEFAULT '' NOT NULL)";

            // IF NOT EXISTS leaves an already present tbl_jioSaavn as it is instead of failing.
            database.execSQL(CREATE_JIO_SAAVN_TABLE_STMT);

            AppLogger.getInstance().debug(DBHelper.Companion.getTAG(), "DBHelper : RoomDatabase() JioSaavn table created");
        }
    };

    /**
     * Version 4 to 5: adds the material_id column to tbl_contentPlayLog.
     */
    private static final Migration MIGRATION_4_5 = new Migration(4, 5) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            AppLogger.getInstance().debug(DBHelper.Companion.getTAG(), " DBHelper migration MIGRATION_4_5 is called");

            // SQLite needs a non-null default to add a NOT NULL column, so each existing row gets
            // an empty material_id.
            String MATERIAL_ID_COLUMN_STMT = "ALTER TABLE tbl_contentPlayLog ADD material_id TEXT NOT NULL DEFAULT ''";

            database.execSQL(MATERIAL_ID_COLUMN_STMT);

            AppLogger.getInstance().debug(DBHelper.Companion.getTAG(), "DBHelper : RoomDatabase() JSContentLogsTable: column material_id created");
        }
    };

    /**
     * DBHelper passes this getter's migration and those of the two below to addMigrations,
     * covering 2 to 3, 3 to 4 and 4 to 5.
     */
    public static final Migration getMIGRATION_2_3() {
        return MIGRATION_2_3;
    }

    public static final Migration getMIGRATION_3_4() {
        return MIGRATION_3_4;
    }

    public static final Migration getMIGRATION_4_5() {
        return MIGRATION_4_5;
    }
}
