/*
 * Countdown that closes the shared WebSocketManager connection when it runs out, after recording a
 * stats event with the reason internal_timer_timed_out. Ticks do nothing, and the static instance
 * is used rather than the manager passed in.
 */
package app.ui;

import android.os.CountDownTimer;

import com.galsavik.media.androidsdk.SaavnActivity;

public class SocketTimeoutTimer extends CountDownTimer {

    public SocketTimeoutTimer(WebSocketManager webSocketManager, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onFinish() {
        // If no instance exists when the timer finishes, nothing happens.
        if (WebSocketManager.instance != null) {
            StatsTracker.sendEvent(SaavnActivity.current, "android:search:socket:close;",
                    null, "reason:internal_timer_timed_out");
            WebSocketManager.instance.close();
            DebugLog2.debug("SaavnWebSocketListener", "Finishing on custom timer");
        }
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }
}
