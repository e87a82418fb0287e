/*
 * On click, opens the play screen's overflow menu for the current player queue, and does nothing
 * while no session or queue exists.
 */
package app.ui;

import android.view.View;

public class PlayerClickListener implements View.OnClickListener {
    public final PlayFragment controller;

    public PlayerClickListener(PlayFragment controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        if (PlayerQueue.getInstance().playerSession != null && PlayerQueue.getInstance().playerSession.queue != null) {
            controller.showOverflowMenu(PlayerQueue.getInstance().playerSession.queue, 0);
        }
    }
}
