/*
 * Handles the response of a debug-log upload. Whether the HTTP call succeeded is always logged
 * first. A successful call then either logs the response body text or, if the body is null, logs
 * that the upload failed. An unsuccessful response gets nothing beyond that first log line.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import model.Resource
import app.signage.sync.ApiClient
import com.galsavik.digitalsignageTv.AppLogger
import okhttp3.ResponseBody
import retrofit2.Response
import java.io.IOException

class AppDebugLogSuccessCallback(val repository: SignageRepository): (Response<ResponseBody>) -> Unit {
    override fun invoke(it: Response<ResponseBody>) {
        AppLogger.getInstance()
            .debug(
                repository.TAG,
                "uploadAppDebugLogFile: success = " + it.isSuccessful
            )
        if (it.isSuccessful) {
            // string() reads and consumes the OkHttp body, so it can be read only once; here it is
            // read for this log line.
            if (it.body() != null) {
                AppLogger.getInstance()
                    .debug(
                        repository.TAG,
                        "uploadAppDebugLogFile: response body = " + it.body()!!
                            .string()
                    )
                try {
                    Resource(
                        true,
                        ApiClient.ResponseCode.OK,
                        "Success",
                        "",
                        200,
                        null
                    )
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            } else {
                AppLogger.getInstance()
                    .debug(
                        repository.TAG,
                        "uploadAppDebugLogFile: App logs upload is failed!"
                    )
            }
        }
    }
}
