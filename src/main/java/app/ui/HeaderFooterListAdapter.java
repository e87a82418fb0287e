/*
 * Presents a ListAdapter followed by a list of HeaderGridView.HeaderInfo entries as one
 * ListAdapter. Positions below the wrapped adapter's count go to it, and the rest index into the
 * entries. With a wrapped count of 4 and two entries, getCount is 6 and position 5 reads entry 1.
 * Entry views are returned as stored, with the header/footer view type and id -1, and their
 * selectability comes from isSelectable. Observers and filtering go only to the wrapped adapter.
 */
package app.ui;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import com.galsavik.media.androidsdk.ui.customViews.HeaderGridView;

import java.util.ArrayList;

public class HeaderFooterListAdapter implements WrapperListAdapter, Filterable {

    /**
     * Shared empty list used when null entries are passed; every such adapter refers to this same
     * instance.
     */
    public static final ArrayList<HeaderGridView.HeaderInfo> emptyEntries = new ArrayList<HeaderGridView.HeaderInfo>();

    public final ListAdapter wrappedAdapter;
    public ArrayList<HeaderGridView.HeaderInfo> headers;

    /**
     * Fixed at construction; it is also false when the wrapped adapter is null.
     */
    public final boolean filterable;

    /**
     * Computed once in the constructor, so later changes to an entry's isSelectable are not seen
     * by areAllItemsEnabled.
     */
    public boolean headersEnabled;

    public HeaderFooterListAdapter(ArrayList<HeaderGridView.HeaderInfo> headers,
                                   ListAdapter adapter) {
        wrappedAdapter = adapter;
        filterable = adapter instanceof Filterable;

        this.headers = headers == null ? emptyEntries : headers;

        headersEnabled = allEntriesEnabled(this.headers);
    }

    /**
     * Determines if all header or footer views are enabled.
     * 
     * @param entries The list of header/footer views.
     * 
     * @return True if all header/footer views are enabled, false otherwise.
     */
    public final boolean allEntriesEnabled(ArrayList<HeaderGridView.HeaderInfo> entries) {
        // A null or empty list counts as all enabled.
        if (entries != null) {
            for (HeaderGridView.HeaderInfo info : entries) {
                if (!info.isSelectable) {
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public ListAdapter getWrappedAdapter() {
        return wrappedAdapter;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // With a wrapped adapter, this is true only if every entry and every wrapped item is
        // enabled.
        return wrappedAdapter == null
                || (headersEnabled && wrappedAdapter.areAllItemsEnabled());
    }

    @Override
    public boolean isEnabled(int position) {
        int index = 0;

        if (wrappedAdapter != null) {
            index = wrappedAdapter.getCount();
            if (position < index) {
                return wrappedAdapter.isEnabled(position);
            }
        }

        // Positions at or past getCount make the ArrayList get throw IndexOutOfBoundsException;
        // the same holds in getItem and getView.
        return headers.get(position - index).isSelectable;
    }

    @Override
    public int getCount() {
        if (wrappedAdapter != null) {
            int numHeaders = headers.size();
            return numHeaders + wrappedAdapter.getCount();
        } else {
            return headers.size();
        }
    }

    @Override
    public Object getItem(int position) {
        int index = 0;

        if (wrappedAdapter != null) {
            index = wrappedAdapter.getCount();
            if (position < index) {
                return wrappedAdapter.getItem(position);
            }
        }

        // Entry positions return the entry's data object rather than its view.
        return headers.get(position - index).data;
    }

    @Override
    public long getItemId(int position) {
        if (wrappedAdapter != null && position < wrappedAdapter.getCount()) {
            return wrappedAdapter.getItemId(position);
        }

        // Entries have no ids, so -1 is reported for them.
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        if (wrappedAdapter != null && position < wrappedAdapter.getCount()) {
            return wrappedAdapter.getItemViewType(position);
        }

        // ListView does not recycle views of this type, so a stored entry view is not handed back
        // as convertView for another row.
        return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
    }

    @Override
    public int getViewTypeCount() {
        if (wrappedAdapter != null) {
            // The header/footer type is not a recycled type, so it is not added to the count.
            return wrappedAdapter.getViewTypeCount();
        }

        return 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int index = 0;

        if (wrappedAdapter != null) {
            index = wrappedAdapter.getCount();
            if (position < index) {
                return wrappedAdapter.getView(position, convertView, parent);
            }
        }

        return headers.get(position - index).view;
    }

    @Override
    public boolean hasStableIds() {
        return wrappedAdapter != null && wrappedAdapter.hasStableIds();
    }

    @Override
    public boolean isEmpty() {
        // Only the wrapped items decide emptiness, so entries alone still report empty.
        return (wrappedAdapter == null || wrappedAdapter.isEmpty());
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // Only the wrapped adapter notifies observers; changes to entries are not signalled
        // through this adapter.
        if (wrappedAdapter != null) {
            wrappedAdapter.registerDataSetObserver(observer);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (wrappedAdapter != null) {
            wrappedAdapter.unregisterDataSetObserver(observer);
        }
    }

    @Override
    public Filter getFilter() {
        if (filterable) {
            return ((Filterable) wrappedAdapter).getFilter();
        } else {
            return null;
        }
    }
}
