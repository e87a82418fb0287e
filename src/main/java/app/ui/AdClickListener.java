/*
 * Turns touches on a companion ad view into a click-through. A small touch state machine records
 * finger down and move events, and finger up counts as the click. The target URL is read from the
 * controller's impressionTracker as an AdContent, with the controller's clickTracker as the
 * fallback. An http or https address opens directly; any other scheme is treated as a deep link
 * and is launched only if some activity resolves it. After a launch, CompanionAd.notifyClosed
 * receives the controller, the StringCallback and a source label. While the controller is loading,
 * touches are ignored.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class AdClickListener implements View.OnTouchListener {
    /**
     * Ad being clicked. Its loading flag gates all touch handling, and its visible flag is set on
     * click. Its impressionTracker and clickTracker fields hold the AdContent targets.
     */
    public final CompanionAd adController;
    public final Context context;
    /**
     * Passed on to CompanionAd.notifyClosed after a click-through launch. It is separate from the
     * controller's own clickTracker field.
     */
    public final StringCallback clickTracker;
    /**
     * Touch phase: 0 idle, 1 after a first finger down, 2 while moving after a down, 3 after any
     * event that fit neither. Finger up resets it to 0 only when no URL was launched.
     */
    public int touchState;

    public AdClickListener(CompanionAd controller, Context context, StringCallback clickTracker) {
        adController = controller;
        this.context = context;
        this.clickTracker = clickTracker;
        touchState = 0;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // While the ad is still loading, every event is left unconsumed and the phase is not
        // changed.
        if (adController.loading) return false;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                DebugLog.logInfo("daast", "Finger down.");
                // A second down without a reset in between falls through to phase 3.
                if (touchState == 0) {
                    this.touchState = 1;
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                DebugLog.logInfo("daast", "Finger move.");
                // A move with no prior down falls through to phase 3.
                if ((touchState == 1) || (touchState == 2)) {
                    touchState = 2;
                    return false;
                }
                break;
            // Up counts as a click whatever the current phase, so a drag that ends here also opens
            // the ad.
            case MotionEvent.ACTION_UP:
                DebugLog.logInfo("daast", "Finger up.");
                DebugLog.logInfo("daast", "Ad is clicked.");
                adController.visible = true;
                try {
                    AdContent fbClickThroughAd = (AdContent) adController.clickTracker;
                    AdContent mCompanionClickThroughAd = (AdContent) adController.impressionTracker;
                    if ((mCompanionClickThroughAd != null) && (!mCompanionClickThroughAd.url.isEmpty())) {
                        DebugLog.logInfo("daast", "Opening browser for mCompanionClickThroughAd url \n" + mCompanionClickThroughAd.url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mCompanionClickThroughAd.url));
                        // Any URL beginning with http, https included, is opened as a web page.
                        // Any other scheme is handled as a deep link.
                        String source = mCompanionClickThroughAd.url.startsWith("http") ? "url_xml" : "deeplink_xml";
                        if (source.equals("deeplink_xml")) {
                            PackageManager packageManager = context.getPackageManager();
                            // A deep link is launched only if some activity declares a default
                            // handler for it; otherwise the fallback URL is tried.
                            List<android.content.pm.ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                            if (activities.size() > 0) {
                                // NEW_TASK lets startActivity work when context is not an
                                // Activity.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                            } else if ((fbClickThroughAd != null) && (fbClickThroughAd.url != null) && (!((AdContent) adController.clickTracker).url.isEmpty())) {
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbClickThroughAd.url));
                                DebugLog.logInfo("daast", "Opening browser for fallbackClickThroughAd url \n" + fbClickThroughAd.url);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(intent);
                                CompanionAd.notifyClosed(this.adController, clickTracker, "fallback_xml");
                                return true;
                            }
                        } else {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(intent);
                        }
                        // Reached after a web launch or a deep-link launch. It is also reached for
                        // a deep link with no handler and no fallback; then nothing opens, but the
                        // event is still consumed and reported as deeplink_xml.
                        CompanionAd.notifyClosed(this.adController, clickTracker, source);
                        return true;
                    } else if ((fbClickThroughAd != null) && (fbClickThroughAd.url != null) && (!((AdContent) adController.clickTracker).url.isEmpty())) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fbClickThroughAd.url));
                        DebugLog.logInfo("daast", "Opening browser for fallbackClickThroughAd url \n" + fbClickThroughAd.url);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        CompanionAd.notifyClosed(this.adController, clickTracker, "fallback_xml");
                        return true;
                    }
                } catch (Exception e) {
                    DebugLog.logInfo("daast", "Could not go through click through");
                    e.printStackTrace();
                }
                // No launch happened, so the phase returns to idle and the event stays unconsumed.
                touchState = 0;
                return false;
            default:
                DebugLog.logInfo("daast", "Finger Undefined.");
        }
        // Reached for unmatched down or move events and for any other action, such as cancel.
        touchState = 3;
        return false;
    }
}
