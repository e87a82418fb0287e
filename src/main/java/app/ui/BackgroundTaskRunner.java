/*
 * Runnable that persists a player queue: it saves the queue to disk and then the player state,
 * both with the non-UI app context.
 */
package app.ui;

import app.deeplink.JioSaavnSdk;

public class BackgroundTaskRunner implements Runnable {
    public final PlayerQueue target;

    public BackgroundTaskRunner(PlayerQueue playerQueue) {
        this.target = playerQueue;
    }

    public void run() {
        PlayerQueue playerQueue = this.target;
        playerQueue.getClass();
        playerQueue.saveQueueToDisk(JioSaavnSdk.getNonUiAppContext());
        this.target.savePlayerState(JioSaavnSdk.getNonUiAppContext());
    }
}
