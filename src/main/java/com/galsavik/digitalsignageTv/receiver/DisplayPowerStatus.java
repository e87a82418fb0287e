package com.galsavik.digitalsignageTv.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galsavik.digitalsignageTv.AppLogger;

import app.signage.sync.HdmiStatusTask;

/**
 * Registered by NCSignageApp; NetworkInfoUtil.sendHdmiStatusBroadcast sends it the HDMI state
 * ("state" extra), which it stores and reports to the portal.
 */
public class DisplayPowerStatus extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean connected = intent.getBooleanExtra("state", AppLogger.getInstance().isHdmiConnected(context));
        AppLogger.getInstance().debug("DisplayPowerStatus", "onReceive: hdmi connected = " + connected);
        AppLogger.getInstance().setHdmiConnected(context, connected);
        new HdmiStatusTask(connected).execute();
    }
}
