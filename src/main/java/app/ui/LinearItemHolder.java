/*
 * Section tile whose view is a vertical LinearLayout filled by a ShowcaseAdManager. Setting a
 * section or refreshing rotates the showcase ad, and refresh also copies the module name into the
 * title.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class LinearItemHolder implements TileHost {
    public SectionItem item;
    public LinearLayout container;
    public ShowcaseAdManager adapter;
    public String summaryText;
    public LinearLayout headerLayout;

    public LinearItemHolder(View view, String str) {
        summaryText = "";
        // The container is built first because the ad manager is handed it.
        buildContainer(view.getContext());
        adapter = new ShowcaseAdManager(view.getContext(), container);
    }

    @Override
    public void setListener(ItemProvider listener) {
    }

    @Override
    public String getTitle() {
        // Stays empty until refresh runs with a section set.
        return summaryText;
    }

    @Override
    public void setSection(SectionItem section) {
        item = section;
        if (adapter != null) {
            adapter.rotateShowcaseAd(false);
        }
    }

    @Override
    public SectionItem getSection() {
        return item;
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public void refresh() {
        if (item != null) {
            summaryText = item.moduleName;
            adapter.rotateShowcaseAd(false);
        }
    }

    @Override
    public void setDisplayType(SectionItem sectionItem) {
        item = sectionItem;
    }

    public final void buildContainer(Context context) {
        container = new LinearLayout(context);
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height; gravity 1 is
        // CENTER_HORIZONTAL.
        container.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(1);
    }
}
