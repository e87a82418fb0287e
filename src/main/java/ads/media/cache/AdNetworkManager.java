/*
 * Sends HTTP requests through one shared Volley queue and hands the trimmed response text and
 * headers, or an error status and data, to a NetworkTaskListener. Companion.getInstance builds the
 * shared manager on first use. sendRequest then wraps its arguments in a NetworkRequest, sets the
 * timeout and retry policy, and queues it. Volley parses the response on a worker thread, then
 * calls deliverResponse or the error listener, which lead to deliverSuccess or deliverError.
 */
package ads.media.cache;

import app.logging.Logger;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Pair;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.galsavik.jioads.network.NetworkTaskListener;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class AdNetworkManager {
    /**
     * Written by Companion.getInstance or setInstance and read without locking by getInstance;
     * setInstance(null) makes the next Companion.getInstance build a new manager.
     */
    @Nullable
    @SuppressLint({"StaticFieldLeak"})
    private static AdNetworkManager instance;
    @NotNull
    public static final AdNetworkManager.Companion Companion = new AdNetworkManager.Companion(null);
    @NotNull
    private final Context context;
    @Nullable
    private RequestQueue requestQueue;

    private AdNetworkManager(Context context) {
        this.context = context;
        this.requestQueue = this.getRequestQueue();
    }

    /**
     * The pair's first value is the trimmed body text and its second is the response header map;
     * with a null listener the result is dropped.
     */
    private static final void deliverSuccess(NetworkTaskListener listener, Pair<String, Map<String, String>> response) {
        if (listener != null) {
            listener.onSuccess(response.first, response.second);
        }
    }

    /**
     * When the server answered, this passes its HTTP status and raw body bytes. With no response,
     * as after a timeout or a ParseError from parseNetworkResponse, it passes 0 and the error
     * message.
     */
    private static final void deliverError(NetworkTaskListener listener, VolleyError error) {
        if (listener != null) {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null) {
                listener.onError(networkResponse.statusCode, networkResponse.data);
            } else {
                listener.onError(0, error.getMessage());
            }
        }
    }

    /**
     * Headers and body may be null; NetworkRequest then sends an empty header map and no body.
     * Example: timeOut 5 becomes 5000 ms.
     */
    public final void sendRequest(int method, @Nullable String url, @Nullable String body, @Nullable Map<String, String> headers, @Nullable Integer timeOut, @Nullable NetworkTaskListener listener) {
        Request<Pair<String, Map<String, String>>> request = new NetworkRequest(method, url, headers, body,
                response -> deliverSuccess(listener, response), error -> deliverError(listener, error));
        // Timeout is given in seconds; missing or zero falls back to 20 seconds
        Integer timeOutMs = timeOut == null || timeOut.intValue() != 0
                ? Integer.valueOf(timeOut != null ? timeOut.intValue() * 1000 : 20000) : Integer.valueOf(20000);
        // Volley's retry policy here allows one retry, with a backoff multiplier of 1.0.
        request.setRetryPolicy(new DefaultRetryPolicy(timeOutMs.intValue(), 1, 1.0F));
        this.addToRequestQueue(request);
    }

    @Nullable
    public final RequestQueue getRequestQueue() {
        // The queue is built from the application context, not the one passed in, so it does not
        // hold on to a caller's Activity. The constructor calls this, so later calls return that
        // same queue.
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(this.context.getApplicationContext());
        }
        return this.requestQueue;
    }

    /**
     * The second parameter is ignored; it only gives Companion a non-private way to reach the
     * private constructor.
     */
    public AdNetworkManager(Context context, DefaultConstructorMarker constructorMarker) {
        this(context);
    }

    @Nullable
    public static final AdNetworkManager getInstance() {
        return instance;
    }

    public static final void setInstance(@Nullable AdNetworkManager instance) {
        AdNetworkManager.instance = instance;
    }

    private final <T> void addToRequestQueue(Request<T> request) {
        RequestQueue queue = getRequestQueue();
        if (queue != null) {
            queue.add(request);
        }
    }

    /**
     * The request's result pairs the decoded, trimmed body with the response headers. It holds its
     * own headers, body and success listener; errors go to the listener that Volley's Request
     * keeps.
     */
    public final class NetworkRequest extends Request<Pair<String, Map<String, String>>> {
        private final Map<String, String> headers;
        private final String body;
        private Response.Listener<Pair<String, Map<String, String>>> listener;

        public NetworkRequest(int method, String url, Map<String, String> headers, String body,
                Response.Listener<Pair<String, Map<String, String>>> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.headers = headers;
            this.body = body;
            this.listener = listener;
        }

        @Override
        protected Response<Pair<String, Map<String, String>>> parseNetworkResponse(NetworkResponse response) {
            Response<Pair<String, Map<String, String>>> result;
            try {
                // The charset comes from the Content-Type header, and Volley uses ISO-8859-1 when
                // none is given; an unknown name makes Charset.forName throw.
                String charsetName = HttpHeaderParser.parseCharset(response.headers);
                Charset charset = Charset.forName(charsetName);
                // Leading and trailing whitespace is removed, so a body of "  ok\n" reaches the
                // listener as "ok".
                String text = StringsKt.trim(new String(response.data, charset)).toString();
                result = Response.success(new Pair<>(text, response.headers), HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                // Any decode failure becomes a ParseError, which Volley passes to the error
                // listener and so to deliverError.
                result = Response.error(new ParseError(e));
            }
            return result;
        }

        @Override
        protected void deliverResponse(Pair<String, Map<String, String>> response) {
            listener.onResponse(response);
        }

        @Nullable
        @Override
        public byte[] getBody() {
            // A null body means Volley sends none; otherwise the text is sent as UTF-8 bytes.
            return (body != null) ? body.getBytes(StandardCharsets.UTF_8) : null;
        }

        @Override
        public Map<String, String> getHeaders() {
            Map<String, String> headers = this.headers;
            // Volley expects a non-null map, so a missing header map becomes a new empty one.
            return headers == null ? new HashMap<>() : headers;
        }
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Synchronized on the Companion object so that concurrent first calls build one manager.
         * Once the manager exists, later calls return it and ignore the context they pass.
         */
        public final synchronized AdNetworkManager getInstance(@NotNull Context applicationContext) {
            if (AdNetworkManager.getInstance() == null) {
                AdNetworkManager.setInstance(new AdNetworkManager(applicationContext, null));
            }
            return AdNetworkManager.getInstance();
        }

        public final boolean isVolleyAvailable() {
            boolean available;
            try {
                // Volley is bundled with the app, so this branch never throws
                if (false) {
                    throw (ClassNotFoundException) null;
                }
                Logger.logger.log("Volley library is available");
                available = true;
            } catch (ClassNotFoundException e) {
                Logger.logger.log("Using Default network library for network call");
                available = false;
            }

            return available;
        }

        public Companion(DefaultConstructorMarker constructorMarker) {
            this();
        }
    }
}
