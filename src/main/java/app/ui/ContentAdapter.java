package app.ui;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.galsavik.digitalsignageTv.R;

/**
 * The sectioned feed of the home page and the list screens: one row per SectionItem, in the order
 * SectionItem sorts in, each drawn by the TileHost its type calls for. A section whose view type
 * has a holder in customViewHolders (a header, footer, banner or ad slot the screen built) is drawn
 * by that holder.
 */
public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ViewHolder> {
    public List<SectionItem> sections;
    /** The screen's class name; tiles pass it on as their screen. */
    public String screenName;
    public Map<Integer, TileHost> customViewHolders = new HashMap<>();
    public List<TileHost> tiles = new ArrayList<>();
    public RecyclerView recyclerView;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TileHost tile;

        public ViewHolder(TileHost tile) {
            super(tile.getView());
            this.tile = tile;
        }
    }

    public ContentAdapter(List<SectionItem> sections, String screenName) {
        this.screenName = screenName;
        updateItems(sections, true);
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    @Override
    public int getItemViewType(int position) {
        return sections.get(position).getType();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TileHost tile = customViewHolders.get(viewType);
        if (tile == null) {
            SectionItem section = null;
            for (SectionItem s : sections) {
                if (s.getType() == viewType) {
                    section = s;
                    break;
                }
            }
            tile = createTile(parent, section);
            tile.setSection(section);
            tile.setListener(section.renderer);
        }
        tiles.add(tile);
        return new ViewHolder(tile);
    }

    public TileHost createTile(ViewGroup parent, SectionItem section) {
        switch (section.type) {
            case CELLS_STANDARD:
            case CELLS_TEXT:
                return new ListSectionView(parent, R.layout.list_section, screenName);
            case CELLS_EDITORSNOTE:
                return new EditorsNoteViewHolder(parent, screenName);
            case SHOWCASE_ADSECTION:
                return new LinearItemHolder(parent, screenName);
            case INFEED_ADSECTION:
                return new InfeedView(parent, screenName);
            case HEADER:
                return new MediaCardHolder(parent, section);
            case TEXT_DETAILS:
                return new TextDetailsHolder(parent, screenName);
            case MYJIOTUNE:
                return new JioTuneCard(parent);
            default:
                return new ShelfHolder(parent, section.type, screenName);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.tile.setDisplayType(sections.get(position));
        holder.tile.refresh();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = null;
    }

    /** Lays the list this adapter is shown in out with layoutManager again, showing adapter. */
    public void bindLayout(ContentAdapter adapter, RecyclerView.LayoutManager layoutManager) {
        if (recyclerView == null) return;
        recyclerView.setLayoutManager(layoutManager);
        if (recyclerView.getAdapter() != adapter) recyclerView.setAdapter(adapter);
    }

    public boolean hasModule(String moduleName) {
        for (SectionItem section : sections) {
            if (section.moduleName.equals(moduleName)) return true;
        }
        return false;
    }

    /** The tile drawing the section of that module, if one has been made. */
    public TileHost findTile(String moduleName) {
        for (TileHost tile : tiles) {
            if (tile.getSection() != null && moduleName.equals(tile.getSection().moduleName)) return tile;
        }
        for (TileHost tile : customViewHolders.values()) {
            if (tile.getSection() != null && moduleName.equals(tile.getSection().moduleName)) return tile;
        }
        return null;
    }

    /** Shows items in place of the sections; the caller tells the list. */
    public void updateItems(List<SectionItem> items, boolean sort) {
        sections = new ArrayList<>(items);
        if (sort) Collections.sort(sections);
    }

    /** Takes in the sections of items not shown yet; the caller tells the list with addSection. */
    public void appendItems(List<SectionItem> items) {
        for (SectionItem item : items) {
            if (!sections.contains(item)) sections.add(item);
        }
        Collections.sort(sections);
    }

    public void addSection(SectionItem section) {
        if (!sections.contains(section)) {
            sections.add(section);
            Collections.sort(sections);
        }
        notifyItemInserted(sections.indexOf(section));
    }

    /** The section has left items: the list shows items without it. */
    public void updateSection(SectionItem section, List<SectionItem> items) {
        int index = sections.indexOf(section);
        updateItems(items, true);
        if (index >= 0) notifyItemRemoved(index);
        else notifyDataSetChanged();
    }

    public void removeItem(String moduleName) {
        for (int i = 0; i < sections.size(); i++) {
            if (sections.get(i).moduleName.equals(moduleName)) {
                sections.remove(i);
                notifyItemRemoved(i);
                return;
            }
        }
    }
}
