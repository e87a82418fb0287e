/*
 * Downloads everything an offline signage viewer needs into downloadDirectoryPath: the viewer
 * index page and the scripts, styles and base font it references, content templates, the CM set
 * and both schedules as JavaScript data files, and the font and resource files those data list.
 * downloadContents starts a progress timer, posts STARTED and launches one job. In full or update
 * mode that job runs saveSuspendedUrl, viewer files, templates and resource files in that order.
 * In update mode, viewer files go to paths ending in "_" that are recorded in originalPaths and
 * tempPaths. Already present resource files are reused, and onDownloadFinished swaps the new files
 * into place. Failures go through onDownloadError, which cancels the job, stops the timer, removes
 * the files of this update and calls onDownloadFailed. Non-resource steps add 2 points of progress
 * each, the fonts and resources share whatever remains, and the report for the last file index
 * ends the run.
 */
package viewer.download

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.galsavik.digitalsignageTv.AppLogger
import com.galsavik.digitalsignageTv.NCSignageApp
import com.galsavik.digitalsignageTv.mvvm.data.ContentsDownloadStatus
import app.network.ApiService
import app.drarenex.AppUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.contents.ContentsUtils.ContentFile
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.StringReader
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import java.util.regex.Pattern

/**
 * Owns one download run. isUpdating fixes the mode for the instance's whole life. The two schedule
 * callbacks receive the parsed schedule data objects. onDownloadComplete is called when the run
 * ends successfully, which in update mode means after the files have been renamed into place.
 * onDownloadFailed is called from every error path through onDownloadError.
 */
