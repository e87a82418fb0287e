/*
 * Base fragment for song lists that adds a header card to its FeedSectionList at most once when
 * created, and tracks scrolling to decide whether the header is pinned. Subclasses set rootView,
 * recyclerView and sectionList before calling onCreateView here. That method then clears the list,
 * attaches the adapter and returns rootView. The scroll listener is attached only on non-small
 * screens and removed in onDestroy under the same check.
 */
package app.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;

import com.galsavik.digitalsignageTv.R;

public abstract class BaseSongListFragment extends ListFragment {
    /**
     * Header top in pixels, -1 until the first scroll computes it; after that it is at least 500.
     */
    public int headerOffset = -1;
    public boolean headerPinned = false;
    public int scrollOffset = 0;

    /**
     * Appends a footer card created by the FeedSectionList at the next free position;
     * getItemProvider must return a FeedSectionList or the cast fails.
     */
    public void addPendingItem() {
        int position = getNextPosition();

        FeedSectionList fsl = (FeedSectionList) getItemProvider();
        SectionItem footerItem = fsl.createFooter();
        footerItem.priority = position;

        MediaCardPresenter holder = new MediaCardPresenter(recyclerView, footerItem);

        holder.setSection(footerItem);

        addHolder(holder);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = this.getActivity();
        super.onCreateView(inflater, container, savedInstanceState);

        activity.findViewById(R.id.header_container);

        // No header card is added while a MenuDetailsFragment is the current fragment.
        if (!(SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity) instanceof MenuDetailsFragment)){
            int position = getNextPosition();
            FeedSectionList fsl = (FeedSectionList) getItemProvider();
            SectionItem placeholderItem;
            if (fsl.headerAdded) {
                // When headerAdded is already true this stays null and no header card is added
                // again.
                placeholderItem = null;
            } else {
                // The flag is set before the card is built, so recreating the view on the same
                // list does not add a second header.
                fsl.headerAdded = true;
                ArrayList<MediaEntity> headerEntities = new ArrayList<>();
                headerEntities.add(fsl.headerItem);
                String clientKey = ClientUtils.clientKey("view_header");
                MediaEntity headerItem = fsl.headerItem;
                // Title and subtitle come from the header item only when it has non-empty extras;
                // otherwise the card has blank text but still carries the header entity.
                if (headerItem != null && headerItem.getExtras() != null && !fsl.headerItem.getExtras().isEmpty()) {
                    placeholderItem = new SectionItem(clientKey, fsl.headerItem.getTitle(), fsl.headerItem.getSubtitle(),
                            fsl.headerItem.getTitle(), true, true, SectionItem.SectionType.CUSTOM_VIEW, 0, headerEntities,
                            false, "", null, null, Boolean.FALSE);
                } else {
                    placeholderItem = new SectionItem(clientKey, "", "", "", true, true, SectionItem.SectionType.CUSTOM_VIEW,
                            0, headerEntities, false, "", null, null, Boolean.FALSE);
                }
                placeholderItem.headerSection = true;
                placeholderItem.customHeader = true;
            }
            if (placeholderItem != null) {
                // The card takes the position read before it was built, placing it in the next
                // slot.
                placeholderItem.priority = position;
                addHolder(new MediaCardHolder(recyclerView, placeholderItem));
            }
        }

        scrollOffset = recyclerView.getScrollY();

        // onDestroy removes the listener under the same screen-size check, so attach and detach
        // stay paired.
        if (!DisplayUtils.isSmallScreen()) {
            recyclerView.addOnScrollListener(scrollListener);
        }
        sectionList.clear();
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!DisplayUtils.isSmallScreen()) {
            if (recyclerView != null && recyclerView.getViewTreeObserver() != null) {
                if (this.scrollListener != null) {
                    recyclerView.removeOnScrollListener(this.scrollListener);
                }
            }
        }
    }

    public RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        public void onScrolled(RecyclerView view, int scrollX, int scrollY) {
            scrollOffset += scrollY;
            // Nothing is done while the accumulated offset is below 1, that is, at or above the
            // top.
            if (scrollOffset < 1) return;

            // Computed once, from the top of header_content inside the view_header card, or 600 if
            // that card is missing or its top is under 500. For example, a top of 120 becomes 600
            // and a top of 800 stays 800.
            if (headerOffset < 0) {
                String clientKey = ClientUtils.clientKey("view_header");
                TileHost holder = adapter.findTile(clientKey);
                if (holder != null && holder instanceof MediaCardHolder) {
                    View header = ((MediaCardHolder)holder).rootView.findViewById(R.id.header_content);
                    headerOffset = (header != null) ? header.getTop() : 0;
                }
                if (headerOffset < 500) {
                    headerOffset = 600;
                }
            }

            int alpha = 0;

            // Pinned while the offset is below headerOffset and unpinned once it reaches it; with
            // headerOffset 600, an offset of 300 pins and 650 unpins.
            if (!headerPinned && scrollOffset < headerOffset) {
                headerPinned = true;
            } else if (headerPinned && scrollOffset >= headerOffset) {
                headerPinned = false;
            }

            alpha = Math.min(Math.max(scrollOffset, 0), headerOffset) / headerOffset;
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Menu items are cleared before the activity rebuilds its own options menu; activity must
        // be a SaavnActivity.
        menu.clear();
        ((SaavnActivity)activity).setupOptionsMenu();
    }

    @Override
    public void onResume() {
        super.onResume();

    }
}
