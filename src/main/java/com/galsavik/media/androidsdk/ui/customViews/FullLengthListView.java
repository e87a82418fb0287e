package com.galsavik.media.androidsdk.ui.customViews;

import android.content.Context;
import android.util.AttributeSet;

import com.galsavik.media.androidsdk.ui.NonScrollListView;

/**
 * The benefits list of the upgrade dialog, as tall as all its rows.
 */
public class FullLengthListView extends NonScrollListView {

    public FullLengthListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
