package app.ui;

import app.deeplink.JioSaavnSdk;

public class ReloadTask implements Runnable {

    public final PlayerQueue target;

    public ReloadTask(PlayerQueue target) {
        this.target = target;
    }

    @Override
    public void run() {
        // The new queue is saved before the player state.
        target.saveQueueToDisk(JioSaavnSdk.getNonUiAppContext());
        target.savePlayerState(JioSaavnSdk.getNonUiAppContext());
    }
}
