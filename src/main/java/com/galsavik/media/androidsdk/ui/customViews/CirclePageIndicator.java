package com.galsavik.media.androidsdk.ui.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The page dots of the pro success modal's pager. The modal only finds it and hands it no pager,
 * so it has no pages to mark and draws nothing.
 */
public class CirclePageIndicator extends View {

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
