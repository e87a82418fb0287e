/*
 * Deferred completion step, posted by the listener when playback ends off the main thread; it runs
 * handleCompletion on the manager.
 */
package app.ui;

public class StateEndRunnable implements Runnable {
    public final ExoPlayerListener listener;

    public StateEndRunnable(ExoPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ExoPlayerManager.handleCompletion(listener.manager);
    }
}
