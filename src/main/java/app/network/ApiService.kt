/*
 * Builds the signage display's Retrofit clients and declares its endpoints on them. Callers go
 * through the companion, which hands each request to ApiClientProvider. The provider keeps one
 * Retrofit per kind of client, each with its own application interceptor and cookie network
 * interceptor, and reuses it until reset. The base URL is read from NCSignageApp when a Retrofit
 * is first built, so changing it has no effect until reset clears the cached clients.
 */
package app.network

import app.display.model.AuthTokenModel
import app.display.model.ContentHashModel
import app.display.model.DisplayInfoModel
import app.display.model.DisplayModel
import app.drarenex.AppUtils
import com.galsavik.digitalsignageTv.AppLogger
import com.galsavik.digitalsignageTv.NCSignageApp
import com.google.gson.JsonObject
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.HeaderMap
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Streaming
import retrofit2.http.Url
import java.util.concurrent.TimeUnit
import javax.net.ssl.X509TrustManager

/**
 * Retrofit endpoints for the signage display; each call is a suspend function yielding the
 * wrapped response.
 */
interface ApiService {

    /**
     * Sent as a form-encoded body with a single authenticity_token field.
     */
    @POST("/v1/displays/token")
    @FormUrlEncoded
    suspend fun requestToken(
        @Field("authenticity_token") authToken: String
    ): Response<AuthTokenModel>

    @GET
    suspend fun fetchUrl(@Url url: String): Response<ResponseBody>

    /**
     * Each map entry becomes one form field, so the caller decides which sign-in fields go out.
     */
    @POST("/v1/displays/sign_in")
    @FormUrlEncoded
    suspend fun signIn(
        @FieldMap data: Map<String, String>
    ): Response<DisplayModel>

    /**
     * The display id and email go as plain parts beside the file part, and the header map is added
     * to this request only.
     */
    @POST("/v1/upload_debugLog")
    @Multipart
    suspend fun uploadDebugLog(
        @HeaderMap data: Map<String, String>,
        @Part("display_id") displayId: RequestBody,
        @Part("emailid") emailId: RequestBody,
        @Part logFile: MultipartBody.Part
    ): Response<ResponseBody>

    @POST("/v1/played_logs_post")
    suspend fun postPlayedLogs(
        @HeaderMap headers: Map<String, String>,
        @Body body: RequestBody
    ): Response<JsonObject>

    @POST("/v1/jiosaavn_log_details")
    suspend fun postMusicLogDetails(
        @HeaderMap headers: Map<String, String>,
        @Body body: RequestBody
    ): Response<JsonObject>

    /**
     * The token is sent in the X-Csrf-Token header, whatever the parameter is called.
     */
    @POST("/v1/displays/my_info")
    suspend fun getMyInfo(
        @Header("X-Csrf-Token") cookie: String
    ): Response<DisplayInfoModel>

    @POST("/v1/content_hash_security")
    suspend fun getContentHashSecurity(
        @Header("X-Csrf-Token") cookie: String
    ): Response<ContentHashModel>

    @GET("/v1/templates.json")
    suspend fun getTemplates(): Response<ResponseBody>

    @GET
    @Streaming
    suspend fun downloadFile(@Url url: String): Response<ResponseBody>

    @POST("/v1/log_details")
    suspend fun postLogDetails(
        @HeaderMap headers: Map<String, String>,
        @Body payload: RequestBody
    ): Response<JsonObject>

    @POST("/screen_capture_response")
    suspend fun postScreenCaptureResponse(
        @HeaderMap headers: Map<String, String>,
        @Body body: RequestBody
    ): Response<ResponseBody>

    /**
     * Every accessor below delegates to ApiClientProvider, so they all share its cached clients.
     */
    companion object {
        @JvmField
        val provider = ApiClientProvider

        /** The client for the data calls, with the stored cookies attached. */
        fun getInstance(): ApiService = provider.getApi()

        /** The login client, which captures the session cookies. */
        fun getAuthInstance(): ApiService = provider.getLoginApi()

        // Same as getAuthInstance: it returns the login client with its longer timeouts.
        fun create(): ApiService = provider.getLoginApi()

        /** The client without body logging, for the log file upload. */
        fun getUploadInstance(): ApiService = provider.getNoLogsApi()

        fun resetClient() = provider.reset()
    }

    /**
     * Holds the cached Retrofit instances. None of this state is synchronized, so two threads
     * building a client for the first time at once can each build one.
     */
    object ApiClientProvider {
        private var retrofit: Retrofit? = null
        private var noLogsRetrofit: Retrofit? = null
        private var nonSecuredRetrofit: Retrofit? = null
        private var loginRetrofit: Retrofit? = null
        private var baseUrl: String? = null
        private var trustManager: X509TrustManager? = null
        private val TAG = javaClass.name

