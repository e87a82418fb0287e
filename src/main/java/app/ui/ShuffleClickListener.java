/*
 * Toggles shuffle on the shared PlayerQueue when it is not locked. Turning shuffle on also turns
 * off single-song loop and reshuffles the queue; turning it off clears the shuffle order. The
 * player state is saved and the player screen refreshed. Whether or not anything changed, the tap
 * is then recorded as the analytics source.
 */
package app.ui;

import android.view.View;

import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;

/**
 * Click listener for shuffle button on the player screen
 */
public class ShuffleClickListener implements View.OnClickListener {
	public final PlayFragment playerScreen;

	public ShuffleClickListener(PlayFragment playerScreen){
		this.playerScreen = playerScreen;
	}

	@Override
	public void onClick(View view) {
		if (!PlayerQueue.getInstance().isShuffleLocked()) {
			PlayerQueue queue = PlayerQueue.getInstance();
			if (!queue.isShuffleLocked()) {
				// XOR with true flips the flag, so this handler never leaves shuffle and loopOne
				// both on.
				queue.shuffle ^= true;
				if (queue.shuffle) {
					if (queue.loopOne) {
						queue.loopOne = false;
					}
					queue.shuffleQueue();
				} else {
					queue.clearShuffleOrder();
				}
				queue.savePlayerState(JioSaavnSdk.getNonUiAppContext());
			}
			playerScreen.updateShuffleButton();
			playerScreen.refreshNowPlaying();
		}
		// Built and set as the source even when shuffle is locked and nothing changed.
		AnalyticsEvent event = AnalyticsEventFactory.createEvent("player_screen");
		event.setEntity("", "shuffle_button", "button", "", null);
		try {
			int state = AppPlayerController.getInstance().getPlayerState();
			JSONObject eventDetail = new JSONObject();
			eventDetail.put("songid", PlayerQueue.getInstance().getCurrentSongId());
			eventDetail.put("state", PlayerStates.playerStateName(state));
			eventDetail.put("mode", (AppPlayerController.getInstance().isPlaying() ? "radio" : "queue"));
			event.extraInfo = eventDetail.toString();
		} catch (Exception ignored) {
			ignored.printStackTrace();
		}
		SaavnActionHelper.setSource(event);
	}
}
