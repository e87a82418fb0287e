/*
 * Holds shared playback flags and appends tracks to the singleton PlayerQueue. addTracks rejects a
 * null list or an unready queue with a toast. On signage devices it first sets up the download
 * tracker. It then copies each non-null track through withReferral, starting a download for any
 * track that is not yet downloaded, and appends the copies under the queue's write lock. If the
 * queue was empty beforehand, playback starts; afterwards listeners are notified, the queue is
 * reshuffled when shuffle is on, a refresh thread starts and the loop state cycles.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import com.galsavik.digitalsignageTv.R;
import app.deeplink.JioSaavnSdk;

public abstract class BasePlayerController {

    public boolean shuffleEnabled = false;
    public boolean autoPlay = true;
    public volatile boolean released = false;
    public volatile int repeatMode = 4;

    public volatile int playState = 2;

    /**
     * Playing only when playState equals 1.
     */
    public boolean isPlaying() {
        return playState == 1;
    }

    /**
     * Returns false with a long toast when list is null or controller.ready is false, so the
     * queue is left untouched. A non-null empty list throws at get(0).
     */
    public boolean addTracks(List list, boolean showToast) {
        PlayerQueue controller = PlayerQueue.getInstance();
        if (list == null) {
            JioSaavnSdk.getNonUiAppContext();
            SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.emptyQueueMessage), android.widget.Toast.LENGTH_LONG, 0);
            return false;
        }
        if (!controller.ready) {
            JioSaavnSdk.getNonUiAppContext();
            SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.playerUnavailableMessage), android.widget.Toast.LENGTH_LONG, 0);
            return false;
        }
        Media firstSong = (Media) list.get(0);
        DebugLog2.info("SaavnPlayerData", Integer.toString(list.size()));
        if (JioSaavnSdk.isSignageDevice()) {
            Context context = JioSaavnSdk.getNonUiAppContext();
            DownloadTracker tracker;
            // Initialization and the read of the shared tracker happen under the OfflineUtil class
            // lock, so concurrent callers see a tracker set up by initDownloadManager.
            synchronized (OfflineUtil.class) {
                OfflineUtil.initDownloadManager(context);
                tracker = OfflineUtil.downloadTracker;
            }
            tracker.removeDownloadedIds(list);
        }

        List<Media> tempList = new ArrayList<>();
        if (PlayerQueue.queueVersion == 0 && controller.songs != null) {
            controller.songs.size();
        }

        // Null entries are skipped. Each kept track is replaced by its withReferral copy.
        for (Media song : (List<Media>) list) {
            if (song == null) {
                continue;
            }
            Media m = song.withReferral();
            m.hasRightsCode();

            // The signage check repeats the one above, which is where downloadTracker was set up.
            if (JioSaavnSdk.isSignageDevice() && !OfflineUtil.downloadTracker.isDownloaded(Uri.parse(m.getMediaUrlWithQuality()))) {
                SongDownloader.downloadSong(m);
            }
            tempList.add(m);
        }
        // Read before appending, so it reports whether the queue was empty before these tracks.
        boolean justStarted = controller.isEmpty();
        controller.songsLock.writeLock().lock();
        if (controller.songs == null) {
            controller.songs = new ArrayList<>();
        }
        // A negative index is clamped to 0 so playback begins at the first track.
        if (controller.currentIndex < 0) {
            controller.currentIndex = 0;
        }
        controller.songs.addAll(tempList);
        controller.songsLock.writeLock().unlock();
        // Playback starts after the lock is released and before listeners hear of the new songs.
        if (justStarted) {
            AppPlayerController.getInstance().playCurrent(true);
        }
        for (ListCallback listener : controller.listeners) {
            listener.onSongsLoaded(tempList, justStarted);
        }
        if (controller.shuffle) {
            controller.shuffleQueue();
        }
        new Thread(new DataRefreshTask(controller)).start();
        controller.cycleLoopState();

        if (showToast) {
            JioSaavnSdk.getNonUiAppContext();
            SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.songsAddedMessage), android.widget.Toast.LENGTH_LONG, SaavnUtils.toastDuration);
        }
        return true;
    }
}
