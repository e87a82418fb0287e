/*
 * Error callback for the login call that retries once before reporting. The global
 * AppConstants.defaultCounter is shared across calls. While it is below 1, the callback reissues
 * getLoginDetails with the same params and macId and increments the counter. After that, it logs
 * the failure and passes an unsuccessful Resource to h on the repository's displayModel.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import com.galsavik.digitalsignageTv.AppConstants
import com.galsavik.digitalsignageTv.AppLogger

import model.DisplayModel

import network.ApiStatus.ErrorCode

import resource.Resource

import retrofit2.Response

class GetLoginDetailsErrorHandler(
    private val repository: SignageRepository,
    private val params: Map<String, String>,
    private val macId: String
) : (Response<DisplayModel>?, ErrorCode, Int, String, String) -> Unit {
    override operator fun invoke(networkResponse : Response<DisplayModel>?, responseCode: ErrorCode, code: Int, errorTitle:String, error:String ) {
        AppLogger.getInstance().debug(repository.TAG, "getLoginDetails: loginRetryCount = ${AppConstants.defaultCounter}")
        // Retry the login once before reporting the error
        if (AppConstants.defaultCounter < 1) {
            repository.getLoginDetails(params, macId)
            AppConstants.defaultCounter++
        } else {
            AppLogger.getInstance().error(repository.TAG, "getLoginDetails: error code = $code, message = $error, title = $errorTitle")
            val errorRes = Resource<DisplayModel>(false, responseCode, errorTitle, error, code, null)
            repository.displayModel.h(errorRes)
        }
    }
}
