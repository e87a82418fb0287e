/*
 * Builds the sections of a playlist screen on a background task and hands them to the list base
 * class. When playlistId is set, the loader fetches token content for that id. With no id, it
 * either resolves a special list's content ids into songs, or reuses a playlist from the updater's
 * paging cache, falling back to a first-page details request. Both paths replace headerItem with
 * the loaded playlist and take the channel id from the previous fragment when that screen is a
 * channel or playlists screen. onPostExecute rebuilds the list under the header section or
 * replaces it outright, asks the updater for more when the playlist is not fully loaded, and
 * reports a null or empty result as event 6.
 */
package app.ui;

import android.os.AsyncTask;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;

public class PlaylistFragment extends FeedSectionList {

    /**
     * Variable definitions start here
     */
    public String title = "";

    /**
     * Id used for the token content request; null or empty makes the loader work from headerItem
     * instead.
     */
    public String playlistId = "";
    /**
     * Sort order passed to the updater when further loading is requested after the first result.
     */
    public int sortOrder = 0;
    /**
     * Copied onto the loaded playlist's offlineFirst flag on both loading paths.
     */
    public boolean isOffline;
    /**
     * Passed straight to the token content request on the id-based path only.
     */
    public boolean forceRefresh = false;
    public PlaylistLoadTask loadTask;
    public String connectionState;

    /**
     * Constructor(s) start here
     */
    public PlaylistFragment() {
        super("");
    }


    /**
     * Method definitions start here
     */
    public void refreshListCells(boolean checkAddons) {
        // Refreshes every section whose moduleName is "list" by giving it a new list copied from
        // the header playlist's songs, optionally refreshing the header, and sending event 5 for
        // that section. headerItem must be a Playlist for the cast to succeed; with no items
        // nothing happens.
        if (items != null) {
            for (SectionItem item : items) {
                if (item != null && item.moduleName.equals("list")) {
                    Playlist headerObj = (Playlist) headerItem;
                    // A new ArrayList is filled so the section holds its own list rather than the
                    // one returned by the playlist.
                    ArrayList<MediaEntity> songs = new ArrayList<>();
                    songs.addAll(headerObj.getSongsOrEmpty());
                    item.items = songs;
                    if (checkAddons) {
                        updateHeader(false);
                    }

                    // Event code 5 with the section's own position tells the listener which
                    // section to redraw.
                    ItemHolder holder = new ItemHolder(item, 5,
                            item.position);
                    listener.handle(holder);
                }
            }
        }
    }


    /**
     * Loads sections off the main thread; showHeader decides in onPostExecute whether the existing
     * header section is kept in front of the loaded modules.
     */
    public class PlaylistLoadTask extends AsyncTask<Void, Void, List> {
        public boolean showHeader;

