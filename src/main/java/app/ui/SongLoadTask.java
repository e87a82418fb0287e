/*
 * Chooses between a show's episode list and the single song as the play queue. A song with no show
 * id is queued alone, and so is one whose show page comes back null or without episodes. The fetch
 * runs on whatever thread runs this task. Playback is posted to the UI thread of
 * SaavnActivity.currentActivity, which must be non-null.
 */
package app.ui;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads show episodes for a media item off the UI thread and plays them from it, and falls back to
 * playing just the song.
 */
public class SongLoadTask implements Runnable {
    public final EditorsNoteViewHolder loader;
    public final Media song;

    public SongLoadTask(EditorsNoteViewHolder loader, Media song) {
        this.loader = loader;
        this.song = song;
    }

    @Override
    public void run() {
        String showId = song.getShowId();
        String seasonNum = song.getSeasonNumber();
        boolean showQueue = false;
        ShowModel showModel = null;
        if (showId == null || showId.equals("")) {
            showQueue = true;
        } else if (!showQueue) {
            // Blocking fetch on the task's thread; a null result switches to the single-song
            // queue.
            showModel = ApiClient.getShowHomePage(loader.context, showId, seasonNum, "500", "");
            if (showModel == null) showQueue = true;
        }
        if (!showQueue) {
            if (showModel == null || showModel.episodes == null || showModel.episodes.size() == 0) {
                showQueue = true;
            }
        }
        if (showQueue) {
            SaavnActivity.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<Media> tracks = new ArrayList<>();
                    tracks.add(song);
                    new SaavnActionExecutor(null).playTracks(tracks, loader.context, false, false, song);
                }
            });
        } else {
            // The episode list is captured in a final local for the runnable, and song is still
            // passed as the last playTracks argument.
            final List<Media> episodes = showModel.episodes;
            SaavnActivity.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new SaavnActionExecutor(null).playTracks(episodes, loader.context, false, false, song);
                }
            });
        }
    }
}
