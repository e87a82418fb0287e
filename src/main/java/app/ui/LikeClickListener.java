/*
 * Click handler for the player's like button. When a player session exists and no like is running,
 * it marks a like in progress, shows a toast, refreshes the button and starts the like task in the
 * background, then records an analytics event.
 */
package app.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Toast;

import com.galsavik.media.androidsdk.SaavnActivity;

import app.deeplink.ResourceIds;
import com.galsavik.digitalsignageTv.R;

public class LikeClickListener implements View.OnClickListener {

    public final PlayFragment fragment;

    public LikeClickListener(PlayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // likeInProgress blocks repeated taps from starting a second like task while one runs; it
        // is set here and cleared when the task ends (RadioUtils.LikeSongTask.onPostExecute).
        if(PlayerQueue.getInstance().playerSession != null  && !PlayerQueue.getInstance().playerSession.likeInProgress)
        {
            PlayerQueue.getInstance().playerSession.likeInProgress = true;
            Activity activity = SaavnActivity.currentActivity;
            SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.likeToastText), Toast.LENGTH_SHORT, SaavnUtils.toastDuration);
            this.fragment.updateLikeButton();
            // The thread-pool executor lets this task run alongside other AsyncTasks instead of
            // waiting behind them on the serial default executor.
            new RadioUtils.LikeSongTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
        // Built on every tap, including taps that the guard above skips.
        AnalyticsEvent likeEvent = AnalyticsEventFactory.createEvent("player_screen");
        likeEvent.setEntity("","like_button", "button", "", null);
        SaavnActionHelper.setSource(likeEvent);
    }

}
