/*
 * Builds a show's detail screen, the episode list plus custom header rows, from a HomePage model
 * held in detailState. setEntity stores the ShowModel and its type. onCreateView makes detailState
 * the base class's sectionList, wires a PlaybackEventListener and starts the section load when a
 * page type or id is known. renderSections adds an episodes header with ascending and descending
 * sort tabs. For shows with other than one season it also adds a horizontal season strip,
 * registering each row as a custom view holder before refreshing.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.digitalsignageTv.R;

import com.galsavik.media.androidsdk.ui.SaavnDynamicRecyclerView;

public class EpisodeListFragment extends BaseSongListFragment {
    public String screenName = "show_detail";
    /**
     * The one model for this screen: it becomes sectionList and holds the header entity, page
     * type, id and sort order.
     */
    public HomePage detailState = new HomePage();
    public int layoutMode = 1;

    public EpisodeListFragment() {
        Bundle args = new Bundle();
    }

    @NonNull
    @Override
    public String getScreenName() {
        return screenName;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The root goes into the base field rootView as well as the local, and the inflater is
        // kept for renderSections.
        View rootView = this.rootView = inflater.inflate(R.layout.showDetailFragment, container, false);
        this.inflater = inflater;
        recyclerView = (SaavnDynamicRecyclerView) rootView.findViewById(R.id.dynamicRecyclerView);
        // sectionList has to point at detailState before super.onCreateView runs, because the base
        // setup works through sectionList and its listener.
        sectionList = detailState;
        sectionList.listener = new PlaybackEventListener(this);
        super.onCreateView(inflater, container, savedInstanceState);
        // No load starts when both page type and id are empty, for example when setEntity was not
        // called first.
        if (!detailState.pageType.equals("") || !detailState.pageId.equals("")) {
            // THREAD_POOL_EXECUTOR lets this load run in parallel with other AsyncTasks instead of
            // queueing on the serial default executor.
            detailState.new SectionLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
        setHasOptionsMenu(true);
        // sectionList is set again after the base call, in case super.onCreateView replaced it.
        sectionList = detailState;
        return this.rootView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void setEntity(MediaEntity entity) {
        // Throws ClassCastException for a MediaEntity that is not a ShowModel. Call this before
        // onCreateView so the load check sees the page type.
        ShowModel seasonList = (ShowModel) entity;
        detailState.pageType = seasonList.getType();
        detailState.headerItem = seasonList;
    }

    public ShowModel getContent() {
        // Returns null if setEntity was never called, since casting a null header succeeds.
        return (ShowModel) detailState.headerItem;
    }

    public void renderSections() {
        // Requires an episodes section already in detailState; its title, subtitle and position
        // seed the header row.
        SectionItem sectionItem = detailState.findById("episodes");
        sectionItem.isHighlighted = true;
        View tempDescHeaderView = inflater.inflate(R.layout.episodesHeader, null);
        TextView titleView = tempDescHeaderView.findViewById(R.id.sectionTitle);
        titleView.setText(sectionItem.getTitleText());
        TextView subheadTextView = tempDescHeaderView.findViewById(R.id.sectionSubtitle);
        subheadTextView.setText(ViewUtils.formatSubtitle(sectionItem.subtitle));
        // The header's view holder is stored in adapter.customViewHolders under this key, which
        // ties the inserted section to its view.
        int hashCode = getNextPosition();
        String tempDescHeaderViewItemId = ClientUtils.clientKey("episodes_tabs_header" );
        // Position one less than the episodes section puts the header directly above it; for
        // example, episodes at 4 puts the header at 3.
        SectionItem newSection = new SectionItem(tempDescHeaderViewItemId, SectionItem.SectionType.CUSTOM_VIEW , null, (sectionItem.position -1), hashCode);
        newSection.title = sectionItem.getTitleText();
        newSection.subtitle = ViewUtils.formatSubtitle(sectionItem.subtitle);
        // The hasModule check keeps a repeated renderSections call from inserting a second header
        // with the same module name.
        if (ClientUtils.getInstance().isPlayable(newSection) && !adapter.hasModule(newSection.moduleName)) {
            ItemViewHolder2 tempDescHeaderViewHolder =
                    new ItemViewHolder2(tempDescHeaderView, newSection);
            detailState.insertItem(newSection);
            RelativeLayout episodeDescButton = (RelativeLayout) tempDescHeaderView.findViewById(R.id.episodeDescButton);
            RelativeLayout episodeAscButton = (RelativeLayout) tempDescHeaderView.findViewById(R.id.episodeAscButton);
            if (episodeDescButton != null && episodeAscButton != null) {
                View descOrderIndicatorView = (View) tempDescHeaderView.findViewById(R.id.descOrderIndicator);
                View ascOrderIndicatorView = (View) tempDescHeaderView.findViewById(R.id.ascOrderIndicator);
                TextView descTextView = (TextView) tempDescHeaderView.findViewById(R.id.descText);
                TextView ascTextView = (TextView) tempDescHeaderView.findViewById(R.id.ascText);
                int dominantColor = DisplayUtils.getResourceWrapper().getThemeColor(10, false);
                int theme700Color = DisplayUtils.getResourceWrapper().getThemeColor(11, false);
                // With "desc" order the ascending label gets theme colour 10 and the descending
                // label colour 11. Any other order, including empty, gets the reverse.
                if (detailState.pageOrder.equals("desc")) {
                    // Indicator changes are queued with View.post so they run on the UI thread
                    // once the header view is attached.
                    descOrderIndicatorView.post(new SlideOutTask2(this, descOrderIndicatorView));
                    ascOrderIndicatorView.post(new SlideInRunnable(this, ascOrderIndicatorView));
                    ascTextView.setTextColor(dominantColor);
                    descTextView.setTextColor(theme700Color);
                } else {
                    descOrderIndicatorView.post(new SlideResetRunnable(this, descOrderIndicatorView));
                    ascOrderIndicatorView.post(new ViewSlideRunnable(this, ascOrderIndicatorView, descOrderIndicatorView));
                    ascTextView.setTextColor(theme700Color);
                    descTextView.setTextColor(dominantColor);
                }
                // The two listeners get the colours in opposite order, matching the label
                // colouring each sort state uses above.
                episodeAscButton.setOnClickListener(
                        new SortTabClickListener(this, descOrderIndicatorView, ascOrderIndicatorView, ascTextView, theme700Color, descTextView, dominantColor));
                episodeDescButton.setOnClickListener(
                        new SortOrderClickListener(this, descOrderIndicatorView, ascOrderIndicatorView, ascTextView, dominantColor, descTextView, theme700Color));
            }
            adapter.customViewHolders.put(hashCode, tempDescHeaderViewHolder);
        }

        // The strip is skipped only for a null list or exactly one season; an empty list still
        // builds it.
        if (getContent().getAlbumList() != null && getContent().getAlbumList().size() != 1) {
            View seasonsRelativeLayout = inflater.inflate(R.layout.seasonsSection, null);
            View selesonsTitleRelativeLayout = seasonsRelativeLayout.findViewById(R.id.sectionTitleLayout);
            selesonsTitleRelativeLayout.setVisibility(View.GONE);
            RecyclerView seasonsRecyclerView = (RecyclerView) seasonsRelativeLayout.findViewById(R.id.seasonsRecyclerView);
            seasonsRecyclerView.setNestedScrollingEnabled(false);
            final ShowModel seasonList = (ShowModel) getContent();
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            // Orientation 0 is LinearLayoutManager.HORIZONTAL, so seasons scroll sideways, with
            // nested scrolling off on this list.
            linearLayoutManager.setOrientation(0);
            seasonsRecyclerView.setLayoutManager(linearLayoutManager);
            Resources r = getResources();
            float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, r.getDisplayMetrics());
            seasonsRecyclerView.addItemDecoration(new SpacingItemDecoration((int) margin));
            // For example, on a 1080-pixel-wide display width is 1080 - 48 = 1032 and cardWidth is
            // (int)(1032 / 2.2) = 469, so a little over two cards show at once.
            float width = DisplayUtils.getDisplaySize(activity).x - 3 * 16.0F;
            int cardWidth = (int) (width / 2.2);
            int titleHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 21, r.getDisplayMetrics());
            // Cards keep a 5:9 ratio: 469 * 5 / 9 = 260. At density 3 the 21dp title adds 63,
            // giving a list height of 323 pixels.
            int cardHeight = cardWidth * 5 / 9;
            seasonsRecyclerView.getLayoutParams().height =  cardHeight + titleHeight;
            seasonsRecyclerView.setHasFixedSize(true);
            SeasonListAdapter seasonListAdapter = new SeasonListAdapter(activity, seasonList, this, cardWidth);

            int currentIndex = detailState.findCurrentIndex();
            // The token is the 1-based season number as text; for example, index 0 gives "1".
            seasonListAdapter.seasonList.showToken = Integer.toString(currentIndex + 1);
            seasonListAdapter.selectedPosition = currentIndex;
            seasonsRecyclerView.setAdapter(seasonListAdapter);

            int seasonsHashCode = getNextPosition();
            String seasonsModuleId = ClientUtils.clientKey("seasons");
            SectionItem seasonSectionItem = new SectionItem(seasonsModuleId , SectionItem.SectionType.CUSTOM_VIEW, null, 1, seasonsHashCode);
            seasonSectionItem.title = "Seasons";
            seasonSectionItem.subtitle = "";
            TextView sectionTitle = seasonsRelativeLayout.findViewById(R.id.sectionTitle);
            sectionTitle.setText(seasonSectionItem.getTitleText());
            TextView sectionSubtitle = (TextView) seasonsRelativeLayout.findViewById(R.id.sectionSubtitle);
            sectionSubtitle.setText(ViewUtils.formatSubtitle(seasonSectionItem.subtitle));
            // Same guard as for the header, so the strip is added at most once per module name.
            if (ClientUtils.getInstance().isPlayable(seasonSectionItem) && !adapter.hasModule(seasonSectionItem.moduleName)) {
                ItemViewHolder2 seasonsViewHolder =
                        new ItemViewHolder2(seasonsRelativeLayout, seasonSectionItem );
                detailState.insertItem(seasonSectionItem);
                adapter.customViewHolders.put(seasonsHashCode, seasonsViewHolder);
            }
        }
        // Runs after both insertions so one refresh picks up both custom rows; sendEmptyEvent then
        // notifies the list's listener.
        refreshSections();
        sectionList.sendEmptyEvent();
    }


    /**
     * Adds spacing to the right of every item and to the left of the first only. With 16dp at
     * density 3 (48 pixels), the row starts and ends with 48 and cards sit 48 apart.
     */
    public class SpacingItemDecoration extends RecyclerView.ItemDecoration {
        public int spacing;

        public SpacingItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = spacing;
            if (parent.getChildPosition(view) == 0)
                outRect.left = spacing;
        }
    }
}
