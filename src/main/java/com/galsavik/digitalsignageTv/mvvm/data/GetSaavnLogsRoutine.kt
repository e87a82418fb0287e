/*
 * Loads Saavn log entries from the local database by passing count to getSaavnLogs on DBHelper's
 * saavnLogDao.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import com.galsavik.digitalsignageTv.NCSignageApp

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.getSaavnLogsRoutine(count : Int): List<JioSaavnLogEntity> {
    return DBHelper.getInstance(NCSignageApp.getInstance().applicationContext)?.saavnLogDao()!!.getSaavnLogs(count)
}
