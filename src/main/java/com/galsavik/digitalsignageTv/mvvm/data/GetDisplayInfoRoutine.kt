/*
 * Runs the display-info request for one device. With no network or no internet it reports the
 * failure through result itself. Otherwise it hands repository.safeApiCall a request, a success
 * handler and an error handler, all of which write into the same result holder.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import androidx.lifecycle.q_2

import com.galsavik.digitalsignageTv.NCSignageApp
import com.galsavik.digitalsignageTv.R

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive

import model.GetDisplayModel

import network.ApiStatus.ErrorCode

import resource.Resource

import app.drarenex.NetworkInfoUtil

suspend fun CoroutineScope.getDisplayInfoRoutine(repository: SignageRepository, result: Ref.ObjectRef<q_2<Resource<GetDisplayModel>>>, deviceId: String) {
    if (!NetworkInfoUtil.isNetworkAvailable(NCSignageApp.getInstance().applicationContext)  || ! NetworkInfoUtil.isInternetAvailable()) {
        // Code -1 with the localized no-internet title and message marks this offline case, and no
        // request is sent.
        result.element.h(Resource<GetDisplayModel>(
            false,
            ErrorCode.NETWORK_ERROR,
            NCSignageApp.getInstance().resources.getString(R.string.no_internet_title),
            NCSignageApp.getInstance().resources.getString(R.string.no_internet_message),
            -1, null
        ))
        return
    }
    // A cancelled scope stops here, so no API call starts after cancellation.
    if(!isActive)
        return

    repository.safeApiCall(GetDisplayInfoRequest(deviceId),GetDisplayInfoSuccessHandler(repository,result),GetDisplayInfoErrorHandler(repository,result))
}
