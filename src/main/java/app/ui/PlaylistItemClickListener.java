/*
 * Opens the tapped library playlist. For a position inside the fragment's items, it builds an
 * analytics event with the HTML-stripped title, the playlist id, type "playlist" and the item. It
 * then hands the item, its isSingle flag and the event to openPlaylist.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

public class PlaylistItemClickListener implements AdapterView.OnItemClickListener {

    public final LibraryFragment fragment;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions past the end of items are ignored.
        if (position < this.fragment.items.size()) {
            AnalyticsEvent analyticEvent = new AnalyticsEvent();
            String title = StringUtils2.stripHtml(this.fragment.items.get(position).title);
            String id2 = this.fragment.items.get(position).playlistId;
            analyticEvent.setEntity(title, id2, "playlist", "", this.fragment.items.get(position));
            SaavnUtils.openPlaylist(this.fragment.items.get(position), false, this.fragment.items.get(position).isSingle(), analyticEvent);
        }
    }

    public PlaylistItemClickListener(LibraryFragment fragment) {
        this.fragment = fragment;
    }
}
