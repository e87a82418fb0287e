/*
 * Evaluates an ad's targeting expression against key-value data by running a JavaScript validator
 * in an offscreen WebView and reporting the yes/no result through an AdCallback. Construction
 * starts loading: setupWebView and createWebView build the WebView on the UI thread, attach the
 * bridge, fetch the script (falling back to a bundled asset) and load it as an HTML page.
 * checkAdLevelTargeting either evaluates at once, if the page has finished, or parks its arguments
 * until onPageFinished picks them up. A check is answered at most once by sendResponse, from the
 * bridge, a four-second timer or a load error, and reset tears the WebView down so a later check
 * reloads it.
 */
package ads.selection;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import app.logging.Logger;
import app.logging.TargetingManager;
import callback.AdCallback;
import kotlin.jvm.internal.Ref;

public final class TargetingWebView {

    /**
     * Handed to TargetingManager.readTargetingInBackground to receive the script text, which may
     * be empty, in which case the asset copy is used instead.
     */
    public interface ScriptCallback {
        void onScriptLoaded(String jscript);
    }

    /**
     * Cleared at the start of each check and set by the first answer, so later bridge or timer
     * calls for the same check only log.
     */
    private boolean responded;
    /**
     * Set in onPageFinished and cleared by reset; while it is false, checks are parked instead of
     * evaluated.
     */
    private boolean jsLoaded;
    /**
     * True from init until the page finishes or reset, which keeps checkAdLevelTargeting from
     * starting a second load while one is in flight.
     */
    private boolean jsLoading;
    private AdCallback jsCallback;
    private ScheduledExecutorService timer;
    private String adspotId;
    /**
     * Written on the UI thread by createWebView and nulled by reset on the caller's thread;
     * volatile makes the latest write visible to evaluateOnUiThread's null check.
     */
    private volatile WebView webView;
    private final String jsInterfaceName;
    private Activity activity;
    /**
     * Together with expressionVal, the parked request; onPageFinished consumes and clears both,
     * and the error handlers use their presence to tell whether a check is waiting.
     */
    private JSONObject keyValueObj;
    private String expressionVal;

    public TargetingWebView(Activity mContext) {
        this.jsInterfaceName = "tvjsInterface";
        this.activity = mContext;
        // Loading starts immediately, so a check made soon after construction usually finds
        // jsLoading already true and only parks its request.
        this.init();
    }

    // Receives the result of the targeting script
    public final class TargetingBridge {
        /**
         * Called by the page script on a WebView background thread, not the UI thread; reports the
         * match result as a successful check.
         */
        @JavascriptInterface
        public final void onMatchTargetingExpression(boolean y) {
            Logger.logger.debug(adspotId + ": matchTargetingExpression returned with: " + y);
            sendResponse(true, y);
        }
    }

    /**
     * Answers through jsCallback with onSuccess and the match result, or onFailure(null) on
     * timeout, load error or exception; the timer starts before anything else, so even a parked
     * request is answered within four seconds.
     */
    public final void checkAdLevelTargeting(String adspotId, String expressionVal, JSONObject keyValueObj, AdCallback jsCallback) {
        Logger.logger.debug(adspotId + ": Inside checkAdLevelTargeting()");
        this.responded = false;
        this.adspotId = adspotId;
        this.jsCallback = jsCallback;
        this.startTimer();
        try {
            if (jsLoaded) {
                Logger.logger.debug(adspotId + ": Js already loaded");
                this.evaluateWithDelay(keyValueObj, expressionVal);
            } else {
                // After reset the WebView is null and jsLoading false, so a new load is started
                // here; while a load is running the request is only parked.
                if (webView == null && !jsLoading) {
                    Logger.logger.debug(adspotId + ": init wv");
                    this.init();
                }
                // Kept until the script has finished loading
                this.keyValueObj = keyValueObj;
                this.expressionVal = expressionVal;
            }
        } catch (Exception e) {
            sendResponse(false, null);
        }
    }

    private final void init() {
        // Set before the UI-thread post so a check arriving before setupWebView runs does not
        // start another load.
        jsLoading = true;
        activity.runOnUiThread(() -> setupWebView());
    }

