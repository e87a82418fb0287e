/*
 * Adds the app's stored cookies to every outgoing request as one Cookie header and then passes the
 * request down the chain.
 */
package app.network;

import android.text.TextUtils;

import java.io.IOException;

import app.drarenex.AppUtils;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Interceptor;

import kotlin.jvm.internal.Intrinsics;

public final class CookieAttachInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        Request.Builder builder = chain.request().newBuilder();
        // Cookies are joined with semicolons, so a list of "a=1" and "b=2" becomes "a=1;b=2".
        String join = TextUtils.join(";", AppUtils.getCookieList());
        Intrinsics.checkNotNullExpressionValue(join, "join(\";\", Utils.getCookieList())");
        // addHeader appends rather than replaces, so a Cookie header already on the request stays
        // alongside this one; the header is added even when the list is empty.
        builder.addHeader("Cookie", join);
        return chain.proceed(builder.build());
    }
}
