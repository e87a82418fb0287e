/*
 * Handles a failed fallback content download. It logs the error title and message under TAG as a
 * company logo failure, then passes false to h on the holder's element so the outcome reaches the
 * code holding that reference.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import androidx.lifecycle.q_2
import app.signage.sync.ApiClient
import com.galsavik.digitalsignageTv.AppLogger
import kotlin.jvm.internal.Ref
import m4.f0_2
import n5.b0_2

fun SignageRepository.onDownloadFallbackContentFailure(
    it: b0_2<f0_2>?,
    companyLogoDownloadResult: Ref.ObjectRef<q_2<Boolean>>,
    responseCode: ApiClient.ResponseCode,
    statusCode: Int,
    errorTitle: String,
    errorMsg: String
) {
    AppLogger.getInstance()
        .debug(
            TAG,
            "downloadFallbackContent: CompanyLogo file download is failed:*****${errorTitle + "*****" + errorMsg}"
        )
    // Only errorTitle and errorMsg are read. The response, responseCode and statusCode go unused.
    companyLogoDownloadResult.element.h(false)
}