class ContentsDownloader(
    private var downloadStatusLiveData: MutableLiveData<ContentsDownloadStatus>,
    private val viewModelScope: CoroutineScope,
    private val downloadDirectoryPath: String,
    private val isUpdating: Boolean,
    private val onDownloadScheduleData: (JSONObject) -> Unit,
    private val onDownloadScheduleForPartData: (JSONObject) -> Unit,
    private val onDownloadComplete: () -> Unit,
    private val onDownloadFailed: () -> Unit
) {

    /**
     * Job launched by downloadAllContents in viewModelScope. onDownloadError and
     * cancelOngoingDownload cancel it, and cancellation takes effect at the job's next suspension
     * point.
     */
    private var downloadAllJob: Job? = null
    /**
     * Job launched by updateContents, cancelled in the same places as downloadAllJob; its state is
     * also logged at several download steps.
     */
    private var updateJob: Job? = null

    /**
     * Merged fonts and resources of the current run, set by downloadResourceFiles before any file
     * is fetched. setDownloadProgress dereferences it to count files, so it must be set before any
     * resource progress is reported; it is cleared on finish and on error.
     */
    private var pendingResources: DownloadResources? = null
    /**
     * Set once by init and read by downloadScheduleSetFiles to build the date range of the
     * schedule requests.
     */
    private var startDate: Date? = null
    private var endDate: Date? = null
    /**
     * Running percentage, never reset. Each non-resource step adds 2.0, and each font or resource
     * adds progressFactor; sendProgress rounds it up and clamps it to 100 before it is reported.
     */
    private var progressPercent = 0.0
    /**
     * Share left for fonts and resources, computed when file index 0 reports as 100 minus the
     * progress reached so far.
     */
    private var remainingPercent = 0.0
    /**
     * Points added per font or resource: remainingPercent divided by the total number of fonts and
     * resources.
     */
    private var progressFactor = 0.0

    /**
     * In update mode, the files that were in resource_files when the job started. Each file the
     * new run still needs is removed from this list and reused, and onDownloadFinished deletes
     * whatever is left.
     */
    private var existingResourceFiles: MutableList<File> = ArrayList()
    /**
     * Resource files this run downloads. On an update error they are deleted so that a partial set
     * does not remain.
     */
    private var newResourceFiles: MutableList<File> = ArrayList()
    /**
     * Live paths that an update will replace. Index i pairs with tempPaths[i], so both lists must
     * always be appended together.
     */
    private var originalPaths: MutableList<String> = ArrayList()
    /**
     * Paths ending in "_" that hold the downloaded replacements until
     * deleteOriginalUpdateFilesAndRenameNew renames them over originalPaths.
     */
    private var tempPaths: MutableList<String> = ArrayList()

    /**
     * Receives the start and end times, progress values and the updating flag of this run.
     */
    private val progressTracker = DownloadTracker()

    /**
     * A java.util.Timer cannot be rescheduled after cancel, and a TimerTask can be scheduled only
     * once. Finish, error and cancelOngoingDownload all cancel this timer, so downloadContents can
     * start progress reporting only once per instance.
     */
    private var progressTimer = Timer()
    private val progressTask = object : TimerTask() {
        override fun run() {
            sendProgress()
        }
    }

    /**
     * Asset URLs found in the viewer page, plus the optional base-font URL taken from its meta
     * tag; a null basefontUrl means the page named no base font.
     */
    private class HtmlResources(urlList: List<String>, private val basefontUrl: String?) {

        private val urls: List<String> = Collections.unmodifiableList(urlList)
        private val hasBasefont = basefontUrl != null
        private val urlCount = urlList.size + if (hasBasefont) 1 else 0

        fun getBasefontUrl() = basefontUrl

        fun hasBasefont() = hasBasefont

        fun getUrls() = urls
    }

    /**
     * A group of fonts and resources to fetch. A null or empty font list becomes an empty list
     * with hasFonts false, so getFonts never returns null. Both lists are exposed read-only.
     */
    private class DownloadResources(
        fonts: List<ContentFile?>?,
        resources: List<ContentFile>
    ) {
        private val fontsPresent = fonts != null && fonts.isNotEmpty()
        private val fonts: List<ContentFile?> =
            if (fontsPresent) Collections.unmodifiableList(fonts!!) else ArrayList()
        private val resources: List<ContentFile> = Collections.unmodifiableList(resources)
        private val resourceCount = resources.size + if (fontsPresent) fonts!!.size else 0

        fun getFonts() = fonts

        fun hasFonts() = fontsPresent

        fun getResources() = resources
    }

    /**
     * Describes one schedule endpoint: the API path that the date range is appended to, the file
     * written under json/, and the JavaScript function name that the written file calls with the
     * data.
     */
    private class ScheduleInfo(
        var api: String,
        var fileName: String,
        var methodName: String
    )

    companion object {

        private const val TAG = "ContentsDownloader"

        /**
         * Full schedule. downloadScheduleSetFiles tells it apart from schedulePartInfo by
         * comparing references, which picks the callback and the preferences key.
         */
        private val scheduleInfo = ScheduleInfo(
            "/v1/delivery_schedule",
            "schedule.js",
            "loadSchedule"
        )

        private val schedulePartInfo = ScheduleInfo(
            "/v1/delivery_schedule_for_part",
            "schedule_for_part.js",
            "loadScheduleForPart"
        )
    }

    /**
     * The date range is fixed when the object is built, so a run started later still requests the
     * range counted from construction time.
     */
    init {
        initDateRange()
    }

    /**
     * Gets the viewer files in two chained stages: the second async awaits the index page path
     * from the first, then parses and rewrites that page to collect the asset URLs, and finally
     * downloadViewerFiles fetches them. isNew true sends every file to a temporary "_" path. A
     * CancellationException is rethrown so the enclosing job stops; any other failure, including
     * the exception thrown when the page is not a viewer page, ends in onDownloadError.
     */
    private suspend fun downloadViewerFilesFor(isNew: Boolean = false) {
        try {
            val indexHtmlPathDef = viewModelScope.async(Dispatchers.IO) {
                downloadIndexHtmlFile(isNew)
            }
            val viewerUrlsDef = viewModelScope.async(Dispatchers.IO) {
                modifyIndexHtmlAndRetrieveUrls(indexHtmlPathDef.await())
            }
            // Only a cancelled download returns here; one that has already finished goes on.
            if (viewerUrlsDef.isCancelled) {
                return
            }
            // await rethrows any exception raised inside modifyIndexHtmlAndRetrieveUrls, so it
            // reaches the catch below.
            val htmlResources = viewerUrlsDef.await()

            downloadViewerFiles(htmlResources, isNew)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e(TAG, "downloadViewerFiles: error = ${e.message}")
            e.printStackTrace()
            onDownloadError()
        }
    }

    /**
     * The first run happens at once and then every 5000 ms at a fixed rate; each run pushes the
     * current clamped percentage to progressTracker.
     */
    private fun scheduleProgressTimer() {
        progressTimer.scheduleAtFixedRate(progressTask, 0L, 5000L)
    }

    /**
     * Launches the full-download job in viewModelScope and returns without waiting for it. The try
     * only covers the launch itself; failures inside the steps are handled by each step's own
     * catch. The steps run one after another, so templates start only after all viewer files have
     * finished.
     */
    private suspend fun downloadAllContents() {
        withContext(Dispatchers.IO) {
            try {
                downloadAllJob = viewModelScope.launch(Dispatchers.IO) {
                    saveSuspendedUrl()
                    downloadViewerFilesFor()
                    downloadTemplates()
                    downloadResourceFiles()
                }
            } catch (e: Exception) {
                AppLogger.getInstance()
                    .error(TAG, "downloadAllContents: error = ${e.message}")
                e.printStackTrace()
                onDownloadError()
            }
        }
    }

    /**
     * The start is the current instant and the end is exactly one calendar day later. Formatted as
     * yyyyMMdd by dateRangeString, the range spans today and tomorrow.
     */
    private fun initDateRange() {
        val calendar = Calendar.getInstance()
        startDate = calendar.time
        calendar.add(Calendar.DATE, 1)
        endDate = calendar.time
    }

    /**
     * Fetches the CM set and both schedules in parallel, merges their fonts and resources, records
     * the start time and then downloads the files. With zero files, a resource progress report is
     * made at once; setDownloadProgress sees the count of 0, sets 100 percent and finishes the
     * run. The loop in downloadResourceAndFontFiles then has nothing to do.
     */
    private suspend fun downloadResourceFiles() {
        try {
            val cmSetResourcesDef = viewModelScope.async(Dispatchers.IO) {
                createCmSetResources()
            }
            val scheduleResourcesDef = viewModelScope.async(Dispatchers.IO) {
                createScheduleSetFilesAndRetrieveResources()
            }
            val allResourceFileList = ArrayList<DownloadResources>()
            // CM set entries come first, then the per-part schedule, then the full schedule.
            // mergeResources keeps this order, and it fixes the progress index of each file.
            allResourceFileList.add(cmSetResourcesDef.await())
            allResourceFileList.addAll(scheduleResourcesDef.await())

            pendingResources = mergeResources(allResourceFileList)
            AppLogger.getInstance().debug(
                TAG,
                "downloadResourceFiles: resourceList.size = ${allResourceFileList.size}"
            )

            progressTracker.setStartTime(System.currentTimeMillis())
            // Fonts plus resources. This is the same total that setDownloadProgress uses to find
            // the last index.
            val filesCount =
                pendingResources?.getFonts()!!.size + pendingResources?.getResources()!!.size
            if (filesCount == 0) {
                increaseProgressAndNotify(true)
            }
            downloadResourceAndFontFiles(pendingResources!!)
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e(TAG, "downloadResourceAndFontFiles: error = ${e.message}")
            e.printStackTrace()
            onDownloadError()
        }
    }

    /**
     * Fetches the CM set and writes its data to json/cm_set.js as a loadCMSet(...) call. Fonts
     * come from font_resource_map, which is read here as an array of paths. Resources come from
     * the contents entries, resolved against the CM set resources endpoint. On an HTTP or JSON
     * failure, onDownloadError runs and the lists gathered so far, possibly empty, are still
     * returned.
     */
    private suspend fun createCmSetResources(): DownloadResources {
        var fontList: List<ContentFile> = ArrayList()
        var resourceList: List<ContentFile> = ArrayList()

        val cmSetResponse = viewModelScope.async(Dispatchers.IO) {
            ApiService.getInstance().downloadFile(
                NCSignageApp.getInstance().session.getUrlFromPath("/v1/delivery_cm_set")
            )
        }.await()

        if (cmSetResponse.isSuccessful) {
            val result = cmSetResponse.body()!!.string()
            try {
                val cmSetJsonObj = JSONObject(result)
                // Default used when the response has no data field, so that the contents lookup
                // further down still finds an empty array.
                var jsonDataStr = "{\"items\":[], \"contents\":[]}"
                if (cmSetJsonObj.has("data")) {
                    // data holds JSON as a string, which is parsed a second time in the next step.
                    jsonDataStr = cmSetJsonObj.getString("data")
                }
                val jo = JSONObject(jsonDataStr)
                if (cmSetJsonObj.has("font_resource_map")) {
                    // The font map is copied into the written data so that the viewer script sees
                    // it together with items and contents.
                    jo.put(
                        "font_resource_map",
                        cmSetJsonObj.optJSONArray("font_resource_map")
                    )
                    val jsonArray = cmSetJsonObj.getJSONArray("font_resource_map")
                    fontList = parseFontUrls(jsonArray)!!
                }
                // Example of the written text: a first line with the global hint comment, then
                // loadCMSet({...}); with the data object serialized inline.
                val cmSetScriptContent = "/* global loadCMSet */\nloadCMSet($jo);"
                val cmSetFilePath = "$downloadDirectoryPath/json/cm_set.js"
                AppUtils.writeContentsToFile(cmSetScriptContent, cmSetFilePath)
                val contentsArray = jo.getJSONArray("contents")
                val baseUrl =
                    NCSignageApp.getInstance().session.getUrlFromPath("/v1/delivery_cm_set/resources")
                resourceList = parseDeliveryResources(contentsArray, baseUrl)
            } catch (e1: JSONException) {
                e1.printStackTrace()
                onDownloadError()
            }
        } else {
            onDownloadError()
        }
        return DownloadResources(fontList, resourceList)
    }

    /**
     * Fetches each schedule in turn and returns one group per schedule, in the order given by
     * getScheduleInfos.
     */
    private suspend fun createScheduleSetFilesAndRetrieveResources(): List<DownloadResources> {
        val resources: MutableList<DownloadResources> = ArrayList()
        val scheduleInfoList = getScheduleInfos()
        for (scheduleInfo in scheduleInfoList) {
            resources.add(downloadScheduleSetFiles(scheduleInfo))
        }
        return resources
    }

    private fun getScheduleInfos(): List<ScheduleInfo> {
        // The per-part schedule is fetched before the full one, so its files take the lower
        // progress indices.
        return listOf(schedulePartInfo, scheduleInfo)
    }

    /**
     * Flattens the groups into one, keeping their order. Every group's fonts go into one list and
     * every group's resources into another, so in the download all fonts come before all
     * resources. Duplicate entries are kept.
     */
    private fun mergeResources(list: ArrayList<DownloadResources>): DownloadResources {
        val fontList: MutableList<ContentFile> = ArrayList()
        val resourceList: MutableList<ContentFile> = ArrayList()
        for (resources in list) {
            if (resources.getFonts().isNotEmpty()) {
                for (font in resources.getFonts()) {
                    AppLogger.getInstance()
                        .debug(TAG, "Fonts to be downloaded: " + font?.path)
                    fontList.add(font!!)
                }
            }

            if (resources.getResources().isNotEmpty()) {
                for (resource in resources.getResources()) {
                    AppLogger.getInstance()
                        .debug(TAG, "Resources to be downloaded: " + resource.path)
                    resourceList.add(resource)
                }
            }
        }
        return DownloadResources(fontList, resourceList)
    }

    /**
     * Downloads fonts first, with indices 0 to F-1, then resources, with indices F to F+R-1, so
     * the indices run without gaps across both lists. For example, 2 fonts and 3 resources give
     * indices 0 and 1 for the fonts and 2, 3 and 4 for the resources. Index 0 sets the per-file
     * share, and index 4 (5 - 1) finishes the run.
     */
    private suspend fun downloadResourceAndFontFiles(resources: DownloadResources) {
        val containsFonts = resources.hasFonts() && !resources.getFonts().isEmpty()
        AppLogger.getInstance().debug(
            TAG,
            "Schedule contains font: $containsFonts"
        )

        if (resources.hasFonts()) {

            // Fonts go under viewer/fonts, which is created, parent directories included, when it
            // is missing.
            val viewerFontDirectoryPath = "$downloadDirectoryPath/viewer/fonts"
            val viewerFontDir = File(viewerFontDirectoryPath)
            if (!viewerFontDir.exists()) {
                viewerFontDir.mkdirs()
            }

            AppLogger.getInstance().debug(
                TAG,
                "downloadResourceAndFontFiles: Added font file counts: ${resources.getFonts().indices.count()}"
            )
            val fontsCount = resources.getFonts().size
            for (i in 0 until fontsCount) {
                val url =
                    NCSignageApp.getInstance().session.getUrlFromPath(resources.getFonts()[i]!!.path)
                AppLogger.getInstance().debug(
                    TAG,
                    "downloadResourceAndFontFiles: Downloading fontUrl: $url"
                )
                // The file name is everything after the last "/" of the URL; for
                // ".../fonts/a.woff" this gives "a.woff".
                val fontFileName = url.substring(url.lastIndexOf("/") + 1)
                val filePath = "$viewerFontDirectoryPath/$fontFileName"
                // Canonical paths stop a name such as ".." from resolving outside the font
                // directory. An empty name is rejected as well, because its path equals the
                // directory itself.
                if (!isInsideDirectory(viewerFontDirectoryPath, filePath)) {
                    AppLogger.getInstance().debug(
                        TAG,
                        "downloadResourceAndFontFiles: font path outside font directory: $filePath"
                    )
                    onDownloadError()
                    return
                }
                AppLogger.getInstance().debug(
                    TAG,
                    "downloadResourceAndFontFiles: download called fonts: $filePath"
                )
                val fontDef = viewModelScope.async(Dispatchers.IO) {
                    ApiService.getInstance().downloadFile(url)
                }
                if (fontDef.isCancelled) {
                    break
                }
                AppLogger.getInstance().debug(TAG, "updateJob9: $updateJob")
                AppLogger.getInstance()
                    .debug(TAG, "updateJob9.isActive: " + updateJob?.isActive)
                val response = fontDef.await()
                AppLogger.getInstance().debug(
                    TAG,
                    "downloadResourceAndFontFiles: response code = " + response.code()
                )
                // Progress counts only after a successful response and a successful write;
                // anything else goes to the error path, which cancels the job.
                if (response.isSuccessful && AppUtils.writeStreamToFile(response.body()!!.byteStream(), filePath, true)) {
                    increaseProgressAndNotify(true, i)
                } else {
                    onDownloadError()
                }
            }
        }

        AppLogger.getInstance().debug(
            TAG,
            "downloadResourceAndFontFiles: Total resource file counts: ${resources.getResources().size}"
        )
        for (i in 0 until resources.getResources().size) {
            val res = resources.getResources()[i]
            AppLogger.getInstance().debug(TAG, "updateJob10: $updateJob")
            AppLogger.getInstance()
                .debug(TAG, "updateJob10.isActive: " + updateJob?.isActive)
            // When there are fonts, resource indices are offset by the number of fonts, so the
            // numbering continues after the last font.
            if (containsFonts) {
                val resourceIndex = resources.getFonts().size + i
                downloadResourceFile(res, "resource_files", resourceIndex)
            } else {
                downloadResourceFile(res, "resource_files", i)
            }
        }
    }

    /**
     * Asks the resource endpoint for the real download location, which is the url field of a JSON
     * reply, and builds the local path from the file's name. A name already present from before
     * the update is reported as done without downloading it, and it is removed from
     * existingResourceFiles so that it survives the cleanup at finish. Any other name is recorded
     * as new and downloaded. A non-success response goes to onDownloadError.
     */
    private suspend fun downloadResourceFile(
        contentFile: ContentFile,
        directoryName: String,
        resFileIndex: Int
    ) {
        val response = viewModelScope.async(Dispatchers.IO) {
            ApiService.getInstance().downloadFile(contentFile.path)
        }.await()

        AppLogger.getInstance().debug(TAG, "updateJob11: $updateJob")
        AppLogger.getInstance().debug(TAG, "updateJob11.isActive: " + updateJob?.isActive)

        AppLogger.getInstance().debug(
            TAG, "downloadResourceFile: response code for ${contentFile.path} = ${response.code()}"
        )

        if (response.isSuccessful) {
            val body = response.body()!!.string()
            var json: String? = null
            try {
                // The body is a small JSON object; its url field is fetched later by
                // downloadSingleResourceFile.
                json = JSONObject(body).getString("url")
            } catch (e: JSONException) {
                e.printStackTrace()
                onDownloadError()
            }
            AppLogger.getInstance().debug(
                TAG, "downloadResourceFile: url = $json"
            )

            // Example: fileName "a.png" with directoryName "resource_files" gives
            // downloadDirectoryPath/resource_files/a.png.
            val resourceFilePath = buildResourcePath(contentFile, directoryName)
            AppLogger.getInstance().debug(
                TAG, "downloadResourceFile: resourceFilePath = $resourceFilePath"
            )
            if (!isInsideDirectory("$downloadDirectoryPath/$directoryName", resourceFilePath)) {
                AppLogger.getInstance().debug(
                    TAG, "downloadResourceFile: path outside resource directory: $resourceFilePath"
                )
                onDownloadError()
                return
            }

            val resourceFile = File(resourceFilePath)

            AppLogger.getInstance().debug(
                TAG, "downloadResourceFile: !existingResourceFiles.contains(resourceFile) = " + !existingResourceFiles.contains(
                    resourceFile
                )
            )
            // File equality compares path strings. Both this path and the listed files are built
            // from downloadDirectoryPath/resource_files, so the same file name gives a match.
            if (!existingResourceFiles.contains(resourceFile)) {
                newResourceFiles.add(resourceFile)
                downloadSingleResourceFile(json!!, resourceFilePath, resFileIndex)
            } else {
                // Removing the entry keeps this file out of deleteExistingResourceFiles at finish.
                existingResourceFiles.remove(resourceFile)
                increaseProgressAndNotify(true, resFileIndex)
            }
        } else onDownloadError()
    }

    /**
     * Updates the percentage and posts PROGRESS. isResource chooses between the per-file share and
     * the fixed 2-point step, and fileIndex only matters for resources.
     */
    private fun increaseProgressAndNotify(isResource: Boolean, fileIndex: Int = 0) {
        AppLogger.getInstance().debug(
            TAG,
            "increaseProgressAndNotify: isResource = $isResource, resourceIndex = $fileIndex"
        )
        setDownloadProgress(isResource, fileIndex)
        downloadStatusLiveData.postValue(ContentsDownloadStatus.PROGRESS)
    }

    /**
     * Fetches the template list. For each entry whose name has the form
     * template.description.X.name, it fetches template X, attaches its description as json_data
     * and downloads that template's EJS and CSS files. It then writes the whole list as a
     * loadTemplates(...) call in json/templates.js, which adds 2 points. A non-success list
     * response returns quietly, without an error.
     */
    private suspend fun downloadTemplates() {
        try {
            val templatesListDef = viewModelScope.async(Dispatchers.IO) {
                ApiService.getInstance().downloadFile(
                    NCSignageApp.getInstance().session.getUrlFromPath("/v1/display_content_templates")
                )
            }
            if (templatesListDef.isCancelled) {
                return
            }
            val templatesListResponse = templatesListDef.await()
            if (!templatesListResponse.isSuccessful) {
                return
            }
            val viewerTemplatesList = templatesListResponse.body()!!.string()
            try {
                val slideTemplates = JSONArray(viewerTemplatesList)
                for (i in 0 until slideTemplates.length()) {
                    val jsonObject = slideTemplates.getJSONObject(i)
                    // Example: the name "template.description.news.name" yields "news"; names of
                    // any other form are only logged.
                    val pattern = Pattern.compile("template\\.description\\.([^\\.]*)\\.name")
                    val matcher = pattern.matcher(jsonObject.getString("name"))
                    if (matcher.find()) {
                        val templateName = matcher.group(1)
                        AppLogger.getInstance().debug(
                            TAG, "downloadTemplates: found new template: $templateName"
                        )
                        val templateDef = viewModelScope.async(Dispatchers.IO) {
                            ApiService.getInstance().downloadFile(
                                NCSignageApp.getInstance().session
                                    .getUrlFromPath("/v1/display_content_templates/$templateName")
                            )
                        }
                        if (!templateDef.isCancelled) {
                            val response = templateDef.await()
                            if (response.isSuccessful) {
                                val templateDescription = response.body()!!.string()
                                // accumulate adds json_data as a raw string, not a parsed object.
                                // It changes jsonObject, the element inside slideTemplates, so the
                                // script written below includes it.
                                jsonObject.accumulate("json_data", templateDescription)
                                downloadTemplateFiles(templateDescription)
                            }
                        }
                    } else {
                        AppLogger.getInstance().debug(
                            TAG,
                            "downloadTemplates: failed to match new template: ${jsonObject.getString("name")}"
                        )
                    }
                }

                // slideTemplates is written in its JSON text form, so the file contains a literal
                // array passed to loadTemplates.
                val templatesScript = """
                    /*global loadTemplates */
                    loadTemplates($slideTemplates)
                    """.trimIndent()
                val templatesPath = "$downloadDirectoryPath/json/templates.js"
                val ok = AppUtils.writeContentsToFile(templatesScript, templatesPath)
                AppLogger.getInstance()
                    .debug(TAG, "downloadTemplates: root template success = $ok")
                if (ok) {
                    increaseProgressAndNotify(false)
                } else {
                    onDownloadError()
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                onDownloadError()
            }
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Log.e(TAG, "downloadTemplates: error = ${e.message}")
            e.printStackTrace()
            onDownloadError()
        }
    }

    /**
     * For each entry of slideTemplates, fetches the EJS source and rewrites it as a JavaScript
     * file that hands the text to loadEJS, saved under viewer/javascripts/ds/content_templates
     * with .js added to the name. It then fetches the stylesheet named by the css field. Each
     * successful write adds 2 points. A path that falls outside viewer stops the method at once,
     * skipping the remaining entries and the CSS.
     */
    private suspend fun downloadTemplateFiles(templateDescription: String) {
        try {
            val jsonObject = JSONObject(templateDescription)
            val slides = jsonObject.getJSONArray("slideTemplates")
            AppLogger.getInstance().debug(
                TAG, "downloadTemplateEjsAndCssFiles: slides length = ${slides.length()}"
            )
            for (i in 0 until slides.length()) {
                val ejsUrl = slides.getJSONObject(i).getString("url")
                val url = NCSignageApp.getInstance().session.getUrlFromPath(
                    "/javascripts/ds/content_templates/$ejsUrl"
                )
                AppLogger.getInstance().debug(TAG, "downloadTemplateEjsAndCssFiles: ejsUrl = $url")
                val ejsDef = viewModelScope.async(Dispatchers.IO) {
                    ApiService.getInstance().downloadFile(url)
                }
                if (ejsDef.isCancelled) {
                    continue
                }
                val response = ejsDef.await()
                AppLogger.getInstance().debug(
                    TAG, "downloadTemplateEjsAndCssFiles: ejs response code for $ejsUrl = ${response.code()}"
                )
                if (response.isSuccessful) {
                    val body = response.body()!!.string()
                    val ejsScript = StringBuilder()
                        .append("/*global loadEJS */\n")
                        .append("loadEJS('/javascripts/ds/content_templates/$ejsUrl', ")
                    val br = BufferedReader(StringReader(body))
                    try {
                        var line = br.readLine()
                        // Example: the lines a and it's become 'a'+ and 'it\'s'+ each on its own
                        // line, and after the closing '' the call reads
                        // loadEJS('/javascripts/ds/content_templates/x', 'a'+ 'it\'s'+ '');.
                        while (line != null) {
                            // Each source line becomes a quoted literal joined with "+", and the
                            // final "''" closes the expression. Backslashes and quotes inside a
                            // line are escaped.
                            ejsScript.append("'").append(line.replace("\\", "\\\\").replace("'", "\\'")).append("'+ ").append("\n")
                            line = br.readLine()
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                        onDownloadError()
                    }
                    ejsScript.append("'');")
                    // The server-relative template path is mirrored under viewer, so the page can
                    // find the file by that path.
                    val filePath = "$downloadDirectoryPath/viewer/javascripts/ds/content_templates/$ejsUrl.js"
                    if (!isInsideDirectory("$downloadDirectoryPath/viewer", filePath)) {
                        AppLogger.getInstance().debug(
                            TAG, "downloadTemplateEjsAndCssFiles: path outside viewer directory: $filePath"
                        )
                        onDownloadError()
                        return
                    }
                    val ok = AppUtils.writeContentsToFile(ejsScript.toString(), filePath)
                    AppLogger.getInstance().debug(TAG, "downloadTemplateEjsAndCssFiles: write success = $ok")
                    if (ok) {
                        increaseProgressAndNotify(false)
                    }
                }
            }

            val cssUrl = NCSignageApp.getInstance().session.getUrlFromPath("/javascripts/ds/content_templates") + "/" + jsonObject.getString("css")
            // Called directly rather than through async, so it runs on the caller's IO dispatcher.
            val response = ApiService.getInstance().downloadFile(cssUrl)
            AppLogger.getInstance().debug(TAG, "downloadTemplateEjsAndCssFiles: Response code for $cssUrl = ${response.code()}")
            if (response.isSuccessful) {
                // The stylesheet is stored at the URL's path below viewer, the same mapping
                // downloadViewerFiles uses.
                val cssFilePath = downloadDirectoryPath + "/viewer" + AppUtils.getUrlPath(cssUrl)
                if (!isInsideDirectory("$downloadDirectoryPath/viewer", cssFilePath)) {
                    AppLogger.getInstance().debug(
                        TAG, "downloadTemplateEjsAndCssFiles: path outside viewer directory: $cssFilePath"
                    )
                    onDownloadError()
                    return
                }
                val ok = AppUtils.writeStreamToFile(response.body()!!.byteStream(), cssFilePath, true)
                AppLogger.getInstance().debug(TAG, "downloadTemplateEjsAndCssFiles: write success = $ok")
                if (ok) {
                    // Progress is reported from a separate coroutine, so it may arrive after later
                    // steps have already reported.
                    viewModelScope.launch(Dispatchers.IO) {
                        increaseProgressAndNotify(false)
                    }
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            onDownloadError()
        }
    }

    /**
     * Fetches each asset URL found in the page one by one and stores it at its URL path below
     * viewer. In update mode the path gets a trailing "_" and the pair is recorded for the later
     * rename. A failed response goes to onDownloadError and the loop continues. Once the assets
     * are done, the base font is fetched when the page named one, and it adds progress only when
     * downloadFont actually wrote a new file.
     */
    private suspend fun downloadViewerFiles(
        htmlResources: HtmlResources,
        isUpdate: Boolean
    ) {
        for (url in htmlResources.getUrls()) {
            Log.d(TAG, "downloadViewerFiles: url = $url")
            val response = viewModelScope.async(Dispatchers.IO) {
                ApiService.getInstance().downloadFile(url)
            }.await()
            if (response.isSuccessful) {
                var filePath = downloadDirectoryPath + "/viewer" + AppUtils.getUrlPath(url)
                if (isUpdate) {
                    // The live path and the "_" path are appended together, which keeps the two
                    // lists paired by index.
                    originalPaths.add(filePath)
                    Log.d(TAG, "downloadViewerFiles: filePath before adding _ = $filePath")
                    filePath += "_"
                    Log.d(TAG, "downloadViewerFiles: filePath after adding _ = $filePath")
                    tempPaths.add(filePath)
                }
                val ok = AppUtils.writeStreamToFile(response.body()!!.byteStream(), filePath, true)
                if (ok) {
                    viewModelScope.launch(Dispatchers.IO) {
                        increaseProgressAndNotify(false)
                    }
                }
            } else {
                AppLogger.getInstance().debug(
                    "ContentsDownloader",
                    "downloadViewerFiles: CompanyLogo file download is failed:*****" + response.message()
                )
                onDownloadError()
            }
        }
        if (!htmlResources.hasBasefont()) {
            return
        }
        val isBaseFontDownloaded = viewModelScope.async(Dispatchers.IO) {
            downloadFont(
                NCSignageApp.getInstance().session.getUrlFromPath(htmlResources.getBasefontUrl())
            )
        }.await()
        if (isBaseFontDownloaded) {
            increaseProgressAndNotify(false)
        }
    }

    /**
     * Public entry point. It records the tracker's end time, starts the 5-second progress timer,
     * posts STARTED, then launches the update or full job. It returns once the job is launched,
     * not when the job is done. Because the timer cannot be restarted, it should be called once
     * per instance.
     */
    suspend fun downloadContents() {
        withContext(Dispatchers.IO) {
            progressTracker.setEndTime(System.currentTimeMillis())
            scheduleProgressTimer()
            try {
                downloadStatusLiveData.postValue(ContentsDownloadStatus.STARTED)
                if (isUpdating) {
                    updateContents()
                } else {
                    downloadAllContents()
                }
            } catch (e: Exception) {
                if (e is CancellationException) throw e
                Log.e(TAG, "downloadContents: error = ${e.message}")
                e.printStackTrace()
                onDownloadError()
            }
        }
    }

    /**
     * Takes a listing of resource_files before anything is fetched; a missing directory, for which
     * listFiles gives null, becomes an empty list. The job then runs the same steps as a full
     * download, with viewer files written to temporary paths.
     */
    private suspend fun updateContents() {
        withContext(Dispatchers.IO) {
            updateJob = viewModelScope.launch(Dispatchers.IO) {
                // The listing has to be taken before downloadResourceFiles runs, so that files
                // written by this run are not mistaken for old ones.
                existingResourceFiles =
                    File("$downloadDirectoryPath/resource_files").listFiles()?.toMutableList()
                        ?: ArrayList()
                saveSuspendedUrl()
                downloadViewerFilesFor(true)
                downloadTemplates()
                downloadResourceFiles()
            }
            AppLogger.getInstance().debug(TAG, "updateContents:updateJob: $updateJob")
            AppLogger.getInstance()
                .debug(TAG, "updateContents:updateJob,isActive: " + updateJob?.isActive)
        }
    }

    /**
     * Downloads the viewer page and returns the local path it was written to. That path is
     * returned even when the request failed, and modifyIndexHtmlAndRetrieveUrls reads it next. The
     * default path comes from the mode=demo URL, so both jsType variants are stored under the same
     * local name.
     */
    private suspend fun downloadIndexHtmlFile(
        isUpdate: Boolean = false,
        indexHtmlPath: String = downloadDirectoryPath + AppUtils.getUrlPath(
            NCSignageApp.getInstance().session.getUrlFromPath("/viewer/index.html?mode=demo")
        )
    ): String {
        // An update writes the page beside the live one with a trailing "_", renamed into place
        // with the other updated files once every download has succeeded.
        val storagePath = if (isUpdate) "${indexHtmlPath}_" else indexHtmlPath
        if (isUpdate) {
            originalPaths.add(indexHtmlPath)
            tempPaths.add(storagePath)
        }
        val jsType = NCSignageApp.getInstance().jsType
        AppLogger.getInstance().debug(TAG, "downloadIndexHtmlFile: jsType = $jsType")
        // The "New JS" variant adds newJs=true to the request; any other value gets the plain
        // page.
        val viewerUrl = if (jsType == "New JS") {
            NCSignageApp.getInstance().session.getUrlFromPath("/viewer/index.html?mode=demo&newJs=true")
        } else {
            NCSignageApp.getInstance().session.getUrlFromPath("/viewer/index.html?mode=demo")
        }
        AppLogger.getInstance().debug(TAG, "downloadIndexHtmlFile: viewerUrl = $viewerUrl")
        val indexHtmlDef = viewModelScope.async(Dispatchers.IO) {
            ApiService.getInstance().downloadFile(viewerUrl)
        }
        if (indexHtmlDef.isCancelled) {
            return storagePath
        }
        val response = indexHtmlDef.await()
        AppLogger.getInstance().debug(TAG, "downloadIndexHtmlFile: response code = ${response.code()}")
        if (response.isSuccessful) {
            // The write result is only logged; a failed write shows up later, when the page is
            // read and checked.
            val ok = AppUtils.writeStreamToFile(response.body()!!.byteStream(), storagePath, true)
            AppLogger.getInstance().debug(TAG, "downloadIndexHtmlFile: write success = $ok")
            AppLogger.getInstance().debug(
                TAG,
                "downloadIndexHtmlFile: downloadDirectoryPath = $downloadDirectoryPath, storagePath = $storagePath"
            )
        } else {
            onDownloadError()
        }
        return storagePath
    }

    /**
     * Reads the downloaded page and accepts it only when it has the ds-pagename meta tag with
     * content viewer; otherwise it throws. It collects the script src and link href URLs, leaving
     * out favicons, and the base-font URL. It turns root-relative src and href into relative ones,
     * puts the display globals right after </title>, and writes the result back over the same
     * path, which is the temporary one in update mode.
     */
    private fun modifyIndexHtmlAndRetrieveUrls(indexHtmlPath: String): HtmlResources {
        val urls: MutableList<String> = ArrayList()
        var basefontUrl: String? = null
        val html = AppUtils.readFileToString(indexHtmlPath)
        val viewerRegex = "(?s).*<meta.*name=\"ds-pagename\".*content=\"viewer\">.*(?s)"
        // (?s) lets . match line breaks, and matches needs the whole text to fit, so the meta tag
        // may be anywhere in the page.
        val isViewer = html.matches(viewerRegex.toRegex())
        if (!isViewer) {
            AppLogger.getInstance()
                .debug(TAG, "DownloadException html: $html")
            throw AppUtils.HttpStatusException()
        }

        // retrieve script urls
        val srcUrlPattern = "<script.*src=\"([^\"]+)"
        // . does not cross line breaks here, so each match stays within one line; being greedy, it
        // takes the last src on that line.
        val r = Pattern.compile(srcUrlPattern)
        val m = r.matcher(html)
        while (m.find()) {
            urls.add(NCSignageApp.getInstance().session.getUrlFromPath(m.group(1)))
        }

        // retrieve css urls
        val hrefUrlPattern = "<link.*href=\"([^\"]+)"
        val r2 = Pattern.compile(hrefUrlPattern)
        val m2 = r2.matcher(html)

        while (m2.find()) {
            val indexHtmlUrl = NCSignageApp.getInstance().session.getUrlFromPath(m2.group(1))
            // The check runs on the absolute URL, so any href containing favicon is left out.
            if (!indexHtmlUrl.contains("favicon")) {
                AppLogger.getInstance()
                    .debug(TAG, "Index html Filtered URL: $indexHtmlUrl")
                urls.add(NCSignageApp.getInstance().session.getUrlFromPath(m2.group(1)))
            }
        }

        // basefont url
        val basefontUrlPattern = "<meta.*ds-basefont-url.*content=\"([^\"]+)"
        val r3 = Pattern.compile(basefontUrlPattern)
        val m3 = r3.matcher(html)
        if (m3.find()) {
            basefontUrl = m3.group(1)
        }

        // Example: src="/js/a.js" becomes src="js/a.js", which resolves relative to the local
        // index.html.
        val htmlStr = html.replace("src=\"/", "src=\"")
        var finalHtmlToBeWritten = htmlStr.replace("href=\"/", "href=\"")
        // A missing display preference aborts the same way as a non-viewer page.
        val signageDisplay = NCSignageApp.getInstance().displayPreference
            ?: throw AppUtils.HttpStatusException()
        val displayToken = signageDisplay.authToken
        val displayId = signageDisplay.displayId
        val displayName = signageDisplay.displayName
        // The pattern gives the weekday, month, day, year and 24-hour time, then a literal GMT and
        // the numeric zone offset, such as +0900.
        val dateFormat = "EEE MMM dd yyyy HH:mm:ss 'GMT'Z"
        val downloadTime = AppUtils.formatDate(dateFormat, Date())
        val replaceTitle = """
                </title>
                <script>window.API_PATH = '${NCSignageApp.getInstance().session.getUrlFromPath("/v1")}';
                window.DISPLAY_ID = '$displayId'
                window.DISPLAY_TOKEN = '$displayToken'
                window.DISPLAY_NAME = ${JSONObject.quote("$displayName")}
                window.VIEWER_DOWNLOAD_TIME = '$downloadTime';
                </script>
                
                """.trimIndent()
        // String.replace changes every occurrence of </title>, so the script block is added after
        // each one.
        finalHtmlToBeWritten = finalHtmlToBeWritten.replace("</title>", replaceTitle)
        // The injected page carries the display token, so the page is logged before injection
        AppLogger.getInstance().debug(TAG, "modifyIndexHtmlAndRetrieveUrls: htmlStr = $htmlStr")
        AppUtils.writeContentsToFile(finalHtmlToBeWritten, indexHtmlPath)
        return HtmlResources(urls, basefontUrl)
    }

    /**
     * Collects a ContentFile for every entry under delivery_resources and delivery_cm_resources of
     * each content, resolved against baseUrl. A content without either key adds nothing. A JSON
     * error in one content triggers onDownloadError, and the loop still moves on to the next
     * content.
     */
    private fun parseDeliveryResources(contentsArray: JSONArray, baseUrl: String): MutableList<ContentFile> {
        val resources: MutableList<ContentFile> = ArrayList()
        for (i in 0 until contentsArray.length()) {
            try {
                val content = contentsArray.getJSONObject(i)
                if (content.has("delivery_resources")) {
                    val resourceArray = content.getJSONArray("delivery_resources")
                    for (j in 0 until resourceArray.length()) {
                        resources.add(
                            ContentFile.fromJson(resourceArray.getJSONObject(j).toString(), baseUrl)
                        )
                    }
                }
                if (content.has("delivery_cm_resources")) {
                    val resourceArray = content.getJSONArray("delivery_cm_resources")
                    for (k in 0 until resourceArray.length()) {
                        resources.add(
                            ContentFile.fromJson(resourceArray.getJSONObject(k).toString(), baseUrl)
                        )
                    }
                }
            } catch (e1: JSONException) {
                e1.printStackTrace()
                onDownloadError()
            }
        }
        return resources
    }

    /**
     * Requests the schedule for the instance's date range, for example api + "/" + start + "-" +
     * end, both in yyyyMMdd. The data goes to the matching callback and into JS_PREFERENCE, and it
     * is written to json/fileName as a methodName(...) call. Fonts come from
     * font_resource_map.font_urls, and resources are resolved against api + "/resources". On
     * failure, onDownloadError runs and the lists gathered so far are returned.
     */
    private suspend fun downloadScheduleSetFiles(
        scheduleInfo: ScheduleInfo,
        scheduleSetFilePath: String = "$downloadDirectoryPath/json/${scheduleInfo.fileName}"
    ): DownloadResources {
        val fontFileList: MutableList<ContentFile> = ArrayList()
        val resourceFileList: MutableList<ContentFile> = ArrayList()
        val dateRange = dateRangeString(startDate!!, endDate!!)
        val response = viewModelScope.async(Dispatchers.IO) {
            ApiService.getInstance().downloadFile(
                NCSignageApp.getInstance().session.getUrlFromPath(scheduleInfo.api + "/" + dateRange)
            )
        }.await()
        if (response.isSuccessful) {
            try {
                val result = response.body()!!.string()
                val jsonObject = JSONObject(result)
                // Default used when data is missing; unlike the CM set default, it also has an
                // empty playlists array.
                var jsonDataStr = "{\"items\":[], \"contents\":[], \"playlists\":[]}"
                if (jsonObject.has("data")) {
                    jsonDataStr = jsonObject.getString("data")
                }
                val jsonData = JSONObject(jsonDataStr)
                AppLogger.getInstance().debug(
                    TAG, "downloadScheduleSetFilesAndRetrieveResources: jsonData = $jsonData"
                )
                // Reference comparison against the companion instance: the full schedule goes to
                // onDownloadScheduleData and the schedule_js_data key, and the per-part schedule
                // goes to the other callback and key.
                if (scheduleInfo == ContentsDownloader.scheduleInfo) {
                    onDownloadScheduleData(jsonData)
                    val sharedPref = NCSignageApp.getInstance().applicationContext.getSharedPreferences("JS_PREFERENCE", Context.MODE_PRIVATE)
                    // The stored string is taken before font_resource_map is added, so the saved
                    // copy leaves it out, while the written script includes it.
                    sharedPref.edit().putString("schedule_js_data", jsonData.toString()).apply()
                } else {
                    onDownloadScheduleForPartData(jsonData)
                    val sharedPref = NCSignageApp.getInstance().applicationContext.getSharedPreferences("JS_PREFERENCE", Context.MODE_PRIVATE)
                    sharedPref.edit().putString("schedule_js_for_part_data", jsonData.toString()).apply()
                }
                // Here the font map is an object with a font_urls array, unlike the CM set
                // response, where font_resource_map is the array itself.
                if (jsonObject.has("font_resource_map")) {
                    jsonData.put("font_resource_map", jsonObject.get("font_resource_map"))
                    val fontResourceMap = jsonObject.optJSONObject("font_resource_map")
                    if (fontResourceMap != null && fontResourceMap.has("font_urls")) {
                        val fontUrls = fontResourceMap.optJSONArray("font_urls")
                        if (fontUrls != null && fontUrls.length() > 0) {
                            fontFileList.addAll(parseFontUrls(fontUrls)!!)
                        }
                    }
                }

                // The comment line declares the function as a global for the viewer script, and
                // the data object is serialized inline as the call's only argument.
                val scheduleScript = "/* global ${scheduleInfo.methodName} */\n"
                AppUtils.writeContentsToFile(
                    scheduleScript + scheduleInfo.methodName + "(" + jsonData + ");",
                    scheduleSetFilePath
                )
                val contentsArray = jsonData.getJSONArray("contents")
                AppLogger.getInstance().debug(
                    TAG, "downloadScheduleSetFilesAndRetrieveResources: contentsArray = $contentsArray"
                )
                val baseUrl =
                    NCSignageApp.getInstance().session.getUrlFromPath(scheduleInfo.api + "/resources")
                resourceFileList.addAll(parseDeliveryResources(contentsArray, baseUrl))
                AppLogger.getInstance().debug(
                    TAG,
                    "downloadScheduleSetFilesAndRetrieveResources: Fonts count= " + fontFileList.size + " Resources Count= " + resourceFileList.size
                )
            } catch (e2: JSONException) {
                e2.printStackTrace()
                AppLogger.getInstance().debug(
                    TAG,
                    "downloadScheduleSetFilesAndRetrieveResources exception: " + e2.message
                )
                onDownloadError()
            }
        } else {
            onDownloadError()
        }
        return DownloadResources(fontFileList, resourceFileList)
    }

    /**
     * Skips the download when the text after "?" in the last URL segment equals the first line of
     * common/.fonthash. For example, ".../base.woff?abc" gives "abc"; with no "?", indexOf returns
     * -1 and the whole segment is used. After a successful write, the new hash is stored. It
     * returns true only when a file was written, so an unchanged font adds no progress.
     */
    private suspend fun downloadFont(fontUrl: String): Boolean {
        AppLogger.getInstance().debug(TAG, "downloadFont: API URL$fontUrl")
        val urlPath = fontUrl.substring(fontUrl.lastIndexOf("/") + 1)
        val fontHash = urlPath.substring(urlPath.indexOf("?") + 1)
        val hashfilePath = "$downloadDirectoryPath/common/.fonthash"
        val hashFromFile = AppUtils.readFirstLine(hashfilePath)
        if (hashFromFile != null && fontHash == hashFromFile) {
            return false
        }
        val response = viewModelScope.async(Dispatchers.IO) {
            ApiService.getInstance().downloadFile(fontUrl)
        }.await()
        if (response.isSuccessful) {
            val fontPath = downloadDirectoryPath + "/viewer" + AppUtils.getUrlPath(fontUrl)
            if (!AppUtils.writeStreamToFile(response.body()!!.byteStream(), fontPath, true)) return false
            AppUtils.writeContentsToFile(fontHash, hashfilePath)
        } else {
            return false
        }
        return true
    }

    /**
     * Example format: start and end, each as yyyyMMdd, joined by "-"; the result is used as one
     * path segment of the schedule request.
     */
    private fun dateRangeString(
        startDate: Date,
        endDate: Date
    ): String {
        return AppUtils.formatDate("yyyyMMdd", startDate) + "-" + AppUtils.formatDate(
            "yyyyMMdd",
            endDate
        )
    }

    /**
     * Uses the ContentFile's fileName only, so two resources with the same name map to the same
     * local file.
     */
    private fun buildResourcePath(contentFile: ContentFile, directoryName: String): String {
        return "$downloadDirectoryPath/$directoryName/${contentFile.fileName}"
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. Path.startsWith
     * compares whole name components, so /a/bc does not count as inside /a/b. The directory itself
     * does not count as inside it.
     */
    private fun isInsideDirectory(baseDirectoryPath: String, filePath: String): Boolean {
        val base = File(baseDirectoryPath).canonicalFile.toPath()
        val target = File(filePath).canonicalFile.toPath()
        return target != base && target.startsWith(base)
    }

    /**
     * Fetches the real resource URL through AppUtils.downloadFile into the given path; a non-empty
     * result counts as success. It blocks the calling thread, so each resource finishes before the
     * next one starts. Both exceptions and empty results lead to onDownloadError; success reports
     * progress under the given index.
     */
    private fun downloadSingleResourceFile(
        url: String,
        resourceFilePath: String,
        resFileIndex: Int
    ) {
        AppLogger.getInstance().debug(TAG, "downloadSingleResourceFile: Resource url: $url")

        AppLogger.getInstance().debug(TAG, "updateJob12: $updateJob")
        AppLogger.getInstance().debug(TAG, "updateJob12.isActive: " + updateJob?.isActive)

        val result: String?
        try {
            result = AppUtils.downloadFile(url, resourceFilePath, true, 3)
        } catch (e: Exception) {
            Log.e(TAG, "downloadSingleResourceFile: error = ${e.message}")
            e.printStackTrace()
            onDownloadError()
            return
        }
        AppLogger.getInstance().debug(
            TAG, "downloadSingleResourceFile: resourceResponse code for $url = $result"
        )
        if (!result.isNullOrEmpty()) {
            AppLogger.getInstance()
                .debug(TAG, "downloadSingleResourceFile: write success = $result")
            increaseProgressAndNotify(true, resFileIndex)
        } else {
            onDownloadError()
        }
    }

    /**
     * Shared failure path. The jobs are cancelled first so that no further step starts; the timer
     * stops and the pending set is dropped so that later progress reports do nothing. In update
     * mode, the temporary viewer files and newly downloaded resources are deleted, so the live
     * files stay as they were. Both path lists are cleared, and onDownloadFailed is called. Every
     * call repeats all of these steps.
     */
    private fun onDownloadError() {
        AppLogger.getInstance().debug(TAG, "onDownloadError: called")

        updateJob?.cancel()
        downloadAllJob?.cancel()
        progressTimer.cancel()
        pendingResources = null
        progressTracker.setUpdating(false)
        if (isUpdating) {
            removeDownloadedFiles()
        }
        originalPaths.clear()
        tempPaths.clear()
        AppLogger.getInstance().debug(TAG, "onDownloadError: before callback")
        onDownloadFailed()
    }

    /**
     * Deletes temporary files first, then new resources; files that were already present before
     * the update are left alone.
     */
    private fun removeDownloadedFiles() {
        Log.d(TAG, "removeDownloadedFiles: called")
        deleteTempUpdateFiles()
        deleteNewResourceFiles()
    }

    private fun deleteNewResourceFiles() {
        Log.d(TAG, "deleteNewResourceFiles: newResourceFiles = $newResourceFiles")
        for (file in newResourceFiles) {
            if (file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * Deletes only the "_" copies. The live files in originalPaths stay in place.
     */
    private fun deleteTempUpdateFiles() {
        Log.d(TAG, "deleteTempUpdateFiles: tempUpdateFilePaths = $tempPaths")
        for (s in tempPaths) {
            val file = File(s)
            if (file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * By the time this runs, existingResourceFiles holds only the old files that the new data no
     * longer lists, so those are the files removed.
     */
    private fun deleteExistingResourceFiles() {
        AppLogger.getInstance()
            .debug(TAG, "deleteExistingResourceFiles: existingResourceFiles = $existingResourceFiles")
        for (file in existingResourceFiles) {
            if (file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * Replaces each live file with its "_" copy, in list order. It deletes the original when it
     * exists (a first attempt plus up to 3 retries), then renames the temporary file over it, with
     * retries in renameFile. It stops and returns false at the first pair that fails, leaving the
     * rest unchanged. The two lists must have equal length and matching indices.
     */
    private fun deleteOriginalUpdateFilesAndRenameNew(): Boolean {
        for (i in originalPaths.indices) {
            val originalPath = originalPaths[i]
            val tempPath = tempPaths[i]
            AppLogger.getInstance().debug(
                TAG, "deleteOriginalUpdateFilesAndRenameNew: originalPath = $originalPath"
            )
            AppLogger.getInstance().debug(
                TAG, "deleteOriginalUpdateFilesAndRenameNew: tempPath = $tempPath"
            )
            val originalFile = File(originalPath)
            if (originalFile.exists()) {
                AppLogger.getInstance().debug(
                    TAG, "deleteOriginalUpdateFilesAndRenameNew: deleting $originalPath"
                )
                var fileDeleted = AppUtils.deleteFile(originalFile)
                var counter = 0
                while (!fileDeleted && counter < 3) {
                    fileDeleted = AppUtils.deleteFile(originalFile)
                    counter++
                }
                if (!fileDeleted) {
                    return false
                }
                val fileRenamed = renameFile(tempPath, originalPath)
                if (!fileRenamed) {
                    return false
                }
                AppLogger.getInstance().debug(
                    TAG, "deleteOriginalUpdateFilesAndRenameNew: fileDeleted = $fileDeleted"
                )
            } else {
                val renameFile = renameFile(tempPath, originalPath)
                if (!renameFile) return false
            }
        }
        AppLogger.getInstance()
            .debug(TAG, "deleteOriginalUpdateFilesAndRenameNew: files deleted and renamed")
        return true
    }

    /**
     * File.renameTo reports failure by returning false, not by throwing, so the rename is tried
     * once and then up to 3 more times without delay.
     */
    fun renameFile(tempPath: String, originalFileName: String): Boolean {
        val originalFile = File(originalFileName)
        AppLogger.getInstance().debug(
            TAG, "deleteOriginalUpdateFilesAndRenameNew: renaming $tempPath to ${originalFile.path}"
        )
        var fileRenamed = File(tempPath).renameTo(originalFile)
        var counter = 0
        while (!fileRenamed && counter < 3) {
            fileRenamed = File(tempPath).renameTo(originalFile)
            counter++
        }
        AppLogger.getInstance().debug(
            TAG, "deleteOriginalUpdateFilesAndRenameNew: fileRenamed = $fileRenamed"
        )
        return fileRenamed
    }

    /**
     * Returns the raw running value, which is not rounded or clamped and can go above 100.
     */
    fun getProgressPercent(): Double {
        return progressPercent
    }

    /**
     * Example: 10 non-resource steps give 20. When index 0 reports, 80 remains, and with 4 files
     * the share is 20 each. Indices 0 through 3 then bring the value to 100, and index 3 (4 - 1)
     * starts onDownloadFinished. If the run reaches 100 early, the remaining share is 0 or less.
     */
    private fun setDownloadProgress(inc: Boolean, index: Int) {
        AppLogger.getInstance()
            .debug(TAG, "setDownloadProgress: isResource = $inc")
        if (inc) {
            val filesCount =
                pendingResources!!.getFonts().size + pendingResources!!.getResources().size
            AppLogger.getInstance().debug(TAG, "setDownloadProgress: resCount = $filesCount")
            if (filesCount == 0) {
                viewModelScope.launch {
                    onDownloadFinished()
                }
                progressPercent = 100.0
                return
            }
            AppLogger.getInstance().debug(TAG, "setDownloadProgress: resourceIndex = $index")
            // Index 0 is the first font, or the first resource when there are no fonts, so the
            // share is computed once per run, before any file adds to the value.
            if (index == 0) {
                /* Resource download just started */
                remainingPercent = 100 - progressPercent
                AppLogger.getInstance().debug(
                    TAG, "setDownloadProgress: remainingPercent = $remainingPercent"
                )
                progressFactor = remainingPercent / filesCount
                AppLogger.getInstance().debug(TAG, "setDownloadProgress: factor = $progressFactor")
            }
            progressPercent += progressFactor
            AppLogger.getInstance().debug(
                TAG,
                "setDownloadProgress: percentageValue after incrementing factor = $progressPercent"
            )
            // Completion is detected when the last font or resource index reports, so small or
            // non-positive increments cannot finish early. The value can still drift past 100,
            // which is why sendProgress clamps it.
            if (index == filesCount - 1) {
                viewModelScope.launch {
                    onDownloadFinished()
                }
            }
        } else {
            // Each viewer file, template file, templates list or base font adds a fixed 2 points,
            // whatever the number of such steps.
            progressPercent += 2.0
        }
        AppLogger.getInstance().debug(TAG, "setDownloadProgress: percentageValue = $progressPercent")
    }

    /**
     * Pushes the final progress and stops the timer. In update mode it posts FILES_DOWNLOADED,
     * deletes old resources that are no longer listed and swaps the temporary files into place;
     * the run counts as complete only if every rename succeeds, and otherwise the error path runs.
     * A full download completes at once. In both modes the updating flag is set to true before
     * onDownloadComplete is called.
     */
    private suspend fun onDownloadFinished() {
        withContext(Dispatchers.IO) {
            sendProgress()
            progressTimer.cancel()
            pendingResources = null
            AppLogger.getInstance()
                .debug(TAG, "onDownloadFinished: isUpdating $isUpdating")

            if (isUpdating) {
                downloadStatusLiveData.postValue(ContentsDownloadStatus.FILES_DOWNLOADED)
                deleteExistingResourceFiles()
                if (deleteOriginalUpdateFilesAndRenameNew()) {
                    progressTracker.setUpdating(true)
                    onDownloadComplete()
                } else {
                    onDownloadError()
                }
                originalPaths.clear()
                tempPaths.clear()
            } else {
                progressTracker.setUpdating(true)
                onDownloadComplete()
            }
        }
    }

    /**
     * Rounds up and clamps. For example, 99.2 gives 100, and 100.3 gives 101, which becomes 100.
     * The tracker receives 100 and the clamped value.
     */
    private fun sendProgress() {
        val progress = Math.ceil(progressPercent).toInt()
        AppLogger.getInstance()
            .debug(TAG, "sendProgress: ceilPercentageVal = $progress")
        var ceilPercentageValue = progress
        if (ceilPercentageValue > 100) {
            ceilPercentageValue = 100
        }
        progressTracker.setProgress(100, ceilPercentageValue)
    }

    /**
     * Public cancel. It stops whichever job exists, and the finally block stops the timer even if
     * logging throws. Unlike onDownloadError, it neither deletes files nor calls onDownloadFailed.
     */
    fun cancelOngoingDownload() {
        try {
            AppLogger.getInstance()
                .debug(TAG, "cancelOngoingDownloadProcess:updateJob: $updateJob")
            if (updateJob != null) {
                if (updateJob!!.isActive) {
                    AppLogger.getInstance().debug(
                        TAG,
                        "cancelOngoingDownloadProcess:updateJob.isActive: " + updateJob?.isActive
                    )
                    updateJob?.cancel()
                }
            }
            AppLogger.getInstance()
                .debug(TAG, "cancelOngoingDownloadProcess:downloadAllJob: $downloadAllJob")
            downloadAllJob?.cancel()
        } catch (e: Exception) {
            AppLogger.getInstance()
                .debug(TAG, "cancelOngoingDownloadProcess:Exception: " + e.message)
            e.printStackTrace()
        } finally {
            progressTimer.cancel()
        }
    }

    /**
     * Turns each string in the array into a ContentFile whose path is that string, with zero IDs
     * and an empty MIME type. On a JSON error it calls onDownloadError and returns null.
     */
    private fun parseFontUrls(fontUrlsArray: JSONArray): List<ContentFile>? {
        var fontList: MutableList<ContentFile>?
        try {
            fontList = ArrayList()
            for (i in 0 until fontUrlsArray.length()) {
                val font = ContentFile()
                font.contentId = 0
                font.fileInfoId = 0
                font.mimeType = ""
                font.path = fontUrlsArray.getString(i)
                fontList.add(font)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            onDownloadError()
            fontList = null
        }
        return fontList
    }

    /**
     * Writes the absolute URL of this display's suspended.json to info/suspended_url.txt, first in
     * both jobs. trimIndent removes the shared indentation and the blank first and last lines of
     * the raw string.
     */
    private fun saveSuspendedUrl() {
        val session = NCSignageApp.getInstance().session
        val displayPreference = NCSignageApp.getInstance().displayPreference
        val displayId = displayPreference?.displayId
        val suspendedUrlFileContents = session.getUrlFromPath(
            """
                  /v1/displays/$displayId/suspended.json
                  
                  """.trimIndent()
        )
        val suspendedUrlFilePath = "$downloadDirectoryPath/info/suspended_url.txt"
        AppUtils.writeContentsToFile(suspendedUrlFileContents, suspendedUrlFilePath)
    }
}
