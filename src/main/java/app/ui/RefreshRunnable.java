/*
 * Persists a player queue from the thread that runs it: first the queue, then the player state,
 * both with the SDK's non-UI application context.
 */
package app.ui;

import app.deeplink.JioSaavnSdk;

public class RefreshRunnable implements Runnable {
    public final PlayerQueue target;

    public RefreshRunnable(PlayerQueue playerQueue) {
        this.target = playerQueue;
    }

    @Override // java.lang.Runnable
    public void run() {
        this.target.saveQueueToDisk(JioSaavnSdk.getNonUiAppContext());
        this.target.savePlayerState(JioSaavnSdk.getNonUiAppContext());
    }
}
