package com.galsavik.jioads.interstitial

import ad.controller.AdSessionManager
import ads.htmlcard.HtmlInterstitialCard
import ads.nativead.NativeAdTracker
import ads.nativead2.GifBinder
import ads.nativead2.NativeAdController
import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

/**
 * The full-screen HTML and native interstitial, which InterstitialAdView starts with the ad of the
 * session (AdSessionManager). An HTML ad (adType "html", its HTML in adData) shows through
 * HtmlInterstitialCard, whose close button counts down close_delay seconds (back is off until
 * then); a native ad through NativeAdController in the content-stream layout. A progress bar shows
 * until the ad has loaded. InterstitialAdView asks whether one is open and closes it before it
 * shows another ad.
 */
class JioInterstitalAdActivity : Activity() {
    private lateinit var root: FrameLayout
    private var progressBar: ProgressBar? = null
    private var htmlCard: HtmlInterstitialCard? = null
    private var nativeRenderer: NativeAdController? = null
    private var backEnabled = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        alive = true
        root = FrameLayout(this)
        progressBar = ProgressBar(this).also { root.addView(it, FrameLayout.LayoutParams(-2, -2, android.view.Gravity.CENTER)) }
        setContentView(root)
        val session = AdSessionManager.holder.getInstance()
        session.getAdTracker()?.setInterstitialActivityContext(this)
        if (intent.getStringExtra("adType") == "html") {
            htmlCard = HtmlInterstitialCard(this, intent.getStringExtra("adData").orEmpty(), intent.getIntExtra("close_delay", 0),
                intent.getBooleanExtra("isEndCard", false))
            htmlCard?.createView()?.let { root.addView(it, 0) }
        } else {
            val controller = session.getAdRequest()
            val tracker = NativeAdTracker(this, session.getAdRenderer(), controller?.adUnitId, controller?.adUnitId, null, null,
                session.getAdView()?.metaData, controller)
            nativeRenderer = NativeAdController(this, tracker, session.getAdView(), session.getAdListener() ?: return finish(),
                object : GifBinder {
                    override fun attachTo(viewGroup: ViewGroup?) {
                        removeProgressBar()
                        if (viewGroup != null) root.addView(viewGroup, 0)
                        session.getAdListener()?.onAdReady()
                    }

                    override fun setSource(sourceName: String?) = closeAd()
                }).also { it.setNativeContentStream() }
        }
    }

    override fun onDestroy() {
        alive = false
        nativeRenderer?.release()
        AdSessionManager.holder.getInstance().getAdRequest()?.onClosed(false, true)
        super.onDestroy()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (backEnabled) closeAd()
    }

    fun closeAd() = finish()

    fun disableBack() {
        backEnabled = false
    }

    fun enableBack() {
        backEnabled = true
    }

    fun removeProgressBar() {
        progressBar?.let { root.removeView(it) }
        progressBar = null
    }

    /** An end card whose HTML failed to load: there is no default companion to show, so the ad ends. */
    fun loadDefaultCompanion() = closeAd()

    companion object {
        private var alive = false

        @JvmStatic
        fun isAlive() = alive
    }
}
