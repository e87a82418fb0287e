/*
 * Builds and shows a bottom-sheet overflow menu for one media item. newInstance stores the item,
 * its source position and a mode string, and onCreateView picks the menu entries for that mode.
 * The entries go into two parallel lists, labels and icon ids, which MenuItemsAdapter reads by the
 * same index. After the list is filled, the view sizes the list to fit the screen, records a view
 * analytics event and applies the theme. Clicks go to ItemClickListener in player mode and to
 * SongMenuClickListener otherwise. When hosted in a TransActivity with dismissOnClose set, closing
 * or destroying the sheet also finishes that activity.
 */
package app.ui;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galsavik.media.androidsdk.SaavnActivity;
import com.galsavik.media.androidsdk.TransActivity;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import com.galsavik.digitalsignageTv.R;
import app.deeplink.JioSaavnSdk;

public class SongMenuFragment extends BottomSheetFragment {

    /**
     * These are drawable resource ids, and several aliases share one id (SONG_DETAILS and DETAILS,
     * PLAY_NEXT and ADD_TO_QUEUE, MORE_EPISODES and EPISODE_DETAILS, RADIO_ACTION and PLAY_RADIO,
     * both set-tune constants). An icon value therefore cannot tell these actions apart; only the
     * label can.
     */
    public static final int DETAILS = R.drawable.ic_details;
    public  static final int PLAY_NOW = R.drawable.ic_play_now;
    public static final int REMOVE_FROM_PLAYER = R.drawable.ic_remove_from_player;
    public static final int SET_JIOTUNE = R.drawable.ic_set_jiotune;
    public static final int SET_JIOTUNE_ITEM = R.drawable.ic_set_jiotune;
    public static final int ADD_TO_PLAYLIST = R.drawable.ic_add_to_playlist;
    public static final int ADD_TO_QUEUE = R.drawable.ic_add_to_queue;
    public static final int MORE_FROM_ALBUM = R.drawable.ic_more_from_album;
    public static final int SONG_DETAILS = DETAILS;
    public static final int EPISODE_DETAILS = R.drawable.ic_episode_details;
    public static final int MORE_EPISODES = EPISODE_DETAILS;
    public static final int PLAY_NEXT = ADD_TO_QUEUE;
    public static final int PLAY_RADIO = R.drawable.ic_play_radio;
    public static final int RADIO_ACTION = PLAY_RADIO;

    public View rootView;
    public Activity activity;
    /**
     * In player mode this is compared with the queue's currentIndex. It is also passed with 1 to
     * TextBuilder.appendSumAndText for the analytics entity.
     */
    public int source = 0;

    public MediaEntity item;
    public String screenName = "modal_screen";
    /**
     * Selects the branch in onCreateView: "type_player" or "type_isaavnmodel". Any other value
     * leaves the lists empty, sets no adapter or click listener, and skips list sizing.
     */
    public String itemType = "type_general";

    /**
     * Index i of menuLabels and index i of menuIcons describe the same row. Every add to one list
     * must be paired with an add to the other in the same order, or getView shows mismatched icons
     * or goes out of range.
     */
    public ArrayList<String> menuLabels = new ArrayList<>();
    public ArrayList<Integer> menuIcons = new ArrayList<>();

    public ListView menuList;
    public RoundedImageView thumbnail;
    /**
     * Read by dismissIfNeeded and onDestroy; it only takes effect when the host activity is a
     * TransActivity.
     */
    public boolean dismissOnClose = true;

    public SongMenuFragment() {
        // Required empty public constructor

    }


    /**
     * Values are stored straight into fields, not in an arguments Bundle. The activity set here is
     * replaced by getActivity() in onCreateView.
     */
    public static SongMenuFragment newInstance(Activity activity, MediaEntity item, int source, String type) {

        SongMenuFragment fragment = new SongMenuFragment();
        fragment.activity = activity;
        fragment.source = source;
        fragment.item = item;
        fragment.itemType = type;


        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.overflow_bottom_sheet, container, false);
        menuList = rootView.findViewById(R.id.menu_list);
        thumbnail = rootView.findViewById(R.id.header_image);
        // The attached activity replaces whatever newInstance stored, so later checks see the real
        // host.
        activity = getActivity();

