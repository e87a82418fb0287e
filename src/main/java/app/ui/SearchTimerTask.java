/*
 * Runs one JioTune search for a query captured at construction when the timer fires. From the
 * timer thread it posts a UI-thread step that shows the fragment's progress bar, then calls the
 * search model directly and logs the query.
 */
package app.ui;

import android.view.View;

import java.util.TimerTask;

public class SearchTimerTask extends TimerTask {
    public final JioTuneSearchFragment session;
    public final String query;

    @Override
    public void run() {
        // With no activity the progress bar is not shown, but the search still runs.
        if(session.activity!=null) {
            this.session.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Tests the fragment's current query, which may differ from the captured one
                    // this task searches for.
                    if (SearchTimerTask.this.session.query != null && !SearchTimerTask.this.session.query.equals("")) {
                        SearchTimerTask.this.session.progressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
        // Called on the timer's thread, not the UI thread.
        this.session.searchModel.searchJioTunes(this.query);
        LogBuilder.appendAndLog(new StringBuilder().append("Getting search : "), this.query, "search123");
    }

    public SearchTimerTask(JioTuneSearchFragment session, String query) {
        this.session = session;
        this.query = query;
    }
}
