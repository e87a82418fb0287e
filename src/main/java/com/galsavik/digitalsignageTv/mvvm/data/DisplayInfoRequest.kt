/*
 * Wraps a getMyInfo call for one displayId as a suspend request lambda, the same shape
 * ContentHashRequest uses.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import model.DisplayInfoModel
import app.network.ApiService
import retrofit2.Response

internal class DisplayInfoRequest(private val displayId: String) : suspend () -> Response<DisplayInfoModel> {
    override suspend operator fun invoke(): Response<DisplayInfoModel> {
        return ApiService.getInstance().getMyInfo(displayId)
    }
}
