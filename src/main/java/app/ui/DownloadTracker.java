/*
 * Keeps an in-memory copy of the download manager's download list, keyed by request URI, and keeps
 * the shared OfflineUtil.activeIds collection in step with it. The constructor fills the map once
 * from the download index through loadDownloads. After that, DownloadEventListener updates the map
 * on every change or removal and then notifies the registered DownloadChangeListener objects. The
 * query methods (isDownloaded, getCompletedCount, getDownloadedSongs) read only this map, not the
 * index. removePendingDownloads asks the download service to remove every request that is not
 * complete and takes those songs out of the player queue.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadCursor;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadIndex;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.upstream.DataSource;
import com.galsavik.media.androidsdk.offline.SaavnDownloadService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import app.deeplink.JioSaavnSdk;

public class DownloadTracker {
    /**
     * Notified after each change or removal; iteration runs over a snapshot, so listeners may be
     * added or removed while a notification loop is running.
     */
    public final CopyOnWriteArraySet<DownloadChangeListener> listeners;
    /**
     * One entry per request URI; a later event for the same URI replaces the earlier Download, so
     * each entry holds the latest known state of any kind, not only completed ones.
     */
    public final HashMap<Uri, Download> downloads;
    public final DownloadIndex downloadIndex;

    public DownloadTracker(Context context, DataSource.Factory dataSourceFactory, DownloadManager downloadManager) {
        context.getApplicationContext();
        this.listeners = new CopyOnWriteArraySet<>();
        this.downloads = new HashMap<>();
        this.downloadIndex = downloadManager.getDownloadIndex();
        DownloadHelper.getDefaultTrackSelectorParameters(context);
        // The listener is registered before the index is read, so the map is filled both from the
        // index and from later events.
        downloadManager.addListener(new DownloadEventListener());
        this.loadDownloads();
    }

    /**
     * Only ids that were actually present in activeIds are logged, because remove returns true
     * only for those.
     */
    public void removeDownloadedIds(List<Media> downloads) {
        for (Media download : downloads) {
            if (OfflineUtil.activeIds.remove(download.getId2())) {
                DebugLog2.debug("__JSCACHE__DownloadTracker", " filter.removed: " + download.getTitle2() + " _ " + download.getId2());

            }
        }
    }

    /**
     * Callback with no arguments; listeners re-read the tracker's state themselves after being
     * notified.
     */
    public interface DownloadChangeListener {
        void onChanged();
    }

    /**
     * Reads every stored download into the map and adds each request id to activeIds. The cursor
     * is closed on both the normal path and the error path. If iteration throws, a failure from
     * close is attached as a suppressed exception and the original error is rethrown. An
     * IOException from querying or closing is only logged, and any entries already read remain in
     * the map.
     */
    public final void loadDownloads() {
        try {
            DownloadCursor loadedDownloads = this.downloadIndex.getDownloads();

            try {
                while(loadedDownloads.moveToNext()) {
                    Download download = loadedDownloads.getDownload();
                    this.downloads.put(download.request.uri, download);
                    OfflineUtil.activeIds.add(download.request.id);
                }
            } catch (Throwable error) {
                if (loadedDownloads != null) {
                    try {
                        loadedDownloads.close();
                    } catch (Throwable closeError) {
                        error.addSuppressed(closeError);
                    }
                }

                throw error;
            }

            loadedDownloads.close();
        } catch (IOException e) {
            DebugLog2.error("__JSCACHE__DownloadTracker", "Failed to query downloads");
        }

    }

    /**
     * Builds one Media per map entry by decoding the request's custom data bytes as JSON. Entries
     * of every state are included, not only completed ones, and the order follows HashMap
     * iteration, which is unspecified.
     */
    public ArrayList<Media> getDownloadedSongs() {
        ArrayList<Media> downloadSongList = new ArrayList<>();
        for (HashMap.Entry<Uri, Download> entry: downloads.entrySet()) {
            Download download = entry.getValue();
            Media media = Media.fromJsonString(new String(download.request.data), false);
            downloadSongList.add(media);
        }
        return downloadSongList;
    }


    public boolean isDownloaded(Uri uri) {
        Download download = (Download) this.downloads.get(uri);
        // A URI that is unknown, or whose download is queued, downloading, stopped or failed,
        // gives false.
        return download != null && download.state == Download.STATE_COMPLETED;
    }

    /**
     * Adds the id of every tracked request back into activeIds; ids that are already present are
     * simply added again.
     */
    public void syncDownloadIds(){

        Set<Uri> keys = downloads.keySet();
        List<String> pendingIds = new ArrayList<>();
        DebugLog2.debug("__JSCACHE__DownloadTracker", "Total downloaded songs: " + downloads.size());
        for (Iterator<Uri> i = keys.iterator(); i.hasNext(); ) {
            Uri key = i.next();
            Download download = downloads.get(key);
            OfflineUtil.activeIds.add(download.request.id);
        }
    }

    /**
     * Ids are collected into a list first, and removal commands are sent only afterwards, so the
     * map is not being walked while removals are requested. Each removal goes through the download
     * service with foreground set to false. The results arrive later through onDownloadRemoved.
     */
    public void removePendingDownloads(){
        Set<Uri> keys = downloads.keySet();
        List<String> pendingIds = new ArrayList<>();

        for (Iterator<Uri> i = keys.iterator(); i.hasNext(); ) {
            Uri key = i.next();
            Download download = downloads.get(key);
            if (download.state != Download.STATE_COMPLETED) {
               pendingIds.add(download.request.id);
            }
        }
        if(pendingIds.size() > 0) {
            DebugLog2.debug("__JSCACHE__DownloadTracker", " Pending count: " + pendingIds.size());
            for (String id : pendingIds) {
                DownloadService.sendRemoveDownload(JioSaavnSdk.getNonUiAppContext(), SaavnDownloadService.class, id,false);
            }
        }
        // Queue songs whose getId matches a pending request id are removed, so playback does not
        // continue with a file that is being deleted.
        if(pendingIds.size() > 0) {
            List<Media> songs = PlayerQueue.getInstance().getSongsCopy();
            // if queue contains a pending download song then remove it from the queue
            for (MediaEntity media : songs) {
                if (pendingIds.contains(media.getId())) PlayerQueue.getInstance().removeSong((Media) media);
            }
        }
    }

    /**
     * Counts map entries in the completed state; for example, three entries of which two are
     * completed give 2.
     */
    public int getCompletedCount(){
        Set<Uri> keys = downloads.keySet();
        int count = 0;
        for (Iterator<Uri> i = keys.iterator(); i.hasNext(); ) {
            Uri key = i.next();
            Download download = downloads.get(key);
            if (download.state == Download.STATE_COMPLETED) {
                count++;
            }
        }
        return count;
    }

    /**
     * Events handler for download manager
     */
    public class DownloadEventListener implements DownloadManager.Listener {
        @Override
        public void onDownloadChanged(DownloadManager downloadManager, Download download, Exception e) {
            // The map is updated before any other step, so the checks below and the listeners
            // notified at the end all see the new state.
            downloads.put(download.request.uri, download);
            try {
                if((download.state == Download.STATE_COMPLETED)) {
                    String downloadUri = download.request.uri.toString();
                    PlayerQueue pq = PlayerQueue.getInstance();
                    String currentMediaUrl = pq.getCurrentSong().getMediaUrlWithQuality();
                    // Once the current song's file is complete, it is played on the main
                    // thread so playback uses the local copy. A missing current song ends up in
                    // the catch block.
                    if ((downloadUri.equals(currentMediaUrl))) {
                        // The play call is posted to the main looper because the callback may
                        // arrive on another thread.
                        Handler mainHandler = new Handler(Looper.getMainLooper());

                        mainHandler.post(() -> {
                            AppPlayerController.getInstance().playIndex(pq.currentIndex);
                        });
                    }
                }
            }catch (Exception e1){ e1.printStackTrace();}

            if((download.state == Download.STATE_COMPLETED)) {
                // Elapsed time since the request started; for example, a start of 1000 ms and a
                // current time of 6500 ms give 5500 ms in the event.
                long downloadTime = System.currentTimeMillis() - download.startTimeMs;
                StatsTracker.sendEvent(JioSaavnSdk.nonUiAppContext,"android:song:download:success;","downlaod_time:"+downloadTime +";song_url:"+download.request.uri,"");

                DebugLog2.debug("__JSCACHE__DownloadTracker", "Total downloads: " + getCompletedCount() + " download queue: " + downloads.size());
            }

            if(download.state == Download.STATE_STOPPED){
                LogHelper.logWithValue(new StringBuilder("download stopped!! ").append(download.getPercentDownloaded()).append(" __ ").append(download.stopReason).append(" __ "), download.failureReason, "yyaasshh");
            }

            // Listeners are notified for every change event, whatever the state, after the logging
            // above.
            for (DownloadChangeListener listener : listeners) {
                listener.onChanged();
            }
        }

        @Override
        public void onDownloadRemoved(DownloadManager downloadManager, Download download) {
            LogBuilder.appendAndLog(new StringBuilder("onDownloadRemoved: status:").append(download.state).append(",uri: ").append(download.request.uri).append(":songID: "), download.request.id, "__JSCACHE__DownloadTracker__");
            // The entry is dropped before listeners run, so they no longer see this URI.
            downloads.remove(download.request.uri);
            DownloadManager.Listener.super.onDownloadRemoved(downloadManager, download);
            StatsTracker.sendEvent(JioSaavnSdk.nonUiAppContext,"android:song:delete:success;","status:success;song_url:"+download.request.uri,"");

            for (DownloadChangeListener listener : listeners) {
                listener.onChanged();
            }
            // The emptiness check counts entries of every state. The offline cache is deleted, and
            // the refresh is run on the UI thread, only once the map holds nothing at all and the
            // device is a signage device.
            if(downloads.size() == 0 && JioSaavnSdk.isSignageDevice()){
                DebugLog2.info("__JSCACHE__DownloadTracker-yyaasshh", "All downloaded songs removed!");
                OfflineUtil.deleteOfflineCache(JioSaavnSdk.getNonUiAppContext());
                SaavnUtils.runOnUiThread2(JioSaavnSdk::refreshOfflineState);
            }
        }
    }
}
