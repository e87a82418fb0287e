/*
 * Shows a toast with a custom view and the given duration when run.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.galsavik.media.androidsdk.proPurchase.PaymentWebViewActivity;

public class ToastRunnable implements Runnable {
    public final Context appContext;
    public final View toastView;
    public final int duration;

    public ToastRunnable(PaymentWebViewActivity activity, Context context, View view, int duration) {
        appContext = context;
        toastView = view;
        this.duration = duration;
    }

    @Override
    public void run() {
        // Toast needs a thread with a Looper, so run this on one such as the main thread.
        Toast toast = new Toast(appContext);
        toast.setView(toastView);
        toast.setDuration(duration);
        toast.show();
    }
}
