/*
 * Content-hash request that takes its CSRF token from the given header map.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import model.ContentHashModel
import app.network.ApiService
import retrofit2.Response

class ContentHashRequest(private val em : Map<String, String>) : suspend () -> Response<ContentHashModel> {
    override suspend operator fun invoke(): Response<ContentHashModel> {
        // A map without an "X-Csrf-Token" entry throws NullPointerException before the call.
        return ApiService.getInstance().getContentHashSecurity(em["X-Csrf-Token"]!!)
    }
}
