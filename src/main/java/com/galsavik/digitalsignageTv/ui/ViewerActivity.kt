package com.galsavik.digitalsignageTv.ui

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.media.AudioManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.contents.ContentsUtils
import app.deeplink.JioSaavnSdk
import app.display.model.AuthTokenModel
import app.display.model.DisplayModel
import app.drarenex.AppUtils
import app.login.LoginViewModel
import app.signage.sync.MasterSocketServer
import app.signage.sync.SendFilesSizeTask
import app.ui.Media
import app.ui.PlayerQueue
import callbacks.ConnectionCallback
import callbacks.PlayerCallbacks
import com.galsavik.digitalsignageTv.AppConstants
import com.galsavik.digitalsignageTv.AppLogger
import com.galsavik.digitalsignageTv.NCSignageApp
import com.galsavik.digitalsignageTv.ads.AdLoader
import com.galsavik.digitalsignageTv.mvvm.data.ContentsDownloadStatus
import com.galsavik.digitalsignageTv.mvvm.data.ContentsLogEntity
import com.galsavik.digitalsignageTv.mvvm.data.JioSaavnLogEntity
import com.galsavik.digitalsignageTv.mvvm.data.SignageRepository
import com.google.gson.Gson
import org.java_websocket.client.WebSocketClient
import org.json.JSONObject
import viewer.ViewerModel
import w2.SdkListener
import java.io.ByteArrayOutputStream
import java.io.File

/**
 * The player screen: plays the downloaded viewer page in a WebView, keeps it up to date with the
 * portal's content hash, and carries out the portal's commands and the master/slave playback sync.
 * OnOffAlarmReceiver switches its splash, a cover over the contents, when the display's on/off
 * schedule fires. When the portal turns ads on for the display (play_jio_add with its ad spot), each
 * ad slot plays the ad spot's paid ads over the contents and hands the rest of the slot back to them.
 * It hosts the music SDK in signage mode: the SDK plays what JioSaavnSdk.playMedia is given, and
 * each song it plays goes to the music play log.
 */
class ViewerActivity : AppCompatActivity(), PlayerCallbacks, ConnectionCallback, AdLoader.AdPlaybackListener, SdkListener {

    private val tag = "ViewerActivity"
    private val handler = Handler(Looper.getMainLooper())
    private lateinit var webView: WebView
    private lateinit var adFrame: FrameLayout
    private var adsStarted = false
    private val nextAdSlot = Runnable { AdLoader.getInstance().playAd(this, adFrame, 0L, this) }
    @Volatile private var currentContentId = -1L
    private var song: Media? = null
    private var songStart = ""

