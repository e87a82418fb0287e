package ads.media.cache

import android.content.Context
import com.galsavik.jioads.network.NetworkTaskListener

/**
 * The ad SDK's one way to make an HTTP request: method (0 GET, 1 POST, ...), URL, body, headers
 * and timeout in seconds; the result goes to the listener. A request made on the main thread, or
 * with isSync, runs on a worker and answers on the main looper; one made on a worker runs there.
 */
class NetworkRequest2(private val context: Context) {

    @JvmOverloads
    fun send(
        method: Int,
        url: String?,
        body: String?,
        headers: Map<String, String>?,
        timeout: Int?,
        listener: NetworkTaskListener?,
        secureOrCache: Boolean? = false,
        isSync: Boolean? = false
    ) {
        HttpRequestTask(method, body, headers?.let { HashMap(it) }, timeout, listener, isSync).start(url)
    }
}
