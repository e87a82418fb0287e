package com.galsavik.media.androidsdk.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.galsavik.media.androidsdk.ExpandableHeightGridView;

/**
 * The featured channels grid, always as tall as all its rows.
 */
public class ExpandedGridView extends ExpandableHeightGridView {

    public ExpandedGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        expanded = true;
    }
}
