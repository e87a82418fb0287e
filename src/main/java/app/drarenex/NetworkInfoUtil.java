package app.drarenex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.DisplayMetrics;

import com.galsavik.digitalsignageTv.AppLogger;
import com.galsavik.digitalsignageTv.NCSignageApp;
import com.galsavik.digitalsignageTv.service.SendDeviceStatusService;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Locale;

/**
 * Network and device facts for the login parameters and the guards in front of each upload.
 */
public class NetworkInfoUtil {

    /** Type name of the last connected network seen by isNetworkConnected, such as "WIFI". */
    public static String connectionType = "";

    // the device facts that the status heartbeat already reads
    private static final SendDeviceStatusService deviceInfo = new SendDeviceStatusService();

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        connectionType = info.getTypeName() == null ? "" : info.getTypeName();
        return true;
    }

    public static boolean isNetworkAvailable(Context context) {
        return isNetworkConnected(context);
    }

    public static boolean isInternetAvailable() {
        return isNetworkConnected(NCSignageApp.getInstance());
    }

    /**
     * Pings NCSignageApp.pingHost, which the login answer's ping_ip sets.
     */
    public static boolean isInternetReachable() {
        try {
            return InetAddress.getByName(NCSignageApp.getInstance().pingHost).isReachable(3000);
        } catch (Exception e) {
            AppLogger.getInstance().error("NetworkInfoUtil", "isInternetReachable: " + e);
            return false;
        }
    }

    public static String getIpV4AndV6() {
        return deviceInfo.getIpAddresses();
    }

    public static String getMacAddr() {
        return deviceInfo.getMacAddress();
    }

    public static String getDeviceSerialNumber() {
        return deviceInfo.getSerialNumber();
    }

    public static String getWifiIpAddress(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = manager == null || manager.getConnectionInfo() == null ? 0 : manager.getConnectionInfo().getIpAddress();
        return String.format(Locale.US, "%d.%d.%d.%d", ip & 0xff, ip >> 8 & 0xff, ip >> 16 & 0xff, ip >> 24 & 0xff);
    }

    /**
     * First address of a network interface other than loopback, IPv4 or IPv6 as asked; "" if none.
     */
    public static String getMobileNetworkIPAddress(boolean useIPv4) {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && (address instanceof Inet4Address) == useIPv4) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            AppLogger.getInstance().error("NetworkInfoUtil", "getMobileNetworkIPAddress: " + e);
        }
        return "";
    }

    public static String getScreenResolution(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * Asks DisplayPowerStatus to report the HDMI state: the system's sticky HDMI_PLUGGED state
     * where there is one, else the state last stored.
     */
    public static void sendHdmiStatusBroadcast(Context context) {
        Intent plugged = context.registerReceiver(null, new IntentFilter("android.intent.action.HDMI_PLUGGED"));
        boolean connected = plugged != null ? plugged.getBooleanExtra("state", false)
                : AppLogger.getInstance().isHdmiConnected(context);
        context.sendBroadcast(new Intent("com.galsavik.digitalsignageTv.receiver.DisplayPowerStatus")
                .setPackage(context.getPackageName())
                .putExtra("state", connected));
    }
}
