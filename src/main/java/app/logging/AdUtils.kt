package app.logging

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import java.io.File
import java.io.InputStream
import android.telephony.TelephonyManager
import ad.controller.UidFetchController
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.util.Log
import com.galsavik.jioads.adinterfaces.JioAdView
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Rect
import android.view.View
import ads.media.cache.NetworkRequest2
import com.galsavik.jioads.network.NetworkTaskListener
import com.galsavik.jioads.util.Constants
import com.galsavik.jioads.util.Constants.AdRequestParameterKeys
import org.json.JSONObject
import reporting.ErrorReport
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The ad SDK's helpers: the macros of its URLs, its response headers, stack traces for its log and
 * the device's connection.
 */
object AdUtils {

    /**
     * Fills the macros of an ad URL, each the key of an ad request parameter in brackets: [ccb] with the request's
     * cache-buster, [asi] the ad spot, [ifa] the advertising id, [uid] the secondary (user) id, [csz] the ad's size,
     * [seq] the index of the ad's track, [ai] the app's package, the app's metadata under their own keys ([md_...]),
     * [adid] the ad id and a VAST error URL's [ERRORCODE] the error's code, each URL-encoded; a macro whose value is
     * not given stays as it is.
     */
    @JvmStatic
    fun replaceMacros(
        context: Context?, url: String?, adSpotId: String?, ccb: String?, advertisingId: String?,
        secondaryValue: String?, metaData: Map<String, String>?, errorCode: String?,
        adType: JioAdView.AD_TYPE?, adSize: String?, index: Int, isTracker: Boolean,
        packageName: String?, adId: String?, adView: JioAdView?, encoded: Boolean
    ): String? {
        var result = url ?: return null
        for ((macro, value) in listOf(AdRequestParameterKeys.M_CCB to ccb, AdRequestParameterKeys.M_ZONE_ID to adSpotId,
            "adid" to adId, AdRequestParameterKeys.ERROR_CODE to errorCode, AdRequestParameterKeys.M_ADV_ID to advertisingId,
            AdRequestParameterKeys.SUBSCRIBERID to secondaryValue, AdRequestParameterKeys.PRISM_IMAGE_SIZE to adSize,
            AdRequestParameterKeys.AD_SEQUENCE to index.toString(), AdRequestParameterKeys.APP_PACKAGE to packageName) +
            metaData.orEmpty().toList()) {
            if (value != null) result = result.replace("[$macro]", Uri.encode(value))
        }
        return result
    }

    /**
     * The X-Jio-Data response header carries a JSON object of further values; each joins the
     * response's headers under its own name.
     */
    @JvmStatic
    fun processHeaders(jioDataHeader: String?, headers: MutableMap<String, String>) {
        if (!jioDataHeader.isNullOrEmpty()) {
            runCatching {
                val data = JSONObject(jioDataHeader)
                data.keys().forEach { headers[it] = data.optString(it) }
            }
        }
    }

    @JvmStatic
    fun stackTraceOf(throwable: Throwable?): String = Log.getStackTraceString(throwable)

