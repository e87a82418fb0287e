/*
 * Success handler for the content-hash request that wraps the response body in a successful
 * Resource and passes it to h on resultHolder's element.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import androidx.lifecycle.q_2
import model.ContentHashModel
import app.signage.sync.ApiClient
import resource.Resource
import retrofit2.Response
import kotlin.jvm.internal.Ref

internal class ContentHashSuccess(private val resultHolder: Ref.ObjectRef<q_2<Resource<ContentHashModel>>>) : Function1<Response<ContentHashModel>, Unit> {
    override fun invoke(it: Response<ContentHashModel>) {
        // A missing body throws instead of producing a Resource, so nothing is written to
        // resultHolder.
        val newRes = it.body()
            ?: throw NullPointerException("null cannot be cast to non-null type com.galsavik.digitalsignageTv.model.ContentHashModel")
        val contentHash: ContentHashModel = newRes
        // Fixed values are used for success: OK, "Success", an empty message and 200, whatever the
        // actual HTTP status was.
        val resource = Resource(true, ApiClient.ResponseCode.OK, "Success", "", 200, contentHash)
        resultHolder.element.h(resource)
    }
}