        /**
         * A new OkHttpClient builder is set up on every call, but only the first call's client is
         * kept in retrofit until reset clears it.
         */
        fun getApi(): ApiService {
            trustManager = TrustAllManager()
            val loggingInterceptor = HttpLoggingInterceptor()

            baseUrl = NCSignageApp.getInstance().baseUrl
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            val okHttpClientBuilder = OkHttpClient.Builder()
            if (NCSignageApp.getInstance().isNetworkAvailable) {
                // The custom socket factory and trust manager are installed only while
                // NCSignageApp reports a network, otherwise OkHttp's defaults apply.
                okHttpClientBuilder.sslSocketFactory(AppUtils.createSslSocketFactory(), trustManager!!)
            }
            okHttpClientBuilder.addInterceptor(PassThroughInterceptor()).addInterceptor(loggingInterceptor).build()
            // As a network interceptor it runs after the application interceptors, on each request
            // that actually goes over the network.
            okHttpClientBuilder.networkInterceptors().add(CookieAttachInterceptor())
            if (retrofit == null) {
                retrofit = Retrofit.Builder().baseUrl(baseUrl!!).client(okHttpClientBuilder.build())
                    .addConverterFactory(GsonConverterFactory.create()).build()
            }
            AppLogger.getInstance().debug(TAG, "APIHelper Base Url: " + NCSignageApp.getInstance().baseUrl)
            return retrofit!!.create(ApiService::class.java)
        }

        /**
         * No socket factory is set here, so this client always uses OkHttp's default TLS setup.
         */
        fun getNonSecuredApi(): ApiService {
            val loggingInterceptor = HttpLoggingInterceptor()

            baseUrl = NCSignageApp.getInstance().baseUrl
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            val okHttpClientBuilder = OkHttpClient.Builder()
            okHttpClientBuilder.addInterceptor(NonSecuredPassThroughInterceptor()).addInterceptor(loggingInterceptor).build()
            okHttpClientBuilder.networkInterceptors().add(CookieAttachInterceptor())
            // reset does not clear nonSecuredRetrofit, so this client keeps the first base URL for
            // the rest of the process.
            if (nonSecuredRetrofit == null) {
                nonSecuredRetrofit = Retrofit.Builder().baseUrl(baseUrl!!).client(okHttpClientBuilder.build())
                    .addConverterFactory(GsonConverterFactory.create()).build()
            }
            return nonSecuredRetrofit!!.create(ApiService::class.java)
        }

        fun getLoginApi(): ApiService {
            trustManager = LoginTrustAllManager()
            val loggingInterceptor = HttpLoggingInterceptor()

            baseUrl = NCSignageApp.getInstance().baseUrl
            loggingInterceptor.level = HttpLoggingInterceptor.Level.BODY
            val okHttpClientBuilder = OkHttpClient.Builder()
            if (NCSignageApp.getInstance().isNetworkAvailable) {
                okHttpClientBuilder.sslSocketFactory(AppUtils.createSslSocketFactory(), trustManager!!)
            }
            // Only the login client gets 60-second connect, read and write timeouts; the others
            // use OkHttp's defaults.
            okHttpClientBuilder.connectTimeout(60, TimeUnit.SECONDS).readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS).addInterceptor(LoginPassThroughInterceptor())
                .addInterceptor(loggingInterceptor).build()
            // Stores the session cookies returned by the login endpoints
            okHttpClientBuilder.networkInterceptors().add(SetCookieInterceptor())

            if (loginRetrofit == null) {
                loginRetrofit = Retrofit.Builder().baseUrl(baseUrl!!).client(okHttpClientBuilder.build())
                    .addConverterFactory(GsonConverterFactory.create()).build()
            }
            return loginRetrofit!!.create(ApiService::class.java)
        }

        fun getNoLogsApi(): ApiService {
            // No logging interceptor is added, so uploaded log file bodies are not written to the
            // log.
            trustManager = NoLogsTrustAllManager()
            baseUrl = NCSignageApp.getInstance().baseUrl

            val builder = OkHttpClient.Builder()

            if (NCSignageApp.getInstance().isNetworkAvailable) {
                builder.sslSocketFactory(AppUtils.createSslSocketFactory(), trustManager!!)
            }

            builder.addInterceptor(NoLogsPassThroughInterceptor())
                .build()

            builder.networkInterceptors().add(CookieAttachInterceptor())

            // Like nonSecuredRetrofit, this client is not cleared by reset.
            if (noLogsRetrofit == null) {
                noLogsRetrofit = Retrofit.Builder()
                    .baseUrl(baseUrl!!)
                    .client(builder.build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }

            AppLogger.getInstance().debug(TAG, "APIHelper Base Url: " + NCSignageApp.getInstance().baseUrl)

            return noLogsRetrofit!!.create(ApiService::class.java)
        }

        /**
         * Clears only the data and login clients and the base URL. The next getApi or getLoginApi
         * call rebuilds them from NCSignageApp's current base URL.
         */
        fun reset() {
            retrofit = null
            loginRetrofit = null
            baseUrl = null
        }
    }
}
