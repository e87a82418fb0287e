/*
 * Runnable that passes the PlayerQueue's current songs and current index to each registered
 * listener's onSongsAppended, in list order.
 */
package app.ui;

public class NotifyListenersTask implements Runnable{

    public final PlayerQueue home;

    public NotifyListenersTask(PlayerQueue home) {
        this.home = home;
    }

    @Override
    public void run() {
        for (ListCallback listener : home.listeners) {
            listener.onSongsAppended(home.songs, home.currentIndex);
        }
    }
}
