/*
 * Runnable that runs MediaPlayerManager.handleCompletion for the listener's manager on whatever
 * thread executes it, typically the manager's handler.
 */
package app.ui;

public class CompletionRunnable implements Runnable {
    public final PlayerListener listener;

    public CompletionRunnable(PlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        MediaPlayerManager.handleCompletion(listener.manager);
    }
}
