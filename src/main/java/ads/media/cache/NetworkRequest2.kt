package ads.media.cache

import android.content.Context
import com.galsavik.jioads.network.NetworkTaskListener

/**
 * The ad SDK's one way to make an HTTP request: method (0 GET, 1 POST, ...), URL, body, headers
 * and timeout in seconds; the result goes to the listener. With useVolley it goes through Volley's
 * queue (AdNetworkManager), answering on the main looper. Otherwise a request made on the main
 * thread, or with isSync, runs on a worker and answers on the main looper; one made on a worker
 * runs there.
 */
class NetworkRequest2(private val context: Context) {

    @JvmOverloads
    fun send(
        method: Int,
        url: String?,
        body: String?,
        headers: Map<String, String?>?,
        timeout: Int?,
        listener: NetworkTaskListener?,
        useVolley: Boolean? = false,
        isSync: Boolean? = false
    ) {
        val sent = headers?.let { all -> HashMap<String, String>().apply { all.forEach { (key, value) -> if (value != null) put(key, value) } } }
        if (useVolley == true) {
            AdNetworkManager.Companion(null).getInstance(context).sendRequest(method, url, body, sent, timeout, listener)
        } else {
            HttpRequestTask(method, body, sent, timeout, listener, isSync).start(url)
        }
    }
}
