/*
 * Success callback for the login call that casts the response body to DisplayModel and wraps it in
 * a successful Resource whose code is the model's status converted to Int. It then sets the
 * device's macId on that data and passes it to h on displayModel.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import com.galsavik.digitalsignageTv.AppLogger

import model.DisplayModel

import network.ApiStatus.ErrorCode

import resource.Resource

import retrofit2.Response

class GetLoginDetailsSuccessHandler(
    private val repository: SignageRepository,
    private val macId: String
) : (Response<DisplayModel>) -> Unit {
    override operator fun invoke(it: Response<DisplayModel>) {
        val successData = it.body() as DisplayModel
        AppLogger.getInstance().debug(repository.TAG, "getLoginDetails: success data = $successData")
        val successRes = successData.status?.let { status -> Resource(true, ErrorCode.OK, "Success", "", status.toInt(), successData) }
        successRes!!.data?.macId = macId
        repository.displayModel.h(successRes)
    }
}
