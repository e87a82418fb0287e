/*
 * Builds one list row per Playlist, inflating a fresh view on every getView call. Compact mode
 * uses song_row_compact and fills it only when the visible fragment is a HomeFragment,
 * ChannelFragment or PlaylistsFragment. It then shows a follower or fan count, a title, a
 * screen-specific subtitle and a square cover of imageSize. Full mode uses song_row. For a
 * PlaylistSearchFragment it fills the subtitle, thumbnail and selection marker. In full mode the
 * more button logs a search click and starts the playlist's PlayTask. The current fragment is
 * looked up from the activity at bind and click time, so the same adapter renders differently per
 * screen.
 */
package app.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;
import com.galsavik.digitalsignageTv.R;

public class PlaylistListAdapter  extends ArrayAdapter {

    public List<Playlist> items;
    public Activity activity;
    /**
     * -1 matches no row. On the search screen, the row at this index shows selectedIndicator.
     */
    public int selectedPosition = -1;
    public int imageSize;
    /**
     * Chooses between the compact and the full row layout.
     */
    public boolean compactMode;

    public PlaylistListAdapter(Activity activity, int textViewResourceId,
                                   List<Playlist> items, boolean compactMode, int icSize, boolean isOfflineSearchRow) {
        super(activity, textViewResourceId, items);
        this.activity = activity;
        this.items = items;
        this.imageSize = icSize;
        this.compactMode = compactMode;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        // final so the more-button listener can capture it.
        final Playlist playlist = items.get(position);
        if (compactMode) {
            // Inflated with a null parent and without reusing convertView, so each call builds a
            // new view.
            v = View.inflate(activity, R.layout.song_row_compact, null);
            Fragment currentFragment = SaavnUtils.getCurrentFragment(activity);

            boolean fromHome = currentFragment instanceof HomeFragment;
            if (fromHome || currentFragment instanceof ChannelFragment
                    || currentFragment instanceof PlaylistsFragment) {
                TextView subtitle = (TextView) v.findViewById(R.id.compactSubtitleText);

                // Count layouts are set only on the channel and playlists screens; on home they
                // keep their inflated visibility.
                if (currentFragment instanceof ChannelFragment
                        || currentFragment instanceof PlaylistsFragment) {
                    LinearLayout layoutFanCount = (LinearLayout) v.findViewById(R.id.layoutFanCount);
                    LinearLayout layoutFollowerCount = (LinearLayout) v.findViewById(R.id.layoutFollowerCount);

                    int count = playlist.followerCount;
                    // A followed playlist shows the count in the follower layout, otherwise in the
                    // fan layout. A count of zero or below hides both.
                    if (count > 0) {
                        if (playlist.followed) {
                            layoutFanCount.setVisibility(View.GONE);
                            layoutFollowerCount.setVisibility(View.VISIBLE);
                            ((TextView) v.findViewById(R.id.followerCountText))
                                    .setText(SaavnUtils.formatFollowerCount(count));
                        } else {
                            layoutFanCount.setVisibility(View.VISIBLE);
                            layoutFollowerCount.setVisibility(View.GONE);
                            ((TextView) v.findViewById(R.id.fanCountText))
                                    .setText(SaavnUtils.formatFollowerCount(count));
                        }
                    } else {
                        layoutFanCount.setVisibility(View.GONE);
                        layoutFollowerCount.setVisibility(View.GONE);
                    }
                }

                ((TextView) v.findViewById(R.id.compactTitleText)).setText(StringUtils2.stripHtml(playlist.title));
                // Home hides the subtitle, the channel screen shows a plural song label from
                // songCount, and the playlists screen clears it.
                if (fromHome) {
                    subtitle.setVisibility(View.GONE);
                } else {
                    if (currentFragment instanceof ChannelFragment) {
                        subtitle.setText(StringUtils2.formatPluralLabel("Song", playlist.songCount));
                    } else {
                        subtitle.setText("");
                    }
                }
                RoundedImageView cover = (RoundedImageView)v.findViewById(R.id.coverImage);
                cover.getLayoutParams().width = imageSize;
                cover.getLayoutParams().height = imageSize;

                SaavnUtils.loadImageWithModule(activity, playlist.imageUrl, cover, "Random");

                // The compact layout may lack the loading bar, hence the null check.
                ProgressBar loadingBar = (ProgressBar)v.findViewById(R.id.loadingBar);
                if (loadingBar != null) {
                    loadingBar.setVisibility(View.GONE);
                }
            }
        } else {
            v = View.inflate(activity, R.layout.song_row, null);

            ((TextView) v.findViewById(R.id.titleText)).setText(StringUtils2.stripHtml(playlist.title));
            TextView subtitle = (TextView) v.findViewById(R.id.subtitleText);
            ImageView icon = (ImageView) v.findViewById(R.id.thumbnailImage);

            Fragment currentFragment = SaavnUtils.getCurrentFragment(activity);

            // Subtitle, thumbnail and selection marker are filled only on the playlist search
            // screen; other screens keep the layout's defaults.
            if (currentFragment instanceof PlaylistSearchFragment) {
                if (playlist.isOwnedByCurrentUser()) {
                    // For the user's own playlists, the count comes from contentIds, a
                    // comma-separated list with single quotes stripped from each entry. For
                    // example, "'a','b','c'" gives 3.
                    String contentIds = playlist.contentIds;
                    int songCount = 0;
                    if (contentIds != null && contentIds.length() != 0) {
                        String song_ids = playlist.contentIds;
                        ArrayList<String> song_results = new ArrayList<String>();
                        if (song_ids == null || song_ids.length() != 0) {
                            String[] tokens = song_ids.split(",");
                            for (int index = 0; index < tokens.length; index++) {
                                song_results.add(tokens[index].replace("'", ""));
                            }
                        }
                        songCount = song_results.size();
                    }

                    String title;
                    // Zero songs shows the empty-playlist string instead of a plural label.
                    if (songCount >= 1) {
                        title = StringUtils2.formatPluralLabel("Song", songCount);
                    } else {
                        title = SaavnUtils.getStringResource(R.string.emptyPlaylistLabel);
                    }

                    subtitle.setText(title);
                } else {
                    // Other users' playlists show the owner label, a space, then the owner's name.
                    StringBuilder builder = new StringBuilder();
                    subtitle.setText(StringBuilderUtils.appendText(R.string.ownerLabel, builder, " ").append(playlist.getOwnerName()).toString());
                }

                LinearLayout selectedIndicator = (LinearLayout) v.findViewById(R.id.selectedIndicator);

                final String playlistImageUrl = playlist.imageUrl;
                if (playlistImageUrl != null && !playlistImageUrl.isEmpty()) {
                    SaavnUtils.loadImageWithModule(activity, playlistImageUrl, icon, "Random");
                }
                if (position == selectedPosition) {
                    selectedIndicator.setVisibility(View.VISIBLE);
                } else {
                    selectedIndicator.setVisibility(View.GONE);
                }
            }

            // The more button is wired on every full-mode row, whatever the screen.
            v.findViewById(R.id.moreButton).setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Search-screen taps log the playlist id and query before playback. The
                    // instanceof test is also false for null.
                    Fragment currentFragment = SaavnUtils.getCurrentFragment(activity);
                    if (currentFragment != null
                            && currentFragment instanceof PlaylistSearchFragment) {
                        PlaylistSearchFragment f = (PlaylistSearchFragment) currentFragment;
                        ActivityEventHelper
                                .appendAndLog(
                                        new StringBuilder().append("p:")
                                                .append(playlist.playlistId).append(";sq:"),
                                        f.query,
                                        activity,
                                        "android:search:all_playlists:playlist_play:click;",
                                        null);
                    }

                    // PlayTask is an inner class of Playlist, so it is created through the
                    // playlist instance.
                    playlist.new PlayTask(activity, true).execute();
                }
            });
        }

        ThemeManager.INSTANCE.applyThemeRecursive(v);

        return v;
    }
}
