/*
 * Holds the play queue as a process-wide singleton: the song list, the current index, the loop and
 * shuffle flags, and a shuffle order that maps shuffle positions to song indices. Off signage
 * devices, construction starts a background load that reads songs from a file of one JSON object
 * per line and the count and index from shared preferences. That load then restores loop and
 * shuffle settings and posts listener updates to the main thread. Edits such as removeSong,
 * clearQueue and loadWeeklyTopSongs take the write lock on songs, notify ListCallback listeners
 * and persist the queue again. Which song counts as current depends on the player controller's
 * play state.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.analytics.PlaybackStatsListener;
import com.galsavik.media.androidsdk.SaavnActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class PlayerQueue {
    public static long startTime = 0,endTime=0,elapsedTime=0;
    /**
     * Volatile so the unlocked null check in getInstance sees a fully built queue.
     */
    public static volatile PlayerQueue instance = null;
    /**
     * Static even though an instance sets it. It is true from the start of loadQueueAsync until
     * its worker finishes, and is read by getInstance, clearQueue and isShuffleLocked.
     */
    public static boolean initializing = false;
    /**
     * Used only as a monitor object through synchronized in getInstance, not through its lock
     * methods.
     */
    public static ReentrantLock instanceLock = new ReentrantLock();
    public volatile List<Media> songs = new ArrayList<>();
    public volatile RadioStation playerSession;
    public int maxQueueSize = 6;
    /**
     * Becomes true at once on signage devices; otherwise it is set on the main thread after the
     * disk load has finished.
     */
    public volatile boolean ready = false;
    public volatile boolean loopAll = false;
    public volatile boolean shuffle = false;
    public volatile boolean loopOne = false;
    /**
     * Index into songs, not into shuffleOrder; -1 means there is no current song.
     */
    public volatile int currentIndex = -1;
    /**
     * After shuffleQueue this is a permutation of 0..size-1 with the current song first, so
     * shuffleOrder.get(shuffleIndex) gives the playing song's index.
     */
    public List<Integer> shuffleOrder = new ArrayList<>();
    /**
     * Static position within the per-instance shuffleOrder; -1 when no order exists.
     */
    public static int shuffleIndex = -1;
    public List<ListCallback> listeners = new ArrayList<>();
    /**
     * Writers take the write lock to replace or edit songs; getSongsCopy also takes the write
     * lock, while shuffleQueue takes the read lock.
     */
    public ReentrantReadWriteLock songsLock = new ReentrantReadWriteLock();
    public static int queueVersion;
    public static long savedTimestamp;

    /**
     * On signage devices the queue is ready at once and nothing is loaded. Otherwise loading starts
     * on a background thread, so songs is still empty when the constructor returns.
     */
    public PlayerQueue(Context context) {
        if (JioSaavnSdk.isSignageDevice()) {
            ready = true;
        } else {
            loadQueueAsync(context==null ? JioSaavnSdk.getNonUiAppContext() : context);
        }
    }

    /**
     * Creates the queue lazily with a null context, so it loads with the app context. If instance
     * is null while a load is flagged as running, no queue is made and null is returned.
     */
    public static PlayerQueue getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (!initializing) {
                    instance = new PlayerQueue(null);
                }
            }
        }
        return instance;
    }

    /**
     * Each song read back from disk gets three fresh events from here, all tagged with the player
     * screen.
     */
    public AnalyticsEvent createPlayButtonEvent() {
        AnalyticsEvent event = ComponentFactory.create("", "play_button", "button", "", null);
        event.setScreen("player_screen");
        return event;
    }

    /**
     * Removes one song and repairs the current position. songIndex and the player state are read
     * before removal, so they describe the old queue. An empty result pauses playback, resets the
     * index and shuffle order and signals onError. Returns false only when media or songs is null.
     */
    public boolean removeSong(Media media) {
        int songIndex = media != null && songs != null ? songs.indexOf(media) : -1;
        int state = AppPlayerController.getInstance().getPlayerState();

        songsLock.writeLock().lock();
        if (songs != null && media != null) {
            // A negative index is raised to 0 so the comparisons with songIndex below have a real
            // position to work from.
            if (currentIndex < 0) {
                currentIndex = 0;
            }
            // If the song being removed is current, its playback is logged as ended while
            // getCurrentSong can still return it.
            if (media.equals(getCurrentSong())) {
                AppPlayerController.getInstance().logPlaybackEnd();
            }
            songs.remove(media);
            // Persisting runs on a new thread; it writes the song file plus the count, index, loop
            // and shuffle preferences.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    PlayerQueue.this.saveQueueToDisk(JioSaavnSdk.getNonUiAppContext());
                    PlayerQueue.this.savePlayerState(JioSaavnSdk.getNonUiAppContext());
                }
            }).start();
            songsLock.writeLock().unlock();

            if (getSongCount() == 0) {
                currentIndex = -1;
                PlayerQueue.this.clearShuffleOrder();
                AppPlayerController.getInstance().pause();
                for (ListCallback listener : listeners) {
                    listener.onError();
                }
                return true;
            }
            // Example: five songs, shuffleOrder [2,0,4,1,3], removing song 1. Entry 1 is dropped,
            // giving [2,0,4,3]. Entries above 1 then shift down to [1,0,3,2], so they still point
            // at the same songs in the shorter list.
            if (shuffle) {
                int shuffleIndexToRemove = -1;
                for (int songToRemove = 0; songToRemove < shuffleOrder.size(); songToRemove++) {
                    if(shuffleOrder.get(songToRemove).intValue() == songIndex )
                    {
                        shuffleOrder.remove(songToRemove);
                        shuffleIndexToRemove = songToRemove;
                    }
                }
                if (shuffleIndexToRemove != -1) {
                    for (int curOrderPos = 0; curOrderPos < shuffleOrder.size(); curOrderPos++) {
                        if (shuffleOrder.get(curOrderPos).intValue() > songIndex) {
                            int i = shuffleOrder.get(curOrderPos).intValue();
                            shuffleOrder.set(curOrderPos, i - 1);
                        }
                    }
                    // Removing a song before the current one moves the current index down by one
                    // so it keeps naming the same song.
                    if (songIndex < currentIndex) {
                        currentIndex--;
                    }
                    // If the removed slot was the current shuffle position, the playing song
                    // itself is gone. shuffleIndex is found again from currentIndex modulo the new
                    // size; for example, current 2 of 3 becomes 2 % 2 = 0. That song is then made
                    // current and replayed if bit 1 of the earlier state is set.
                    if (shuffleIndexToRemove < shuffleIndex) {
                        shuffleIndex--;
                    } else if (shuffleIndexToRemove == shuffleIndex) {
                        shuffleIndex = shuffleOrder.indexOf(currentIndex % songs.size());
                        playSongAt(shuffleOrder.get(shuffleIndex), true);
                        if (BitUtils.hasFlag(state, 1)) {
                            AppPlayerController.getInstance().playCurrent(true);
                        }
                    }
                }
            } else {
                // A removed song before the current one moves the index back through playSongAt,
                // which also notifies listeners and saves the index. If the current song itself
                // was removed, the next song slides into the same index, and the modulo wraps to 0
                // when it was last: index 4 of 5 becomes 4 % 4 = 0.
                if (songIndex < currentIndex) {
                    playSongAt(currentIndex - 1, true);
                } else if (songIndex == currentIndex) {
                    currentIndex %= songs.size();
                    if (BitUtils.hasFlag(state, 1)) {
                        AppPlayerController.getInstance().playCurrent(true);
                    }
                }
                for (ListCallback listener2 : listeners) {
                    listener2.onPageChanged(currentIndex);
                }
            }
            return true;
        }
        songsLock.writeLock().unlock();
        return false;
    }

    public boolean isEmpty() {
        return songs == null || songs.isEmpty();
    }

    /**
     * Records the current song's stats before stopping, so the analytics report sees the ending
     * position, then empties the list under the write lock. A null list is replaced, so songs is
     * non-null afterwards. The SDK listener hears of the change only when no load is running.
     */
    public void clearQueue() {
        DebugLog2.info("SaavnPlayerData", "clear player queue data invoked");
        updateCurrentSongInfo();
        PlaybackAnalytics.reportMediaUnload();
        AppPlayerController.getInstance().stop();
        songsLock.writeLock().lock();
        currentIndex = -1;
        if (songs == null) {
            songs = new ArrayList();
        }
        songs.clear();
        queueVersion = 0;
        songsLock.writeLock().unlock();
        clearShuffleOrder();
        if (JioSaavnSdk.getListener() != null && !getInstance().initializing) {
            JioSaavnSdk.getListener().onCurrentSongChanged(getCurrentSong());
            DebugLog2.info("CallBack", "currentSongChanged invoked with curr song : " + getCurrentSong());
        }
    }

    /**
     * Returns a shallow copy taken under the write lock, so callers can iterate it while the queue
     * changes.
     */
    public List<Media> getSongsCopy() {
        songsLock.writeLock().lock();
        List<Media> tmp = new ArrayList<>();
        tmp.addAll(songs);
        songsLock.writeLock().unlock();
        return tmp;
    }

    /**
     * The loop setting is stored as a single string, all, one or none. all wins when both flags
     * are set, and on signage devices isLoopAll always reports all.
     */
    public void savePlayerState(Context context) {
        try {
            SharedPrefsHelper.putPrefBoolean(context, "player_state_data", "player_shuffle_state", shuffle);
            String loopState = "none";
            if (isLoopAll()) {
                loopState = "all";
            } else if (loopOne) {
                loopState = "one";
            }
            SharedPrefsHelper.putPrefString(context, "player_state_data", "player_loop_state", loopState);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With an empty queue the in-memory flags are written out instead of read. Otherwise the loop
     * flags are only ever set to true here, and a stored shuffle rebuilds shuffleOrder around
     * currentIndex.
     */
    public void restoreState(Context context) {
        if (songs == null || songs.size() <= 0) {
            savePlayerState(context);
            return;
        }
        String loopState = SharedPrefsHelper.getPrefString(context, "player_state_data", "player_loop_state", "none");
        if (loopState.equals("all")) {
            loopAll = true;
        } else if (loopState.equals("one")) {
            loopOne = true;
        }
        shuffle = SharedPrefsHelper.getPrefBoolean(context, "player_state_data", "player_shuffle_state", false);
        if (shuffle) {
            shuffleQueue();
        }
    }

    /**
     * Moves the index and notifies listeners but starts no playback. A negative index still
     * records the current song's stats, plus an unload when isPlayStart is true, but changes
     * nothing else. The new index is saved on its own thread.
     */
    public void playSongAt(int index, boolean isPlayStart) {
        updateCurrentSongInfo();
        if (isPlayStart) {
            PlaybackAnalytics.reportMediaUnload();
        }
        if (index >= 0) {
            currentIndex = index;
            for (ListCallback listener : listeners) {
                listener.onPageChanged(currentIndex);
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        PlayerQueue.this.saveCurrentIndex();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * Copies the current song, its playback stats when a stats listener exists, and the player
     * position into PlaybackAnalytics fields for a later report; errors are printed and ignored.
     */
    public static void updateCurrentSongInfo() {
        Media media = getInstance().getCurrentSong();
        if (media != null) {
            try {
                PlaybackAnalytics.mediaObject = media;
                PlaybackStatsListener statsListener = AppPlayerController.getInstance().audioHelper.statsListener;
                PlaybackAnalytics.playbackStats = statsListener != null ? statsListener.getPlaybackStats() : null;
                PlaybackAnalytics.endPos = AppPlayerController.getInstance().getPosition();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites the file with one JSON line per song, after saveCurrentIndex has stored the count
     * and index. Null songs are skipped, and a song whose info cannot be turned into a string
     * writes an empty line. Any IOException clears the whole queue.
     */
    public void saveQueueToDisk(Context context) {
        Writer fw = null;
        try {
            DebugLog2.debug("Player", "Saving the player State....................................");
            File file = new File(context.getFilesDir(), "playerSongsString.ser");
            fw = new FileWriter(file.getAbsolutePath());
            saveCurrentIndex();
            DebugLog2.debug("Player", file.getAbsolutePath());
            if (songs != null && songs.size() > 0) {
                for (int i = 0; i < songs.size(); i++) {
                    Media song = songs.get(i);
                    if (song != null) {
                        String jsonString = "";
                        try {
                            jsonString = song.info.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        fw.write(jsonString + System.getProperty("line.separator"));
                    } else {
                        DebugLog2.debug("debug:", "null in songs");
                    }
                }
            }
            fw.flush();
            fw.close();
        } catch (IOException e2) {
            clearQueue();
            e2.printStackTrace();
        }
    }

    /**
     * A missing file gives an empty list. Any exception, including a line that is not valid JSON
     * such as an empty one, silently ends reading and returns the songs read so far.
     */
    public static List loadSongsFromDisk(PlayerQueue queue, Context context) {
        List songs = new ArrayList();
        File file = new File(context.getFilesDir(), "playerSongsString.ser");
        try {
            FileInputStream inputStream = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream));
            while (true) {
                String strLine = br.readLine();
                if (strLine == null) {
                    break;
                }
                Media song = JsonUtils.toMedia(new JSONObject(strLine));
                if (song != null) {
                    song.analyticsEvent = queue.createPlayButtonEvent();
                    song.tuneList = queue.createPlayButtonEvent();
                    song.pageEvent = queue.createPlayButtonEvent();
                    songs.add(song);
                }
            }
            inputStream.close();
            br.close();
        } catch (Exception e) {
        }
        return songs;
    }

    /**
     * initializing is set before the thread starts, so getInstance and isShuffleLocked see the
     * load at once. The worker swaps the loaded list and index in under the write lock, restores
     * loop and shuffle, and posts the ready flag and listener updates. QueueReloadTask is posted
     * afterwards in every case, after an exception too.
     */
    public void loadQueueAsync(final Context context) {
        SaavnUtils.logPerformance("loading initPlayerQueueFromDisk");
        initializing = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    SaavnUtils.logPerformance("loading queue");
                    int size = SharedPrefsHelper.getPrefInt(context, "player_state_data", "songs_count", 0);
                    int index = SharedPrefsHelper.getPrefInt(context, "player_state_data", "current_song_index", -1);
                    List songs = new ArrayList();
                    // The stored count decides whether the file is read at all; a count of 0
                    // leaves an empty list and posts clearQueue to the main thread.
                    if (size <= 0) {
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                PlayerQueue.this.clearQueue();
                            }
                        });
                    } else {
                        songs = PlayerQueue.loadSongsFromDisk(PlayerQueue.this, context);
                    }
                    PlayerQueue.this.songsLock.writeLock().lock();
                    PlayerQueue.this.songs = songs;
                    PlayerQueue.this.currentIndex = index;
                    PlayerQueue.this.songsLock.writeLock().unlock();
                    SaavnUtils.logPerformance("loaded queue");
                    PlayerQueue.this.restoreState(context);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            PlayerQueue.this.ready = true;
                            // Either way, each listener gets a copy of the list and the index,
                            // then the loop and shuffle flags.
                            if (PlayerQueue.this.songs.size() <= 0) {
                                for (ListCallback listener : PlayerQueue.this.listeners) {
                                    listener.onSongsAppended(PlayerQueue.this.getSongsCopy(), PlayerQueue.this.currentIndex);
                                    listener.onStateChanged(PlayerQueue.this.loopOne, PlayerQueue.this.isLoopAll(), PlayerQueue.this.shuffle);
                                }
                                return;
                            }
                            for (ListCallback listener2 : PlayerQueue.this.listeners) {
                                listener2.onSongsAppended(PlayerQueue.this.getSongsCopy(), PlayerQueue.this.currentIndex);
                                listener2.onStateChanged(PlayerQueue.this.loopOne, PlayerQueue.this.isLoopAll(), PlayerQueue.this.shuffle);
                            }
                        }
                    });
                    // Cleared on the worker right after posting, so it can be false before the
                    // posted listener updates have run.
                    PlayerQueue.initializing = false;
                } catch (Exception e) {
                    PlayerQueue.initializing = false;
                    e.printStackTrace();
                }
                new Handler(Looper.getMainLooper()).post(new QueueReloadTask(PlayerQueue.this));
            }
        }).start();
    }

    public int getSongCount() {
        if (songs != null) {
            return songs.size();
        }
        return 0;
    }

    /**
     * Reads the list directly whatever the play state, unlike getCurrentSong, and gives an empty
     * string when the index is out of range.
     */
    public String getCurrentSongId() {
        return (currentIndex < 0 || currentIndex >= songs.size()) ? "" : songs.get(currentIndex).getId2();
    }

    /**
     * The worker waits for home config by polling ApiClient.homeData once a second. It checks up
     * to seven times with six sleeps: the check after the sixth sleep is the last.
     */
    public void loadWeeklyTopSongs(final boolean autoPlay) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String imsSongListId;
                try {
                    int i = 0;
                    while (true) {
                        int i2 = i;
                        if (ApiClient.homeData != null && ApiClient.homeData.has("global_config")) {
                            break;
                        }
                        i = i2 + 1;
                        if (i2 > 5) {
                            break;
                        }
                        Thread.sleep(1000);
                    }
                    // If the config never arrived, homeData may be null or lack the key; the
                    // exception path then leaves an empty list id, and the fetch below fails.
                    JSONObject listIds = ApiClient.homeData.getJSONObject("global_config").getJSONObject("weekly_top_songs_listid");
                    listIds.toString();
                    // The selected languages are capitalized, and the first one is lowercased
                    // again to form the key for its list id.
                    imsSongListId = listIds.getJSONObject(((String) SaavnUtils.capitalizeList(SaavnUtils.getSelectedLanguages()).get(0)).toLowerCase()).getString("listid");
                } catch (Exception e) {
                    // This log reads homeData again, which may still be null.
                    DebugLog2.info("weeklytop15", StringBuilderUtil.create("some exception").append(String.valueOf(ApiClient.homeData)).toString());
                    e.printStackTrace();
                    imsSongListId = "";
                }
                Playlist playlist;
                JSONObject obj = ApiClient.getPlaylistDetailsJson(JioSaavnSdk.getNonUiAppContext(), imsSongListId, 0, 0, "playlist");
                try {
                    playlist = ApiClient.parsePlaylist(obj);
                } catch (Exception e2) {
                    playlist = null;
                    e2.printStackTrace();
                }
                // A missing playlist or blank playlist id shows a toast and leaves the queue
                // unchanged.
                if (playlist == null || !StringUtils2.isNotBlank(playlist.playlistId)) {
                    Activity activity = SaavnActivity.D;
                    SaavnUtils.showToast("", JioSaavnSdk.getNonUiAppContext().getResources().getString(R.string.loadFailedMessage), 0, 0);
                    return;
                }
                for (Media song : playlist.getSongsOrEmpty()) {
                    song.setTopSrc("bottom_player:top_15", "", "");
                }
                playlist.hasExplicitContent = true;
                new ArrayList<>();
                List<Media> withRefList = playlist.getSongsOrEmpty();
                List<Media> validSongs = new ArrayList();
                for (Media song : withRefList) {
                    if (song != null) {
                        Media withReferral = song.withReferral();
                        withReferral.hasRightsCode();
                        validSongs.add(withReferral);
                    }
                }
                // Songs are appended to the existing queue, not swapped in, and currentIndex jumps
                // to 0, which is the old first song when the queue was not empty.
                if (validSongs.size() > 0) {
                    songsLock.writeLock().lock();
                    songs.addAll(validSongs);
                    currentIndex = 0;
                    songsLock.writeLock().unlock();
                    SaavnUtils.logPerformance("loaded queue");
                    // Rebuilds shuffleOrder even when shuffle is off, with index 0 kept first.
                    shuffleQueue();
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            // Playback and refresh are posted to the main thread, while the saves
                            // below run on this worker.
                            if (autoPlay) {
                                AppPlayerController.getInstance().playIndex(0);
                            }
                            for (ListCallback listeners : listeners) {
                                listeners.onRefresh();
                            }
                        }
                    });
                    saveQueueToDisk(JioSaavnSdk.getNonUiAppContext());
                    savePlayerState(JioSaavnSdk.getNonUiAppContext());
                    return;
                }
                // Reached when every playlist entry was null or the list was empty.
                Activity activity = SaavnActivity.D;
                SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.noSongsMessage), 0, 0);
                for (ListCallback listener : listeners) {
                    listener.onError();
                }
            }
        }).start();
    }

    public void clearShuffleOrder() {
        shuffleOrder.clear();
        shuffleIndex = -1;
    }

    /**
     * Builds the order 0..n-1, swaps currentIndex into slot 0 and shuffles the rest, so the
     * current song plays first. Example: four songs, current 2, [0,1,2,3] becomes [2,1,0,3], then
     * slots 1 to 3 are shuffled, for example to [2,3,0,1]. An out-of-range currentIndex is first
     * reset to 0.
     */
    public void shuffleQueue() {
        songsLock.readLock().lock();
        try {
            shuffleOrder.clear();
            if (songs != null && !songs.isEmpty()) {
                for (int p = 0; p < songs.size(); p++) {
                    shuffleOrder.add(p);
                }
                if (currentIndex < 0 || currentIndex >= shuffleOrder.size()) {
                    currentIndex = 0;
                }
                shuffleOrder.set(0, currentIndex);
                shuffleOrder.set(currentIndex, 0);
                Collections.shuffle(shuffleOrder.subList(1, shuffleOrder.size()));
                shuffleIndex = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            songsLock.readLock().unlock();
        }
    }

    /**
     * When the controller's playState is 2 the current song comes from the list, with null for an
     * out-of-range index. Any other state returns the queue item of the instance's player session,
     * or null if there is none.
     */
    public Media getCurrentSong() {
        if (AppPlayerController.getInstance().playState == 2) {
            if (currentIndex < 0 || currentIndex >= songs.size()) {
                return null;
            }
            return songs.get(currentIndex);
        }
        if (getInstance().playerSession == null || getInstance().playerSession.queue == null) {
            return null;
        }
        return getInstance().playerSession.queue;
    }

    public boolean isPlaying() {
        return AppPlayerController.getInstance().isPlaying2();
    }

    /**
     * Shuffle waits while the saved queue is still being read back from disk.
     */
    public boolean isShuffleLocked() {
        return initializing;
    }

    /**
     * The queue is being thrown away: nothing is told about it any more.
     */
    public void onDestroy() {
        listeners.clear();
    }

    /**
     * Compares shuffleIndex when shuffling, otherwise currentIndex, against the last position.
     * With an empty queue that position is -1, so an index of -1 counts as last.
     */
    public boolean isLastSong() {
        return shuffle ? shuffleIndex == getSongCount() + -1 : currentIndex == getSongCount() + -1;
    }

    /**
     * On signage devices the whole queue always loops, whatever the flag says.
     */
    public boolean isLoopAll() {
        if (JioSaavnSdk.isSignageDevice()) {
            return true;
        }
        return loopAll;
    }

    /**
     * Sets loopAll and clears loopOne; it never turns loop-all off. Listeners are told only if
     * either flag actually changed.
     */
    public void cycleLoopState() {
        boolean stateChanged = false;
        if (!loopAll) {
            loopAll = true;
            stateChanged = true;
        }
        if (loopOne) {
            loopOne = false;
            stateChanged = true;
        }
        if (stateChanged) {
            for (ListCallback listener : listeners) {
                listener.onStateChanged(loopOne, isLoopAll(), shuffle);
            }
        }
    }

    /**
     * Stores the count and index that loadQueueAsync reads back. With a null list it stores 0 and
     * -1, which makes the next load skip the file.
     */
    public final void saveCurrentIndex() {
        Context context = JioSaavnSdk.getNonUiAppContext();
        if (songs != null) {
            SharedPrefsHelper.putPrefInt(context, "player_state_data", "songs_count", songs.size());
            SharedPrefsHelper.putPrefInt(context, "player_state_data", "current_song_index", currentIndex);
            LogHelper.logWithValue(new StringBuilder().append("saveCurrentSongIndex, song count : ").append(songs.size()).append(", index : "), currentIndex, "SaavnPlayerData");
            return;
        }
        SharedPrefsHelper.putPrefInt(context, "player_state_data", "songs_count", 0);
        SharedPrefsHelper.putPrefInt(context, "player_state_data", "current_song_index", -1);
        DebugLog2.info("SaavnPlayerData", "saveCurrentSongIndex :  _songs is null, song count : 0, index : -1");
    }
}
