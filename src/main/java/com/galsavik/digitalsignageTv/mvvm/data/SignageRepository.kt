/*
 * Connects the display to its server API and to its local play-log database, and hands the results
 * to callers. Most request methods start a coroutine and return a fresh MutableLiveData at once.
 * The coroutine later fills it with a success or failed Resource. Login is the exception: it
 * reuses one shared LiveData. The three log senders work in a loop. Each reads a batch of at most
 * AppConstants.maxItems rows from a DBHelper DAO and posts it as JSON with the CSRF token header.
 * On success it deletes those rows and calls itself again until a read comes back empty. Every
 * server request goes through the private safeApiCall, which runs on the IO dispatcher and sends
 * the outcome to onSuccess or onError callbacks.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import android.content.Context
import android.util.Log

import androidx.lifecycle.MutableLiveData

import app.display.model.AuthTokenModel
import app.display.model.ContentHashModel
import app.display.model.DisplayInfoModel
import app.display.model.DisplayModel

import app.drarenex.AppUtils
import app.drarenex.NetworkUtil
import app.drarenex.NetworkInfoUtil

import app.network.ApiService
import app.signage.sync.ApiClient

import resource.Resource

import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import com.galsavik.digitalsignageTv.AppConstants
import com.galsavik.digitalsignageTv.AppLogger
import com.galsavik.digitalsignageTv.NCSignageApp
import com.galsavik.digitalsignageTv.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.HttpException
import retrofit2.Response

import org.json.JSONArray
import org.json.JSONObject

import java.io.File
import java.io.IOException

/**
 * Holds no state of its own beyond the login LiveData and the last launched job; everything else
 * comes from NCSignageApp singletons, AppUtils cookies and DBHelper.
 */
class SignageRepository {
    internal var tag = SignageRepository::class.java.name
    /**
     * Coroutines launched here start on the Default dispatcher; the network and database work
     * inside them switches to IO through safeApiCall or withContext.
     */
    private val scope = CoroutineScope(Dispatchers.Default)
    /**
     * Each launching method overwrites this with its newest coroutine, so it refers only to the
     * most recent one; downloadAPK's coroutine is never stored here.
     */
    private var job: Job? = null

    /**
     * Unlike the other request methods, which create a new LiveData per call, login results from
     * every call, including the automatic retry, are posted to this one object.
     */
    internal var displayModel = MutableLiveData<Resource<DisplayModel>>()

    /**
     * Returns the shared displayModel before the request has run; observers get the outcome later,
     * on the main thread, through postValue.
     */
    fun getLoginDetails(
        params: Map<String, String>,
        macId: String?,
    ): MutableLiveData<Resource<DisplayModel>> {
        // Only the param names are logged, so no credential value placed in them reaches the
        // debug log.
        val paramsJson = JSONObject(params.toMap())
        AppLogger.getInstance().debug(tag, "getLoginDetails: Login Params: ${paramsJson.names()}")

        job = scope.launch {
            // Without a connection no request is sent: a NETWORK_ERROR resource with error code -1
            // and the no-internet strings is posted instead.
            if (!NetworkInfoUtil.isNetworkConnected(NCSignageApp.getInstance().applicationContext)) {
                val resource = Resource<DisplayModel>(
                    false,
                    ApiClient.ResponseCode.NETWORK_ERROR,
                    NCSignageApp.getInstance().resources.getString(R.string.no_internet_title),
                    NCSignageApp.getInstance().resources.getString(R.string.no_internet_message), -1,
                    null
                )
                displayModel.postValue(resource)
                return@launch
            }

            // Stops here if the coroutine was cancelled before the request.
            if (!isActive) {
                return@launch
            }

            val response = safeApiCall(
                apiCall = {
                    ApiService.create().signIn(params)
                },
                onSuccess = { response ->
                    AppLogger.getInstance().debug(tag, "getLoginDetails: Login response: $response")
                    response.body()?.let {
                        // -1 and 403 in the body's status count as failures even when the
                        // HTTP call itself succeeded; 406 gets its own checksum message. Any other
                        // code falls through to success.
                        when (it.status?.toIntOrNull()) {
                            -1, 403 -> {
                                // This branch is reached only when toIntOrNull returned -1 or 403,
                                // so status is non-null here and the `!!` cannot throw; a body
                                // status of "403" posts Resource(false, 403, request_failed).
                                val resource = Resource<DisplayModel>(
                                    false,
                                    it.status!!.toInt(),
                                    NCSignageApp.getInstance().resources.getString(R.string.request_failed)
                                )
                                displayModel.postValue(resource)
                                return@safeApiCall
                            }

                            406 -> {
                                val resource = Resource<DisplayModel>(
                                    false,
                                    it.status!!.toInt(),
                                    NCSignageApp.getInstance().resources.getString(R.string.checksum_failed_msg)
                                )
                                displayModel.postValue(resource)
                                return@safeApiCall
                            }
                        }

                        // The display keeps the MAC address that the login sent.
                        val displayModel = it
                        // The local name shadows the class field, which is why the post below has
                        // to use this@SignageRepository.
                        displayModel.macId = macId
                        val resource = Resource(true, data = displayModel)
                        // If the response body is null, nothing is posted and observers see no
                        // result for this call.
                        this@SignageRepository.displayModel.postValue(resource)
                    }
                },
                onError = { it, responseCode, errorCode, errorTitle, errorMessage ->
                    // AppConstants.defaultCounter is global: only the first failed login of the
                    // process is repeated once before its error is posted.
                    if (AppConstants.defaultCounter < 1) {
                        // Example: with the counter at 0, a failure raises it to 1 and starts a
                        // new login coroutine whose result lands on the same shared LiveData; a
                        // failure in that second attempt finds the counter at 1 and posts its
                        // error.
                        AppConstants.defaultCounter++
                        getLoginDetails(params, macId)
                        return@safeApiCall
                    }
                    val resource = buildErrorResponseModel<DisplayModel>(
                        it,
                        responseCode,
                        errorCode,
                        errorTitle,
                        errorMessage,
                    )
                    AppLogger.getInstance().debug(
                        tag,
                        "getLoginDetails: Login onError: resource: $resource",
                    )
                    displayModel.postValue(resource)
                })
        }
        return displayModel
    }

