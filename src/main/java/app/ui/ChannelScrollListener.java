/*
 * Drives paged loading of a shows list. On a scroll while a load is marked running, it clears the
 * owning task's running flag once the last page task it started has finished. When no load is
 * running, the end is not reached and the last adapter item is completely visible, it bumps the
 * outer fragment's page number and starts another ShowsLoadTask.
 */
package app.ui;

import android.os.AsyncTask;

import androidx.recyclerview.widget.LinearLayoutManager;

public class ChannelScrollListener extends ScrollListenerBase {
    public final ShowsFragment.ShowsLoadTask owner;
    public final LinearLayoutManager layoutManager;
    /**
     * Task started by the most recent page request; it stays null until the first one is started
     * here, and the running check treats null like a finished task.
     */
    public ShowsFragment.ShowsLoadTask pageTask;

    public ChannelScrollListener(ShowsFragment.ShowsLoadTask showsLoadTask, LinearLayoutManager linearLayoutManager, LinearLayoutManager linearLayoutManager2) {
        super(linearLayoutManager);
        this.owner = showsLoadTask;
        this.layoutManager = linearLayoutManager2;
    }

    @Override
    public void onScrolled(int dx, int dy) {
        ShowsFragment.ShowsLoadTask owner = this.owner;
        // The running flag is cleared on the first scroll after the page load has completed, so a
        // load can be triggered again after one more scroll event.
        boolean running = owner.running;
        if (running) {
            if (pageTask == null || pageTask.getStatus() == AsyncTask.Status.FINISHED)
                ShowsFragment.ShowsLoadTask.setRunning(owner, false);
        } else if (!running && !owner.outer.isEndReached && this.layoutManager.findLastCompletelyVisibleItemPosition() >= this.owner.outer.adapter.items.size() - 1) {
            this.owner.outer.page++;
            try {
                ShowsFragment.ShowsLoadTask task = this.owner.outer.new ShowsLoadTask();
                task.execute(new String[0]);
                pageTask = task;
            } catch (Exception e) {
                DebugLog2.info("ChannelAllTop", "NullPointerException while fetching data");
            }
            ShowsFragment.ShowsLoadTask.setRunning(this.owner, true);
        }
    }

    @Override
    public int getThreshold(int i) {
        return 0;
    }
}
