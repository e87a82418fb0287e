/*
 * Downloads the given route through the JS API service and returns the raw response.
 */
package viewer.download

import app.network.ApiService
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun IndexHtmlFetcher(route: String): Response<ResponseBody> =
    ApiService.getJsApiService().downloadFile(route)
