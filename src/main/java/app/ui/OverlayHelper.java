/*
 * Keeps one lazily made helper that holds at most one overlay view. attach fills the content frame
 * with a half-transparent black view, and dismiss detaches it and clears the field so a later
 * attach can add a new one.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

/**
 * A dimming layer over the activity's content while an OverlayFragment is on top; attach adds it,
 * dismiss takes it away.
 */
public class OverlayHelper {
    public static OverlayHelper instance;
    public View overlay;

    public static OverlayHelper getInstance() {
        if (instance == null) {
            instance = new OverlayHelper();
        }
        return instance;
    }

    public static void attach(Activity activity) {
        OverlayHelper helper = getInstance();
        // A second attach while an overlay exists does nothing, so layers never stack.
        if (activity == null || helper.overlay != null) {
            return;
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        helper.overlay = new View(activity);
        helper.overlay.setBackgroundColor(Color.argb(128, 0, 0, 0));
        content.addView(helper.overlay, new ViewGroup.LayoutParams(-1, -1));
    }

    public void dismiss() {
        if (overlay != null && overlay.getParent() != null) {
            ((ViewGroup) overlay.getParent()).removeView(overlay);
        }
        overlay = null;
    }
}