    /**
     * Uses the separate auth API instance and a new LiveData per call; a success with an empty
     * body posts nothing.
     */
    fun getAuthToken(csrfToken: String): MutableLiveData<Resource<AuthTokenModel>> {
        val authTokenModel = MutableLiveData<Resource<AuthTokenModel>>()
        job = scope.launch {
            val response = safeApiCall(
                apiCall = {
                    ApiService.getAuthInstance().requestToken(csrfToken)
                },
                onSuccess = { response ->
                    AppLogger.getInstance().debug(
                        tag,
                        "getAuthToken: onSuccess: Response: $response"
                    )
                    response?.body()?.let {
                        val token = it
                        val resource = Resource(true, data = token)
                        authTokenModel.postValue(resource)
                    }
                },
                onError = { it, responseCode, errorCode, errorTitle, errorMessage ->
                    val resource = buildErrorResponseModel<AuthTokenModel>(
                        it,
                        responseCode,
                        errorCode,
                        errorTitle,
                        errorMessage
                    )
                    AppLogger.getInstance().debug(
                        tag,
                        "getAuthToken: onError: resource: $resource",
                    )
                    authTokenModel.postValue(resource)
                })
        }
        return authTokenModel
    }

    /**
     * Applies the same body-status mapping as login (-1/403 request failed, 406 checksum failed,
     * anything else success), but has no retry and posts to a new LiveData per call.
     */
    fun getDisplayInfo(csrfToken: String): MutableLiveData<Resource<DisplayInfoModel>> {
        val displayInfo = MutableLiveData<Resource<DisplayInfoModel>>()
        job = scope.launch {
            val response = safeApiCall(
                apiCall = {
                    ApiService.getInstance().getMyInfo(csrfToken)
                },
                onSuccess = { response ->
                    AppLogger.getInstance().debug(
                        tag,
                        "getDisplayInfo: onSuccess: Response: $response"
                    )
                    response.body()?.let {
                        when (it.status?.toIntOrNull()) {
                            -1, 403 -> {
                                val resource = Resource<DisplayInfoModel>(
                                    false,
                                    it.status.toInt(),
                                    NCSignageApp.getInstance().resources.getString(R.string.request_failed)
                                )
                                displayInfo.postValue(resource)
                                return@safeApiCall
                            }

                            406 -> {
                                val resource = Resource<DisplayInfoModel>(
                                    false,
                                    it.status.toInt(),
                                    NCSignageApp.getInstance().resources.getString(R.string.checksum_failed_msg)
                                )
                                displayInfo.postValue(resource)
                                return@safeApiCall
                            }
                        }

                        AppLogger.getInstance().debug(tag, "getDisplayInfo: info = $it")
                        val resource = Resource(true, data = it)
                        displayInfo.postValue(resource)
                    }
                },
                onError = { it, responseCode, errorCode, errorTitle, errorMessage ->
                    displayInfo.postValue(
                        buildErrorResponseModel(
                            it,
                            responseCode,
                            errorCode,
                            errorTitle,
                            errorMessage
                        )
                    )
                })
        }
        return displayInfo
    }


