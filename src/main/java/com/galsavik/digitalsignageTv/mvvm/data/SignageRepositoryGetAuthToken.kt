/*
 * Requests an auth token from the given URL through the auth ApiService instance and returns the
 * raw response.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import model.AuthTokenModel
import n5.b0_2
import app.network.ApiService

suspend fun getAuthToken(url:String): b0_2<AuthTokenModel> {
    return ApiService.getAuthInstance().requestToken(url)

}
