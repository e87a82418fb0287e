/*
 * For a paged list model, item 0 spans every column of the list type as a header; each other item
 * takes one span.
 */
package app.ui;

import androidx.recyclerview.widget.GridLayoutManager;

public class HeaderSpanLookup extends GridLayoutManager.SpanSizeLookup {
    public final ShelfHolder holder;

    public HeaderSpanLookup(ShelfHolder holder) {
        super();
        this.holder = holder;
    }

    @Override
    public int getSpanSize(int i) {
        if (holder.listModel.isPaged && i == 0) {
            return holder.listModel.type.getColumnCount();
        }
        return 1;
    }
}