    /**
     * Runs on the IO dispatcher; if DBHelper or its DAO comes back null, nothing is inserted and
     * the call returns null.
     */
    suspend fun insertAdsLog(adsLogEntity: AdsLogEntity) = withContext(Dispatchers.IO) {
        DBHelper.getInstance(NCSignageApp.getInstance().applicationContext)?.adsLogDao()
            ?.insertLog(adsLogEntity)
    }

    /**
     * Returns null, not an empty list, when the database or DAO is unavailable; callers treat null
     * and empty alike as nothing to send.
     */
    suspend fun getAdLogs(limit: Int): List<AdsLogEntity>? {
        return withContext(Dispatchers.IO) {
            DBHelper.getInstance(NCSignageApp.getInstance().applicationContext)?.adsLogDao()
                ?.getLogs(limit)
        }
    }

    suspend fun deleteAllAdsLogs() {
        withContext(Dispatchers.IO) {
            DBHelper.getInstance(NCSignageApp.getInstance().applicationContext)?.adsLogDao()
                ?.deleteAllAdsLogs()
        }
    }

    /**
     * Each run sends one batch of ad logs. A successful post deletes that batch and calls this
     * method again, which launches a new coroutine. The loop stops when the network, cookie, token
     * or cancellation checks fail, when the read is empty, or when a post fails. For example, with
     * 120 stored rows and a limit of 50, posts of 50, 50 and 20 go out, and the fourth read is
     * empty.
     */
    fun sendAdLogsToServer() {
        AppLogger.getInstance().debug(tag, "sendAdLogsToServer: called")

        job = scope.launch {
            if (!NetworkInfoUtil.isNetworkConnected(NCSignageApp.getInstance().applicationContext)
                || !NetworkInfoUtil.isInternetReachable()
            ) {
                AppLogger.getInstance().debug(
                    tag,
                    NCSignageApp.getInstance().resources.getString(R.string.no_internet_message)
                )
                return@launch
            }

            // An empty cookie list means no server session exists yet, so the upload is skipped
            // and the rows stay in the database.
            if (AppUtils.getCookieList().size == 0) {
                AppLogger.getInstance().debug(
                    tag,
                    "sendAdLogsToServer: SendAdLogs Api ${NCSignageApp.getInstance().resources.getString(R.string.empty_cookie_msg)}",
                )
                return@launch
            }

            if (!isActive) {
                return@launch
            }

            //get logs from DB
            val adsLogs = getAdLogs(AppConstants.maxItems) ?: return@launch
            if (adsLogs.isEmpty()) {
                return@launch
            }
            // Stops when the preference or its token is null, so the `!!` below only runs after
            // the token has been seen non-null.
            NCSignageApp.getInstance().displayPreference?.csrfToken ?: return@launch

            val headers = HashMap<String, String>()
            headers["Content-Type"] = "application/json"
            headers["X-Csrf-Token"] = NCSignageApp.getInstance().displayPreference.csrfToken!!
            //create JSONObject here
            val rootObject = JSONObject()
            // Only fields marked with Gson's @Expose are serialized, so other entity fields stay
            // out of the payload.
            val element: JsonElement = GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create()
                .toJsonTree(adsLogs)
            // The Gson tree is turned into text and parsed again as an org.json JSONArray, because
            // the root object is an org.json JSONObject.
            rootObject.put("JioAdsLog", JSONArray(element.asJsonArray.toString()))
            // If displayId is null, org.json's put with a null value removes the key, so
            // display_id is left out of the body instead of being sent as null.
            rootObject.put("display_id", NCSignageApp.getInstance().displayPreference.displayId?.toInt())

            val jsonObjectString = rootObject.toString()
            AppLogger.getInstance().debug(
                tag,
                "sendAdLogsToServer: jsonObjectString = $jsonObjectString"

            )

            val payLoad = jsonObjectString.toRequestBody("application/json".toMediaTypeOrNull())

            // onSuccess runs inside safeApiCall's IO context and try block; an exception thrown
            // while deleting the rows is caught there and goes to the empty onError.
            safeApiCall(
                apiCall = {
                    ApiService.getInstance().postLogDetails(headers, payLoad)
                },
                onSuccess = { response ->
                    AppLogger.getInstance().debug(
                        tag,
                        "sendAdLogsToServer: onSuccess: Response: $response"
                    )
                    // The sent batch is deleted before the next one is sent, so no row goes twice.
                    DBHelper.getInstance(NCSignageApp.getInstance().applicationContext)?.adsLogDao()
                        ?.deleteLogs(adsLogs)
                    sendAdLogsToServer()
                },
                onError = { it, responseCode, errorCode, errorTitle, errorMessage ->
                }
            )

        }
    }

