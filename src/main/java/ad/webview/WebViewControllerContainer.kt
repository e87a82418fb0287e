/*
 * Keeps one shared pairing of a JioAdView and its AdWebView, so that the web view can be fetched
 * later through getHandler; setup stores both, and release tears them down.
 */
package ad.webview

import com.galsavik.jioads.adinterfaces.JioAdView

class WebViewControllerContainer private constructor() {

    companion object {
        private var instance: WebViewControllerContainer? = null

        @Synchronized
        fun getInstance(): WebViewControllerContainer {
            if (instance == null) {
                instance = WebViewControllerContainer()
            }
            return instance!!
        }
    }

    private var handler: AdWebView? = null
    private var adView: JioAdView? = null

    fun setup(adView: JioAdView?, handler: AdWebView?) {
        this.adView = adView
        this.handler = handler
    }

    fun release() {
        handler?.setOnTouchListener(null)
        handler?.destroy()
        handler = null
        adView = null
        // Clearing the singleton makes the next getInstance call return a new, empty container.
        WebViewControllerContainer.instance = null
    }

    fun getHandler(): AdWebView? {
        return handler
    }
}
