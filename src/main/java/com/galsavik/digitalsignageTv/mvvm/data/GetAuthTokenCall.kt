/*
 * Same guarded flow as ContentHashCall, applied to fetching an auth token. invoke writes a
 * NETWORK_ERROR Resource when offline or unreachable, only logs when no cookies exist, and does
 * nothing if the scope is no longer active. Otherwise safeApiCall gets an AuthTokenRequest for
 * authCode with handlers sharing resultHolder.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import androidx.lifecycle.q_2
import app.display.model.AuthTokenModel
import app.drarenex.AppUtils
import app.drarenex.NetworkInfoUtil
import app.signage.sync.ApiClient
import resource.Resource
import com.galsavik.digitalsignageTv.AppLogger
import com.galsavik.digitalsignageTv.NCSignageApp
import com.galsavik.digitalsignageTv.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.isActive
import kotlin.jvm.internal.Ref

internal class GetAuthTokenCall(private val resultHolder: Ref.ObjectRef<q_2<Resource<AuthTokenModel>>>, private val repository: SignageRepository, private val authCode : String) {
    suspend operator fun invoke(scope: CoroutineScope) {
        if (!NetworkInfoUtil.isNetworkConnected(
                NCSignageApp.getInstance().applicationContext
            ) || !NetworkInfoUtil.isInternetReachable()
        ) {
            // Offline failure carries -1 and no data, with the localized no-internet title and
            // message.
            resultHolder.element.h(
                Resource(
                    false,
                    ApiClient.ResponseCode.NETWORK_ERROR,
                    NCSignageApp.getInstance().resources
                        .getString(R.string.no_internet_title),
                    NCSignageApp.getInstance().resources
                        .getString(R.string.no_internet_message),
                    -1,
                    null
                )
            )
            return
        }
        // An empty cookie list ends the attempt without writing to resultHolder.
        if (AppUtils.getCookieList().size ==0) {
            AppLogger.getInstance().debug(repository.TAG,
                "getAuthToken: AuthToken api " + NCSignageApp.getInstance().resources
                    .getString(R.string.empty_cookie_msg)
            )
            return
        }
        // This check comes after the network checks, so a cancellation during them still stops the
        // request.
        if (!scope.isActive) return
        repository.safeApiCall(
            request = AuthTokenRequest(authCode),
            onSuccess = AuthTokenSuccess(resultHolder),
            onError = AuthTokenError(resultHolder)
        )
    }
}
