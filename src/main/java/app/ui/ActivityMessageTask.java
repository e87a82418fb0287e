/*
 * Runnable that, when run, passes its stored message with Toast.LENGTH_LONG to
 * SaavnUtils.showToast, so the message can be queued now and displayed whenever the task executes.
 */
package app.ui;

import android.app.Activity;
import android.widget.Toast;

import com.galsavik.media.androidsdk.SaavnActivity;

public class ActivityMessageTask implements Runnable {

    public final String message;

    @Override
    public void run() {

        Activity activity = SaavnActivity.currentActivity;

        SaavnUtils.showToast("", message, Toast.LENGTH_LONG, 0);
    }

    public ActivityMessageTask(String message) {

        this.message = message;
    }

}
