/*
 * Calls getTemplates on the JS API service and returns its raw response.
 */
package viewer.download

import app.network.ApiService
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun TemplatesFetcher(): Response<ResponseBody> =
    ApiService.getJsApiService().getTemplates()