        menuList.setDivider(null);
        switch (itemType)
        {
            case "type_player":
                menuLabels = new ArrayList<>();
                menuIcons = new ArrayList<>();
                // Play Now appears only when nothing is playing and this row's queue position
                // (source) differs from the queue's current index.
                if(!AppPlayerController.getInstance().isPlaying())
                {
                    if(PlayerQueue.getInstance().currentIndex!=source) {
                        menuLabels.add("Play Now");
                        menuIcons.add(PLAY_NOW);
                    }
                }

                // The set-tune entry is offered only to subscribers. Both icon constants point to
                // the same drawable, so the availability check leaves the icon unchanged.
                if(JioTuneCacheManager.getInstance().hasSubscriber())
                {
                    menuLabels.add("Set JioTune");
                    // Player mode casts item to Media here and below. Passing any other
                    // MediaEntity in this mode throws ClassCastException.
                    if(JioTuneCacheManager.getInstance().isTrackAvailable(((Media) item)))
                        menuIcons.add(SET_JIOTUNE);
                    else
                        menuIcons.add(SET_JIOTUNE_ITEM);
                }
                menuLabels.add("Add to Playlist");
                menuIcons.add(ADD_TO_PLAYLIST);

                // This check and the next one use getType2(), not getType(). Play Radio is added
                // only for songs when nothing is playing.
                if(!AppPlayerController.getInstance().isPlaying()) {
                    if(((Media) item).getType2().equals("song")){
                        menuLabels.add("Play Radio");
                        menuIcons.add(PLAY_RADIO);
                    }
                }

                menuLabels.add("Details");
                menuIcons.add(DETAILS);

                if(((Media) item).getType2().equals("song"))
                {
                    menuLabels.add("More from Album");
                    menuIcons.add(MORE_FROM_ALBUM);
                }

                if(!AppPlayerController.getInstance().isPlaying()) {
                    menuLabels.add("Remove from Player");
                    menuIcons.add(REMOVE_FROM_PLAYER);
                }
                DebugLog2.info("Nolan","menu items: " + menuLabels);
                if(menuLabels.isEmpty()) {
                    menuLabels.add("Play Radio");
                    menuIcons.add(PLAY_RADIO);
                }
                // The adapter is set before bindHeader, so the list still fills even if binding
                // the header throws and is caught.
                menuList.setAdapter(new MenuItemsAdapter());
                bindHeader((Media) item);
                menuList.setOnItemClickListener(new ItemClickListener(this));
                break;

            case "type_isaavnmodel":

                // With no item, the sheet dismisses and the lists stay as they were. The adapter
                // stays null, so sizing is skipped, and the analytics event carries no entity.
                if (item == null) {
                    dismissIfNeeded();
                    break;
                }
                menuLabels = new ArrayList<>();
                menuIcons = new ArrayList<>();

                // The current screen is used below to hide entries that would open the screen
                // already showing.
                Fragment currentFragment = SaavnUtils.getCurrentFragment(SaavnActivity.currentActivity);
                // Every type except Channel, Artist and RadioStation starts with Play Now. For the
                // instanceof chain that follows, the first matching class wins.
                if(!(item instanceof Channel) && !(item instanceof Artist) && !(item instanceof RadioStation)){
                    menuLabels.add("Play Now");
                    menuIcons.add(PLAY_NOW);
                }
                if (item instanceof Album) {
                    menuLabels.add("Add to Playlist");
                    menuIcons.add(ADD_TO_PLAYLIST);
                    menuLabels.add("Add to Queue");
                    menuIcons.add(ADD_TO_QUEUE);
                    menuLabels.add("Play Next");
                    menuIcons.add(PLAY_NEXT);
                    // More from Album is hidden only when the current screen is an
                    // AlbumScreenFragment whose listId is non-blank and equal to this album's
                    // non-blank id. Example: id "a1" on a screen with listId "a1" hides it, and a
                    // blank listId shows it.
                    if (!(currentFragment instanceof AlbumScreenFragment && item != null && StringUtils2.isNotBlank(item.getId()) && StringUtils2.isNotBlank(((AlbumScreenFragment) currentFragment).getItem().listId) && item.getId().equals(((AlbumScreenFragment) currentFragment).getItem().listId))) {
                        menuLabels.add("More from Album");
                        menuIcons.add(MORE_FROM_ALBUM);
                    }
                }
                else if (item instanceof Playlist) {
                    menuLabels.add("Add to Playlist");
                    menuIcons.add(ADD_TO_PLAYLIST);
                    menuLabels.add("Add to Queue");
                    menuIcons.add(ADD_TO_QUEUE);
                    // Only chart playlists get Play Next; other playlists end at Add to Queue.
                    if (((Playlist) item).isChart()) {
                        menuLabels.add("Play Next");
                        menuIcons.add(PLAY_NEXT);
                    }
                }
                else if (item instanceof Media) {
                    if (item.getType().equals("song")) {
                        if(JioTuneCacheManager.getInstance().hasSubscriber())
                        {
                            menuLabels.add("Set JioTune");
                            if(JioTuneCacheManager.getInstance().isTrackAvailable(((Media) item)))
                                menuIcons.add(SET_JIOTUNE);
                            else
                                menuIcons.add(SET_JIOTUNE_ITEM);
                        }
                        menuLabels.add("Add to Playlist");
                        menuIcons.add(ADD_TO_PLAYLIST);
                    }
                    menuLabels.add("Add to Queue");
                    menuIcons.add(ADD_TO_QUEUE);

                    menuLabels.add("Play Next");
                    menuIcons.add(PLAY_NEXT);

                    if (item.getType().equals("song")) {
                        menuLabels.add("Play Radio");
                        menuIcons.add(RADIO_ACTION);
                    }
                    if (!item.getType().equals("song")) {
                        menuLabels.add("Episode Details");
                        menuIcons.add(EPISODE_DETAILS);
                    } else {
                        menuLabels.add("Song Details");
                        menuIcons.add(SONG_DETAILS);
                        // A song with no album id never matches the current album screen.
                        if (!(currentFragment instanceof AlbumScreenFragment && ((Media) item).getAlbumId() != null && ((Media) item).getAlbumId().equals(((AlbumScreenFragment) currentFragment).getItem().listId))) {
                            menuLabels.add("More from Album");
                            menuIcons.add(MORE_FROM_ALBUM);
                        }
                    }
                } else if (item instanceof Artist) {

                    menuLabels.add("Play Radio");
                    menuIcons.add(RADIO_ACTION);

                } else if (item instanceof ShowModel) {
                    if (!(currentFragment instanceof EpisodeListFragment)) {
                        menuLabels.add("More Episodes");
                        menuIcons.add(MORE_EPISODES);
                    }

                } else if (item instanceof Channel) {
                    // A channel offers radio if it is playable, or whenever the host is a
                    // TransActivity.
                    if (((Channel) item).isPlayable || activity instanceof TransActivity) {
                        menuLabels.add("Play Radio");
                        menuIcons.add(RADIO_ACTION);
                    }
                } else if (item instanceof RadioStation) {
                    menuLabels.add("Play Radio");
                    menuIcons.add(RADIO_ACTION);
                }

                // A corner radius equal to the thumbnail's layout height makes the image round for
                // artists and stations.
                if (item instanceof Artist || item instanceof RadioStation)
                    thumbnail.setCornerRadius(thumbnail.getLayoutParams().height);

                // setPadding takes raw pixels, so stations get a 16 px inset on a tinted
                // background. Other types are reset to no background and no padding.
                if (item instanceof RadioStation) {
                    thumbnail.setBackgroundResource(R.drawable.radio_station_background);
                    thumbnail.setPadding(16, 16, 16, 16);
                } else {
                    thumbnail.setBackgroundResource(0);
                    thumbnail.setPadding(0, 0, 0, 0);
                }

                if (item instanceof ShowModel) {
                    android.view.ViewGroup.LayoutParams lp = thumbnail.getLayoutParams();
                    // The show thumbnail's width is set to 600 pixels, not dp, so its physical
                    // size varies with screen density.
                    lp.width = 600;
                    thumbnail.setLayoutParams(lp);
                }

                menuList.setAdapter(new MenuItemsAdapter());
                menuList.setOnItemClickListener(new SongMenuClickListener(this));
                bindHeader((MediaEntity) item);

                break;

        }
        // Each row is built with no recycled view and measured with measure(0, 0), which is
        // unspecified in both dimensions. The row heights plus 70 px are compared against the
        // screen height minus the reserved space.
        Adapter listAdapter = menuList.getAdapter();

