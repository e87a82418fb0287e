/*
 * Binds a list of SongInfo entries to RecyclerView rows inflated from channel_item. Each row shows
 * HTML-stripped subtitle and description text and a square image sized by imageSize. Each
 * ChannelViewHolder is also its row's click listener. On a tap it resolves the row's adapter
 * position and may resume the song of a visible RelatedArtistsFragment. It then builds an
 * ArtistScreen from the entry and passes it to Launcher inside an AnalyticsEvent. Both binding and
 * clicks index into channels by position, so a change to that list must be followed by the
 * matching adapter notification.
 */
package app.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;
import com.galsavik.digitalsignageTv.R;

public class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference from the constructor argument; getItemCount reports its size directly.
     */
    public List<SongInfo> channels;
    public Activity activity;
    /**
     * Pixel size written to both width and height of every row image, so images are square.
     */
    public int imageSize;

    public ChannelAdapter(Activity activity, List<SongInfo> channels, int imageSize) {
        this.activity = activity;
        this.channels = channels;
        this.imageSize = imageSize;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing parent
        // still lets the layout's params resolve.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.channel_item, parent, false);
        return new ChannelViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder creates a ChannelViewHolder for every
        // viewType.
        ChannelViewHolder channelHolder = (ChannelViewHolder) holder;
        SongInfo channel = channels.get(position);
        DebugLog2.info("channel", "postion " + position + " name : " + StringUtils2.stripHtml(channel.subtitle));
        // The entry's subtitle fills the title view and its description fills the subtitle view.
        channelHolder.titleView.setText(StringUtils2.stripHtml(channel.subtitle));
        channelHolder.subtitleView.setText(StringUtils2.stripHtml(channel.description));
        // Rows are recycled, so visibility and size are set on every bind rather than left to the
        // inflated state.
        channelHolder.imageView.setVisibility(View.VISIBLE);
        channelHolder.imageView.getLayoutParams().height = imageSize;
        channelHolder.imageView.getLayoutParams().width = imageSize;
        // A null or empty URL falls back to the bundled default artwork, so a recycled row does
        // not keep an earlier entry's image.
        if (channel.imageUrl != null && !channel.imageUrl.isEmpty()) {
            SaavnUtils.loadImageWithModule(activity, channel.imageUrl, channelHolder.imageView, "Random");
        } else {
            channelHolder.imageView.setImageResource(R.drawable.defaultArtwork);
        }
        // Overlay and play icon are hidden for every channel row.
        channelHolder.overlayView.setVisibility(View.GONE);
        channelHolder.playIcon.setVisibility(View.GONE);

        // Runs after all child views are configured, walking the whole row from its root.
        ThemeManager.INSTANCE.applyThemeRecursive(channelHolder.rootView);
    }

    @Override
    public int getItemCount() {
        return channels.size();
    }

    /**
     * Non-static, so onClick can reach the adapter's activity and channels.
     */
    public class ChannelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public View rootView;
        public TextView titleView;
        public TextView subtitleView;
        public RoundedImageView imageView;
        public ImageView playIcon;
        public View overlayView;

        public ChannelViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // The whole row is the click target, handled by onClick below.
            itemView.setOnClickListener(this);
            titleView = (TextView) itemView.findViewById(R.id.channelTitle);
            subtitleView = (TextView) itemView.findViewById(R.id.channelSubtitle);
            imageView = (RoundedImageView) itemView.findViewById(R.id.channelImage);
            playIcon = (ImageView) itemView.findViewById(R.id.channelPlayIcon);
            overlayView = itemView.findViewById(R.id.channelOverlay);
        }

        @Override
        public void onClick(View v) {
            // NO_POSITION is reported while the row has no current adapter position, and returning
            // avoids indexing channels with -1.
            int position = this.getAdapterPosition();
            if (position == RecyclerView.NO_POSITION) {
                return;
            }

            // When the visible fragment is a RelatedArtistsFragment with a current song, that
            // song's play() is called before navigating.
            Fragment currentFragment = SaavnUtils.getCurrentFragment(activity);
            if (currentFragment instanceof RelatedArtistsFragment) {
                if (((RelatedArtistsFragment) currentFragment).getCurrentSong() != null) {
                    ((RelatedArtistsFragment) currentFragment).getCurrentSong().play();
                }
            }

            ArtistScreen fragment = new ArtistScreen();
            // The factory may return null for an entry, and the else branch then builds the screen
            // from the entry's url alone.
            MediaEntity entity = MediaItemFactory.getInstance().createItem(channels.get(position));
            AnalyticsEvent event = new AnalyticsEvent();
            if (entity != null) {
                fragment.setArtistData(entity);
                // The position is sent as a string; for example, row 3 becomes "3".
                event.setEntity(entity.getLink(), entity.getId(), entity.getType(), "" + position, entity);
            } else {
                // Without an entity, the url serves as the artist id, the model url and the header
                // Artist's entity id.
                fragment.artistId = channels.get(position).url;
                fragment.artistModel.artistUrl = channels.get(position).url;
                Artist artist = new Artist();
                artist.entityId = channels.get(position).url;
                artist.fromCache = true;
                fragment.artistModel.headerItem = artist;
                event.setEntity("", channels.get(position).url, "artist", "" + position, null);
            }
            event.priority = 6;
            event.fragment = fragment;
            Launcher.show(event);
        }


    }
}
