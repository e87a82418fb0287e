package com.galsavik.jioads.interstitial

import ad.controller.AdSessionManager
import ad.controller.VastRenderer
import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.view.LayoutInflater
import com.galsavik.digitalsignageTv.R

/**
 * Shows an interstitial VAST video ad full screen: the player InterstitialAdView loaded, in the
 * app's layout for the orientation (vastPortraitLayoutId, vastLandscapeLayoutId, with the SDK's
 * view ids) or the SDK's jio_vast_ad_layout, played by a VastRenderer with the skip delay, ad spot
 * and cache-buster InterstitialAdView sends, in the orientation the ad server asks for. It closes
 * when the ad completes or is skipped; back closes it once the ad may be skipped.
 */
class JioVastInterstitialActivity : Activity() {
    private var renderer: VastRenderer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        alive = true
        val session = AdSessionManager.holder.getInstance()
        val controller = session.adListener
        val ad = controller?.getViewController()?.getTracker()
        val player = session.adEventHandler ?: session.adMediaHandler
        if (ad == null || player == null) {
            finish()
            return
        }
        intent.getIntExtra("screen_orientation", -1).takeIf { it != -1 }?.let { requestedOrientation = it }
        val portrait = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val layoutId = intent.getIntExtra(if (portrait) "vastPortraitLayoutId" else "vastLandscapeLayoutId", -1)
        val layout = LayoutInflater.from(this).inflate(if (layoutId != -1) layoutId else R.layout.jio_vast_ad_layout, null)
        setContentView(layout)
        session.adTracker?.setVastActivityContext(this)
        val renderer = VastRenderer(this, intent.getStringExtra("adSpotId"), controller, ad, player,
            intent.getIntExtra("close_delay", -1), intent.getStringExtra("ccbString"))
        this.renderer = renderer
        controller.getViewController()?.startRendering(renderer, layout, player)
    }

    override fun onBackPressed() {
        val renderer = renderer
        if (renderer == null || renderer.completed || renderer.getSkipDelay() == 0) closeVastAd()
    }

    /** Ends the ad (its close trackers, the app's onAdClosed) and the activity. */
    fun closeVastAd() {
        renderer?.performBackPress()
        renderer = null
        finish()
    }

    override fun onDestroy() {
        alive = false
        super.onDestroy()
    }

    companion object {
        private var alive = false

        @JvmStatic
        fun isAlive() = alive
    }
}
