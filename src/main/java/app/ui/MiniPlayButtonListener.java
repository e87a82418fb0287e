/*
 * Handles the player screen's play button: it toggles play and pause on the shared controller,
 * then sends an analytics event with the song id and the player state.
 */
package app.ui;

import android.view.View;

import org.json.JSONObject;

public class MiniPlayButtonListener implements View.OnClickListener {

    /**
     * The fragment argument is not stored; the handler works only through shared instances.
     */
    public MiniPlayButtonListener(PlayFragment playFragment) {

    }

    @Override
    public void onClick(View playBut) {
        AppPlayerController.getInstance().togglePlayPause();
        AnalyticsEvent event = new AnalyticsEvent();
        event.setScreen("player_screen");
        event.setEntity("", "play_button", "button", "", null);
        try {
            // Read after the toggle, so the event records the state it produced.
            int finalState = AppPlayerController.getInstance().getPlayerState();
            JSONObject extraInfoJson = new JSONObject();
            extraInfoJson.put("songid", PlayerQueue.getInstance().getCurrentSongId());
            extraInfoJson.put("state", PlayerStates.playerStateName(finalState));
            extraInfoJson.put("mode", AppPlayerController.getInstance().isPlaying() ? "radio" : "queue");
            event.extraInfo = extraInfoJson.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        SaavnActionHelper.setSource(event);
    }

}
