package com.galsavik.jioads.adinterfaces

/**
 * What a JioAdView tells its app; every event does nothing unless the app overrides it.
 */
abstract class JioAdListener {
    open fun onAdReceived(jioAdView: JioAdView?) {}

    open fun onAdRender(jioAdView: JioAdView?) {}

    open fun onAdFailedToLoad(jioAdView: JioAdView?, jioAdError: JioAdError?) {}

    /** The custom video ads: [0] the paid ads, [1] the free (backup) ads. */
    open fun onVideoAdDataPrepared(videoAdList: ArrayList<ArrayList<JioAd>>) {}

    open fun onAdPrepared(jioAdView: JioAdView?) {}

    open fun onAdMediaProgress(progress: Long, duration: Long) {}

    open fun onAdMediaEnd(jioAdView: JioAdView?) {}

    open fun onAdClosed(jioAdView: JioAdView?, isAutoClose: Boolean, isClosedByUser: Boolean) {}
}
