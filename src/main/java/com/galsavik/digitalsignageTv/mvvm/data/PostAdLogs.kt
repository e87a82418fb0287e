/*
 * Posts a request body with the given header map through ApiService's postLogDetails and returns
 * the raw response.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import app.network.ApiService
import com.google.gson.JsonObject
import okhttp3.RequestBody
import retrofit2.Response

suspend fun postAdLogs(
    headerMap: HashMap<String, String>,
    requestBody: RequestBody
): Response<JsonObject> {
    return ApiService.getInstance().postLogDetails(headerMap, requestBody)
}
