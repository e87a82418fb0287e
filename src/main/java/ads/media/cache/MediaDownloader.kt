/*
 * Fetches each keyed media URL, either as bytes or, when caching is on, into a file under the
 * app's files directory whose expiry is saved in shared preferences, then hands a map of per-key
 * results to the optional callback. start picks the thread: it submits downloadFiles to a new
 * single-thread executor when asynchronous or when called on the main thread, and otherwise runs
 * it inline. downloadFiles walks the entries in order, checking the preference-backed cache first,
 * then file URLs, then HTTP, and builds one DownloadResult per key. When the work was moved off
 * the caller's thread, results are posted to the main looper; otherwise they are delivered
 * directly.
 */
package ads.media.cache

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import app.logging.AdUtils
import app.logging.Logger
import app.logging.SharedPrefsManager
import com.galsavik.jioads.adinterfaces.JioAds
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * fileUrls maps each result key to the URL to fetch. A non-empty cacheKey replaces the
 * query-stripped URL as the name under which a newly cached file is recorded.
 */
internal class MediaDownloader(
    private val context: Context,
    private val fileUrls: Map<String,String>,
    private val adId: String,
    private val dirName: String,
    private val cacheEnabled: Boolean,
    private val mediaType: JioAds.MediaType,
    private val callback: DownloadCallback?,
    private val isAsync: Boolean,
    private val cacheKey: String?
) {

    interface DownloadCallback {
        /**
         * Results are keyed like fileUrls, and a value's content may be null. If the loop ends
         * early, only the keys handled before that point are present.
         */
        fun onDownloadComplete(results: Map<String, DownloadResult?>?)
    }
    /**
     * content holds bytes, a "path#adId" string for cached video or audio, or null when the media
     * was only cached or the fetch failed. error carries the latest exception message seen in the
     * run.
     */
    inner class DownloadResult(
        private val key: String,
        val content: Any?,
        private val error: String?
    ) {
        fun getKey(): String {
            return key
        }
    }

    /**
     * Set only when a synchronous start is called on the main thread, so downloadFiles posts the
     * results back to the main looper instead of calling back on the worker.
     */
    private var postedToMain = false

    /**
     * Start the download. If isAsync == true, callback will be posted to main thread.
     */
    fun start() {
        if (isAsync) {
            createExecutor().submit { downloadFiles() }
        } else {
            // Network work is moved off the main thread even in synchronous mode, so the callback
            // still arrives on the main thread, but later.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                postedToMain = true
                createExecutor().submit { downloadFiles() }
            } else {
                // On a background thread, the download and the callback both finish before start
                // returns.
                downloadFiles()
            }
        }
    }

    /**
     * Each start creates a new executor that runs a single task.
     */
    private fun createExecutor(): ExecutorService {
        return Executors.newSingleThreadExecutor()
    }

    private fun deliverResults(results: MutableMap<String, DownloadResult>) {
        callback?.onDownloadComplete(results)
    }

    private fun downloadFiles() {
        val finalResult = HashMap<String, DownloadResult>()
        try {
            // VIDEO uses its own preference store; every other type, AUDIO included, uses the
            // image store.
            val prefs = when (mediaType) {
                JioAds.MediaType.VIDEO -> SharedPrefsManager.getPrefs(context, "video_cache_pref")
                else -> SharedPrefsManager.getPrefs(context, "image_cache_pref")
            }
            // last download error message, not cleared between entries
            var error: String? = null

            for (entry in fileUrls.entries) {
                val key = entry.key
                val url = entry.value
                var content: Any? = null

                // Built before any branch, so a malformed URL throws MalformedURLException here.
                // That is an IOException, so the outer handler catches it, the loop ends, and the
                // results gathered so far are delivered.
                val imageUrl = URL(url)
                val cachedPath = AdUtils.getCachedFilePath(url, prefs, cacheKey)
                // With caching on, a cache hit reports the key with null content because the file
                // is already on disk. With caching off, the cached file's bytes are returned.
                if (cachedPath != null) {
                    Logger.debug("File already fetched during cache")
                    if (cacheEnabled) {
                        finalResult[key] = DownloadResult(key, null, error)
                        continue
                    } else {
                        val bitmap = readLocalFile(cachedPath)
                        content = bitmap
                        Logger.debug("image picked from local storage")
                    }
                } else {
                    val localFilePath = url.lowercase(Locale.getDefault())
                    if (localFilePath.contains("file:///")) {
                        if (cacheEnabled) {
                            finalResult[key] = DownloadResult(key, null, error)
                            continue
                        } else {
                            content = readUrlStream(imageUrl)
                            Logger.debug("image picked from local storage")
                        }
                    } else {
                        var connection: HttpURLConnection? = null
                        try {
                            connection = imageUrl.openConnection() as HttpURLConnection
                            connection.readTimeout = 20000
                            connection.connectTimeout = 20000
                            connection.requestMethod = "GET"
                            connection.instanceFollowRedirects = true
                            connection.doOutput = false
                            connection.connect()

                            // Without caching, only a 200 response yields bytes; any other code
                            // leaves content null and sets no error.
                            if (!cacheEnabled) {
                                if (connection.responseCode == HttpURLConnection.HTTP_OK) {
                                    var stream: InputStream? = null
                                    try {
                                        stream = connection.inputStream
                                        content = AdUtils.readBytes(stream)
                                    } catch (e: Exception) {
                                        AdUtils.stackTraceOf(e)
                                        content = null
                                    } finally {
                                        stream?.close()
                                    }
                                    connection.disconnect()
                                }
                            } else {
                                val headerFields = connection.headerFields
                                var maxAge: Long
                                // The header is looked up by the exact key "Cache-Control". When
                                // it is absent, the lifetime defaults to 86,400,000 ms, which is
                                // 24 hours.
                                if (!headerFields.containsKey("Cache-Control")) {
                                    Logger.debug("cache-control header absent")
                                    maxAge = 86400000L
                                } else {
                                    maxAge = parseMaxAge(headerFields["Cache-Control"])
                                }

                                if (maxAge == 0L) {
                                    // media must not be cached: this key is reported with no content
                                    content = null
                                } else {
                                    // Lifetimes are capped at 24 hours: max-age=172800 gives
                                    // 172,800,000 ms, which is cut to 86,400,000.
                                    if (maxAge > 86400000L) {
                                        maxAge = 86400000L
                                    }

                                    var mediaUrl = cacheKey
                                    if (TextUtils.isEmpty(mediaUrl)) {
                                        mediaUrl = url
                                        if (url.contains("?")) {
                                            mediaUrl = url.substring(0, url.indexOf("?"))
                                        }
                                    }

                                    // The millisecond prefix gives downloads of the same file name
                                    // at different times distinct names in the same directory.
                                    val picName = System.currentTimeMillis().toString() + "__" + AdUtils.getFileName(imageUrl.path).toString()
                                    val baseDir = context.getFilesDir()
                                    val mediaDir = File(baseDir?.absolutePath + File.separator + dirName)
                                    if (!mediaDir.exists()) {
                                        mediaDir.mkdir()
                                    }

                                    val outputFile = File(mediaDir, picName)
                                    var bos: BufferedOutputStream? = null
                                    var stream: InputStream? = null
                                    try {
                                        // A non-200 reply is turned into an exception so the catch
                                        // below clears content. The delete there also removes a
                                        // partly written file when reading or writing fails.
                                        if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                                            throw IOException("Unexpected response code " + connection.responseCode)
                                        }
                                        bos = BufferedOutputStream(FileOutputStream(outputFile))
                                        stream = connection.inputStream
                                        val byteArray = AdUtils.readBytes(stream)
                                        content = byteArray
                                        bos.write(byteArray)
                                        bos.flush()
                                    } catch (e: Exception) {
                                        AdUtils.stackTraceOf(e)
                                        content = null
                                        outputFile.delete()
                                    } finally {
                                        bos?.close()
                                        stream?.close()
                                    }

                                    connection.disconnect()
                                    Logger.debug("$mediaType File Cached at : $mediaUrl")
                                    val expire = maxAge + System.currentTimeMillis()
                                    // Only a successful download is recorded, with expiry set to
                                    // now plus maxAge; a 60 s max-age expires 60,000 ms after this
                                    // point.
                                    if (mediaUrl != null && content != null) {
                                        AdUtils.saveCacheEntry(outputFile.absolutePath, expire, prefs, mediaUrl)
                                    }

                                    // Video and audio callers get the file location with the ad id
                                    // appended after "#" instead of the bytes, while images keep
                                    // the bytes.
                                    if (content != null && (mediaType == JioAds.MediaType.VIDEO || mediaType == JioAds.MediaType.AUDIO)) {
                                        content = outputFile.absolutePath + "#" + adId
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            // A failure while connecting, reading headers or saving records its
                            // message in error, and the key is still added below.
                            Logger.error("Exception while downloading file: " + AdUtils.stackTraceOf(e))
                            error = e.message
                        } finally {
                            // Disconnecting again here releases the connection on every path,
                            // including after an exception.
                            connection?.disconnect()
                        }
                    }
                }
                // Every entry that did not take an early continue gets its result here, with
                // whatever content this pass produced.
                finalResult[key] = DownloadResult(key, content, error)
            }
        } catch (e: IOException) {
            Logger.debug("Exception while downloading file: " + AdUtils.stackTraceOf(e))
        }

        // Results go back to the main looper when the work ran on the executor; otherwise the
        // callback runs on the calling thread.
        if (isAsync || postedToMain) {
            val handler = Handler(Looper.getMainLooper())
            handler.post { deliverResults(finalResult) }
        } else {
            callback?.onDownloadComplete(finalResult)
        }
    }

    /**
     * Reads a cached file in full. Any failure, a missing file included, is passed to
     * AdUtils.stackTraceOf and yields null.
     */
    private fun readLocalFile(path: String): Any? {
        var stream: InputStream? = null
        return try {
            stream = FileInputStream(File(path))
            AdUtils.readBytes(stream)
        } catch (e: Exception) {
            AdUtils.stackTraceOf(e)
            null
        } finally {
            stream?.close()
        }
    }

    private fun readUrlStream(urlConn: URL): Any? {
        var stream: InputStream? = null
        return try {
            stream = urlConn.openConnection().getInputStream()
            AdUtils.readBytes(stream)
        } catch (e: Exception) {
            AdUtils.stackTraceOf(e)
            null
        } finally {
            stream?.close()
        }
    }

    /**
     * Returns milliseconds, or 0 for a null list or when no value gives a lifetime. Values are
     * scanned in order and each match overwrites the result, so ["no-cache", "max-age=60"] gives
     * 60,000, while a single "no-cache, max-age=60" gives 0 because the revalidation check is
     * tested first.
     */
    private fun parseMaxAge(cacheControlList: MutableList<String>?): Long {
        var callBackValue: Long = 0
        if (cacheControlList == null) return callBackValue
        try {
            for (s in cacheControlList) {
                if (s.contains("no-cache") || s.contains("no-store") ||
                    s.contains("must-revalidate") || s.contains("proxy-revalidate")
                ) {
                    callBackValue = 0
                } else if (s.contains("max-age")) {
                    val splits = s.substring(s.indexOf("max-age"))
                    // The number after "max-age=" is read up to the next ",", so a value such as
                    // "max-age=60, public" gives 60. A malformed number throws, and the catch below
                    // keeps whatever value was parsed before it.
                    val time = splits.substring(splits.indexOf("=") + 1).substringBefore(",").trim().toLong()
                    // Seconds are converted to milliseconds, so max-age=60 becomes 60,000.
                    callBackValue = time * 1000
                    Logger.debug("Media Max Age value = $callBackValue")
                }
            }
        } catch (e: Exception) {
            // keep the value parsed so far
        }
        return callBackValue
    }
}
