/*
 * Wraps a single Activity reference for use as a bottom-sheet dismiss listener.
 */
package app.ui;

import android.app.Activity;

public class ActivityHolder implements SaavnBottomSheet.SheetDismissListener {

    public final Activity activity;

    public ActivityHolder(Activity act, ProTier svc) {
        activity = act;
    }

}
