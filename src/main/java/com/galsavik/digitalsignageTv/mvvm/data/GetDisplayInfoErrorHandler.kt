/*
 * Error callback for the display-info call that logs the failure, wraps its code, title and
 * message in an unsuccessful Resource with no data, and passes it to h on the same result holder
 * that the routine and success handler share.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import androidx.lifecycle.q_2

import com.galsavik.digitalsignageTv.AppLogger

import kotlin.jvm.internal.Ref

import model.GetDisplayModel

import network.ApiStatus.ErrorCode

import resource.Resource

import retrofit2.Response

class GetDisplayInfoErrorHandler(
    private val repository: SignageRepository,
    private val result: Ref.ObjectRef<q_2<Resource<GetDisplayModel>>>
) : (Response<GetDisplayModel>?, ErrorCode, Int, String, String) -> Unit {
    override operator fun invoke(networkResponse : Response<GetDisplayModel>?, responseCode: ErrorCode, code: Int, errorTitle:String, error:String) {
        AppLogger.getInstance().error(repository.TAG, "getDisplayInfo: error code = $code, message = $error, title = $errorTitle")
        val errorRes = Resource<GetDisplayModel>(false, responseCode, errorTitle, error, code, null)
        result.element.h(errorRes)
    }
}
