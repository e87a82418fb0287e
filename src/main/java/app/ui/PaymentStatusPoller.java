/*
 * Polls the server for the status of one payment transaction on a background HandlerThread and
 * reports the outcome to the payment web view activity. start shows a progress dialog on the UI
 * thread and then posts statusPoller. statusPoller calls subscription.getMyJioPaymentStatus and
 * retries a pending transaction every five seconds, up to six calls. On any final outcome it posts
 * a PaymentResultRunnable, finishes the activity and quits the poll thread. A completed payment
 * updates the subscription state, refreshes user and launch data and sends a success event, while
 * the other outcomes are reported as failures.
 */
package app.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.galsavik.media.androidsdk.proPurchase.PaymentWebViewActivity;

import java.util.HashMap;

import org.json.JSONObject;

import app.deeplink.JioSaavnSdk;
import app.deeplink.ResourceIds;
import com.galsavik.digitalsignageTv.R;

public class PaymentStatusPoller {
    /**
     * This is the shared singleton created by getInstance. Its fields hold one transaction at a
     * time, so a new start overwrites the previous activity, counter and thread.
     */
    public static PaymentStatusPoller instance = null;

    /**
     * productInfo, vendor and eventTracker feed only the analytics in reportFailure and the
     * success branch; if any is unset, the exception is caught and only that event is lost.
     */
    public ProductInfo productInfo;
    public String vendor;
    public Activity activity;
    public String transactionRefNumber;
    public HandlerThread pollThread;
    public Handler pollHandler;
    /**
     * Counts the status requests already made; it is sent as "count" and compared against the
     * retry limit.
     */
    public int statusCallsMade = 0;
    public boolean started = false;
    public AnalyticsEvent eventTracker = null;
    public String message = "";

