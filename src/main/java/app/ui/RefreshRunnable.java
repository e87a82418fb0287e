package app.ui;

public class RefreshRunnable implements Runnable {
    public final PlayerQueue target;

    public RefreshRunnable(PlayerQueue playerQueue) {
        this.target = playerQueue;
    }

    @Override // java.lang.Runnable
    public void run() {
        // The queue is saved before the player state.
        this.target.saveQueueToDisk(AppResources.AppContext.getNonUiAppContext());
        this.target.savePlayerState(AppResources.AppContext.getNonUiAppContext());
    }
}
