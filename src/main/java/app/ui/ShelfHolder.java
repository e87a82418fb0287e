/*
 * Binds one SectionItem to a shelf view that holds a title, a subtitle, an optional action button
 * and a horizontal grid of tiles. The constructor inflates the layout and sets up the adapter,
 * layout manager and spacing decoration. setSection must run before the first layout or click,
 * because SpacingDecoration, refresh and setListener all read listModel, which is null until
 * setSection or setDisplayType stores it. refresh copies the section's items into the adapter and
 * hides the whole shelf only in one case.
 */
package app.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONObject;

import com.galsavik.digitalsignageTv.R;

public class ShelfHolder implements TileHost {
    public View rootView;
    public RecyclerView list;
    public TextView titleView;
    public TextView subtitleView;
    public HorizontalContentTileAdapter adapter;
    public SectionItem listModel;
    public String sectionTitle = "";
    public float spacing = 0;
    public String screenName = "";

    public ShelfHolder(ViewGroup parent, SectionItem.SectionType type, String screenName) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        rootView = layoutInflater.inflate(R.layout.shelf_section, parent, false);
        list = rootView.findViewById(R.id.shelf_list);
        list.setNestedScrollingEnabled(false); // the enclosing list does the scrolling
        titleView = rootView.findViewById(R.id.shelf_title);
        subtitleView = rootView.findViewById(R.id.shelf_subtitle);
        this.screenName = screenName;
        setupRecycler(parent.getContext(), type);
    }

    public void setupRecycler(final Context context, final SectionItem.SectionType cellType) {

        // At this point listModel is still null, so the adapter's contentList stays null until
        // setSection.
        DisplayUtils.getDisplaySize(context);
        adapter = new HorizontalContentTileAdapter(cellType);
        adapter.contentList = listModel;
        adapter.searchQuery = screenName;
        list.setAdapter(adapter);
        Resources res = context.getResources();
        int ordinal = cellType.ordinal();
        // Gaps are 3 dp for section types with ordinal 1 or 4 and 20 dp otherwise, and the edge
        // gap is 24 dp. Example: at a density of 2.0 these are 6, 40 and 48 px; the int casts
        // below drop any fraction.
        spacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ordinal != 1 && ordinal != 4 ? 20 : 3, res.getDisplayMetrics());
        float edgespacing = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, res.getDisplayMetrics());
        RecyclerView slotv = list;
        // In a horizontal GridLayoutManager the span count sets the rows per column, so the first
        // getColumnCount positions form the first column.
        GridLayoutManager m = new GridLayoutManager(context, cellType.getColumnCount());
        m.setOrientation(LinearLayoutManager.HORIZONTAL);
        slotv.setLayoutManager(m);
        slotv.addItemDecoration(new SpacingDecoration((int) spacing, (int) edgespacing, cellType));



    }

    public class SpacingDecoration extends RecyclerView.ItemDecoration {
        public int spacing;
        public int edgeSpacing;
        public SectionItem.SectionType layoutType;

        public SpacingDecoration(int spacing, int edgeSpacing, SectionItem.SectionType layoutType) {
            this.spacing = spacing;
            this.edgeSpacing = edgeSpacing;
            this.layoutType = layoutType;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Every tile gets the normal gap on its right, and only the last adapter position gets
            // the wider edge gap there.
            outRect.right = spacing;

            if (parent.getChildLayoutPosition(view) == adapter.getItemCount() - 1) {
                outRect.right = edgeSpacing;
            }

            // Adds the left edge gap to the first column. For SS_WIDESCREEN_DOUBLE with a header,
            // only position 0 gets it. Otherwise the first getColumnCount positions get it, so
            // with 2 rows positions 0 and 1 are padded.
            if(listModel.type.equals(SectionItem.SectionType.SS_WIDESCREEN_DOUBLE)){
                if(adapter.hasHeader && parent.getChildLayoutPosition(view) == 0){
                    outRect.left = edgeSpacing;
                }else if(!adapter.hasHeader && parent.getChildLayoutPosition(view) < layoutType.getColumnCount()){
                    outRect.left = edgeSpacing;
                }
            }else{
                if (parent.getChildLayoutPosition(view) < layoutType.getColumnCount()) {
                    outRect.left = edgeSpacing;
                }
            }

        }
    }

    @Override
    public void setSection(SectionItem section) {
        listModel = section;
        // A paged section is shown with a header, and the span lookup below is installed only for
        // SS_WIDESCREEN_DOUBLE.
        adapter.hasHeader = section.isPaged;
        adapter.contentList = section;
        RecyclerView.LayoutManager m = list.getLayoutManager();
        if (m != null && m instanceof GridLayoutManager && listModel.type.equals(SectionItem.SectionType.SS_WIDESCREEN_DOUBLE)) {
            ((GridLayoutManager) m).setSpanSizeLookup(new HeaderSpanLookup(this));
        }
        refresh();
        sectionTitle = listModel.moduleName;
        if (listModel.hasAction()) {
            rootView.findViewById(R.id.shelf_action).setVisibility(View.VISIBLE);
            JSONObject ac = listModel.actionJson;
            if (ac != null) {
                // The default label joins the action_prefix string, a space and the localized,
                // capitalized type with "s" added; for example, type "album" yields "Albums" after
                // the prefix. A "title" in actionJson replaces it.
                String actionTitle = StringBuilderUtils.appendText(R.string.action_prefix, new StringBuilder(), " ").append(SaavnUtils.getLocalizedLabel(StringUtils2.capitalize(listModel.actionJson.optString("type") + "s"))).toString();
                if (ac.has("title")) {
                    actionTitle = ac.optString("title");
                }
                ((TextView) rootView.findViewById(R.id.shelf_action_title)).setText(actionTitle);
            }
        } else {
            rootView.findViewById(R.id.shelf_action).setVisibility(View.GONE);
        }
        refreshTexts();




    }

    @Override
    public void setDisplayType(SectionItem section) {
        // Stores the section and its title only; the adapter and views are not updated until
        // refresh or setSection runs.
        listModel = section;
        sectionTitle = listModel.moduleName;

    }

    @Override
    public void setListener(final ItemProvider provider) {
        if (listModel.hasAction() && rootView.findViewById(R.id.shelf_action) != null) {
            rootView.findViewById(R.id.shelf_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SaavnActionExecutor actionExecutor = new SaavnActionExecutor(null);
                    // provider.getItem() is called at tap time, so the click uses the item current
                    // then rather than when the listener was set.
                    actionExecutor.handleDeeplink(listModel, provider.getItem(), screenName);
                }
            });
        }
    }

    @Override
    public String getTitle() {
        return sectionTitle;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public SectionItem getSection() {
        return listModel;
    }

    /**
     * Hides the title and subtitle views when there is nothing to show and shows them otherwise,
     * so a holder that is reused reflects its current section.
     */
    public void refreshTexts() {
        if (listModel != null) {
            // A highlighted section always hides both texts, whatever they hold.
            if (listModel.isHighlighted) {
                titleView.setVisibility(View.GONE);
                subtitleView.setVisibility(View.GONE);
            } else {
                String title = listModel.getTitleText();

                // Visibility is decided by the raw title text, but the formatted title is what
                // gets displayed.
                if (!listModel.getTitleText().isEmpty()) {
                    titleView.setText(listModel.getFormattedTitle());
                    titleView.setVisibility(View.VISIBLE);
                } else
                    titleView.setVisibility(View.GONE);
                if (StringUtils2.stripHtml(listModel.subtitle) != null &&
                        !StringUtils2.stripHtml(listModel.subtitle).isEmpty()) {
                    subtitleView.setText(StringUtils2.stripHtml(listModel.subtitle));
                    subtitleView.setVisibility(View.VISIBLE);
                } else
                    subtitleView.setVisibility(View.GONE);

            }
        }
    }

    @Override
    public void refresh() {
        refreshTexts();
        adapter.contentList = listModel;
        adapter.items = listModel.items;
        // The shelf is hidden only when the section is pinned, not visible and without items. For
        // example, a pinned, not visible section with an empty or null list is GONE, while the
        // same section with three items stays VISIBLE.
        rootView.setVisibility(listModel.isPinned && !listModel.isVisible && (listModel.items == null || listModel.items.isEmpty()) ? View.GONE : View.VISIBLE);
        adapter.notifyDataSetChanged();
    }
}
