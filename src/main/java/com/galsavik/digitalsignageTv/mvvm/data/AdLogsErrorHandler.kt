/*
 * Reports a failed ad-log upload by writing the response code, error title and error text to the
 * error log under the repository's tag, in the five-argument shape safeApiCall takes as onError,
 * and changes no other state.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import app.signage.sync.ApiClient
import com.google.gson.JsonObject
import com.galsavik.digitalsignageTv.AppLogger
import retrofit2.Response

class AdLogsErrorHandler(
    private val repository: SignageRepository
) : (Response<JsonObject>?, ApiClient.ResponseCode, Int, String, String) -> Unit {

    override fun invoke(response: Response<JsonObject>?, responseCode: ApiClient.ResponseCode, errorCode: Int, errorTitle: String, error: String) {
        AppLogger.getInstance().error(repository.TAG, "sendAdLogsToServer: API Error Responsecode: $responseCode**errorTitle+**${errorTitle}**error**${error}")
    }
}
