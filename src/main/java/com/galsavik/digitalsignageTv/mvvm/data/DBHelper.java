/*
 * Defines the Room database file named storage at schema version 5, holding the three log
 * entities, and hands out one shared instance of it. getInstance delegates to the synchronized
 * Companion, which builds the database once from the application context and registers the 2-to-3,
 * 3-to-4 and 4-to-5 migrations. Each abstract accessor returns the DAO for one table, and Room
 * provides its implementation.
 */
package com.galsavik.digitalsignageTv.mvvm.data;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.galsavik.digitalsignageTv.AppLogger;

import java.util.Objects;

/**
 * This is actual DB helper class which extends room database .
 */
@Database(entities = {ContentsLogEntity.class, AdsLogEntity.class, JioSaavnLogEntity.class}, version = 5)
public abstract class DBHelper extends RoomDatabase {

    public abstract ContentsLogDao contentsLogDao();

    public abstract AdsLogDao adsLogDao();

    public abstract JioSaavnLogDao saavnLogDao();

    public static final Companion Companion = new Companion();

    public static DBHelper getInstance(Context context) {
        return Companion.getInstance(context);
    }

    // Initialised after Companion above, so the Companion reference is already non-null here; the
    // value is the Companion class name.
    private static final String TAG = DBHelper.Companion.getClass().getName();

    private static volatile DBHelper INSTANCE;

    public static final class Companion {
        private Companion() {}

        public final String getTAG() {
            return DBHelper.TAG;
        }

        public final synchronized DBHelper getInstance(Context context) {
            try {
                if (DBHelper.INSTANCE == null) {
                    DBHelper.INSTANCE = Room.databaseBuilder(context.getApplicationContext(), DBHelper.class, "storage")
                            .addMigrations(DBHelperKt.getMIGRATION_2_3(), DBHelperKt.getMIGRATION_3_4(), DBHelperKt.getMIGRATION_4_5())
                            .build();

                }
            } catch (Exception e) {
                AppLogger.getInstance().error(DBHelper.Companion.getTAG(), Objects.requireNonNull(e.getMessage()));
                e.printStackTrace();
            }

            // If building threw, INSTANCE is still null, so null is returned and the next call
            // tries to build again.
            return INSTANCE;
        }
    }
}
