/*
 * Handles a tap on a playlist row. It looks up the playlist by position, and when the current
 * fragment is the playlist search screen it saves the playlist to recent searches and logs a
 * search click. In every case that gets past the bounds check, it then builds an analytics event
 * and opens the playlist.
 */
package app.ui;

import android.view.View;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.galsavik.media.androidsdk.SaavnActivity;

import org.json.JSONObject;

public class PlaylistRowClickListener implements AdapterView.OnItemClickListener {

    public final MenuListBinder holder;

    public PlaylistRowClickListener(MenuListBinder holder) {
        this.holder = holder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Taps at positions beyond the item list return without doing anything.
        if (position >= holder.items.size())
            return;

        Playlist playlist = holder.items.get(position);

        Fragment fragment = SaavnUtils.getCurrentFragment(holder.activity);
        if (fragment != null && (fragment instanceof PlaylistSearchFragment)) {
            PlaylistSearchFragment playlistSearchFragment = (PlaylistSearchFragment) fragment;
            // Any failure while building or saving the recent entry is only printed, so the click
            // logging and opening still go ahead.
            try {
                JSONObject recentsJSONObject = new JSONObject();
                recentsJSONObject.put("entity_id", playlist.playlistId);
                recentsJSONObject.put("entity_img", playlist.imageUrl);
                recentsJSONObject.put("entity_name", StringUtils2.stripHtml(playlist.title));
                recentsJSONObject.put("entity_type", "playlist");
                recentsJSONObject.put("entity_explicit", playlist.explicit);
                recentsJSONObject.put("entity_language", playlist.language);
                new RecentSearches(SaavnActivity.instance).addRecent(recentsJSONObject, SaavnActivity.instance);
            } catch (Exception e) {
                e.printStackTrace();
            }


            StringBuilder builder = new StringBuilder();
            // For playlist id 123 the builder holds p:123;sq: before appendAndLog gets the search
            // query.
            builder.append("p:").append(holder.items.get(position).playlistId).append(";" + "sq:");
            ActivityEventHelper.appendAndLog(builder, playlistSearchFragment.query, holder.activity, "android:search:all_playlists:playlist_result:click;", null);

        }
        AnalyticsEvent event = new AnalyticsEvent();
        // The position is passed as a decimal string, so row 4 gives "4".
        event.setEntity(StringUtils2.stripHtml(playlist.title), playlist.playlistId, "playlist", position + "", playlist);

        SaavnUtils.openPlaylist(playlist, false, playlist.isOwnedByCurrentUser(), event);
    }
}
