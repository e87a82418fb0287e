/*
 * A LinearLayoutManager whose extra layout space, in pixels, is the constructor value when that
 * value is positive and 600 otherwise.
 */
package com.galsavik.media.androidsdk.managers;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class LinearLayoutExtraSpaceManager extends LinearLayoutManager {
    public int extraSpace;

    public LinearLayoutExtraSpaceManager(Context context, int extraSpace) {
        super(context);
        this.extraSpace = extraSpace;
    }

    @Override
    public int getExtraLayoutSpace(RecyclerView.State state) {
        // Zero or negative values, including an unset field, fall back to 600.
        return extraSpace > 0 ? extraSpace : 600;
    }
}
