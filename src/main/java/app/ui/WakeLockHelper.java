/*
 * Holds one process-wide partial wake lock and one high-performance Wi-Fi lock in static fields.
 * acquireLocks creates both locks without reference counting, replacing any earlier instances, and
 * uses the app context when given null. releaseLocks releases whichever locks are held and clears
 * wakeLockActive.
 */
package app.ui;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import app.deeplink.JioSaavnSdk;

public class WakeLockHelper {
  public static volatile boolean wakeLockActive = false;

  public static PowerManager.WakeLock wakeLock = null;

  public static WifiManager.WifiLock wifiLock = null;

  public static void releaseLocks() {
    try {
      // The isHeld checks make release a no-op for locks that were never acquired or are already
      // released; any exception is printed.
      if ((wakeLock != null) && (wakeLock.isHeld())) {
        wakeLock.release();
      }
      if ((wifiLock != null) && (wifiLock.isHeld())) {
        wifiLock.release();
      }
      wakeLockActive = false;
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static void acquireLocks(Context context) {
    if (context == null) {
      context = JioSaavnSdk.getAppContext();
    }
    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "musicapp:WAKELOCK_COM_MUSICAPP_ANDROID");
    // Without reference counting, a single release frees the lock no matter how many times it was
    // acquired.
    wakeLock.setReferenceCounted(false);
    wakeLockActive = false;
    wifiLock = ((WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "musicapp");
    wifiLock.setReferenceCounted(false);
  }
}
