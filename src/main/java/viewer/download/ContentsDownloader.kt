/*
 * Refreshes locally stored signage content. updateContents records which resource files already
 * exist, fetches the viewer page, then processes the full schedule and the part schedule in turn,
 * merges their resource lists through ContentsUtils and hands off to the bulk download. Each
 * target file is paired with a temporary twin named by appending an underscore, and the two are
 * pushed onto originalPaths and tempPaths together. The shared viewModelScope is assigned only at
 * the start of updateContents, so the launches that use it depend on that call coming first. The
 * small run* methods wrap calls on ApiService's content and asset services.
 */
package viewer.download

import app.contents.ContentFile
import app.drarenex.AppUtils
import com.galsavik.digitalsignageTv.AppLogger
import com.galsavik.digitalsignageTv.NCSignageApp
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import app.network.ApiService
import app.contents.ContentsUtils
import java.io.File
import java.util.ArrayList
import okhttp3.ResponseBody
import retrofit2.Response

class ContentsDownloader {

    class ProgressTracker {
        fun updateTime(time: Long) {
        }
    }

    /**
     * Holds the two lists produced for a schedule or by merging, fonts and other resources; either
     * list and any entry may be null.
     */
    class DownloadResources(
        private val fonts: List<ContentFile?>?,
        private val resources: List<ContentFile?>?
    ) {
        fun getFonts(): List<ContentFile?>? = fonts
        fun getResources(): List<ContentFile?>? = resources
    }

    /**
     * Pairs a server API path with the file name the schedule is stored under in the json folder.
     */
    class ScheduleInfo(
        val api: String,
        private val fileName: String
    ) {
        fun getFileName(): String = fileName
    }

    /**
     * Shared by all instances: one entry for the full delivery schedule and one for the part
     * schedule.
     */
    companion object {
        private val scheduleInfo = ScheduleInfo("/v1/delivery_schedule", "schedule.js")
        private val schedulePartInfo = ScheduleInfo("/v1/delivery_schedule_for_part", "schedule_for_part.js")
    }

    /**
     * Snapshot of resource_files taken at the start of each updateContents; empty when the
     * directory is missing.
     */
    private var existingResourceFiles: List<File> = emptyList()
    private var pendingResources: DownloadResources? = null
    /**
     * originalPaths and tempPaths grow in step, so entry i of tempPaths is entry i of
     * originalPaths plus an underscore.
     */
    private var originalPaths: MutableList<String> = mutableListOf()
    private var tempPaths: MutableList<String> = mutableListOf()
    private var updateJob: Job? = null
    private lateinit var viewModelScope: CoroutineScope
    private var progressTracker: ProgressTracker = ProgressTracker()

    /**
     * The request path is the schedule's API path, a slash, then dateString, and session.get turns
     * it into the string passed to the content service; scheduleInfo yields
     * "/v1/delivery_schedule/" followed by dateString.
     */
    suspend fun runDownloadScheduleSetFiles(scheduleInfo: ScheduleInfo, dateString: String): Response<ResponseBody> {
        return ApiService.getContentService().downloadFile(NCSignageApp.getInstance().session.get("${scheduleInfo.api}/$dateString"))
    }


    private suspend fun runDownloadViewerFiles(flag: Boolean) {
    }

    private suspend fun runDownloadScheduleSet(scheduleInfo: ScheduleInfo, finalPath: String): DownloadResources? {
        return null
    }

    private fun runDownloadAll(flag: Boolean) {
    }

    /**
     * Passes the per-schedule results, nulls included, to ContentsUtils.mergeResources.
     */
    private fun runMergeResources(list: ArrayList<Any?>): DownloadResources? {
        return ContentsUtils.mergeResources(list)
    }

    suspend fun runEjsResponse(url: String): Response<ResponseBody> {
        return ApiService.getAssetService().downloadFile(url)
    }

    suspend fun runFontResponse(url: String): Response<ResponseBody> {
        return ApiService.getAssetService().fetchUrl(url)
    }

    /**
     * Resource files are fetched from the URL carried by the ContentFile itself, not from one
     * built through the session.
     */
    suspend fun runDownloadResourceFiles(resourceFile: ContentFile): Response<ResponseBody> {
        return ApiService.getContentService().downloadFile(resourceFile.downloadURL)
    }




