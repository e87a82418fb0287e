/*
 * Suspending sign-in request object: each invocation creates a fresh service with
 * ApiService.create, sends the login params through signIn and returns the raw Retrofit response.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import app.network.ApiService

import model.DisplayModel

import retrofit2.Response

/**
 * Network API Request.
 */
class GetLoginDetailsRequest(
    private val params: Map<String, String>
) : suspend () -> Response<DisplayModel> {
    override suspend operator fun invoke(): Response<DisplayModel> {
        val api = ApiService.create()
        return api.signIn(params)
    }
}
