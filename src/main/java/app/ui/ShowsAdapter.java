/*
 * Binds SongInfo rows for shows, songs, episodes and channels into showItemLayout views.
 * onBindViewHolder keys nearly every choice on the item's id string: it sets title and subtitle
 * text, shows or hides detail, image, badge, footer and action icon, and attaches
 * ShowsItemClickListener to the click area and, for non-channel rows, ShowsOverflowClickListener
 * to the action icon. Because RecyclerView reuses holders, each bind sets visibility explicitly
 * instead of relying on the layout's defaults. MenuItemViewHolder looks up the views and takes
 * taps on the row root without acting on them.
 */
package app.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

/**
 * RecyclerView adapter for displaying menu items.
 */
public class ShowsAdapter
        extends RecyclerView.Adapter {

    public List<SongInfo> items;
    public Activity activity;

    public ShowsAdapter(Activity activity, List<SongInfo> items, int pickerAction) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflate the menu item layout
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.showItemLayout, parent, false);
        // Every view type gets the same layout and holder, since viewType is ignored.
        return new MenuItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The cast holds because onCreateViewHolder only ever creates MenuItemViewHolder.
        MenuItemViewHolder holder = (MenuItemViewHolder) viewHolder;
        final SongInfo item = items.get(position);

        // StringBuilder for logging
        StringBuilder logBuilder = new StringBuilder()
                .append("postion ");
        logBuilder.append(position);
        logBuilder.append(" name : ");
        // The log and the title both use item.subtitle with HTML removed.
        logBuilder.append(StringUtils2.stripHtml(item.subtitle));
        
        DebugLog2.info("channel", logBuilder.toString());
        
        holder.titleView.setText(StringUtils2.stripHtml(item.subtitle));
        
        // Apply theme
        ThemeManager.INSTANCE.applyThemeRecursive(holder.rootView);
        
        // Items with a null id take the generic path here and in the image block below.
        holder.subtitleView.setVisibility(0);
        if (item.id != null) {
            if (item.id.equals("type_show")) {
                // A show's description becomes the season number; a plain description 2 reads
                // Season 2.
                StringBuilder seasonBuilder = new StringBuilder()
                        .append("Season ")
                        .append(StringUtils2.stripHtml(item.description));
                holder.subtitleView.setText(seasonBuilder.toString());
            } else if (item.id.equals("type_song")) {
                holder.subtitleView.setText(StringUtils2.stripHtml(item.description));
            } else if (item.id.equals("type_episode")) {
                holder.subtitleView.setText(StringUtils2.stripHtml(item.description));
            } else if (item.id.equals("type_channel")) {
                // 8 is View.GONE; the subtitle is made visible again before each bind.
                holder.subtitleView.setVisibility(8); // Hide subtitle for channels
            } else {
                holder.subtitleView.setText(StringUtils2.stripHtml(item.description));
            }
        } else { // Generic case
            holder.subtitleView.setText(StringUtils2.stripHtml(item.description));
        }

        // Song, episode and show set the detail text, channel hides it, and any other id clears it.
        holder.detailView.setVisibility(0);
        if (item.id != null) {
            if (item.id.equals("type_song") || item.id.equals("type_episode")) {
                holder.detailView.setText(item.label);
            } else if (item.id.equals("type_show")) {
                holder.detailView.setText(item.label);
            } else if (item.id.equals("type_channel")) {
                holder.detailView.setVisibility(8); // Hide detail for channels
            } else {
                holder.detailView.setText("");
            }
        } else { // Generic case
            holder.detailView.setText("");
        }
        
        holder.dividerView.setVisibility(8); // Hide divider

        // A null id takes the generic branch here.
        if ("type_episode".equals(item.id)) {
            holder.badgeLayout.setVisibility(8);
            holder.thumbView.setVisibility(8);
            holder.overlayLayout.setVisibility(8);
        } else if ("type_channel".equals(item.id)) {
            holder.thumbView.setVisibility(8);
            holder.badgeLayout.setVisibility(8);
            holder.overlayLayout.setVisibility(8);
        } else {
            holder.overlayLayout.setVisibility(8);
            holder.thumbView.setVisibility(0);
            holder.badgeLayout.setVisibility(0);
            
            // With no image URL, the thumbnail is cleared.
            if (item.imageUrl != null && !item.imageUrl.isEmpty()) {
                SaavnUtils.loadImageWithModule(JioSaavnSdk.getNonUiAppContext(), item.imageUrl, holder.thumbView, "Random");
            } else {
                // Clearing matters on a reused holder, which would otherwise keep the previous
                // row's image.
                holder.thumbView.setImageDrawable(null);
            }
        }

        // A new listener per bind captures this row's item and holder.
        holder.clickArea.setOnClickListener(new ShowsItemClickListener(this, item, holder));

        // Channel rows get a fixed icon and a 22 pixel width, with no overflow click listener; the
        // other rows get the layout's icon and width back and the overflow handler.
        if (item.id != null && item.id.equals("type_channel")) {
            holder.actionIcon.setImageResource(R.drawable.channelIcon); // Set specific icon for channels
            holder.actionIcon.getLayoutParams().width = 22; // Set width
            holder.actionIcon.setOnClickListener(null);
        } else {
            holder.actionIcon.setImageDrawable(null);
            // WRAP_CONTENT undoes the 22 pixel width a reused channel holder may carry.
            holder.actionIcon.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.actionIcon.setOnClickListener(new ShowsOverflowClickListener(this, item, holder, position));
        }

        // Song and episode rows show the footer and action icon and hide the extra layout; other
        // non-null ids hide the footer.
        if (item.id != null) {
            if (item.id.equals("type_song") || item.id.equals("type_episode")) {
                holder.footerLayout.setVisibility(0);
                ArrayList<Object> sources = new ArrayList<>();
                for (SongInfo menuItem : items) {
                    sources.add(null);
                }
                holder.extraLayout.setVisibility(8);
                holder.footerLayout.setVisibility(0);
                holder.actionIcon.setVisibility(0);
            } else {
                holder.footerLayout.setVisibility(8);
            }
        }
        
        // Channel rows also hide the extra layout, which the branch above leaves alone for them.
        if (item.id != null && item.id.equals("type_channel")) {
            holder.extraLayout.setVisibility(8);
        }

        // Hidden for every row, as the divider is above.
        holder.spacerView.setVisibility(8);
        try {
            ThemeManager.INSTANCE.applyThemeRecursive(holder.rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // Counts the list passed to the constructor, which the adapter holds by reference.
        return items.size();
    }

    /**
     * ViewHolder for menu items.
     */
    public class MenuItemViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        /**
         * One field per child view used during bind; an id missing from the layout leaves its
         * field null.
         */
        public View rootView;
        public TextView titleView;
        public TextView subtitleView;
        public TextView detailView;
        public RelativeLayout badgeLayout;
        public ImageView thumbView;
        public View dividerView;
        public RelativeLayout overlayLayout;
        public ImageView actionIcon;
        public LinearLayout clickArea;
        public LinearLayout footerLayout;
        public RelativeLayout extraLayout;
        public View spacerView;

        /**
         * Looks up each child by id once so every bind reuses the references.
         */
        public MenuItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            // The root's listener is this holder, and onClick below does nothing; row clicks take
            // effect through the listeners set on clickArea and actionIcon in onBindViewHolder.
            rootView.setOnClickListener(this);
            titleView = rootView.findViewById(R.id.titleId);
            subtitleView = rootView.findViewById(R.id.subtitleId);
            detailView = rootView.findViewById(R.id.detailId);
            badgeLayout = rootView.findViewById(R.id.badgeId);
            thumbView = rootView.findViewById(R.id.thumbId);
            dividerView = rootView.findViewById(R.id.dividerId);
            overlayLayout = rootView.findViewById(R.id.overlayId);
            ImageView iconView = rootView.findViewById(R.id.iconId);
            actionIcon = rootView.findViewById(R.id.actionIconId);
            clickArea = rootView.findViewById(R.id.clickAreaId);
            footerLayout = rootView.findViewById(R.id.footerId);
            extraLayout = rootView.findViewById(R.id.extraId);
            LinearLayout itemLayout = rootView.findViewById(R.id.layoutId);
            spacerView = rootView.findViewById(R.id.spacerId);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
