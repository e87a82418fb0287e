/*
 * Contract for a view showing one section: its data, item provider, display type, title and
 * refresh.
 */
package app.ui;

import android.view.View;

public interface TileHost {

    void setSection(SectionItem section);

    void setListener(ItemProvider itemProvider);

    SectionItem getSection();

    View getView();

    void refresh();

    void setDisplayType(SectionItem sectionItem);

    String getTitle();

}
