/*
 * Sends a captured screen image to the server. It checks network connection and internet
 * reachability, then stored cookies, then whether the scope is still active, and then whether the
 * display preferences hold a CSRF token. If all checks pass, it builds a JSON body and posts it
 * through safeApiCall. Success and error handling go to onScreenCaptureSuccess and
 * onScreenCaptureError. A missing network is the only early exit that hands a result back: a
 * NETWORK_ERROR Resource is passed to h on responseRef's element.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import androidx.lifecycle.q_2
import app.signage.sync.ApiClient
import model.Resource
import app.drarenex.AppUtils
import app.drarenex.NetworkInfoUtil
import com.galsavik.digitalsignageTv.AppLogger
import com.galsavik.digitalsignageTv.NCSignageApp
import com.galsavik.digitalsignageTv.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlin.jvm.internal.Ref
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

suspend fun SignageRepository.sendRealTimeScreen(scope: CoroutineScope, responseRef: Ref.ObjectRef<q_2<Resource<Any>>>, repository: SignageRepository, data: String, requesting_user: String){
    if (!NetworkInfoUtil.isNetworkConnected(NCSignageApp.getInstance().applicationContext) ||
        !NetworkInfoUtil.isInternetReachable()
    ) {
        val errResponse = Resource(
            false,
            ApiClient.ResponseCode.NETWORK_ERROR,
            NCSignageApp.getInstance().resources.getString(R.string.no_internet_title),
            NCSignageApp.getInstance().resources.getString(R.string.no_internet_message), -1,
            null
        )
        responseRef.element.h(errResponse)
        return
    }

    // With no cookies, the capture is not sent and nothing is passed to responseRef; only a debug
    // line is logged.
    if (AppUtils.getCookieList().size == 0) {
        AppLogger.getInstance().debug(
            repository.TAG,
            "sendRealTimeScreen: Send Screen capture Api " + NCSignageApp.getInstance().resources.getString(
                R.string.empty_cookie_msg
            )
        )
        return
    }
    // This is checked before the request is built, so a cancelled scope returns without sending
    // anything.
    if (!scope.isActive) {
        return
    }
    val discoveryData = NCSignageApp.getInstance().displayPreference
    // Without display preferences or a CSRF token, the function returns without sending and
    // without reporting to responseRef.
    if (discoveryData != null && discoveryData.csrfToken != null) {
        val headerMap = HashMap<String, String>()
        headerMap["Content-Type"] = "application/json"
        headerMap["X-Csrf-Token"] = NCSignageApp.getInstance().displayPreference!!.csrfToken!!
        val jsonObject = JSONObject()
        jsonObject.put("image", data)
        jsonObject.put("requesting_user", requesting_user)
        val paramsJson = jsonObject.toString()
        val pkgBody: RequestBody = paramsJson.toRequestBody("application/json".toMediaType())
        repository.safeApiCall(
            call = { postScreenCapture(headerMap, pkgBody) },
            onSuccess = onScreenCaptureSuccess(responseRef, repository),
            onError = onScreenCaptureError(repository)
        )
    }
}
