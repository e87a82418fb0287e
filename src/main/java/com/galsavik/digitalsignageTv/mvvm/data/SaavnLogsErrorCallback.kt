/*
 * Logs a failed Saavn-log upload at error level under the repository's tag. The response code,
 * error title and error text are joined into one message; the response and the numeric error code
 * are not included.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import com.google.gson.JsonObject
import com.galsavik.digitalsignageTv.AppLogger
import app.signage.sync.ApiClient
import retrofit2.Response

class SaavnLogsErrorCallback(val repository: SignageRepository): (Response<JsonObject>?, ApiClient.ResponseCode, Int, String, String) ->  Unit {
    override fun invoke(
        it: Response<JsonObject>?,
        responseCode: ApiClient.ResponseCode,
        errorCode: Int,
        errorTitle: String,
        error: String
    ) {
        AppLogger.getInstance()
            .error(
                repository.TAG,
                "sendSaavnLogsToServer: API Error Responsecode: "
                        + responseCode + "**errorTitle+**" + errorTitle + "**error**" + error
            )
    }

}
