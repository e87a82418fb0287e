/*
 * Suspends while the ad-log DAO deletes every ad log from the app database.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import com.galsavik.digitalsignageTv.NCSignageApp

suspend fun deleteAllAdsLogs() {
    DBHelper.getInstance(NCSignageApp.getInstance().applicationContext)?.adsLogDao()!!
        .deleteAllAdsLogs()
}
