/*
 * Builds the content-hash request from the CSRF token stored in display preferences instead of a
 * header map.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import model.ContentHashModel
import app.network.ApiService
import com.galsavik.digitalsignageTv.NCSignageApp
import retrofit2.Response

internal class ContentHashLocalRequest : suspend () -> Response<ContentHashModel> {
    override suspend operator fun invoke(): Response<ContentHashModel> {
        // A null stored token throws NullPointerException here, before any request is sent.
        val csrfToken: String = NCSignageApp.getInstance().displayPreference.csrfToken!!
        return ApiService.getInstance().getContentHashSecurity(csrfToken)
    }
}