    // Main suspend function
    suspend fun updateContents(coroutineScope: CoroutineScope) {
        // Must be stored before the first launch or async below, because viewModelScope is
        // lateinit and reading it earlier throws.
        viewModelScope = coroutineScope
        // Get download directory and cache existing files
        val downloadDirectory = getDownloadDirectoryPath()
        val resourceFilesDir = File("$downloadDirectory/resource_files")
        // File.listFiles returns null when the directory does not exist or cannot be read, so the
        // result falls back to an empty list.
        val existingFiles = resourceFilesDir.listFiles()?.toList() ?: ArrayList()
        setExistingResourceFiles(existingFiles)

        AppLogger.instance.debug("ContentsDownloader", "updateContents: existingResourceFiles.size = ${getExistingResourceFiles().size}")

        // Download viewer HTML and related files

        val jsType = NCSignageApp.getInstance().getJsType()
        AppLogger.instance.debug("ContentsDownloader", "downloadIndexHtmlFile: jsType = $jsType")
        var JsViewer: String? = ""
        // Only the exact string "New JS" adds newJs=true to the viewer URL; any other value, null
        // included, takes the plain demo URL.
        if(jsType == "New JS") {
             JsViewer = NCSignageApp.getInstance().session.get("/viewer/index.html?mode=demo&newJs=true")
        } else {
             JsViewer = NCSignageApp.getInstance().session.get("/viewer/index.html?mode=demo")

        }

        // The local path is the download directory followed by whatever AppUtils.getUrlPath
        // returns for the viewer URL; the temp path only adds a trailing underscore.
        var filePath = downloadDirectory + AppUtils.getUrlPath(JsViewer)
        var tempProcessedHtmlPath = "${filePath}_"
        // Prepare tracking paths
        originalPaths.add(filePath)
        tempPaths.add(tempProcessedHtmlPath)
        // join makes the viewer step finish before the schedules are processed.
        viewModelScope.launch(Dispatchers.IO) { runDownloadViewerFiles(true) }.join()
        // Download and process JSON files
        val jsonDownloadPath = "$downloadDirectory/json/"
        // With download directory "/d", this gives "/d/json/schedule.js" with temp
        // "/d/json/schedule.js_", and the part schedule below gets "/d/json/schedule_for_part.js_"
        // as its temp.
        val scheduleJsonPath = jsonDownloadPath + scheduleInfo.getFileName()
        val scheduleTempPath = "${scheduleJsonPath}_"

        // Prepare paths for schedule processing
        originalPaths.add(scheduleJsonPath)
        tempPaths.add(scheduleTempPath)

        val scheduleForPartJsonPath = jsonDownloadPath + schedulePartInfo.getFileName()
        val scheduleForPartTempPath = "${scheduleForPartJsonPath}_"
        // Prepare paths for partial schedule processing
        originalPaths.add(scheduleForPartJsonPath)
        tempPaths.add(scheduleForPartTempPath)

        val resourceList = ArrayList<Any?>()
        // Parallel resource definitions
        val resourceSchJsDef = viewModelScope.async(Dispatchers.IO) {
            runDownloadScheduleSet(scheduleInfo, scheduleTempPath) }
        AppLogger.instance.debug("ContentsDownloader","resourceSchJsDef is active: ${resourceSchJsDef.isActive}")
        // Unless the task was cancelled, its result is awaited and added to resourceList, even
        // when it has already finished.
        if (!resourceSchJsDef.isCancelled) {
            var schJsList = resourceSchJsDef.await()
            resourceList.add(schJsList)
            AppLogger.instance.debug("ContentsDownloader","resourceList ith scheduleJS: ${resourceList.size}")
        }
        val resourceSchJsForPartDef = viewModelScope.async(Dispatchers.IO) {
            runDownloadScheduleSet(schedulePartInfo, scheduleForPartTempPath) }
        AppLogger.instance.debug("ContentsDownloader", "resourceSchJsForPartDef is active: ${resourceSchJsForPartDef.isActive}")
        // The same check as for the full schedule applies here, so a finished part-schedule task
        // still contributes to the merge.
        if (!resourceSchJsForPartDef.isCancelled) {
            var schPartJsList = resourceSchJsForPartDef.await()
            resourceList.add(schPartJsList)
            AppLogger.instance.debug("ContentsDownloader","resourceList ith schedulePartJS: ${resourceList.size}")
        }
        AppLogger.instance.debug("ContentsDownloader","updateContents: resourceList.size = ${resourceList.size}")
        // Merge resources
        setPendingResources(runMergeResources(resourceList))
        AppLogger.instance.debug("ContentsDownloader","Total fonts to be downloaded: ${pendingResources?.getFonts()?.size}")
        AppLogger.instance.debug("ContentsDownloader","Total resources to be downloaded: ${pendingResources?.getResources()?.size}")

        getProgressTracker().updateTime(System.currentTimeMillis())

        // Requires the merge to return a non-null object whose font and resource lists are both
        // non-null, otherwise !! throws NullPointerException. For example, 2 fonts and 3 resources
        // give 5.
        val totalResources = pendingResources!!.getFonts()!!.size + pendingResources!!.getResources()!!.size

        // When there is work to do, the bulk download runs on the caller's scope in the background
        // and updateContents returns without waiting. When there is none, it runs inline on the
        // current coroutine.
        if (totalResources > 0) {
            AppLogger.instance.debug("ContentsDownloader","updateJob8: $updateJob")
            AppLogger.instance.debug("ContentsDownloader","updateJob8.isActive: ${updateJob?.isActive}")
            coroutineScope.launch(Dispatchers.IO) {
                runDownloadAll(true)
            }
        } else {
            runDownloadAll(true)
        }
    }

    // Accessors
    private fun getDownloadDirectoryPath(): String = NCSignageApp.getInstance().getDownloadDir()
    private fun getExistingResourceFiles(): List<File> = existingResourceFiles
    private fun setExistingResourceFiles(files: List<File>) {
        existingResourceFiles = files
    }
    private fun setPendingResources(resources: DownloadResources?) {
        pendingResources = resources
    }
    private fun getProgressTracker(): ProgressTracker = progressTracker
}
