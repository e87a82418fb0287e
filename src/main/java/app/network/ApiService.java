package app.network;

import com.google.gson.JsonObject;
import com.galsavik.digitalsignageTv.AppLogger;
import com.galsavik.digitalsignageTv.NCSignageApp;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import app.display.model.AuthTokenModel;
import app.display.model.ContentHashModel;
import app.display.model.DisplayInfoModel;
import app.display.model.DisplayModel;
import app.drarenex.AppUtils;
import m4.a0_2;
import m4.d0_2;
import m4.f0_2;
import m4.z_2;

import n5.b0_2;
import n5.c0_2;

import p5.e_2;
import p5.i_2;
import p5.j_2;
import p5.l_2;
import p5.q_2;
import p5.w_2;
import p5.y_2;

import r3.d_2;

/**
 * Retrofit endpoints for the signage display; each call is a suspend-style method taking a
 * continuation and yielding the wrapped response.
 */
public interface ApiService {

    @p5.o_2("/v1/displays/token")
    @e_2
    Object requestToken(
            @p5.c_2("authenticity_token") String authToken,
            d_2<? super b0_2<AuthTokenModel>> continuation
    );

    /**
     * Full URL is passed per call, overriding the base URL.
     */
    @p5.f_2
    Object fetchUrl(@y_2 String url, d_2<? super b0_2<f0_2>> continuation);

    @p5.o_2("/v1/displays/sign_in")
    @e_2
    Object signIn(
            @p5.d_2 Map<String, String> data,
            d_2<? super b0_2<DisplayModel>> continuation
    );

    @p5.o_2("/v1/upload_debugLog")
    @l_2
    Object uploadDebugLog(
            @j_2 Map<String, String> data,
            @q_2("display_id") d0_2 displayId,
            @q_2("emailid") d0_2 emailId,
            @q_2 z_2.c_2 logFile,
            d_2<? super b0_2<f0_2>> continuation
    );

    @p5.o_2("/v1/played_logs_post")
    Object postPlayedLogs(
            @j_2 Map<String, String> headers,
            @p5.a_2 d0_2 body,
            d_2<? super b0_2<JsonObject>> continuation
    );

    @p5.o_2("/v1/jiosaavn_log_details")
    Object postMusicLogDetails(
            @j_2 Map<String, String> headers,
            @p5.a_2 d0_2 body,
            d_2<? super b0_2<JsonObject>> continuation
    );

    @p5.o_2("/v1/displays/my_info")
    Object getMyInfo(
            @i_2("X-Csrf-Token") String cookie,
            d_2<? super b0_2<DisplayInfoModel>> continuation
    );

    @p5.o_2("/v1/content_hash_security")
    Object getContentHashSecurity(
            @i_2("X-Csrf-Token") String cookie,
            d_2<? super b0_2<ContentHashModel>> continuation
    );

    @p5.f_2("/v1/templates.json")
    Object getTemplates(d_2<? super b0_2<f0_2>> continuation);

    @p5.f_2
    @w_2
    Object downloadFile(@y_2 String url,d_2<? super b0_2<f0_2>> continuation);

    @p5.o_2("/v1/log_details")
    Object postLogDetails(
            @j_2 Map<String, String> headers,
            @p5.a_2 d0_2 payload,
            d_2<? super b0_2<JsonObject>> continuation);

    @p5.o_2("/screen_capture_response")
    Object postScreenCaptureResponse(
            @j_2 Map<String, String> headers,
            @p5.a_2 d0_2 body,
            d_2<? super b0_2<f0_2>> continuation
    );

    public static final ApiClientProvider provider = ApiClientProvider.INSTANCE;

    /**
     * Builds and caches one Retrofit instance per client flavour: normal, no-logs, non-secured and
     * login.
     */
    static final class ApiClientProvider {
        private static c0_2 retrofit;
        private static c0_2 noLogsRetrofit;
        private static c0_2 nonSecuredRetrofit;
        private static c0_2 loginRetrofit;
        private static String baseUrl;
        private static X509TrustManager trustManager;

        static final ApiClientProvider INSTANCE = new ApiClientProvider();
        private static String TAG = INSTANCE.getClass().getName();

        private ApiClientProvider() {
        }

        /**
         * The client is rebuilt on every call but only used the first time; later calls reuse the
         * cached Retrofit, so a changed base URL or network state takes effect only after reset().
         */
        public final ApiService getApi() {
            trustManager = new TrustAllManager();
            a5.a_2 loggingInterceptor = new a5.a_2(null, 1, null);

            baseUrl = NCSignageApp.getInstance().getBaseUrl();
            loggingInterceptor.c(a5.a_2.a_3.BODY);
            a0_2.a_2 okHttpClientBuilder = new a0_2.a_2();
            // The custom SSL factory is set only when the network was available at build time;
            // otherwise the client keeps its default TLS setup.
            if (NCSignageApp.getInstance().isNetworkAvailable) {
                SSLSocketFactory sSLSocketFactory = AppUtils.createSslSocketFactory();
                z3.i_2.f(sSLSocketFactory, "getSSLFactory()");
                okHttpClientBuilder.L(sSLSocketFactory, trustManager);
            }
            okHttpClientBuilder.a(new PassThroughInterceptor()).a(loggingInterceptor).b();
            okHttpClientBuilder.I().add(new CookieAttachInterceptor());
            if (retrofit == null) {
                // Interceptor order: pass-through, then body logging, then cookie attachment as a
                // network interceptor.
                retrofit = new c0_2.b_2().b(baseUrl).f(okHttpClientBuilder.b()).a(o5.a_2.f()).d();
            }
            AppLogger.getInstance().debug(TAG,"APIHelper Base Url: " + NCSignageApp.getInstance().getBaseUrl());

            c0_2 instance = retrofit;
            z3.i_2.d(instance);
            Object create = instance.b(ApiService.class);
            z3.i_2.f(create, "mRetrofit!!.create(ApiHelper::class.java)");
            return (ApiService) create;
        }

