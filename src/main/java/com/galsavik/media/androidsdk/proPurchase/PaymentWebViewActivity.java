/*
 * Shows a payment page in a WebView, loading the base64 HTML that callers place in the static
 * paymentHtml before launch. The page reports back through PaymentJsBridge, registered under the
 * name "JioSaavn". A SUCCESS status hands this activity to PaymentStatusPoller; other statuses
 * show a toast and can close the activity. The static inputs are cleared in onDestroy, so each
 * launch needs them set again. A progress-dialog countdown on handler ticks once a second until
 * dismissProgressDialog removes it. The lifecycle-driven paused flag suppresses status toasts
 * while the activity is not in the foreground.
 */
package com.galsavik.media.androidsdk.proPurchase;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.ui.AnalyticsEvent;
import app.ui.DebugLog2;
import app.ui.PaymentStatusPoller;
import app.ui.SaavnActionHelper;
import app.ui.SaavnUtils;
import app.ui.ToastRunnable;

import com.galsavik.digitalsignageTv.R;
import app.deeplink.JioSaavnSdk;
import app.deeplink.ResourceIds;
import app.deeplink.ResourceIdsMain;

import org.json.JSONObject;

public class PaymentWebViewActivity extends Activity {
    /**
     * Must hold base64-encoded HTML, because onCreate passes "base64" as the encoding to loadData.
     */
    public static String paymentHtml = null;
    /**
     * When set, its JSON is appended as top_src to the screen-view event, with topSource as the
     * extra info.
     */
    public static AnalyticsEvent paymentEvent = null;
    public static String topSource = "";
    public WebView webView;
    public ProgressDialog progressDialog;
    public PaymentStatusPoller paymentManager;


    /**
     * Cancelling the dialog also removes the pending countdown tick through dismissProgressDialog.
     */
    public DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {

        @Override
        public void onCancel(DialogInterface dialog) {
            DebugLog2.warning("progress dialog", "onCancelListener");
            dismissProgressDialog();
        }
    };

    public final Handler handler = new Handler();
    public int remainingSeconds = 0;
    public String progressMessage = null;
    /**
     * With remainingSeconds 3, the ticks show 3 and then 2. The third tick shows 1 and drops the
     * count to 0, which at once replaces the text with the open-ended message, so no further tick
     * is queued.
     */
    public Runnable progressUpdater = new Runnable() {
        @Override

        public void run() {
            DebugLog2.warning("progress dialog", "updateProgressMessage");
            if (progressDialog == null)
                return;
            else {
                progressDialog.setMessage(progressMessage+". Waiting for " + remainingSeconds + " more seconds.");

                remainingSeconds--;
                // Posting at the current uptime plus 1000 ms gives a one-second tick.
                if (remainingSeconds > 0) {
                    // If time is still remaining, then queue up another update
                    handler.postAtTime(this,
                            SystemClock.uptimeMillis() + 1000);
                } else {
                    // otherwise show an open-ended waiting message
                    progressDialog.setMessage(progressMessage + ". Waiting for few more seconds");
                }
            }
        }
    };

