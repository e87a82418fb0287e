/*
 * Stores one Saavn log entry through saavnLogDao's inserSaavntLog; a null DBHelper instance or DAO
 * skips the write.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import com.galsavik.digitalsignageTv.NCSignageApp

import kotlinx.coroutines.CoroutineScope

suspend fun CoroutineScope.insertSaavnsLogRoutine(log : JioSaavnLogEntity)
{
    DBHelper.getInstance(NCSignageApp.getInstance().applicationContext)?.saavnLogDao()?.inserSaavntLog(log)
}
