/*
 * Room data access for content play log rows: adds single rows or batches with replace on
 * conflict, reads a capped page or every row, and deletes given rows, the oldest rows by row id,
 * or all rows.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.galsavik.digitalsignageTv.AppConstants

@Dao
interface ContentsLogDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLog(log: ContentsLogEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(logs: List<ContentsLogEntity>)

    @Delete
    fun deleteLogs(logs: List<ContentsLogEntity>)

    /**
     * The default cap comes from AppConstants.maxItems rather than the fixed 100 that deleteLogs
     * uses.
     */
    @Query("SELECT * FROM contentsLog LIMIT :limit")
    fun getLogs(limit: Int = AppConstants.maxItems): List<ContentsLogEntity>

    @Query("SELECT * FROM contentsLog ")
    fun getAllContentLogs(): List<ContentsLogEntity>

    @Query("DELETE FROM contentsLog WHERE row_id IN (SELECT row_id FROM contentsLog order by row_id ASC LIMIT :limit)")
    fun deleteLogs(limit: Int = 100)

    @Query("DELETE FROM contentsLog")
    fun deleteAllLogs()
}
