/*
 * Passes each request on unchanged and, when the response carries Set-Cookie headers, stores their
 * raw values on the application instance.
 */
package app.network;

import com.galsavik.digitalsignageTv.NCSignageApp;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Response;
import okhttp3.Interceptor;

import kotlin.jvm.internal.Intrinsics;

public final class SetCookieInterceptor implements Interceptor {
    @Override
    public Response intercept(Interceptor.Chain chain) throws IOException {
        Intrinsics.checkNotNullParameter(chain, "chain");
        // The request is sent as it is; only the response is inspected.
        Response response = chain.proceed(chain.request());
        // Responses without Set-Cookie leave the previously stored list untouched.
        if (!response.headers("Set-Cookie").isEmpty()) {
            ArrayList<String> cookies = new ArrayList<>();
            for (String cookie : response.headers("Set-Cookie")) {
                cookies.add(cookie);
            }
            // The stored list is replaced, not merged: a stored "a=1" followed by a response
            // setting only "b=2" leaves just "b=2".
            NCSignageApp.getInstance().cookiesList = cookies;
        }
        return response;
    }
}
