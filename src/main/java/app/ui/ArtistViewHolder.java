/*
 * Wraps an artist row view for the item list and exposes it through ItemViewProvider. One
 * constructor takes an existing view as-is; the other inflates the artist layout into the parent,
 * builds an ItemViewHolder for it and caches the title, subtitle and action views plus the size of
 * one dp in pixels. getModel gives no SongRowViewHolder.
 */
package app.ui;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class ArtistViewHolder implements ItemViewProvider {

    /**
     * Only root is set here; the cached views stay null, itemHolder is null and pixelDensity stays
     * 0.
     */
    public ArtistViewHolder(View v) {
        itemHolder = null;
        root = v;
    }

    @Override
    public View getItemView() {
        return root;
    }

    public View root;
    public ItemViewHolder itemHolder;

    public ArtistViewHolder(ViewGroup parent) {
        itemHolder = null;
        root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.artistItemLayout, parent, false);
        itemHolder = new ItemViewHolder(root);

        titleView = (TextView) root.findViewById(R.id.rowTitleViewId);
        subtitleView = (TextView) root.findViewById(R.id.rowSubtitleViewId);
        actionView = (View) root.findViewById(R.id.rowActionViewId);
        // One dp converted to pixels with the app display metrics and truncated to int; for
        // example 2 on a density of 2.0.
        pixelDensity  = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, JioSaavnSdk.getNonUiAppContext().getResources().getDisplayMetrics());
    }

    @Override
    public SongRowViewHolder getModel() {
        return null;
    }

    public TextView titleView;
    public TextView subtitleView;
    public View actionView;
    public String label;
    public List<String> screenClasses;
    public int pixelDensity;


    {
        // The instance initializer runs before either constructor body, so pixelDensity 0 is
        // replaced only by the ViewGroup constructor.
        label = "";
        // Names are stored in Class.toString form, such as "class app.ui.ArtistScreen", so any
        // comparison must use that same form.
        screenClasses = Arrays.asList(ArtistScreen.class.toString(), SearchFragment.class.toString(), CallerTuneFragment.class.toString(), MenuDetailsFragment.class.toString());
        pixelDensity = 0;
    }
}
