/*
 * When this callback completes, it sets the device-limit notify flag and shows a short toast. It
 * then cancels any existing remove-device task and starts a new one on the thread pool with the
 * host activity as context, and sends a settings deauthorize click event.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.galsavik.digitalsignageTv.R;

public class DeauthorizeDeviceAction implements ActionCallback {
	public final SettingsFragment host;

	public DeauthorizeDeviceAction(SettingsFragment host) {
		this.host = host;
	}

	@Override
	public void onDone() {
		SaavnUtils.deviceLimitNotify = true;
		final Context context = host.activity;

		SaavnUtils.showToast("", context.getString(R.string.deauthorizeToast), Toast.LENGTH_SHORT, SaavnUtils.toastDuration);
		SaavnUtils.cancelTask(SaavnUtils.removeDeviceTask);
		SaavnUtils.removeDeviceTask = new SaavnUtils.RemoveDeviceTask();
		SaavnUtils.removeDeviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, context);
		StatsTracker.sendEvent(host.activity, "android:settings:deauthorize_device:yes:click;", null, null);

	}
}
