/*
 * Applies a pending playlist update on whatever thread runs it. It looks up the playlist by
 * contentId in the manager's library store and does nothing if none is found. If parentId is set
 * and the playlist's song list is empty, it adds the song with that id, from the store or else
 * fetched by id through the API client. It then copies type, position and status into the
 * playlist's contentIds, songCount and imageUrl fields, and a non-empty name into lastUpdated,
 * before passing the playlist to the session manager's follow-change handling.
 */
package app.ui;

import java.util.ArrayList;
import java.util.HashMap;

import app.deeplink.JioSaavnSdk;

public class ContentUpdateRunnable implements Runnable {
     public final String contentId;
     public final String parentId;
     public final String type;
     public final String status;
    public final String name;
    public final UserSessionManager manager;

    public final int position;

    public ContentUpdateRunnable(UserSessionManager libraryFragment, String contentId, String parentId, String type, int position, String status, String name) {
        this.manager = libraryFragment;
        this.contentId = contentId;
        this.parentId = parentId;
        this.type = type;
        this.position = position;
        this.status = status;
        this.name = name;
    }

    @Override
    public void run() {
        Playlist playlist = manager.libraryStore.getPlaylist(this.contentId);
        if (playlist != null) {
            if (this.parentId != null)
                if (playlist.ensureSongs() != null && playlist.ensureSongs().size() <= 0) {
                    Media song = manager.libraryStore.getMediaDetails(this.parentId);
                    if(song == null) {
                        ArrayList<String> idList = new ArrayList<>();
                        idList.add(this.parentId);
                        HashMap<String, Media> map = ApiClient.getSongsMapByIds(JioSaavnSdk.getNonUiAppContext(), idList);
                        // The fetched map may not hold this id, so song can still be null here,
                        // and then nothing is added.
                        if(map.size()>0) {
                            song = map.get(this.parentId);
                        }
                    }
                    if (song != null) {
                        playlist.ensureSongs().add(song);
                    }
                }
            playlist.contentIds = type;
            playlist.songCount = position;
            playlist.imageUrl = this.status;
            if(this.name!=null && !this.name.isEmpty()){
                ((Playlist) playlist).lastUpdated = this.name;
            }
           // Uses the session manager singleton, not the manager given to the constructor.
           UserSessionManager.getInstance().applyFollowChange(playlist, false, true, false);

        }
    }
}
