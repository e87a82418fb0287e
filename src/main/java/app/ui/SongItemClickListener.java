/*
 * Plays the tapped queue row and sends a song-click stats event labelled with the new current song
 * id.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

public class SongItemClickListener implements AdapterView.OnItemClickListener {

    public final PlayFragment screen;

    public SongItemClickListener(PlayFragment playFragment) {
        screen = playFragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View item, int index, long id) {
        // Indexes outside the queue's song count are ignored, so a stale row does nothing.
        if (index>=0 && index < PlayerQueue.getInstance().getSongCount()) {
            AppPlayerController.getInstance().playIndex(index);
            String eventName = "android:player:song::click;";
            // Read after playIndex, so the label is "s:" followed by the id of the song just
            // chosen.
            String label = StringBuilderUtil.create("s:").append(PlayerQueue.getInstance().getCurrentSongId()).toString();
            StatsTracker.sendEvent(screen.activity, eventName, null, label);
        }
    }
}
