/*
 * Fetches the file at the given route from the JS API service, unparsed.
 */
package viewer.download

import app.network.ApiService
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun ViewerFilesFetcher(route: String): Response<ResponseBody> =
    ApiService.getJsApiService().downloadFile(route)
