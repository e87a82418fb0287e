/*
 * Opens the song search screen for an existing playlist. On click it builds an analytics event,
 * hides the keyboard, fills a new search fragment with the playlist's songs, HTML-stripped title
 * and id, and passes the fragment to the launcher through the event.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.galsavik.media.androidsdk.SaavnActivity;
import app.deeplink.SongSearchFragment;

public class AddMoreSongsClickListener implements View.OnClickListener {
    public AddMoreSongsClickListener(InflatedItemHolder s, Playlist item){
        this.item = item;
    }
    public final Playlist item;
    @Override
    public void onClick(View view){
        AnalyticsEvent event = ComponentFactory.create("Add More Songs", "add_more_songs", "button", "", null);
        SaavnUtils.hideKeyboard(SaavnActivity.D);
        event.priority = 6;
        Playlist temp = this.item;
        // Replaces the shared static fragment, so this playlist's songs go into a fresh instance
        // rather than one left from an earlier click.
        SongSearchFragment.instance = new SongSearchFragment();
        SongSearchFragment.instance.songs.addAll(temp.songs);
        Fragment f = SongSearchFragment.instance;
        if (f.getArguments() == null) {
            f.setArguments(new Bundle());
        }
        f.getArguments().putBoolean("ZERO_PLAYLIST", false);
        f.getArguments().putString("TITLE", StringUtils2.stripHtml(this.item.title));
        f.getArguments().putString("ID", this.item.playlistId);
        event.fragment = f;
        Launcher.show(event);
    }
}
