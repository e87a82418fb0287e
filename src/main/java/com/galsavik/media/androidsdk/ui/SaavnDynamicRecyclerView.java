package com.galsavik.media.androidsdk.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.ContentAdapter;

/**
 * The list of the feed screens; contentAdapter is the sectioned adapter it shows, if any.
 */
public class SaavnDynamicRecyclerView extends RecyclerView {
    public ContentAdapter contentAdapter;

    public SaavnDynamicRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        contentAdapter = adapter instanceof ContentAdapter ? (ContentAdapter) adapter : null;
    }
}
