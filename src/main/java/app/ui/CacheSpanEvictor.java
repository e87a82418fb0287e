/*
 * Limits offline downloads instead of evicting cache spans: every span callback is empty, and the
 * work happens when the cache starts writing a file. onStartFile adds up the bytes downloaded over
 * the rows read from the download index, divides by 1024 and compares the result with
 * OfflineUtil.cacheSizeBytes. When over, it drops up to OfflineUtil.maxConcurrency ids from the
 * shared OfflineUtil.activeIds through the download service. With no ids left, it pauses downloads
 * and clears pending ones through the download tracker.
 */
package app.ui;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.google.android.exoplayer2.database.DatabaseIOException;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.upstream.cache.Cache;
import com.google.android.exoplayer2.upstream.cache.CacheEvictor;
import com.google.android.exoplayer2.upstream.cache.CacheSpan;
import com.galsavik.media.androidsdk.offline.SaavnDownloadService;

import java.util.Iterator;
import app.deeplink.JioSaavnSdk;

public final class CacheSpanEvictor implements CacheEvictor {

    private static final String TAG = "__JSCACHE__SignageOpCacheEvictor__";

    @Override
    public void onCacheInitialized() {
    }

    @Override
    public void onStartFile(Cache cache, String key, long position, long length) {
        Log.i(TAG, "onStartFile");
        try {
            Context context = JioSaavnSdk.getNonUiAppContext();
            DownloadManager downloadManager;
            // Initialising and reading the shared manager happen together under the
            // OfflineUtil.class lock, the same lock taken for the tracker below.
            synchronized (OfflineUtil.class) {
                OfflineUtil.initDownloadManager(context);
                downloadManager = OfflineUtil.downloadManager;
            }
            DownloadIndexDatabase indexDatabase = (DownloadIndexDatabase) downloadManager.getDownloadIndex();
            indexDatabase.ensureTable();
            long downloadsSize = 0L;
            int[] states = {};
            indexDatabase.ensureTable();
            DownloadIndexDatabase.CursorWrapper cursor =
                    new DownloadIndexDatabase.CursorWrapper(
                            indexDatabase.
                                    getCursor(DownloadIndexDatabase.buildStateSelection(states),null)
                    );
            // Any exception while reading rows ends the loop and keeps the sum gathered so far.
            try {
                while (cursor.moveToNext()) {
                    Cursor cursorToDownload = cursor.cursor;
                    downloadsSize += DownloadIndexDatabase.cursorToDownload(cursorToDownload).getBytesDownloaded();
                }
                cursor.cursor.close();
            } catch (Exception e) {}

            // Integer division: 3,000,000 bytes gives 2929, which is the value compared with
            // cacheSizeBytes.
            downloadsSize = downloadsSize/ 1024L;
            Log.i(TAG, "onStartFile" + ":downloadsSize: " + downloadsSize + " ,uncommanDownloadedSongsId count: " + OfflineUtil.activeIds.size());
            if (downloadsSize > OfflineUtil.cacheSizeBytes) {
                if (OfflineUtil.activeIds.size() > 0) {
                    Iterator<String> itr = OfflineUtil.activeIds.iterator();
                    // At most maxConcurrency ids are removed per call, in iteration order; with 5
                    // active ids and maxConcurrency 3, three removals are sent and two ids wait
                    // for a later file start.
                    for (int i = 0; i < OfflineUtil.maxConcurrency; i++) {
                        if (itr.hasNext()) {
                            String mediaId = itr.next();
                            DebugLog2.info(TAG, "Remove : " + mediaId);
                            DownloadService.sendRemoveDownload(JioSaavnSdk.getNonUiAppContext(),
                                    SaavnDownloadService.class, mediaId, false);
                            itr.remove();
                        }
                    }
                } else {
                    // Reached only when the size is over the limit and no active id is left to
                    // drop; released is set before the pause is sent.
                    OfflineUtil.released = true;
                    Context appContext = JioSaavnSdk.getNonUiAppContext();
                    DownloadService.sendPauseDownloads(appContext, SaavnDownloadService.class,
                            false);

                    DebugLog2.info(TAG, "******* MEMORY_FULL *********");
                    Context trackerContext = JioSaavnSdk.getNonUiAppContext();
                    DownloadTracker downloadTracker;
                    synchronized (OfflineUtil.class) {
                        OfflineUtil.initDownloadManager(trackerContext);
                        downloadTracker = OfflineUtil.downloadTracker;
                    }
                    downloadTracker.removePendingDownloads();
                }
            }
        } catch (DatabaseIOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSpanAdded(Cache cache, CacheSpan span) {
    }

    @Override
    public void onSpanRemoved(Cache cache, CacheSpan span) {
    }

    @Override
    public void onSpanTouched(Cache cache, CacheSpan oldSpan, CacheSpan newSpan) {
    }

    /**
     * False tells the cache that this evictor needs no span touch reports.
     */
    @Override
    public boolean requiresCacheSpanTouches() {
        return false;
    }
}
