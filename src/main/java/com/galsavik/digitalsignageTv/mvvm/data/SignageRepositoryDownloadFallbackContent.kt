/*
 * Suspending download of fallback content from the caller's URL through the shared ApiService.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import m4.f0_2
import n5.b0_2
import app.network.ApiService

suspend fun downloadFallbackContent(
    url: String
):b0_2<f0_2>{
    return ApiService.getInstance().downloadFile(url)

}
