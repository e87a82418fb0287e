/*
 * Resolves the method once, in the static initializer that runs when the class first loads; later
 * callers read the shared field and must check it for null before invoking.
 */
package app.ui;

import android.content.ComponentName;
import android.media.AudioManager;

import java.lang.reflect.Method;

/**
 * AudioManager.registerMediaButtonEventReceiver, reached by reflection; null where the platform
 * lacks it.
 */
public class MediaButtonHelper {
    public static Method registerReceiverMethod;

    static {
        try {
            registerReceiverMethod = AudioManager.class.getMethod("registerMediaButtonEventReceiver", ComponentName.class);
        } catch (NoSuchMethodException e) {
            registerReceiverMethod = null;
        }
    }
}
