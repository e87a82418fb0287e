package core

import com.galsavik.jioads.adinterfaces.JioAdView

/**
 * What a video ad's player and its renderer report to whoever listens to them: the renderer's
 * driver while the ad plays, or an interstitial while its video loads. Every event does nothing
 * unless the listener overrides it; the player asks getAdType what kind of ad it plays.
 */
interface AdPlayerListener {
    fun getAdType(): JioAdView.AD_TYPE?

    /** The media is loaded and can start. */
    fun onReady() {}

    fun onStart() {}

    fun onPause() {}

    fun onResume() {}

    /** The media played to its end. */
    fun onComplete() {}

    fun onError() {}

    fun onProgress(duration: Long, position: Long) {}

    fun onBufferingUpdate(percent: Int) {}

    /** A playlist moved on to its item at index. */
    fun onAdChanged(index: Int) {}

    /** A VAST event the player saw itself, such as an item of its playlist completing. */
    fun onEvent(event: String) {}

    /** The media stalled; it is to be prepared again. */
    fun onStartPrepare(retry: Boolean, url: String?, adId: String?) {}

    fun onVideoTimeout() {}

    fun onPodLoopTimeout(timedOut: Boolean, loopUrl: String, adId: String?) {}

    fun setClickEnabled(enabled: Boolean) {}

    fun onPlayStateChanged(isPlaying: Boolean) {}

    fun onClosed() {}

    fun onSkipped() {}

    fun onUrlChanged(url: String) {}

    fun onCompanionEvent(closedByUser: Boolean, companionUrl: String, campaignId: String?) {}
}
