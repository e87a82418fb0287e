/*
 * Runs one suspending Retrofit call and turns its outcome into callbacks: a successful response
 * goes to onSuccess, while an error response or any thrown exception becomes a response code,
 * numeric code, message title and user message passed to onError. Error bodies are parsed as JSON,
 * and exceptions are mapped by type to strings from the app's resources.
 */
package com.galsavik.digitalsignageTv.mvvm.data

import app.signage.sync.ApiClient
import com.galsavik.digitalsignageTv.AppLogger
import com.galsavik.digitalsignageTv.NCSignageApp
import com.galsavik.digitalsignageTv.R
import org.json.JSONObject
import retrofit2.HttpException
import retrofit2.Response
import java.io.IOException
import javax.net.ssl.SSLHandshakeException

suspend fun <T> safeApiCall(block: suspend () -> Response<T>,repository: SignageRepository, onSuccess: (Response<T>) -> Unit, onError: (Response<T>?,ApiClient.ResponseCode, Int, String, String) -> Unit) {
    // These are the defaults used when nothing more specific is found: ERROR, code -1 and empty
    // messages.
    var apiResponse: Response<T>?= null
    var responseCode = ApiClient.ResponseCode.ERROR
    var errorCode = -1
    var errorMessage = ""
    var userMessage = ""
    try {
        apiResponse = block.invoke()
        AppLogger.getInstance().debug(repository.tag, "api response is: $apiResponse")
        // Anything thrown by onSuccess is caught below and also reported through onError.
        if (apiResponse.isSuccessful) {
            onSuccess(apiResponse)
        } else {
            AppLogger.getInstance().debug(repository.tag, "Sorry, we are facing technical difficulties. Please try after sometime.")
            // A missing error body throws here and ends in the generic branch of the catch.
            val errorResponse = apiResponse.errorBody()!!.string()
            AppLogger.getInstance().debug(repository.tag, "safeApiCall: error response = $errorResponse")

            // The body must be a JSON object with string fields status, message and user_message;
            // a missing field, or a number in place of a string, throws and lands in the catch.
            val jsonObject = JSONObject(errorResponse)

            val status = jsonObject["status"] as String
            errorMessage = jsonObject["message"] as String
            userMessage = jsonObject["user_message"] as String

            AppLogger.getInstance().debug(repository.tag, "safeApiCall: status = $status, messageTitle = $errorMessage, userMessage = $userMessage")
            // Only a type of client_update, in any letter case, changes the code to
            // REQUIRE_UPDATE; otherwise it stays ERROR.
            if (jsonObject.has("type") && jsonObject.getString("type").equals("client_update", true)) {
                responseCode = ApiClient.ResponseCode.REQUIRE_UPDATE
            }
            // A status of "503" gives errorCode 503; a non-numeric status throws, so onError is
            // then called from the catch with the defaults.
            errorCode = status.toInt()
            onError(apiResponse, responseCode, errorCode, errorMessage, userMessage)
        }
    } catch (throwable: Throwable) {
        AppLogger.getInstance().error(repository.tag, "safeApiCall: throwable.printStackTrace() = ${throwable.printStackTrace()}")
        AppLogger.getInstance().error(repository.tag, "safeApiCall: throwable.message = ${throwable.message}")
        AppLogger.getInstance().error(repository.tag, "safeApiCall: Its an exception.Throwable is encountered.")

        // Every branch resets errorCode to -1 and errorMessage to empty, so a title parsed before
        // a later throw is dropped; only responseCode and the user message differ by type.
        when (throwable) {
            is IOException -> {
                AppLogger.getInstance().debug(repository.tag, "safeApiCall: throwable is IOException")
                responseCode = ApiClient.ResponseCode.NETWORK_ERROR
                errorCode = -1
                errorMessage = ""
                userMessage = NCSignageApp.getInstance().resources.getString(R.string.cannot_connect_to_network)
            }
            is HttpException -> {
                AppLogger.getInstance().debug(repository.tag, "safeApiCall: throwable is HttpException")
                responseCode = ApiClient.ResponseCode.ERROR
                errorCode = -1
                errorMessage = ""
                userMessage = NCSignageApp.getInstance().resources.getString(R.string.api_error_msg)
            }
            is SSLHandshakeException -> {
                AppLogger.getInstance().debug(repository.tag, "safeApiCall: throwable is SSLHandshakeException")
                responseCode = ApiClient.ResponseCode.SSL_ERROR
                errorCode = -1
                errorMessage = ""
                userMessage = NCSignageApp.getInstance().resources.getString(R.string.ssl_error_msg)
            }
            else -> {
                AppLogger.getInstance().debug(repository.tag, "safeApiCall: throwable is none of the above exception")
                responseCode = ApiClient.ResponseCode.ERROR
                errorCode = -1
                errorMessage = ""
                userMessage = NCSignageApp.getInstance().resources.getString(R.string.api_error_msg)
            }
        }
        // apiResponse is null if block threw, and it holds the error response if parsing that
        // response failed.
        onError(apiResponse, responseCode, errorCode, errorMessage, userMessage)
    }
}
