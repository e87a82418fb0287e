package com.galsavik.jioads.adinterfaces

import ad.webview.AdWebView
import app.logging.Logger

/**
 * Listener for companion ad events.
 *
 * @property url Value logged once the companion web view has loaded.
 */
class CompanionAdListener(private val url: String) : AdWebView.CompanionAdListener {
    /**
     * Ignores the reported error.
     *
     * @param error The error message.
     */
    override fun onError(error: String?) {}

    /**
     * Called when the companion ad is loaded.
     */
    override fun onAdLoaded() {
        Logger.log("companion webview loaded ::$url")
    }
}
