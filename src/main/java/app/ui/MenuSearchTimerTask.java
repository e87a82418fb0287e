/*
 * Runs one search for a fixed query when its timer fires. It asks the owner's activity to put the
 * owner into searching state on the UI thread, then starts a MenuLoadTask for the query on the
 * shared AsyncTask thread pool and logs the query.
 */
package app.ui;

import android.os.AsyncTask;

import java.util.TimerTask;

public class MenuSearchTimerTask extends TimerTask {
    public final MenuDetailsFragment owner;
    public final String query;

    private class UiUpdateRunnable implements Runnable {
        @Override // java.lang.Runnable
        public void run() {
            // lastQuery is read when this runs on the UI thread, not when the timer fired, so a
            // query cleared in between leaves the searching state untouched.
            String str = MenuSearchTimerTask.this.owner.lastQuery;
            if (str != null && !str.equals("")) {
                MenuDetailsFragment.setSearching(MenuSearchTimerTask.this.owner, true);
            }
        }

        private UiUpdateRunnable() {
        }
    }

    public MenuSearchTimerTask(MenuDetailsFragment menuDetailsFragment, String str) {
        this.owner = menuDetailsFragment;
        this.query = str;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public void run() {
        // Without an activity the UI update is skipped, but the load task below still starts.
        if (this.owner.activity != null) {
            this.owner.activity.runOnUiThread(new UiUpdateRunnable());
        }
        (this.owner.menuState.menuLoadTask = this.owner.menuState.new MenuLoadTask(this.query)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        LogBuilder.appendAndLog(StringBuilderUtil.create("Getting search : "), this.query, "search123");
    }
}
