/*
 * Runs one HTTP request through HttpURLConnection and reports the outcome to a
 * NetworkTaskListener, either as a success string or as an error code plus a message. start picks
 * the thread. Tasks flagged synchronous, and calls made on the main looper, run performRequest on
 * a fresh single-thread executor; other callers run it inline. performRequest sets up the
 * connection, handles one 301/302/303 hop by hand, reads the body (gzip or plain) and hands the
 * response headers to AdUtils.processHeaders. It then calls the listener directly or through a
 * main-looper Handler, whose callbacks read the responseCode, responseBody and errorMessage fields
 * left by the worker.
 */
package ads.media.cache

import android.os.Handler
import android.os.Looper
import app.logging.AdUtils
import app.logging.Logger
import com.galsavik.jioads.network.NetworkTaskListener
import com.galsavik.jioads.util.Constants
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.MalformedURLException
import java.net.SocketTimeoutException
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.GZIPInputStream
import javax.net.ssl.SSLPeerUnverifiedException

class HttpRequestTask {
    companion object {
        private var emptyString = ""
    }

    /**
     * Set only when start runs on the main looper without isSync. Together with isSync it sends
     * callbacks through a main-looper Handler instead of calling the listener on the worker
     * thread.
     */
    private var postToMain = false
    /**
     * A numeric code turned into a verb by getHttpMethod. A code it does not know throws inside
     * performRequest's try, so the task ends through the generic error branch.
     */
    private val method: Int
    /**
     * Holds the body with every line ending in "\n". It stays null when the request or the read
     * fails.
     */
    private var responseBody: Any? = null
    private var errorMessage: String? = null
    private val requestHeaders: HashMap<String, String>?
    private val requestBody: String?
    private var timeout: Int = 0
    /**
     * Null and false both count as not synchronous. Only true forces the executor path and
     * main-thread delivery.
     */
    private val isSync: Boolean?
    private var responseCode: Int = 0
    /**
     * Cleared by cancel(true) and after an error report. A callback posted later reads this field
     * and then reaches nobody.
     */
    private var listener: NetworkTaskListener? = null
    private var pendingTask: Runnable? = null
    private var responseHeaders: Map<String, List<String>> = HashMap()
    /**
     * Value of the data response header, passed to AdUtils.processHeaders together with the
     * first-value header map.
     */
    private var jioDataHeader: String? = ""
    private var executor: ExecutorService? = null

    /**
     * Does nothing unless forceCancellation is true. shutdownNow interrupts the executor thread. A
     * posted success callback that has not run yet finds the listener null, but a posted error
     * callback keeps its own captured reference.
     */
    public fun cancel(forceCancellation: Boolean) {
        if (forceCancellation) {
            try {
                listener = null
                executor?.shutdownNow()
            } catch (e: InterruptedException) {
                Logger.logError("Interrupted exception in Network task cancel")
            } catch (e: Exception) {
                Logger.logError("Exception in Network task cancel")
            }
        }
    }

