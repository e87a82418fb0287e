/*
 * Handles a tap on a song's options control in the player list, but only when the adapter's
 * fragment is a PlayFragment. It sends two click events tagged with the id of the song found at
 * this position in the adapter's list. It then opens that fragment's overflow menu for the song
 * and position given at construction.
 */
package app.ui;

import android.content.Context;
import android.view.View;

public class SongOptionsClickListener implements View.OnClickListener {
    public final Media song;
    public final int position;
    public final PlayerSongsAdapter adapter;

    public SongOptionsClickListener(PlayerSongsAdapter adapter, int position, Media song) {
        this.adapter = adapter;
        this.position = position;
        this.song = song;
    }

    @Override
    public void onClick(View v) {
        if (adapter.fragment instanceof PlayFragment) {
            Context context = adapter.context;
            StatsTracker.sendEvent(context, "android:player:song_options::click;", null, "s:" + (position >= 0 && position < adapter.songs.size() ? (Media) adapter.songs.get(position) : null).getId2());
            StatsTracker.sendEvent(adapter.context, "android:my_player:song_options::click;", null, "s:" + (position >= 0 && position < adapter.songs.size() ? (Media) adapter.songs.get(position) : null).getId2());
            ((PlayFragment) adapter.fragment).showOverflowMenu(song, position);
        }
    }

}
