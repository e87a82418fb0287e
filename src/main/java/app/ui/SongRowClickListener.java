/*
 * Handles a tap on a song row in one of two ways, chosen by the adapter's mode. In mode 1 the tap
 * toggles the song in a shared selection list and refreshes its counter text. In any other mode it
 * shows a toast and starts playback, picking the queue from the fragment on screen. An album or
 * channel show plays the adapter's songs, and a playlist screen plays a copy of them and may
 * request a full load. An artist context starts a radio seeded with the song, and anything else
 * plays the song alone.
 */
package app.ui;

import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.Fragment;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;

import app.deeplink.SelectionMarker;
import com.galsavik.digitalsignageTv.R;

public class SongRowClickListener implements View.OnClickListener {
    public final SongAdapter host;
    public final Media song;
    public final SongAdapter.ViewHolder viewHolder;

    public SongRowClickListener(SongAdapter songAdapter, Media data, SongAdapter.ViewHolder holder, int position) {
        this.host = songAdapter;
        this.song = data;
        this.viewHolder = holder;
    }

    @Override
    public void onClick(View view) {
        if (this.host.mode == 1) {
            // Selection mode: toggle the song in the picked list
            MarkerInterface listener = this.host.listener;
            if (listener != null) {
                Media data = this.song;
                CompoundButton checkBox = this.viewHolder.checkBox;
                // The listener is cast to SelectionMarker, so any other MarkerInterface here
                // throws ClassCastException. Toggles made through this lock on the marker run one
                // at a time.
                SelectionMarker marker = (SelectionMarker) listener;
                synchronized (marker) {
                    if (data instanceof Media) {
                        DebugLog2.info("onCheckedChanged", "onCheckedChanged:" + data.getTitle2() + " isChecked");
                        // A song not yet in selectedSongs is ticked and added; one already there
                        // is unticked and removed.
                        if (!marker.outer.selectedSongs.contains(data)) {
                            if (checkBox instanceof CheckBox) {
                                ((CheckBox) checkBox).setChecked(true);
                            }
                            marker.outer.selectedSongs.add(data);
                        } else if (checkBox instanceof CheckBox) {
                            ((CheckBox) checkBox).setChecked(false);
                            marker.outer.selectedSongs.remove(data);
                        }
                        if (marker.outer.selectedSongs.size() < 1) {
                            marker.outer.countText.setText(marker.outer.selectedSongs.size() + " Songs Added");
                        }
                        // Counter wording: a count of 1 gives "1 Song Added", and counts of 0 or 3
                        // give "0 Songs Added" and "3 Songs Added".
                        if (marker.outer.selectedSongs.size() == 1) {
                            marker.outer.countText.setText(marker.outer.selectedSongs.size() + " Song Added");
                        } else {
                            marker.outer.countText.setText(marker.outer.selectedSongs.size() + " Songs Added");
                        }
                    }
                }
            }
        } else {
            // Null songs and pro-only episodes are ignored. For every other song the toast is
            // shown before any playback branch runs.
            if (this.song != null && !this.song.isProOnlyEpisode()) {
                // A null fragment fails every instanceof test below and ends in the single-song
                // playback at the end.
                Fragment currentFragment = SaavnUtils.getCurrentFragment(SaavnActivity.instance);
                this.song.hasRightsCode();
                SaavnUtils.showToast("", this.host.context.getString(R.string.songToastMessage, this.song.getTitle2()), 0, SaavnUtils.toastDuration);
                Object selectedShow;
                if (currentFragment instanceof AlbumScreenFragment) {
                    AlbumScreenFragment albumScreen = (AlbumScreenFragment) currentFragment;
                    // An album item with loadState 1 or below is handed to QueueStartTask on a new
                    // thread, and the rest is skipped. Otherwise the album item becomes
                    // selectedShow, and the adapter's songs are played below.
                    if (albumScreen.getItem().loadState <= 1) {
                        new Thread(new QueueStartTask(this.host, this.song)).start();
                        return;
                    }
                    selectedShow = albumScreen.getItem();
                } else {
                    if (currentFragment instanceof PlaylistScreenFragment) {
                        Playlist playlist = (Playlist) ((PlaylistScreenFragment) currentFragment).playlistState.headerItem;
                        AnalyticsEvent eventContext = new AnalyticsEvent();
                        eventContext.setEntity(this.song.getTitle2(), this.song.getId2(), this.song.getType2(), "", this.song);
                        eventContext.priority = 5;
                        // A new list copied from host.songs is passed, with this song as the one
                        // tapped.
                        new SaavnActionExecutor(eventContext).playTracks(new ArrayList<>(this.host.songs), this.host.context, true, false, this.song);
                        // A playlist that is only partly loaded is also queued for loading through
                        // PlaylistUpdater with the PLAY action and the current network bitrate.
                        if (!playlist.isFullyLoaded()) {
                            PlaylistUpdater.getInstance(this.host.context).requestPlaylistLoad(playlist, PlaylistUpdater.PlaylistAction.PLAY, 1, SaavnUtils.getNetworkBitrate(this.host.context));
                        }
                        return;
                    }
                    // On a channel screen the static selectedShow decides the branch; every other
                    // fragment leaves it null.
                    selectedShow = currentFragment instanceof ChannelTopSongsFragment ? ChannelTopSongsFragment.selectedShow : null;
                }
                if (selectedShow != null) {
                    AnalyticsEvent eventContext2 = new AnalyticsEvent();
                    eventContext2.setEntity(this.song.getTitle2(), this.song.getId2(), this.song.getType2(), "", this.song);
                    eventContext2.priority = 5;
                    new SaavnActionExecutor(eventContext2).playTracks(this.host.songs, this.host.context, false, false, this.song);
                } else {
                    // Start a radio station seeded with this song when the screen has an artist
                    if (currentFragment instanceof ArtistScreen) {
                        Artist artist = ((ArtistScreen) currentFragment).getArtist();
                        // The artist title is checked after stripping HTML. An empty title or
                        // entity id skips the radio and falls through to the final single-song
                        // playback.
                        if (artist != null && StringUtils2.stripHtml(artist.title) != null && !StringUtils2.stripHtml(artist.title).isEmpty()) {
                            String entityId = artist.entityId;
                            if (entityId != null && !entityId.isEmpty()) {
                                // The radio is built from the stripped title and the artist's
                                // entity id, with this song attached as its queue. Radio actions
                                // use priority 4, while plain playback uses 5.
                                RadioStation radioStation = new DisplayTitleItem(StringUtils2.stripHtml(artist.title), artist.image, "", StringUtils2.stripHtml(artist.title), "", 5, artist.entityId);
                                radioStation.attachQueue(this.song);
                                radioStation.title = artist.image;
                                AnalyticsEvent eventContext3 = new AnalyticsEvent();
                                eventContext3.setEntity(this.song.getTitle2(), this.song.getId2(), this.song.getType2(), "", artist);
                                eventContext3.priority = 4;
                                new SaavnActionExecutor(eventContext3).executeAction(radioStation, this.host.context, true, true, artist);
                                return;
                            }
                        }
                    } else if (currentFragment instanceof SongsListFragment) {
                        SongsListFragment songsListFragment = (SongsListFragment) currentFragment;
                        // Same radio path, built from the header title and the static
                        // SongsListFragment.currentArtist, which is dereferenced without a check
                        // once the header title is non-empty.
                        if (songsListFragment.getHeaderTitle() != null && !songsListFragment.getHeaderTitle().isEmpty()) {
                            String entityId = SongsListFragment.currentArtist.entityId;
                            if (entityId != null && !entityId.isEmpty()) {
                                RadioStation radioStation = new DisplayTitleItem(songsListFragment.getHeaderTitle(), "", "", songsListFragment.getHeaderTitle(), "", 5, SongsListFragment.currentArtist.entityId);
                                radioStation.attachQueue(this.song);
                                radioStation.title = SongsListFragment.currentArtist.image;
                                AnalyticsEvent eventContext4 = new AnalyticsEvent();
                                eventContext4.setEntity(this.song.getTitle2(), this.song.getId2(), this.song.getType2(), "", this.song);
                                eventContext4.priority = 4;
                                new SaavnActionExecutor(eventContext4).executeAction(radioStation, this.host.context, true, true, null);
                                return;
                            }
                        }
                    }
                    // Reached with a null selectedShow: channel items of type "song" play the
                    // adapter's list whether or not selectedAlbum has an entity id. The two
                    // branches differ only in the first value passed to setEntity.
                    if (currentFragment instanceof ChannelTopSongsFragment && this.song.getType2().equals("song")) {
                        ShowSeason selectedAlbum = ChannelTopSongsFragment.selectedAlbum;
                        if (selectedAlbum != null && selectedAlbum.entityId != null) {
                            AnalyticsEvent eventContext5 = new AnalyticsEvent();
                            eventContext5.setEntity(this.song.getId2(), this.song.getId2(), this.song.getType2(), "", this.song);
                            eventContext5.priority = 5;
                            new SaavnActionExecutor(eventContext5).playTracks(this.host.songs, this.host.context, false, false, this.song);
                        } else {
                            AnalyticsEvent eventContext6 = new AnalyticsEvent();
                            eventContext6.setEntity(this.song.getTitle2(), this.song.getId2(), this.song.getType2(), "", this.song);
                            eventContext6.priority = 5;
                            new SaavnActionExecutor(eventContext6).playTracks(this.host.songs, this.host.context, false, false, this.song);
                        }
                    } else {
                        // Fallback: a one-item list holding just this song is played.
                        ArrayList<Media> arrayList = new ArrayList<>();
                        arrayList.add(this.song);
                        AnalyticsEvent eventContext7 = new AnalyticsEvent();
                        eventContext7.setEntity(this.song.getTitle2(), this.song.getId2(), this.song.getType2(), "", this.song);
                        eventContext7.priority = 5;
                        new SaavnActionExecutor(eventContext7).playTracks(arrayList, this.host.context, true, false, this.song);
                    }
                }
            }
        }
    }
}
