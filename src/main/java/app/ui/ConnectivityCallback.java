/*
 * Tracks network availability and turns system network callbacks into an app-wide
 * "CONNECTIVITY_ACTION_LOLLIPOP" broadcast whose "noConnectivity" extra is false on gain and true
 * on loss. On signage devices it also resumes or pauses the shared download manager. In that case
 * the manager is initialized and read under a lock on OfflineUtil.class before use.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;

import com.google.android.exoplayer2.offline.DownloadManager;
import app.deeplink.JioSaavnSdk;

public class ConnectivityCallback extends ConnectivityManager.NetworkCallback {
  public final Context context;
  public ConnectivityCallback(Context context) {
    super();
    this.context = context;
  }

  @Override
  public void onAvailable(Network network) {

    // When the reachability check fails, this returns before any broadcast, so a regained network
    // is announced only once the internet answers; onLost has no matching check.
    if (!SaavnUtils.isInternetReachable())
      return;

    if (JioSaavnSdk.isSignageDevice()) {
      Context applicationContext = JioSaavnSdk.getNonUiAppContext();

      DownloadManager downloadManager;
      // Initialization and the read of the static download manager happen under one lock on
      // OfflineUtil.class, the same lock onLost takes.
      synchronized (OfflineUtil.class) {
        OfflineUtil.initDownloadManager(applicationContext);
        downloadManager = OfflineUtil.downloadManager;
      }

      downloadManager.resumeDownloads();
    }

    DebugLog2.info("ConnectivityIntent", "Connectivity onAvailable");
    Intent connectionIntent =
            new Intent(
                    "CONNECTIVITY_ACTION_LOLLIPOP");
    connectionIntent.putExtra("noConnectivity", false);
    context.sendBroadcast(connectionIntent);
  }

  @Override
  public void onLost(Network network) {
    int currentVersion = SaavnUtils.sdkVersion;
    // On a signage device, downloads pause only when a listener is registered; without one,
    // neither the error report nor the pause happens.
    if (JioSaavnSdk.isSignageDevice()
        && JioSaavnSdk.getListener() != null) {
      JioSaavnSdk.getListener().onError("404", "Internet Connection Lost!");
      Context applicationContext = JioSaavnSdk.getNonUiAppContext();

      DownloadManager downloadManager;
      synchronized (OfflineUtil.class) {
        OfflineUtil.initDownloadManager(applicationContext);
        downloadManager = OfflineUtil.downloadManager;
      }
      downloadManager.pauseDownloads();
    }
    DebugLog2.info("ConnectivityIntent", "Connectivity lost");
    Intent connectionIntent =
            new Intent(
                    "CONNECTIVITY_ACTION_LOLLIPOP");
    connectionIntent.putExtra("noConnectivity", true);
    context.sendBroadcast(connectionIntent);

  }

}
