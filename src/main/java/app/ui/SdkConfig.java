/*
 * Replaces the "application-id" text in the static sdkPackage with the running app's package name.
 */
package app.ui;

import android.content.Context;

public class SdkConfig {
    public static  String sdkPackage = "com.galsavik.media.jiosaavnsdk";

    public static void applyPackageName(Context context) {
        String applicationId = context.getPackageName();
        sdkPackage = sdkPackage.replace("application-id", applicationId);
    }
}
