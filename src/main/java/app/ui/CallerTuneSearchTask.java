/*
 * Runs on a timer thread: it shows the host's progress bar on the UI thread when query is
 * non-empty, then runs the model's search for searchTerm and logs the term. query only decides
 * whether the bar appears; searchTerm is what gets searched.
 */
package app.ui;

import android.app.Activity;
import android.view.View;

import java.util.TimerTask;

public class CallerTuneSearchTask extends TimerTask {

    public final CallerTuneFragment host;
    public final String query;
    public final String searchTerm;

    public CallerTuneSearchTask(CallerTuneFragment host, String query, String searchTerm) {
        this.host = host;
        this.query = query;
        this.searchTerm = searchTerm;
    }

    @Override
    public void run() {
        Activity activity = host.activity;
        // With no activity the progress bar step is skipped, but the search and the log still run
        // on the timer thread.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (query != null && !query.equals("")) {
                        host.progressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        host.model.searchJioTunes(searchTerm);
        LogBuilder.appendAndLog(new StringBuilder().append("Getting search : "), searchTerm, "search123");
    }
}