    /**
     * Does nothing while paused. Otherwise it inflates the custom toast layout, hides the heading
     * and shows msg. The toast is posted to the main looper because bridge calls arrive on the
     * WebView's JavaScript thread, not the UI thread.
     */
    public void showStatusToast(final Context context, String msg,int duration, int type) {

        if (paused == false) {
            try {
                final LayoutInflater inflater = LayoutInflater.from(this);
                View v = inflater.inflate(R.layout.toastLayout, null);

                int version = app.ui.SaavnUtils.sdkVersion;

                // Only type 0 applies the custom background.
                if (type == 0) {
                    v.setBackground(getResources().getDrawable(
                            R.drawable.toastBackground));
                }

                final TextView headView = (TextView) v
                        .findViewById(R.id.toastHeading);
                final TextView textView = (TextView) v.findViewById(R.id.toastMessage);

                headView.setVisibility(View.GONE);
                // An empty message hides the text view, leaving a bare toast.
                if (msg.equalsIgnoreCase("")) {
                    textView.setVisibility(View.GONE);
                } else {
                    textView.setText(msg);
                    textView.setVisibility(View.VISIBLE);

                }

                new Handler(Looper.getMainLooper()).post(new ToastRunnable(
                        this, this, v, duration));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    public boolean paused = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is locked to portrait on every device except signage devices.
        if (!JioSaavnSdk.isSignageDevice())
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        paused = false;
        paymentManager = PaymentStatusPoller.getInstance();

        webView = new WebView(this);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Launching without paymentHtml set fails fast here rather than showing an empty page.
        if (paymentHtml == null || paymentHtml.isEmpty()) {
            throw new NullPointerException();
        }


        webView.loadData(paymentHtml, "text/html", "base64");

        // The page reaches the bridge methods through the global JavaScript object named JioSaavn.
        webView.addJavascriptInterface(new PaymentJsBridge(this), "JioSaavn");


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                DebugLog2.info("payment_webview", "url : " + url);
                super.onPageStarted(view, url, favicon);

            }
        });
        // When the page closes its window, the activity finishes.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                DebugLog2.info("payment_webview", "Window close");
                PaymentWebViewActivity.this.finish();
            }
        });

        setContentView(webView);

        // Logs the screen view, attributing it to the current source unless a paymentEvent
        // supplies a top source.
        AnalyticsEvent event = new AnalyticsEvent();
        event.eventType = "android:view";
        event.setScreen("payment_webview");
        if(paymentEvent == null){
            SaavnActionHelper.updateCurrentSource(event);
        }else {
            event.extraInfo = topSource;
            SaavnActionHelper.logSource(event, ";top_src:"+paymentEvent.toJson());
        }
    }


    /**
     * Also removes any queued progressUpdater tick, so the countdown cannot keep updating a
     * dismissed dialog; exceptions are only printed.
     */
    public void dismissProgressDialog() {

        try {
            if (progressDialog != null) {

                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                handler.removeCallbacks(progressUpdater);
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the statics stops a later launch from reusing this payment's HTML or analytics
        // source.
        super.onDestroy();
        paused = true;
        paymentHtml = null;
        paymentEvent = null;
        topSource = null;
        paymentManager = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back steps through WebView history first; with no history, any key shows the
        // cancellation toast before default handling, which for back closes the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }else if (!webView.canGoBack()){

            showStatusToast(this, "You have cancelled the transaction", 0, 0);

        }


        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    // JavaScript bridge exposed to the payment page
    public class PaymentJsBridge{
        public Context hostContext;

        public PaymentJsBridge(Context host){
            hostContext = host;
        }


        /**
         * Parses a JSON status from the page. For example,
         * {"txn_status":"FAILURE","error_code":"E1","error_msg":"Declined"} toasts "Declined" and
         * finishes, since a missing close_wv defaults to true. SUCCESS ignores close_wv and starts
         * the poller. Unparseable input shows the generic error toast and leaves the page open.
         */
        @JavascriptInterface
        public void showPaymentStatusAndCloseView(String status){
            if(hostContext instanceof PaymentWebViewActivity){
                try{
                    JSONObject statusJson = new JSONObject(status);
                    String txnResult = statusJson.optString("txn_status");
                    boolean shouldClose = statusJson.optBoolean("close_wv", true);
                    if(txnResult.equals("SUCCESS")) {
                        paymentManager.start((PaymentWebViewActivity) hostContext);
                    }else if(txnResult.equals("FAILURE")) {
                        String errCode = statusJson.optString("error_code");
                        String errMsg = statusJson.optString("error_msg");
                        // The specific error is toasted only when both code and message are
                        // non-empty; otherwise failure is silent apart from closing.
                        if(!errCode.isEmpty() && !errMsg.isEmpty()) {
                            showStatusToast(JioSaavnSdk.getAppContext(),errMsg, 0, 0);
                        }
                        if(shouldClose){
                            ((PaymentWebViewActivity) hostContext).finish();
                        }
                    }else {
                        // Any other status, including a missing txn_status that optString returns
                        // as an empty string, is treated as an error.
                        showStatusToast(JioSaavnSdk.getAppContext(),SaavnUtils.getStringResource(R.string.paymentErrorMessage),0,0);
                        if(shouldClose){
                            ((PaymentWebViewActivity) hostContext).finish();
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    showStatusToast(JioSaavnSdk.getAppContext(),SaavnUtils.getStringResource(R.string.paymentErrorMessage),0,0);
                }
            }
        }

        /**
         * Lets the page show any message through the same toast path, which is suppressed while
         * paused.
         */
        @JavascriptInterface
        public void showToast(String message){
            showStatusToast(JioSaavnSdk.getAppContext(),message, 0, 0);
        }
    }


}
