/*
 * Relays connectivity changes inside the app. The broadcast is ignored when no activity instance
 * exists or the action is not the expected one. Otherwise the current connection type is compared
 * with the stored one; when they differ, a connectivityChangedAction broadcast is sent, and the
 * new type is then stored.
 */
package app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galsavik.media.androidsdk.SaavnActivity;

public class ConnectivityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (SaavnActivity.instance == null) {
            return;
        }
        String action = intent.getAction();
        if (!action.equals("CONNECTIVITY_ACTION_LOLLIPOP")) {
            DebugLog2.info("ConnectivityIntent", "useless intent : " + intent.getAction());
            return;
        }
        intent.getBooleanExtra("noConnectivity", false);
        int newType = SaavnUtils.getConnectionType(context);
        if (newType != SaavnUtils.networkType) {
            Intent intent2 = new Intent(SaavnUtils.connectivityChangedAction);
            context.sendBroadcast(intent2);
            DebugLog2.info("ConnectivityIntent", "Connectivity Changed Broadcast");
        }
        // Stored after the comparison, so each broadcast is measured against the type seen by the
        // previous one.
        SaavnUtils.networkType = newType;
    }
}
