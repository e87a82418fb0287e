/*
 * Keeps every link navigation inside the same WebView by loading the URL itself and returning
 * true. Page-finished and error callbacks do nothing.
 */
package com.galsavik.digitalsignageTv.ui

import android.webkit.WebView
import android.webkit.WebViewClient

class ViewerWebViewClient internal constructor() : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        view!!.loadUrl(url!!)
        return true
    }

    override fun onPageFinished(view: WebView, url: String) {
    }

    override fun onReceivedError(
        view: WebView,
        errorCode: Int,
        description: String,
        failingUrl: String
    ) {
    }
}
