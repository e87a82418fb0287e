/*
 * Posts the given headers and body through ApiService.getInstance() and returns the raw Retrofit
 * response for the caller to inspect.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import app.network.ApiService
import com.google.gson.JsonObject
import okhttp3.RequestBody
import retrofit2.Response

suspend fun SignageRepository.postSaavnLogs(headers: HashMap<String, String>, body: RequestBody): Response<JsonObject> {
    return ApiService.getInstance().postJioSaavnLogDetails(headers, body)
}
