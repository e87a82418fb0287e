/*
 * Holds one companion ad and shows it in a WebView that is kept and reused. show() converts the
 * ad's dp width to pixels. The height comes from the dp height, or from a fraction of the display
 * width when widthRatio is set. It picks layout params that match the container's class, wires
 * AdWebClient and AdClickListener with the completion callback, and loads content as inline HTML
 * or as a URL depending on contentType. notifyClosed hands the video id to the callback before
 * firing the close tracker.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;

/**
 * La "publicité compagnon"
 *
 */
public class CompanionAd extends CompanionAdModelBase implements Cloneable {

	/** Contenu brut de la publicité */
	public String content;

	/** Type de ressource du contenu */
	public String contentType;

	/**
	 * Created on the first show() call and reused on later calls, so settings and listeners are
	 * applied again to the same view.
	 */
	public WebView webView;

	public boolean visible;

	public boolean loading;

	/**
	 * Listener pour le trackerclose evt
	 */
	public AdEventTracker closeTracker;

	public AdEventTracker clickTracker;
	
	public AdEventTracker impressionTracker;
	
	public ArrayList<AdEventTracker> trackers;

	/**
	 * When above 0.00001, the ad height becomes this fraction of the display width instead of
	 * height times density.
	 */
	public float widthRatio;

	@Override
	public void show(Context context, final ViewGroup container,
			WebViewListener listener, final StringCallback onAllCompleted, String videoId)
	{
		final CompanionAd self = this;
		
		if (webView == null)
			webView = new WebView(context);

		DebugLog.logDebug("daast", "showAd on companion ad");
		webView.setBackgroundColor(Color.TRANSPARENT);
		webView.getSettings().setJavaScriptEnabled(true);
		
		int screenW = context.getResources().getDisplayMetrics().widthPixels;
		float density = context.getResources().getDisplayMetrics().density;
		// Example: width 320 dp at density 3 gives 960 px; on a 1080 px screen the margin below is
		// (1080 - 960) / 2 = 60 px.
		float adWidth = this.width * density;
		// the margin centres the ad at its own width, also when a width ratio is set
		int marginPx = (int) ((screenW - adWidth) / 2.0f);
		int adW = (int) adWidth;
		int adH;
		if (widthRatio > 0.00001f) {
			DisplayMetrics dm = new DisplayMetrics();
			// Falls back to 1000 px if the activity's display metrics cannot be read, for example
			// when AdManager.activity throws. With a ratio of 0.5 that gives a 500 px height.
			int dispW = 1000;
			try {
				AdManager.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
				dispW = dm.widthPixels;
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			adH = (int) (dispW * widthRatio);
		} else {
			adH = (int) (density * this.height);
		}
		if (container instanceof LinearLayout)
		{
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(adW, adH);
			// Side margins apply only to StaticResource content and only when the ad is narrower
			// than the screen. A negative margin is skipped.
			if (marginPx > 0 && contentType.equals("StaticResource")) {
				lp.setMargins(marginPx, 0, marginPx, 0);
			}
			webView.setLayoutParams(lp);
		}
		else if (container instanceof RelativeLayout)
		{
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(adW, adH);
			if (marginPx > 0 && contentType.equals("StaticResource")) {
				lp.setMargins(marginPx, 0, marginPx, 0);
			}
			webView.setLayoutParams(lp);
		}
		else
		{
			webView.setLayoutParams(new ViewGroup.LayoutParams(
					adW, adH));
		}

		webView.setWebViewClient(new AdWebClient(self, context, onAllCompleted,
				container, listener));

		webView.setOnTouchListener(new AdClickListener(self, context,
				onAllCompleted));
		webView.setClickable(true);

		// contentType must be set before show() is called, since equals is invoked on it here and
		// in the margin checks.
		if (contentType.equals("HTMLResource")) {
			String content = this.content;
			webView.loadDataWithBaseURL(null, content, "text/html", null, null);
		} else {
			webView.loadUrl(this.content);
		}

		// Cleared once loading has been started, not when the page finishes.
		loading = false;
	}

	public static void notifyClosed(CompanionAd companion,
			final StringCallback onClicked, String videoId) {
		// onClicked must be non-null; it receives the video id before the close tracker fires.
		onClicked.onResult(videoId);
		if (companion.closeTracker != null) {
			companion.closeTracker.onEvent();
		}
	}

	@Override
	public CompanionAd clone() {
		try {
			return (CompanionAd) super.clone();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only when cloning throws, so callers can receive null.
		return null;
	}

}
