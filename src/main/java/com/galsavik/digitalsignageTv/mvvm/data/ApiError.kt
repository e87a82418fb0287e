package com.galsavik.digitalsignageTv.mvvm.data

/**
 * Names of the HTTP status codes, for the title of a failed request.
 */
object ApiError {
    private val names = mapOf(
        400 to "BAD_REQUEST", 401 to "UNAUTHORIZED", 403 to "FORBIDDEN", 404 to "NOT_FOUND",
        405 to "METHOD_NOT_ALLOWED", 408 to "REQUEST_TIMEOUT", 409 to "CONFLICT", 410 to "GONE",
        422 to "UNPROCESSABLE_ENTITY", 429 to "TOO_MANY_REQUESTS", 500 to "INTERNAL_SERVER_ERROR",
        502 to "BAD_GATEWAY", 503 to "SERVICE_UNAVAILABLE", 504 to "GATEWAY_TIMEOUT"
    )

    fun getErrorName(code: Int): String = names[code] ?: "HTTP_ERROR_$code"
}
