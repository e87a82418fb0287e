/*
 * Turns a failed token request into a Resource marked false. It carries the caller's response
 * code, error title, error message and status code with null data, and is passed to h on the
 * holder's element.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import androidx.lifecycle.q_2
import app.signage.sync.ApiClient
import common.Resource
import kotlin.jvm.internal.Ref
import model.AuthTokenModel
import n5.b0_2

fun onGetAuthTokenFailure(
    it: b0_2<AuthTokenModel>?,
    authToken: Ref.ObjectRef<q_2<Resource<AuthTokenModel>>>,
    responseCode: ApiClient.ResponseCode,
    statusCode: Int,
    errorTitle: String,
    errorMsg: String
) {
    // The incoming response it is never read, so no body from the failure reaches the Resource.
    authToken.element.h(
        Resource(
            false,
            responseCode,
            errorTitle,errorMsg,statusCode,null)
    )
}
