/*
 * Suspending read of ad logs from the ad-log DAO, with count passed straight to getLogs.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import com.galsavik.digitalsignageTv.NCSignageApp

suspend fun getAdLogs(count: Int): List<AdsLogEntity> {
    return DBHelper.getInstance(NCSignageApp.getInstance().applicationContext)?.adsLogDao()!!
        .getLogs(count)
}
