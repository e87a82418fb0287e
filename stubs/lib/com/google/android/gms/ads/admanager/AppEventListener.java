// Stand-in for Google Mobile Ads' Ad Manager AppEventListener: app events an ad sends to the app.
package com.google.android.gms.ads.admanager;

public interface AppEventListener {
    void onAppEvent(String name, String info);
}
