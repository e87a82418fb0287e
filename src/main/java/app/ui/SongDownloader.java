/*
 * Queues one song for offline download through the ExoPlayer download service after a chain of
 * checks. It stops early when there is no network (reporting an error only if no downloads exist
 * yet), when the offline manager is released, when the song's media URI is already downloaded, or
 * when the id or media URL is blank. Otherwise it builds a MediaItem keyed by the song id and
 * sends add and resume commands to the download service.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.offline.DownloadHelper;
import com.google.android.exoplayer2.offline.DownloadRequest;
import com.google.android.exoplayer2.offline.DownloadService;
import com.galsavik.media.androidsdk.offline.SaavnDownloadService;

import app.deeplink.JioSaavnSdk;

public class SongDownloader {
    public static void downloadSong(Media currentSong) {

        if (!SaavnUtils.isNetworkAvailable()) {
            if (OfflineUtil.downloadTracker.downloads.size() == 0) {
                JioSaavnSdk.getListener().onError("404", "No network connection! Cannot download new songs");
            }
            return;
        }
        if (OfflineUtil.released) {
            DebugLog2.info("__JSCACHE__OfflineManager__", "******* MEMORY_FULL *********");
            return;
        }
        if (currentSong != null) {

            Context context = JioSaavnSdk.getNonUiAppContext();
            DownloadTracker downloadTracker;
            // Initialization and the tracker read happen under the OfflineUtil class lock, so this
            // pair of steps does not interleave with other code locking that class.
            synchronized (OfflineUtil.class) {
                OfflineUtil.initDownloadManager(context);
                downloadTracker = OfflineUtil.downloadTracker;
            }

            // Checks the same URI that the MediaItem is built from below.
            if (downloadTracker.isDownloaded(Uri.parse(currentSong.getMediaUrlWithQuality()))) {
                DebugLog2.info("__JSCACHE__OfflineManager__", new StringBuilder().append("******* SONG DOWNLOADED  *********").append(currentSong.getTitle2()).append(" _ ").append(currentSong.getId2()).toString());
                return;
            }
        }
        // A null song passes the checks above and ends in the else branch, which logs a missing
        // id.
        if (currentSong != null && StringUtils2.isNotBlank(currentSong.getId2())) {
            if (currentSong.getId2() == null || !StringUtils2.isNotBlank(currentSong.getMediaUrlWithQuality())) {
                DebugLog2.info("__JSCACHE__OfflineManager__", "******* SONG URI should not be null *********");
                return;
            }
            // The song id serves as media id, cache key and download id, so repeated requests for
            // one song use the same id.
            MediaItem mediaItem = new MediaItem.Builder().setMediaId(currentSong.getId2())
                    .setUri(Uri.parse(currentSong.getMediaUrlWithQuality())).setMimeType(currentSong.getMediaType())
                    .setCustomCacheKey(currentSong.getId2()).build();

            DownloadHelper downloadHelper = DownloadHelper.forMediaItem(JioSaavnSdk.getNonUiAppContext(), mediaItem);

            // The song's info is stored as the request data, encoded with the platform default
            // charset.
            DownloadRequest downloadRequest = downloadHelper.getDownloadRequest(currentSong.getId2(), currentSong.info.toString().getBytes());
            // The false flag starts the service without making it a foreground service. Resume is
            // sent after add so queued downloads can proceed.
            DownloadService.sendAddDownload(
                    JioSaavnSdk.getNonUiAppContext(),
                    SaavnDownloadService.class,
                    downloadRequest,
                    false);
            DownloadService.sendResumeDownloads(
                    JioSaavnSdk.getNonUiAppContext(),
                    SaavnDownloadService.class,
                    false);

            DebugLog2.debug("__JSCACHE__OfflineManager__", "Download added: " + currentSong.getTitle2() + " _ " + currentSong.getId2());
        } else {
            DebugLog2.info("__JSCACHE__OfflineManager__", "******* SONG ID should not be null *********");
        }
    }
}
