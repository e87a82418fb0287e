/*
 * Handles a failed APK download by only logging the error title and message, joined by asterisks,
 * under the repository TAG. The response and both codes are left unread.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import app.signage.sync.ApiClient
import com.galsavik.digitalsignageTv.AppLogger
import m4.f0_2
import n5.b0_2

fun SignageRepository.onDownloadApkFailure(
    it: b0_2<f0_2>?,
    responseCode: ApiClient.ResponseCode,
    statusCode: Int,
    errorTitle: String,
    errorMsg: String
) {
    AppLogger.getInstance()
        .debug(TAG, "New APK download failed ${errorTitle + "*****" + errorMsg}")

}
