/*
 * RecyclerView adapter for a list of MediaEntity rows. ViewMoreItem entries get their own layout
 * and are left unbound. Media entries get a title, subtitle, badge, explicit icon, overflow menu
 * and a highlight when they are the queue's current song. Any other entity gets a reduced bind.
 * Data arrives either as a full replacement through setSongs or as appended pages through addData.
 * Each bound row's root view carries its entity as a tag, and the shared click listener reads that
 * tag to dispatch a priority-1 analytics event. showDefaultStyle chooses between an artwork column
 * and a numbered index column.
 */
package app.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.List;
import com.galsavik.digitalsignageTv.R;

public class PagedSongAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context context;
    /**
     * This is the backing list. addData changes it in place, so it must be modifiable when paging
     * is used, while setSongs swaps in a new reference.
     */
    public List<MediaEntity> songs;
    /**
     * true shows artwork and hides the index number. false shows the 1-based position number and
     * hides the artwork.
     */
    public boolean showDefaultStyle = true;
    /**
     * DiffUtil callback that compares an old and a new list of entities by position.
     */
    public class SongDiffCallback extends androidx.recyclerview.widget.DiffUtil.Callback {
        public List<MediaEntity> newSongs;
        public List<MediaEntity> oldSongs;

        @Override
        public Object getChangePayload(int oldItemPosition,
                int newItemPosition) {
            // Returning the superclass payload, which is null, makes DiffUtil rebind each changed
            // row in full.
            return super.getChangePayload(oldItemPosition, newItemPosition);
        }

        public SongDiffCallback(List<MediaEntity> oldSongs2, List<MediaEntity> newSongs2) {
            this.newSongs = newSongs2;
            this.oldSongs = oldSongs2;
        }

        @Override
        public int getOldListSize() {
            return this.oldSongs.size();
        }

        @Override
        public int getNewListSize() {
            return this.newSongs.size();
        }

        /**
         * Compares whole entities with equals, while areItemsTheSame compares only getType.
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition,
                int newItemPosition) {
            return ((MediaEntity) this.oldSongs.get(oldItemPosition)).equals(this.newSongs.get(newItemPosition));
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition,
                int newItemPosition) {
            // Two rows count as the same item when their getType results are equal under ==.
            // DiffUtil then asks areContentsTheSame whether a rebind is needed.
            return this.oldSongs.get(oldItemPosition).getType() == this.newSongs.get(newItemPosition).getType();
        }
    }

    /**
     * Appends a further page of entities below the rows already shown.
     */
    public void addData(List<MediaEntity> page) {
        // start is the first new index and is read before addAll. With 10 rows and a page of 5,
        // rows 10 to 14 are reported as inserted.
        int start = songs.size();
        songs.addAll(page);
        notifyItemRangeInserted(start, page.size());
    }

    public PagedSongAdapter(List<MediaEntity> songs2, Context _context) {
        this.context = _context;
        this.songs = songs2;
    }

    public void setSongs(List<MediaEntity> songs2) {
        DebugLog2.debug("ListAdaptor", " new size: " + songs2.size());
        this.songs = songs2;
        // A full reset is reported because the new list may differ from the old one in size and
        // order.
        notifyDataSetChanged();
    }

    /**
     * One listener is shared by every row. It reads the entity from the view tag set in
     * onBindViewHolder, and any failure, including a missing tag, is only logged.
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                MediaEntity data = (MediaEntity) v.getTag();
                AnalyticsEvent analyticsEvent = new AnalyticsEvent();
                analyticsEvent.setEntity(data.getLink(), data.getId(), data.getType(), "0", data);
                analyticsEvent.priority = 1;
                new SaavnActionExecutor(analyticsEvent).logMemoryAndDispatch();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    };

    public class SongViewHolder extends RecyclerView.ViewHolder {
        public View root;
        public TextView title;
        public TextView subtitle;
        public View explicitIcon;
        public TextView index;
        public ImageView image;
        public ImageView overflow;
        public TextView badge;
        /**
         * Holds the title's original colors, captured once so that bindSongItem can restore them
         * on a recycled row before applying the current-song highlight.
         */
        public ColorStateList titleColors;

        public SongViewHolder(View view) {
            super(view);
            this.root = view;

                // A lookup returns null when the layout lacks that id. If title is missing,
                // reading its colors throws; the exception is swallowed and titleColors stays
                // null.
                try {
                    title = view.findViewById(R.id.titleText);
                    subtitle = view.findViewById(R.id.subtitleText);
                    index = view.findViewById(R.id.indexText);
                    image = view.findViewById(R.id.itemImage);
                    RelativeLayout optionsView = view.findViewById(R.id.optionsLayout);
                    overflow = view.findViewById(R.id.overflowIcon);
                    ConstraintLayout cLayout = view.findViewById(R.id.itemLayout);
                    badge = view.findViewById(R.id.badgeText);
                    explicitIcon = view.findViewById(R.id.explicitIcon);
                   CheckBox check = view.findViewById(R.id.itemCheckBox);
                    titleColors = title.getTextColors();
                } catch (Exception ex) {
                }
            }
        }

    // Inflates the appropriate layout according to the ViewType.
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
            int viewType) {
        View view;
        // -1 comes from getItemViewType for ViewMoreItem rows, and every other value gets the song
        // row layout. Both layouts are wrapped in a SongViewHolder.
        if (viewType == -1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.viewMoreItem, parent, false);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.songListItem, parent, false);
        }
        SongViewHolder viewHolder = new SongViewHolder(view);
        return viewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        // A ViewMoreItem maps to -1 and every other entity maps to 1, matching the two layouts in
        // onCreateViewHolder.
        MediaEntity mediaEntity = (MediaEntity) songs.get(position);
        if (mediaEntity instanceof ViewMoreItem) {
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * Fills one Media row. noDownload only sets the badge text for songs that are not explicit.
     * isArtistTagSourceType makes the subtitle the singer for anything that is not an episode. The
     * non-default style uses holder.index without a null check, so that layout needs an index
     * view.
     */
    public void bindSongDetails(SongViewHolder  holder, Media song, int _position, boolean noDownload, boolean isArtistTagSourceType) {

        String currentUrl = song.getImage();
        if (showDefaultStyle) {
            if (holder.index != null) {
                holder.index.setVisibility(View.GONE);
            }
            if (holder.image != null) {
                SaavnUtils.loadImageWithModule(context, currentUrl, holder.image, "Random");
            }
        } else {
            // Index numbers are 1-based, so position 0 shows "1".
            holder.index.setText(Integer.toString(_position + 1));
            if (holder.image != null) {
                holder.image.setVisibility(View.GONE);
            }
        }
        song.hasRightsCode();
        if (song.isExplicit()) {
            holder.badge.setText("Explicit content");
        } else if (noDownload) {
            holder.badge.setText("Offline");
        }
        if (!song.getMediaType().equals("song")) {
            song.getMediaType().equals("video");
        }
        holder.title.setText(song.getTitle2());

        if(holder.explicitIcon != null) {
            if (song.isExplicit()) {
                holder.explicitIcon.setVisibility(View.VISIBLE);
            } else {
                holder.explicitIcon.setVisibility(View.GONE);
            }
        }
        // Episodes show the show title with its season. Otherwise, artist-tag sources show the
        // singer, perma URLs accepted by isEnglishUrl show the second subtitle, and the rest show
        // the album with the singer.
        if (song.getMediaType().equals("episode")) {
            String str = song.getShowTitleWithSeason();
            holder.subtitle.setText(str);
        } else {
            if (isArtistTagSourceType) {
                holder.subtitle.setText(song.getSinger());
            } else {
                if (SaavnUtils.isEnglishUrl(song.getPermaUrl())) {
                    holder.subtitle.setText(song.getSubtitle2());
                } else {
                    holder.subtitle.setText(song.getAlbumWithSinger());
                }
            }
        }
        if (holder.overflow == null) {
            DebugLog2.info("queue", "overFlowIcon is not initialized");
        } else {
            song.hasRightsCode();
            if (song.isExplicit()) {
                holder.overflow.setVisibility(View.GONE);
            } else {
                    holder.overflow.setVisibility(View.VISIBLE);
            }
            holder.overflow.setOnClickListener(new OverflowClickListener(this, song, _position));
        }
        // Alphas are reset to full because holders are recycled. With showDefaultStyle, a song row
        // returns before touching the index, which that style hides.
        if (song.getMediaType().equals("song") || song.getMediaType().equals("video")) {
            holder.subtitle.setAlpha((float) 1.0);
            holder.title.setAlpha((float) 1.0);
            song.hasRightsCode();
            if (song.isExplicit()) {
                holder.badge.setAlpha((float) 1.0);
            }
            if (showDefaultStyle) {
                return;
            }
            holder.index.setAlpha((float) 1.0);
        } else {
            holder.subtitle.setAlpha((float) 1.0);
            holder.title.setAlpha((float) 1.0);
            song.hasRightsCode();
            if (song.isExplicit()) {
                holder.badge.setAlpha((float) 1.0);
            }
            if (showDefaultStyle) {
                // In the default style with no image view, nothing else needs resetting, so the
                // method returns.
                if(holder.image == null) {
                    return;
                }
                holder.image.setAlpha((float) 1.0);
            } else {
                holder.index.setAlpha((float) 1.0);
            }
        }
    }

    /**
     * Binds a Media row and hides its context menu container; on an artist screen it also hides
     * the badge. The title color is first restored from titleColors. It is then highlighted only
     * when the queue's current song has a non-blank id equal, ignoring case, to this row's id. Any
     * exception is logged and can leave the row partly bound.
     */
    public final void bindSongItem(SongViewHolder aHolder, int _position) {
        try {
            Media song = (Media) songs.get(_position);
            View contextMenuView = (FrameLayout) aHolder.root.findViewById(R.id.menuContainer);
            contextMenuView.setVisibility(View.GONE);
            if(SaavnUtils.getCurrentFragment(SaavnActivity.D) != null && SaavnUtils.getCurrentFragment(SaavnActivity.D) instanceof ArtistScreen) {
                contextMenuView.setVisibility(View.GONE);
                if(aHolder.root.findViewById(R.id.badgeText) != null) {
                    aHolder.root.findViewById(R.id.badgeText).setVisibility(View.GONE);
                }
            }
            bindSongDetails(aHolder, song, _position, false, false);

            aHolder.title.setTextColor(aHolder.titleColors);
            PlayerQueue queueInstance = PlayerQueue.getInstance();
            Media currentSong = queueInstance.getCurrentSong();
            if (currentSong != null) {
                String currentId = currentSong.getId2();
                if (StringUtils2.isNotBlank(currentId) && currentId.equalsIgnoreCase(song.getId2())) {
                    aHolder.title.setTextColor(Color.parseColor("#ff2bc5b4"));
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,
            int position) {
        // ViewMoreItem rows keep their inflated layout as it is and get no tag and no click
        // listener.
        if (songs.get(position) instanceof ViewMoreItem) {
            DebugLog2.info("SongAdapter", "ViewMore:pod:" + position);
            return;
        }
        SongViewHolder aHolder = (SongViewHolder)holder;

        if (songs.size() <= position || aHolder == null) {
            DebugLog2.info("SongAdapter", "_songs has less elements than position");
            return;
        }

        try {
            //Making it available to the click listener
            aHolder.root.setTag(songs.get(position));
            if (songs.get(position) instanceof Media) {
                bindSongItem(aHolder, position);
            }  else {
                if (aHolder.image != null) {
                    SaavnUtils.loadImageWithModule(context, songs.get(position).getTitle(), aHolder.image, "Random");
                }
                aHolder.title.setText(songs.get(position).getLink());
                aHolder.subtitle.setText(songs.get(position).getSubtitle());
                aHolder.overflow.setVisibility(View.GONE);
                aHolder.root.findViewById(R.id.itemExtraView).setVisibility(View.GONE);
            }
            aHolder.root.setOnClickListener(clickListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return this.songs.size();
    }
}
