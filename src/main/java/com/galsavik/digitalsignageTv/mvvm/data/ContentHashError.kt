/*
 * Error handler for the content-hash request that turns the five callback arguments into a failed
 * Resource with no data and passes it to h on resultHolder's element.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import androidx.lifecycle.q_2
import model.ContentHashModel
import app.signage.sync.ApiClient
import resource.Resource
import retrofit2.Response
import kotlin.jvm.internal.Ref

internal class ContentHashError(private val resultHolder: Ref.ObjectRef<q_2<Resource<ContentHashModel>>>) : Function5<Response<ContentHashModel>, ApiClient.ResponseCode, Int, String, String, Unit> {
    override fun invoke(
        response: Response<ContentHashModel>,
        responseCode: ApiClient.ResponseCode,
        i: Int,
        errorTitle: String,
        error: String
    ) {
        // The response itself is dropped; only its code, the int, and both message strings are
        // kept, in that order.
        val resource = Resource<ContentHashModel>(false, responseCode, errorTitle, error, i, null)
        resultHolder.element.h(resource)
    }
}
