/*
 * Inflates the layout for a section type and wraps the view in a SongRowViewHolder on request.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import com.galsavik.digitalsignageTv.R;

public class SectionViewFactory implements ItemViewProvider {
    public View view;

    public SectionViewFactory(ViewGroup parent, SectionItem.SectionType sectionType) {
        // The layout is chosen by enum ordinal, so reordering the SectionType constants changes
        // the mapping. Ordinals 0, 3 and 22 share the primary layout, 1 and 4 share the secondary,
        // and any ordinal not listed gets the fallback.
        switch (sectionType.ordinal()) {
            case 0:
            case 3:
            case 22:
                // attachToRoot is false, so the parent only supplies layout parameters and the
                // caller must add the view.
                this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.primarySectionLayout, parent, false);
                return;
            case 1:
            case 4:
                this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.secondarySectionLayout, parent, false);
                return;
            case 7:
                this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tertiarySectionLayout, parent, false);
                return;
            case 8:
                this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quaternarySectionLayout, parent, false);
                return;
            default:
                this.view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fallbackSectionLayout, parent, false);
                return;
        }
    }

    @Override
    public View getItemView() {
        return this.view;
    }

    @Override
    public SongRowViewHolder getModel() {
        // Each call wraps the same view in a new holder.
        return new SongRowViewHolder(this.view);
    }
}
