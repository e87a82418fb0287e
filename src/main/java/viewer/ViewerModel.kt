/*
 * Acts as the view model for a signage player screen. It writes ad, content and Saavn play logs to
 * the repository on IO coroutines and fetches the content hash, display info and screenshot upload
 * results as LiveData. It drives content downloads and publishes their outcome through
 * contentsDownloadStatus. It also owns the links used for sync between displays: a SocketManager
 * client to the app's web socket host, a SlaveClient aimed at the master display's address, and
 * MasterSocketServer, with Handler timers that retry these after 20 seconds. A half-hour Handler
 * loop flushes stored logs to the server, and cancelScheduledTasks clears the pending timers.
 */
package viewer

import callbacks.ConnectionCallback
import callbacks.PlayerCallbacks
import android.os.Looper
import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.contents.ContentsUtils
import app.display.model.ContentHashModel
import app.display.model.DisplayInfoModel
import app.drarenex.AppUtils
import app.drarenex.NetworkInfoUtil
import app.signage.sync.MasterSocketServer
import app.signage.sync.SlaveClient
import app.signage.sync.SocketManager
import resource.Resource
import viewer.download.ContentsDownloader
import com.galsavik.digitalsignageTv.AppConstants
import com.galsavik.digitalsignageTv.AppLogger
import com.galsavik.digitalsignageTv.NCSignageApp
import com.galsavik.digitalsignageTv.mvvm.data.AdsLogEntity
import com.galsavik.digitalsignageTv.mvvm.data.ContentsDownloadStatus
import com.galsavik.digitalsignageTv.mvvm.data.ContentsLogEntity
import com.galsavik.digitalsignageTv.mvvm.data.JioSaavnLogEntity
import com.galsavik.digitalsignageTv.mvvm.data.SignageRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File
import java.net.URI
import java.net.URISyntaxException

/**
 * mWebSocketClientListener is passed to each SocketManager this model creates, so it receives that
 * connection's events.
 */
class ViewerModel(private val mWebSocketClientListener: PlayerCallbacks) : ViewModel() {

    private val tag = ViewerModel::class.java.name
    /**
     * Not set here; reading it in downloadContents before a caller assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var contentsFolder: String
    private val signageRepository = SignageRepository()
    private var wsClient: SocketManager? = null
    /**
     * Starts at NOT_STARTED. This file sets it only to SUCCESS or FAILURE, from the callbacks
     * given to ContentsDownloader, and the same LiveData is also passed to that downloader.
     */
    val contentsDownloadStatus: MutableLiveData<ContentsDownloadStatus> =
        MutableLiveData(ContentsDownloadStatus.NOT_STARTED)
    private var contentsDownloader: ContentsDownloader? = null
    private var contentLogsHandler: android.os.Handler? = null
    private var contentLogsTask: Runnable? = null
    /**
     * These three LiveData fields are replaced on each fetch or upload call; reading one before
     * its first call throws UninitializedPropertyAccessException.
     */
    lateinit var contentHashModel: MutableLiveData<Resource<ContentHashModel>>
    lateinit var displayInfoModel: MutableLiveData<Resource<DisplayInfoModel>>
    private var slaveClient: SlaveClient? = null
    /**
     * Hash of the download in progress. downloadContents ignores a request for this same hash, and
     * the field returns to null when a download finishes, fails or cannot start.
     */
    private var contentHashForDownload: String? = null
    lateinit var imageUploadResponseModel: MutableLiveData<Resource<Any>>
    /**
     * Filled by callbacks from ContentsDownloader while a download runs.
     */
    var masterInfo: JSONObject? = null
    var slaveInfo: JSONObject? = null
    var masterCloseHandler: android.os.Handler? = null
    private var masterCloseTask: Runnable? = null
    private var slaveCheckHandler: android.os.Handler? = null
    private var slaveCheckTask: Runnable? = null
    private var closeTaskHandler: android.os.Handler? = null
    private var slaveCheckTaskHandler: android.os.Handler? = null
    private val maxRetryCount = 3

    /**
     * Truncates the downloader's percentage toward zero, so 57.9 gives 57. Returns 0 when there is
     * no downloader or it reports null.
     */
    fun getDownloadProgress(): Int {
        val progressPercentage: Double? =
            contentsDownloader?.getProgressPercent()
        var progress = 0
        progressPercentage?.let {
            progress = it.toInt()
        }
        return progress
    }

    /**
     * Each insert runs in a new CoroutineScope on Dispatchers.IO rather than viewModelScope, so
     * clearing the view model does not cancel it, and the call returns before the row is written.
     */
    fun insertAdsLog(adsLog: AdsLogEntity) {
        CoroutineScope(Dispatchers.IO).launch {
            signageRepository.insertAdsLog(adsLog)
        }
    }

