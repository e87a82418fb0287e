/*
 * Appends str to builder, then sends an event carrying str2, str3 and the builder's whole
 * accumulated text.
 */
package app.ui;

import android.app.Activity;

public final class ActivityEventHelper {
    public static void appendAndLog(StringBuilder builder, String str, Activity activity, String str2, String str3) {
        builder.append(str);
        StatsTracker.sendEvent(activity, str2, str3, builder.toString());
    }
}
