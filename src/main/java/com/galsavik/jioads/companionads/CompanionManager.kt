package com.galsavik.jioads.companionads

import ad.controller.AdSessionManager
import ad.controller.VastRenderer

/**
 * The companions of the video ads now playing: a renderer hands an ad over when it starts and
 * takes it back when it ends. On the hand-over the session's ad shows its companion, when its VAST
 * carries one; its creativeView trackers fire once the companion has loaded.
 */
class CompanionManager private constructor() {
    private val shown = HashMap<String, VastRenderer>()

    fun doShowCompanion(adId: String?, renderer: VastRenderer, ccb: String) {
        if (adId == null || shown.put(adId, renderer) != null) return
        AdSessionManager.holder.getInstance().adController?.showCompanion(adId)
    }

    fun doCloseCompanion(adId: String) {
        shown.remove(adId)
    }

    companion object {
        private var instance: CompanionManager? = null

        @JvmStatic
        fun getInstance(): CompanionManager = instance ?: CompanionManager().also { instance = it }
    }
}
