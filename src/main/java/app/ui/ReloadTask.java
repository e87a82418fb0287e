package app.ui;

public class ReloadTask implements Runnable {

    public final PlayerQueue target;

    public ReloadTask(PlayerQueue target) {
        this.target = target;
    }

    @Override
    public void run() {
        // The queue is loaded before the player state.
        target.loadQueueFromDisk(AppResources.AppContext.getContext());
        target.loadPlayerState(AppResources.AppContext.getContext());
    }
}
