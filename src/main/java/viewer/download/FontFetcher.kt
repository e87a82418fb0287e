/*
 * Downloads the file at the given route through the delivery service.
 */
package viewer.download

import app.network.ApiService
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun FontFetcher(route: String): Response<ResponseBody> =
    ApiService.getDeliveryService().downloadFile(route)
