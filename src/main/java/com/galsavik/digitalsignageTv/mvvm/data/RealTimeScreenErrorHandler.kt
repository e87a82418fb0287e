/*
 * Logs a failed real-time screen upload by writing the error text to the error log under the
 * repository's tag, in the onError shape safeApiCall expects.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import app.signage.sync.ApiClient
import com.galsavik.digitalsignageTv.AppLogger
import okhttp3.ResponseBody
import retrofit2.Response

class RealTimeScreenErrorHandler(
    private val repository: SignageRepository
) : (Response<ResponseBody>?, ApiClient.ResponseCode, Int, String, String) -> Unit {

    override fun invoke(response: Response<ResponseBody>?, responseCode: ApiClient.ResponseCode, errorCode: Int, errorTitle: String, error: String) {
        AppLogger.getInstance().error(repository.TAG, "sendRealTimeScreen: API Error $error")
    }
}
