package resource

import app.signage.sync.ApiClient

/**
 * Result of a repository call as the screens observe it: success with its data, or failure with
 * the response code, the HTTP or body status code, and a title and message to show.
 */
class Resource<out T>(
    val isSuccess: Boolean,
    private val responseCode: ApiClient.ResponseCode? = null,
    val title: String = "",
    val message: String = "",
    private val statusCode: Int = -1,
    val data: T? = null
) {
    constructor(isSuccess: Boolean, statusCode: Int, message: String) :
            this(isSuccess, null, "", message, statusCode, null)

    fun getStatusCode(): Int = statusCode

    fun getResponseCode(): ApiClient.ResponseCode? = responseCode

    override fun toString(): String =
        "Resource(isSuccess=$isSuccess, responseCode=$responseCode, statusCode=$statusCode, title=$title, message=$message, data=$data)"
}