    /**
     * Stores one row of this second log kind through its own DAO on the IO dispatcher; it returns
     * null when the database is unavailable.
     */
    suspend fun insertSaavnsLog(adsLogEntity: JioSaavnLogEntity) = withContext(Dispatchers.IO) {
        DBHelper.getInstance(NCSignageApp.getInstance().applicationContext)
            ?.saavnLogDao()?.inserSaavntLog(adsLogEntity)
    }

    /**
     * Reads at most limit rows of this log kind; the result is null when DBHelper or the DAO is
     * missing.
     */
    suspend fun getSaavnLogs(limit: Int): List<JioSaavnLogEntity>? {
        return withContext(Dispatchers.IO) {
            DBHelper.getInstance(NCSignageApp.getInstance().applicationContext)
                ?.saavnLogDao()?.getSaavnLogs(limit)
        }
    }

    suspend fun deleteAllSaavnLogs() {
        withContext(Dispatchers.IO) {
            DBHelper.getInstance(NCSignageApp.getInstance().applicationContext)
                ?.saavnLogDao()?.deleteAllSaavnLogs()
        }
    }

    /**
     * Follows the same batch-send-delete-repeat loop as sendAdLogsToServer, with its own DAO, its
     * own array key in the body and the postMusicLogDetails endpoint.
     */
    fun sendSaavnLogsToServer() {
        AppLogger.getInstance().debug(tag, "sendSaavnLogsToServer: called")

        job = scope.launch {
            if (!NetworkInfoUtil.isNetworkConnected(NCSignageApp.getInstance().applicationContext)
                || !NetworkInfoUtil.isInternetReachable()
            ) {
                AppLogger.getInstance().debug(
                    tag,
                    NCSignageApp.getInstance().resources.getString(R.string.no_internet_message)
                )
                return@launch
            }

            if (AppUtils.getCookieList().size == 0) {
                AppLogger.getInstance().debug(
                    tag,
                    "sendSaavnLogsToServer: SendSaavnLogs Api ${NCSignageApp.getInstance().resources.getString(R.string.empty_cookie_msg)}",
                )
                return@launch
            }

            if (!isActive) {
                return@launch
            }

            //get logs from DB
            val adsLogs = getSaavnLogs(AppConstants.maxItems) ?: return@launch
            if (adsLogs.isEmpty()) {
                return@launch
            }
            NCSignageApp.getInstance().displayPreference?.csrfToken ?: return@launch

            val headers = HashMap<String, String>()
            headers["Content-Type"] = "application/json"
            headers["X-Csrf-Token"] = NCSignageApp.getInstance().displayPreference.csrfToken!!
            //create JSONObject here
            val rootObject = JSONObject()
            val element: JsonElement = GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create()
                .toJsonTree(adsLogs)
            // The body is built the same way as the ad batch; only the key of the array differs.
            rootObject.put("JioSaavnsLog", JSONArray(element.asJsonArray.toString()))
            rootObject.put("display_id", NCSignageApp.getInstance().displayPreference.displayId?.toInt())

            val jsonObjectString = rootObject.toString()
            AppLogger.getInstance().debug(
                tag,
                "sendSaavnLogsToServer: jsonObjectString = $jsonObjectString"

            )

            val payLoad = jsonObjectString.toRequestBody("application/json".toMediaTypeOrNull())

            safeApiCall(
                apiCall = {
                    ApiService.getInstance().postMusicLogDetails(headers, payLoad)
                },
                onSuccess = { response ->
                    AppLogger.getInstance().debug(
                        tag,
                        "sendSaavnLogsToServer: onSuccess: Response: $response"
                    )
                    DBHelper.getInstance(NCSignageApp.getInstance().applicationContext)?.saavnLogDao()
                        ?.deleteSaavnLogs(adsLogs)
                    sendSaavnLogsToServer()
                },
                onError = { it, responseCode, errorCode, errorTitle, errorMessage ->
                }
            )

        }
    }


