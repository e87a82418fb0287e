/*
 * Reacts to a feed-loading event on HomeFragment. Depending on which flag BitUtils.hasFlag finds
 * in the event's position, it rebuilds, appends, updates or refreshes sections in the fragment's
 * adapter from the banner store's items, or it shows the empty-state view. After that, even when
 * the event is null, it switches between the shimmer placeholder and the list depending on whether
 * bannerManager has items. It then notifies the registered home listener once, guarded by
 * pendingRefresh, clears the banner store and adds the language banner again at the top or the
 * end.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class BannerListener implements EventHandler {
    public final HomeFragment homeFragment;

    public BannerListener(HomeFragment homeFragment2) {
        this.homeFragment = homeFragment2;
    }

    @Override
    public void handle(ItemHolder contentState) {
        HomeFragment homeFragment2 = this.homeFragment;
        // A null event skips every section update, but the shimmer, listener and banner steps
        // below still run.
        if (contentState != null) {
            DebugLog2.debug("HomeFragment", "updateDynamicView " + ViewUpdateType.typeName(contentState.position));
            // The branches are checked in order, so the first matching flag wins. A CELLS_STANDARD
            // section with flag 5 is handled here and rebuilds the whole list instead of reaching
            // the single-tile refresh further down.
            if (contentState.state != null && contentState.state.type.equals(SectionItem.SectionType.CELLS_STANDARD) && BitUtils.hasFlag(contentState.position, 5)) {
                homeFragment2.adapterWrapper.updateItems(((FeedSectionList) homeFragment2.bannerStore).items, false);
                homeFragment2.adapterWrapper.notifyDataSetChanged();
            } else if (BitUtils.hasFlag(contentState.position, 3)) {
                // Appending is skipped while the adapter does not exist yet or the store has no
                // items, and the module check below keeps the same section from being added twice.
                if (homeFragment2.adapterWrapper != null && !(((FeedSectionList) homeFragment2.bannerStore).items == null || ((FeedSectionList) homeFragment2.bannerStore).items.isEmpty())) {
                    if (!homeFragment2.adapterWrapper.hasModule(contentState.state.moduleName)) {
                        homeFragment2.adapterWrapper.appendItems(((FeedSectionList) homeFragment2.bannerStore).items);
                        homeFragment2.adapterWrapper.addSection(contentState.state);
                    }
                }
            } else if (BitUtils.hasFlag(contentState.position, 4) && ((FeedSectionList) homeFragment2.bannerStore).items != null && !((FeedSectionList) homeFragment2.bannerStore).items.isEmpty()) {
                if (homeFragment2.adapterWrapper != null) {
                    homeFragment2.adapterWrapper.updateSection(contentState.state, ((FeedSectionList) homeFragment2.bannerStore).items);
                }
            } else if (BitUtils.hasFlag(contentState.position, 5)) {
                DebugLog2.debug("HomeFragment", contentState.state.moduleName);
                if (homeFragment2.adapterWrapper != null) {
                    // Module names containing "client_" are looked up by name directly in the
                    // adapter. Other names are searched for among the view holders currently bound
                    // to the RecyclerView.
                    if (contentState.state.moduleName.contains("client_")) {
                        HomeFragment homeFragment3 = this.homeFragment;
                        SectionItem sectionItem = contentState.state;
                        ContentAdapter homeAdapter = homeFragment3.adapterWrapper;
                        if (sectionItem != null) {
                            TileHost tileHost = homeAdapter.findTile(sectionItem.moduleName);
                            if (tileHost != null) {
                                tileHost.setDisplayType(sectionItem);
                                tileHost.refresh();
                            }
                        }
                    } else {
                        // findViewHolderForAdapterPosition returns null for positions that are not
                        // laid out, so only tiles on screen can be refreshed here. The loop stops
                        // at the first tile whose section module name matches.
                        int adapterSize = this.homeFragment.adapterWrapper.getItemCount();
                        for (int i = 0; i < adapterSize; i++) {
                            RecyclerView.ViewHolder viewHolder = this.homeFragment.recyclerView.findViewHolderForAdapterPosition(i);
                            if (viewHolder != null && (viewHolder instanceof ContentAdapter.ViewHolder)) {
                                TileHost tile = ((ContentAdapter.ViewHolder) viewHolder).tile;
                                if (tile != null && tile.getSection() != null && tile.getSection().moduleName.equals(contentState.state.moduleName)) {
                                    tile.setDisplayType(contentState.state);
                                    tile.refresh();
                                    DebugLog2.debug("HomeFragment", tile.getSection().moduleName);
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (BitUtils.hasFlag(contentState.position, 2)) {
                if (homeFragment2.adapterWrapper != null) {
                    homeFragment2.adapterWrapper.updateItems(((FeedSectionList) homeFragment2.bannerStore).items, true);
                    homeFragment2.adapterWrapper.notifyDataSetChanged();
                }
            } else if (BitUtils.hasFlag(contentState.position, 6)) {
                // Both lookups are inside try blocks, so a missing or wrongly typed view only logs
                // a stack trace instead of ending the handler.
                try {
                    if (homeFragment2.rootView.findViewById(R.id.emptyStateView) != null) {
                        homeFragment2.rootView.findViewById(R.id.emptyStateView).setVisibility(View.VISIBLE);
                        try {
                            ((TextView) homeFragment2.rootView.findViewById(R.id.emptyStateText)).setText(homeFragment2.rootView.getContext().getString(R.string.emptyStateMessage) + " \ud83d\ude15");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The list is hidden only when the empty-state view exists to take its
                        // place.
                        homeFragment2.recyclerView.setVisibility(View.GONE);
                    }
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        // If bannerManager has no items, the content is treated as still loading: the shimmer
        // shows, the list hides, and the method returns before the listener and banner steps.
        if (this.homeFragment.bannerManager.items == null || this.homeFragment.bannerManager.items.size() <= 0) {
            DebugLog2.debug("HomeFragment", "Starting shimmer effect");
            this.homeFragment.shimmerLayout.startShimmer();
            this.homeFragment.shimmerLayout.setVisibility(View.VISIBLE);
            this.homeFragment.recyclerView.setVisibility(View.GONE);
            return;
        }
        DebugLog2.debug("HomeFragment", "Stoping shimmer effect");
        this.homeFragment.shimmerLayout.stopShimmer();
        this.homeFragment.shimmerLayout.setVisibility(View.GONE);
        this.homeFragment.recyclerView.setVisibility(View.VISIBLE);
        // pendingRefresh is set before the callback, so onHomeLoaded fires at most once until
        // something else clears the flag.
        if (!this.homeFragment.pendingRefresh) {
            this.homeFragment.pendingRefresh = true;
            try {
                if (JioSaavnSdk.getListener() != null) {
                    JioSaavnSdk.getListener().onHomeLoaded();
                }
            } catch (Exception e3) {
                e3.printStackTrace();
            }
        }
        HomeFragment homeFragment4 = this.homeFragment;
        try {
            // A pinned section's own load result (flag 5) doesn't load the pinned sections again.
            if (contentState == null || !BitUtils.hasFlag(contentState.position, 5)) homeFragment4.bannerStore.clear();
            // When showLanguageBanner is set, the banner goes to position 0; otherwise it goes
            // after the adapter's current last item.
            if (homeFragment4.showLanguageBanner) {
                homeFragment4.addLanguageBanner(0);
            } else {
                homeFragment4.addLanguageBanner(homeFragment4.adapterWrapper.getItemCount());
            }
        } catch (Exception e4) {
            e4.printStackTrace();
        }
    }
}
