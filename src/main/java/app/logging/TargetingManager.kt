/*
 * Keeps a cached targeting script current and hands its text to a script callback.
 * updateTargetingJs downloads from targetingJsUrl when forced or once a stored next-fetch time has
 * passed. It saves the script through saveTargetingFile and moves that time 24 hours ahead in
 * shared preferences. readTargetingInBackground loads the same file on a worker thread. Both paths
 * use filesDir/jio_js/TargetingValidator.js and must change together.
 */
package app.logging

import ads.media.cache.NetworkRequest2
import ads.selection.TargetingWebView
import android.content.Context
import android.text.TextUtils
import com.galsavik.jioads.network.NetworkTaskListener
import com.galsavik.jioads.util.Constants
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.FileInputStream
import java.io.FileWriter
import java.io.IOException
import java.io.InputStreamReader
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

object TargetingManager {
    /** Where the ad server keeps the targeting script; a run can point it at a local server. */
    @JvmStatic
    var targetingJsUrl = Constants.SDKUrls.TARGETING_JS_URL

    private var forceFetch: Boolean? = null
    /**
     * Hours are not wrapped at 24. For example, 3,723,000 ms gives 1 h, 62 % 60 = 2 min and 3,723
     * % 60 = 3 s, printed as 01:02:03.
     */
    private fun formatDuration(durationMillis: Long): String {
        val hours = TimeUnit.MILLISECONDS.toHours(durationMillis)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(durationMillis) % TimeUnit.HOURS.toMinutes(1)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(durationMillis) % TimeUnit.MINUTES.toSeconds(1)
        return String.format("%02d:%02d:%02d", hours, minutes, seconds)
    }

    /**
     * Returns at once. A one-thread pool is made per call, and shutdown still lets the submitted
     * read finish. The callback therefore runs on that worker thread.
     */
    @JvmStatic
    fun readTargetingInBackground(context: Context, ijsReader: TargetingWebView.ScriptCallback) {
        val eventBackgroundThreadExecutor: ExecutorService = Executors.newFixedThreadPool(1)
        eventBackgroundThreadExecutor.submit {
            readTargetingFile(context,ijsReader)
        }
        eventBackgroundThreadExecutor.shutdown()
    }

    /**
     * Always calls onScriptLoaded exactly once. If the file is missing or unreadable, the
     * exception is logged and whatever was read, possibly an empty string, is delivered.
     */
    private fun readTargetingFile(context: Context,ijsReader: TargetingWebView.ScriptCallback) {
        var targetingJs = StringBuilder()
        try {
            val targetingDirLoc = File(context.filesDir.absolutePath, "jio_js")
            val jsFile = File(targetingDirLoc.absolutePath + File.separator + "TargetingValidator.js")
            val stream = FileInputStream(jsFile)
            Logger.logger.info("Reading targeting from file path=" + targetingDirLoc.absolutePath)

            val input = InputStreamReader(stream)
            val reader = BufferedReader(input)

            var line: String?
            while (reader.readLine().also { line = it } != null) {
                targetingJs.append(line)
            }
            input.close()
            reader.close()
        } catch (ex: Exception) {
            Logger.logger.error("Exception while reading targeting file: " + AdUtils.stackTraceOf(ex))
        }
        ijsReader.onScriptLoaded(targetingJs.toString())
    }

    /**
     * Replaces the cached script: creates the directory if absent, deletes any old file, then
     * writes the content plus a newline. Writer.append writes a null jsContent as the text null.
     * IO errors are logged, not thrown, which can leave the file missing.
     */
    fun saveTargetingFile(context: Context,jsContent: String?) {
        val targetingDirLoc = File(context.filesDir.absolutePath, "jio_js")
        if(!targetingDirLoc.exists()){
            targetingDirLoc.mkdir()
        }
        val targetingFile = File(targetingDirLoc.absolutePath+ File.separator + "TargetingValidator.js")
        if(targetingFile.exists()) {
            targetingFile.delete()
        }
        try {
            targetingFile.createNewFile()
            val fileWriter = FileWriter(targetingFile)
            val bufferedWriter = BufferedWriter(fileWriter)
            bufferedWriter.append(jsContent)
            bufferedWriter.newLine()
            bufferedWriter.close()
            fileWriter.close()
            Logger.logger.info("Targeting js file is saved properly")
        } catch (ex: IOException) {
            Logger.logger.error("IOException while creating targeting file: " + AdUtils.stackTraceOf(ex))
        } catch (ex: Exception) {
            Logger.logger.error("Exception while creating targeting file: " + AdUtils.stackTraceOf(ex))
        }
    }

    /**
     * Only starts an asynchronous download; no result is returned. The stored time defaults to -1,
     * so the first call with internet always fetches. Without internet nothing happens, even when
     * forced.
     */
    fun updateTargetingJs(context: Context, isForceFetch: Boolean) {
        forceFetch = isForceFetch
        val nextJsFetchTime = SharedPrefsManager.readPref(context, 3, "master_config_pref",
            "jsStoreTime", -1L) as Long
        if (AdUtils.isInternetAvailable(context)) {
            // A fetch is due when forced or once the current time reaches the stored next-fetch time.
            if (isForceFetch || System.currentTimeMillis() >= nextJsFetchTime) {
                NetworkRequest2(context).send(
                    0,
                    targetingJsUrl,
                    null,
                    null, 0, object : NetworkTaskListener {
                        override fun onSuccess(response: String?, connection: Map<String, String>?) {
                            // Empty or null responses keep the old file and store no new time, so
                            // the next call fetches again.
                            if (!TextUtils.isEmpty(response)) {
                                saveTargetingFile(context,response)
                                val jsStoreTime =
                                    Calendar.getInstance(Locale.ENGLISH)
                                // For example, a success at T stores T + 86,400,000 ms, and calls
                                // before then only log the remaining time.
                                jsStoreTime.timeInMillis =
                                    jsStoreTime.timeInMillis + TimeUnit.HOURS.toMillis(24)

                                Logger.logger.info(
                                    "Targeting js Response received.nextJsFetchTime: " + jsStoreTime.timeInMillis
                                )
                                SharedPrefsManager.writePrefAsync(context, 3,
                                    "master_config_pref", "jsStoreTime",
                                    jsStoreTime.timeInMillis
                                )
                            }
                        }

                        // Nothing is stored on error, so the next call retries.
                        override fun onError(error: Int, errorObject: Any?) {
                            Logger.logger.error("error while downloading targeting js file")
                        }
                    }
                )
            } else {
                // Reached only while now is before the stored time, so the span is positive.
                Logger.logger.info(
                    "Next js will be fetched after: " + formatDuration(
                        nextJsFetchTime - System.currentTimeMillis()
                    )
                )
            }
        } else {
            Logger.logger.error("Internet is not available")
        }
    }

}
