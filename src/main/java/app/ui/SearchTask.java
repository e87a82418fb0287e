/*
 * TimerTask that runs one tune search for the host fragment. If the host's activity exists and the
 * title is non-empty, it shows the progress bar on the UI thread. It then calls
 * host.model.searchJioTunes with the query on the timer's own thread.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import java.util.TimerTask;

public class SearchTask extends TimerTask {
	
	public final String title;
	public final String query;
	public final CallerTuneFragment host;
	
	public SearchTask( CallerTuneFragment host, String title, String query)
	{
		this.host = host;
		this.title = title;
		this.query = query;
	}

	@Override
	public void run() {

		Activity activity = host.activity;
		if (activity != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (title != null && !title.equals("")) {
						host.progressBar.setVisibility(View.VISIBLE);
					}
				}
			});
		}
		// Runs even when the activity is null; only the progress bar update is skipped.
		host.model.searchJioTunes(query);
		DebugLog.logDebug("search123", "Getting search : "+query);
	}

}
