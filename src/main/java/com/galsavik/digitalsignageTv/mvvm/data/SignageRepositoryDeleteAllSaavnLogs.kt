/*
 * Suspending call that deletes every Saavn log row through the Saavn-log DAO.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import com.galsavik.digitalsignageTv.NCSignageApp

suspend fun deleteAllSaavnLogs() {
    DBHelper.getInstance(NCSignageApp.getInstance().applicationContext)?.saavnLogDao()!!.deleteAllSaavnLogs()
}
