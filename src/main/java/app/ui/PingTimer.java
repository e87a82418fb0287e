/*
 * Counts down for startTime milliseconds, then marks its WebSocketManager as reconnecting;
 * individual ticks do nothing.
 */
package app.ui;

import android.os.CountDownTimer;

public class PingTimer extends CountDownTimer {
    public final WebSocketManager owner;

    public PingTimer(WebSocketManager owner, long startTime, long interval) {
        super(startTime, interval);
        this.owner = owner;
    }

    @Override
    public void onFinish() {
        WebSocketManager.setReconnecting(owner, true);
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }
}
