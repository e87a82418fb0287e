/*
 * Home screen fragment that shows the shared HomeSections feed in a vertical RecyclerView through
 * a ContentAdapter. A shimmer layout animates while the fragment is resumed and on screen.
 * onCreateView must run first: it keeps the inflater, strips banners left by earlier instances,
 * builds the adapter over the singleton's item list and attaches the scroll listener made in the
 * constructor. addLanguageBanner inserts a custom-view section into that same singleton and
 * adapter, then calls refreshBanners. Scroll events with the last visible row at index 3 or more
 * request in-feed ads, and setBannerVisible and isBannerShown look up the tile named by
 * AdTargeting.pageName.
 */
package app.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.media.androidsdk.managers.LinearLayoutExtraSpaceManager;
import com.galsavik.media.androidsdk.ui.SaavnDynamicRecyclerView;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class HomeFragment extends Fragment{
    /**
     * Set true by the first onCreateAnimation call and never reset in this class.
     */
    public boolean languageBannerShown = false;
    public SaavnDynamicRecyclerView recyclerView;
    public ContentAdapter adapterWrapper;
    public View rootView;
    /**
     * Process-wide singleton, so sections inserted here outlive this fragment and are seen by
     * later instances.
     */
    public HomeSections bannerManager = HomeSections.getInstance();
    /**
     * Same object as bannerManager, assigned in onCreateView and cast to FeedSectionList to reach
     * its item list.
     */
    public ItemProvider bannerStore;
    /**
     * Kept from onCreateView for addLanguageBanner to inflate with, so it stays null until the
     * view is created.
     */
    public LayoutInflater inflater = null;
    /**
     * Counts inserted banners; each one adds one to a priority above 100.
     */
    public int bannerCounter = 0;
    /**
     * Loaded from the language_banner_top preference on view creation, and cleared when the banner
     * button is tapped.
     */
    public boolean showLanguageBanner = true;
    public ShimmerFrameLayout shimmerLayout;
    public Activity activity;
    public volatile boolean pendingRefresh = false;
    /*if this is 0 that means that the user haven't scrolled down at all.*/
    public int scrollOffset = 0;
    /**
     * Offset before the latest scroll event; it starts at -10000 until the first event arrives.
     */
    public int previousScrollOffset = -10000;
    /** Follows the home list's scrolling and adds the in-feed ads below the rows seen. */
    public RecyclerView.OnScrollListener scrollListener;

    public void addLanguageBanner(int sectionIndex) {
        DebugLog2.info("addLanguage", "index: " + sectionIndex);
        // Valid indexes run from 0 to the item count inclusive, so the banner can also go at the
        // end. The section is placed at sectionIndex+1.
        if (sectionIndex < 0 || sectionIndex > bannerManager.items.size()) {
            return;
        }

        if (adapterWrapper == null) {
            return;
        }

        DebugLog2.info("addLanguage", "index1: " + sectionIndex);
        // Priorities above 100 mark inserted banners: the first call gives 101 and the second 102.
        // onCreateView removes such items again.
        int priority = 100 + (++bannerCounter);
        SectionItem sectionItem = new SectionItem("languageBanner", SectionItem.SectionType.CUSTOM_VIEW, null, sectionIndex+1, priority);
        // The module name is always languageBanner, so a later call is skipped while the adapter
        // already holds one.
        if (ClientUtils.getInstance().isPlayable(sectionItem) && !adapterWrapper.hasModule(sectionItem.moduleName)) {
            sectionItem.priority = priority;
            // Inflated with no parent, so its layout params are set by hand below.
            View view = inflater.inflate(R.layout.language_banner, null);
            view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores false so showLanguageBanner reads false on the next view creation,
                    // then opens the languages screen. A failure to open is only printed.
                    SharedPrefsHelper.putPrefBoolean(JioSaavnSdk.getNonUiAppContext(), "sdk_app_state", "language_banner_top",
                            false);
                    setBannerTopFlag(HomeFragment.this, false);
                    try {
                        JioSaavnSdk.openSdkActivity("languages");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            ViewGroup.MarginLayoutParams layoutParams = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are in pixels: 24 on the left, top and right, and 8 at the bottom.
            layoutParams.setMargins(24,24,24,8);

            view.setLayoutParams(layoutParams);
            ItemViewHolder2 adWrapper = new ItemViewHolder2(view, sectionItem);
            bannerManager.insertItem(sectionItem);
            // The holder is keyed by the same priority given to the section item.
            adapterWrapper.customViewHolders.put(priority, adWrapper);
            refreshBanners();
        }
    }

    public void setBannerVisible(final boolean visible) {
        if (recyclerView == null)
            return;

        // Does nothing unless a page name is set and its tile is a LinearItemHolder. The rotation
        // is posted to the UI thread and is skipped when no activity is attached.
        if (StringUtils2.isNotBlank(AdTargeting.pageName)) {
            ContentAdapter tileAdapter = recyclerView.contentAdapter;
            TileHost tile = tileAdapter != null ? tileAdapter.findTile(AdTargeting.pageName) : null;
            if (tile instanceof LinearItemHolder)
                if (activity != null)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LinearItemHolder lh = ((LinearItemHolder) tile);
                            if (lh.adapter != null)
                                lh.adapter.rotateShowcaseAd(visible);
                        }
                    });
        }
    }

    public boolean isBannerShown() {
        if (recyclerView == null)
            return false;

        if (StringUtils2.isNotBlank(AdTargeting.pageName)) {
            ContentAdapter tileAdapter = recyclerView.contentAdapter;
            TileHost tile = tileAdapter != null ? tileAdapter.findTile(AdTargeting.pageName) : null;
            // Reports only that the named tile exists as a LinearItemHolder, not whether its ad is
            // currently visible.
            if (tile instanceof LinearItemHolder)
                return true;

        }
        return false;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        DebugLog2.info("HomeFragment", "on create view of home fragment");

        this.inflater = inflater;
        rootView = inflater.inflate(R.layout.home_content_bottom_tabs, container, false);
        recyclerView = (SaavnDynamicRecyclerView) rootView.
                findViewById(R.id.home_list);

        activity = getActivity();
        AnalyticsEvent e = new AnalyticsEvent();
        e.eventType = "android:view";
        DebugLog2.info("ScreenView", "home_screen");
        e.setScreen("home_screen");
        SaavnActionHelper.setSource(e);
        // Defaults to true when the preference was never written.
        showLanguageBanner = SharedPrefsHelper.getPrefBoolean(JioSaavnSdk.getNonUiAppContext(), "sdk_app_state", "language_banner_top",
                true);
        // Drop previously inserted items whose priority is above 100
        FeedSectionList feed = HomeSections.getInstance();
        // Items are removed from the shared list itself, and the adapter below receives that list.
        if (feed.items != null) {
            for (int i = 0; i < feed.items.size(); i++) {
                if(feed.items.get(i) != null && feed.items.get(i).priority > 100) {
                    feed.items.remove(feed.items.get(i));
                }
            }
        }

        bannerStore = bannerManager;
        LinearLayoutManager layoutManager = new LinearLayoutExtraSpaceManager(getContext(), 0);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView.setLayoutManager(layoutManager);
        adapterWrapper = new ContentAdapter(((FeedSectionList)bannerStore).items, HomeFragment.class.toString());

        super.onCreateView(inflater, container, savedInstanceState);
        shimmerLayout = rootView.findViewById(R.id.shimmer_view_container);
        shimmerLayout.startShimmer();

        recyclerView.setAdapter(adapterWrapper);
        // scrollListener is built in the constructor, so it is non-null here.
        recyclerView.addOnScrollListener(scrollListener);
        // bannerManager now reports to this fragment through BannerListener, replacing any
        // listener an earlier instance set.
        bannerManager.listener = new BannerListener(this);
        refreshBanners();

        // Signage is enabled on view creation; onHiddenChanged later mirrors the hidden state into
        // the same flag.
        JioSaavnSdk.signageEnabled = true;

        ThemeManager.INSTANCE.applyThemeRecursive(rootView);

        if (DebugLog.enabled) {
            System.out.println("JioSaavn:" + "HomeFragment" + "   " + "HomeFragment onCreate finished");
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts the shimmer only when it is on screen; onPause stops it.
        if (shimmerLayout != null && shimmerLayout.isShown()) {
            shimmerLayout.startShimmer();
        }
        // With session flags enabled, the overlay is dismissed unless an OverlayFragment is on top
        // of the back stack. Otherwise the overlay is attached when one is on top.
        if (SessionFlags.getInstance().enabled) {
            if (!(BackStackHelper.getInstance().getTopFragment((SaavnActivity) SaavnActivity.currentActivity) instanceof OverlayFragment)) {
                OverlayHelper.getInstance().dismiss();
            }
        } else if (BackStackHelper.getInstance().getTopFragment((SaavnActivity) SaavnActivity.currentActivity) instanceof OverlayFragment) {
            OverlayHelper.attach(SaavnActivity.currentActivity);
        }
    }

    /**
     * Both static setters return the value they store, so callers can use the assignment inline.
     */
    public static boolean setPendingRefresh(HomeFragment fragment, boolean val) {
        fragment.pendingRefresh = val;
        return val;
    }

    public static boolean setBannerTopFlag(HomeFragment fragment, boolean val) {
        fragment.showLanguageBanner = val;
        return val;
    }

    public void refreshBanners() {
        if (bannerManager != null) {
            // Sends action 2 with no payload first, then clears the manager.
            bannerManager.handleAction(null, 2);
            bannerManager.clear();
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {

        Animation anim  = super.onCreateAnimation(transit, enter, nextAnim);

        // Fall back to loading the requested animation resource directly
        if (anim == null && nextAnim != 0) {
            anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
        }

        final boolean hasAnim = languageBannerShown;

        if (anim != null) {
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationStart(Animation animation) {

                }
            });
        }
        // Set after the first animation request, whether or not an animation was found.
        languageBannerShown = true;
        return anim;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdTargeting.init();
    }

    @Override
    public void onHiddenChanged(boolean hide) {

        super.onHiddenChanged(hide);

        DebugLog2.debug("HomeFragment", "hidden : " + hide);
        // The flag follows the hidden state: hiding sets it true and showing sets it false.
        JioSaavnSdk.signageEnabled =  hide;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops only a running shimmer; onResume restarts it if it is shown.
        if (shimmerLayout != null && shimmerLayout.isShimmerStarted()) {
            shimmerLayout.stopShimmer();
        }
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them, and the
     * scroll listener is built here.
     */
    public HomeFragment(){
        scrollListener = new RecyclerView.OnScrollListener() {
            /**
             * Callback method to be invoked when the RecyclerView has been scrolled.
             *
             * @param recyclerView The RecyclerView which scrolled.
             * @param dx The amount of horizontal scroll.
             * @param dy The amount of vertical scroll.
             */
            @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Offsets accumulate dy. For example, scrolls of 40 then -15 leave scrollOffset at
                // 25 and previousScrollOffset at 40.
                previousScrollOffset = scrollOffset;
                scrollOffset += dy;
                int rowCount;
                // Reads the fragment's list rather than the callback parameter, and relies on the
                // linear manager set in onCreateView.
                LinearLayoutManager layoutManager1 = (LinearLayoutManager) HomeFragment.this.recyclerView.getLayoutManager();
                if (HomeFragment.this.recyclerView.getAdapter() == null || layoutManager1 == null) {
                    return;
                }
                int lastVisible = layoutManager1.findLastVisibleItemPosition();

                // A last visible index of 5 or more requests the ad for row 5, an index of 3 or 4
                // requests row 3, and anything lower requests nothing. For example, index 4 calls
                // addInfeedAd("3", "row", 3). The call repeats on every scroll event that meets
                // the test.
                if (lastVisible >= 5) {
                    rowCount = 5;
                } else if (lastVisible >= 3) {
                    rowCount = 3;
                } else {
                    return;
                }

                InfeedAdManager.addInfeedAd("" + rowCount, "row", rowCount);

            }

        };
    }
}