    /**
     * Does not check the network or cookies first; a missing token falls back to an empty header
     * value, and a success with an empty body posts nothing.
     */
    fun sendRealTimeScreen(
        base64ImageString: String,
        requesterId: String
    ): MutableLiveData<Resource<Any>> {
        val updateModel = MutableLiveData<Resource<Any>>()
        job = scope.launch {

            val jsonObject = JSONObject()
            jsonObject.put("base64_screenshot", base64ImageString)
            jsonObject.put("display_screen_id", requesterId)
            AppLogger.getInstance().debug(
                tag,
                "sendRealTimeScreen: jsonObject = $jsonObject"
            )
            val payLoad = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
            val headers = HashMap<String, String>()
            headers["Content-Type"] = "application/json"
            // Headers are built inside the coroutine, so they hold the token stored at the moment
            // it runs, not when the method was called.
            headers["X-Csrf-Token"] = NCSignageApp.getInstance().displayPreference?.csrfToken ?: ""

            val response = safeApiCall(
                apiCall = {
                    ApiService.getInstance().postScreenCaptureResponse(headers, payLoad)
                },
                onSuccess = { response ->
                    AppLogger.getInstance().debug(
                        tag,
                        "sendRealTimeScreen: onSuccess: Response: $response"
                    )
                    response.body()?.let {
                        val resource = Resource<Any>(true, data = it)
                        updateModel.postValue(resource)
                    }

                },
                onError = { it, responseCode, errorCode, errorTitle, errorMessage ->
                    val resource = buildErrorResponseModel<Any>(
                        it,
                        responseCode,
                        errorCode,
                        errorTitle,
                        errorMessage
                    )
                    updateModel.postValue(resource)
                })
        }
        return updateModel
    }

    /**
     * Runs in the caller's coroutine, not the class scope. A null token makes the `!!` inside
     * apiCall throw, but safeApiCall catches it as an unknown error, so the call only logs
     * "default error" instead of failing.
     */
    suspend fun getContentHashAndStoreLocally() {
        withContext(Dispatchers.IO) {
            safeApiCall(
                apiCall = {
                    ApiService.getInstance().getContentHashSecurity(NCSignageApp.getInstance().displayPreference.csrfToken!!)
                },
                onSuccess = { response ->
                    AppLogger.getInstance().debug(
                        tag,
                        "getContentHashAndStoreLocally: onSuccess: Response: $response"
                    )
                    response.body()?.let {
                        // The hash from the body is handed to AppLogger.logHash together with this
                        // class's name; an empty body passes nothing on.
                        AppLogger.getInstance().logHash(this@SignageRepository.javaClass.name, it.contentHash)
                    }
                },
                onError = { _, _, _, _, _ ->
                    AppLogger.getInstance().debug(
                        TAG,
                        "getContentHashAndStoreLocally: default error"
                    )
                })
        }
    }

    /**
     * The token is read from the caller's header map under "X-Csrf-Token". If that key is missing,
     * the `!!` throws inside apiCall, and safeApiCall posts an UNKNOWN_ERROR resource carrying the
     * connection-error strings.
     */
    fun getContentHash(headerMap: Map<String, String>): MutableLiveData<Resource<ContentHashModel>> {
        val hashModel = MutableLiveData<Resource<ContentHashModel>>()
        job = scope.launch {
            val response = safeApiCall(
                apiCall = {
                    ApiService.getInstance().getContentHashSecurity(headerMap["X-Csrf-Token"]!!)
                },
                onSuccess = { response ->
                    AppLogger.getInstance().debug(
                        tag,
                        "getContentHash: onSuccess: Response: $response"
                    )
                    response.body()?.let {
                        val displayModel = it
                        val resource = Resource(true, data = displayModel)
                        hashModel.postValue(resource)
                    }
                },
                onError = { it, responseCode, errorCode, errorTitle, errorMessage ->
                    hashModel.postValue(
                        buildErrorResponseModel(
                            it,
                            responseCode,
                            errorCode,
                            errorTitle,
                            errorMessage
                        )
                    )
                })
        }
        return hashModel
    }

