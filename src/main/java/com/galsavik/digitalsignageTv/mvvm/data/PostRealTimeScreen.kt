/*
 * Uploads a body with the given parameter map through ApiService's postScreenCaptureResponse,
 * returning the untyped response body.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import app.network.ApiService
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun postRealTimeScreen(params: HashMap<String, String>, body: RequestBody): Response<ResponseBody> {
    return ApiService.getInstance().postScreenCaptureResponse(params, body)
}
