package app.ui;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Paging for a list: when the last visible row comes within getThreshold rows of the end, and no
 * page is loading, onLoadMore asks for the next page. A trailing row of the footer view type is
 * not counted. Subclasses may also watch every scroll through onScrolled(dx, dy).
 */
public abstract class ScrollListenerBase extends RecyclerView.OnScrollListener {
    public final LinearLayoutManager linearLayoutManager;
    public int currentPage = 1;
    public int previousTotal = 0;
    public boolean loading = true;

    public ScrollListenerBase(LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        onScrolled(dx, dy);
        int total = linearLayoutManager.getItemCount();
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (total > 0 && adapter != null && adapter.getItemViewType(total - 1) == getFooterViewType(total - 1)) {
            total--;
        }
        // A shorter list than before means it was reloaded from the start.
        if (total < previousTotal) {
            currentPage = 1;
            previousTotal = total;
            loading = total == 0;
        }
        if (loading && total > previousTotal) {
            loading = false;
            previousTotal = total;
        }
        int lastVisible = linearLayoutManager.findLastVisibleItemPosition();
        if (!loading && lastVisible + getThreshold(total) >= total - 1) {
            currentPage++;
            loading = true;
            onLoadMore(currentPage, total);
        }
    }

    public void onScrolled(int dx, int dy) {
    }

    public void onLoadMore(int page, int totalItemsCount) {
    }

    /**
     * How many rows before the end the next page is asked for.
     */
    public int getThreshold(int totalItemsCount) {
        return 5;
    }

    /**
     * The view type of a loading footer row; -1 when the list has none.
     */
    public int getFooterViewType(int position) {
        return -1;
    }
}