    /**
     * Launches in its own IO scope, which is not stored in job. The fixed APK path is turned into
     * a full URL by the session. The download only starts when the network, cookies, display
     * preference and token are all present. Nothing is returned to the caller.
     */
    fun downloadAPK(context: Context, destinationFile: File) {
        AppLogger.getInstance().debug(
            tag,
            "downloadAPK: called"
        )

        CoroutineScope(Dispatchers.IO).launch {
            if (!NetworkInfoUtil.isNetworkConnected(NCSignageApp.getInstance().applicationContext)
                || !NetworkInfoUtil.isInternetReachable()
            ) {
                AppLogger.getInstance().debug(
                    tag,
                    NCSignageApp.getInstance().resources.getString(R.string.empty_cookie_msg)
                )
                return@launch
            }

            if (AppUtils.getCookieList().size == 0) {
                AppLogger.getInstance().debug(
                    tag,
                    "downloadAPK: DownloadAPK upload Api ${NCSignageApp.getInstance().resources.getString(R.string.empty_cookie_msg)}",
                )
                return@launch
            }

            val displayPreference = NCSignageApp.getInstance().displayPreference ?: return@launch
            val csrfToken = displayPreference.csrfToken ?: return@launch


            safeApiCall(
                apiCall = {
                    ApiService.getInstance().downloadFile(NCSignageApp.getInstance().session.getUrlFromPath("/signageapp/android_js/JS_Android.apk"))
                },
                onSuccess = { response ->
                    NetworkUtil.saveFile(response.body(), destinationFile)
                    AppLogger.getInstance().debug(tag, "downloadAPK: New APK download is successful = ${response.isSuccessful}")
                    NetworkUtil.installApk(context, destinationFile)
                },
                onError = { it, responseCode, errorCode, errorTitle, errorMessage ->
                    AppLogger.getInstance().debug(
                        tag,
                        "downloadAPK: Error response code= $responseCode, error_title= $errorTitle, error_message= $errorMessage"
                    )
                })
        }
    }

    /**
     * Logs the identifying fields of the row before inserting it on the IO dispatcher.
     */
    suspend fun insertContentsLog(adsLogEntity: ContentsLogEntity) = withContext(Dispatchers.IO) {
        AppLogger.getInstance().debug(
            tag,
            "insertContentsLog: inserting " +
                    "the log -> ${adsLogEntity.row_id}, " +
                    "${adsLogEntity.content_id}, ${adsLogEntity.material_id}, " +
                    "${adsLogEntity.start_time}, ${adsLogEntity.end_time}, " +
                    "${adsLogEntity.hdmi_status} to DB",
        )
        DBHelper.getInstance(NCSignageApp.getInstance().applicationContext)?.contentsLogDao()
            ?.insertLog(adsLogEntity)
    }

    /**
     * The inferred return type is nullable, which is why sendContentLogsToServer exits on null.
     */
    suspend fun getContentLogs(limit: Int) = withContext(Dispatchers.IO) {
        DBHelper.getInstance(NCSignageApp.getInstance().applicationContext)?.contentsLogDao()
            ?.getLogs(limit)
    }

    suspend fun deleteAllContentLogs() {
        withContext(Dispatchers.IO) {
            DBHelper.getInstance(NCSignageApp.getInstance().applicationContext)?.contentsLogDao()
                ?.deleteAllLogs()
        }
    }

    /**
     * Follows the same batch loop as the other two senders, putting the rows under "data" and
     * posting them to postPlayedLogs; a failed post leaves them in the table.
     */
    fun sendContentLogsToServer() {
        job = scope.launch {
            if(!NetworkInfoUtil.isNetworkConnected(NCSignageApp.getInstance().applicationContext)
                || !NetworkInfoUtil.isInternetReachable()
            ) {
                AppLogger.getInstance().debug(tag,
                    NCSignageApp.getInstance().resources.getString(R.string.no_internet_message)
                )
                return@launch
            }

            if(AppUtils.getCookieList().size == 0) {
                AppLogger.getInstance().debug(
                    tag,
                    "sendContentLogsToServer: SendContentLogs Api ${NCSignageApp.getInstance().resources.getString(R.string.empty_cookie_msg)}",
                )
                return@launch
            }

            if (!isActive) {
                return@launch
            }

            //get logs from DB
            val contentsLogs = getContentLogs(AppConstants.maxItems) ?: return@launch
            if(contentsLogs.isEmpty()) {
                return@launch
            }
            NCSignageApp.getInstance().displayPreference?.csrfToken ?: return@launch

            val headers = HashMap<String, String>()
            headers["Content-Type"] = "application/json"
            headers["X-Csrf-Token"] = NCSignageApp.getInstance().displayPreference.csrfToken!!
            //create JSONObject here
            val rootObject = JSONObject()
            val element: JsonElement = GsonBuilder()
                .excludeFieldsWithoutExposeAnnotation()
                .create()
                .toJsonTree(contentsLogs)
            rootObject.put("data", JSONArray(element.asJsonArray.toString()))
            rootObject.put("display_id", NCSignageApp.getInstance().displayPreference.displayId?.toInt())

            val jsonObjectString = rootObject.toString()
            AppLogger.getInstance().debug(tag,
                "sendContentLogsToServer: jsonObjectString = $jsonObjectString"

            )

            val payLoad = jsonObjectString.toRequestBody("application/json".toMediaTypeOrNull())

            val response = safeApiCall(
                apiCall = {
                    ApiService.getInstance().postPlayedLogs(headers, payLoad)
                },
                onSuccess = { response ->
                    AppLogger.getInstance().debug(tag,
                        "sendContentLogsToServer: onSuccess: Response: $response"
                    )
                    DBHelper.getInstance(NCSignageApp.getInstance().applicationContext)?.contentsLogDao()
                        ?.deleteLogs(contentsLogs)
                    sendContentLogsToServer()
                },
                onError = { it, responseCode, errorCode, errorTitle, errorMessage ->
                })

        }
    }


