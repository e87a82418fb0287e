/*
 * Base list adapter that turns MediaEntity items into cells: getView builds each cell through
 * ItemSizeCalculator for cellType, tags it with a holder chosen by the item's type, lets bindCell
 * fill it and attaches a click listener. Artist-style cells shown on a screen named by label get
 * SearchResultClickListener in place of the default ListCellClickListener.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;
import com.galsavik.digitalsignageTv.R;

/**
 * Base adapter for list cells.
 * Extends BaseAdapter and provides common functionality for cell adapters.
 */
public abstract class ListCellAdapter extends BaseAdapter {

    public List<MediaEntity> items;
    public boolean compact;
    public SectionItem.SectionType cellType;

    public ListCellAdapter(List<MediaEntity> items, SectionItem.SectionType cellType, boolean compact) {
        this.items = items;
        this.cellType = cellType;
        this.compact = compact;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no cell is requested.
        return items != null ? items.size() : 0;
    }

    public MediaEntity itemAt(int position) {
        throw null;
    }

    public void bindCell(View view, int position) {
        throw null;
    }

    public SectionItem sectionType = null;
    /** The class name of the screen that shows the cells; SearchResultClickListener routes a cell's click by it. */
    public String label;

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        ItemViewProvider holder = null;

        if (convertView == null) {
            holder = ItemSizeCalculator.getInstance().createViewHolder(parent, cellType);
        } else {
            holder = ItemSizeCalculator.getInstance().createViewHolder(parent, cellType);
        }

        MediaEntity source = itemAt(position);
        View itemView = holder.getItemView();

        // Media items get a SongCellViewHolder carrying their getId2() value as subtitle; every
        // other item gets a plain ItemViewHolder.
        if (source instanceof Media) {
            itemView.setTag(new SongCellViewHolder(itemView, (Media) source));
        } else {
            itemView.setTag(new ItemViewHolder(itemView));
        }

        bindCell(holder.getItemView(), position);
        // The default listener is set first so the artist branch below can replace it, since a
        // view keeps only the last listener set.
        holder.getItemView().setOnClickListener(new ListCellClickListener(this, position));
        // Both conditions must hold: the holder is an ArtistViewHolder and its screenClasses
        // include label; the label is copied onto the holder before its listener is built.
        if (holder instanceof ArtistViewHolder && ((ArtistViewHolder) holder).screenClasses.contains(label)) {
            ((ArtistViewHolder) holder).label = label;
            holder.getItemView().setOnClickListener(new SearchResultClickListener((ArtistViewHolder) holder, source, position, sectionType, items));
        }
        return holder.getItemView();
    }

    public class SongCellViewHolder extends ItemViewHolder {
        public String subtitle = null;

        public SongCellViewHolder(View view, Media source) {
            super(view);
            subtitle = source.getId2();
            TextView subtitleView = (TextView) view.findViewById(R.id.cellSubtitleId);
        }
    }
}