    /**
     * In both executor branches start returns right after submitting. shutdown lets the submitted
     * task finish and then ends the thread, so each call builds a new executor.
     */
    public fun start(url: String?) {

        if (isSync != null && isSync) {
            pendingTask = Runnable { performRequest(url) }
            executor = createExecutor()
            executor?.submit(pendingTask)
            executor?.shutdown()
        } else {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                postToMain = true
                val runnable = Runnable { performRequest(url) }
                executor = createExecutor()
                executor?.submit(runnable)
                executor?.shutdown()
            } else {
                // Callers off the main thread block here. With postToMain false and isSync not
                // true, the listener is called on this same thread.
                performRequest(url)
            }
        }
    }

    constructor(
        method: Int,
        params: String?,
        requestHeaders: HashMap<String, String>?,
        timeout: Int?,
        listener: NetworkTaskListener?,
        isSync: Boolean?
    ) {
        this.method = method
        this.requestBody = params
        this.requestHeaders = requestHeaders
        // The constructor takes seconds and HttpURLConnection takes milliseconds. For example, 5
        // becomes 5000 ms, and null or 0 falls back to 20000 ms.
        this.timeout = if (timeout == null || timeout == 0) 20000 else timeout * 1000
        this.listener = listener
        this.isSync = isSync
    }

    /**
     * Codes 0 to 7 map in order to the standard verbs, and -1 also means POST.
     */
    public fun getHttpMethod(methodType: Int): String {
        var methodName: String = ""
        when (methodType) {
            0 -> methodName = "GET"
            1 -> methodName = "POST"
            2 -> methodName = "PUT"
            3 -> methodName = "DELETE"
            4 -> methodName = "HEAD"
            5 -> methodName = "OPTIONS"
            6 -> methodName = "TRACE"
            7 -> methodName = "PATCH"
            -1 -> methodName = "POST"
            else -> throw IllegalStateException("Unknown method type.")
        }

        return methodName
    }

    private fun performRequest(url: String?) {
        var urlConnection: HttpURLConnection? = null
        var inputStream: InputStream? = null
        var inputStreamToRead: InputStream? = null
        var tag1: String? = null
        var url_server: URL? = null
        var hasError = false
        var redirect = false

        try {

            // A null or empty URL returns with no callback at all, so the listener never hears
            // back.
            if (url == null || url.isEmpty()) {
                return;
            }
            val startTime = System.currentTimeMillis()

            url_server = URL(url)

            urlConnection = url_server.openConnection() as HttpURLConnection

            urlConnection.requestMethod = getHttpMethod(method)
            urlConnection.setConnectTimeout(timeout)
            urlConnection.setReadTimeout(timeout)
            // HttpURLConnection still returns 301/302/303 for redirects it will not follow, such
            // as one that switches between http and https, and those are handled by hand below.
            urlConnection.instanceFollowRedirects = true
            urlConnection.useCaches = false

            requestHeaders?.let {
                for ((key, value) in it) {
                    urlConnection.setRequestProperty(key, value)
                }
            }

            urlConnection.doInput = true

            // The body has to be written before responseCode is read, because reading the status
            // sends the request.
            if (requestBody != null) {
                urlConnection.doOutput = true
                val writer = OutputStreamWriter(urlConnection.outputStream)
                writer.write(requestBody)
                writer.flush()
                writer.close()
            }

            val statusCode = urlConnection.responseCode
            when (statusCode) {
                200 -> {
                }

                301, 302, 303 -> redirect = true
            }

            // Only one hop is followed. The new connection gets the headers again, but not the
            // method, the body or the configured timeouts. A missing Location header makes
            // URL(null) throw MalformedURLException.
            if (redirect) {

                // get redirect url from "location" header field
                val newUrl = urlConnection.getHeaderField("Location")

                // open the new connection again
                urlConnection.inputStream.close()
                // The first connection is closed here because the finally block only disconnects
                // whichever connection the variable holds at the end.
                urlConnection.disconnect()

                urlConnection =
                    URL(newUrl).openConnection() as HttpURLConnection
                requestHeaders?.let {
                    for ((key, value) in it) {
                        urlConnection.setRequestProperty(key, value)
                    }
                }
            }

            // For the original connection this call has no effect, since reading responseCode
            // already connected it. For the redirected one it opens the connection.
            urlConnection.connect()

            // Kept in a field because callbacks posted to the main looper read it later.
            this.responseCode = urlConnection.responseCode

            Logger.log("N/w Latency in MS: " + (System.currentTimeMillis() - startTime))
            Logger.log("Requested URL HTTP statusCode = " + responseCode)

            // For a status of 400 or more, HttpURLConnection throws IOException here. So a 404
            // skips the body, leaves responseBody null and reports onError(404, "IOException while
            // network call. ").
            inputStream = urlConnection.inputStream

            this.responseHeaders = urlConnection.headerFields

            jioDataHeader =
                urlConnection.getHeaderField(Constants.ResponseHeaderKeys.JIO_DATA.getResponseHeader())

            // getHeaderFields includes the status line under a null key, which this HashMap keeps.
            val objJiodataHeaderMap = firstHeaderValues(responseHeaders)
            AdUtils.processHeaders(jioDataHeader, objJiodataHeaderMap)

            // The encoding check ignores case, so "GZIP" also gets decompressed.
            inputStreamToRead =
                if (urlConnection.contentEncoding != null && urlConnection.contentEncoding.equals("gzip", true))
                    GZIPInputStream(inputStream) //To create new stream by passing original input stream
                else inputStream

            if (inputStreamToRead != null) {
                this.responseBody = readStream(inputStreamToRead)
            }

            // A 200 with a body calls onSuccess. Another non-zero code with a body calls onError
            // with the body text. Otherwise onError gets errorMessage, which is still null on this
            // path. For example, a 204 with an empty stream yields "" rather than null, so the
            // result is onError(204, "").
            if(isSync != true && !postToMain){
                listener?.let { listener ->
                    val error = responseCode
                    val message = responseBody
                    if (error == 200 && message != null) {
                        listener.onSuccess(message.toString(), objJiodataHeaderMap)
                    } else if (error != 0 && message != null) {
                        listener.onError(error, message.toString())
                    } else {
                        listener.onError(error, errorMessage)
                    }
                }
            }else{
                // The posted block reads listener, responseCode and responseBody when it runs, not
                // when it is posted.
                Handler(Looper.getMainLooper()).post {
                    listener?.let { listener ->
                        val error = responseCode
                        val message = responseBody
                        if (error == 200 && message != null) {
                            listener.onSuccess(message.toString(), objJiodataHeaderMap)
                        } else if (error != 0 && message != null) {
                            listener.onError(error, message.toString())
                        } else {
                            listener.onError(error, errorMessage)
                        }
                    }
                }
            }
        } catch (ex: SocketTimeoutException) {
            // The catch blocks only record a message. Reporting waits until after the finally
            // block, so the streams and connection are closed first.
            tag1 = "Socket Timeout while network call " + ex.message
            hasError = true
        } catch (ex: ConnectException) {
            tag1 = "Unable to connect while network call. " + ex.message
            hasError = true
        } catch (ex: SSLPeerUnverifiedException) {
            tag1 = "SSLPeerUnverifiedException while network call. " + ex.message
            hasError = true
        } catch (ex: MalformedURLException) {
            // url_server is still null when URL(url) itself failed, so the message then ends in
            // "null". A bad redirect Location shows the original URL instead.
            tag1 = "Malformed URL Observed: " + url_server
            hasError = true
        } catch (ex: IOException) {
            tag1 = "IOException while network call. "
            hasError = true
        } catch (ex: Exception) {
            tag1 =
                "Unknown exception while network call." + AdUtils.stackTraceOf(ex) + " "
            hasError = true
        } finally {
            if (inputStream != null) {
                inputStream.close()
            }
            // The gzip wrapper and the raw stream are closed separately, because either variable
            // may be set without the other.
            if (inputStreamToRead != null) {
                inputStreamToRead.close()
            }
            if (urlConnection != null) {
                urlConnection.disconnect()
            }
        }

        // On error:
        if (hasError == true) {

            errorMessage = tag1

            // Report error with response body or default error response
            if(isSync != true && !postToMain){
                listener?.let { listener ->
                    val error = responseCode
                    val message = responseBody
                    // If the failure came after responseCode was read, that code is reported. An
                    // earlier failure, such as a timeout on connect, reports 0 with the recorded
                    // message.
                    if (error != 0 && message != null) {
                        listener.onError(error, message.toString())
                    } else {
                        listener.onError(error, errorMessage)
                    }
                }
            }else{
                // The listener is cleared below, so the posted callback keeps its own reference
                val errorListener = listener
                Handler(Looper.getMainLooper()).post {
                    errorListener?.let { listener ->
                        val error = responseCode
                        val message = responseBody
                        if (error != 0 && message != null) {
                            listener.onError(error, message.toString())
                        } else {
                            listener.onError(error, errorMessage)
                        }
                    }
                }
            }
            // This runs right after posting, which is why the posted error callback uses
            // errorListener rather than the field.
            listener = null
        }
    }

    /**
     * Lines are rejoined with "\n", so CRLF becomes LF and a non-empty body always ends in a
     * newline, while an empty stream yields "". InputStreamReader here decodes with the platform
     * default charset.
     */
    private fun readStream(inputStream: InputStream): String {
        val sb = StringBuilder()
        var reader: BufferedReader? = null
        try {
            reader = BufferedReader(InputStreamReader(inputStream))
            var line: String? = reader.readLine()
            while (line != null) {
                sb.append(line).append("\n")
                line = reader.readLine()
            }
        } catch (e: IOException) {
            throw e

        } finally {
            // Close the BufferedReader in the finally block to ensure it's closed, even if an exception occurs
            try {
                reader?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return sb.toString()
    }

    /**
     * Keeps the first value for each header name and skips names whose list is empty. A null map
     * gives an empty result.
     */
    private fun firstHeaderValues(headers: Map<String, List<String>>?): HashMap<String, String> {
        val result = HashMap<String, String>()
        if (headers != null) {
            for (key in headers.keys) {
                val values = headers[key]
                if (values != null && values.isNotEmpty()) {
                    result[key] = values[0] // keep only the first value
                }
            }
        }
        return result
    }

    /**
     * A fresh executor is needed on each start, because the previous one was already shut down
     * after its single submit.
     */
    private fun createExecutor(): ExecutorService? {
        return Executors.newSingleThreadExecutor()
    }
}
