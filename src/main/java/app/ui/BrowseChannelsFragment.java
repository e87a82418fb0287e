/*
 * Builds the channels browse screen from the lists that HomeSections holds in sectionsByName.
 * Available and unavailable channels share a two-column grid of 16:9 tiles, and unfeatured
 * channels go in a non-scrolling list below it. The grid's column width comes from the screen
 * width minus margins and spacing. In the list, a tap opens the channel's screen, while a long
 * press or the overflow button opens a song menu bottom sheet through Launcher along with an
 * analytics event. onPrepareOptionsMenu sets the toolbar to logo and title and clears the menu,
 * and onDestroyView removes the scroll listener.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.media.androidsdk.ui.ExpandedGridView;
import com.galsavik.media.androidsdk.ui.NonScrollListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

public class BrowseChannelsFragment extends BaseFragment {

    public String screenName = "browse_screen";
    public ScrollView scrollView;
    public List<Channel> availableChannels = new ArrayList<Channel>();
    public List<Channel> unavailableChannels = new ArrayList<Channel>();
    public List<Channel> unfeaturedChannels = new ArrayList<Channel>();
    /**
     * Starts at -10000 and is replaced by the real offset only when the scroll listener is
     * registered in onCreateView.
     */
    public int scrollY = -10000;
    public int columnWidth;
    /**
     * Each time the scroll view scrolls, this copies its current vertical offset into scrollY.
     */
    public ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {

        @Override
        public void onScrollChanged() {
            int oldScrollY = scrollY;
            scrollY = scrollView.getScrollY();

        }
    };

    @Override
    public String getScreenName() {
        return screenName;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = this.getActivity();


        rootView = inflater.inflate(R.layout.channelsLayout, container, false);
        scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
        super.onCreateView(inflater, container, savedInstanceState);

        ArrayList<Channel> featuredChannels = new ArrayList<Channel>();
        ExpandedGridView gridView = (ExpandedGridView) rootView.findViewById(R.id.channelGrid);

        try {

            // Keys missing from the map leave the empty default lists in place, so both the grid
            // and the list can still be built. If an exception is thrown, it is printed, and any
            // list read before it stays assigned.
            HashMap<String, List<Channel>> data = HomeSections.getInstance().sectionsByName;

            if (data.containsKey("available_channels")) {
                availableChannels = data.get("available_channels");
            }

            if (data.containsKey("unavailable_channels")) {
                unavailableChannels = data.get("unavailable_channels");
            }

            if (data.containsKey("unfeatured_channels")) {
                unfeaturedChannels = data.get("unfeatured_channels");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The grid shows available channels first, then unavailable ones, and grid positions
        // follow this order.
        featuredChannels.addAll(availableChannels);
        // unavailable channels are shown in the grid as well, marked as such
        for (Channel channel : unavailableChannels) {
            // These Channel objects are the same ones held in HomeSections' map, so the
            // UNAVAILABLE status stays on them after this screen is gone.
            channel.status = "UNAVAILABLE";
            featuredChannels.add(channel);
        }


        // The listener is registered only on SDK 16 or later and on screens that are not small;
        // otherwise scrollY stays at -10000.
        if (SaavnUtils.sdkVersion >= 16 && !DisplayUtils.isSmallScreen()) {
            scrollY = scrollView.getScrollY();
            scrollView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }

        Resources r = getResources();
        // The dp values are converted to pixels for this display, so the grid math below is in
        // pixels.
        float itemPadding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, r.getDisplayMetrics());
        float strip = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0, r.getDisplayMetrics());
        float margin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, r.getDisplayMetrics());
        Point screenSize = DisplayUtils.getDisplaySize(this.activity);

        // Example at density 2.0 on a 1080 px wide screen: margins give 48 px, padding 6 px and
        // strip 0, so 1080 - 54 = 1026 px remain and each column gets 513 px.
        float availableSpace = (float) (screenSize.x - (margin * 2 + itemPadding * 1 + strip));
        columnWidth = (int) (availableSpace / 2.0f);

        float height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, r.getDisplayMetrics());

        gridView.setNumColumns(2);
        gridView.setColumnWidth((int) columnWidth);
        // NO_STRETCH keeps each column at the computed width instead of letting the grid widen it.
        gridView.setStretchMode(GridView.NO_STRETCH);
        gridView.setHorizontalSpacing((int) itemPadding);
        gridView.setVerticalSpacing((int) itemPadding);
        // The tile image is 16:9, so a 513 px column gives (int)(0.5625 * 513) = 288 px.
        int imageHeight = (int) (9.0f / 16.0f * columnWidth);

        gridView.setAdapter(new ImageTileAdapter(activity, featuredChannels, columnWidth, imageHeight));


        View contentView = rootView.findViewById(R.id.content);
        // This only makes sure the shared FadeAnimator exists; the fade itself runs through the
        // view's own animator below.
        if (FadeAnimator.instance == null) {
            FadeAnimator.instance = new FadeAnimator();
        }
        // Alpha is set to 0 before the view is made visible, so the content fades in over 300 ms
        // and never flashes at full opacity. Passing null clears any listener left on the view's
        // animator.
        contentView.setAlpha(0.0f);
        contentView.setVisibility(View.VISIBLE);
        contentView.animate().alpha(1.0f).setDuration(300L).setListener(null);

        gridView.setOnItemClickListener(new ChannelItemClickListener(this));
        gridView.setOnItemLongClickListener(new SongLongClickListener(this));

        List<Channel> items = new ArrayList<Channel>();
        items.addAll(unfeaturedChannels);
        // The unfeatured list gets an adapter only when it has channels; otherwise it keeps no
        // adapter.
        if (items.size() > 0) {

            // Each row of the unfeatured list is 54 dp tall.
            int additionalHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 54, activity.getResources().getDisplayMetrics());
            // The resource argument is a view id, not a layout, and getView inflates channelItem
            // itself.
            ChannelAdapter adapter = new ChannelAdapter(this.activity, R.id.unfeaturedList, items, additionalHeight);

            NonScrollListView unfeatured = (NonScrollListView) rootView.findViewById(R.id.unfeaturedList);
            unfeatured.setAdapter(adapter);
        }

        setHasOptionsMenu(true);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The toolbar belongs to the activity, so every screen's menu pass sets its own logo,
        // title and button visibility.
        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.toolbarLogo).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.toolbarSearch).setVisibility(View.GONE);
        toolbar.findViewById(R.id.toolbarCast).setVisibility(View.GONE);

        ((TextView) toolbar.findViewById(R.id.toolbarTitle)).setText(R.string.channelsTitle);
        toolbar.findViewById(R.id.toolbarTitle).setVisibility(View.VISIBLE);

        // Clearing the menu leaves this screen with no option items.
        menu.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // The view has already left the window here, so the listener is removed from the
        // window's observer, where it was merged on attach.
        if (activity != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
        super.onDestroyView();
    }

    /**
     * Builds the unfeatured rows from channels, the list given at construction. Click handlers
     * capture the position, so each row acts on the channel at that index.
     */
    public class ChannelAdapter extends ArrayAdapter {

        public List<Channel> channels;


        public int itemHeight;


        public ChannelAdapter(Activity context, int resource, List<Channel> objects, int itemHeight) {
            super(context, resource, objects);
            this.channels = objects;

            this.itemHeight = itemHeight;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A fresh row is inflated on every call, without reusing convertView, using the app
            // context and no parent.
            LayoutInflater inflater = (LayoutInflater) JioSaavnSdk.getNonUiAppContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.channelItem, null);
            TextView name = (TextView) convertView.findViewById(R.id.channelName);

            RelativeLayout card = (RelativeLayout) convertView.findViewById(R.id.channelCell);
            View overflowButton = convertView.findViewById(R.id.overflowButton);

            name.setText(channels.get(position).name);

            // With a null parent the inflated row has no list layout params, so they are set here
            // with the fixed itemHeight.
            card.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, this.itemHeight));
            card.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap opens the screen for the channel at this row's position.
                    SaavnActionExecutor actionExecutor = new SaavnActionExecutor(null);
                    actionExecutor.showFragmentFor(channels.get(position));

                }
            });

            card.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View view) {
                    // A long press logs the channel's name, id and position under the module "More
                    // Channels" at position 3, with event type long_press. Returning true consumes
                    // the press so the click listener does not also fire.
                    SongMenuFragment overflowBottomSheetFragment = SongMenuFragment.newInstance(SaavnActivity.instance, channels.get(position), position, "type_isaavnmodel");
                    AnalyticsEvent event = new AnalyticsEvent();
                    event.setEntity(channels.get(position).name, channels.get(position).channelId, "channel", position + "", channels.get(position));
                    event.priority = 6;
                    event.setModule("More Channels", StringUtils2.toSlug("More Channels"), "", "3");

                    event.fragment = overflowBottomSheetFragment;
                    event.eventType = "android:long_press";
                    Launcher.show(event);
                    return true;
                }
            });
            overflowButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    SongMenuFragment overflowBottomSheetFragment = SongMenuFragment.newInstance(SaavnActivity.instance, channels.get(position), position, "type_isaavnmodel");
                    AnalyticsEvent event = new AnalyticsEvent();
                    // Unlike the long press, this event records the overflow button
                    // ("cell_overflow") as its entity, while the same channel is still passed as
                    // the model.
                    event.setEntity("", "cell_overflow", "button", position + "", channels.get(position));
                    event.priority = 6;
                    event.setModule("More Channels", "more_channnels", "", "3");
                    event.fragment = overflowBottomSheetFragment;
                    Launcher.show(event);

                }
            });
            ThemeManager themeManager = ThemeManager.INSTANCE;
            // The theme is applied across the whole row only when theming is on; otherwise the
            // layout's own styling stays.
            if (themeManager.themeEnabled) {
                themeManager.applyThemeRecursive(convertView);
            }
            return convertView;
        }

        @Override
        public int getCount() {

            return channels.size();
        }

        @Override
        public Object getItem(int i) {
            return channels.get(i);
        }

        @Override
        public long getItemId(int i) {
            // Each row's id is simply its position.
            return i;
        }
    }
}
