/*
 * Hands the SDK's current activity to the registered SDK listener when run, if a listener is set;
 * any exception thrown by the callback is printed and swallowed.
 */
package app.ui;

import com.galsavik.media.androidsdk.SaavnActivity;

import app.deeplink.JioSaavnSdk;
import app.ui.JioTuneManager.JioTuneTask;

public class ActivityNavigateRunnable implements Runnable {
	public ActivityNavigateRunnable(JioTuneTask mInstance) {
	}

	@Override
	public void run() {
		try {
			if (JioSaavnSdk.getListener() != null) {
				JioSaavnSdk.getListener().onActivityReady(SaavnActivity.currentActivity);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
