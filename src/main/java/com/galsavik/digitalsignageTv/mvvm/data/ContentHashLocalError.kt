/*
 * Error handler with the same five-argument shape as ContentHashError whose invoke ignores every
 * argument, so no result is produced.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import model.ContentHashModel
import app.signage.sync.ApiClient
import retrofit2.Response

internal object ContentHashLocalError : Function5<Response<ContentHashModel>, ApiClient.ResponseCode, Int, String, String, Unit> {
    override fun invoke(response: Response<ContentHashModel>, responseCode: ApiClient.ResponseCode, httpCode: Int, errorTitle: String, error: String) {}
}