    val viewerModel: ViewerModel by lazy {
        ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = ViewerModel(this@ViewerActivity) as T
        })[ViewerModel::class.java]
    }

    private val splash: View by lazy {
        View(this).also {
            it.setBackgroundColor(Color.BLACK)
            addContentView(it, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }
    }

    fun setSplashVisible(visible: Boolean) {
        splash.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppUtils.setupActivity(this)
        NCSignageApp.getInstance().currentActivity = this
        webView = WebView(this)
        webView.settings.javaScriptEnabled = true
        webView.settings.allowFileAccess = true
        webView.webViewClient = ViewerWebViewClient()
        webView.addJavascriptInterface(this, "Android")
        setContentView(webView)
        adFrame = FrameLayout(this).also { it.visibility = View.GONE }
        addContentView(adFrame, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        viewerModel.contentsFolder = contentsFolder()
        viewerModel.contentsDownloadStatus.observe(this) { status ->
            if (status == ContentsDownloadStatus.SUCCESS) {
                showContents()
                val display = NCSignageApp.getInstance().displayPreference
                SendFilesSizeTask(JSONObject().put("display_id", display?.displayId)
                    .put("downloaded_bandwidth", AppUtils.getDirectorySizeMB(File(viewerModel.contentsFolder)))).execute()
            }
        }
        if (ContentsUtils.hasContents(viewerModel.contentsFolder)) {
            showContents()
        }
        checkForUpdate()
        viewerModel.connectMasterWebSocket()
        startSync()
        viewerModel.startContentLogsTimer()
        AppUtils.ensureStatusServiceRunning(this)
        startAds()
        startMusic()
        NCSignageApp.getInstance().displayPreference?.let { updateApp(it) }
    }

    override fun onDestroy() {
        handler.removeCallbacksAndMessages(null)
        logSong(null)
        JioSaavnSdk.onSignageDestroy()
        if (adsStarted) {
            AdLoader.getInstance().destroy()
        }
        viewerModel.cancelScheduledTasks()
        viewerModel.stopMasterWebSocket()
        viewerModel.stopSlaveWebSocket()
        viewerModel.stopWebSocketServer()
        if (NCSignageApp.getInstance().currentActivity === this) {
            NCSignageApp.getInstance().currentActivity = null
        }
        super.onDestroy()
    }

    /**
     * The contents live on the USB volume when the login screen chose external storage and one is
     * mounted; otherwise, after telling the user, in the app's own storage.
     */
    private fun contentsFolder(): String {
        val app = NCSignageApp.getInstance()
        if (app.isUsingExternalStorage) {
            val volumes = app.getExternalStorageVolumes(this)
            if (volumes.isNotEmpty()) {
                app.usbRootPath = volumes[0]
                return app.getContentsPath(volumes[0])
            }
            AppUtils.showCountdownDialog(this, "External storage", "Connect the external storage; the contents are kept in internal storage until then.", null)
        }
        return app.contentsDir
    }

    private fun showContents() {
        webView.loadUrl("file://" + viewerModel.contentsFolder + "/viewer/index.html")
    }

    /** Downloads the contents when the portal's content hash differs from the one stored. */
    private fun checkForUpdate() {
        val csrfToken = NCSignageApp.getInstance().displayPreference?.csrfToken ?: return
        viewerModel.fetchContentHash(mapOf("X-Csrf-Token" to csrfToken)).observe(this) { result ->
            val hash = result.data?.contentHash
            if (result.isSuccess && hash != null && viewerModel.isUpdateNeeded(hash)) {
                viewerModel.downloadContents(ContentsUtils.hasContents(viewerModel.contentsFolder), hash)
            }
        }
    }

    /** Master (sync role 1) serves the slaves, a slave (sync role 2) connects to its master. */
    private fun startSync() {
        viewerModel.stopSlaveWebSocket()
        viewerModel.stopWebSocketServer()
        val app = NCSignageApp.getInstance()
        if (app.isSecondarySyncRole) {
            viewerModel.connectSlaveWebSocket(this)
        } else if (app.displayPreference != null && app.isPrimarySyncRole) {
            viewerModel.startWebSocketServer(this)
        }
    }

    /**
     * Takes the portal's current display info into the stored display the way a login does
     * (schedule, logo, sync role), then runs [then] and updates the app when the portal says so.
     */
    private fun refreshDisplayInfo(then: () -> Unit = {}) {
        val display = NCSignageApp.getInstance().displayPreference ?: return
        viewerModel.fetchDisplayInfo(display.csrfToken ?: return).observe(this) { result ->
            val info = result.data ?: return@observe
            val gson = Gson()
            val merged = gson.toJsonTree(display).asJsonObject
            gson.toJsonTree(info).asJsonObject.entrySet().forEach { merged.add(it.key, it.value) }
            val updated = gson.fromJson(merged, DisplayModel::class.java)
            LoginViewModel(this).saveUserData(display.displayId ?: "", display.displayPassword ?: "", display.syncDeltaTime,
                updated, AuthTokenModel(display.authToken ?: ""), this, null)
            then()
            updateApp(updated)
        }
    }

    /** Downloads the app's version the portal offers and opens the package installer, when the display has auto-update on. */
    private fun updateApp(display: DisplayModel) {
        if (display.isAutoupdateEnable && display.latestVersion != NCSignageApp.getInstance().appVersion) {
            SignageRepository().downloadAPK(this, File(NCSignageApp.getInstance().downloadsDir, "JS_Android.apk"))
        }
    }

    /** Forgets the display and goes back to the login screen. */
    private fun logout() {
        NCSignageApp.getInstance().setDisplayPreference(null)
        NCSignageApp.getInstance().displayPreference = null
        NCSignageApp.getInstance().navigateToLogin(this)
        finish()
    }

    /**
     * The viewer page (window.Android) reports each content it has played, with its start and end
     * as ISO times in GMT; the play log keeps them in local time with the HDMI state.
     */
    @JavascriptInterface
    fun insertContentsLog(contentId: String, materialId: String, startTime: String, endTime: String) {
        currentContentId = contentId.toLongOrNull() ?: -1
        val hdmiStatus = if (AppLogger.getInstance().isHdmiConnected(this)) "Connected" else "Disconnected"
        viewerModel.insertContentsLog(ContentsLogEntity(contentId, AppUtils.convertGmtToIst(startTime),
            AppUtils.convertGmtToIst(endTime), hdmiStatus, materialId))
    }

    private fun sendScreenshot(requesterId: String) {
        val view = window.decorView
        val bitmap = Bitmap.createBitmap(maxOf(view.width, 1), maxOf(view.height, 1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
        File(NCSignageApp.getInstance().screenshotDir).mkdirs()
        File(NCSignageApp.getInstance().screenshotDir, AppConstants.screenshotFileName).writeBytes(jpeg)
        viewerModel.sendRealTimeScreen(Base64.encodeToString(jpeg, Base64.NO_WRAP), requesterId)
    }

    /** Starts the ad slots of the display's ad spot when the portal has turned ads on for it. */
    private fun startAds() {
        val display = NCSignageApp.getInstance().displayPreference ?: return
        val spot = display.jioAds ?: return
        if (!display.isPlayAdWhenNoContent) {
            return
        }
        adsStarted = true
        AdLoader.getInstance().initJioAds(this, spot.jio_AdsID,
            mutableMapOf("state" to spot.state, "city" to spot.city, "pincode" to spot.pincode))
        AdLoader.getInstance().playAd(this, adFrame, 0L, this)
    }

    /**
     * The music SDK starts with this activity as its listener, and the carrier's zero-login (the
     * network tells who the subscriber is) logs it in.
     */
    private fun startMusic() {
        val display = NCSignageApp.getInstance().displayPreference
        JioSaavnSdk.initWithParams(this, this, false, JSONObject().put("customer_name", display?.displayName ?: "")
            .put("free_memory", AppUtils.getFreeInternalSpace(this) / (1024 * 1024)).put("application_id", packageName))
        JioSaavnSdk.fetchAdvanceZla()
    }

    /**
     * Logs the song that was current, from when it became current, once another song or none takes its place, or
     * once it has played to its end (onEvent).
     */
    @Synchronized
    private fun logSong(next: Media?) {
        val last = song
        if (last?.id == next?.id) {
            return
        }
        if (last != null) {
            val hdmiStatus = if (AppLogger.getInstance().isHdmiConnected(this)) "Connected" else "Disconnected"
            viewerModel.insertSaavnLog(JioSaavnLogEntity(content_id = last.id, start_time = songStart, end_time = AppUtils.getCurrentTime(),
                content_name = last.title2, content_description = last.subtitle, hdmi_deattach = hdmiStatus))
        }
        song = next
        songStart = AppUtils.getCurrentTime()
    }

    // SdkListener: the music SDK's callbacks

    override fun currentSongChanged(playerInfo: JSONObject?) = logSong(PlayerQueue.getInstance().currentSong)

    override fun onCurrentSongChanged(song: Media?) = logSong(song)

    override fun mediaStateChanged(playing: Boolean) {
        AppLogger.getInstance().debug(tag, "music playing: $playing")
    }

    override fun onError(code: String?, message: String?) {
        AppLogger.getInstance().error(tag, "music: $code $message")
    }

    override fun onActivityReady(activity: Activity?) {}

    override fun onHomeLoaded() {}

    override fun onMiniPlayerReady(miniPlayer: ViewGroup?) {}

    /** A song that has played to its end is logged then: the same song may play again right after itself. */
    override fun onEvent(event: JSONObject?) {
        if (event?.optString("event_name") == "song_completed") {
            logSong(null)
        }
    }

    // AdPlaybackListener: the ad slots

    override fun stopSignageContent() {
        adFrame.visibility = View.VISIBLE
    }

    /**
     * The contents play for the rest of the slot, and the next slot starts after it; a display with
     * no contents of its own plays the backup ads instead.
     */
    override fun playSingageContent(addOn: Long, fromBackup: Boolean) {
        adFrame.visibility = View.GONE
        handler.removeCallbacks(nextAdSlot)
        handler.postDelayed(nextAdSlot, maxOf(addOn, 0L) * 1000)
        if (!fromBackup && addOn > 0 && !ContentsUtils.hasContents(viewerModel.contentsFolder)) {
            AdLoader.getInstance().playAd(this, adFrame, addOn, this)
        }
    }

    /** A slot whose ads could not be had plays the contents. */
    override fun onAdError(errtype: String?, errmsg: String?, timeSlot: Long) {
        AppLogger.getInstance().error(tag, "ads: $errtype $errmsg")
        AdLoader.getInstance().closeAD()
        playSingageContent(timeSlot, false)
    }

    // PlayerCallbacks: the portal's commands, which arrive on the WebSocket's thread

    override fun onSocketOpened(client: WebSocketClient) {
        AppLogger.getInstance().debug(tag, "onSocketOpened")
    }

    override fun onCookieMissing() = runOnUiThread { logout() }

    override fun onContentUpdateRequested() = runOnUiThread { checkForUpdate() }

    /** The content the viewer page reported last, or none (-1). */
    override fun getCurrentContentId(): Long = currentContentId

    override fun onCurrentContentSent() {
        AppLogger.getInstance().debug(tag, "onCurrentContentSent")
    }

    override fun onPlaybackResetRequested(message: JSONObject) = runOnUiThread { showContents() }

    override fun onRebootRequested(message: JSONObject) = AppUtils.sendRebootBroadcast(this)

    override fun onScreenCapsRequested(message: JSONObject) = runOnUiThread { sendScreenshot(message.optString("requesting_user")) }

    override fun onDisplayLogoRequested(message: JSONObject) = runOnUiThread { refreshDisplayInfo() }

    override fun onDisplayOnOffTimeReceived(message: JSONObject) = runOnUiThread { refreshDisplayInfo() }

    override fun onDeleteDisplay(message: JSONObject) = runOnUiThread { logout() }

    /** Deletes the downloaded contents and the stored logs, then downloads the contents again. */
    override fun onClearMemory(client: WebSocketClient) = runOnUiThread {
        AppUtils.deleteContents(File(viewerModel.contentsFolder))
        viewerModel.clearMasterDisplay()
        viewerModel.deleteAllContentLogsInTable()
        viewerModel.deleteAllAdLogsInTable()
        viewerModel.deleteAllSaavnLogsInTable()
        checkForUpdate()
    }

    override fun onDisplayReassignRequested() = runOnUiThread { logout() }

    override fun onPasswordUpdateRequested() = runOnUiThread { logout() }

    override fun onVolumeChanged(volume: Int) {
        val audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, max * volume / 100, 0)
    }

    override fun onRelaunchRequested() = runOnUiThread {
        SplashScreenActivity.launchSplashScreen(this)
        finish()
    }

    override fun onLogoutRequested() = runOnUiThread { logout() }

    override fun onDebugLogsRequested(message: JSONObject) = viewerModel.uploadDebugLogFile(message.optString("emailid"))

    override fun onAutoRelaunchEnabled(message: JSONObject) = runOnUiThread { refreshDisplayInfo() }

    override fun onSyncRoleUpdate(message: JSONObject) = runOnUiThread { refreshDisplayInfo { startSync() } }

    override fun onSocketClosed() {
        AppLogger.getInstance().debug(tag, "onSocketClosed")
    }

    // ConnectionCallback: master/slave playback sync

    override fun onMasterServerClosed() = runOnUiThread {
        viewerModel.startMasterCloseTimer(NCSignageApp.getInstance().isPrimarySyncRole, this)
    }

    override fun onMasterServerError(message: String) {
        AppLogger.getInstance().error(tag, "onMasterServerError: $message")
    }

    /**
     * A slave's arrival restarts playback on the master, which hands its restart time to the
     * slaves; a slave restarts at that time, shifted by its own sync delta.
     */
    override fun onSyncRestart(restartTime: Long, fromMaster: Boolean) {
        val at = if (fromMaster) System.currentTimeMillis()
            else restartTime + (NCSignageApp.getInstance().displayPreference?.syncDeltaTime ?: 0)
        if (fromMaster) {
            MasterSocketServer.broadCastToSlave(JSONObject().put("restart_time", at).toString())
        }
        handler.postDelayed({ showContents() }, maxOf(0, at - System.currentTimeMillis()))
    }

    override fun onSlaveClientConnected() {
        AppLogger.getInstance().debug(tag, "onSlaveClientConnected")
    }

    /** The viewer page takes no position from the app, so the master's position is only logged. */
    override fun onMasterVideoPosition(position: Long, videoName: String, originalMessageId: Long) {
        AppLogger.getInstance().debug(tag, "onMasterVideoPosition: $videoName at $position")
    }

    override fun onSlaveClientClosed() = runOnUiThread {
        viewerModel.startSlaveCheckTimer(NCSignageApp.getInstance().isSecondarySyncRole, this)
    }

    override fun onSlaveClientError(message: String) {
        AppLogger.getInstance().error(tag, "onSlaveClientError: $message")
    }
}
