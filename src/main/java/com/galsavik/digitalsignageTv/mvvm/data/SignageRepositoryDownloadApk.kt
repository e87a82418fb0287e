/*
 * Downloads the signage APK from a fixed URL through the shared ApiService and returns the
 * response without handling it.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import m4.f0_2
import n5.b0_2
import app.network.ApiService

suspend fun downloadApk(): b0_2<f0_2> {
    var url = "https://cdn.example/signageapp/android_js/JS_Android.apk"
    return ApiService.getInstance().downloadFile(url)
}
