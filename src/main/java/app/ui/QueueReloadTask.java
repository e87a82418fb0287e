/*
 * Runnable that passes the PlayerQueue's maxQueueSize through BitUtils.flagIndex and runs one
 * player command from the result: 0 or 1 plays, 2 pauses, 3 skips to next, 4 goes to previous, and
 * any other value does nothing. It then stores 6 in maxQueueSize, including when no command ran.
 */
package app.ui;

public class QueueReloadTask implements Runnable{

    public final PlayerQueue home;

    public QueueReloadTask(PlayerQueue home) {
        this.home = home;
    }

    @Override
    public void run() {
        switch(BitUtils.flagIndex(home.maxQueueSize)) {
            case 0:
            case 1:
                AppPlayerController.getInstance().play();
                break;
            case 2:
                AppPlayerController.getInstance().pause();
                break;
            case 3:
                AppPlayerController.getInstance().playNext();
                break;
            case 4:
                AppPlayerController.getInstance().playPrevious();
                break;
            default:
        }
            home.maxQueueSize = 6;

    }
}
