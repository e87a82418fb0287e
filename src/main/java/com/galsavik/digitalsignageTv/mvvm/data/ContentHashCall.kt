/*
 * Runs one content-hash fetch behind three guards and reports the outcome through a shared holder.
 * invoke checks connectivity and internet reachability, then that a cookie list is non-empty, then
 * that the caller's scope is still active. Only then does it give the repository's safeApiCall a
 * ContentHashRequest built from headers, plus success and error handlers that share resultHolder.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import androidx.lifecycle.q_2
import model.ContentHashModel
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

internal class ContentHashCall(private val resultHolder: Ref.ObjectRef<q_2<Resource<ContentHashModel>>>,
                               private val repository: SignageRepository,
                               private val headers : Map<String, String>) {

    suspend operator fun invoke(scope: CoroutineScope) {
        if (!NetworkInfoUtil.isNetworkConnected(
                NCSignageApp.getInstance().applicationContext
            ) || !NetworkInfoUtil.isInternetReachable()
        ) {
            // Offline result: failure flag, NETWORK_ERROR, localized title and message, -1 where
            // ContentHashSuccess passes 200, and no data.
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
        // With no cookies the attempt is only logged, so nothing reaches resultHolder.
        if (AppUtils.getCookieList().size ==0) {
            AppLogger.getInstance().debug(repository.TAG,
                "getContentHash: GetContentHash Api " + NCSignageApp.getInstance().resources
                    .getString(R.string.empty_cookie_msg)
            )
            return
        }
        // A scope cancelled during the checks above returns here without writing a result.
        if (!scope.isActive) return
        repository.safeApiCall(
            request = ContentHashRequest(headers),
            onSuccess = ContentHashSuccess(resultHolder),
            onError = ContentHashError(resultHolder)
        )
    }
}
