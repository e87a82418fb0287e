/*
 * Runs ExoPlayer's download service for offline media without a foreground notification. It shares
 * one DownloadManager held statically in OfflineUtil. The manager is created lazily under a lock
 * on OfflineUtil.class, resumed on creation when the network is up, and released when the service
 * is destroyed. On API 21 and above, a PlatformScheduler lets the system restart downloads once
 * their requirements are met.
 */
package com.galsavik.media.androidsdk.offline;

import android.app.Notification;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.scheduler.Scheduler;
import com.google.android.exoplayer2.util.Util;

import java.util.List;

import app.ui.DebugLog2;
import app.ui.OfflineUtil;
import app.ui.SaavnUtils;

/**
 * A service for downloading media.
 */
public class SaavnDownloadService extends DownloadService {

    public SaavnDownloadService() {
        // A notification id of 0 tells DownloadService not to run in the foreground, which is why
        // getForegroundNotification can return null.
        super(0);
    }

    @Override
    public DownloadManager getDownloadManager() {
        // SaavnAudioService takes the same lock before initDownloadManager, so concurrent callers
        // end up with the one shared manager.
        synchronized (OfflineUtil.class) {
            OfflineUtil.initDownloadManager(this);
            return OfflineUtil.downloadManager;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String key = OfflineUtil.encodedKey;
        if(SaavnUtils.isNetworkAvailable() && OfflineUtil.downloadManager!=null) {
            OfflineUtil.downloadManager.resumeDownloads();
        }
    }

    @Nullable
    @Override
    public Scheduler getScheduler() {
        return Util.SDK_INT >= 21 ? new PlatformScheduler(this, 1) : null;
    }

    @Override
    public Notification getForegroundNotification(List<Download> downloads, int notMetRequirements) {
        return null;
    }

    @Override
    public void onDestroy() {
        DebugLog2.debug("saavnDownloadService", "onDestroyCalled! " + SaavnUtils.getCallerLocation());
        // Shared offline state is released before the base class finishes tearing the service
        // down.
        OfflineUtil.release();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        DebugLog2.debug("saavnDownloadService", "onUnbind! " + SaavnUtils.getCallerLocation());
        return super.onUnbind(intent);
    }

    @Override
    public boolean stopService(Intent intent) {
        DebugLog2.debug("saavnDownloadService", "stopService! " + SaavnUtils.getCallerLocation());
        return super.stopService(intent);
    }
}
