/*
 * Dispatches taps in a song overflow menu by the tapped row's label. Before dispatching, it
 * dismisses the menu and, for a TransActivity host, finishes that activity and sets closeActivity,
 * except for "Add to Playlist" and "Set JioTune". Most branches describe the tap in an
 * AnalyticsEvent. They then either act directly (queue edits, adding to a playlist, JioTune,
 * playback threads) or open a screen. A screen opens through Launcher.show, or, when closeActivity
 * is set, by recording the current source in history and calling SongMenuFragment.showAfterDelay.
 * What a label does depends on whether the item is a Media, Album, Playlist or ShowModel.
 */
package app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;

import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.media.androidsdk.TransActivity;

import java.util.ArrayList;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class SongMenuClickListener implements AdapterView.OnItemClickListener {
    public final SongMenuFragment menu;

    public SongMenuClickListener(SongMenuFragment overflowBottomSheetFragment) {
        this.menu = overflowBottomSheetFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Set only when the TransActivity host is finished below; the screen-opening branches then
        // take the history and delayed path instead of Launcher.show.
        boolean closeActivity = false;
        this.menu.dismissIfNeeded();
        // Header rows shift list positions, so the label index is the position minus the header
        // count; e.g. one header and a tap at position 3 reads menuLabels[2].
        int pos = position - this.menu.menuList.getHeaderViewsCount();
        String menuItem = this.menu.menuLabels.get(pos);
        AnalyticsEvent analyticsEvent = new AnalyticsEvent();
        try {
            if (SaavnActivity.currentActivity instanceof TransActivity && !menuItem.equals("Add to Playlist") && !menuItem.equals("Set JioTune")) {
                SaavnActivity.currentActivity.finish();
                closeActivity = true;
                SongMenuFragment.setDismissOnClose(this.menu, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Labels not listed fall to default and do nothing, though the host activity may already
        // have been finished above.
        switch (menuItem) {
            case "Add to Queue":
                // Playlists and albums handle queueing themselves with action code 2; a single
                // Media is wrapped in a one-item list and enqueued with priority 5. Other item
                // types do nothing.
                if (this.menu.item instanceof Playlist) {
                    ((Playlist) this.menu.item).runAction(this.menu.activity, 2);
                } else if (this.menu.item instanceof Album) {
                    ((Album) this.menu.item).loadAndPlay(this.menu.activity, 2);
                } else if (this.menu.item instanceof Media) {
                    ArrayList<Media> arrayList = new ArrayList<>();
                    arrayList.add((Media) this.menu.item);
                    analyticsEvent.setEntity(menuItem, StringUtils2.toSlug(menuItem), "button", "", null);
                    analyticsEvent.priority = 5;
                    new SaavnActionExecutor(analyticsEvent).enqueueTracks(arrayList, this.menu.activity, true);
                }
                return;
            case "Episode Details":
            case "Song Details":
                // Only Media items open the details screen, a RelatedArtistsFragment for that item
                // attached to the event with priority 6.
                if (this.menu.item instanceof Media) {
                    analyticsEvent.setEntity(menuItem, StringUtils2.toSlug(menuItem), "button", TextBuilder.appendSumAndText(pos, 1, new StringBuilder(), ""), null);
                    analyticsEvent.priority = 6;
                    RelatedArtistsFragment fragment = new RelatedArtistsFragment();
                    fragment.setCurrentSong(this.menu.item);
                    analyticsEvent.fragment = fragment;

                    // With the host finished, the event goes to a new SaavnActionExecutor, the
                    // current source is pushed to history and showAfterDelay is called with the
                    // item, instead of using Launcher.show.
                    if (closeActivity) {
                        new SaavnActionExecutor(analyticsEvent);
                        SaavnActionHelper.addSourceToHistory(SaavnActionHelper.getCurrentSource());
                        SongMenuFragment.showAfterDelay(this.menu, this.menu.item);
                        return;
                    }
                    Launcher.show(analyticsEvent);
                    return;
                }
                return;
            case "Add to Playlist":
                SongMenuFragment.setDismissOnClose(this.menu, false);
                analyticsEvent.setEntity("Add to Playlist", StringUtils2.toSlug(menuItem), "button", "", null);
                // Adding runs only for a logged-in user with saavnReadRegOnly off. Playlists and
                // albums use action code 4, and a Media opens screen 1 with its id as both the
                // pids array and the song.
                if (SaavnUtils.isLoggedIn()) {
                    UserSessionManager.getInstance();
                    if (!UserSessionManager.saavnReadRegOnly) {
                        new SaavnActionExecutor(analyticsEvent);
                        if (this.menu.item instanceof Playlist) {
                            ((Playlist) this.menu.item).runAction(this.menu.activity, 4);
                        } else if (this.menu.item instanceof Album) {
                            ((Album) this.menu.item).loadAndPlay(this.menu.activity, 4);
                        } else if (this.menu.item instanceof Media) {
                            Bundle callData = new Bundle();
                            String[] pids = new String[]{this.menu.item.getId()};
                            callData.putStringArray("pids", pids);
                            callData.putString("song", pids[0]);
                            ((SaavnActivity) this.menu.activity).launchScreen(1, callData);
                        }
                        return;
                    }
                }
                // Every other case falls through to a toast without adding anything.
                analyticsEvent.setScreen(this.menu.screenName);
                SaavnActionHelper.setSource(analyticsEvent);
                int messageId;
                // Message choice: with no login in progress and saavnReadRegOnly off the toast
                // reads loginRequired; with a login in progress or saavnReadRegOnly on it reads
                // pleaseWait.
                if (!JioSaavnSdk.loginInProgress) {
                    UserSessionManager.getInstance();
                    if (!UserSessionManager.saavnReadRegOnly) {
                        JioSaavnSdk.getAppContext();
                        messageId = R.string.loginRequired;
                    } else {
                        JioSaavnSdk.getAppContext();
                        messageId = R.string.pleaseWait;
                    }
                } else {
                    JioSaavnSdk.getAppContext();
                    messageId = R.string.pleaseWait;
                }
                SaavnUtils.showToast("", SaavnUtils.getStringResource(messageId), 0, 0);
                return;
            case "Details":
                analyticsEvent.setEntity("Details", StringUtils2.toSlug(menuItem), "button", "", this.menu.item);
                // The menu item itself is passed as the event's entity, and the screen opens with
                // priority 1.
                analyticsEvent.priority = 1;
                Launcher.show(analyticsEvent);
                return;
            case "Play Next":
                analyticsEvent.setEntity("Play Next", StringUtils2.toSlug("Play Next"), "button", "", null);
                SaavnActionHelper.setSource(analyticsEvent);
                if (this.menu.item instanceof Media) {
                    PlayerQueue queue = PlayerQueue.getInstance();
                    Media song = (Media) this.menu.item;
                    // Play Next edits the queue only when shuffle is off; with shuffle on, a Media
                    // is not queued.
                    if (song != null && !AppPlayerController.getInstance().shuffleEnabled) {
                        int index = queue.currentIndex;
                        boolean playing = queue.isPlaying();
                        // The songs list is changed only under the queue's write lock, which is
                        // released on both the empty-queue return and the insert path.
                        queue.songsLock.writeLock().lock();
                        // With no song list yet, the song is started as a one-item play list
                        // instead of being inserted.
                        if (queue.songs == null) {
                            ArrayList<Media> list = new ArrayList<>();
                            list.add(song);
                            AppPlayerController controller = AppPlayerController.getInstance();
                            JioSaavnSdk.getAppContext();
                            controller.playList(JioSaavnSdk.getAppContext(), list, null, false, null);
                            queue.songsLock.writeLock().unlock();
                            return;
                        }
                        if (queue.currentIndex < 0) {
                            queue.currentIndex = 0;
                        }
                        try {
                            // Inserts at the index read before clamping: a currentIndex of 4 puts
                            // the song at 5, right after the current song, and -1 puts it at 0. An
                            // out-of-range index is printed and the queue is left as it was.
                            queue.songs.add(index + 1, song);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        new Thread(new ReloadRunnable(queue)).start();
                        queue.songsLock.writeLock().unlock();
                        // Playback is refreshed only if the queue was playing before the insert;
                        // the list refresh is always posted to the main thread.
                        if (playing) {
                            AppPlayerController.getInstance().refresh(true);
                        }
                        new Handler(Looper.getMainLooper()).post(new ListRefresher(queue));
                    }
                } else if (this.menu.item instanceof Album) {
                    ((Album) this.menu.item).loadAndPlay(this.menu.activity, 7);
                }
                return;
            case "Play All":
            case "Play Now":
                analyticsEvent.setEntity(menuItem, StringUtils2.toSlug(menuItem), "button", "", this.menu.item);
                MediaEntity mediaEntity = this.menu.item;
                try {
                    // Playback is started on a new thread with the item and the tapped label; a
                    // failure to start it is printed.
                    new Thread(new SearchAutoPlayTask(mediaEntity, menuItem)).start();
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                    return;
                }
            case "Play Radio":
                analyticsEvent.setEntity(menuItem, StringUtils2.toSlug(menuItem), "button", "", this.menu.item);
                // Radio opens through Launcher.show with the item as entity and priority 4.
                analyticsEvent.priority = 4;
                Launcher.show(analyticsEvent);
                return;
            case "Set JioTune":
                SongMenuFragment.setDismissOnClose(this.menu, false);
                // The item is cast to Media, so this label expects a song.
                String vcode = JioTuneCacheManager.getInstance().getVcode((Media) this.menu.item);
                analyticsEvent.setEntity("Set JioTune", StringUtils2.toSlug(menuItem), "button", "", null);
                analyticsEvent.setScreen(this.menu.screenName);
                // With no cached vcode, the JioTune dialog opens for the song so one can be
                // picked; with a vcode, the tune is requested directly through
                // SaavnUtils.requestJioTune.
                if (!StringUtils2.isNotBlank(vcode)) {
                    JioTuneDialogFragment.showDialog(JioTuneDialogFragment.getInstance((Media) this.menu.item));
                    SaavnActionHelper.setSource(analyticsEvent);
                    return;
                }
                SaavnUtils.requestJioTune(analyticsEvent, this.menu.item, false, this.menu);
                return;
            case "More from Album":
                // With the host finished, a Media opens its album by album id and an Album opens
                // itself, both through the history and delayed-show path; other types do nothing.
                // The branches below do the same through Launcher.show.
                if (closeActivity) {
                    if (this.menu.item instanceof Media) {
                        analyticsEvent.setEntity(menuItem, StringUtils2.toSlug(menuItem), "button", TextBuilder.appendSumAndText(pos, 1, new StringBuilder(), ""), null);
                        analyticsEvent.priority = 6;
                        // The fragment built here is attached to the event before the history
                        // entry and delayed sheet take effect.
                        AlbumScreenFragment albumFragment = new AlbumScreenFragment();
                        albumFragment.setAlbumId(((Media) this.menu.item).getAlbumId());
                        analyticsEvent.fragment = albumFragment;
                        new SaavnActionExecutor(analyticsEvent);
                        SaavnActionHelper.addSourceToHistory(SaavnActionHelper.getCurrentSource());
                        SongMenuFragment.showAfterDelay(this.menu, this.menu.item);
                        return;
                    } else if (this.menu.item instanceof Album) {
                        analyticsEvent.setEntity(menuItem, StringUtils2.toSlug(menuItem), "button", TextBuilder.appendSumAndText(pos, 1, new StringBuilder(), ""), null);
                        analyticsEvent.priority = 6;
                        AlbumScreenFragment albumFragment = new AlbumScreenFragment();
                        albumFragment.setItem(this.menu.item);
                        analyticsEvent.fragment = albumFragment;
                        new SaavnActionExecutor(analyticsEvent);
                        SaavnActionHelper.addSourceToHistory(SaavnActionHelper.getCurrentSource());
                        SongMenuFragment.showAfterDelay(this.menu, this.menu.item);
                        return;
                    } else {
                        return;
                    }
                } else if (this.menu.item instanceof Media) {
                    analyticsEvent.setEntity(menuItem, StringUtils2.toSlug(menuItem), "button", TextBuilder.appendSumAndText(pos, 1, new StringBuilder(), ""), null);
                    analyticsEvent.priority = 6;
                    AlbumScreenFragment fragment3 = new AlbumScreenFragment();
                    fragment3.setAlbumId(((Media) this.menu.item).getAlbumId());
                    analyticsEvent.fragment = fragment3;
                    Launcher.show(analyticsEvent);
                    return;
                } else if (this.menu.item instanceof Album) {
                    analyticsEvent.setEntity(menuItem, StringUtils2.toSlug(menuItem), "button", TextBuilder.appendSumAndText(pos, 1, new StringBuilder(), ""), null);
                    analyticsEvent.priority = 6;
                    AlbumScreenFragment fragment4 = new AlbumScreenFragment();
                    fragment4.setItem(this.menu.item);
                    analyticsEvent.fragment = fragment4;
                    Launcher.show(analyticsEvent);
                    return;
                } else {
                    return;
                }
            case "More Episodes":
                // For a Media, the episode screen is built from its show id alone: the id becomes
                // the page type and the id of a new, otherwise empty ShowModel header.
                if (this.menu.item instanceof Media) {
                    analyticsEvent.setEntity(menuItem, StringUtils2.toSlug(menuItem), "button", TextBuilder.appendSumAndText(pos, 1, new StringBuilder(), ""), null);
                    analyticsEvent.priority = 6;
                    EpisodeListFragment fragment5 = new EpisodeListFragment();
                    String showId = ((Media) this.menu.item).getShowId();
                    HomePage ds = fragment5.detailState;
                    ds.pageType = showId;
                    ShowModel seasons = new ShowModel();
                    seasons.id = showId;
                    ds.headerItem = seasons;
                    analyticsEvent.fragment = fragment5;
                    if (closeActivity) {
                        new SaavnActionExecutor(analyticsEvent);
                        SaavnActionHelper.addSourceToHistory(SaavnActionHelper.getCurrentSource());
                        SongMenuFragment.showAfterDelay(this.menu, this.menu.item);
                        return;
                    }
                    Launcher.show(analyticsEvent);
                    return;
                } else if (this.menu.item instanceof ShowModel) {
                    analyticsEvent.setEntity(menuItem, StringUtils2.toSlug(menuItem), "button", TextBuilder.appendSumAndText(pos, 1, new StringBuilder(), ""), null);
                    analyticsEvent.priority = 6;
                    EpisodeListFragment fragment6 = new EpisodeListFragment();
                    fragment6.setEntity(this.menu.item);
                    analyticsEvent.fragment = fragment6;
                    if (closeActivity) {
                        new SaavnActionExecutor(analyticsEvent);
                        SaavnActionHelper.addSourceToHistory(SaavnActionHelper.getCurrentSource());
                        SongMenuFragment.showAfterDelay(this.menu, this.menu.item);
                        return;
                    }
                    Launcher.show(analyticsEvent);
                    return;
                } else {
                    return;
                }
            default:
                return;
        }
    }
}
