/*
 * Turns a token response into a successful Resource and passes it to h on the holder's element.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import androidx.lifecycle.q_2
import app.signage.sync.ApiClient
import common.Resource
import kotlin.jvm.internal.Ref
import model.AuthTokenModel
import n5.b0_2

fun onGetAuthTokenSuccess
            (it: b0_2<AuthTokenModel>, authToken: Ref.ObjectRef<q_2<Resource<AuthTokenModel>>>) {
    // Status fields are fixed as OK, "Success", an empty message and 200 rather than read from the
    // response. The data is it.a() cast to AuthTokenModel, and the cast throws if the value is
    // another type.
    authToken.element.h(
        Resource(
            true,
            ApiClient.ResponseCode.OK,
            "Success",
            "",
            200,
            it.a() as AuthTokenModel
        )
    )
}
