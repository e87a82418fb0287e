/*
 * Holds an Ad Manager request, view and listener from the Google Mobile Ads library. Callers fill
 * the request and view fields themselves. The constructor supplies a listener whose callbacks only
 * write log lines.
 */
package app.ui;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AppEventListener;

public class AdManagerHolder {
    public AdManagerAdRequest adRequest;
    public AdListener adListener;
    public AdManagerAdView adView;

    /**
     * Receives app events from an Ad Manager ad and ignores both the event name and its data.
     */
    public class AppEventHandler implements AppEventListener {
        public AppEventHandler() {
        }

        @Override
        public void onAppEvent(String s, String s1) {
        }
    }

    public AdManagerHolder() {
        // The listener does nothing until a caller attaches it to an ad view. A failed load logs
        // the message from the LoadAdError, and closing the ad does nothing.
        adListener = new AdListener() {
            @Override
            public void onAdLoaded() {
                DebugLog2.info("Ad IMVASTAdmanager", "ADMANAGER adrequest onAdLoaded");
            }

            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                DebugLog2.info("Ad IMVASTAdmanager", "ADMANAGER adrequest onAdFailedToLoad: "+loadAdError.getMessage());
            }

            @Override
            public void onAdOpened() {
                DebugLog2.info("Ad IMVASTAdmanager", "ADMANAGER adrequest onAdOpened");
            }
        };
    }

}
