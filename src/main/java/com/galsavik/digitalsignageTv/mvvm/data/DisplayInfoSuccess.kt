/*
 * Success handler for the display-info request that logs the returned model and passes it to h on
 * resultHolder's element inside a successful Resource.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import androidx.lifecycle.q_2
import model.DisplayInfoModel
import app.signage.sync.ApiClient
import resource.Resource
import com.galsavik.digitalsignageTv.AppLogger
import retrofit2.Response
import kotlin.jvm.internal.Ref

internal class DisplayInfoSuccess(private val repository: SignageRepository,
                                  private val resultHolder: Ref.ObjectRef<q_2<Resource<DisplayInfoModel>>>) : Function1<Response<DisplayInfoModel>, Unit> {
    override fun invoke(value: Response<DisplayInfoModel>) {
        // A missing body throws here, so neither the log line nor the Resource is produced.
        val newRes = value.body()
            ?: throw NullPointerException("null cannot be cast to non-null type com.galsavik.digitalsignageTv.model.DisplayInfoModel")
        val data: DisplayInfoModel = newRes
        AppLogger.getInstance().debug(repository.TAG, "getDisplayInfo: success data = $data")
        // Unlike ContentHashSuccess, which fixes 200 in this slot, the value comes from
        // data.status converted with toInt, so a status that does not convert throws before
        // anything is written.
        val resource = Resource(true, ApiClient.ResponseCode.OK, "Success", "", data.status.toInt(), data)
        resultHolder.element.h(resource)
    }
}
