/*
 * A GridView that can show footer views after the grid's own items by putting its adapter inside a
 * HeaderFooterListAdapter. addFooterView places each view inside a HeaderFrameLayout and records
 * it in footerInfos. If an adapter is already set and is not yet a HeaderFooterListAdapter,
 * addFooterView replaces it with one built from footerInfos. setAdapter wraps the adapter in the
 * same way whenever the header or footer list is non-empty. getAdapter returns whatever is stored
 * in the adapter field, so it may be the wrapper rather than the adapter the caller passed in.
 */
package com.galsavik.media.androidsdk.ui.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

import app.ui.HeaderFooterListAdapter;

public class HeaderGridView extends GridView {

    /**
     * The adapter the grid actually displays; after setAdapter or addFooterView it may be a
     * HeaderFooterListAdapter wrapping the caller's adapter.
     */
    public ListAdapter adapter;

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArrayList<HeaderInfo> headerInfos = new ArrayList<HeaderInfo>();
    public ArrayList<HeaderInfo> footerInfos = new ArrayList<HeaderInfo>();

    /**
     * The footer is recorded as selectable with no data. With no adapter set, the footer is only
     * recorded, and a later setAdapter wraps the adapter because footerInfos is then non-empty. If
     * the adapter is already a HeaderFooterListAdapter, only a relayout and redraw are requested.
     */
    public void addFooterView(View view) {
        HeaderInfo footerInfo = new HeaderInfo();
        ViewGroup layout = new HeaderFrameLayout(getContext());
        layout.addView(view);
        footerInfo.view = layout;
        footerInfo.data = null;
        footerInfo.isSelectable = true;
        footerInfos.add(footerInfo);
        if (this.adapter != null) {
            if (!(adapter instanceof HeaderFooterListAdapter)) {
                this.adapter = new HeaderFooterListAdapter(footerInfos,
                        this.adapter);
                // setAdapter scrolls the grid back to the top, so the selected item (or, in touch
                // mode, the first visible one) is kept.
                int keep = getSelectedItemPosition() >= 0 ? getSelectedItemPosition() : getFirstVisiblePosition();
                super.setAdapter(this.adapter);
                setSelection(keep);
            }
            requestLayout();
            invalidate();
        }
    }

    public int getHeaderViewsCount() {
        return headerInfos.size();
    }

    public int getFooterViewsCount() {
        return footerInfos.size();
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;

        // Wrapping happens only when at least one header or footer exists; otherwise the caller's
        // adapter is stored unchanged, and getAdapter returns it as is.
        if (headerInfos.size() > 0 || footerInfos.size() > 0) {
            this.adapter = new HeaderFooterListAdapter(footerInfos, adapter);
        } else {
            this.adapter = adapter;
        }

        super.setAdapter(adapter);
        super.setAdapter(this.adapter);
        requestLayout();
    }

    /**
     * Record for one header or footer: the container view, an attached data object (null for
     * footers added here), and whether the row can be selected.
     */
    public class HeaderInfo {
        public ViewGroup view;
        public Object data;
        public boolean isSelectable;
    }


    public class HeaderFrameLayout extends FrameLayout {
        public HeaderFrameLayout(Context context) {
            super(context);
        }

        // Stretch the footer across the grid's inner width
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Example: a grid measured at 720 px with 16 px of padding on each side gives the
            // footer 720 - 16 - 16 = 688 px. The incoming width mode is kept and the height spec
            // is passed through untouched.
            super.onMeasure(MeasureSpec.makeMeasureSpec(HeaderGridView.this.getMeasuredWidth()
                            - HeaderGridView.this.getPaddingLeft() - HeaderGridView.this.getPaddingRight(),
                    MeasureSpec.getMode(widthMeasureSpec)), heightMeasureSpec);
        }
    }

}
