/*
 * Text view whose text uses a medium-weight font loaded from the app's assets each time an
 * instance is inflated from an XML layout.
 */
package com.galsavik.digitalsignageTv.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextViewMedium extends AppCompatTextView {

    public CustomTextViewMedium(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout editor previews skip the asset load and keep the default typeface.
        if (!isInEditMode())
            applyTypeface(attrs);
    }

    private void applyTypeface(AttributeSet attrs) {
        if (attrs != null) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/jiotypemedium.ttf");
            setTypeface(typeface);
        }
    }
}
