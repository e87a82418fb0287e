/*
 * Posts a screen-capture body with the given headers through ApiService.getInstance().
 */
package com.galsavik.digitalsignageTv.mvvm.data

import app.network.ApiService
import okhttp3.RequestBody

suspend fun SignageRepository.postScreenCapture(headerMap: Map<String, String>, part: RequestBody)
= ApiService.getInstance().postScreenCaptureResponse(headerMap, part)
