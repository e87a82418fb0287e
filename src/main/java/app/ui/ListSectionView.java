/*
 * Renders one section as a titled, non-scrolling list. setSection inflates the layout, fills the
 * title and subtitle, and binds a VerticalListAdapter over the section's items, adding a footer
 * when the section has an action. refresh reuses those views with the section's current items, and
 * setListener makes the footer open the section's deeplink. setSection must run before refresh,
 * updateTexts, setListener or getView, since those use the views it creates.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galsavik.media.androidsdk.ui.NonScrollListView;
import com.galsavik.digitalsignageTv.R;

public class ListSectionView implements TileHost {

    public ViewGroup parent;
    public int layoutId;
    public SectionItem section;
    public NonScrollListView listView;
    public View rootView;
    public VerticalListAdapter sectionAdapter;
    public TextView nameView;
    public TextView subtitleView;
    public View footerView;
    public String sectionKey;

    /**
     * Only stores the arguments; nothing is inflated until setSection.
     */
    public ListSectionView(ViewGroup parent, int layoutId, String sectionKey) {
        this.parent = parent;
        this.layoutId = layoutId;
        this.sectionKey = sectionKey;
    }

    @Override
    public void setSection(SectionItem section) {
        this.section = section;
        this.rootView = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        this.listView = (NonScrollListView) rootView.findViewById(R.id.sectionList);
        this.nameView = (TextView) rootView.findViewById(R.id.sectionTitle);
        this.subtitleView = (TextView) rootView.findViewById(R.id.sectionSubtitle);
        updateTexts();
        sectionAdapter = new VerticalListAdapter(section.items, section.type, true);
        listView.setAdapter(sectionAdapter);

        // The adapter also receives the section and the key, which it keeps as sectionType and
        // label.
        sectionAdapter.sectionType = section;
        sectionAdapter.label = sectionKey;

        if (section.hasAction()) {
            footerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sectionFooter, parent, false);
            // The text is the localized prefix, a space, then a localized label built from the
            // action type with s appended and capitalized; for type album the label comes from
            // albums.
            String footerText = StringBuilderUtils.appendText(R.string.footerPrefix, new StringBuilder(), " ").append(SaavnUtils.getLocalizedLabel(StringUtils2.capitalize(section.actionJson.optString("type") + "s"))).toString();
            ((TextView) footerView.findViewById(R.id.footerText)).setText(footerText);
            listView.addFooterView(footerView);
        }

        DebugLog2.debug("search123", "Data: " + section.getTitleText());

    }

    @Override
    public void refresh() {
        updateTexts();
        // Points the existing adapter at the section's item list and redraws; the views and
        // adapter are not rebuilt.
        sectionAdapter.items = section.items;
        sectionAdapter.notifyDataSetChanged();
    }

    public final void updateTexts() {
        section.getTitleText();
        if (!section.getTitleText().isEmpty()) {
            nameView.setText(section.getFormattedTitle());
            nameView.setVisibility(View.VISIBLE);
        } else {
            nameView.setVisibility(View.GONE);
        }

        // The subtitle is shown only when its HTML-stripped text is non-null and non-empty;
        // otherwise the view is hidden.
        if (StringUtils2.stripHtml(section.subtitle) != null && !StringUtils2.stripHtml(section.subtitle).isEmpty()) {
            subtitleView.setText(StringUtils2.stripHtml(section.subtitle));
            subtitleView.setVisibility(View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getTitle() {
        return section.moduleName;
    }

    @Override
    public void setDisplayType(SectionItem section) {
        // Only replaces the stored section; the views keep the old data until refresh reads the
        // new section's texts and items.
        this.section = section;
    }

    @Override
    public void setListener(final ItemProvider listener) {
        // Does nothing unless setSection already built a footer. listener.getItem() is read at
        // click time, not when the click handler is attached.
        if (section.hasAction() && footerView != null) {
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SaavnActionExecutor executor = new SaavnActionExecutor(null);
                    executor.handleDeeplink(section, listener.getItem(), sectionKey);
                }
            });
        }
    }

    @Override
    public SectionItem getSection() {
        return section;
    }

    @Override
    public View getView() {
        return this.rootView;
    }
}
