package app.logging

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.util.Log
import com.galsavik.jioads.adinterfaces.JioAdView
import org.json.JSONObject

/**
 * The ad SDK's helpers: the macros of its URLs, its response headers, stack traces for its log and
 * the device's connection.
 */
object AdUtils {

    /**
     * Fills the macros of an ad URL: [ccb] with the request's cache-buster, [asi] with the ad spot
     * and [adid] with the ad id, each URL-encoded; a macro whose value is not given stays as it is.
     * The other parameters describe the ad and its request for the macros that name them.
     */
    @JvmStatic
    fun replaceMacros(
        context: Context?, url: String?, adSpotId: String?, ccb: String?, advertisingId: String?,
        secondaryValue: String?, metaData: Map<String, String>?, errorCode: String?,
        adType: JioAdView.AD_TYPE?, adSize: String?, index: Int, isTracker: Boolean,
        packageName: String?, adId: String?, adView: JioAdView?, encoded: Boolean
    ): String? {
        var result = url ?: return null
        for ((macro, value) in listOf("[ccb]" to ccb, "[asi]" to adSpotId, "[adid]" to adId)) {
            if (value != null) result = result.replace(macro, Uri.encode(value))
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
}