    /**
     * Posts the saveFileToPath result after a successful download and false on any request error.
     * When the network, cookie or cancellation checks fail, nothing is posted at all.
     */
    fun downloadFallbackContent(
        fileUrl: String,
        destinationPath: String
    ): MutableLiveData<Boolean> {
        val info = MutableLiveData<Boolean>()

        job = scope.launch {
            if (!NetworkInfoUtil.isNetworkConnected(NCSignageApp.getInstance().applicationContext)
                || !NetworkInfoUtil.isInternetReachable()) {
                return@launch
            }

            if (AppUtils.getCookieList().size == 0) {
                AppLogger.getInstance().debug(
                    tag,
                    "downloadFallbackContent: DownloadFallbackContent Api ${NCSignageApp.getInstance().resources.getString(R.string.empty_cookie_msg)}",
                )
                return@launch
            }

            if (!isActive) {
                return@launch
            }
            safeApiCall(
                apiCall = {
                    ApiService.getInstance().downloadFile(fileUrl)
                },
                onSuccess = { response ->
                    AppLogger.getInstance().debug(tag, "downloadFallbackContent: info: ${response.body()}")
                    // The file is saved at the given path; the result is posted from this IO thread.
                    info.postValue(NetworkUtil.saveFileToPath(response.body(), destinationPath))
                },
                onError = { it1, responseCode, errorCode, errorTitle, errorMessage ->
                    info.postValue(false)
                }
            )
        }

        return info
    }

    /**
     * The file check and the launch run on the caller's thread. The try here covers only those
     * steps; code inside the coroutine runs later, so its exceptions never reach this catch.
     */
    fun uploadAppDebugLogFile(emailId: String, file: File) {
        try {
            if (file.exists()) {
                job = scope.launch {

                    if (!NetworkInfoUtil.isNetworkConnected(NCSignageApp.getInstance().applicationContext)
                        || !NetworkInfoUtil.isInternetReachable()
                    ) {
                        AppLogger.getInstance().debug(
                            tag,
                            NCSignageApp.getInstance().resources.getString(R.string.empty_cookie_msg)
                        )
                        return@launch
                    }

                    if (AppUtils.getCookieList().size == 0) {
                        AppLogger.getInstance().debug(
                            tag,
                            "UploadAppDebugLogFile: Api ${NCSignageApp.getInstance().resources.getString(R.string.empty_cookie_msg)}",
                        )
                        return@launch
                    }

                    if (!isActive) {
                        return@launch
                    }
                    val displayPreference =
                        NCSignageApp.getInstance().displayPreference ?: return@launch
                    // The upload goes ahead only when both the preference and its token exist; the
                    // header then reads the token again from the app instance.
                    val csrfToken = displayPreference.csrfToken ?: return@launch

                    val headers: MutableMap<String, String> = java.util.HashMap()
                    headers["X-Csrf-Token"] = NCSignageApp.getInstance().displayPreference.csrfToken!!
                    // only header names are logged, the token value stays out of the log
                    AppLogger.getInstance().debug(
                        tag,
                        "uploadAppDebugLogFile: headers = ${headers.keys}"
                    )

                    // The file is sent as the text/plain body of the multipart part named
                    // "upload", carrying the file's own name.
                    val requestBody = RequestBody.create("text/plain".toMediaTypeOrNull(), file)
                    // The display id and the email are sent as separate multipart form fields next
                    // to the file part.
                    val userId = RequestBody.create(
                        "multipart/form-data".toMediaTypeOrNull(),
                        NCSignageApp.getInstance().displayPreference.displayId!!
                    )
                    val emailID =
                        RequestBody.create("multipart/form-data".toMediaTypeOrNull(), emailId)
                    val server_file =
                        MultipartBody.Part.createFormData("upload", file.name, requestBody)

                    // Uses the upload API instance; both outcomes are only logged, and the caller
                    // gets no result.
                    val response = safeApiCall(
                        apiCall = {
                            ApiService.getUploadInstance().uploadDebugLog(
                                headers,
                                userId,
                                emailID,
                                server_file
                            )
                        },
                        onSuccess = { response ->
                            AppLogger.getInstance().debug(
                                tag,
                                "uploadAppDebugLogFile: onSuccess: Response: ${response.body()} for url = /v1/upload_debugLog"
                            )
                        },
                        onError = { it, responseCode, errorCode, errorTitle, errorMessage ->
                            AppLogger.getInstance().debug(
                                tag,
                                "uploadAppDebugLogFile: OnError: Response responseCode: $responseCode, " +
                                        "errorCode: $errorCode, errorTitle: $errorTitle, errorMessage: $errorMessage",
                            )
                        })
                }
            } else {
                AppLogger.getInstance().debug(
                    tag,
                    "uploadAppDebugLogFile: File does NOT exist",
                )
            }
        } catch (e: Exception) {
            Log.e(tag, "uploadAppDebugLogFile: e = ${e.message}")
            e.printStackTrace()
        }

    }

