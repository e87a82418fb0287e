/*
 * Text view whose text uses a light-weight font loaded from the app's assets each time an instance
 * is inflated from an XML layout.
 */
package com.galsavik.digitalsignageTv.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

public class CustomTextViewLight extends AppCompatTextView {

    public CustomTextViewLight(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Layout editor previews skip the asset load and keep the default typeface.
        if (!isInEditMode())
            applyTypeface(attrs);


    }

    private void applyTypeface(AttributeSet attrs) {
        if (attrs != null) {
            Typeface typeface = Typeface.createFromAsset(getContext().getAssets(), "fonts/jiotypelight.ttf");
            setTypeface(typeface);
        }
    }
}
