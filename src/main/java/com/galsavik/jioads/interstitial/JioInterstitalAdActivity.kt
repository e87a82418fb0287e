package com.galsavik.jioads.interstitial

import android.app.Activity
import android.os.Bundle

/**
 * The full-screen HTML and native interstitial. InterstitialAdView asks whether one is open and
 * closes it before it shows another ad.
 */
class JioInterstitalAdActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        alive = true
    }

    override fun onDestroy() {
        alive = false
        super.onDestroy()
    }

    fun closeAd() = finish()

    companion object {
        private var alive = false

        @JvmStatic
        fun isAlive() = alive
    }
}