        // Full display height in pixels, read from the application resources.
        double sheetSize = activity.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
        //Header
        int deadspace = DisplayUtils.dpToPx(230,JioSaavnSdk.getNonUiAppContext());
        //bottomsheet
        deadspace += DisplayUtils.spToPx(25,getContext());

        // Example: a 2000 px screen and deadspace of 510 give a threshold of 1490. Rows totalling
        // 1500 plus 70 exceed it, so the list height becomes 1800 - 510 = 1290. A total between
        // 1290 and 1490 keeps its measured height.
        if(listAdapter!=null) {
            int totalHeight = 0;
            //Each item height
            for (int i = 0; i < listAdapter.getCount(); i++) {
                View listItem = listAdapter.getView(i, null, menuList);
                listItem.measure(0, 0);
                totalHeight += listItem.getMeasuredHeight();
            }

            //plus padding
            totalHeight += 70;

            // cap the list so the sheet takes at most 90% of the screen height
            if (sheetSize - deadspace < totalHeight) {
                ViewGroup.LayoutParams params = menuList.getLayoutParams();

                params.height = (int) (sheetSize * 0.9) - deadspace;
                menuList.setLayoutParams(params);
                menuList.requestLayout();
            }
        }
        // The event is built for every mode. Its entity is set only when an item exists, and it is
        // then passed to SaavnActionHelper.setSource.
        AnalyticsEvent event = new AnalyticsEvent();
        event.eventType = "android:view";
        event.setScreen(screenName);
        if(item!=null){
            event.setEntity(item.getLink(),item.getId(), item.getType(), TextBuilder.appendSumAndText(source, 1, new StringBuilder(), ""), item);
        }
        SaavnActionHelper.setSource(event);
        // The theme is applied after all rows and the header are bound, so it reaches the whole
        // inflated tree.
        ThemeManager.INSTANCE.applyThemeRecursive(rootView);
        return rootView;
    }

    /**
     * Stored as the row's tag so a recycled row can reuse its views without calling findViewById
     * again.
     */
    public class MenuItemViewHolder {
        public ImageView icon;
        public TextView title;

        public MenuItemViewHolder(ImageView i, TextView t) {
            this.icon = i;
            this.title = t;
        }
    }

    /**
     * Returns the value it set, so a caller can use the call inside an expression.
     */
    public static boolean setDismissOnClose(SongMenuFragment fragment, boolean dismissOnClose){
        fragment.dismissOnClose = dismissOnClose;
        return dismissOnClose;
    }

    /**
     * Runs only while the sheet is visible. An active SaavnActivity just dismisses the sheet.
     * Otherwise a TransActivity with dismissOnClose dismisses and then finishes the activity, and
     * every other case does nothing.
     */
    public void dismissIfNeeded(){
        if(isVisible()) {
            if (activity instanceof SaavnActivity && !((SaavnActivity)activity).isPaused) {
                dismissBottomSheet();
            } else {
                if (activity instanceof TransActivity && dismissOnClose) {
                    dismissBottomSheet();
                    activity.finish();
                }
            }
        }
    }

    /**
     * Reads the outer fragment's lists directly, so changes to them show up on the next refresh.
     * getItem returns the untranslated label, and getItemId is the position.
     */
    public class MenuItemsAdapter extends BaseAdapter {

        public MenuItemsAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return menuLabels.size();
        }

        @Override
        public Object getItem(int position) {
            return menuLabels.get(position);
        }

        @Override
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(int i, View v, ViewGroup vg) {
            View view;
            ImageView icon;
            TextView title;

            DebugLog2.info("MK_OverflowBottomSheetFragment", "MenuItemsAdapter menu_items count : " + menuLabels.size() +
                    ", menu_images_count : " + menuIcons.size());

            // A new row is inflated and its views cached in a holder. A recycled row takes its
            // views from that holder.
            if (v == null) {
                view = View.inflate(vg.getContext(), R.layout.overflow_menu_item, null);

                icon = view.findViewById(R.id.menu_item_icon);
                title = view.findViewById(R.id.menu_item_title);

                view.setTag(new MenuItemViewHolder(icon, title));
            } else {
                view = v;
                MenuItemViewHolder holder = (MenuItemViewHolder) view.getTag();
                icon = holder.icon;
                title = holder.title;
            }

            icon.setImageResource(menuIcons.get(i));

            // Stored English labels map case-insensitively to localized string resources. Labels
            // with no mapping, such as "Episode Details" and "More Episodes", are shown as stored.
            String stringToDisplay = menuLabels.get(i);

            if (StringUtils2.isNotBlank(stringToDisplay)) {
                if (stringToDisplay.equalsIgnoreCase("Play Now")) {
                    stringToDisplay = SaavnUtils.getStringResource(R.string.play_now);
                } else if (stringToDisplay.equalsIgnoreCase("Add to Queue")) {
                    stringToDisplay = SaavnUtils.getStringResource(R.string.add_to_queue);
                } else if (stringToDisplay.equalsIgnoreCase("Play Next")) {
                    stringToDisplay = SaavnUtils.getStringResource(R.string.play_next);
                } else if (stringToDisplay.equalsIgnoreCase("Play Radio")) {
                    stringToDisplay = SaavnUtils.getStringResource(R.string.play_radio);
                } else if (stringToDisplay.equalsIgnoreCase("Song Details")) {
                    stringToDisplay = SaavnUtils.getStringResource(R.string.song_details);
                } else if (stringToDisplay.equalsIgnoreCase("More from Album")) {
                    stringToDisplay = SaavnUtils.getStringResource(R.string.more_from_album);
                } else if (stringToDisplay.equalsIgnoreCase("Remove from Player")) {
                    stringToDisplay = SaavnUtils.getStringResource(R.string.remove_from_player);
                } else if (stringToDisplay.equalsIgnoreCase("Details")) {
                    stringToDisplay = SaavnUtils.getStringResource(R.string.details);
                } else if (stringToDisplay.equalsIgnoreCase("Set JioTune")) {
                    stringToDisplay = SaavnUtils.getStringResource(R.string.set_jiotune);
                } else if (stringToDisplay.equalsIgnoreCase("Add to Playlist")) {
                    stringToDisplay = SaavnUtils.getStringResource(R.string.add_to_playlist);
                }
            }

            title.setText(stringToDisplay);
            ThemeManager.INSTANCE.applyThemeRecursive(view);
            // The checks here and below compare the stored label exactly, not the localized text.
            // The set-tune row is dimmed and disabled when the track has no vcode. Every other row
            // is reset to full opacity and enabled, because rows are reused.
            if(item instanceof Media && menuLabels.get(i).equals("Set JioTune")) {
                if(!StringUtils2.isNotBlank(JioTuneCacheManager.getInstance().getVcode(((Media) item))))
                {
                    title.setAlpha(0.5f);
                    icon.setAlpha(0.5f);
                    view.setEnabled(false);
                }
            }
            else
            {
                icon.setAlpha(1f);
                view.setAlpha(1f);
                title.setAlpha(1f);
                view.setEnabled(true);
            }
            // Play Now and Play All rows get the accent colour on both the icon and the title.
            if(menuLabels.get(i).equals("Play Now") || menuLabels.get(i).equals("Play All")) {
                ImageView imageView = view.findViewById(R.id.menu_item_icon);
                imageView.setColorFilter(Color.parseColor("#ff2bc5b4"));
                TextView textView = view.findViewById(R.id.menu_item_title);
                textView.setTextColor(Color.parseColor("#ff2bc5b4"));
            }
            return view;
        }
    }

    /**
     * A no-argument Handler uses the calling thread's Looper, so this must run on a thread that
     * has one. ItemClickRunnable runs there after 100 ms.
     */
    public static void showAfterDelay(SongMenuFragment fragment, MediaEntity item){

        Handler handler = new Handler();

        Runnable runnable = new ItemClickRunnable(fragment, item);
        handler.postDelayed(runnable, 100);
    }
    /**
     * The header image is loaded from item.getTitle(), the header title shows getLink(), and the
     * subtitle shows getSubtitle(). Any exception is caught and printed so the menu still appears.
     */
    public final void bindHeader(MediaEntity item){
        try {
            ImageView imageView = rootView.findViewById(R.id.header_image);
            SaavnUtils.loadImageWithModule(activity, item.getTitle(), imageView, "Random");
            TextView link = rootView.findViewById(R.id.header_title);
            link.setText(item.getLink());

            TextView description = rootView.findViewById(R.id.header_subtitle);
            description.setText(item.getSubtitle());
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Destroying the sheet also finishes a TransActivity host unless setDismissOnClose was called
     * with false.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (activity instanceof TransActivity && dismissOnClose) {
            DebugLog2.info("Nolan","bottom sheet and TransActivity destroyed");
            activity.finish();
        }
    }
}
