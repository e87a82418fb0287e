/*
 * Drives audio playback by turning queue moves and transport requests into intents that a bound
 * audio service carries out, with PlayerQueue as the shared store of songs, current index and
 * shuffle position. playList fills the queue and playIndex, playNext and playPrevious move within
 * it; each of these ends in playCurrent, which may run an audio ad first and otherwise sends the
 * current song's URL to the service. Most state lives in static fields shared by every caller: the
 * singleton, the service binder, the UI listener and repeatMode, which play, pause, stop and
 * rewind write and getPlayerState reads back. While shuffleEnabled is set, pause, play and
 * togglePlayPause act on AdAudioPlayer, and playCurrent, playNext and playPrevious return before
 * touching the service. On signage devices songs are queued for download and are only played once
 * the tracker reports them downloaded.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.exoplayer2.Player;
import com.galsavik.media.androidsdk.player.SaavnAudioService;
import com.galsavik.media.androidsdk.player.ServiceBinder;

import java.util.ArrayList;
import java.util.List;

import com.galsavik.digitalsignageTv.R;
import app.deeplink.JioSaavnSdk;

public class AppPlayerController extends BasePlayerController {

    /**
     * Creates the singleton lazily and binds a new service binder whenever none exists, taking the
     * listener from MiniPlayer; the binding uses the non-UI app context and this instance's
     * queueObserver, and later calls reuse that binder until init replaces it.
     */
    public static AppPlayerController getInstance() {
        if (instance == null) {
            instance = new AppPlayerController();
        }
        if (mediaServiceBinder == null) {
            playerListener = MiniPlayer.getInstance().playerListener;
            mediaServiceBinder = new ServiceBinder();
            mediaServiceBinder.bindService(JioSaavnSdk.getNonUiAppContext(),
                    SaavnAudioService.class, instance.queueObserver);
        }
        return instance;
    }

    /**
     * Marks the controller initialized, installs the given listener, binds a fresh service binder
     * with the caller's context (replacing any binder getInstance made) and registers the listener
     * with PlayerQueue so queue changes reach it.
     */
    public void init(Context context, ListCallback playerListener1) {
        initialized = true;
        playerListener = playerListener1;
        mediaServiceBinder = new ServiceBinder();
        mediaServiceBinder.bindService(context, SaavnAudioService.class, queueObserver);
        PlayerQueue.getInstance().listeners.add(playerListener);
    }

    public void dispatchIntent(Intent intent) {
        try {
            // Intents with the notify-update action are forwarded only while shuffleEnabled is
            // set; every other action is always forwarded. An intent with a null action throws
            // here and the exception is only printed.
            if (!intent.getAction().equals(PlayerActions.notifyUpdateAction) || shuffleEnabled) {
                mediaServiceBinder.startService(JioSaavnSdk.getNonUiAppContext(), SaavnAudioService.class, intent);
            }
        } catch (Exception e5) {
            e5.printStackTrace();
        }
    }

    /**
     * Stores the flag in autoPlay and posts onRefresh to the main looper; the listener is read
     * when the runnable runs, so one cleared in between is skipped.
     */
    public void notifyStateChanged(boolean z5) {
        this.autoPlay = z5;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (playerListener != null) {
                    playerListener.onRefresh();
                }
            }
        });
    }

    /**
     * The end event is logged before playSongAt changes the current song, so it reports the
     * outgoing one. shuffleIndex is then resynced to the chosen index's position in shuffleOrder,
     * which is -1 if the index is absent there. Always returns true, whatever playCurrent returns.
     */
    public boolean playIndex(int i5) {
        logPlaybackEnd();
        PlayerQueue.getInstance().playSongAt(i5, true);
        PlayerQueue.shuffleIndex = PlayerQueue.getInstance().shuffleOrder.indexOf(Integer.valueOf(i5));
        playCurrent(true);
        return true;
    }

    /**
     * Replaces the queue with list and starts playing, returning playCurrent's result, or false
     * when list is null or the queue is not ready. The starting song is media's position in the
     * new queue, falling back to 0: with list [a, b, c] and media b the index is 1, with media
     * absent it is 0. The toast and navigation block at the end runs whichever branch was taken;
     * z5 adds a toast with the new song count on non-signage devices.
     */
    public boolean playList(Context context, List<Media> list, Media media, boolean z5, MediaEntity mediaEntity) {
        boolean z6;
        PlayerQueue playerQueue = PlayerQueue.getInstance();
        if (list == null) {
            if (JioSaavnSdk.isSignageDevice()) {
                DebugLog2.warning("SaavnPlayerController: ", SaavnUtils.getStringResource(R.string.emptyListMessage));
            } else {
                JioSaavnSdk.getNonUiAppContext();
                SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.emptyListMessage), 1, 0);
            }
            z6 = false;
        } else if (playerQueue.ready) {
            // A one-song list always plays its only entry; with an empty, non-null list media is
            // left as given.
            if ((media == null || list.size() == 1) && !list.isEmpty()) {
                media = list.get(0);
            }
            playState = 2;
            PlayerQueue.updateCurrentSongInfo();
            PlaybackAnalytics.reportMediaUnload();
            ArrayList arrayList = new ArrayList();
            PlayerQueue.queueVersion = 1;
            // On signage devices the download manager is set up under the OfflineUtil class lock
            // before its tracker is read and given the list, and each non-null entry is passed to
            // SongDownloader in the loop below.
            if (JioSaavnSdk.isSignageDevice()) {
                Context context1 = JioSaavnSdk.getNonUiAppContext();
                DownloadTracker downloadTracker;
                synchronized (OfflineUtil.class) {
                    OfflineUtil.initDownloadManager(context1);
                    downloadTracker = OfflineUtil.downloadTracker;
                }
                downloadTracker.removeDownloadedIds(list);
            }
            // Null entries are dropped, so the queue can be shorter than list and media's index is
            // looked up in the filtered copy.
            for (Media media2 : list) {
                if (media2 != null) {
                    media2.isVideo();
                    if (JioSaavnSdk.isSignageDevice()) {
                        SongDownloader.downloadSong(media2);
                    }
                    arrayList.add(media2);
                }
            }
            // Replacing songs and choosing currentIndex happen under one write lock, which is
            // released before shuffling and the listener callbacks.
            playerQueue.songsLock.writeLock().lock();
            if (playerQueue.songs == null) {
                playerQueue.songs = new ArrayList();
            } else {
                playerQueue.songs.clear();
            }
            playerQueue.songs.addAll(arrayList);
            int i5 = -1;
            if (!(media == null || playerQueue.songs == null)) {
                i5 = playerQueue.songs.indexOf(media);
            }
            playerQueue.currentIndex = i5;
            if (playerQueue.currentIndex < 0) {
                playerQueue.currentIndex = 0;
            }
            playerQueue.songsLock.writeLock().unlock();
            // Shuffle is reapplied after unlocking, then every listener gets a copy of the songs
            // together with the chosen index.
            if (PlayerQueue.getInstance().shuffle) {
                playerQueue.shuffleQueue();
            }
            for (ListCallback listCallback : playerQueue.listeners) {
                listCallback.onSongsAppended(playerQueue.getSongsCopy(), playerQueue.currentIndex);
            }
            // ReloadTask runs on its own thread and is not awaited before the loop state is cycled
            // and playback starts.
            new Thread(new ReloadTask(playerQueue)).start();
            playerQueue.cycleLoopState();
            z6 = playCurrent(true);
        } else {
            if (JioSaavnSdk.isSignageDevice()) {
                DebugLog2.error("SaavnPlayerController: ", SaavnUtils.getStringResource(R.string.queueUnavailableMessage));
            } else {
                JioSaavnSdk.getNonUiAppContext();
                SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.queueUnavailableMessage), 1, 0);
            }
            z6 = false;
        }
        try {
            if (!JioSaavnSdk.isSignageDevice() && z5) {
                SaavnUtils.showToast("", "+" + Integer.toString(PlayerQueue.getInstance().getSongCount()), 0, SaavnUtils.toastDuration);
            }
            // Signage devices return here and never navigate; elsewhere the home fragment is shown
            // unless shuffleEnabled is set, in which case only the ad launch source is recorded.
            if (JioSaavnSdk.isSignageDevice()) {
                return z6;
            }
            if (!getInstance().shuffleEnabled) {
                BackStackHelper.getInstance().showHomeFragment();
            } else {
                AudioAdManager.launchSource = "launchPlayer";
            }
        } catch (Exception e6) {
            e6.printStackTrace();
        }
        return z6;
    }

    /**
     * Marks the queue's player session inactive and starts the current song. z5 false broadcasts
     * the radio-playing action first; z6 adds the same navigation playList does. Any exception
     * yields false.
     */
    public boolean startRadio(boolean z5, boolean z6) {
        boolean z7;
        try {
            PlayerQueue.getInstance().playerSession.active = false;

            if (!z5) {
                Intent intent = new Intent();
                intent.setAction("com.jiosaavnsdk.radio_playing");
                JioSaavnSdk.getNonUiAppContext().sendBroadcast(intent);
            }
            if (z6) {
                if (!getInstance().shuffleEnabled) {
                    BackStackHelper.getInstance().showHomeFragment();
                } else {
                    AudioAdManager.launchSource = "launchPlayer";
                }
            }
            z7 = playCurrent(true);
        } catch (Exception e5) {
            e5.printStackTrace();
            z7 = false;
        }
        return z7;
    }

    public boolean playCurrent(boolean z5) {
        AudioAdManager audioAdManager;
        // z6 gates the ad check and is forced false on signage devices, so they never pause for an
        // ad here.
        boolean z6 = JioSaavnSdk.isSignageDevice() ? false : z5;
        // Loading is shown before any early return, including the shuffleEnabled and ad paths.
        MiniPlayer.getInstance().showLoading();
        // Off signage, ads that were switched off are switched back on with startTime reset to 0.
        if (!JioSaavnSdk.isSignageDevice() && !AudioAdManager.getInstance().isAdsEnabled) {
            AudioAdManager.getInstance().isAdsEnabled = true;
            AudioAdManager.startTime = 0;
        }
        // With shuffleEnabled set nothing is sent to the service, yet true is returned.
        if (getInstance().shuffleEnabled) {
            return true;
        }
        boolean z7 = false;
        if (z6) {
            pause();
            audioAdManager = AudioAdManager.getInstance();
            audioAdManager.getClass();
            // An ad is due when one is pending (adActive), when startTime exceeds the ad model's
            // configured duration or adWidthThreshold, or when an unflagged linear ad exists,
            // which is posted to AdManager.handler. If requestAd returns true or the ad is posted,
            // false is returned and the song is not started, leaving the pause above in effect.
            if (AdTargeting.isSpotAdsEnabled() && audioAdManager.isAdsEnabled) {
                if (audioAdManager.adActive) {
                    z7 = audioAdManager.requestAd();
                    audioAdManager.adActive = false;
                } else {
                    DaastAdModel daastAdModel = AdManager.adEvents;
                    if ((daastAdModel != null && AudioAdManager.startTime > daastAdModel.config.durationSeconds) || AudioAdManager.startTime > AdConfigManager.adWidthThreshold) {
                        z7 = audioAdManager.requestAd();
                        audioAdManager.adActive = false;
                    } else {
                        DaastAdModel daastAdModel2 = AdManager.adEvents;
                        if (!(daastAdModel2 == null || daastAdModel2.linearAdModel == null || daastAdModel2.linearAdModel.flagged)) {
                            z7 = true;
                            AdManager.handler.post(new ShowAdRunnable(audioAdManager));
                        }
                    }
                }
            }
            if (z7) {
                return false;
            }
        }
        PlayerQueue.getInstance().getClass();
        PlayerQueue.savedTimestamp = 0;
        // An empty queue loads the weekly top songs instead of playing and returns false; a queue
        // with no current song also returns false.
        if (PlayerQueue.getInstance().isEmpty()) {
            PlayerQueue.getInstance().loadWeeklyTopSongs(true);
            return false;
        } else if (PlayerQueue.getInstance().getCurrentSong() == null) {
            return false;
        } else {
            if (!released) {
                released = true;
            }
            // lastPlayTime records the attempt in milliseconds even when the context or download
            // checks below stop it.
            lastPlayTime = System.currentTimeMillis();
            Intent intent = new Intent();
            intent.setAction(PlayerActions.mediaPlayAction);
            if (JioSaavnSdk.getNonUiAppContext() == null) {
                return false;
            }
            String mediaUrlWithQuality = PlayerQueue.getInstance().getCurrentSong().getMediaUrlWithQuality();
            // On signage devices only a song the tracker reports as downloaded for this exact URL
            // is played; otherwise false is returned and nothing is sent.
            if (JioSaavnSdk.isSignageDevice()) {
                Context context = JioSaavnSdk.getNonUiAppContext();
                DownloadTracker downloadTracker;
                synchronized (OfflineUtil.class) {
                    OfflineUtil.initDownloadManager(context);
                    downloadTracker = OfflineUtil.downloadTracker;
                }
                if (!downloadTracker.isDownloaded(Uri.parse(mediaUrlWithQuality))) {
                    return false;
                }
            }
            // The service gets the URL in the media_object_url extra; true means the intent was
            // sent, not that playback began.
            intent.setClass(JioSaavnSdk.getNonUiAppContext(), SaavnAudioService.class);
            intent.putExtra("media_object_url", mediaUrlWithQuality);
            DebugLog2.debug("AppPlayerController", "Sending ACTION_MEDIA_PLAY intent to SaavnAudioService");
            mediaServiceBinder.startService(JioSaavnSdk.getNonUiAppContext(), SaavnAudioService.class, intent);
            return true;
        }
    }

    /**
     * Reads the ExoPlayer position inside the bound service, cast to int milliseconds. Without a
     * binder object 0 is returned and lastPosition is left alone; with no IBinder yet, binding is
     * retried and 0 is recorded; a dead binder or one of another type also records 0.
     */
    public int getPosition() {
        ServiceBinder serviceBinder = mediaServiceBinder;
        int i5 = 0;
        if (serviceBinder == null) {
            return 0;
        }
        ServiceBinder serviceBinder2 = mediaServiceBinder;
        IBinder iBinder = serviceBinder2.binder;
        if (iBinder == null) {
            serviceBinder2.bindService(JioSaavnSdk.getNonUiAppContext(),
                    SaavnAudioService.class, getInstance().queueObserver);
        } else if (iBinder.isBinderAlive()) {
            IBinder iBinder2 = serviceBinder2.binder;
            if (iBinder2 instanceof PlayerBinder) {
                Player simpleExoPlayer =
                        ((SaavnAudioService.LocalBinder) iBinder2).service.playerController.player;
                if (simpleExoPlayer != null) {
                    i5 = (int) simpleExoPlayer.getCurrentPosition();
                }
            }
        }
        lastPosition = i5;
        return i5;
    }

    /**
     * Returns 1 while shuffleEnabled is set, else repeatMode, the code that play, pause, stop and
     * rewind store; togglePlayPause pauses on 1 and play restarts through playCurrent on 4.
     */
    public int getPlayerState() {
        if (getInstance().shuffleEnabled) {
            return 1;
        }
        return repeatMode;
    }

    /**
     * Returns false when shuffleEnabled is set or the end of a non-looping queue is reached, where
     * the remote playback state is set to 1. While playing, advancing is left to NextSongTask.
     * Otherwise the next index is chosen here: loop-one replays the current song, shuffle steps
     * through shuffleOrder and plain order moves by one.
     */
    public boolean playNext() {
        int i5;
        if (getInstance().shuffleEnabled) {
            return false;
        }
        // elapsedTime is stored in seconds before the skip is reported and the end event is logged
        // for the outgoing song.
        PlayerQueue.elapsedTime = System.currentTimeMillis() / 1000;
        this.audioHelper.onSkip();
        logPlaybackEnd();
        if (PlayerQueue.getInstance().isLastSong() && !PlayerQueue.getInstance().isLoopAll() && !PlayerQueue.getInstance().loopOne) {
            RemoteControlClientWrapper audioStateManager = SaavnAudioService.playerInstance;
            if (audioStateManager == null) {
                return false;
            }
            audioStateManager.setPlaybackState(1);
            return false;
        } else if (getInstance().isPlaying()) {
            new RadioUtils.NextSongTask(false).execute(new Void[0]);
            return true;
        } else {
            PlayerQueue playerQueue = PlayerQueue.getInstance();
            int i6 = 0;
            if (playerQueue.loopOne) {
                playerQueue.playSongAt(playerQueue.currentIndex, true);
            } else if (playerQueue.shuffle) {
                if (playerQueue.isLoopAll()) {
                    if (playerQueue.getSongCount() == 0) {
                        playCurrent(true);
                        return true;
                    }
                    // With loop-all the shuffle position wraps: 4 songs at shuffleIndex 3 give (3
                    // + 1) % 4 = 0. The zero-count guard above keeps the modulo from dividing by
                    // zero.
                    i5 = (PlayerQueue.shuffleIndex + 1) % playerQueue.getSongCount();
                } else if (PlayerQueue.shuffleIndex >= playerQueue.getSongCount() - 1) {
                    playCurrent(true);
                    return true;
                } else {
                    i5 = PlayerQueue.shuffleIndex + 1;
                }
                PlayerQueue.shuffleIndex = i5;
                try {
                    // The shuffle position maps to a queue index through shuffleOrder; if it is
                    // out of range or the lookup throws, queue index 0 is played.
                    int i7 = PlayerQueue.shuffleIndex;
                    if (i7 < playerQueue.getSongCount()) {
                        i6 = playerQueue.shuffleOrder.get(i7).intValue();
                    }
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
                playerQueue.playSongAt(i6, true);
                PlayerQueue.shuffleIndex = PlayerQueue.shuffleIndex;
            } else if (playerQueue.isLoopAll() && playerQueue.currentIndex == playerQueue.getSongCount() - 1) {
                playerQueue.playSongAt(0, true);
            } else if (playerQueue.currentIndex < playerQueue.getSongCount() - 1) {
                playerQueue.playSongAt(playerQueue.currentIndex + 1, true);
            }
            playCurrent(true);
            return true;
        }
    }

    /**
     * While shuffleEnabled is set only the ad player is paused. Otherwise the pause intent is sent
     * and repeatMode becomes 5 only when the non-UI context exists; the remote playback state is
     * set to 2 either way and true is always returned.
     */
    public boolean pause() {
        AudioAdManager audioAdManager;
        if (getInstance().shuffleEnabled) {
            audioAdManager = AudioAdManager.getInstance();
            AdAudioPlayer.getInstance().pause();
            return true;
        }
        Intent intent = new Intent();
        intent.setAction(PlayerActions.mediaPauseAction);
        if (JioSaavnSdk.getNonUiAppContext() != null) {
            intent.setClass(JioSaavnSdk.getNonUiAppContext(), SaavnAudioService.class);
            mediaServiceBinder.startService(
                    JioSaavnSdk.getNonUiAppContext(), SaavnAudioService.class, intent);
            repeatMode = 5;
            if (playerListener != null) {
                playerListener.onRefresh();
            }
        }
        RemoteControlClientWrapper audioStateManager = SaavnAudioService.playerInstance;
        if (audioStateManager != null) {
            audioStateManager.setPlaybackState(2);
        }
        return true;
    }

    /**
     * Same as pause but with the pause-and-remove-notification action and no shuffleEnabled check.
     */
    public boolean stop() {
        Intent intent = new Intent();
        intent.setAction(PlayerActions.mediaPauseNotifRemoveAction);
        if (JioSaavnSdk.getNonUiAppContext() != null) {
            intent.setClass(JioSaavnSdk.getNonUiAppContext(), SaavnAudioService.class);
            mediaServiceBinder.startService(
                    JioSaavnSdk.getNonUiAppContext(), SaavnAudioService.class, intent);
            repeatMode = 5;
            if (playerListener != null) {
                playerListener.onRefresh();
            }
        }
        RemoteControlClientWrapper audioStateManager = SaavnAudioService.playerInstance;
        if (audioStateManager != null) {
            audioStateManager.setPlaybackState(2);
        }
        return true;
    }

    /**
     * Mirror of playNext: at the first position (shuffleIndex in shuffle mode, currentIndex
     * otherwise) with no loop it sets the remote playback state to 1 and returns false. Unlike
     * playNext it never hands off to NextSongTask while playing.
     */
    public boolean playPrevious() {
        boolean z5;
        if (getInstance().shuffleEnabled) {
            return false;
        }
        PlayerQueue.elapsedTime = System.currentTimeMillis() / 1000;
        this.audioHelper.onSkip();
        logPlaybackEnd();
        PlayerQueue playerQueue = PlayerQueue.getInstance();
        if (playerQueue.shuffle) {
            z5 = PlayerQueue.shuffleIndex == 0;
        } else {
            z5 = playerQueue.currentIndex == 0;
        }
        if (!z5 || PlayerQueue.getInstance().isLoopAll() || PlayerQueue.getInstance().loopOne) {
            PlayerQueue playerQueue2 = PlayerQueue.getInstance();
            int i5 = 0;
            if (playerQueue2.loopOne) {
                playerQueue2.playSongAt(playerQueue2.currentIndex, true);
            } else if (playerQueue2.shuffle) {
                if (playerQueue2.isLoopAll()) {
                    if (playerQueue2.getSongCount() == 0) {
                        playCurrent(true);
                        return true;
                    }
                    // Wrapping backwards: at shuffleIndex 0 with 4 songs it is first set to 4, so
                    // (4 - 1) % 4 = 3, the last shuffle position; setting it first keeps the left
                    // operand non-negative.
                    if (PlayerQueue.shuffleIndex == 0) {
                        PlayerQueue.shuffleIndex = playerQueue2.getSongCount();
                    }
                    PlayerQueue.shuffleIndex =
                            (PlayerQueue.shuffleIndex - 1) % playerQueue2.getSongCount();
                } else if (PlayerQueue.shuffleIndex == 0) {
                    playCurrent(true);
                    return true;
                } else {
                    PlayerQueue.shuffleIndex--;
                }
                try {
                    int i6 = PlayerQueue.shuffleIndex;
                    if (i6 < playerQueue2.getSongCount()) {
                        i5 = playerQueue2.shuffleOrder.get(i6).intValue();
                    }
                } catch (Exception e5) {
                    e5.printStackTrace();
                }
                playerQueue2.playSongAt(i5, true);
                PlayerQueue.shuffleIndex = PlayerQueue.shuffleIndex;
            } else if (playerQueue2.isLoopAll() && playerQueue2.currentIndex == 0) {
                playerQueue2.playSongAt(playerQueue2.getSongCount() - 1, true);
            } else if (playerQueue2.currentIndex > 0) {
                playerQueue2.playSongAt(playerQueue2.currentIndex - 1, true);
            }
            playCurrent(true);
            return true;
        }
        RemoteControlClientWrapper audioStateManager = SaavnAudioService.playerInstance;
        if (audioStateManager == null) {
            return false;
        }
        audioStateManager.setPlaybackState(1);
        return false;
    }

    /**
     * Sends the reset action through the context's startService rather than the binder and sets
     * repeatMode to 4, which makes the next play() go through playCurrent. The remote playback
     * state is set to 1.
     */
    public boolean rewind() {
        Intent intent = new Intent();
        intent.setAction(PlayerActions.playerResetAction);
        if (JioSaavnSdk.getNonUiAppContext() != null) {
            intent.setClass(JioSaavnSdk.getNonUiAppContext(), SaavnAudioService.class);
            JioSaavnSdk.getNonUiAppContext().startService(intent);
            repeatMode = 4;
            if (playerListener != null) {
                playerListener.onRefresh();
            }
        }
        RemoteControlClientWrapper audioStateManager = SaavnAudioService.playerInstance;
        if (audioStateManager != null) {
            audioStateManager.setPlaybackState(1);
        }
        return true;
    }

    /**
     * With shuffleEnabled set, the ad player is resumed only if it exists and an ad is playing.
     * After rewind (state 4) the song restarts through playCurrent with its ad check; otherwise
     * the start action is sent.
     */
    public boolean play() {
        AudioAdManager audioAdManager;
        if (getInstance().shuffleEnabled) {
            audioAdManager = AudioAdManager.getInstance();

            if (AdAudioPlayer.instance != null) {
                if (AdAudioPlayer.adPlaying) {
                    AdAudioPlayer.getInstance().resume();
                }
            }
            return true;
        } else if (getPlayerState() == 4) {
            return playCurrent(true);
        } else {
            Intent intent = new Intent();
            intent.setAction(PlayerActions.mediaStartAction);
            if (JioSaavnSdk.getNonUiAppContext() != null) {
                // Without a current song there is nothing to start, so false is returned.
                if (PlayerQueue.getInstance().getCurrentSong() == null) {
                    return false;
                }
                String mediaUrlWithQuality = PlayerQueue.getInstance().getCurrentSong().getMediaUrlWithQuality();
                // Signage devices start only a song whose URL the tracker reports as downloaded.
                if (JioSaavnSdk.isSignageDevice()) {
                    Context context = JioSaavnSdk.getNonUiAppContext();
                    DownloadTracker downloadTracker;
                    synchronized (OfflineUtil.class) {
                        OfflineUtil.initDownloadManager(context);
                        downloadTracker = OfflineUtil.downloadTracker;
                    }
                    if (!downloadTracker.isDownloaded(Uri.parse(mediaUrlWithQuality))) {
                        return false;
                    }
                }
                intent.setClass(JioSaavnSdk.getNonUiAppContext(), SaavnAudioService.class);
                mediaServiceBinder.startService(JioSaavnSdk.getNonUiAppContext(), SaavnAudioService.class, intent);
                // repeatMode 1 is what isPlaying2 tests for and what togglePlayPause pauses from.
                repeatMode = 1;
                if (playerListener != null) {
                    playerListener.onRefresh();
                }
            }
            // The remote playback state is set to 3 even when the context was null and no intent
            // was sent.
            if (SaavnAudioService.playerInstance != null) {
                DebugLog2.debug("LockScreenDebug", "SETTING THE PLAYBACK STATE TO PLAYING");
                SaavnAudioService.playerInstance.setPlaybackState(3);
            }
            return true;
        }
    }

    /**
     * Off signage, a logged-out user is sent to the SDK activity instead of toggling. State 1
     * pauses; otherwise play() runs, except that an idle, empty queue loads the weekly top songs
     * and returns true without playing.
     */
    public boolean togglePlayPause() {
        if (!JioSaavnSdk.isSignageDevice() && !SaavnUtils.isLoggedIn()) {
            JioSaavnSdk.openSdkActivity("player");
            return true;
        }
        DebugLog2.debug("adTest", "AppPlayerController.getAppPlayerController().isAudioAdRunning(): " + getInstance().shuffleEnabled);
        if (getInstance().shuffleEnabled) {
            AdAudioPlayer.getInstance().pause();
            return true;
        } else if (getPlayerState() == 1) {
            return pause();
        } else {
            if (isPlaying()) {
                return play();
            }
            if (PlayerQueue.getInstance().isEmpty()) {
                PlayerQueue.getInstance().loadWeeklyTopSongs(true);
                return true;
            }
            return play();
        }
    }

    /**
     * Sends the media-end stat for the current song with its id, PlayerQueue.startTime as
     * buffer_start and the source tag; nothing is sent without a current song and any exception is
     * only printed.
     */
    public void logPlaybackEnd() {
        try {
            if (PlayerQueue.getInstance().getCurrentSong() != null) {
                Context nonUiAppContext = JioSaavnSdk.getNonUiAppContext();
                String currentSongId = PlayerQueue.getInstance().getCurrentSongId();
                PlayerQueue.getInstance().getClass();
                StatsTracker.sendEvent(nonUiAppContext, "android:player:mediaend::;", null, "s:" + currentSongId + ";buffer_start:" + PlayerQueue.startTime + ";" + PlaybackTracker.buildSourceTag(""));
                AnalyticsEvent analyticsEvent = PlayerQueue.getInstance().getCurrentSong().analyticsEvent;
            }
        } catch (Exception e5) {
            e5.printStackTrace();
        }
    }

    /**
     * The level travels in the volume extra; without a context nothing is sent, yet true is
     * returned.
     */
    public boolean setVolume(float f6) {
        Intent intent = new Intent();
        intent.setAction(PlayerActions.setVolumeAction);
        intent.putExtra("volume", f6);
        if (JioSaavnSdk.getNonUiAppContext() != null) {
            intent.setClass(JioSaavnSdk.getNonUiAppContext(), SaavnAudioService.class);
            mediaServiceBinder.startService(JioSaavnSdk.getNonUiAppContext(), SaavnAudioService.class, intent);
        }
        return true;
    }

    public boolean isPlaying2() {
        return repeatMode == 1;
    }

    /**
     * The queue changed around the song that plays: the player's listener redraws on the main
     * looper.
     */
    public void refresh(boolean playing) {
        // Nothing is posted when playing is false or no listener is set at call time.
        if (playing && playerListener != null) {
            new Handler(Looper.getMainLooper()).post(playerListener::onRefresh);
        }
    }

    /**
     * Singleton created lazily by getInstance; volatile so other threads see the assigned
     * instance.
     */
    public static volatile AppPlayerController instance = null;
    /**
     * Last value getPosition recorded, 0 until a position is read.
     */
    public static int lastPosition = 0;
    /**
     * Wall-clock milliseconds of the last playCurrent call that got past the queue checks.
     */
    public static long lastPlayTime = 0;
    public boolean started = false;
    /**
     * Observer passed to every bindService call made by getInstance, init and getPosition.
     */
    public PlayerObserver queueObserver = new ControllerListener(this) {
    };
    /**
     * Shared binder used to start the audio service; created by getInstance when null and replaced
     * by init.
     */
    public static volatile ServiceBinder mediaServiceBinder = null;
    public MediaPlayerManager audioHelper;
    /**
     * UI listener for refresh callbacks shared by all callers; set from MiniPlayer in getInstance
     * or by init, and may be null.
     */
    public static volatile ListCallback playerListener = null;
    /**
     * Set true by init.
     */
    public static boolean initialized = false;
}
