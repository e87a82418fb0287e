/*
 * Click handler for the play button. It toggles playback, then builds a player-screen analytics
 * event carrying the current song id, the resulting state name and a mode, and hands it to the
 * action helper's setSource.
 */
package app.ui;

import android.view.View;

import org.json.JSONObject;

public class PlayButtonListener implements View.OnClickListener {


    public PlayButtonListener(PlayFragment fragment){

    }

    /**
     * Toggles playback and records a click event for the play button.
     * @param v button clicked
     */
    @Override
    public void onClick(View v) {
        AppPlayerController.getInstance().togglePlayPause();
        AnalyticsEvent controlEvent = new AnalyticsEvent();
        controlEvent.setScreen("player_screen");
        controlEvent.setEntity("", "play_button", "button", "",null);
        JSONObject controlExtraInfo = null;
        try{
            // The state is read after the toggle, so the event records the state the click
            // produced.
            int state = AppPlayerController.getInstance().getPlayerState();
            controlExtraInfo = new JSONObject();
            controlExtraInfo.put("songid", PlayerQueue.getInstance().getCurrentSongId());
            controlExtraInfo.put("state", PlayerStates.playerStateName(state));
            // The mode is "radio" while playing and "queue" otherwise.
            controlExtraInfo.put("mode", AppPlayerController.getInstance().isPlaying() ? "radio" : "queue");
            controlEvent.extraInfo = controlExtraInfo.toString();

        }catch (Exception e){
            e.printStackTrace();
        }
        SaavnActionHelper.setSource(controlEvent);
    }


}
