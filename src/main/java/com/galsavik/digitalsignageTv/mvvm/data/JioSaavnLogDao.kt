/*
 * Room data access for music log rows, following the same pattern as the other log DAOs: insert
 * with replace on conflict, capped read, and deletion of given rows, of the oldest rows by row id
 * (100 by default), or of all rows.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface JioSaavnLogDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun inserSaavntLog(log: JioSaavnLogEntity)

    @Delete
    fun deleteSaavnLogs(logs: List<JioSaavnLogEntity>)

    @Query("SELECT * FROM saavnLog LIMIT :limit")
    fun getSaavnLogs(limit: Int = 100): List<JioSaavnLogEntity>

    @Query("DELETE FROM saavnLog WHERE row_id IN (SELECT row_id FROM saavnLog order by row_id ASC LIMIT :limit)")
    fun deleteSaavnLogs(limit: Int = 100)

    @Query("DELETE FROM saavnLog")
    fun deleteAllSaavnLogs()
}
