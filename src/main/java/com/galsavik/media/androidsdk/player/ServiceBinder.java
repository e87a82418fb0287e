/*
 * Manages a client binding to a player service and starts that service. bindService stores the
 * observer and a fresh ServiceConnection, and binds only when there is no live binder. Otherwise,
 * and also once a bind connects, it passes the observer to the service's
 * PlayerBinder.handleCommand. startService checks isServiceRunning, which scans running services
 * for a matching class and package. It then either restarts the running service or binds before
 * starting it.
 */
package com.galsavik.media.androidsdk.player;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import app.ui.DebugLog2;
import app.ui.PlayerObserver;
import app.ui.PlayerBinder;

import app.deeplink.JioSaavnSdk;

public class ServiceBinder {

    /**
     * Last binder received on connection. It is not cleared on disconnect, so isBinderAlive
     * decides whether to rebind.
     */
    public IBinder binder;
    public ServiceConnection connection = null;
    public PlayerObserver callback;

    public ServiceBinder() {
        connection = null;
        callback = null;
    }

    public void bindService(final Context context, Class<?> cls, final PlayerObserver target) {
        try {
            callback = target;
            Intent i = new Intent("Play");
            i.setClass(context, cls);
            // A new connection replaces the field on every call, even when the live binder is
            // reused and nothing is bound with it.
            connection = new ServiceConnection() {
                public void onServiceConnected(ComponentName className, IBinder service) {
                    DebugLog2.debug("SaavnServiceHandler", "service connected");
                    binder = service;
                    if (service instanceof PlayerBinder && target != null) {
                        ((PlayerBinder) service).handleCommand(target);
                    }
                }

                public void onServiceDisconnected(ComponentName className) {
                    DebugLog2.debug("SaavnServiceHandler", "service Disconnected");
                }
            };
            if (binder == null || !binder.isBinderAlive()) {
                // The flags 65 include BIND_AUTO_CREATE (1), so binding creates the service if
                // needed.
                context.bindService(i, connection, 65);
            } else if (binder instanceof PlayerBinder && target != null) {
                ((PlayerBinder) binder).handleCommand(target);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final boolean isServiceRunning(Context context, Class<?> serviceClass) {
        // A null context falls back to the SDK's non-UI application context.
        if (context == null)
            context = JioSaavnSdk.getNonUiAppContext();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) return false;
        ComponentName componentName;
        try {
            // Integer.MAX_VALUE removes the limit on how many services are listed. A match needs
            // both the class name and this app's package.
            for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
                componentName = runningServiceInfo.service;
                String className = componentName.getClassName();
                String packageName = componentName.getPackageName();
                if (serviceClass.getName().equals(className) &&
                        context.getPackageName().equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean startService(Context context, Class<?> cls, Intent bindingIntent) {
        try {
            if (isServiceRunning(context, cls)) {
                // On API 26 and above, a running service is restarted with startForegroundService,
                // which requires it to call startForeground soon after, and showNotification is 1.
                // Older versions use startService with 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    bindingIntent.putExtra("showNotification", 1);
                    context.startForegroundService(bindingIntent);
                    return true;
                }
                bindingIntent.putExtra("showNotification", 0);
                context.startService(bindingIntent);
            } else {
                // When the service is not running, the stored callback is used to bind first and
                // the service is then started, so it ends up both bound and started.
                bindService(context, cls, callback);
                context.startService(bindingIntent);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // False is returned only when starting or binding throws.
            return false;
        }
        return true;
    }
}
