/*
 * Runnable that calls handlePrepared for the listener's manager, reading the manager's
 * loadStartTime at the moment it runs.
 */
package app.ui;

public class PrepareRunnable implements Runnable {
    public final PlayerListener listener;

    public PrepareRunnable(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        MediaPlayerManager manager = listener.manager;
        MediaPlayerManager.handlePrepared(manager, manager.loadStartTime);
    }
}
