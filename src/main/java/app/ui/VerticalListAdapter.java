/*
 * Vertical list of media entities built on ListCellAdapter: the base class creates or recycles
 * cells, and this class fills them. getView first tries to return a recycled song cell unchanged
 * when its holder already belongs to the same item. Otherwise it takes the base view, binds it
 * through bindCell and applies the theme. bindCell fills text, thumbnail and listeners from the
 * item at the position, then handles the episode subtitle and the explicit badge for Media items
 * in song cells.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import app.deeplink.JioSaavnSdk;

public class VerticalListAdapter extends ListCellAdapter {
    public VerticalListAdapter(List<MediaEntity> list, SectionItem.SectionType sectionType, boolean z) {
        super(list, sectionType, z);
    }

    @Override // app.ui.ListCellAdapter
    public void bindCell(View view, int i) {
        MediaEntity mediaEntity = this.items.get(i);
        // Only cells with a tag are bound here, and the tag is cast to ItemViewHolder.
        if (mediaEntity != null && (view.getTag() != null || (view.getTag() instanceof ItemViewHolder))) {
            ItemViewHolder itemViewHolder = (ItemViewHolder) view.getTag();
            itemViewHolder.titleView.setText(mediaEntity.getLink());
            itemViewHolder.subtitleView.setText(mediaEntity.getSubtitle());
            if (itemViewHolder.thumbnailView != null) {
                // The thumbnail shows only in compact mode and only when getTitle is non-blank,
                // that value being loaded as the image. Every other case hides both the thumbnail
                // and the divider.
                if (!this.compact) {
                    itemViewHolder.thumbnailView.setVisibility(8);
                    itemViewHolder.dividerView.setVisibility(8);
                } else if (StringUtils2.isNotBlank(mediaEntity.getTitle())) {
                    int i2 = SaavnUtils.sdkVersion;
                    SaavnUtils.loadImageWithModule(JioSaavnSdk.getNonUiAppContext(), mediaEntity.getTitle(), itemViewHolder.thumbnailView, "Random");
                    itemViewHolder.thumbnailView.setVisibility(0);
                } else {
                    itemViewHolder.thumbnailView.setVisibility(8);
                    itemViewHolder.dividerView.setVisibility(8);
                }
            }
            // Overflow-click and long-press listeners are attached only when the cell has an
            // overflow image view; both receive this adapter, the entity and its position.
            if (itemViewHolder.imageView != null) {
                itemViewHolder.imageView.setOnClickListener(new CellOverflowClickListener(this, mediaEntity, i));
                view.setOnLongClickListener(new LongPressListener(this, mediaEntity, i));
            }
        }
        MediaEntity cellEntity = this.items.get(i);
        if (view.getTag() != null || (view.getTag() instanceof ItemViewHolder)) {
            ItemViewHolder cellHolder = (ItemViewHolder) view.getTag();
            if (cellEntity instanceof Media && cellHolder instanceof ListCellAdapter.SongCellViewHolder) {
                Media playableMedia = (Media) cellEntity;
                ItemViewHolder songHolder = (ListCellAdapter.SongCellViewHolder) cellHolder;
                // For episodes, the subtitle set above is replaced with the show title and season.
                if (playableMedia.getType2().equals("episode")) {
                    songHolder.subtitleView.setText(playableMedia.getShowTitleWithSeason());
                }
                playableMedia.hasRightsCode();
                int i3 = SaavnUtils.sdkVersion;
                // The overlay is shown for explicit items and hidden otherwise, so a recycled cell
                // never keeps an earlier item's badge.
                boolean showBadge = playableMedia.isExplicit();
                View badgeView = songHolder.overlayView;
                if (showBadge) {
                    badgeView.setVisibility(0);
                } else {
                    badgeView.setVisibility(8);
                }
            }
        }
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return super.getCount();
    }

    @Override // android.widget.Adapter
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override // android.widget.Adapter
    public long getItemId(int i) {
        return i;
    }

    @Override // app.ui.ListCellAdapter, android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        DebugLog2.debug("VerticalListAdapter", "Getting view for pos " + i);
        // Fast path: a recycled song cell whose holder subtitle equals this item's id is returned
        // without rebinding or re-theming.
        if (view != null && view.getTag() != null && (view.getTag() instanceof ListCellAdapter.SongCellViewHolder)) {
            DebugLog2.debug("VerticalListAdapter", "Getting view tag");
            ListCellAdapter.SongCellViewHolder songCellViewHolder = (ListCellAdapter.SongCellViewHolder) view.getTag();
            StringBuilder sb = StringBuilderUtil.create("view tag id is ");
            sb.append(songCellViewHolder.subtitle);
            sb.append(" song id is ");
            sb.append(this.items.get(i).getId());
            DebugLog2.debug("VerticalListAdapter", sb.toString());
            if (songCellViewHolder.subtitle.equals(this.items.get(i).getId())) {
                return view;
            }
        }
        // Any other cell goes through the base view, then full binding, then theme application.
        View cellView = super.getView(i, view, viewGroup);
        bindCell(cellView, i);
        ThemeManager.INSTANCE.applyThemeRecursive(cellView);
        return cellView;
    }

    @Override // app.ui.ListCellAdapter
    public MediaEntity itemAt(int i) {
        return this.items.get(i);
    }
}
