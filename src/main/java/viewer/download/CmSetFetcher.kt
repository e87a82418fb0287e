/*
 * Requests the delivery CM set JSON from the delivery service, with the path resolved against the
 * session's absolute base.
 */
package viewer.download

import app.network.ApiService
import com.galsavik.digitalsignageTv.NCSignageApp
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun CmSetFetcher(): Response<ResponseBody> =
    ApiService.getDeliveryService().fetchUrl(
        NCSignageApp.getInstance().session.getAbsolutePath("/v1/delivery_cm_set.json")
    )
