/*
 * Base RecyclerView adapter over a list of MediaEntity items, with stable ids turned on in the
 * constructor; a null list counts as zero items.
 */
package app.ui;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class ContentTileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public List<MediaEntity> items;
    public String searchQuery = "";
    public SectionItem.SectionType listener;
    public ArrayList<Integer> selectedPositions, lockedPositions;
    public SectionItem contentList;

    @Override
    public int getItemViewType(int position) {
        // Unselected ViewMoreItem rows get view type 2003; every other item, including a selected
        // ViewMoreItem, gets 2000.
        Object temp = items.get(position);
        if (temp instanceof ViewMoreItem) {
            if (!((ViewMoreItem) temp).selected) return 2003;
        }
        return 2000;
    }

    public ContentTileAdapter(SectionItem.SectionType listener) {
        this.listener = listener;
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            DebugLog2.debug("SaavnContentRecyclerAdapter", StringBuilderUtil.create("Count is ").append(items.size()).toString());
            return items.size();
        } else {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, not content: position 3 gives "3".hashCode(), which is 51. Null,
        // empty, out-of-range or null-item positions give -1.
        if (items == null || items.isEmpty() || position >= items.size() || items.get(position) == null)
            return -1;
        return Integer.toString(position).hashCode();
    }
}
