/*
 * Loads the remaining pages of playlists in the background and applies the requested actions
 * (view, play, queue, download and others) to each page as it arrives. requestPlaylistLoad keeps
 * one PagingState per playlist id in states and starts a PagingLoadTask, which fetches pages back
 * to back while VIEW is requested. When VIEW is gone but other actions remain, paging continues on
 * the worker thread, where processPage fetches one page and schedules the next a second later.
 * Each page is appended to the state's playlist and handed to dispatchAction, which runs the
 * action on the main thread one second later.
 */
package app.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import app.deeplink.JioSaavnSdk;

public class PlaylistUpdater {
    /**
     * Created by the first getInstance call with that call's context; later contexts are ignored.
     */
    public static PlaylistUpdater instance;
    public Context context;
    /**
     * Background-priority thread whose handler runs the delayed per-page steps once the async task
     * hands off.
     */
    public HandlerThread workerThread;
    public Handler workerHandler;
    /**
     * Main-thread handler on which dispatchAction runs every action, some of which update views.
     */
    public Handler mainHandler;

    public static class PagingState {
        public Playlist playlist;
        public List<PlaylistAction> actions;
        public int page;
        public int pageSize;

        /**
         * Ceiling of songCount / pageSize: 25 songs at pageSize 10 give 2 + 1 = 3 pages, and 20
         * songs give 2; pageSize must not be zero.
         */
        public int getPageCount() {
            return playlist.getSongCount() / pageSize + (playlist.getSongCount() % pageSize == 0 ? 0 : 1);
        }

        /**
         * The state works on the result of clone() with its songs replaced by copySongs(); if
         * cloning throws, the caller's playlist object is kept and pages are appended to it
         * directly.
         */
        public PagingState(Playlist playlist, List<PlaylistAction> actions, int page, int pageSize) {
            try {
                this.playlist = (Playlist) playlist.clone();
                this.playlist.songs = playlist.copySongs();
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                this.playlist = playlist;
            }
            // Held by reference; requestPlaylistLoad passes a CopyOnWriteArrayList, so actions can
            // be added or removed while a loop iterates over it.
            this.actions = actions;
            this.page = page;
            this.pageSize = pageSize;
        }

    }

    /**
     * Pending loads keyed by playlist id; a ConcurrentHashMap, so playlistId must not be null.
     */
    public ConcurrentHashMap<String, PagingState> states;
    /**
     * Last state passed to dispatchAction; insertIntoPlaylist uses it to find the playlist
     * currently being paged.
     */
    public static PagingState currentState;

