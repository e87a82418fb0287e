/*
 * Wraps an inflated view and its section item as a TileHost, theming the view on construction when
 * theming is enabled. setListener, setSection and refresh do nothing.
 */
package app.ui;

import android.view.View;

public class ItemViewHolder2 implements TileHost {
    public View view;
    public SectionItem item;

    public ItemViewHolder2(View view, SectionItem item) {
        if (ThemeManager.INSTANCE.isThemeEnabled()) {
            ThemeManager.INSTANCE.applyTheme(view);
        }
        this.view = view;
        this.item = item;
    }

    @Override
    public void setListener(ItemProvider itemProvider) {

    }

    @Override
    public SectionItem getSection() {
        return this.item;
    }

    @Override
    public void setSection(SectionItem sectionItem) {

    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public String getTitle() {
        return item.moduleName;
    }

    @Override
    public void refresh() {

    }

    @Override
    public void setDisplayType(SectionItem sectionItem) {
        item = sectionItem;
    }
}