    /** True while the active network can reach the internet. */
    @JvmStatic
    fun isInternetAvailable(context: Context): Boolean {
        val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = connectivity.getNetworkCapabilities(connectivity.activeNetwork)
        return capabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) == true
    }

    /** Replaces [macro] in url with value (URL-encoded when encode); a null value leaves it. */
    @JvmStatic
    fun replaceMacro(url: String, macro: String, value: String?, encode: Boolean): String? =
        if (value == null) url else url.replace("[$macro]", if (encode) Uri.encode(value) else value)

    private val ccbs = ConcurrentHashMap<String, String>()

    /** A new cache-buster for the ad spot's next request; it stays the spot's until the next one. */
    @JvmStatic
    fun getCcbString(context: Context?, adSpotId: String?): String =
        UUID.randomUUID().toString().also { if (adSpotId != null) ccbs[adSpotId] = it }

    /** The ad spot's cache-buster now. */
    @JvmStatic
    fun getAdSpotValue(context: Context?, adSpotId: String?): String? = adSpotId?.let { ccbs[it] }

    /** The headers of the SDK's requests: the device's user agent. */
    @JvmStatic
    fun getRequestHeaders(context: Context?): Map<String, String> =
        System.getProperty("http.agent")?.let { mapOf("User-Agent" to it) }.orEmpty()

    /** The advertising id and user id the device-id fetch stored, null until it has. */
    @JvmStatic
    fun getStoredAdvid(context: Context?): String? =
        context?.let { SharedPrefsManager.readPref(it, 0, "common_prefs", "storeAdvertisingId", "") as String? }?.ifEmpty { null }

    @JvmStatic
    fun getStoredUid(context: Context?): String? =
        context?.let { SharedPrefsManager.readPref(it, 0, "common_prefs", "subscriberId_key", "") as String? }?.ifEmpty { null }

    /** Keeps the advertising id (or what stands in for it with limit ad tracking on) and the LAT flag. */
    @JvmStatic
    fun saveAdvid(context: Context?, advid: String?, latEnabled: Boolean) {
        saveString(context, "storeAdvertisingId", advid)
        saveBoolean(context, "isLatEnabled", latEnabled)
    }

    @JvmStatic
    fun saveString(context: Context?, key: String, value: String?) {
        context?.let { SharedPrefsManager.getPrefs(it, "common_prefs").edit().putString(key, value).apply() }
    }

    @JvmStatic
    fun saveStringPref(context: Context?, key: String, value: String?) = saveString(context, key, value)

    @JvmStatic
    fun saveBoolean(context: Context?, key: String, value: Boolean) {
        context?.let { SharedPrefsManager.getPrefs(it, "common_prefs").edit().putBoolean(key, value).apply() }
    }

    /** The device-id fetch's user id is the one stored. */
    @JvmStatic
    fun refreshSubscriberId(context: Context?) = UidFetchController.setSubscriberId(getStoredUid(context))

    /** The name of the mobile network the device is on (its carrier). */
    @JvmStatic
    fun getIsp(context: Context?): String? =
        (context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.networkOperatorName

    /** The mobile network's MCC and MNC, e.g. "40486". */
    @JvmStatic
    fun getMccMnc(context: Context?): String? =
        (context?.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.networkOperator

    private fun capabilities(context: Context?): NetworkCapabilities? =
        (context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?)?.let { it.getNetworkCapabilities(it.activeNetwork) }

    @JvmStatic
    fun isWifi(context: Context?): Boolean = capabilities(context)?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true

    /** Constants.NetworkParams: Wi-Fi, LAN or the carrier's network, 0 without a network. */
    @JvmStatic
    fun getNetworkType(context: Context?): Int = capabilities(context).let {
        when {
            it == null -> 0
            it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) -> Constants.NetworkParams.WIFI_TYPE.toInt()
            it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> Constants.NetworkParams.IS_LAN_TYPE.toInt()
            else -> Constants.NetworkParams.CARRIER_TYPE.toInt()
        }
    }

    private var sessionNumber = 0

    /** How many times the SDK started in this process. */
    @JvmStatic
    fun getSessionNumber(): Int = sessionNumber

    fun startSession() = ++sessionNumber

    @JvmStatic
    fun getUserAgent(context: Context?): String? = System.getProperty("http.agent")

    /** True when the app named is installed and (if given) the device is of that type. */
    @JvmStatic
    fun isPackageInstalled(context: Context?, packageName: String, deviceType: Int?): Boolean =
        runCatching { context?.packageManager?.getPackageInfo(packageName, 0) != null }.getOrDefault(false) &&
            (deviceType == null || getDeviceType(context) == deviceType)

    /** How many items of itemWidth px fit across the screen in a grid, one in full-width mode. */
    @JvmStatic
    fun getColumnCount(activity: Activity, itemWidth: Int, fullWidth: Boolean): Int =
        if (fullWidth || itemWidth <= 0) 1 else (activity.resources.displayMetrics.widthPixels / itemWidth).coerceAtLeast(1)

    /** The programmatic ad details a status URL answered, per ad spot. */
    @JvmStatic
    val pgmDetailsMap = ConcurrentHashMap<String, JSONObject>()

    /** Seconds of a VAST time, hh:mm:ss or hh:mm:ss.mmm; -1 when it isn't one. */
    @JvmStatic
    fun parseDuration(time: String?): Int {
        val parts = time?.substringBefore('.')?.split(':')?.map { it.trim().toIntOrNull() ?: return -1 } ?: return -1
        return if (parts.size == 3) parts[0] * 3600 + parts[1] * 60 + parts[2] else -1
    }

    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    @JvmStatic
    fun isTablet(context: Context?): Boolean = (context?.resources?.configuration?.smallestScreenWidthDp ?: 0) >= 600

    /** Constants.DeviceType: a set-top box or TV, a tablet or a phone. */
    @JvmStatic
    fun getDeviceType(context: Context?): Int = when {
        context?.resources?.configuration?.uiMode?.and(Configuration.UI_MODE_TYPE_MASK) == Configuration.UI_MODE_TYPE_TELEVISION ->
            Constants.DeviceType.DEVICE_TYPE_STB
        isTablet(context) -> Constants.DeviceType.DEVICE_TYPE_TABLET
        else -> Constants.DeviceType.DEVICE_TYPE_MOBILE
    }

    /** True when the SDK runs in the app named (and, if given, on that type of device). */
    @JvmStatic
    fun isHostApp(context: Context?, packageName: String, deviceType: Int?): Boolean =
        context?.packageName == packageName && (deviceType == null || getDeviceType(context) == deviceType)

    /** Width and height of the display in pixels. */
    @JvmStatic
    fun getDisplaySize(context: Context?): Array<Int?> =
        (context?.resources ?: Resources.getSystem()).displayMetrics.let { arrayOf(it.widthPixels, it.heightPixels) }

    /** True when at least percent of the view is on screen. */
    @JvmStatic
    fun isViewVisible(view: View, percent: Int): Boolean {
        val visible = Rect()
        val area = view.width.toLong() * view.height
        return view.isShown && area > 0 && view.getGlobalVisibleRect(visible) &&
            visible.width().toLong() * visible.height() * 100 >= area * percent
    }

    /** A TV's ads fill its screen, so their views aren't checked for being on it. */
    @JvmStatic
    fun isViewabilityCheckDisabled(context: Context?): Boolean = getDeviceType(context) == Constants.DeviceType.DEVICE_TYPE_STB

    /** The ad server's error log (Constants.SDKUrls.CDN_ERROR_LOGGING); a run can point it at a local server. */
    @JvmStatic
    var errorLogUrl: String = Constants.SDKUrls.CDN_ERROR_LOGGING

    /**
     * Logs an SDK error to the ad server's error log, when the ad's answer asked for its errors
     * (logEnabled): the ad spot, priority, title and description, where it happened (ad, method,
     * class) and any extra detail.
     */
    @JvmStatic
    fun logErrorEvent(
        context: Context, adSpotId: String?, priority: ErrorReport.ErrorPriority, title: String, description: String,
        callback: NetworkTaskListener?, adId: String?, method: String?, className: String?, logEnabled: Boolean?,
        extra: String?
    ) {
        if (logEnabled != true) return
        val url = Uri.parse(errorLogUrl.replace("<PACKAGE_NAME>", context.packageName)).buildUpon()
        listOf(Constants.AdRequestParameterKeys.M_ZONE_ID to adSpotId, "pr" to priority.name, "t" to title,
            "d" to description, "adid" to adId, "m" to method, "c" to className, "x" to extra,
            Constants.AdRequestParameterKeys.SDK_VERSION to Constants.SDKVersion.LIBRARY_VERSION)
            .forEach { (key, value) -> if (value != null) url.appendQueryParameter(key, value) }
        NetworkRequest2(context).send(0, url.build().toString(), null, getRequestHeaders(context), 0, callback)
    }

    /** The file an image or video was cached in under key (cacheKey, else url without its query), while it lasts. */
    @JvmStatic
    fun getCachedFilePath(url: String, prefs: SharedPreferences, cacheKey: String?): String? {
        val entry = prefs.getString(cacheKey?.ifEmpty { null } ?: url.substringBefore('?'), null) ?: return null
        val path = entry.substringBeforeLast('#')
        val expiry = entry.substringAfterLast('#').toLongOrNull() ?: 0
        return path.takeIf { expiry > System.currentTimeMillis() && File(it).isFile }
    }

    /** Keeps the cached file's path under key until expiry (epoch milliseconds). */
    @JvmStatic
    fun saveCacheEntry(path: String, expiry: Long, prefs: SharedPreferences, key: String) {
        prefs.edit().putString(key, "$path#$expiry").apply()
    }

    @JvmStatic
    fun readBytes(stream: InputStream?): ByteArray? = stream?.readBytes()

    /** The last part of a URL's path. */
    @JvmStatic
    fun getFileName(path: String?): String? = path?.substringAfterLast('/')

    /** A TV with the leanback feature. */
    @JvmStatic
    fun isTvDevice(context: Context?): Boolean = context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_LEANBACK) == true

    @JvmStatic
    fun isValidColor(color: String?): Boolean = color != null && runCatching { Color.parseColor(color) }.isSuccess

    /** The image in bytes, decoded at the smallest power-of-two scale that still covers width x height. */
    @JvmStatic
    fun decodeSampledBitmap(bytes: ByteArray, offset: Int, length: Int, width: Int, height: Int): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, offset, length, bounds)
        var sample = 1
        while (width > 0 && height > 0 && bounds.outWidth / (sample * 2) >= width && bounds.outHeight / (sample * 2) >= height) sample *= 2
        return BitmapFactory.decodeByteArray(bytes, offset, length, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    /** True when an app on the device takes the intent. */
    @JvmStatic
    fun canHandleIntent(context: Context?, intent: Intent): Boolean =
        context?.packageManager?.queryIntentActivities(intent, 0)?.isNotEmpty() == true

    @JvmStatic
    fun canOpenUrl(context: Context?, url: String): Boolean =
        runCatching { canHandleIntent(context, Intent.parseUri(url, Intent.URI_INTENT_SCHEME)) }.getOrDefault(false)

    /** True when a browser on the device shows custom tabs. */
    @JvmStatic
    fun isChromeTabAvailable(context: Context?, url: String?): Boolean =
        context != null && CustomTabsClient.getPackageName(context, null) != null

    /**
     * How a web click opens: in a custom tab when the ad server's oia header is 1 (open in the
     * app), else a view intent for the device's browser.
     */
    @JvmStatic
    fun buildOpenIntent(context: Context?, url: String?, openInApp: Int?): Any =
        if (openInApp == 1) CustomTabsIntent.Builder().build() else Intent(Intent.ACTION_VIEW)

    @JvmStatic
    fun getScreenOrientation(context: Context?): Int = context?.resources?.configuration?.orientation ?: 0
}
