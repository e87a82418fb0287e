/*
 * Handles a successful content-log upload: with a non-null body it logs the code and the body,
 * removes the uploaded entries from the local content-log table, then calls the repository's
 * content-log send method again.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import com.google.gson.JsonObject
import com.galsavik.digitalsignageTv.AppLogger
import com.galsavik.digitalsignageTv.NCSignageApp
import retrofit2.Response
import java.io.IOException

class ContentLogsSuccessHandler(
    private val repository: SignageRepository,
    private val contentLogs: List<ContentsLogEntity>
) : (Response<JsonObject>) -> Unit {

    override fun invoke(response: Response<JsonObject>) {
        val contentsLogDao: ContentsLogDao?
        if (response.isSuccessful) {
            if (response.body() != null) {
                try {
                    AppLogger.getInstance().debug(repository.TAG, "sendContentLogsToServer success code:  ${response.code()}")
                    AppLogger.getInstance().debug(repository.TAG, "sendContentLogsToServer success message:  ${response.body()!!.asJsonObject}")

                    // A null database helper skips the deletion, but the send call below still
                    // runs.
                    contentsLogDao = DBHelper.getInstance(NCSignageApp.getInstance().applicationContext)?.contentsLogDao()
                    contentsLogDao?.deleteLogs(contentLogs)
                    repository.sendContentLogsToServer()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else {
                // Without a body the entries are kept and no new send starts.
                AppLogger.getInstance().debug("onEmptyResponse", "Returned empty response")
            }
        }
    }
}