        public PlaylistLoadTask(boolean showHeader) {
            this.showHeader = showHeader;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected List doInBackground(Void... params) {
            List modules = null;
            // Id-based path: the current header playlist only decides between the "mix" and
            // "playlist" content types, and is then replaced by the parsed result.
            if (playlistId != null && !playlistId.equals("")) {
                PlaylistFragment c2 = PlaylistFragment.this;
                Playlist p = (Playlist) c2.headerItem;
                if (null != playlistId) {

                    try {

                        JSONObject json = ApiClient.getTokenContentJson(JioSaavnSdk.getNonUiAppContext(),
                                c2.playlistId, p.isMix() ? "mix" : "playlist",
                                c2.forceRefresh);

                        p = c2.request.parsePlaylist(json);
                        modules = c2.request.parseModules(json, p);
                        // The config object defaults to empty, so a missing or unreadable config
                        // leaves the substring check below false.
                        JSONObject weekly_top_songs_listid = new JSONObject();
                        try {
                            weekly_top_songs_listid = ApiClient.homeData.getJSONObject("global_config").getJSONObject("weekly_top_songs_listid");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The flag is true when the playlist id appears anywhere in the serialized
                        // config text; this is a substring test on the whole JSON string, not a
                        // key lookup.
                        p.hasExplicitContent = weekly_top_songs_listid.toString().contains(p.playlistId);
                        p.offlineFirst = c2.isOffline;
                        Channel cInfo;
                        // When the previous screen is a channel, that channel's id is used; when
                        // it is a playlists screen, that class's static channelInfo supplies it;
                        // otherwise the parsed channel id stays.
                        if (SaavnUtils.getPreviousFragment(SaavnActivity.instance) != null && SaavnUtils.getPreviousFragment(SaavnActivity.instance) instanceof ChannelFragment) {
                            ChannelFragment fragment = (ChannelFragment) SaavnUtils.getPreviousFragment(SaavnActivity.instance);
                            if (fragment.getChannelAdapter().label.equals("brand")) {
                                fragment.getChannelAdapter();
                            }
                            p.setChannelId(fragment.getChannelAdapter().channelId);
                            cInfo = fragment.getChannelAdapter();
                            String name = cInfo.label;

                        } else if (SaavnUtils.getPreviousFragment(SaavnActivity.instance) != null && SaavnUtils.getPreviousFragment(SaavnActivity.instance) instanceof PlaylistsFragment) {
                            PlaylistsFragment fragment = (PlaylistsFragment) SaavnUtils.getPreviousFragment(SaavnActivity.instance);

                            fragment.isBrandChannel();
                            p.setChannelId(PlaylistsFragment.channelInfo.channelId);
                            cInfo = PlaylistsFragment.channelInfo;
                            String name = cInfo.label;

                        }

                        // The header is replaced only after parsing and channel lookup finish. Any
                        // exception instead yields an empty module list, which onPostExecute
                        // reports as the empty state.
                        c2.headerItem = p;
                    } catch (Exception e) {
                        e.printStackTrace();
                        modules = new ArrayList();
                    }
                }
            } else {
                PlaylistFragment c2 = PlaylistFragment.this;
                Playlist p = (Playlist) c2.headerItem;
                // With neither an id nor a header playlist there is nothing to load, so an empty
                // list is returned.
                if (p == null) {
                    modules = new ArrayList();
                } else {
                    // Special lists carry only content ids, so their songs are fetched by those
                    // ids and wrapped in a single "songs" section.
                    if (p.isSpecialList()) {
                        p.songs = ApiClient.getSongsByIds(JioSaavnSdk.getNonUiAppContext(), p.contentIds);
                        p.updateSongs();
                        p.updateSongs();
                        ArrayList sections = new ArrayList();
                        modules = sections;
                        if ((Object) p instanceof Playlist) {
                            Playlist collection = (Playlist) (Object) p;
                            ArrayList<MediaEntity> songItems = new ArrayList<>();
                            for (int i = 0; i < collection.songs.size(); i++) {
                                songItems.add(collection.songs.get(i));
                            }
                            sections.add(new SectionItem("songs", "", "", "", false, true,
                                    SectionItem.SectionType.CELLS_STANDARD, 0, songItems, false, "", null, null, Boolean.FALSE));
                        } else {
                            ArrayList<MediaEntity> songItems = new ArrayList<>();
                            songItems.addAll(p.getSongsOrEmpty());
                            sections.add(new SectionItem("list", "", "", "", false, true,
                                    SectionItem.SectionType.CELLS_STANDARD, 0, songItems, false, "", null, null, Boolean.FALSE));
                        }
                    } else {
                        try {
                            // Same substring test as the id-based path, but the result is also
                            // kept in a local so it can be copied onto the replacement playlist
                            // later.
                            JSONObject weekly_top_songs_listid = new JSONObject();
                            try {
                                weekly_top_songs_listid = ApiClient.homeData.getJSONObject("global_config").getJSONObject("weekly_top_songs_listid");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            boolean hasExplicitContent = p.hasExplicitContent = weekly_top_songs_listid.toString().contains(p.playlistId);
                            boolean hasStarred = p.starred;

                            // For a weekly-top list, the id and image are swapped for the entry of
                            // the first selected language, lower-cased. For example, a selected
                            // "Hindi" reads listid and image from the "hindi" object.
                            if (p.hasExplicitContent) {
                                JSONObject weekly_top = ApiClient.homeData.getJSONObject("global_config").getJSONObject("weekly_top_songs_listid");
                                String language = SaavnUtils.capitalizeList(SaavnUtils.getSelectedLanguages()).get(0);
                                String id = weekly_top.getJSONObject(language.toLowerCase()).getString("listid");
                                String image = weekly_top.optJSONObject(language.toLowerCase()).optString("image");

                                p.playlistId = id;
                                p.imageUrl = image;
                            }


                            // Captured before the playlist object is replaced, so the old channel
                            // id can be copied onto the new one.
                            String channelId = p.channelId;

                            JSONObject json = null;
                            PlaylistUpdater plUp = PlaylistUpdater.getInstance(JioSaavnSdk.getNonUiAppContext());
                            Playlist playlist = null;
                            // The updater keeps paging state per playlist id. It is reused only
                            // when that state holds a playlist with a song list; otherwise page 1
                            // is fetched at the current network bitrate.
                            PlaylistUpdater.PagingState state = (plUp.states.get(p.playlistId));
                            if (null == state || state.playlist == null || state.playlist.getSongsOrEmpty() == null) {

                                String listType = p.isMix() ? "mix" : "playlist";
                                json = ApiClient.getPlaylistDetailsJson(JioSaavnSdk.getNonUiAppContext(),
                                        p.playlistId, 1, SaavnUtils.getNetworkBitrate(JioSaavnSdk.getNonUiAppContext()), listType);
                                playlist = c2.request.parsePlaylist(json);
                                modules = c2.request.parseModules(json, playlist);
                            } else {
                                try {
                                    // The cached playlist is cloned and its songs copied, so this
                                    // screen's header is a separate object from the updater's. If
                                    // cloning is unsupported, the updater's own instance is used.
                                    playlist = (Playlist) state.playlist.clone();
                                    playlist.songs = state.playlist.copySongs();
                                    playlist.updateSongs();
                                } catch (CloneNotSupportedException e) {
                                    playlist = state.playlist;
                                }
                                ArrayList<MediaEntity> songItems = new ArrayList<>();
                                songItems.addAll(playlist.getSongsOrEmpty());
                                modules = new ArrayList();
                                modules.add(new SectionItem("list", "", "", "", false, true,
                                        SectionItem.SectionType.CELLS_STANDARD, 0, songItems, false, "", null, null, Boolean.FALSE));

                            }


                            // In this branch modules are built from the cached playlist's songs
                            // when it comes from cached state; null modules lead to the
                            // empty-state event.
                            if (null != playlist) {
                                // Channel id, explicit flag and starred state carry over from the
                                // old header before the previous-fragment channel override is
                                // applied.
                                playlist.setChannelId(channelId);
                                playlist.hasExplicitContent = hasExplicitContent;


                                playlist.starred = hasStarred;

                                Channel cInfo;
                                playlist.offlineFirst = c2.isOffline;
                                if (SaavnUtils.getPreviousFragment(SaavnActivity.instance) != null && SaavnUtils.getPreviousFragment(SaavnActivity.instance) instanceof ChannelFragment) {

                                    ChannelFragment fragment = (ChannelFragment) SaavnUtils.getPreviousFragment(SaavnActivity.instance);

                                    if (fragment.getChannelAdapter().label.equals("brand")) {
                                        fragment.getChannelAdapter();
                                    }
                                    playlist.setChannelId(fragment.getChannelAdapter().channelId);
                                    cInfo = fragment.getChannelAdapter();
                                    String name = cInfo.label;

                                } else if (SaavnUtils.getPreviousFragment(SaavnActivity.instance) != null && SaavnUtils.getPreviousFragment(SaavnActivity.instance) instanceof PlaylistsFragment) {
                                    PlaylistsFragment fragment = (PlaylistsFragment) SaavnUtils.getPreviousFragment(SaavnActivity.instance);

                                    fragment.isBrandChannel();
                                    playlist.setChannelId(PlaylistsFragment.channelInfo.channelId);
                                    cInfo = PlaylistsFragment.channelInfo;
                                    String name = cInfo.label;

                                }
                                c2.headerItem = playlist;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                }
            }
            // A null or empty result makes onPostExecute send the empty-state event instead of
            // updating the list.
            return modules;
        }

        @Override
        protected void onPostExecute(List modules) {
            super.onPostExecute(modules);
            if (modules != null && !modules.isEmpty()) {
                int incrValue = 0;
                if (showHeader) {
                    // With a header, the list is cleared and rebuilt as the header section,
                    // refilled with the current headerItem, followed by every module with its
                    // position shifted by the item count. For example, one header section shifts a
                    // module at position 0 to 1.
                    SectionItem headerObj = PlaylistFragment.this.findById(ClientUtils.clientKey("view_header"));
                    DebugLog2.debug("playlistBug", "headerObj info : " + headerObj.getTitleText());
                    items.clear();
                    headerObj.items = new ArrayList<>();
                    headerObj.items.add(headerItem);
                    headerObj.isLoading = false;
                    items.add(headerObj);
                    incrValue = items.size();
                    for (int i = 0; i < modules.size(); i++) {
                        SectionItem item = (SectionItem) modules.get(i);
                        item.position += incrValue;
                        items.add(item);
                    }
                    // Code 2 is sent for the header section only after the whole list has been
                    // rebuilt.
                    PlaylistFragment.this.handleAction(headerObj, 2);
                    if (null != headerItem) {
                        Playlist p = (Playlist) headerItem;
                        // Only a first result has been loaded here, so a playlist that is not
                        // fully loaded is handed to the updater with the VIEW action, argument 1
                        // and the current sort order.
                        if (!p.isFullyLoaded())
                            PlaylistUpdater.getInstance(JioSaavnSdk.getNonUiAppContext())
                                    .requestPlaylistLoad(
                                            (Playlist) headerItem,
                                            PlaylistUpdater.PlaylistAction.VIEW,
                                            1, sortOrder);
                    }
                } else {
                    // Without a header, the loaded modules replace the list outright.
                    PlaylistFragment.this.setItems(modules);
                    if (null != headerItem) {
                        Playlist p = (Playlist) headerItem;
                        if (!p.isFullyLoaded())
                            PlaylistUpdater.getInstance(JioSaavnSdk.getNonUiAppContext())
                                    .requestPlaylistLoad(
                                            (Playlist) headerItem,
                                            PlaylistUpdater.PlaylistAction.VIEW,
                                            1, sortOrder);
                    }
                }
            } else {

                // Event 6 carries no section and position 0; it is the empty-state signal for both
                // a null and an empty result.
                ItemHolder holder = new ItemHolder(null, 6,
                        0);
                listener.handle(holder);
            }
        }
    }

}
