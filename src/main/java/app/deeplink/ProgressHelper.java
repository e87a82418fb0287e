/*
 * Shows a cancelable, indeterminate progress dialog and, after a grace period of waitSeconds,
 * turns its text into a per-second countdown toward the network timeout. show creates the dialog
 * and schedules updateTask on the handler; updateTask reposts itself every second while
 * remainingSeconds stays positive. dismiss, or hide, closes the dialog and removes pending
 * updateTask runs.
 */
package app.deeplink;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.SystemClock;
import android.view.Gravity;

import app.ui.ApiClient;
import app.ui.DebugLog2;

import org.json.JSONObject;
import com.galsavik.digitalsignageTv.R;

public class ProgressHelper {
	public Activity activity; 

	public boolean canceled = false;

	public ProgressDialog dialog; 
	public final Handler handler = new Handler();
	public int waitSeconds = 10;
	public int remainingSeconds = 0;
	public String message = null;
	/**
	 * Each run shows remainingSeconds and then decrements it; when it reaches zero or below, the
	 * text switches to the open-ended wording and no further run is posted.
	 */
	public Runnable updateTask = new Runnable() {
		@Override
		public void run() {
			if(null != dialog) {
				dialog.setMessage(message + ". Waiting for " + remainingSeconds + " more seconds.");
				remainingSeconds -= 1;
				if(remainingSeconds > 0) {
					handler.postAtTime(this, SystemClock.uptimeMillis() + 1000);
				} else {
					dialog.setMessage(message + ". Waiting for few more seconds");
				}
			}
		}
	};
    
	public ProgressHelper(Activity activity) {
		this.activity = activity; 
	}
    
	public void dismiss() { 
		try {
			if(dialog != null) {
				if(dialog.isShowing()) {
					dialog.dismiss();
				}
				handler.removeCallbacks(updateTask);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/** The name most screens use for dismiss. */
	public void hide() {
		dismiss();
	}

	public void show(String message) {
		try {
			DebugLog2.warning("progress dialog", "Just message");
			// A dialog already showing is kept; only the stored message and the countdown are
			// reset.
			if(null == dialog || (null != dialog && !dialog.isShowing())) {
				dialog = new ProgressDialog(activity, R.style.app_loader_view);
				dialog.setMessage(message);
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				dialog.getWindow().setGravity(Gravity.CENTER);
				dialog.show();
			} 
		
			this.message = message;
			String connection_timeout = "";
			if(ApiClient.homeData.has("global_config")) {
                JSONObject globalConfig = ApiClient.homeData.optJSONObject("global_config");
                if(globalConfig.has("connection_timeout")) {
                	connection_timeout = globalConfig.optString("connection_timeout");
                }
            }
			
			// connection_timeout is read as milliseconds: "30000" gives 30 s, so with waitSeconds
			// 10 the countdown starts at 20, first shown 10 s after show. A non-numeric value
			// throws and is caught below, after the dialog is up.
			int totalSeconds = (null == connection_timeout || connection_timeout.contentEquals("")) ?
					ApiClient.timeoutMillis/1000: Integer.parseInt(connection_timeout)/1000;
			
			// A timeout not above waitSeconds leaves this at zero or below, so the first update
			// goes straight to the open-ended text.
			remainingSeconds = totalSeconds - waitSeconds;
			
			handler.postDelayed(updateTask, waitSeconds * 1000);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
