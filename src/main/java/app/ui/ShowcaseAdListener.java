/*
 * Ad listener that logs a message when an ad finishes loading.
 */
package app.ui;

import com.google.android.gms.ads.AdListener;

public class ShowcaseAdListener extends AdListener
{

    public ShowcaseAdListener(AdManager manager)
    {
    }

    @Override
    public void onAdLoaded()
    {
        DebugLog2.info("AdManager","onAdLoaded");
    }
}