    fun insertContentsLog(log: ContentsLogEntity) {
        CoroutineScope(Dispatchers.IO).launch {
            signageRepository.insertContentsLog(log)
        }
    }

    fun insertSaavnLog(saavnLog: JioSaavnLogEntity) {
        CoroutineScope(Dispatchers.IO).launch {
            signageRepository.insertSaavnsLog(saavnLog)
        }
    }


    /**
     * Does nothing unless isPrimarySyncRole is true and the app reports it is transitioning. In
     * that case it waits 1000 * 20 ms and then starts the web socket server, but only if the app
     * is in the secondary sync role at that moment. The no-argument Handler binds to the calling
     * thread's Looper, so the first call must come from a thread that has one.
     */
    fun startMasterCloseTimer(isPrimarySyncRole: Boolean, callback: ConnectionCallback) {
        AppLogger.getInstance().debug(tag, "onMasterServerClose:1")
        if (isPrimarySyncRole) {
            AppLogger.getInstance().debug(tag, "onMasterServerClose:2")
            if (masterCloseHandler == null) {
                AppLogger.getInstance().debug(tag, "onMasterServerClose:3")
                masterCloseHandler = android.os.Handler()
            }
            AppLogger.getInstance().debug(tag, "onMasterServerClose:4")
            if (NCSignageApp.getInstance().isTransitioning) {
                masterCloseHandler?.postDelayed({
                    AppLogger.getInstance().debug(tag, "onMasterServerClose:5")
                    if (NCSignageApp.getInstance().isSecondarySyncRole()) {
                        AppLogger.getInstance().debug(tag, "onMasterServerClose:6")
                        startWebSocketServer(callback)
                    }
                }, 1000 * 20)
                AppLogger.getInstance().debug(tag, "onMasterServerClose:7")
            }
        }
    }

    /**
     * The existing slave client is closed and dropped even when isSecondarySyncRole is false.
     * Because slaveClient is then null, the delayed connectSlaveWebSocket builds a new client
     * unless another call sets one first.
     */
    fun startSlaveCheckTimer(isSecondarySyncRole: Boolean, callback: ConnectionCallback) {
        stopSlaveWebSocket()
        if (isSecondarySyncRole) {
            if (slaveCheckHandler == null) {
                slaveCheckHandler = android.os.Handler()
            }
            // After 20 s this reconnects only if the display is still a slave at that moment.
            slaveCheckHandler?.postDelayed({
                // Retry...
                if (NCSignageApp.getInstance().isSecondarySyncRole()) {
                    connectSlaveWebSocket(callback)
                }
            }, 1000 * 20)
        }
    }

