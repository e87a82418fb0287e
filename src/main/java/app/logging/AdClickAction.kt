package app.logging

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import androidx.browser.customtabs.CustomTabsIntent
import com.galsavik.jioads.adinterfaces.JioAdView
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.webviewhandler.InAppWebView
import core.AdController

/**
 * A click on an ad, carried through: a brand page opens in the SDK's own browser (InAppWebView);
 * else a deeplink (an app's link or an intent: URI) opens the app that takes it, and when none
 * does, its fallback URL (the intent's browser_fallback_url, else fallbackUrl) opens instead; a
 * web URL opens in a custom tab when the ad server's oia header asks to open it in the app, else
 * in the device's browser. Once the click went through, the listener hears it (and fires the ad's
 * click trackers). adSize, clickSource and isVideo describe the click for the callers' records.
 */
class AdClickAction(
    private val context: Context,
    private val adView: JioAdView,
    private val controller: AdController,
    private val brandUrl: String?,
    private val deeplink: String?,
    private val fallbackUrl: String?,
    private val campaignId: String?,
    private val adSize: String?,
    private val clickSource: Int,
    private val isVideo: Boolean,
    private val listener: ClickListener?,
    private val rating: String?
) {

    fun interface ClickListener {
        fun onClick()
    }

    fun execute() {
        val link = deeplink?.ifEmpty { null } ?: fallbackUrl?.ifEmpty { null }
        val opened = when {
            !brandUrl.isNullOrEmpty() -> openBrandPage(brandUrl)
            link == null -> false
            URLUtil.isNetworkUrl(link) -> openWeb(link)
            else -> openDeeplink(link)
        }
        Logger.info("${adView.adSpotId}: click on ${brandUrl ?: link} ${if (opened) "opened" else "not opened"}")
        if (opened) listener?.onClick()
    }

    /** An intent: URI may come without its end marker, as AdWebView splits it from its fallback. */
    private fun openDeeplink(link: String): Boolean {
        val uri = if (link.startsWith("intent:") && !link.endsWith(";end")) "$link;end" else link
        // As a browser does, the link opens only an activity that takes browsable links, and it
        // names no component or selector of its own.
        val intent = runCatching { Intent.parseUri(uri, Intent.URI_INTENT_SCHEME) }.getOrNull()
            ?.addCategory(Intent.CATEGORY_BROWSABLE)?.setComponent(null)?.apply { selector = null }
        if (intent != null && AdUtils.canHandleIntent(context, intent)) {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            return true
        }
        val fallback = intent?.getStringExtra("browser_fallback_url") ?: fallbackUrl
        Logger.info("${adView.adSpotId}: no app for $link, fallback $fallback")
        return !fallback.isNullOrEmpty() && fallback != link && openWeb(fallback)
    }

    private fun openWeb(url: String): Boolean {
        val openInApp = controller.getViewController()?.getResponseHeaderInt(Constants.ResponseHeaderKeys.Jio_OPEN_IN_APP)
        when (val open = AdUtils.buildOpenIntent(context, url, openInApp)) {
            is CustomTabsIntent -> open.apply { intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }.launchUrl(context, Uri.parse(url))
            is Intent -> context.startActivity(open.setData(Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }
        return true
    }

    private fun openBrandPage(url: String): Boolean {
        context.startActivity(Intent(context, InAppWebView::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            .putExtra("url", url).putExtra("asi", adView.adSpotId).putExtra("adType", adView.adType)
            .putExtra("Package_Name", adView.packageName).putExtra("cid", controller.getCreativeId(null)))
        return true
    }
}
