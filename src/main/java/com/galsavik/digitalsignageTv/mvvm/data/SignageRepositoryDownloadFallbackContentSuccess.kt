/*
 * Success counterpart to the fallback failure handler. It saves what it.a() returns to the path
 * given as companyAppLogoUrl, then passes true to h on the holder's element.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import androidx.lifecycle.q_2
import kotlin.jvm.internal.Ref
import m4.f0_2
import n5.b0_2
import app.drarenex.NetworkUtil

fun onDownloadFallbackContentSuccess(
    companyAppLogoUrl: String,
    it: b0_2<f0_2>,
    companyLogoDownloadResult: Ref.ObjectRef<q_2<Boolean>>
) {
    NetworkUtil.saveFileToPath(it.a(), companyAppLogoUrl)
    companyLogoDownloadResult.element.h(true)
}