    /**
     * Removes all pending messages from masterCloseHandler and slaveCheckHandler and stops the
     * repeating log flush. Nulling contentLogsHandler makes the next startContentLogsTimer build a
     * fresh handler and task. masterCloseHandler and slaveCheckHandler are kept for reuse.
     */
    fun cancelScheduledTasks() {
        if (masterCloseTask != null) {
            closeTaskHandler?.removeCallbacks(masterCloseTask!!)
        }
        closeTaskHandler = null
        masterCloseHandler?.removeCallbacksAndMessages(null)

        if (contentLogsHandler != null && contentLogsTask != null) {
            contentLogsHandler?.removeCallbacks(contentLogsTask!!)
        }
        contentLogsHandler = null


        if (slaveCheckTask != null) {
            slaveCheckTaskHandler?.removeCallbacks(slaveCheckTask!!)
        }
        slaveCheckTaskHandler = null
        slaveCheckHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Only the app-wide content hash is reset, to an empty string; no field of this model changes.
     */
    fun clearMasterDisplay() {
        NCSignageApp.getInstance().contentHash = ""

    }

    /**
     * Sends content, ad and Saavn logs in that order on the calling thread; when the timer calls
     * it, that is the main looper.
     */
    fun flushContentLogs() {
        signageRepository.sendContentLogsToServer()
        signageRepository.sendAdLogsToServer()
        signageRepository.sendSaavnLogsToServer()
    }

    fun connectSlaveWebSocket(callback: ConnectionCallback) {

        AppLogger.getInstance().debug(tag, "setSlaveWebSocketClient: NetWorkInfoUtility for setSlaveWebSocketClient")
        if (!NetworkInfoUtil.isInternetAvailable()) {
            AppLogger.getInstance().debug(tag, "setSlaveWebSocketClient: isInternetAvailable = FALSE")
            return
        }
        val masterDisplayIp: String? = NCSignageApp.getInstance().displayPreference.masterDisplayIp
        if (!masterDisplayIp.isNullOrEmpty()) {
            val masterDisplayPort: String = NCSignageApp.getInstance().displayPreference.masterDisplayPort.toString()
            if (masterDisplayPort.isNotEmpty()) {
                if (slaveClient == null) {
                    AppLogger.getInstance().debug(tag, "setSlaveWebSocketClient: mSlaveClient == null : Creating new instance")
                    try {
                        val serverUrl = "ws://" + NCSignageApp.getInstance().displayPreference.masterDisplayIp + ":" + NCSignageApp.getInstance().displayPreference.masterDisplayPort
                        AppLogger.getInstance().debug(
                            tag, "setSlaveWebSocketClient: mSlaveClient URL: $serverUrl****"
                        )
                        val slaveClientURI = URI(serverUrl)
                        AppLogger.getInstance().debug(tag,"setSlaveWebSocketClient: Final mSlaveClient URI: $slaveClientURI")
                        slaveClient = SlaveClient(slaveClientURI, callback)
                        slaveClient?.startClient()
                    } catch (e: URISyntaxException) {
                        e.printStackTrace()
                    }
                } else if (!slaveClient!!.connected) {
                    slaveCheckHandler?.removeCallbacksAndMessages(null)
                    slaveClient?.startClient()
                }
            }
        }


    }


    /**
     * Does nothing without internet. The first call creates a SocketManager for the app's web
     * socket host. Later calls reload the cookie on the existing client before starting it again.
     * After stopMasterWebSocket, the next call builds a new client.
     */
    fun connectMasterWebSocket() {

        AppLogger.getInstance().debug(tag, "setWebSocketClient: NetWorkInfoUtility for setWebSocketClient is${NetworkInfoUtil.isInternetAvailable()}")
        if (!NetworkInfoUtil.isInternetAvailable()) {
            AppLogger.getInstance().debug(tag, "setWebSocketClient: isInternetAvailable = FALSE")
            return
        }
        if (wsClient == null) {
            AppLogger.getInstance().debug(tag, "setWebSocketClient: mNCSWebSocketClient == null : Creating new instance")
            try {
                wsClient = SocketManager(URI(NCSignageApp.getInstance().webSocketHost), mWebSocketClientListener)
            } catch (e: URISyntaxException) {
                e.printStackTrace()
            }
        } else {
            wsClient?.loadCookie()
        }
        // If URI parsing failed above, wsClient is still null here and nothing is started.
        wsClient?.startClient()

    }

    /**
     * Calls MasterSocketServer directly rather than a field of this model, using the master
     * display port from preferences.
     */
    fun startWebSocketServer(callback: ConnectionCallback) {
        AppLogger.getInstance().debug(tag,"startSocketIfMaster called Playback sync, I am master, starting ws server on port: ")
        MasterSocketServer.startServer(callback, NCSignageApp.getInstance().displayPreference.masterDisplayPort)
    }

    /**
     * Nulling the field after closing makes the next connectSlaveWebSocket create a new client
     * instead of restarting the closed one.
     */
    fun stopSlaveWebSocket() {
        AppLogger.getInstance().debug(tag, "stopSlaveWebSocketClient: mSlaveClient stopped")
        slaveClient?.closeWebSocketClient()
        slaveClient = null
    }

    /**
     * Nulling the field makes the next connectMasterWebSocket build a new SocketManager instead of
     * reloading the cookie on this one.
     */
    fun stopMasterWebSocket() {
        AppLogger.getInstance().debug(tag, "stopWebSocketClient: mNCSWebSocketClient stopped")
        wsClient?.closeWebSocketClient()
        wsClient = null
    }

    fun stopWebSocketServer() {
        MasterSocketServer.stopServer()
    }

    /**
     * Uploads the file at AppLogger.logFilePath together with the given email id.
     */
    fun uploadDebugLogFile(emailId: String) {
        signageRepository.uploadAppDebugLogFile(emailId, File(AppLogger.logFilePath))
    }

    /**
     * The !! throws NullPointerException if the repository returns null; the LiveData is kept in
     * imageUploadResponseModel as well as returned.
     */
    fun sendRealTimeScreen(base64ImageStr: String, requesterId: String): MutableLiveData<Resource<Any>> {
        imageUploadResponseModel = signageRepository.sendRealTimeScreen(base64ImageStr, requesterId)!!
        return imageUploadResponseModel
    }

    fun cancelOngoingDownload() {
        AppLogger.getInstance().debug(tag,"callCancelOngoingDownload:contentsDownloader: $contentsDownloader")
        contentsDownloader?.cancelOngoingDownload()
    }

    /**
     * Compares the cached hash with the new one by string value. A null cache never equals the
     * non-null argument, so it always reports that an update is needed.
     */
    fun isUpdateNeeded(newContentHash: String): Boolean {
        val storedContentHash: String? = ContentsUtils.getCachedHash()
        AppLogger.getInstance().debug(tag, "checkIfUpdateNeeded : storedContentHash = $storedContentHash, new contentHash = $newContentHash")
        return storedContentHash != newContentHash
    }


    /**
     * Builds a main-looper Handler and a task that flushes logs and then reposts itself every
     * halfHourRetryMillis. The handler and task are built only once, but each call posts one more
     * run of the same task, and each of those runs keeps reposting itself.
     */
    fun startContentLogsTimer() {
        AppLogger.getInstance().debug(tag, "createContentLogsTimer: contentLogsHandler = $contentLogsHandler")
        if (contentLogsHandler == null) {
            contentLogsHandler = android.os.Handler(Looper.getMainLooper())
            contentLogsTask = Runnable {
                flushContentLogs()
                contentLogsHandler!!.postDelayed(contentLogsTask!!, AppConstants.halfHourRetryMillis)
            }
        }
        contentLogsHandler!!.postDelayed(contentLogsTask!!, AppConstants.halfHourRetryMillis)
    }


    /**
     * Ignores a request for the hash already being downloaded. Otherwise it records the new hash,
     * cancels any current downloader, and on an IO coroutine builds a ContentsDownloader. That
     * downloader fills masterInfo and slaveInfo and reports through the last two callbacks, first
     * success and then failure.
     */
    fun downloadContents(isUpdating: Boolean, newContentHash: String) {
        AppLogger.getInstance().debug(tag, "downloadContents: contentHashForFilesToDownload = $contentHashForDownload")
        Log.d(tag, "downloadContents: newContentHash = $newContentHash")
        if (contentHashForDownload != newContentHash) {
            contentHashForDownload = newContentHash
            AppLogger.getInstance().debug(tag, "downloadContents: isUpdating = $isUpdating, mContentsFolder = $contentsFolder")
            AppLogger.getInstance().debug(tag,"downloadContents:contentsDownloader= $contentsDownloader")
            contentsDownloader?.cancelOngoingDownload()
            viewModelScope.launch(Dispatchers.IO) {
                // With an empty cookie list no downloader is created and the status is not
                // changed, and contentHashForDownload is cleared.
                if (AppUtils.getCookieList().size > 0) {
                    contentsDownloader = ContentsDownloader(
                        contentsDownloadStatus,
                        viewModelScope,
                        contentsFolder,
                        isUpdating,
                        { masterInfo = it },
                        { slaveInfo = it },
                        {
                            AppLogger.getInstance().debug(tag, "downloadContents: contents download is completed")
                            // Storing the server's content hash runs in its own coroutine, so
                            // SUCCESS is posted without waiting for it.
                            viewModelScope.launch(Dispatchers.IO) {
                                signageRepository.getContentHashAndStoreLocally()
                            }
                            // The downloader calls back on its IO thread, so the status is posted.
                            contentsDownloadStatus.postValue(ContentsDownloadStatus.SUCCESS)
                            // Clearing both fields lets a later request with the same hash start a
                            // new download.
                            contentHashForDownload = null
                            contentsDownloader = null
                        },
                        {
                            // Failure posts FAILURE and clears the hash, so a retry with the same
                            // hash is not skipped.
                            AppLogger.getInstance().debug(tag, "downloadContents: contents download is failed")
                            contentsDownloadStatus.postValue(ContentsDownloadStatus.FAILURE)
                            contentsDownloader = null
                            contentHashForDownload = null
                        })
                    contentsDownloader?.downloadContents()
                } else {
                    contentHashForDownload = null
                }
            }
        }

    }

    /**
     * The !! throws if the repository returns null; the result is stored in contentHashModel as
     * well as returned.
     */
    fun fetchContentHash(headerMap: Map<String, String>): MutableLiveData<Resource<ContentHashModel>> {
        contentHashModel = signageRepository.getContentHash(headerMap)!!
        return contentHashModel
    }

    /**
     * The token is passed to the repository unchanged; the !! throws if the repository returns
     * null.
     */
    fun fetchDisplayInfo(mCstfToken: String): MutableLiveData<Resource<DisplayInfoModel>> {
        displayInfoModel = signageRepository.getDisplayInfo(mCstfToken)!!
        return displayInfoModel
    }

    /**
     * Like the inserts, each delete runs on a separate IO scope and returns before the rows are
     * removed.
     */
    fun deleteAllAdLogsInTable() {
        CoroutineScope(Dispatchers.IO).launch {
            signageRepository.deleteAllAdsLogs()
        }
    }

    fun deleteAllContentLogsInTable() {
        CoroutineScope(Dispatchers.IO).launch {
            signageRepository.deleteAllContentLogs()
        }
    }

    fun deleteAllSaavnLogsInTable() {
        CoroutineScope(Dispatchers.IO).launch {
            signageRepository.deleteAllSaavnLogs()
        }
    }

    /**
     * Returns null before connectMasterWebSocket has built a client, after stopMasterWebSocket, or
     * when the host URI failed to parse.
     */
    fun getWebSocketClient(): SocketManager? {
        return wsClient
    }

}
