package app.ui;

import app.deeplink.JioSaavnSdk;

public class ReloadTask implements Runnable {

    public final PlayerQueue target;

    public ReloadTask(PlayerQueue target) {
        this.target = target;
    }

    @Override
    public void run() {
        // The queue is loaded before the player state.
        target.loadQueueFromDisk(JioSaavnSdk.getNonUiAppContext());
        target.restoreState(JioSaavnSdk.getNonUiAppContext());
    }
}