        /**
         * Uses neither the custom SSL factory nor a trust manager; reset() does not clear this
         * cached instance.
         */
        public final ApiService getNonSecuredApi() {
            a5.a_2 loggingInterceptor = new a5.a_2(null, 1, null);

            baseUrl = NCSignageApp.getInstance().getBaseUrl();
            loggingInterceptor.c(a5.a_2.a_3.BODY);
            a0_2.a_2 okHttpClientBuilder = new a0_2.a_2();
            okHttpClientBuilder.a(new NonSecuredPassThroughInterceptor()).a(loggingInterceptor).b();
            okHttpClientBuilder.I().add(new CookieAttachInterceptor());
            if (nonSecuredRetrofit == null) {
                nonSecuredRetrofit = new c0_2.b_2().b(baseUrl).f(okHttpClientBuilder.b()).a(o5.a_2.f()).d();
            }

            c0_2 instance = nonSecuredRetrofit;
            z3.i_2.d(instance);
            Object create = instance.b(ApiService.class);
            z3.i_2.f(create, "mNonSecuredRetrofit!!.cr\u2026te(ApiHelper::class.java)");
            return (ApiService) create;
        }

        /**
         * Login client: 60 s connect, read and write timeouts, and it records Set-Cookie headers
         * instead of sending stored cookies.
         */
        public final ApiService getLoginApi() {
            trustManager = new LoginTrustAllManager();
            a5.a_2 loggingInterceptor = new a5.a_2(null, 1, null);

            baseUrl = NCSignageApp.getInstance().getBaseUrl();
            loggingInterceptor.c(a5.a_2.a_3.BODY);
            a0_2.a_2 okHttpClientBuilder = new a0_2.a_2();
            if (NCSignageApp.getInstance().isNetworkAvailable) {
                SSLSocketFactory sSLSocketFactory = AppUtils.createSslSocketFactory();
                z3.i_2.f(sSLSocketFactory, "getSSLFactory()");
                okHttpClientBuilder.L(sSLSocketFactory, trustManager);
            }
            okHttpClientBuilder.c(60, TimeUnit.SECONDS).K(60, TimeUnit.SECONDS).M(60, TimeUnit.SECONDS).a(new LoginPassThroughInterceptor()).a(loggingInterceptor).b();
            // Stores the session cookies returned by the login endpoints
            okHttpClientBuilder.I().add(new SetCookieInterceptor());

            if (loginRetrofit == null) {
                loginRetrofit = new c0_2.b_2().b(baseUrl).f(okHttpClientBuilder.b()).a(o5.a_2.f()).d();
            }

            c0_2 instance = loginRetrofit;
            z3.i_2.d(instance);
            Object create = instance.b(ApiService.class);
            z3.i_2.f(create, "mLoginRetrofit!!.create(ApiHelper::class.java)");
            return (ApiService) create;
        }

        /**
         * Like getApi() but without the body-logging interceptor; reset() does not clear this
         * cached instance.
         */
        public final ApiService getNoLogsApi() {
            trustManager = new NoLogsTrustAllManager();
            baseUrl = NCSignageApp.getInstance().getBaseUrl();

            a0_2.a_2 builder = new a0_2.a_2();

            if (NCSignageApp.getInstance().isNetworkAvailable) {
                SSLSocketFactory sslSocketFactory = AppUtils.createSslSocketFactory();
                z3.i_2.f(sslSocketFactory, "getSSLFactory()");
                builder.L(sslSocketFactory, trustManager);
            }

            builder.a(new NoLogsPassThroughInterceptor())
                    .b();

            builder.I().add(new CookieAttachInterceptor());

            if (noLogsRetrofit == null) {
                noLogsRetrofit = new c0_2.b_2()
                        .b(baseUrl)
                        .f(builder.b())
                        .a(o5.a_2.f())
                        .d();
            }

            AppLogger.getInstance().debug(TAG, "APIHelper Base Url: " + NCSignageApp.getInstance().getBaseUrl());

            return noLogsRetrofit.b(ApiService.class);
        }



        /**
         * Clears the default and login clients so the next call picks up the current base URL; the
         * no-logs and non-secured clients stay cached.
         */
        public final void reset() {
            retrofit = null;
            loginRetrofit = null;
            baseUrl = null;
        }
    }

}
