/*
 * Hosts one section tile whose view is inflated from inflatedItemLayout when the section's first
 * item is a Playlist. The constructor inflates once. setSection and refresh then look at the last
 * item instead, and if the view exists and that item is a Playlist, they bind clickTarget to an
 * AddMoreSongsClickListener for it. For items [A, B, C], A decides inflation and C the click
 * binding.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import com.galsavik.digitalsignageTv.R;

/**
 * A tile inflated only when the first child of the section is a Playlist. Otherwise itemView stays
 * null and no click target is bound.
 */
public class InflatedItemHolder implements TileHost {
    public MediaEntity currentChild;
    public View itemView;
    public SectionItem item;
    public ViewGroup parent;

    public InflatedItemHolder(ViewGroup parentGroup, SectionItem sectionItem) {
        // parent and item are assigned before inflateChildView because it reads both.
        currentChild = null;
        parent = parentGroup;
        item = sectionItem;
        inflateChildView();
    }

    @Override
    public void setListener(ItemProvider provider) {
    }

    @Override
    public String getTitle() {
        // Needs a non-null item; a null section here throws.
        return item.moduleName;
    }

    @Override
    public void setSection(SectionItem section) {
        item = section;
        if (item != null) {
            if (item.items != null && item.items.size() > 0) {
                // Takes the last item; an empty or null list leaves the previous currentChild in
                // place.
                int index = item.items.size() - 1;
                currentChild = item.items.get(index);
            }
            if (itemView != null && currentChild != null && (currentChild instanceof Playlist)) {
                Playlist playlist = (Playlist) currentChild;
                LinearLayout clickTarget = (LinearLayout) itemView.findViewById(R.id.clickTarget);
                clickTarget.setOnClickListener(new AddMoreSongsClickListener(this, playlist));
            }
        }
        // Theming runs whether or not a view was inflated.
        if (ThemeManager.INSTANCE.themeEnabled) {
            ThemeManager.INSTANCE.applyThemeRecursive(itemView);
        }
    }

    @Override
    public SectionItem getSection() {
        return item;
    }

    @Override
    public View getView() {
        return itemView;
    }

    @Override
    public void refresh() {
        // Unlike setSection, this reads item without a null check, so a section must be set before
        // refresh.
        if (item.items != null && item.items.size() > 0) {
            int index = item.items.size() - 1;
            currentChild = item.items.get(index);
        }
        if (itemView != null && currentChild instanceof Playlist) {
            Playlist playlist = (Playlist) currentChild;
            LinearLayout clickTarget = (LinearLayout) itemView.findViewById(R.id.clickTarget);
            clickTarget.setOnClickListener(new AddMoreSongsClickListener(this, playlist));
        }
    }

    public final void inflateChildView() {
        if (item != null) {
            if (item.items != null && item.items.size() > 0) {
                currentChild = item.items.get(0);
            }
            if (currentChild != null) {
                if (currentChild instanceof Playlist) {
                    // attachToRoot is false, so the view takes layout params from parent but is
                    // not added to it; the caller adds getView() itself.
                    itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.inflatedItemLayout, parent, false);
                }
            }
        }
    }

    @Override
    public void setDisplayType(SectionItem sectionItem) {
        // Only replaces the section; no click rebinding happens until setSection or refresh.
        item = sectionItem;
    }
}