    private final void evaluateWithDelay(JSONObject keyValueObj, String expressionVal) {
        // Posts the evaluation 1000 ms later on the main looper; since the 4-second timer is
        // already running, the script has roughly 3 seconds left to call back.
        new Handler(Looper.getMainLooper()).postDelayed(() -> evaluateOnUiThread(keyValueObj, expressionVal), 1000);
    }

    private final void evaluateOnUiThread(JSONObject keyValueObj, String expressionVal) {
        // Skips evaluation if reset has nulled the WebView meanwhile; the pending timer then
        // reports failure.
        if (this.webView != null) {
            activity.runOnUiThread(() -> evaluateTargeting(keyValueObj, expressionVal));
        }
    }

    private void evaluateTargeting(JSONObject keyValueObj, String expressionVal) {
        String s = keyValueObj.toString();
        Logger.logger.error("inside webview handler");
        // Both values are embedded as escaped JavaScript string literals
        var replace = JSONObject.quote(s);
        String quotedExpression = JSONObject.quote(expressionVal);
        Logger.logger.debug("javascript:cq.isTargetingExpressionMatch(" + quotedExpression + ",JSON.parse(" + replace + "))");
        // For keyValueObj {"k":"v"} and expression e, this loads
        // javascript:cq.isTargetingExpressionMatch("e",JSON.parse("{\"k\":\"v\"}")), so the page
        // rebuilds the object from its JSON text.
        webView.loadUrl("javascript:cq.isTargetingExpressionMatch(" + quotedExpression + ",JSON.parse(" + replace + "))");
    }

    // Answers with a failure if the script has not responded within 4 seconds
    private void startTimer() {
        // Cancels any timeout still pending from an earlier check and schedules a fresh one.
        // sendResponse shuts the timer down and nulls it once the check is answered.
        if (timer != null) {
            timer.shutdownNow();
        }
        Logger.logger.debug(adspotId + ": Starting jsOperationHandler Timer");
        // A new single-thread scheduler per check; onScheduledTimeout runs on that scheduler's
        // thread, not the UI thread.
        this.timer = Executors.newScheduledThreadPool(1);
        Runnable runnable = () -> onScheduledTimeout();
        timer.schedule(runnable, 4, TimeUnit.SECONDS);
    }

    private void onScheduledTimeout() {
        Logger.logger.debug(adspotId + ": Inside run of jsOperationHandler, sending response on timer end");
        // Ignored if the bridge already answered this check, because responded is then already
        // set.
        sendResponse(false, null);
    }

    /**
     * justFinished selects onSuccess(pass) over onFailure(null); only the first call after
     * checkAdLevelTargeting reaches the callback.
     */
    public final void sendResponse(boolean justFinished, Boolean pass) {
        if (!responded) {
            responded = true;
            try {
                if (timer != null) {
                    timer.shutdownNow();
                }
                timer = null;
            } catch (Exception e) {
                //no op
            }
            if (justFinished) {
                if (jsCallback != null)
                    jsCallback.onSuccess(pass);
            } else {
                if (jsCallback != null)
                    jsCallback.onFailure(null);
            }
        } else {
            Logger.logger.debug(adspotId + ": else case of sendResponse");
        }
    }

    /**
     * Clears load state and the WebView reference so the next checkAdLevelTargeting starts a fresh
     * load through init, while the WebView itself is destroyed on the UI thread.
     */
    public final void reset() {
        jsLoaded = false;
        jsLoading = false;
        adspotId = null;
        activity.runOnUiThread(() -> destroyWebView());
        webView = null;
    }

    private void destroyWebView() {
        if (webView != null) {
            // The bridge is removed before destroy so the page can no longer call into
            // TargetingBridge.
            webView.removeJavascriptInterface(jsInterfaceName);
        }
        if (webView != null) {
            webView.destroy();
        }
    }

