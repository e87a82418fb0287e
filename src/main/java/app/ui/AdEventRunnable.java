/*
 * Builds an ad event map and logs it through StatsTracker.logHistoryEvent at background thread
 * priority. The map starts with the event name under "ev" and the advertising id under "ADID", and
 * the caller's params are then merged on top.
 */
package app.ui;

import android.content.Context;
import android.os.Process;

import java.util.HashMap;
import java.util.Map;

public class AdEventRunnable implements Runnable {

	public final String eventName;
	public final HashMap params;

	public AdEventRunnable(String eventName, HashMap params, Context context) {
		this.eventName = eventName;
		this.params = params;
	}

	@Override
	public void run() {
		try {
			// This lowers the priority of whichever thread runs the runnable, so it belongs on a
			// worker thread and not the UI thread.
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			HashMap<String, String> map  = new HashMap<>();
			map.put("ev", this.eventName);
			map.put("ADID", SaavnUtils.advertisingId);
			// With null or empty params only the two base keys are logged; a params entry for
			// "ADID" replaces the advertising id as well.
			if (this.params != null && !this.params.isEmpty()) {
				//Will overrite values for param key "ev" if it is exist in both maps
				map.putAll(this.params);
			}

			Map<Integer, RotatingSlot> infeedAds = InfeedAdManager.infeedAds;
			DebugLog2.debug("AdFrameworkHelper", "Ad Params : " + map.toString());
			StatsTracker.logHistoryEvent(map);


		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
