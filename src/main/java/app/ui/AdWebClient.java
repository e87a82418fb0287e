/*
 * The WebView drives this client through three callbacks: onPageStarted and onPageFinished set and
 * clear the shared ad.loading flag and report it to the optional listener, and
 * shouldOverrideUrlLoading hands any navigation to the system. The container and listener may be
 * null, and each use checks for that.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a companion ad's web view in its container once the page has loaded and fires the
 * impression; a link tapped inside the ad opens outside the app and closes the ad.
 */
public class AdWebClient extends WebViewClient {
    public final CompanionAd ad;
    public final Context context;
    public final StringCallback onClosed;
    public final ViewGroup container;
    public final WebViewListener listener;

    public AdWebClient(CompanionAd ad, Context context, StringCallback onClosed, ViewGroup container, WebViewListener listener) {
        this.ad = ad;
        this.context = context;
        this.onClosed = onClosed;
        this.container = container;
        this.listener = listener;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        ad.loading = true;
        if (listener != null) {
            listener.onLoadingChanged(true);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        ad.loading = false;
        // The view is attached only while it has no parent, so a second onPageFinished for the
        // same view does not add it twice. removeAllViews first clears whatever the container
        // held.
        if (view.getParent() == null && container != null) {
            container.removeAllViews();
            container.addView(view);
        }
        // This runs on every onPageFinished call, not once per ad.
        if (ad.impressionTracker != null) {
            ad.impressionTracker.onEvent();
        }
        if (listener != null) {
            listener.onLoadingChanged(false);
            listener.onWebViewReady(view);
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        DebugLog.logInfo("daast", "Opening ad link " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets startActivity work from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        CompanionAd.notifyClosed(ad, onClosed, "url_html");
        // Returning true stops the WebView from loading the link itself.
        return true;
    }
}
