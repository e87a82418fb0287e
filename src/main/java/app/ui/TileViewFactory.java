/*
 * Inflates one tile layout for a section type, without attaching it to the parent, and keeps it.
 * getItemView returns that same view, while getModel wraps a new SongRowViewHolder around it on
 * every call.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.galsavik.digitalsignageTv.R;

public class TileViewFactory implements ItemViewProvider {
    public View view;

    public TileViewFactory(ViewGroup parent, SectionItem.SectionType viewType) {
        // The layout is picked by the position of the section type.
        switch (viewType.ordinal()) {
            // Ordinals 2 and 5 share one layout, 6 and 21 each have their own, and every other
            // ordinal falls back to the default, so reordering the enum constants changes the
            // layout a type gets.
            case 2:
            case 5:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.T, parent, false);
                break;

            case 6:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.P, parent, false);
                break;

            case 21:
                DebugLog2.debug("inflate", "R.layout.home_tile_carousel_jiotune");
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.a0, parent, false);
                break;

            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.X0, parent, false);
        }
    }

    @Override
    public SongRowViewHolder getModel() {
        return new SongRowViewHolder(view);
    }

    @Override
    public View getItemView() {
        return view;
    }
}
