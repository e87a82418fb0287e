/*
 * When run, passes the PlayerQueue's songs and currentIndex to each ListCallback in its listeners.
 */
package app.ui;

public class ListRefresher implements Runnable {
    public final PlayerQueue controller;

    public ListRefresher(PlayerQueue owner) {
        this.controller = owner;
    }

    @Override
    public void run() {
        for (ListCallback refreshable : controller.listeners) {
            refreshable.onSongsAppended(controller.songs, controller.currentIndex);
        }
    }
}
