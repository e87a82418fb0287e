/*
 * Recolours a view tree from lookup tables keyed by view ID. applyThemeRecursive visits children
 * first, then sets each view's text colour, background and colour filter. Each lookup uses a value
 * map when the shared INSTANCE has themeEnabled, and an ID map otherwise. Views whose ID is
 * missing from a table keep their look, and an exception is printed and skips the remaining steps
 * for that view.
 */
package app.ui;

import android.graphics.PorterDuff;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class ThemeManager {

    /**
     * New instances start with the theme off; the apply methods read only INSTANCE's flag.
     */
    public ThemeManager() {
        themeEnabled = false;
    }

    public static final ThemeManager INSTANCE = new ThemeManager();

    public boolean themeEnabled;

    public boolean isThemeEnabled() {
        return themeEnabled;
    }

    public final void applyThemeRecursive(View root) {
        if(root == null) {
            return;
        }

        try {
            if (root instanceof ViewGroup) {
                // Children are themed before their parent, depth first.
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    applyThemeRecursive(((ViewGroup) root).getChildAt(i));
                }
            }

            applyTextColor(root);
            applyBackground(root);
            applyColorFilter(root);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void applyTheme(View root) {
        applyThemeRecursive(root);
    }




    public void applyBackground(View mView) {
        boolean themeActive = INSTANCE.themeEnabled;
        JioSaavnSdk.getNonUiAppContext().getResources().getString(R.string.themeName);

        int viewId = mView.getId();
        // -1 is View.NO_ID, so views without an ID are left alone.
        if(viewId != -1) {

            viewId = mView.getId();
            // A tertiary table hit is a colour resource set as the background colour; on a miss,
            // the primary table's value is set as a background resource instead.
            int foundValue = (themeActive ? ResourceTables.tertiaryValueMap : ResourceTables.tertiaryIdMap).get(viewId, -1);
            if(foundValue != -1){
                mView.setBackgroundColor(ContextCompat.getColor(JioSaavnSdk.getAppContext(), foundValue ));
            }else{

                viewId = mView.getId();
                foundValue = (themeActive ? ResourceTables.primaryValueMap : ResourceTables.primaryIdMap).get(viewId, -1);
                if(foundValue != -1){
                    mView.setBackgroundResource(foundValue);
                }
            }
        }
    }


    /**
     * TextViews tagged TAG_FOR_EXCLUDE_THEME, with case ignored, keep their text colour.
     */
    public static void applyTextColor(View mView) {
        if(mView instanceof TextView && ( mView.getTag() == null || !(mView.getTag().toString().equalsIgnoreCase("TAG_FOR_EXCLUDE_THEME"))  )) {

            int viewId = mView.getId();
            int foundVal = (INSTANCE.themeEnabled ? ResourceTables.quaternaryValueMap : ResourceTables.quaternaryIdMap).get(viewId, -1);
            if(foundVal != -1){
                ((TextView)mView).setTextColor(ContextCompat.getColor(JioSaavnSdk.getNonUiAppContext(), foundVal));
            }
        }
    }

    /**
     * For a TextView, the colour tints its existing background drawable and needs one to be set;
     * an ImageView gets the filter on its image. SRC_ATOP keeps the drawable's shape and replaces
     * its colour.
     */
    public static void applyColorFilter(View mView){
        if(mView instanceof TextView) {
            TextView textView = (TextView)mView;
            int viewId = textView.getId();
            viewId = ResourceTables.getMappedId(viewId, INSTANCE.themeEnabled);
            // A mapped id of -1 skips the tint.
            if(viewId != -1 && textView.getBackground()!=null){
                textView.getBackground().setColorFilter(ContextCompat.getColor(JioSaavnSdk.getNonUiAppContext(), viewId), PorterDuff.Mode.SRC_ATOP);
            }
        } else if(mView instanceof ImageView) {
            int viewId = mView.getId();
            viewId = ResourceTables.getMappedId(viewId, INSTANCE.themeEnabled);
            ImageView imageView = (ImageView)mView;
            if(viewId != -1) {
                imageView.setColorFilter(ContextCompat.getColor(JioSaavnSdk.getNonUiAppContext(), viewId), PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

}
