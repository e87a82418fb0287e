/*
 * Handles the player screen's repeat button: it moves the queue to its next repeat mode, refreshes
 * the repeat and mode views, then sends the click as an analytics event carrying the current song
 * id, the player state and a mode.
 */
package app.ui;

import android.view.View;

import org.json.JSONObject;

public class LoopButtonListener implements View.OnClickListener {

    public final PlayFragment screen;

    public LoopButtonListener(PlayFragment screen){
        this.screen = screen;
    }

    @Override
    public void onClick(View view) {
        PlayFragment screen = this.screen;
        PlayerQueue queue = PlayerQueue.getInstance();
        // Cycles repeat: all -> one -> off -> all.
        if (queue.isLoopAll()) {
            // Going from loop-all to loop-one also turns shuffle off and clears the shuffle order.
            if (queue.shuffle) {
                queue.shuffle = false;
                queue.clearShuffleOrder();
            }
            queue.loopAll = false;
            queue.loopOne = true;
        } else if (!queue.loopOne) {
            // loopOne is already false on this branch, so setting only loopAll gives the all
            // state.
            queue.loopAll = true;
        } else {
            queue.loopOne = false;
        }
        screen.updateRepeatButton();
        screen.updateModeViews();
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("player_screen");
        event.setEntity("", "loop_button", "button", "", null);
        try {
            int finalState = AppPlayerController.getInstance().getPlayerState();
            JSONObject extraInfoJson = new JSONObject();
            extraInfoJson.put("songid", PlayerQueue.getInstance().getCurrentSongId());
            extraInfoJson.put("state", PlayerStates.playerStateName(finalState));
            extraInfoJson.put("mode", AppPlayerController.getInstance().isPlaying() ? "radio" : "queue");
            event.extraInfo = extraInfoJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If building the extra info fails, the event is still sent, without extraInfo.
        SaavnActionHelper.setSource(event);
    }
}
