/*
 * Handles a successful ad-log upload: once the server returns a body, it logs the code and body,
 * removes the uploaded entries from the local ad-log table and calls the repository's send method
 * again.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import com.google.gson.JsonObject
import com.galsavik.digitalsignageTv.AppLogger
import com.galsavik.digitalsignageTv.NCSignageApp
import retrofit2.Response
import java.io.IOException

class AdLogsSuccessHandler(
    private val repository: SignageRepository,
    private val adLogs: List<AdsLogEntity>
) : (Response<JsonObject>) -> Unit {

    override fun invoke(response: Response<JsonObject>) {
        val adsLogDao: AdsLogDao?

        if (response.isSuccessful) {
            if (response.body() != null) {
                try {
                    AppLogger.getInstance().debug(repository.TAG, "sendAdLogsToServer success code = ${response.code()}, success message =  ${response.body()!!.asJsonObject}")

                    // If the database helper is null, nothing is deleted, yet the send call below
                    // still runs.
                    adsLogDao = DBHelper.getInstance(NCSignageApp.getInstance().applicationContext)?.adsLogDao()
                    adsLogDao?.deleteLogs(adLogs)

                    repository.sendAdLogsToServer()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else {
                // With no body the entries stay in the table and no further send is started.
                AppLogger.getInstance().debug("sendAdLogsToServer onEmptyResponse", "sendAdLogsToServer Returned empty response")
            }
        }
    }
}
