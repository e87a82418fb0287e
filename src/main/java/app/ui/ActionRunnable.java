/*
 * Runnable wrapper that, when run, passes its stored updater and paging state to
 * PlaylistUpdater.processPage.
 */
package app.ui;

public class ActionRunnable implements Runnable {
    public final PlaylistUpdater owner;
    public final PlaylistUpdater.PagingState task;

    public ActionRunnable(PlaylistUpdater pl, PlaylistUpdater.PagingState t) {

        owner = pl;
        task = t;
    }

    public void run() {

        PlaylistUpdater.processPage(this.owner, this.task);
    }
}