    public PlaylistUpdater(Context context) {
        this.context = context;
        states = new ConcurrentHashMap<>();
        workerThread = new HandlerThread("PlaylistUpdater", Process.THREAD_PRIORITY_BACKGROUND);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static PlaylistUpdater getInstance(Context context) {
        if (instance == null) {
            instance = new PlaylistUpdater(context);
        }
        return instance;
    }

    public enum PlaylistAction {
        VIEW, PLAY, ADD_TO_QUEUE, ADD_TO_PLAYLIST, FOLLOW, ADD_TO_MY_MUSIC, DOWNLOAD, PLAY_NEXT
    }

    public void requestPlaylistLoad(final Playlist playlist, final PlaylistAction action, int page, int pageSize) {
        // A new playlist takes VIEW away from every other pending state, and a PLAY also takes
        // away their PLAY and ADD_TO_QUEUE, so only the newest request views or plays.
        if (!states.containsKey(playlist.playlistId)) {
            // unfinished await, if any to be removed
            for (PagingState pagingState : states.values()) {
                pagingState.actions.remove(PlaylistAction.VIEW);
                if (action == PlaylistAction.PLAY) {
                    pagingState.actions.remove(PlaylistAction.PLAY);
                    pagingState.actions.remove(PlaylistAction.ADD_TO_QUEUE);
                }
            }

            List<PlaylistAction> actions = new CopyOnWriteArrayList<>();
            actions.add(action);
            PagingState pagingState = new PagingState(playlist, actions, page, pageSize);
            states.put(playlist.playlistId, pagingState);
            new PagingLoadTask(pagingState).execute();
        } else {
            // For an id that is already loading, only ADD_TO_QUEUE is appended, possibly several
            // times; every other action is dropped whether or not it is present.
            if (action != PlaylistAction.ADD_TO_QUEUE && states.get(playlist.playlistId).actions.contains(action)) {
                return;
            } else {
                if (action.equals(PlaylistAction.ADD_TO_QUEUE)) {
                    states.get(playlist.playlistId).actions.add(action);
                }

            }
        }
    }

    /**
     * pagingState.page is the next page to fetch, not the last one fetched.
     */
    public static void processPage(PlaylistUpdater updater, final PagingState pagingState) {
        // With no actions left, the state is neither fetched nor removed from states, so a later
        // request for the same id takes the existing-entry branch.
        if (pagingState.actions.isEmpty()) {
            // either stopped from outside or nothing to be done
        } else {
            LogBuilder.appendAndLog(new StringBuilder("loading for page : from bkg thread ").append(pagingState.page)
                    .append(" for playlist id : "), pagingState.playlist.playlistId, "PLAYLIST_PAGINATION");
            if (pagingState.page <= pagingState.getPageCount()) {
                List<Media> songs;
                if (pagingState.playlist.isMix()) {
                    songs = ApiClient.getMixSongs(updater.context, pagingState.playlist.playlistId, pagingState.page, pagingState.pageSize);
                } else
                    songs = ApiClient.getPlaylistSongs(updater.context, pagingState.playlist.playlistId, pagingState.page, pagingState.pageSize);
                // Pages are appended in fetch order, so actions see the song list partly filled
                // until the last page.
                pagingState.playlist.getSongsOrEmpty().addAll(songs);
                for (PlaylistAction action : pagingState.actions) {
                    updater.dispatchAction(action, pagingState, songs, pagingState.page);
                }

                pagingState.page++;
                // Less-than-or-equal: the next page is scheduled while one remains; after the final
                // page the state is removed without scheduling another.
                if (pagingState.page <= pagingState.getPageCount()) {
                    // submit again
                    DebugLog2.info("PLAYLIST_PAGINATION", "posting again to be executed after 5sec");
                    // The next page is fetched one second later on the worker thread through an
                    // ActionRunnable that holds this updater and state.
                    updater.workerHandler.postDelayed(new ActionRunnable(updater, pagingState), 1000);
                } else {
                    DebugLog2.info("PLAYLIST_PAGINATION", "removing the id");
                    updater.states.remove(pagingState.playlist.playlistId);
                }
            } else {
                DebugLog2.info("PLAYLIST_PAGINATION", "removing the id");
                updater.states.remove(pagingState.playlist.playlistId);
            }
        }
    }

    /**
     * Called from the async task and from the worker thread; it captures the arguments and posts
     * the work to the main thread one second later, and it skips null or empty pages entirely.
     */
    public final void dispatchAction(final PlaylistAction action, final PagingState state, final List<Media> songs, final int page) {
        if (songs == null || songs.isEmpty()) {
            return;
        }
        // Set before posting, so insertIntoPlaylist sees the newest state even before its page is
        // applied.
        currentState = state;
        Runnable mainAction = new Runnable() {
            @Override
            public void run() {
                Playlist playlist = state.playlist;
                if (action == PlaylistAction.VIEW) {
                    // The view update applies only when the current fragment is a
                    // PlaylistScreenFragment showing this same playlist id; otherwise the page
                    // stays only in the state's playlist.
                    if (SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity) instanceof PlaylistScreenFragment) {
                        PlaylistScreenFragment playlistFragment2 = ((PlaylistScreenFragment) SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity));
                        if (!playlist.playlistId.equals(((Playlist) playlistFragment2.playlistState.headerItem).playlistId)) {
                            return;
                        }
                        final List<Media> copySongs = playlist.copySongs();
                        DebugLog2.debug("PlaylistFragment", "refreshList song list size: "
                                + ((Playlist) playlistFragment2.playlistState.headerItem).getSongsOrEmpty().size());
                        Playlist shownPlaylist = (Playlist) playlistFragment2.playlistState.headerItem;
                        // The shown playlist gets a copy of every page loaded so far, not only
                        // this page, so a skipped update is made up by the next one.
                        shownPlaylist.songs = copySongs;
                        shownPlaylist.updateSongs();
                        playlistFragment2.playlistState.refreshListCells(false);
                        if (((Playlist) playlistFragment2.playlistState.headerItem).isFullyLoaded()) {
                            // the loading footer is dropped once every page is in
                            PlaylistFragment sectionAdapter = playlistFragment2.playlistState;
                            String footerId = ClientUtils.clientKey("loading_footer");
                            SectionItem footer = null;
                            // The last section whose id matches the loading footer key is removed
                            // once the shown playlist reports that it is fully loaded.
                            for (SectionItem section : sectionAdapter.items) {
                                if (section.sectionId.equals(footerId)) {
                                    footer = section;
                                }
                            }
                            if (footer != null) {
                                sectionAdapter.removeItem(footer);
                            }
                        }
                    }
                } else if (action == PlaylistAction.ADD_TO_QUEUE) {
                    // When PLAY is also pending, PLAY enqueues each page, and ADD_TO_QUEUE waits
                    // until the playlist is fully loaded, then enqueues the whole song list;
                    // without PLAY, each page is queued as it arrives.
                    if (state.actions.contains(PlaylistAction.PLAY)) {
                        if (!playlist.isFullyLoaded()) {
                            return;
                        }
                        new SaavnActionExecutor(null).enqueueTracks(playlist.songs, context, false);
                    } else {
                        new SaavnActionExecutor(null).enqueueTracks(songs, context, false);
                    }
                } else if (action == PlaylistAction.PLAY) {
                    DebugLog2.info("ui_crash", "adding for page : " + page + "for id : " + state.playlist.playlistId);
                    new SaavnActionExecutor(null).enqueueTracks(songs, context, false);
                } else if (action == PlaylistAction.ADD_TO_MY_MUSIC || action == PlaylistAction.FOLLOW) {
                    // nothing else is done for these actions
                    playlist.isFullyLoaded();
                } else if (action == PlaylistAction.ADD_TO_PLAYLIST) {
                    if (!playlist.isFullyLoaded()) {
                        return;
                    }
                    Bundle extras = new Bundle();
                    List<Media> playlistSongs = playlist.getSongsOrEmpty();
                    String[] songIds = new String[playlistSongs.size()];
                    for (int i = 0; i < playlistSongs.size(); i++) {
                        songIds[i] = playlistSongs.get(i).getId2();
                    }
                    extras.putStringArray("pids", songIds);
                    extras.putString("playlist", playlist.playlistId);
                    extras.putString("playlist_name_key", StringUtils2.stripHtml(playlist.title));
                } else if (action == PlaylistAction.DOWNLOAD) {
                    Context context = JioSaavnSdk.getNonUiAppContext();
                    DownloadTracker downloadTracker;
                    // Locking on OfflineUtil.class makes initialization and the read of
                    // downloadTracker one step for every caller that takes the same lock.
                    synchronized (OfflineUtil.class) {
                        OfflineUtil.initDownloadManager(context);
                        downloadTracker = OfflineUtil.downloadTracker;
                    }
                    downloadTracker.removeDownloadedIds(songs);
                    // Each song is tagged with the playlist as its content item before it is
                    // passed to downloadSong.
                    for (Media media : songs) {
                        media.contentItem = playlist;
                        SongDownloader.downloadSong(media);
                    }
                }
            }
        };
        mainHandler.postDelayed(mainAction, 1000);

    }

    /**
     * Used while the playlist is viewed: fetches pages back to back until all are in or VIEW is
     * withdrawn, then either hands off to the worker thread or removes the state.
     */
    public class PagingLoadTask extends AsyncTask<Void, Void, Void> {
        public final PlaylistUpdater outer = PlaylistUpdater.this;

        public PagingState state;

        public PagingLoadTask(PagingState state) {
            this.state = state;
        }

        @Override
        public Void doInBackground(Void... params) {
            // The pre-increment means that on entry page holds the last page already fetched;
            // starting at page 1 with 3 pages, pages 2 and 3 are fetched and the loop exits at 4.
            // If VIEW is absent, page is incremented without a fetch, so it then names the first
            // page not yet fetched.
            while (++state.page <= state.getPageCount() && state.actions.contains(PlaylistAction.VIEW)) {
                LogBuilder.appendAndLog(new StringBuilder("loading for page : from async task ").append(state.page)
                        .append(" for playlist id : "), state.playlist.playlistId, "PLAYLIST_PAGINATION");
                List<Media> songs;
                if (state.playlist.isMix()) {
                    songs = ApiClient.getMixSongs(context, state.playlist.playlistId, state.page, state.pageSize);

                } else {
                    songs = ApiClient.getPlaylistSongs(context, state.playlist.playlistId, state.page, state.pageSize);

                }
                state.playlist.getSongsOrEmpty().addAll(songs);
                for (PlaylistAction action : state.actions) {
                    dispatchAction(action, state, songs, state.page);
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(Void vd) {
            // If non-VIEW actions remain, they continue through a ReplayRunnable posted to the
            // worker thread after one second; with no actions, or with VIEW still present after
            // the last page, the state is dropped.
            if (!state.actions.isEmpty() && !state.actions.contains(PlaylistAction.VIEW)) {
                LogHelper.logWithValue(new StringBuilder("loading submitting in bkg thread, current p : "), state.page, "PLAYLIST_PAGINATION");
                workerHandler.postDelayed(new ReplayRunnable(this), 1000);
            } else {
                states.remove(state.playlist.playlistId);
            }
        }
    }

    /**
     * Applies only when id matches the playlist of currentState. The result is songs followed by
     * the old entries from position onward: old [a, b, c, d], position 1 and songs [x] give [x, b,
     * c, d]; a position at or past the end leaves just songs.
     */
    public void insertIntoPlaylist(List<Media> songs, int position, String id) {
        if (currentState != null && currentState.playlist != null) {
            if (StringUtils2.isNotBlank(id) && StringUtils2.isNotBlank(currentState.playlist.playlistId) &&
                    id.equals(currentState.playlist.playlistId)) {
                List<Media> oldSongs = currentState.playlist.ensureSongs();
                List<Media> oldSongs2 = new ArrayList<>();
                if (oldSongs != null && oldSongs.size() > 0 && position < oldSongs.size()) {
                    // copied, since the backing list is cleared below
                    oldSongs2 = new ArrayList<>(oldSongs.subList(position, oldSongs.size()));
                }
                oldSongs.clear();
                oldSongs.addAll(songs);
                oldSongs.addAll(oldSongs2);

            }
        }
    }


}
