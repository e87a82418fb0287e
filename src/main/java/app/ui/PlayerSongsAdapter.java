/*
 * Lists the player queue's Media items, starting from a copy taken from PlayerQueue, and
 * highlights the title of the row at the queue's current index. setSongs swaps the list and
 * scrolls to the playing row. updateSongs swaps it, records the positions near the visible range
 * in prefetchedPositions, and then refreshes. Rows keep a holder in the view tag, and the subtitle
 * depends on the item type and on whether SaavnUtils.isEnglishUrl accepts its permalink.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.HashSet;
import java.util.List;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class PlayerSongsAdapter extends ArrayAdapter {
    public Context context;
    public List<Media> songs;
    public Fragment fragment;
    /**
     * Positions recorded by updateSongs around the visible range of the list.
     */
    public HashSet<Integer> prefetchedPositions = new HashSet<>();

    /**
     * Shows the queue's songs and keeps the song that plays in view.
     */
    public void setSongs(List<Media> songs, ListView listView) {
        this.songs = songs;
        notifyDataSetChanged();
        // A negative current index means there is nothing to scroll to, so the selection is left
        // alone.
        if (listView != null && PlayerQueue.getInstance().currentIndex >= 0) {
            listView.setSelection(PlayerQueue.getInstance().currentIndex);
        }
    }

    public PlayerSongsAdapter(Context ctx, int resource, boolean useCache, Fragment fragment) {
        super(ctx, resource);
        context = ctx;
        // Rows come from the queue copy. getView inflates its own layout and does not use the
        // resource id passed to super.
        songs = PlayerQueue.getInstance().getSongsCopy();
        this.fragment = fragment;
    }

    /**
     * Counts from the adapter's own songs list, not from ArrayAdapter's internal storage.
     */
    public int getCount() {
        return songs.size();
    }

    public Object getItem(int position) {
        return songs.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        // Always returns true, so every row is clickable whatever the song or host fragment.
        Media song = songs.get(position);
        boolean inPlayFragment = fragment instanceof PlayFragment;
        return true;
    }

    /**
     * An empty list replaces the data and calls notifyDataSetChanged before returning, so the view
     * drops old rows.
     */
    public void updateSongs(List<Media> songs, ListView listView) {
        this.songs = songs;
        if(songs.size() == 0) {
            notifyDataSetChanged();
            return;
        }

        try {
            if (listView != null) {
                // Widens the visible range by 4 rows on each side, clamped to the list. Example:
                // first visible 10, last visible 15 and 30 songs gives start 6 and end 19,
                // recording positions 6 through 18. Near the top, a first visible position of 2
                // clamps start to 0.
                int start = listView.getFirstVisiblePosition() - 4;
                start = start < 0 ? 0 : start;
                int end = listView.getLastVisiblePosition() + 4;
                end = end >= this.songs.size() ? this.songs.size() : end;
                for (int i = start; i < end; i++) {
                    if (this.songs != null && this.songs.size() > i) {
                        prefetchedPositions.add(i);
                    }
                }
            }
            // Refreshes when there is no list view or at least one position is recorded. Any
            // exception here is swallowed, leaving the data swapped but the view not refreshed.
            if (listView == null || prefetchedPositions.size() > 0)
                this.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Media modelItemTemp = songs.get(position);
        PlayerSongViewHolder holder;

        DebugLog2.debug("PlayerSongsAdapter", "getView songs list " + position);
        // New rows look up their child views once and keep them in the tag; recycled rows read the
        // holder back from the tag.
        if (convertView == null) {

            convertView = View.inflate(parent.getContext(), R.layout.playerSongItem, null);

            holder = new PlayerSongViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.titleId);
            holder.subtitle = (TextView) convertView.findViewById(R.id.subtitleId);
            holder.artwork = (RoundedImageView) convertView.findViewById(R.id.artworkId);
            holder.extraText = (TextView) convertView.findViewById(R.id.extraTextId);
            holder.menuButton = (ImageView) convertView.findViewById(R.id.menuButtonId);

            TextView rowLabel = (TextView) convertView.findViewById(R.id.rowLabelId);
            ImageView currentPlayIcon = (ImageView) convertView.findViewById(R.id.currentPlayIconId);
            holder.explicitBadge = (TextView) convertView.findViewById(R.id.explicitBadgeId);

            DebugLog2.debug("PlayerSongsAdapter", "Inflating new one");
            convertView.setTag(holder);
        } else {
            holder = (PlayerSongViewHolder) convertView.getTag();
            DebugLog2.debug("PlayerSongsAdapter", "Reusing one");
        }

        modelItemTemp.getId2();

        if(songs!=null) {
            Media searchModel = songs.get(position);
            String imageUrl = searchModel.getImage();
            // The extra text view may be missing from the layout; when present it is always
            // hidden.
            if (holder.extraText != null) {
                holder.extraText.setVisibility(View.GONE);
            }

            holder.artwork.setVisibility(View.VISIBLE);

            String title;
            String subtitle;

            searchModel.hasRightsCode();

            SaavnUtils.loadImageWithModule(
                    JioSaavnSdk.getNonUiAppContext(),
                    imageUrl,
                    holder.artwork,
                    "Random"

            );

            // Set title

            title = searchModel.getTitle2();
            holder.title.setText(title);

            // Set subtitle

            if (searchModel.getType2().equals("song")) {
                if (SaavnUtils.isEnglishUrl(searchModel.getPermaUrl())) {
                    subtitle = searchModel.getSubtitle2();
                    holder.subtitle.setText(subtitle);
                } else {
                    subtitle = searchModel.getAlbumWithSinger();
                    holder.subtitle.setText(subtitle);
                }
            } else {
                subtitle = searchModel.getShowTitleWithSeason();
                holder.subtitle.setText(subtitle);
            }


            // Set click listener on menu
            holder.menuButton.setOnClickListener(new SongOptionsClickListener(this, position, searchModel));

            if (searchModel.isExplicit()) {
                holder.explicitBadge.setVisibility(View.VISIBLE);
            } else {
                holder.explicitBadge.setVisibility(View.GONE);
            }

        }
        // Title always starts with the regular text color
        holder.title.setTextColor(JioSaavnSdk.getNonUiAppContext().getResources().getColor(R.color.primaryTextColor));
        ThemeManager.INSTANCE.applyThemeRecursive(convertView);

        // Set after the theme pass so the highlight color is the last one applied. The reset above
        // clears a highlight left on a recycled row.
        if(position == PlayerQueue.getInstance().currentIndex){
            holder.title.setTextColor(JioSaavnSdk.getNonUiAppContext().getResources().getColor(R.color.highlightTextColor));
        }

        return convertView;
    }

    public static class PlayerSongViewHolder {
        public TextView title, subtitle;
        public ImageView artwork;
        public TextView extraText;
        public ImageView menuButton;
        public TextView explicitBadge;
    }
}
