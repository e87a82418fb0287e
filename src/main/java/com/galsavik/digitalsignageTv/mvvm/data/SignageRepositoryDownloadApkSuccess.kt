/*
 * Handles a successful APK download by writing what it.a() returns to the given file, logging what
 * it.e() returns, and then calling installApk with that file.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import android.content.Context
import com.galsavik.digitalsignageTv.AppLogger
import java.io.File
import m4.f0_2
import n5.b0_2
import app.drarenex.NetworkUtil

fun SignageRepository.onDownloadApkSuccess(
    it: b0_2<f0_2>,
    file: File,
    context: Context
) {
    // The file is saved before installApk receives the same File, so the install step comes last.
    NetworkUtil.saveFile(it.a(),file)
    AppLogger.getInstance().debug(TAG, "downloadAPK: New APK download is successful = ${it.e()}")
    NetworkUtil.installApk(context,file)

}
