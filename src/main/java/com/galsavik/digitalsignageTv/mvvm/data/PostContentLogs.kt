/*
 * Posts a body with the given parameter map through ApiService's postPlayedLogs and returns the
 * raw response.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import app.network.ApiService
import com.google.gson.JsonObject
import okhttp3.RequestBody
import retrofit2.Response

suspend fun postContentLogs(params: HashMap<String, String>, body: RequestBody): Response<JsonObject> {
    return ApiService.getInstance().postPlayedLogs(params, body)
}
