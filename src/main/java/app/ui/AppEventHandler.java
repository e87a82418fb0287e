/*
 * Listens for ad app events and ignores every one it receives.
 */
package app.ui;

import com.google.android.gms.ads.admanager.AppEventListener;

public final class AppEventHandler implements AppEventListener {

    @Override
    public void onAppEvent(String name, String info) {
    }
}
