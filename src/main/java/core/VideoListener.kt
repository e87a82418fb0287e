package core

/**
 * What an interstitial tells its ad about the video it loads; every event does nothing unless the
 * listener overrides it.
 */
interface VideoListener {
    fun onStart() {}

    fun onVideoError() {}

    fun onProgress(duration: Long, position: Long) {}

    fun onPlayStateChanged(isPlaying: Boolean) {}
}
