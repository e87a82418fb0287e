/*
 * Keeps the CPU awake and Wi-Fi in high-performance mode while audio plays. acquireForPlayback
 * requests music audio focus, creates both locks on first use, and acquires them only while the
 * wakeLockHeld flag is clear. releaseForStop abandons focus, releases whichever lock is held and
 * clears the flag. Both locks are static and shared across the process; since they are not
 * reference counted, one release undoes any number of acquires.
 */
package app.ui;

import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.PowerManager;
import app.deeplink.JioSaavnSdk;

public class WakeLockManager {

    public static PowerManager.WakeLock cpuWakeLock;
    public static WifiManager.WifiLock wifiLock;
    /**
     * Set before acquiring and cleared on release, so repeated play calls acquire the locks once
     * per stop.
     */
    public static volatile boolean wakeLockHeld;

    public static void acquireForPlayback(Context context) {
        AudioFocusManager audioFocusManager = AudioFocusManager.getInstance(context);

        DebugLog2.debug("JSAudioFocus", "request focus");
        DebugLog2.info("requestFocus", "prepareResourcesForPlay");
        // Reset to FALSE before each focus request.
        AudioFocusManager.focusLost = Boolean.FALSE;
        audioFocusManager.audioManager.requestAudioFocus(audioFocusManager, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

        DebugLog2.info("AppPlayerController", "acquire wake lock");

        try{
            // The locks are created lazily on first playback.
            if (WakeLockManager.cpuWakeLock == null)
                WakeLockManager.initWakeLocks(context);

            if (!WakeLockManager.wakeLockHeld){
                // The flag is set before the acquire calls, so if one throws, the flag stays true
                // and later calls skip acquiring until releaseForStop clears it.
                WakeLockManager.wakeLockHeld = true;
                WakeLockManager.cpuWakeLock.acquire();
                WakeLockManager.wifiLock.acquire();
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void releaseForStop(Context context) {
        AudioFocusManager audioFocusManager = AudioFocusManager.getInstance(context);

        audioFocusManager.abandonFocus("releaseResourcesForStop");

        try{
            // Each lock is released only if it exists and is held, so calling this before any
            // acquire leaves the locks alone.
            if( WakeLockManager.cpuWakeLock != null &&  WakeLockManager.cpuWakeLock.isHeld())
                WakeLockManager.cpuWakeLock.release();

            if( WakeLockManager.wifiLock != null &&  WakeLockManager.wifiLock.isHeld())
                WakeLockManager.wifiLock.release();

            WakeLockManager.wakeLockHeld = false;
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    public static void initWakeLocks(Context context) {
        // A null context falls back to the SDK's app context.
        if(context==null)
            context = JioSaavnSdk.getNonUiAppContext();

        PowerManager pm = (PowerManager) context.getSystemService(android.content.Context.POWER_SERVICE);
        WakeLockManager.cpuWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "musicapp:WAKELOCK_MUSICAPP_PLAYER");
        // Not reference counted, so one release frees the lock however many times it was acquired.
        WakeLockManager.cpuWakeLock.setReferenceCounted(false);
        WakeLockManager.wakeLockHeld = false;

        // The Wi-Fi service is taken from the application context.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WakeLockManager.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "musicapp");
        WakeLockManager.wifiLock.setReferenceCounted(false);
    }

}
