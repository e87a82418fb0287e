/*
 * Saves the player queue and then the player state to disk, both through the non-UI app context.
 */
package app.ui;

import app.deeplink.JioSaavnSdk;

public class ReloadRunnable implements Runnable {
    public final PlayerQueue target;

    public ReloadRunnable(PlayerQueue target) {
        this.target = target;
    }

    @Override
    public void run() {
        target.saveQueueToDisk(JioSaavnSdk.getNonUiAppContext());
        target.savePlayerState(JioSaavnSdk.getNonUiAppContext());
    }
}
