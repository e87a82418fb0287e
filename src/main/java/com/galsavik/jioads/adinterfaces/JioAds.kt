package com.galsavik.jioads.adinterfaces

import android.content.Context
import app.logging.AdUtils
import app.logging.TargetingManager
import com.galsavik.jioads.util.Constants

/**
 * The ad SDK itself, one per process: the environment whose ad server it asks, how much it logs,
 * the app it runs in and whether it may use Google Play services.
 */
class JioAds private constructor() {

    /**
     * An ad server: the URL its master config is read from (the app's package name appended) and
     * the URL it is asked for an ad spot's campaigns, and the one it is asked for an ad spot's ad
     * (a VAST video ad). They come from Constants.SDKUrls; a run against a local ad server points
     * the one it uses there.
     */
    enum class Environment(var masterConfigUrl: String, var multiAdUrl: String, var adRequestUrl: String) {
        DEV(Constants.SDKUrls.MASTER_CONFIG_DEV_URL, Constants.SDKUrls.MULTI_AD_BASE_URL_DEV, Constants.SDKUrls.BASE_URL_MERCURY_DEV),
        SIT(Constants.SDKUrls.MASTER_CONFIG_SIT_URL, Constants.SDKUrls.MULTI_AD_BASE_URL_SIT, Constants.SDKUrls.BASE_URL_MERCURY_SIT),
        STG(Constants.SDKUrls.MASTER_CONFIG_STG_URL, Constants.SDKUrls.MULTI_AD_BASE_URL_STAGING, Constants.SDKUrls.BASE_URL_MERCURY_STAGING),
        PROD(Constants.SDKUrls.MASTER_CONFIG_PROD_URL, Constants.SDKUrls.MULTI_AD_BASE_URL_PROD, Constants.SDKUrls.BASE_URL_MERCURY_PRODUCTION)
    }

    enum class LogLevel { NONE, DEBUG }

    enum class MediaType { VIDEO, AUDIO, IMAGE }

    private var environment = Environment.PROD
    private var logLevel = LogLevel.NONE
    private var context: Context? = null
    private var googlePlayServiceDisabled = false
    private var uidServiceDisabled = false

    fun setEnvironment(environment: Environment) {
        this.environment = environment
    }

    fun getEnvironment(): Environment = environment

    fun setLogLevel(logLevel: LogLevel) {
        this.logLevel = logLevel
    }

    fun getLogLevel(): LogLevel = logLevel

    fun init(context: Context?) {
        this.context = context?.applicationContext
        AdUtils.startSession()
        this.context?.let { TargetingManager.updateTargetingJs(it, false) }
    }

    fun disableGooglePlayService(disabled: Boolean) {
        googlePlayServiceDisabled = disabled
    }

    fun isGooglePlayServiceDisabled() = googlePlayServiceDisabled

    /** Whether the device's ids are fetched without the carrier's user id. */
    fun isUidServiceDisabled() = uidServiceDisabled

    fun disableUidService(disabled: Boolean) {
        uidServiceDisabled = disabled
    }

    /** Lets go of the app; the next getInstance() starts the SDK anew. */
    fun release() {
        context = null
        instance = null
    }

    companion object {
        private var instance: JioAds? = null

        @JvmStatic
        fun getInstance(): JioAds = instance ?: JioAds().also { instance = it }
    }
}
