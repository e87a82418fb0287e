/*
 * Finishes a payment status check on the payment web view. It dismisses the progress dialog and,
 * when showToast is set, shows message through the activity's status toast using the app context.
 */
package app.ui;

import android.content.Context;

import com.galsavik.media.androidsdk.proPurchase.PaymentWebViewActivity;
import app.deeplink.JioSaavnSdk;

public class PaymentResultRunnable implements Runnable {
    public final PaymentWebViewActivity activity;
    public final boolean showToast;
    public final String message;

    public PaymentResultRunnable(PaymentStatusPoller poller, 
            PaymentWebViewActivity activity, 
            boolean showToast, String message) {
        this.activity = activity;
        this.showToast = showToast;
        this.message = message;
    }

    @Override
    public void run() {
        // The dialog is dismissed whether or not a toast follows.
        this.activity.dismissProgressDialog();
        if (showToast) {
            PaymentWebViewActivity paymentWebViewActivity = this.activity;
            Context appContext = JioSaavnSdk.getAppContext();
            String str = this.message;
            int i = SaavnUtils.sdkVersion;
            paymentWebViewActivity.showStatusToast(appContext, str, 0, 0);
        }
    }
}
