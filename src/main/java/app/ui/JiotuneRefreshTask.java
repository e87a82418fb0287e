/*
 * Each run sends a broadcast with a fixed refresh action through the SDK application context; the
 * constructor stores nothing.
 */
package app.ui;

import android.content.Intent;
import app.deeplink.JioSaavnSdk;

public class JiotuneRefreshTask implements Runnable {

    public JiotuneRefreshTask(JioTuneManager.JioTuneTask jioTuneTask) {
    }

    @Override
    public void run() {
        Intent intent = new Intent();
        intent.setAction("com.jiosaavnsdk.jiotunepage.refreshJiotune");
        JioSaavnSdk.getAppContext().sendBroadcast(intent);
    }
}
