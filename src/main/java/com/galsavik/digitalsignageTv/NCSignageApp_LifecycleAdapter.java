/*
 * Routes process lifecycle events to NCSignageApp's four observer methods: ON_CREATE, ON_DESTROY,
 * ON_START and ON_STOP each map to one method, and other events are ignored. When a
 * MethodCallsLogger is given, it approves each call by method name, so a method runs at most once
 * per event dispatch.
 */
package com.galsavik.digitalsignageTv;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class NCSignageApp_LifecycleAdapter implements GeneratedAdapter {

    final NCSignageApp app;

    NCSignageApp_LifecycleAdapter(NCSignageApp app) {
        this.app = app;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean hasPreviousData, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        // Returning here when hasPreviousData is set means only a dispatch with no earlier data
        // reaches the observer methods.
        if (hasPreviousData) {
            return;
        }


        if (event == Lifecycle.Event.ON_CREATE) {
            if (!hasLogger || logger.approveCall("onAppCreated", 1)) {
                app.onAppCreated();
            }
            return;
        }


        if (event == Lifecycle.Event.ON_DESTROY) {
            if (!hasLogger || logger.approveCall("onAppDestroyed", 1)) {
                app.onAppDestroyed();
            }
            return;
        }


        if (event == Lifecycle.Event.ON_STOP) {
            if (!hasLogger || logger.approveCall("onAppBackgrounded", 1)) {
                app.onAppBackgrounded();
            }
            return;
        }


        if (event == Lifecycle.Event.ON_START) {
            if (!hasLogger || logger.approveCall("onAppForegrounded", 1)) {
                app.onAppForegrounded();
            }
            return;
        }
    }
}
