package app.ui;

/**
 * Processes a deferred page later using the task's outer and state values.
 */
public class ReplayRunnable implements Runnable {
    public final PlaybackManager.PagingLoadTask pending;

    public ReplayRunnable(PlaybackManager.PagingLoadTask pending) {
        super();
        this.pending = pending;
    }

    @Override
    public void run() {
        PlaybackManager.PagingLoadTask task = this.pending;
        PlaybackManager.processPage(task.outer, task.state);
    }
}