    /**
     * Handles all the network call and returns the response back to the caller
     * of API using callbacks
     */
    private suspend fun <T : Any> safeApiCall(
        apiCall: suspend () -> Response<T>,
        onSuccess: (Response<T>) -> Unit,
        onError: (Response<T>?, ApiClient.ResponseCode, Int, String, String) -> Unit,
    ) = withContext(Dispatchers.IO) {
        try {
            // apiCall runs inside the try, so exceptions from building its arguments, such as a
            // failing `!!`, are caught below like network errors.
            val response: Response<T> = apiCall.invoke()
            // An answer with an error status goes to onError with the status and messages of
            // its body, as the top-level safeApiCall reads them.
            if (!response.isSuccessful) {
                return@withContext com.galsavik.digitalsignageTv.mvvm.data.safeApiCall({ response }, this@SignageRepository, onSuccess, onError)
            }
            // Called only for successful HTTP responses. Because it is inside the try, an
            // exception thrown by a success callback is also routed to onError; for login, that
            // can trigger the retry.
            onSuccess.invoke(response)

        } catch (throwable: Throwable) {
            // Exception paths have no Response, so onError gets null for it.
            val responseModel: Response<T>? = null
            AppLogger.getInstance().error(tag,
                "getAppDebugLogFile: params api erro Throwable: " + throwable.localizedMessage
            )

            // Maps the exception to the error arguments. An IOException, such as a failed
            // connection or timeout, gives NETWORK_ERROR with -1 and the server-down strings. An
            // HttpException gives BAD_RESPONSE with its HTTP code. Anything else, including
            // NullPointerException, gives UNKNOWN_ERROR with -1.
            when (throwable) {
                is IOException -> {
                    onError(responseModel,
                        ApiClient.ResponseCode.NETWORK_ERROR,
                        -1,
                        NCSignageApp.getInstance().resources.getString(R.string.server_down),
                        NCSignageApp.getInstance().resources.getString(R.string.server_down_msg)
                    )
                }
                is HttpException -> {
                    val backendMessage = throwable.message
                    // The title is ApiError's name for the code with underscores turned into
                    // spaces, so a name such as A_B becomes "A B"; a null exception message
                    // becomes an empty string.
                    onError(responseModel,
                        ApiClient.ResponseCode.BAD_RESPONSE,
                        throwable.code(),
                        ApiError.getErrorName(throwable.code())
                            .replace("_".toRegex(), " "),
                        backendMessage ?: ""
                    )
                }
                else -> {
                    onError(responseModel,
                        ApiClient.ResponseCode.UNKNOWN_ERROR,
                        -1,
                        NCSignageApp.getInstance().resources.getString(R.string.connection_error),
                        NCSignageApp.getInstance().resources.getString(R.string.connection_error_message)
                    )
                }
            }
        }
    }

    /**
     * Puts the error arguments into a failed Resource with null data, in the order success flag,
     * response code, title, message, error code; the response itself is only logged.
     */
    private fun <T> buildErrorResponseModel(
        response: Response<*>?,
        responseCode: ApiClient.ResponseCode,
        errorCode: Int,
        errorTitle: String,
        errorMessage: String,
    ): Resource<T> {
        AppLogger.getInstance().debug(tag, "buildErrorResponseModel: response = $response")
        return Resource(false, responseCode, errorTitle, errorMessage, errorCode, null)
    }

    companion object {
        /**
         * Used only by the error log in getContentHashAndStoreLocally; all other logs use the tag
         * field.
         */
        private const val TAG = "SignageRepository"
    }
}
