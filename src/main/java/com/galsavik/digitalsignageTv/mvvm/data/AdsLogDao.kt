/*
 * Room data access for ad log rows: inserts replace a row on key conflict, reads return up to a
 * limit of rows, and deletes remove the given rows, the oldest rows by id, or every row.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface AdsLogDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLog(log: AdsLogEntity)

    @Delete
    fun deleteLogs(logs: List<AdsLogEntity>)

    @Query("SELECT * FROM adslog LIMIT :limit")
    fun getLogs(limit: Int = 100): List<AdsLogEntity>

    @Query("DELETE FROM adslog WHERE _id IN (SELECT _id FROM adslog order by _id ASC LIMIT :limit)")
    fun deleteLogs(limit: Int = 100)

    @Query("DELETE FROM adslog")
    fun deleteAllAdsLogs()
}
