/*
 * Reads content log entities from the local database by passing limit to the log DAO's getLogs.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import com.galsavik.digitalsignageTv.NCSignageApp

internal class ContentLogsCall(private val limit : Int) {
    suspend operator fun invoke(): List<ContentsLogEntity> {
        // A null DBHelper instance or null DAO throws NullPointerException because of the trailing
        // !!.
        return DBHelper.getInstance(NCSignageApp.getInstance().applicationContext)
            ?.contentsLogDao()!!.getLogs(limit)
    }
}
