/*
 * Fetches one content template's template.json; for name "x" the path is
 * /javascripts/ds/content_templates/x/template.json, resolved against the session base.
 */
package viewer.download

import app.network.ApiService
import com.galsavik.digitalsignageTv.NCSignageApp
import okhttp3.ResponseBody
import retrofit2.Response

suspend fun SingleTemplateFetcher(name: String): Response<ResponseBody> =
    ApiService.getService().fetchUrl(
        NCSignageApp.getInstance().session.getAbsolutePath("/javascripts/ds/content_templates/$name/template.json")
    )
