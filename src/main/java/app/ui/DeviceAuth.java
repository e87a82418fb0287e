package app.ui;

/**
 * Whether this device is authorized for the account, as last set by SaavnUtils.setDeviceAuthorized.
 */
public final class DeviceAuth {
    public static boolean authorized = false;
}
