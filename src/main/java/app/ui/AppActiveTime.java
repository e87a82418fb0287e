/*
 * Loads the last active time once from the sdk_app_state preferences and caches it in a static
 * field; later calls return the cache.
 */
package app.ui;

import android.content.Context;

public class AppActiveTime {
    public static long cachedLastActiveTime = -1;

    public static long getLastActiveTime(Context context) {
        // -1 means not yet loaded; a failed read caches 0, so the read is not retried.
        if (cachedLastActiveTime == -1) {
            long lastActiveTime = 0;
            try {
                lastActiveTime = context.getSharedPreferences("sdk_app_state", 0).getLong("lastActiveTime", 0);
            } catch (Exception e) {
                e.printStackTrace();
                lastActiveTime = 0;
            }

            //set time
            cachedLastActiveTime = lastActiveTime;
        }
        return cachedLastActiveTime;
    }
}
