/*
 * Plays a song, preferring its whole album. run fetches the album details for the song's album id.
 * If that yields a non-empty track list, it passes the list to playTracks with the song as the
 * start track; otherwise it plays a one-song list. The fetch runs on whatever thread runs this
 * task, while playback is always posted to the UI thread.
 */
package app.ui;

import android.content.Context;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AlbumLoader implements Runnable {
    public final EditorsNoteViewHolder host;
    public final Media song;

    public AlbumLoader(EditorsNoteViewHolder viewHolder, Media song) {
        host = viewHolder;
        this.song = song;
    }

    @Override
    public void run() {
        String albumId = song.getAlbumId();
        boolean useSongOnly = true;
        // A null or empty album id skips the fetch, so the song is played alone.
        boolean noAlbum = albumId == null || albumId.equals("");
        Album album = null;
        if (!noAlbum) {
            Context context = host.context;
            boolean isFirstLaunch = ApiClient.firstLaunch;
            HashMap params = MapUtils2.of("__call", "content.getAlbumDetails", "albumid", albumId);
            try {
                album = ApiClient.parseAlbum(new JSONObject(ApiClient.fetchApiString(context, params)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed fetch or parse leaves album null; marking it as no album keeps the next
            // block from touching it.
            if (album == null) {
                noAlbum = true;
            }
        }
        if (!noAlbum) {
            List<Media> songs = album.getSongsOrEmpty();
            if (songs != null && songs.size() != 0) {
                useSongOnly = false;
            }
        }
        if (useSongOnly) {
            // This plays a one-song list on the UI thread.
            SaavnActivity.D.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    List<Media> list = new ArrayList<>();
                    list.add(song);
                    new SaavnActionExecutor(null).playTracks(list, host.context, false, false, song);
                }
            });
            return;
        }
        final List<Media> songs = album.getSongsOrEmpty();
        SaavnActivity.D.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new SaavnActionExecutor(null).playTracks(songs, host.context, false, false, song);
            }
        });
    }
}
