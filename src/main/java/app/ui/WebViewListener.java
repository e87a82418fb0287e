/*
 * Callbacks for a web view's loading state changes and for when the view is ready.
 */
package app.ui;

import android.webkit.WebView;

public interface WebViewListener {
    void onLoadingChanged(boolean isLoading);

    void onWebViewReady(WebView webView);
}
