package app.ui;

/**
 * Features that are off unless switched on: the settings row that deauthorizes this device.
 */
public final class FeatureFlags {
    public static boolean deauthorizeEnabled = false;
}
