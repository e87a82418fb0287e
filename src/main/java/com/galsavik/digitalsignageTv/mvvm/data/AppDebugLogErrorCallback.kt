/*
 * Logs a failed debug-log upload at debug level under the repository's tag, using only the error
 * text; the response, response code, error code and title are not included.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import app.signage.sync.ApiClient
import com.galsavik.digitalsignageTv.AppLogger
import okhttp3.ResponseBody
import retrofit2.Response

class AppDebugLogErrorCallback(val repository: SignageRepository): (Response<ResponseBody>?, ApiClient.ResponseCode, Int, String, String) -> Unit  {
    override fun invoke(
        response: Response<ResponseBody>?, responseCode: ApiClient.ResponseCode, errorCode: Int, errorTitle: String, error: String
    ) {
        AppLogger.getInstance().debug(
            repository.TAG,
            "uploadAppDebugLogFile: API Error $error"
        )
    }
}