    private void setupWebView() {
        createWebView(activity, new WebViewClient() {
            // Runs once the HTML page, and so the script, has loaded; any parked request is
            // evaluated and then cleared so it runs only once.
            public void onPageFinished(WebView view, String url) {
                Logger.logger.debug(adspotId + ": JS loading Finished");
                jsLoaded = true;
                jsLoading = false;
                if (expressionVal != null && keyValueObj != null) {
                    evaluateWithDelay(keyValueObj, expressionVal);
                    expressionVal = null;
                    keyValueObj = null;
                }
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Logger.logger.debug(adspotId + ": JS loading started");
            }

            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // WebResourceError.getDescription needs API 23; older versions fall back to
                // toString.
                if (Build.VERSION.SDK_INT >= 23) {
                    Logger.logger.error(adspotId + ": Error while executing JS: " + (error == null ? null : error.getDescription()));
                } else {
                    Logger.logger.error(adspotId + ": Error while executing JS: " + (error == null ? null : error.toString()));
                }
                // Fails the check only if a request is still parked; in every case reset drops the
                // WebView so a later check reloads it.
                if (expressionVal != null && keyValueObj != null) {
                    sendResponse(false, null);
                }
                reset();
            }

            // The older error callback, taking a code and description instead of a
            // WebResourceError, handled the same way.
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger.logger.error(adspotId + ": Error while executing JS: " + description + " - " + errorCode);
                if (expressionVal != null && keyValueObj != null) {
                    sendResponse(false, null);
                }
                reset();
            }
        });
    }

    private void createWebView(Context context, WebViewClient webViewClient) {
        try {
            webView = new WebView(context);
            if (webView != null) {
                webView.setWebViewClient(webViewClient);
            }
            if (webView != null) {
                WebSettings webSettings = webView.getSettings();
                if (webSettings != null) {
                    webSettings.setMixedContentMode(0);
                }
            }
            if (webView != null) {
                WebSettings webSettings = webView.getSettings();
                if (webSettings != null) {
                    webSettings.setJavaScriptEnabled(true);
                }
            }
            if (webView != null) {
                webView.addJavascriptInterface(new TargetingBridge(), jsInterfaceName);
            }
            // The page is loaded only after the script text arrives, and that load is posted to
            // the activity's UI thread.
            TargetingManager.readTargetingInBackground(context, new ScriptCallback() {
                @Override
                public void onScriptLoaded(String jscript) {
                    // The holder lets the lambda below see the reassigned script text, since a
                    // reassigned local variable cannot be captured.
                    Ref.ObjectRef<String> js = new Ref.ObjectRef<>();
                    js.element = jscript;
                    // Falls back to the bundled script
                    if (TextUtils.isEmpty(jscript)) {
                        Logger.logger.debug(adspotId + ": js file is empty so reading it from assets");
                        AssetManager assets = context.getAssets();
                        js.element = readTargetingScript(assets);
                    }
                    // Only an Activity context can post to the UI thread here; with any other
                    // context the page is never loaded.
                    if (context instanceof Activity) {
                        ((Activity) context).runOnUiThread(() -> loadHtml(js, TargetingWebView.this));
                    }
                }
            });
        } catch (Exception e) {
            // Failures while building the WebView fail the current check immediately instead of
            // waiting for the timer.
            sendResponse(false, null);
        }
    }

    /**
     * Rejoins the asset's lines with \n and no trailing newline; for an empty file readLine
     * returns null, the StringBuilder constructor throws, that is caught, and an empty string is
     * returned, while a read error mid-file returns the lines read so far.
     */
    private String readTargetingScript(AssetManager manager) {
        StringBuilder contents = new StringBuilder();
        BufferedReader bR = null;
        InputStream inputStream = null;
        try {
            inputStream = manager.open("TargetingValidator.js");
            bR = new BufferedReader(new InputStreamReader(inputStream));
            contents = new StringBuilder(bR.readLine());
            String line;
            while ((line = bR.readLine()) != null) {
                contents.append('\n').append(line);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (bR != null)
                    bR.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                // A failure while closing is rethrown unchecked, so this method declares no
                // IOException.
                throw sneakyThrow(e);
            }
        }
        return contents.toString();
    }

    private void loadHtml(Ref.ObjectRef<String> js, TargetingWebView context) {
        // The script sits in the page head, so it runs during the load that ends in
        // onPageFinished.
        String html = "<!DOCTYPE html><html><head><script>" + js.element + "</script></head><body></body></html>";
        if (null != webView)
            webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", null);

    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the checked exception is thrown unchanged; the
        // return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