    /**
     * Runs on the poll thread because start posts it to pollHandler, and each run makes exactly
     * one synchronous API call.
     */
    public final Runnable statusPoller = new Runnable() {
        @Override
        public void run() {
            DebugLog2.info("MKMKMK", "getMyJioPaymentStatus api called. paymentStatusApiCallsMade : " + statusCallsMade);
            Context applicationContext = JioSaavnSdk.getNonUiAppContext();
            HashMap<String, String> params = new HashMap<>();
            JSONObject callApiJson;
            try {
                params.put("__call", "subscription.getMyJioPaymentStatus");
                params.put("transactionRefNumber", transactionRefNumber);
                params.put("count", "" + statusCallsMade);
                // Any failure in the call or in JSON parsing leaves callApiJson null, which is
                // reported as "response is empty" and ends polling as a failure.
                callApiJson = new JSONObject(ApiClient.executeApiCall(applicationContext, params, 2, false));
            } catch (Exception e) {
                e.printStackTrace();
                callApiJson = null;
            }

            DebugLog2.info("MKMKMK", callApiJson == null ? "getMyJioPaymentStatus response : null" : "getMyJioPaymentStatus response : " + callApiJson.toString());

            // The counter rises before the check, so the first pending reply sees 1. Pending
            // replies at counts 1 to 5 schedule another run, and a pending reply to the sixth
            // request gives up, after about 25 seconds of waiting in total.
            statusCallsMade++;

            if (callApiJson != null) {
                String response = callApiJson.optString("status");
                if (response.equals("success")) {
                    JSONObject  response2 = callApiJson.optJSONObject("txn_details");
                    if (response2 != null) {
                        response2.optString("transactionRefNumber");
                        String statusCode = response2.optString("txn_status");
                        if (statusCode.equals("TXN_PENDING")) {
                            // This will continue polling
                            if (statusCallsMade < 6) {
                                // Reposting the same runnable keeps every request on the poll
                                // thread, and returning skips the shutdown at the end.
                                pollHandler.postDelayed(statusPoller, 5 * 1000);
                                return;
                            } else {
                                // Each final branch posts the result to the UI thread, finishes
                                // the activity and stops polling. The cast means the activity
                                // passed to start must be a PaymentWebViewActivity.
                                activity.runOnUiThread(new PaymentResultRunnable(PaymentStatusPoller.this, (PaymentWebViewActivity) activity, true, SaavnUtils.getStringResource(R.string.paymentFailedMessage)));
                                activity.finish();
                                reportFailure("transaction pending");
                                stopPolling();
                                return;
                            }
                        } else if (statusCode.equals("TXN_FAILED")) {
                            //Failure message
                            activity.runOnUiThread(new PaymentResultRunnable(PaymentStatusPoller.this, (PaymentWebViewActivity) activity, true, SaavnUtils.getStringResource(R.string.paymentFailedMessage)));
                            activity.finish();
                            reportFailure("transaction failed");
                            stopPolling();
                            return;
                        } else if (statusCode.equals("TXN_COMPLETED")) {
                            //Transaction completed successfully
                            JSONObject proStatus = callApiJson.optJSONObject("prostatus");
                            // Success counts only when a prostatus object is present, which is
                            // then applied to SubscriptionManager; without one the payment is
                            // shown as failed and reported as "bad response".
                            if (proStatus != null) {
                                activity.runOnUiThread(new PaymentResultRunnable(PaymentStatusPoller.this, (PaymentWebViewActivity) activity, false, ""));
                                SubscriptionManager.getInstance().updateFromJson(applicationContext, proStatus);

                                // Refresh the user state in the background
                                try {
                                    SaavnUtils.showUserStateToast = false;
                                    // A new user-state task starts only when none exists or the
                                    // last one has finished, so refreshes never overlap.
                                    if (!SaavnUtils.userStateRefreshed) {
                                        SaavnUtils.userStateRefreshed = true;
                                    }
                                    AsyncTask task = SaavnUtils.userStateTask;
                                    if (task == null || task.getStatus() == AsyncTask.Status.FINISHED) {
                                        (SaavnUtils.userStateTask = new SaavnUtils.UserStateTask(true))
                                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Context[]{applicationContext});
                                        if (SaavnUtils.showUserStateToast) {
                                            SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.userStateToastMessage), 0, SaavnUtils.toastDuration);
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Launch data is fetched again with reason "proChange" after the
                                // subscription update above.
                                SaavnUtils.fetchLaunchData(applicationContext, true, "proChange");

                                try {
                                    JSONObject eventJson = new JSONObject();
                                    eventJson.put("vendor", vendor);
                                    eventJson.put("product_variant", productInfo.getIdFor(vendor));
                                    eventJson.put("pro_product", productInfo.productId);
                                    String idFor = productInfo.getIdFor(vendor);
                                    // The reported id defaults to the vendor-specific product id;
                                    // it is replaced by the matching active product's id when that
                                    // id is non-blank.
                                    ProductInfo activeProduct = SubscriptionManager.getInstance().findMatchingProduct();
                                    if(activeProduct != null && StringUtils2.isNotBlank(activeProduct.id)) idFor = activeProduct.id;

                                    String topSource = eventTracker.toJson();
                                    String string = "";
                                    // The top source, when present, is appended as ";top_src:"
                                    // followed by its JSON; otherwise the extra text stays empty.
                                    if (StringUtils2.isNotBlank(topSource)) {
                                        string = ";top_src:" + topSource;
                                    }

                                    StatsTracker.sendContextEventWithExtra("android:success;", "getMyJioPaymentStatus", idFor, eventJson, string);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                activity.runOnUiThread(new PaymentResultRunnable(PaymentStatusPoller.this, (PaymentWebViewActivity) activity, true, SaavnUtils.getStringResource(R.string.paymentFailedMessage)));
                                reportFailure("bad response");
                            }
                            activity.finish();
                            stopPolling();
                            return;
                        }
                    }
                } else if (response.equals("error")) {
                    String errDesc = callApiJson.optString("message");
                    if (StringUtils2.isNotBlank(errDesc)) {
                        activity.runOnUiThread(new PaymentResultRunnable(PaymentStatusPoller.this, (PaymentWebViewActivity) activity, true, errDesc));
                    } else {
                        errDesc = callApiJson.toString();
                        activity.runOnUiThread(new PaymentResultRunnable(PaymentStatusPoller.this, (PaymentWebViewActivity) activity, true, SaavnUtils.getStringResource(R.string.paymentFailedMessage)));
                    }
                    activity.finish();
                    reportFailure(errDesc);
                    stopPolling();
                    return;
                }
            } else {
                reportFailure("response is empty");
            }

            // This is reached for a null response, a status that is neither success nor error,
            // missing txn_details or an unknown txn_status, and all of these end as failures. Only
            // the null case sends a failure event first.
            activity.runOnUiThread(new PaymentResultRunnable(PaymentStatusPoller.this, (PaymentWebViewActivity) activity, true, SaavnUtils.getStringResource(R.string.paymentFailedMessage)));
            activity.finish();
            stopPolling();
            return;
        }

        // Called from run on the poll thread, so Looper.myLooper() is that thread's looper;
        // quitting it ends the HandlerThread once any pending repost has been removed.
        public void stopPolling() {
            pollHandler.removeCallbacks(this);
            Looper.myLooper().quit();
        }
    };

    /**
     * The counter and activity are set before the poll thread starts because the first poll is
     * posted at once and reads both.
     */
    public void start(final Activity host) {
        statusCallsMade = 0;
        activity = host;
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The progress dialog is shown only for a PaymentWebViewActivity that is not
                // paused, and a new dialog is built only when none is already showing.
                if(host instanceof PaymentWebViewActivity)
                {
                    PaymentWebViewActivity widgets = (PaymentWebViewActivity) host;
                    String string = SaavnUtils.getStringResource(R.string.paymentProgressMessage);

                    if(!widgets.paused)
                    {
                        try
                        {
                            DebugLog2.warning("progress dialog" , "Just message");
                            if(widgets.progressDialog == null|| !widgets.progressDialog.isShowing())
                            {
                                if(SaavnUtils.sdkVersion >=11)
                                {
                                    widgets.progressDialog = new ProgressDialog(widgets , R.style.progressDialogTheme);
                                }
                                else
                                {
                                    widgets.progressDialog = new ProgressDialog(widgets);
                                }
                                widgets.progressDialog.setMessage(string);
                                widgets.progressDialog.setIndeterminate(true);
                                widgets.progressDialog.setCancelable(true);
                                widgets.progressDialog.setOnCancelListener(widgets.cancelListener);
                                widgets.progressDialog.getWindow().setGravity(17);
                                widgets.progressDialog.show();

                            }

                            widgets.progressMessage =string;



                            String timeout = "";
                            if (ApiClient.homeData.has("global_config")) {
                                JSONObject jSONObject = ApiClient.homeData.optJSONObject("global_config");
                                if (jSONObject != null && jSONObject.has("connection_timeout")) {
                                    timeout = jSONObject.optString("connection_timeout");
                                }
                            }
                            // Seconds left for the progress text are the connection_timeout in
                            // milliseconds (or ApiClient.timeoutMillis when it is absent) divided
                            // by 1000, minus 15. For example, "30000" gives 15, and
                            // progressUpdater first runs 15 seconds later. A non-numeric value
                            // throws and is caught below.
                            widgets.remainingSeconds = ((timeout.contentEquals("") ? ApiClient.timeoutMillis : Integer.parseInt(timeout))/1000) - 15;
                            widgets.handler.postDelayed(widgets.progressUpdater, 15*1000);

                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                    }
                }

            }
        });
        // The handler is bound to the new thread's looper, so statusPoller and its reposts run
        // there rather than on the UI thread.
        pollThread = new HandlerThread("GetMyJioPaymentStatus");
        pollThread.start();
        pollHandler = new Handler(pollThread.getLooper());
        pollHandler.post(statusPoller);
    }

    /**
     * Lazily creates the shared instance on the first call.
     */
    public static PaymentStatusPoller getInstance() {
        if (instance == null) {
            instance = new PaymentStatusPoller();
        }
        return instance;
    }

    /**
     * Sends a failure analytics event with the vendor, the product variant, the product id and the
     * given reason; any exception, such as one from unset fields, is caught and printed.
     */
    public void reportFailure(String error) {
        JSONObject json = new JSONObject();
        try {
            json.put("vendor", vendor);
            json.put("product_variant", productInfo.getIdFor(vendor));
            json.put("pro_product", productInfo.productId);
            String extra = "";
            if (StringUtils2.isNotBlank(eventTracker.toJson())) {
                extra = ";top_src:" + eventTracker.toJson();
            }

            StatsTracker.sendContextEventWithExtra("android:failure;", "getMyJioPaymentStatus", error, json, extra);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
