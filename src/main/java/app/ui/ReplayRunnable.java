/*
 * Runnable that runs PlaylistUpdater.processPage with the outer object and state of the paging
 * task it holds.
 */
package app.ui;

public class ReplayRunnable implements Runnable {
    public final PlaylistUpdater.PagingLoadTask pending;

    public ReplayRunnable(PlaylistUpdater.PagingLoadTask pending) {
        super();
        this.pending = pending;
    }

    @Override
    public void run() {
        PlaylistUpdater.PagingLoadTask task = this.pending;
        PlaylistUpdater.processPage(task.outer, task.state);
    }
}
