/*
 * Forwards each request unchanged down the OkHttp chain.
 */
package app.network;

import java.io.IOException;

import okhttp3.Response;
import okhttp3.Interceptor;

import kotlin.jvm.internal.Intrinsics;

public final class PassThroughInterceptor implements Interceptor {
    @Override
    public final Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        // Rebuilding from newBuilder() produces a request with the same URL, headers and body.
        return chain.proceed(chain.request().newBuilder().build());
    }
}
