/*
 * Holds one process-wide Room database stored in the file tracker_db, built lazily from the
 * application context, and hands out its DAO accessor.
 */
package com.galsavik.digitalsignageTv.ads.roomDB.Database;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.galsavik.digitalsignageTv.ads.roomDB.Dao.RoomDaoInterface;

public abstract class DBClass extends RoomDatabase {
    private static DBClass instance;
    public abstract RoomDaoInterface roomDaoInterface();

    /**
     * Synchronized so racing first calls build a single database; once it exists, later calls
     * ignore the context they pass.
     */
    public static synchronized DBClass getInstance(Context context) {
        if (instance == null)
            instance = Room.databaseBuilder(context.getApplicationContext(),DBClass.class,
                    "tracker_db").build();
        return instance;
    }
}
