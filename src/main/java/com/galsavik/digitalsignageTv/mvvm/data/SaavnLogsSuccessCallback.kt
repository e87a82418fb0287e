/*
 * Handles a successful Saavn-log upload. On a 2xx response with a body, it logs the code and body,
 * deletes the sent entries from the local database, then calls repository.sendSaavnLogsToServer()
 * again. A null body is only logged. An unsuccessful response does nothing.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import android.content.Context
import com.google.gson.JsonObject
import com.galsavik.digitalsignageTv.AppLogger
import com.galsavik.digitalsignageTv.NCSignageApp
import retrofit2.Response
import java.io.IOException

/**
 * list holds the entries sent in this request; they are deleted only on this success path.
 */
class SaavnLogsSuccessCallback(val repository: SignageRepository, val list: MutableList<JioSaavnLogEntity?>): (Response<JsonObject>) -> Unit {
    override fun invoke(it: Response<JsonObject>) {
        if (it.isSuccessful) {
            if (it.body() != null) {
                try {
                    AppLogger.getInstance()
                        .debug(
                            repository.TAG,
                            "sendSaavnLogsToServer success code:  " + it.code()
                        )
                    AppLogger.getInstance()
                        .debug(
                            repository.TAG,
                            "sendSaavnLogsToServer success message:  " + it.body()!!.asJsonObject
                        )
                    val appContext: Context = NCSignageApp.getInstance().applicationContext
                    // Deletion happens only after a 2xx response with a body, so a failed upload
                    // leaves the entries stored. The cast requires the list to hold no null
                    // entries. A null DBHelper or DAO skips the delete.
                    DBHelper.getInstance(appContext)?.saavnLogDao()
                        ?.deleteSaavnLogs(list as List<JioSaavnLogEntity>)
                    repository.sendSaavnLogsToServer()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else {
                // empty response body
                AppLogger.getInstance()
                    .debug(
                        "sendSaavnLogsToServer onEmptyResponse",
                        "sendSaavnLogsToServer returned empty response"
                    )
            }
        }
    }
}
