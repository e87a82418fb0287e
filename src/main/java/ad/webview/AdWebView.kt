/*
 * A WebView that shows an ad creative, given as a URL or raw HTML, and turns taps inside it into
 * ad clicks. loadHtmlAd installs a WebViewClient. When the page finishes loading, it notifies the
 * listener and controller and makes the view visible. Navigation callbacks count as clicks.
 * Companion views send the click to openUrlOrFallback and fire their click trackers. Other views
 * send it to handleClick, which builds an AdClickAction. adView, isCompanionWebview and
 * companionClickList should be set before loading. Every callback checks that adController is
 * present and not destroyed, and destroy nulls adController, so later callbacks do nothing.
 */
package ad.webview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.ViewGroup
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.URLUtil
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.content.ContextCompat
import app.logging.AdClickAction
import app.logging.AdUtils
import app.logging.Logger
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.webviewhandler.InAppWebView
import ad.controller.VastAdController
import ads.media.cache.NetworkRequest2
import model.TrackerItem
import core.AdController
import java.net.URISyntaxException

/**
 * adController may be null. In that case the wide viewport is not set, and loads, clicks and
 * errors are ignored, because each callback checks it first. isVastCompanion switches clicks to
 * VAST click tracking and switches page load to companion tracking.
 */
class AdWebView(
    mContext: Context,
    adController: AdController?,
    val isVastCompanion: Boolean
) : WebView(mContext) {

    /**
     * The constructor context is kept here and is used to start activities, read package info and
     * send tracker requests.
     */
    private val appContext: Context? = mContext
    /**
     * Mutable copy of the constructor argument, so that destroy can null it and stop every
     * callback guarded by it.
     */
    private var adController = adController
    var adView: JioAdView? = null
    /**
     * When true, a tap goes to openUrlOrFallback plus the companion trackers instead of
     * handleClick, and a finished page is only made visible without notifying anyone.
     */
    var isCompanionWebview = false
    /**
     * Reset by each loadHtmlAd and set only once the controller reports it is ready. This keeps
     * showAd from running again when onPageFinished fires more than once.
     */
    private var htmlLoaded = false
    /**
     * Tracker URLs that fireCompanionClickTrackers sends, one request per item. If it is null,
     * nothing is fired.
     */
    var companionClickList: List<TrackerItem>? = null
    /**
     * Only ever set to true in this class, so click tracking, frequency counting and companion
     * trackers happen once per view lifetime.
     */
    private var clickInProgress = false
    /**
     * Only ever set to true in this class, so openUrlOrFallback follows a fallback URL at most
     * once for this view.
     */
    private var fallbackAttempted = false

    init {
        initWebView()
    }

    /**
     * Set by destroy so that callers can tell the view has been torn down.
     */
    var destroyed = false

    /**
     * Runs from init, so every instance starts hidden with a transparent background. It stays
     * hidden until onPageFinished makes it visible.
     */
    private fun initWebView() {
        visibility = INVISIBLE
        appContext?.let {
            setBackgroundColor(
                ContextCompat.getColor(context, android.R.color.transparent)
            )
        }
        val webSettings = settings
        webSettings.javaScriptEnabled = true
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        isVerticalScrollBarEnabled = false
        isFocusableInTouchMode = true
        isFocusable = true
        // Lets HTTP sub-resources load inside an HTTPS creative.
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
        // The wide viewport and initial scale are applied only when a controller was supplied at
        // construction.
        if (adController != null) {
            webSettings.useWideViewPort = true
            setInitialScale(100)
        }
        webSettings.setSupportZoom(false)
        // ChromeClient refuses geolocation requests and logs JavaScript alerts.
        webChromeClient = ChromeClient()

    }

    /**
     * Splits a click URL into a deep link, a fallback URL and a brand-page URL, then hands them to
     * AdClickAction together with a listener that records the click. For example,
     * "A;S.browser_fallback_url=B;S.is_brand_page=1;end" with an intent scheme loses ";end". The
     * fallback becomes "B" (cut at ";S."), the deep link becomes "A", and the brand URL is also
     * "A" because the brand flag is present. Any exception is logged and the click is dropped.
     */
    private fun handleClick(clickUrl: String?) {
        try {
            val uri = Uri.parse(clickUrl)
            val scheme = uri.scheme
            Logger.logger.log("${adView?.adSpotId}: scheme: $scheme")
            var intent: Intent? = null
            var fallbackUr: String? = null
            var deepLink: String? = null
            var brandUrl: String? = null
            var updatedClickUrl: String? = clickUrl
            // "intent:" URLs are parsed as Android intent URIs. If parsing fails, an empty Intent
            // is used so the URL still takes the app-link path below.
            if ("intent" == scheme) {
                try {
                    intent =
                        Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                    intent = Intent()
                }
            } else if (!URLUtil.isHttpUrl(clickUrl) && !URLUtil.isHttpsUrl(clickUrl)) {
                try {
                    intent = Intent.parseUri(uri.toString(), Intent.URI_ANDROID_APP_SCHEME)
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                    intent = Intent()
                }
            }

            // A web URL is used directly as the deep link, with no fallback parsing. It can still
            // yield a brand URL below.
            if (intent == null) {
                deepLink = clickUrl
            } else {
                // The ";end" terminator is removed so the fallback value taken below does not
                // carry it.
                updatedClickUrl =
                    if (!TextUtils.isEmpty(clickUrl) && clickUrl!!.contains(";end")) {
                        clickUrl.replace(";end", "")
                    } else {
                        clickUrl
                    }

                if (!TextUtils.isEmpty(updatedClickUrl)) {
                    if (updatedClickUrl!!.contains("S.browser_fallback_url")) {
                        // The offset 23 is the length of "S.browser_fallback_url=", so the
                        // substring begins at the fallback value itself.
                        fallbackUr =
                            updatedClickUrl.substring(updatedClickUrl.indexOf("S.browser_fallback_url=") + 23,updatedClickUrl.length)
                        // Any further ";S." parameter after the fallback value is cut off, so only
                        // the fallback URL remains.
                        if (fallbackUr.contains(";S.")) {
                            fallbackUr = fallbackUr.substring(
                                0,
                                fallbackUr.indexOf(";S.")
                            )
                        }
                        // Everything before the fallback parameter is the part that targets the
                        // app.
                        deepLink = updatedClickUrl.substring(
                            0,
                            updatedClickUrl.indexOf(";S.browser_fallback_url")
                        )
                    } else {
                        Logger.logger.log("fallback url unavailable")
                    }
                } else {
                    Logger.logger.log("fallback url unavailable")
                }
            }

            if (!TextUtils.isEmpty(updatedClickUrl)) {
                // The brand URL is the click URL cut before the first of these markers that is
                // present: the fallback parameter or the brand parameter.
                if (updatedClickUrl!!.contains("S.is_brand_page=1")) {
                    brandUrl = if (updatedClickUrl.contains("S.browser_fallback_url")) {
                        updatedClickUrl.substring(
                            0,
                            updatedClickUrl.indexOf(";S.browser_fallback_url")
                        )
                    } else if (updatedClickUrl.contains("S.is_brand_page")) {
                        updatedClickUrl.substring(
                            0,
                            updatedClickUrl.indexOf(";S.is_brand_page")
                        )
                    } else {
                        null
                    }
                }
            }

            // Without a separate deep link, the (cleaned) click url itself is used
            if (TextUtils.isEmpty(deepLink)) {
                deepLink = updatedClickUrl
            }

            Logger.logger.log(
                "${adView?.adSpotId}: fallbackUrl: ${
                    fallbackUr?.trim().plus(" deepLinkUrl: ").plus(deepLink?.trim())
                } ,brandUrl: $brandUrl"
            )

            // AdClickAction only runs when both the ad view and the controller are set. Otherwise
            // the parsed URLs are only logged.
            appContext?.let {
                if (adView != null && adController != null) {
                    val clickListener = object : AdClickAction.ClickListener {
                        override fun onClick() {
                            if (adController != null && !adController!!.isDestroyed()) {
                                // The first click on this view fires VAST click tracking (for VAST
                                // companions) and adds to the campaign count. Every later click
                                // only reaches onClickRecorded.
                                if (!clickInProgress) {
                                    clickInProgress = true
                                    if (isVastCompanion) {
                                        // Casts the controller's tracker to VastAdController, so a
                                        // VAST companion view needs a tracker of that type.
                                        val vastAdController =
                                            adController?.getViewController()?.getTracker() as VastAdController
                                        vastAdController.fireVastClickTracking(
                                            appContext,
                                            adController?.getViewController()?.getVastMediaUrl(),
                                            adController?.getViewController()?.adUnitId,
                                            1
                                        )
                                    }
                                    adController?.getViewController()?.addFcapCount(
                                        adController?.getViewController()?.campaignId, "c"
                                    )
                                }
                                adController?.onClickRecorded()
                            }
                        }
                    }
                    // Passes the brand, deep-link and fallback URLs, in that order, together with
                    // clickListener. Its execute call does the navigation.
                    val adClickAction =AdClickAction(
                            it,
                            adView!!,
                            adController!!,
                            brandUrl,
                            deepLink,
                            fallbackUr,
                            null,
                            null,
                            1,
                            false,
                            clickListener,
                            null
                        )

                    adClickAction.execute()
                }
            }
        } catch (e: Exception) {
            Logger.logger.logException("Exception while handling webview click ", e)
        }
    }

    /**
     * Opens a companion click and returns true when the click was handled. Macros in the URL are
     * replaced first. An intent URI may open an in-app brand page or another app. A web URL is
     * tried in this app, then in a browser intent or a custom tab. If nothing can open it, the
     * method calls itself once with the browser fallback URL. The result of that call is not
     * returned: control continues and the method returns true at the end.
     */
    private fun openUrlOrFallback(clickUrl: String?): Boolean {
        try {
            var deeplink = ""
            var fallbackUrl = ""
            // The ad-spot value passed to the brand page as "ccb".
            val ccb = AdUtils.getAdSpotValue(appContext, adView?.adSpotId)
            var scheme: String? = null
            val finalClickUrl = AdUtils.replaceMacros(
                appContext, clickUrl, adView?.adSpotId,
                adController?.getViewController()?.adUnitId,
                adController?.getPrimaryMacroValue(),
                adController?.getSecondaryMacroValue(),
                adView?.metaData, null, adView?.adType,
                null, 1, false,
                adController?.getViewController()?.appPackageName,
                adController?.getViewController()?.getClickId(null),
                adView, true
            )

            Logger.logger.log("url: $finalClickUrl")
            val uri = Uri.parse(finalClickUrl)
            scheme = uri.scheme
            Logger.logger.log("scheme: $scheme")
            // A malformed intent URI ends the method with false.
            if ("intent" == scheme) {
                val intent: Intent = try {
                    Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME)
                } catch (e: URISyntaxException) {
                    e.printStackTrace()
                    return false
                }
                // Adding the browsable category and clearing the component and selector means the
                // intent is resolved only from its action and data. It cannot target a named
                // component.
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                intent.component = null
                intent.selector = null
                // parseUri turns "S.is_brand_page=1" into the string extra "is_brand_page", so the
                // value "1" selects the in-app brand page.
                val isBrandPage = intent.getStringExtra("is_brand_page")
                Logger.logger.log("isBrandPage= $isBrandPage")
                if (!TextUtils.isEmpty(isBrandPage) && isBrandPage.equals("1")) {
                    val brandUrl = intent.data
                    Logger.logger.log("${adView?.adSpotId}:: brandUrl: $brandUrl")
                    val brand = Bundle()
                    brand.putString("url", brandUrl.toString())
                    brand.putString(
                        "screen_orientation",
                        adController?.getViewController()?.getResponseHeaderValue(Constants.ResponseHeaderKeys.Jio_AD_ORIENTATION)
                    )
                    brand.putString(
                        "asi",
                        adView?.adSpotId
                    )
                    brand.putString("ccb", ccb)
                    brand.putString("ifa", adController?.getPrimaryMacroValue())
                    brand.putString(
                        "uid",
                        adController?.getSecondaryMacroValue()
                    )
                    brand.putString("Package_Name", adView?.packageName)

                    brand.putSerializable("adType", adView?.adType)

                    brand.putBoolean("isInterstitialVideo", false)
                    brand.putString(
                        "cid",
                        adController?.getCreativeId(null)
                    )

                    // Opens InAppWebView with the brand URL and ad details as extras.
                    // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start it.
                    val brandIntent = Intent(appContext, InAppWebView::class.java)
                    brandIntent.putExtras(brand)
                    brandIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    if (AdUtils.canHandleIntent(appContext, brandIntent)) {
                        appContext?.startActivity(brandIntent)
                        return true
                    }  else if (!fallbackAttempted){
                            Logger.logger.log("inside isFallbackUrlAttempted case")
                            fallbackAttempted = true
                            openUrlOrFallback(intent.getStringExtra("browser_fallback_url"))
                        }
                }else {
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        val deviceCanHandleIntent =
                            AdUtils.canHandleIntent(appContext, intent)
                        Logger.logger.logDebug(
                            adView?.adSpotId.toString() + ": DeepLink deviceCanHandleIntent = " + deviceCanHandleIntent
                        )
                        // The click is recorded only when some app can take the intent, and it is
                        // recorded before the app is launched.
                        if (deviceCanHandleIntent) {
                            adController?.onClickRecorded()
                            appContext?.startActivity(intent)
                            return true
                        } else {
                            Logger.logger.logDebug("No app to handle intent")
                            try {
                                if (!fallbackAttempted) {
                                    Logger.logger.log("inside isFallbackUrlAttempted case")
                                    fallbackAttempted = true
                                    val fallbackUrlValue = intent.getStringExtra("browser_fallback_url")
                                    openUrlOrFallback(fallbackUrlValue)
                                }
                            } catch (e: Exception) {
                                Logger.logger.logError("Error While performing fallback")
                            }
                        }
                }

            } else {
                // For a non-intent URL with the pattern
                // "A;S.browser_fallback_url=B;S.is_brand_page=1;end", the fallback becomes "B" and
                // the deep link becomes "A". The ";end" marker must follow. If it is missing,
                // substring throws and the outer catch returns false.
                if (finalClickUrl != null && finalClickUrl.contains("S.browser_fallback_url")) {
                    fallbackUrl = finalClickUrl.substring(
                        finalClickUrl.indexOf("S.browser_fallback_url=") + 23,
                        finalClickUrl.lastIndexOf(";end")
                    )
                    if (fallbackUrl.contains("S.is_brand_page")) {
                        fallbackUrl = fallbackUrl.substring(
                            0,
                            fallbackUrl.indexOf(";S.is_brand_page")
                        )
                    }
                    deeplink = finalClickUrl.substring(
                        0,
                        finalClickUrl.indexOf(";S.browser_fallback_url")
                    )
                    Logger.logger.log(
                        "fallbackUrl: ${fallbackUrl.trim()} deepLinkUrl: ${deeplink.trim()}"
                    )
                }
                // deeplink stays empty unless the fallback marker was found above. Otherwise the
                // whole macro-replaced URL is the target.
                var defaultPackageName1: String? = deeplink
                if (defaultPackageName1 == "") {
                    defaultPackageName1 = finalClickUrl
                }

                // A web target is first offered to this app's own package, so an activity here
                // that accepts the link opens it without leaving the app.
                if (URLUtil.isHttpsUrl(defaultPackageName1) || URLUtil.isHttpUrl(
                        defaultPackageName1
                    )
                ) {
                    var pInfo: PackageInfo? = null
                    try {
                        pInfo = appContext?.getPackageManager()
                            ?.getPackageInfo(appContext?.packageName.toString(), 0)
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                        return false
                    }
                    val defaultPackageName = pInfo?.packageName
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.`package` = defaultPackageName
                    intent.data = Uri.parse(defaultPackageName1)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // Returns only when this app resolves the link. Otherwise it falls through to
                    // the browser and custom-tab handling.
                    if (AdUtils.canHandleIntent(appContext, intent)) {
                        Logger.logger.logDebug(
                            "${adView?.adSpotId}: App itself can handle this intent"
                        )
                        adController?.onClickRecorded()
                        appContext?.startActivity(intent)
                        return true
                    }
                }
                val isChromeTabAvailable =
                    AdUtils.isChromeTabAvailable(appContext, defaultPackageName1)
                // AdUtils.buildOpenIntent may return a plain Intent or a CustomTabsIntent. The
                // branches below turn either one into openIntent.
                val customTabIntent = AdUtils.buildOpenIntent(
                    appContext,
                    defaultPackageName1,
                    adController?.getViewController()?.getResponseHeaderInt(
                        Constants.ResponseHeaderKeys.Jio_OPEN_IN_APP
                    )
                )

                val openIntent: Intent
                var chromeTabOpen: Boolean

                // A custom tab is chosen only for an HTTP(S) target. Anything else gets an empty
                // Intent, which receives the URL as data below.
                if (customTabIntent is Intent) {
                    openIntent = customTabIntent
                    chromeTabOpen = false
                } else if (customTabIntent is CustomTabsIntent && (URLUtil.isHttpsUrl(defaultPackageName1) || URLUtil.isHttpUrl(
                        defaultPackageName1
                    ))
                ) {
                    openIntent = customTabIntent.intent
                    chromeTabOpen = true
                } else {
                    openIntent = Intent()
                    chromeTabOpen = false
                }
                val defaultPackageName2 = defaultPackageName1
                val isChromeTabAvailable2 = isChromeTabAvailable

                try {
                    // Compared with true so that a null availability result counts as unavailable.
                    if (isChromeTabAvailable2 == true) {
                        Logger.logger.logDebug(adView?.adSpotId.toString() + ": isChrometab available: " + chromeTabOpen)
                        if (chromeTabOpen) {
                            // A custom tab opens only when the open-in-app response header equals
                            // 1 and the context is an Activity. Otherwise the URL goes into
                            // openIntent.
                            if (adController?.getViewController()?.getResponseHeaderInt(
                                    Constants.ResponseHeaderKeys.Jio_OPEN_IN_APP
                                )
                                == 1 && appContext is Activity
                            ) {
                                Logger.logger.logDebug(adView?.adSpotId + ": Opening on chrome tab")
                                adController?.onClickRecorded()
                                appContext?.let {
                                    val mCustomTabsIntent = customTabIntent as CustomTabsIntent?
                                    mCustomTabsIntent?.launchUrl(it, Uri.parse(defaultPackageName2))
                                }
                                return true
                            }
                        }
                        Logger.logger.log(adView?.adSpotId + ": opening click url in available app for: " + defaultPackageName2)
                        openIntent.setData(Uri.parse(defaultPackageName2))
                        openIntent.flags = 268435456
                        adController?.onClickRecorded()
                        appContext?.startActivity(openIntent)
                        return true
                    } else if (!fallbackAttempted) {
                        Logger.logger.log("inside isFallbackUrlAttempted case")
                        fallbackAttempted = true
                        openUrlOrFallback(fallbackUrl)
                    }
                } catch (e: Exception) {
                    Logger.logger.logError("Exception while opening Custom tab.Exception= $e")
                    // If launching fails and the builder gave a plain Intent, the launch is
                    // retried once as ACTION_VIEW on the URL. Otherwise the fallback URL is tried,
                    // if it has not been already.
                    if (customTabIntent is Intent) {
                        openIntent.setAction(Intent.ACTION_VIEW)
                        openIntent.setData(Uri.parse(defaultPackageName2))
                        openIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        adController?.onClickRecorded()
                        context?.startActivity(openIntent)
                        return true
                    } else if (!fallbackAttempted) {
                        Logger.logger.log("inside isFallbackUrlAttempted case")
                        fallbackAttempted = true
                        openUrlOrFallback(fallbackUrl)
                    }
                }


            }
            // Reached after the intent branches and after fallback attempts that did not return
            // early.
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.logger.logError("Exception while handling companion webview click->$e")
        }
        // Reached only when the outer catch has logged an exception.
        return false
    }

    /**
     * Sends one network request per companion click tracker. Each URL has its macros replaced, and
     * leading and trailing control characters and spaces are trimmed. It needs the tracker list, a
     * context and a live controller. Otherwise it only logs.
     */
    fun fireCompanionClickTrackers(context: Context?) {
        Logger.logger.log("inside fireVastCompanionClickTrackRequest().....ccb= ${adController?.getViewController()?.adUnitId}")
        if (companionClickList != null && context != null && adController != null) {
            for (item in companionClickList!!) {
                val clickUrl = AdUtils.replaceMacros(
                    context, item.getUrl(), adView?.adSpotId,
                    AdUtils.getAdSpotValue(context, adView?.adSpotId), adController?.getPrimaryMacroValue(),
                    adController?.getSecondaryMacroValue(),
                    adView?.metaData, null, adView?.adType,
                    null, 0, false, adController?.getViewController()?.appPackageName,
                    adController?.getViewController()?.getClickId(null),
                    adView, true
                )
                Logger.logger.log(adView?.adSpotId.toString() +": Firing Companion Click tracking= "+ clickUrl)
                val networkRequest2 =
                     NetworkRequest2(
                        context
                    )
                networkRequest2.send(
                    0,
                    clickUrl?.trim { it <= ' ' },
                    null,
                    AdUtils.getRequestHeaders(context),
                    0,
                    null,
                    adView?.isUsingVolley(),
                     true
                )
            }
        } else {
            Logger.logger.log("companion click tracking url is null")
        }
    }

    /**
     * Marks the view destroyed, then drops the ad view and controller, so the client callbacks
     * stop acting. It detaches from the parent before the WebView itself is destroyed. Failures
     * are logged, not thrown.
     */
    override fun destroy() {
        Logger.logger.log("Inside JioWebViewController destroy")
        destroyed = true
        try {
            adView = null
            adController = null
            val parentViewGroup = parent as? ViewGroup
            parentViewGroup?.removeView(this)
            super.destroy()
        } catch (e: Exception) {
            Logger.logger.log("Error while destroying JioWebViewController$e")
        }

    }

    /**
     * Receives the result of loadHtmlAd: onAdLoaded after a non-companion page finishes, or
     * onError with a message for main-frame load errors.
     */
    interface CompanionAdListener {
        fun onError(errorMsg: String?)
        fun onAdLoaded()
    }

    /**
     * Loads the creative and installs the client that reports loading and handles clicks. If ad is
     * a valid URL it is loaded directly; otherwise it is loaded as HTML text in UTF-8. A null ad
     * does nothing and installs no client.
     */
    fun loadHtmlAd(ad: String?, listener: CompanionAdListener?) {
        htmlLoaded = false
        ad?.let {
            if (URLUtil.isValidUrl(ad)) {
                loadUrl(ad)
            } else {
                loadDataWithBaseURL("", ad, "text/html", "UTF-8", null)
            }
            requestFocus()
            webViewClient = object : WebViewClient() {
                // Throttle flag for the gesture-based overload. It is only used while the screen
                // orientation code equals 4.
                private var navigationBlocked = false
                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    Logger.logger.log("onPageStarted")
                }

                override fun onPageFinished(view: WebView, url: String) {
                    Logger.logger.log("onPageFinished")
                    // Companion views are only made visible. For other views, the first finished
                    // load for an ad view that is not in the failed state notifies the listener
                    // and shows the view. If the controller is not yet ready, htmlLoaded stays
                    // false, and a later onPageFinished repeats this.
                    if (adController != null && !adController!!.isDestroyed()) {
                        if (isCompanionWebview) {
                            Logger.logger.log("companion view making visible")
                            this@AdWebView.visibility = VISIBLE

                        } else if (!htmlLoaded && adView != null && adView?.getAdState() != JioAdView.AdState.FAILED) {
                            Logger.logger.logDebug("${adView?.adSpotId} :HTML ad is loaded successfully")
                            listener?.onAdLoaded()
                            this@AdWebView.visibility = VISIBLE
                            if(adController != null && adController!!.isAdReady()){
                                htmlLoaded = true
                                adController?.showAd()
                                // VAST companions fire companion tracking through the view
                                // controller. Other ads report onAdReady instead.
                                if (isVastCompanion) {
                                    adController?.getViewController()?.fireCompanionTracking()
                                } else {
                                    adController?.onAdReady()
                                }
                            }
                        }
                    }
                }

                override fun onReceivedError(
                    view: WebView, request: WebResourceRequest,
                    error: WebResourceError
                ) {
                    super.onReceivedError(view, request, error)
                    // Errors in sub-frames or sub-resources are ignored. Only a failed main page
                    // reaches the listener.
                    if (!request.isForMainFrame) return
                    if (adController != null && !adController!!.isDestroyed()) {
                        var errorMsg: String? = null
                        // An interstitial gets "Error in loading Interstitial Ad." followed by the
                        // WebView error description. Other ad types, apart from audio companions,
                        // get the description alone.
                        if (adView?.adType == JioAdView.AD_TYPE.INTERSTITIAL) {
                            errorMsg = "Error in loading Interstitial Ad."
                        } else if (adView?.adType == JioAdView.AD_TYPE.INSTREAM_AUDIO) {
                            errorMsg = "Error in loading Audio companion Ad."
                        }
                        Logger.logger.logError("${adView?.adSpotId}: in OnReceivedError ${error.description}")
                        listener?.onError((errorMsg ?: "") + error.description)
                    }
                }

                // In this overload, every navigation is treated as a click while the controller is
                // alive, and returning true stops the WebView from loading it. After destroy it
                // returns false, so the WebView loads the URL itself.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if (adController != null && !adController!!.isDestroyed()) {
                        Logger.logger.log("${adView?.adSpotId}: click URL = ${url.trim()}")
                        if (this@AdWebView.isCompanionWebview) {
                            openUrlOrFallback(url.trim())
                            // The URL is opened on every tap, but companion trackers fire only on
                            // the first tap, because clickInProgress is never cleared.
                            if (!clickInProgress) {
                                fireCompanionClickTrackers(appContext)
                                clickInProgress = true
                            }
                        } else {
                            handleClick(url.trim())
                        }
                        return true
                    }
                    return false
                }

                // Only navigations the user triggered with a gesture count as clicks. Script and
                // redirect navigations return false and load inside the WebView.
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest
                ): Boolean {
                    if (adController != null && !adController!!.isDestroyed()) {
                        try {
                            Logger.logger.log(
                                "${adView?.adSpotId} :url for API >= 24:: ${
                                    request.hasGesture().toString()
                                }"
                            )
                            val orientation = AdUtils.getScreenOrientation(appContext)
                            // With orientation code 4, a navigation that arrives within 1000 ms of
                            // the previous one is swallowed. The flag is cleared by a delayed task
                            // on the current thread's looper.
                            if (orientation == 4) {
                                if (navigationBlocked) {
                                    // Block the navigation request if it's already in progress
                                    return true
                                }
                                navigationBlocked = true
                                // Reset the flag after a delay
                                val handler = Handler()
                                handler.postDelayed({ navigationBlocked = false }, 1000)
                            }
                            // Returning true stops the WebView from loading the click URL, since
                            // it is opened elsewhere.
                            if (request.hasGesture()) {
                                val clickUrl = request.url.toString()
                                Logger.logger.log("${adView?.adSpotId}: click URL = ${request.url}")
                                if (this@AdWebView.isCompanionWebview) {
                                    openUrlOrFallback(clickUrl.trim())
                                    if (!clickInProgress) {
                                        fireCompanionClickTrackers(appContext)
                                        clickInProgress = true
                                    }
                                } else {
                                    handleClick(clickUrl.trim())
                                }
                                return true
                            }
                        } catch (e: Exception) {
                            // On any exception the WebView is left to load the URL itself.
                            return false
                        }
                    }
                    return false
                }
            }
        }
    }

    /**
     * Chrome client that refuses geolocation requests and lets the WebView handle JavaScript
     * alerts itself.
     */
    class ChromeClient : WebChromeClient() {

        override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
            super.onGeolocationPermissionsShowPrompt(origin, callback)
            // Denies location access to the origin and asks the WebView to retain that decision.
            callback.invoke(origin, false, true)
        }

        override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult): Boolean {
            Logger.logger.logDebug("onJsAlert")
            // Returning false hands the alert to the WebView's default behaviour, after logging
            // it.
            return false
        }
    }

}
