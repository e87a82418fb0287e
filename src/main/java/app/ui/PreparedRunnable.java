/*
 * Deferred preparation step posted by ExoPlayerListener when off the main thread: marks the
 * manager prepared, then starts playback through resumePlayback on the handler's thread.
 */
package app.ui;

public class PreparedRunnable implements Runnable {
    public final ExoPlayerListener listener;

    public PreparedRunnable(ExoPlayerListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.manager.prepared = true;
        DebugLog.logInfo("ExoPlayer", "Calling handle on prepare");
        DebugLog.logInfo("MediaPlayerInternal", "OnPrepared() called");
        listener.manager.resumePlayback();
    }
}
