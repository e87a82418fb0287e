/*
 * Shows a signed-in user's library screen: one row per content type with its saved-item count, a
 * subscription status panel, profile and logout controls, and a paged grid of saved playlists.
 * onCreateView builds the views and starts a background fetch that stores per-type counts in the
 * "mylib_data" preferences. The fetch then calls execute2 on the current TimedAction fragment,
 * which rebuilds the counts and the grid on the UI thread. The grid fills one page at a time:
 * LoadPlaylistsTask fetches the page in requestedPage, and InfiniteScrollListener advances it as
 * the user nears the end. Profile fields live in the static userData map, which every instance
 * shares.
 */
package app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.galsavik.media.androidsdk.ExpandableHeightGridView;
import com.galsavik.media.androidsdk.SaavnActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import app.deeplink.JioSaavnSdk;
import com.galsavik.digitalsignageTv.R;

/**
 * Uses rootView, activity and ready as inherited fields; rootView must be inflated before
 * setupLibrary, setupTypeViews or the playlist task touch any view.
 */
public class LibraryFragment extends TimedAction {
    public AlbumGridAdapter adapter;
    public ExpandableHeightGridView gridView;
    /**
     * The adapter is built on this same list, so appending to it and calling notifyDataSetChanged
     * updates the grid; setupLibrary replaces it with a new list on each run.
     */
    public List<Playlist> items;
    public int lastPage = 0; // last page whose result has been delivered

    public int loadedPage = 0; // last page requested from the server
    /**
     * One row view per tab, keyed by TabItem identity because TabItem defines no equals or
     * hashCode; stays null until setupTypeViews first runs.
     */
    public Map<TabItem, View> typeViews = null;

    /**
     * Saved-playlist count read in setupLibrary; hasMorePages divides it by the page size of 20.
     */
    public static int libraryCount;

    /**
     * Profile fields stored as strings, filled by parseUserData; the "uid" here takes priority
     * over ApiClient.userState when setupLibrary resolves the user id.
     */
    public static HashMap<String, String> userData = new HashMap<>();

    public static String albumsTab = "Albums";
    public static String songsTab = "Songs";
    public static String artistsTab = "Artists";
    public static String showsTab = "Shows";
    public static String playlistsTab = "Playlists";
    /**
     * Refreshes the subscription panel when the pro-purchase refresh broadcast arrives;
     * onCreateView registers it and onDestroy unregisters it. Errors are printed and swallowed, so
     * a failed refresh cannot escape onReceive.
     */
    public final BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            DebugLog2.info("MyLibraryFragment", "Action " + action);
            try {
                if (action != null) {
                    if (action
                        .equals("com.galsavik.media.jiobeats.refresh_pro_purchase")) {
                        try {
                            updateProStatus();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    public int columnWidth;
    /**
     * The page the next LoadPlaylistsTask will fetch; setupLibrary resets it to 1 and
     * InfiniteScrollListener raises it.
     */
    public int requestedPage = 1;
    /**
     * Empty means not yet resolved; setupLibrary looks the id up only while it is null or empty.
     */
    public String userId = "";
    public boolean migrationDone = true;

    /**
     * Resets and reloads the playlist grid: it resolves the user id, reads the saved-playlist
     * count, sizes a two-column grid to the screen and starts LoadPlaylistsTask for page 1. It
     * touches views, so it must run on the UI thread after rootView exists, as execute2 ensures.
     */
    public static void setupLibrary(LibraryFragment lib) {

        if (lib.userId == null || lib.userId.isEmpty()) {
            Activity act = lib.activity;

            // Cached user meta is loaded only when no profile data is held yet; parseUserData gets
            // fromServer false, so nothing is saved back.
            if (LibraryFragment.userData == null || LibraryFragment.userData.size() == 0) {
                JSONObject jsonObject = ApiClient.loadUserMeta(act);

                if (jsonObject != null) {
                    lib.parseUserData(jsonObject, act, false);
                }
            }

            // The user id falls back from the profile uid to ApiClient.userState, then to an empty
            // string, which LoadPlaylistsTask passes as the user id.
            if (LibraryFragment.userData.get("uid") != null
                && !LibraryFragment.userData.get("uid").equals("")) {
                lib.userId = LibraryFragment.userData.get("uid");
            } else {
                if (ApiClient.userState != null
                    && ApiClient.userState.get("uid") != null
                    && !ApiClient.userState.get("uid").isEmpty()) {
                    lib.userId = ApiClient.userState.get("uid");
                } else {
                    lib.userId = "";
                }
            }
        }

        // A fresh list and requestedPage of 1 restart paging from the beginning on every run; a
        // new adapter below replaces the old one.
        lib.items = new ArrayList<>();
        int size = 0;
        Context mContext = JioSaavnSdk.getNonUiAppContext();
        size = lib.getItemCount(mContext, playlistsTab);

        LibraryFragment.libraryCount = size;

        lib.requestedPage = 1;

        lib.gridView = lib.rootView
            .findViewById(R.id.playlistGrid);

        int padding = 16;

        float spacing =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                padding, lib.getResources().getDisplayMetrics());
        int colsSpacing = (int) spacing;

        // Two columns share the width left after three gaps (both edges and the middle). On a 1080
        // px display at density 3, 16 dp is 48 px, so each column is (1080 - 144) / 2 = 468 px.
        lib.columnWidth =
            (int) ((DisplayUtils.getDisplaySize(lib.activity).x - 3.0f * spacing) / 2.0f);

        int numColumns = 2;

        lib.gridView.setNumColumns(numColumns);
        lib.gridView.setColumnWidth(lib.columnWidth);

        // spacing decreased for small screens

        if (DisplayUtils.isSmallScreen()) {
            lib.gridView.setPadding(5, 5, 5, 5);
        } else {
            lib.gridView.setPadding(colsSpacing, colsSpacing, colsSpacing,
                colsSpacing);
        }

        lib.gridView.setHorizontalSpacing(colsSpacing);
        lib.gridView.setVerticalSpacing(colsSpacing);

        lib.adapter =
            new AlbumGridAdapter(lib.activity,
                lib.items, lib.columnWidth);

        // allLoaded starts true here; LoadPlaylistsTask.onPostExecute recomputes it after each
        // page.
        lib.adapter.allLoaded = true;
        lib.gridView.setAdapter(lib.adapter);

        lib.gridView.setExpanded(true);

        /**
         * On Click event for Single Gridview Item
         */
        lib.gridView
            .setOnItemClickListener(new PlaylistItemClickListener(lib));

        // The task is created through lib.new, so it reads and writes this fragment's paging
        // fields and views.
        LoadPlaylistsTask loadPlaylistTask = lib.new LoadPlaylistsTask();

        loadPlaylistTask.execute();

    }

    // true once every page of saved playlists has been requested
    public static boolean hasMorePages(LibraryFragment lib) {

        // Compares the last page requested with the number of 20-item pages. With 45 playlists,
        // ceil(45 / 20) = 3, so this is true once loadedPage reaches 3. With a count of 0 it is
        // true from the start, because loadedPage is never below 0.
        return lib.loadedPage >= Math
            .ceil((float) LibraryFragment.libraryCount / 20);

    }

    // parsing MyLib and user items data
    // & setting all the user data
    public final void parseUserData(JSONObject libData, Context context, boolean fromServer) {

        LibraryFragment.userData.clear();

        DebugLog2.debug("MyLibMig", "in parseUserData isLibraryMigrationDone :  " + migrationDone);

        // don't do anything if user data is not there
        if (libData == null) {
            return;
        }

        try {

            JSONObject jsonUser = libData.optJSONObject("user");

            if (jsonUser == null) {
                jsonUser = libData;
            }

            if (fromServer) {
                // saving MyLibrary only when loaded from the server
                // not when loaded from the cache

                final JSONObject myLibJsonObjFinal = jsonUser;
                final Context contextFinal = context;
                // The save runs on its own thread, so a caller on the UI thread does not wait for
                // it.
                new Thread(new Runnable() {
                    public void run() {
                        ApiClient.saveMyLibrary(myLibJsonObjFinal,
                            contextFinal);
                    }
                }).start();
            }

            LibraryFragment.userData.put("fbid", jsonUser.optString("fbid"));
            LibraryFragment.userData.put("firstname",
                jsonUser.optString("firstname"));
            LibraryFragment.userData.put("lastname",
                jsonUser.optString("lastname"));
            LibraryFragment.userData.put("uid", jsonUser.optString("uid"));
            LibraryFragment.userData.put("follower_count", Integer
                .toString(jsonUser.optInt("follower_count")));
            LibraryFragment.userData.put("following_count", Integer
                .toString(jsonUser.optInt("following_count")));
            LibraryFragment.userData.put("image", jsonUser.optString("image"));
            int currentVersion = SaavnUtils.sdkVersion;

            String networkCookie = UrlBuilder.getCookieValue("network");

            // on the phone network the user photo is set to blank
            if ((networkCookie != null && networkCookie.equals("phone"))) {
                LibraryFragment.userData.put("image", "");
            }

            // Fresh data counts the "playlist" array, with 0 when it is absent; cached data reads
            // the stored "playlist_count" field.
            if (fromServer) {
                JSONArray playlist = libData.optJSONArray("playlist");
                LibraryFragment.userData
                    .put("playlist_count",
                        Integer.toString((playlist != null ? playlist
                            .length() : 0)));
            } else {
                LibraryFragment.userData
                    .put("playlist_count", Integer.toString(jsonUser
                        .optInt("playlist_count")));
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return;
    }

    /**
     * Builds the tab rows only on the first call. Every call then resets each row to show its
     * current count: the refresh icon is hidden with its animation cleared, and the count text is
     * made visible. Counts come from getItemCount, so they reflect what SaavnUtils last loaded.
     */
    public final void setupTypeViews() {
        if (this.typeViews == null) {
            this.typeViews = new HashMap<TabItem, View>(7);
            LinearLayout layout1 = rootView.findViewById(R.id.firstTypeContainer);
            LinearLayout layout2 = rootView.findViewById(R.id.secondTypeContainer);
            TabItem[] tabs =
                {new TabItem(songsTab, "first_type",
                    R.drawable.icSongs, activity,
                    1), new TabItem(albumsTab, "first_type",
                    R.drawable.icAlbums, activity,
                    2), new TabItem(artistsTab, "first_type",
                    R.drawable.icArtists, activity,
                    3), new TabItem(showsTab, "first_type",
                    R.drawable.icShows, activity,
                    4), new TabItem(playlistsTab,
                    "first_type", R.drawable.icPlaylists, activity,
                    5)};
            for (int i = 0; i < 5; i++) {
                TabItem tab = tabs[i];

                // Rows are inflated without a parent and added to a container by hand below.
                View view =
                    activity.getLayoutInflater().inflate(
                        R.layout.libraryTypeItem, null,
                        false);
                ImageView refreshIcon =
                    view
                        .findViewById(R.id.refreshIcon);
                this.typeViews.put(tab, view);

                ImageView iconView = (ImageView) view.findViewById(R.id.typeIcon);
                iconView.setImageResource(tab.iconRes);

                TextView tv = (TextView) view.findViewById(R.id.typeLabel);
                tv.setText(SaavnUtils.getLocalizedLabel(tab.label));

                RelativeLayout typeView = (RelativeLayout) view.findViewById(R.id.typeRow);

                typeView
                    .setOnClickListener(new LibraryItemClickListener(
                        this, tab));

                // All five tabs use kind "first_type", so every row lands in firstTypeContainer in
                // array order and secondTypeContainer receives none.
                if (tab.kind.equals("first_type")) {
                    layout1.addView(view);
                } else {
                    layout2.addView(view);
                }

            }
        }
        Map<TabItem, View> typeViews = this.typeViews;
        if (typeViews != null) {
            // HashMap iteration order is unspecified, but the rows were already placed in array
            // order, so only the order of updates varies.
            for (TabItem tab : typeViews.keySet()) {
                if (tab == null) {
                    continue;
                }
                int count = 0;
                View view = this.typeViews.get(tab);
                ImageView refreshIcon =
                    view
                        .findViewById(R.id.refreshIcon);
                TextView progressView =
                    view.findViewById(R.id.typeCount);
                TextView errorView =
                    view.findViewById(R.id.typeError);

                refreshIcon.setVisibility(View.GONE);
                refreshIcon.clearAnimation();

                progressView.setVisibility(View.VISIBLE);

                count =
                    getItemCount(
                        JioSaavnSdk
                            .getNonUiAppContext(),
                        tab.label);

                progressView.setText("" + count);
            }
        }

    }

    /**
     * Holds the label, kind and icon for one library row; the label is also the key that
     * getItemCount and the localized text lookup use.
     */
    public static class TabItem {
        public String label;
        public String kind;
        public int iconRes;

        public TabItem(String label, String kind, int iconRes, Activity act,
                       int count) {
            this.label = label;
            this.kind = kind;
            this.iconRes = iconRes;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // activity and rootView are set before super.onCreateView runs, and the method returns
        // rootView rather than the value super returns.
        this.activity = getActivity();

        this.rootView =
            inflater.inflate(R.layout.libraryFragment, null,
                false);

        super.onCreateView(inflater, container, savedInstanceState);

        Handler handler = new Handler();
        // fetch library data in a separate thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = JioSaavnSdk.getNonUiAppContext();

                // The fetch happens only for a logged-in user; otherwise nothing is fetched or
                // stored and the rows keep the counts already on hand.
                if (SaavnUtils.isLoggedIn()) {

                    JSONObject data = ApiClient.getLibrary(context, false);

                    parseUserData(data, context, true);

                    try {

                        // Each array present in the response has its length stored under its own
                        // key in "mylib_data"; an absent array keeps its old count. A null
                        // response gets past parseUserData but ends in the catch at the first
                        // optJSONArray call.
                        if (data.optJSONArray("song") != null)
                            context
                                .getSharedPreferences("mylib_data",
                                    Context.MODE_PRIVATE)
                                .edit()
                                .putInt("song",
                                    data.optJSONArray("song")
                                        .length())
                                .apply();

                        if (data.optJSONArray("album") != null)
                            context
                                .getSharedPreferences("mylib_data",
                                    Context.MODE_PRIVATE)
                                .edit()
                                .putInt("album",
                                    data.optJSONArray("album")
                                        .length())
                                .apply();

                        if (data.optJSONArray("artist") != null)
                            context
                                .getSharedPreferences("mylib_data", Context.MODE_PRIVATE)
                                .edit()
                                .putInt("artist", data.optJSONArray("artist").length())
                                .apply();

                        if (data.optJSONArray("playlist") != null)
                            context
                                .getSharedPreferences("mylib_data", Context.MODE_PRIVATE)
                                .edit()
                                .putInt("playlist", data.optJSONArray("playlist").length())
                                .apply();

                        if (data.optJSONArray("show") != null)
                            context
                                .getSharedPreferences("mylib_data",
                                    Context.MODE_PRIVATE)
                                .edit()
                                .putInt("show",
                                    data.optJSONArray("show").length())
                                .apply();

                        // After the counts are reloaded, the current fragment (possibly this one)
                        // is refreshed through execute2, which moves the work to the UI thread.
                        // This happens only once the SDK reports it is initialized.
                        SaavnUtils.loadLibraryCounts(context);
                        if (SaavnUtils
                            .getCurrentFragment(SaavnActivity.currentActivity) instanceof TimedAction
                            && JioSaavnSdk.initialized)
                            ((TimedAction) SaavnUtils
                                .getCurrentFragment(SaavnActivity.currentActivity))
                                .execute2();

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();

        setHasOptionsMenu(true);

        RelativeLayout layout = rootView.findViewById(R.id.libraryContent);

        layout.setAlpha(1.0f);

        // Each child of libraryContent fades in over 800 ms while sliding down from half its own
        // height above over 400 ms. Each child starts a tenth of the animation's duration after
        // the previous one.
        AnimationSet set = new AnimationSet(true);

        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(800);
        set.addAnimation(animation);

        animation =
            new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -0.5f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(400);
        set.addAnimation(animation);

        LayoutAnimationController controller =
            new LayoutAnimationController(set, 0.1f);

        layout.setLayoutAnimation(controller);

        // The subscription panel is set from the state on hand now; refreshReceiver updates it
        // again after a purchase refresh.
        updateProStatus();

        rootView.findViewById(R.id.getAppButton).setOnClickListener(new GetAppClickListener(this));

        TextView name = rootView.findViewById(R.id.userName);
        name.setText(SaavnUtils.getUserDisplayName(true));
        name.setOnClickListener(new ProfileClickListener(this));

        View logoutView = this.rootView.findViewById(R.id.logoutButton);
        if (logoutView != null) {
            logoutView.setOnClickListener(new LogoutClickListener(this));
        }

        // Rows are built here with the stored counts; execute2 refreshes them once the background
        // fetch completes.
        setupTypeViews();

        IntentFilter intentFilter = new IntentFilter();

        intentFilter
            .addAction("com.galsavik.media.jiobeats.refresh_pro_purchase");

        // Not exported, so broadcasts from other apps do not reach the receiver.
        ContextCompat.registerReceiver(this.activity, this.refreshReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The themed background is also applied to the header views; the default branch sets only
        // the root background before the theme pass runs over the whole tree.
        if (ThemeManager.INSTANCE.themeEnabled) {
            this.rootView.setBackgroundColor(this.getResources().getColor(R.color.themedBackground));
            this.rootView.findViewById(R.id.headerBackground).setBackground(getResources().getDrawable(R.drawable.themedHeaderBackground));
            this.rootView.findViewById(R.id.headerLayout).setBackgroundColor(this.getResources().getColor(R.color.themedBackground));
        } else {
            this.rootView.setBackgroundColor(this.getResources().getColor(R.color.defaultBackground));
        }
        ThemeManager.INSTANCE.applyThemeRecursive(rootView);

        return rootView;
    }

    /**
     * Shows the subscription panel only for active subscribers and picks its text from the first
     * tier that matches: full pro, then plus, then an ad-free state. For non-subscribers the panel
     * keeps whatever visibility the layout gives it.
     */
    public void updateProStatus() {

        if (SubscriptionManager.getInstance().isActiveSubscriber(
            JioSaavnSdk.getNonUiAppContext())) {
            View view = rootView
                .findViewById(R.id.proStatusView);

            TextView title = view
                .findViewById(R.id.proStatusTitle);

            TextView subTitle = view
                .findViewById(R.id.proStatusSubtitle);

            view.setVisibility(View.VISIBLE);

            if (SubscriptionManager.getInstance().hasFullProAccess()) {
                title
                    .setText(R.string.fullProTitle);

                subTitle
                    .setText(R.string.fullProSubtitle);

            } else if (SubscriptionManager.getInstance().hasPlusAccess()) {
                title
                    .setText(R.string.plusTitle);
                subTitle
                    .setText(R.string.plusSubtitle);
            } else {

                SubscriptionManager manager = SubscriptionManager.getInstance();
                int state = manager.computeUserState(
                    JioSaavnSdk.getNonUiAppContext());
                boolean adFree = false;
                // State 2 counts as ad-free outright; state 3 counts only when the pro features
                // include "noads" or "full_pro". Any other case leaves the title and subtitle
                // unchanged while the panel stays visible.
                if (state == 2) {
                    adFree = true;
                } else if (state == 3) {
                    Set<String> products = manager.proFeatures;
                    if (products != null && (products.contains("noads") || manager.proFeatures.contains("full_pro"))) {
                        adFree = true;
                    }
                }

                if (adFree) {
                    title
                        .setText(R.string.plusTitle);
                    subTitle
                        .setText(R.string.adFreeSubtitle);
                }
            }

        }

    }

    @Override
    public String getScreenName() {
        return "library_screen";
    }

    //for refreshing library tab
    @Override
    public void execute2() {
        // Returns until the view exists. The rebuild runs on the fragment's own activity, or on
        // the current activity when the fragment has none; with neither, nothing happens. ready is
        // checked inside the runnable because it is read only when the UI thread runs it.
        if (rootView == null)
            //Not ready
            return;

        if (this.activity != null) {
            this.activity.runOnUiThread(new Runnable() {
                public void run() {
                    if (!ready)
                        return;

                    setupTypeViews();
                    LibraryFragment.setupLibrary(LibraryFragment.this);

                }

            });

        } else if (SaavnActivity.currentActivity != null) {
            SaavnActivity.currentActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (!ready)
                        return;

                    setupTypeViews();
                    LibraryFragment.setupLibrary(LibraryFragment.this);
                }

            });
        }
    }

    /**
     * Logs out behind a progress dialog. The logout itself runs off the UI thread; afterwards the
     * activity's logout callback and a toast run if an activity was given, and launch data is
     * fetched again in every case.
     */
    public static class LogoutTask extends AsyncTask<Void, Void, Void> {
        public final Activity activity;

        public LogoutTask(Activity act) {
            super();
            activity = act;
        }

        protected void onPreExecute() {
            ((SaavnActivity) activity).showProgressDialog(SaavnUtils.getStringResource(R.string.loggingOut));
        }

        protected Void doInBackground(Void... params) {
            SaavnUtils.logout(JioSaavnSdk.getNonUiAppContext(),
                "logout_clicked");
            return null;
        }

        protected void onPostExecute(Void nothing) {
            if (activity != null) {
                ((SaavnActivity) activity).logoutCallback.onLogout();
                SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.loggedOutMessage), 0,
                    SaavnUtils.toastDuration);
            }
            SaavnUtils.fetchLaunchData(JioSaavnSdk.getNonUiAppContext(),
                true, "logout");

        }
    }

    /**
     * Maps a tab label to its stored count: albums and artists add explicit and implicit saved
     * items, and the other tabs read one key. An unknown label, or a count below 1, gives 0. For
     * example, 3 albums plus 2 implicit albums gives 5.
     */
    public int getItemCount(Context context, String kind) {
        int size = 0;
        if (kind.equals(albumsTab)) {
            size =
                SaavnUtils.getLibraryCount("album_implicit")
                    + SaavnUtils.getLibraryCount("album");

        } else if (kind.equals(artistsTab)) {
            size =
                SaavnUtils.getLibraryCount("artist")
                    + SaavnUtils.getLibraryCount("artist_implicit");

        } else if (kind.equals(songsTab)) {
            size = SaavnUtils.getLibraryCount("song");

        } else if (kind.equals(showsTab)) {
            size = SaavnUtils.getLibraryCount("show");

        } else if (kind.equals(playlistsTab)) {
            size = SaavnUtils.getLibraryCount("playlist");
        }

        if (size < 1)
            size = 0;

        return size;
    }

    public void onDestroy() {
        // The exception is printed rather than thrown, so super.onDestroy still runs if
        // unregistering fails.
        try {

            this.activity.unregisterReceiver(refreshReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns false for every item, so handling of the selection passes on elsewhere.
        switch (item.getItemId()) {
            default:
                break;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DebugLog2.info("MyLibraryFragment",
            "on onDestroyView called for my lib fragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLog2.info("MyLibraryFragment", "on pause called for my lib fragment");
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Sets up the shared activity toolbar for this screen. The main section, title and
        // settings button are shown; the logo, search, share and profile buttons are hidden. The
        // menu is cleared so that no option items appear.
        Toolbar toolbar =
            (Toolbar) activity
                .findViewById(R.id.toolbar);
        toolbar.findViewById(R.id.toolbarMainSection).setVisibility(View.VISIBLE);

        toolbar.findViewById(R.id.toolbarLogo).setVisibility(View.GONE);
        toolbar.findViewById(R.id.toolbarSearchButton).setVisibility(View.GONE);
        toolbar.findViewById(R.id.toolbarShareButton).setVisibility(View.GONE);
        toolbar.findViewById(R.id.toolbarProfile).setVisibility(View.GONE);
        toolbar.findViewById(R.id.toolbarSettingsButton).setVisibility(View.VISIBLE);
        toolbar.findViewById(R.id.toolbarSettingsButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen opens through Launcher as an analytics event carrying
                // priority 6 and the new fragment.
                AnalyticsEvent event = ComponentFactory.create("Settings",
                    "settings_icon", "button", "", null);
                int priority = 6;
                SettingsFragment newContent = new SettingsFragment();
                event.priority = priority;
                event.fragment = newContent;
                Launcher.show(event);
            }
        });
        ((TextView) toolbar.findViewById(R.id.toolbarTitle)).setText(R.string.myLibrary);
        toolbar.findViewById(R.id.toolbarTitle).setVisibility(View.VISIBLE);
        menu.clear();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Asks for the next page when the user scrolls within threshold items of the end. loading
     * starts true. The first scroll callback that sees more items than last recorded clears it,
     * records the count and advances requestedPage, so a new page is requested only after the
     * previous one has grown the list.
     */
    public class InfiniteScrollListener implements AbsListView.OnScrollListener {

        public int threshold = 0;
        public int lastFirstVisible = 0;
        public boolean loading = true;

        public InfiniteScrollListener(int threshold) {
            this.threshold = threshold;
        }

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int itemCount) {

            if (loading && itemCount > lastFirstVisible) {
                loading = false;
                lastFirstVisible = itemCount;
                requestedPage++;
            }

            // For example, with threshold 4, 20 items, 8 visible and the first visible item at 8:
            // 20 - 8 = 12 <= 8 + 4, so a load is considered. Setting loading back to true then
            // waits for the list to grow again.
            if (!loading && itemCount - visibleItemCount <= firstVisibleItem + threshold) {

                if (hasMorePages(LibraryFragment.this)) {
                    // allLoaded
                    return;
                }

                // A requestedPage equal to lastPage has already been delivered, so no task is
                // started for it.
                if (requestedPage != lastPage) {
                    LoadPlaylistsTask loadPlaylistTask =
                        LibraryFragment.this.new LoadPlaylistsTask();

                    loadPlaylistTask.execute();
                }

                loading = true;
            }
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    /**
     * Fetches one page of saved playlists in the background and appends it to items on the UI
     * thread.
     */
    public class LoadPlaylistsTask extends AsyncTask<Void, Void, List<Playlist>> {

        protected List<Playlist> doInBackground(Void... params) {
            List<Playlist> moreItems = new ArrayList<Playlist>();
            try {
                // loadedPage is set before the request, so hasMorePages counts this page even if
                // the request fails. A parse or network error ends the loop, and the playlists
                // read so far are returned.
                int pageNumber = LibraryFragment.this.requestedPage;

                LibraryFragment.this.loadedPage = pageNumber;
                String filter = "all";
                String result =
                    ApiClient.getPlaylistList(LibraryFragment.this.activity,
                        LibraryFragment.this.userId, pageNumber, filter);

                JSONArray resultArray = new JSONArray(result);
                int count = resultArray.length();

                for (int i = 0; i < count; i++) {
                    JSONObject object = (JSONObject) resultArray.get(i);
                    Playlist playlist = ApiClient.parsePlaylist(object);
                    moreItems.add(playlist);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return moreItems;

        }

        @Override
        protected void onPostExecute(List<Playlist> moreItems) {
            super.onPostExecute(moreItems);

            try {

                // allLoaded is first set by whether items was empty before this page is appended,
                // then forced true once hasMorePages reports that every page has been requested.
                LibraryFragment.this.lastPage = LibraryFragment.this.requestedPage;

                if (LibraryFragment.this.items.size() == 0) {
                    LibraryFragment.this.adapter.allLoaded = true;
                } else {
                    LibraryFragment.this.adapter.allLoaded = false;
                }

                LibraryFragment.this.items.addAll(moreItems);

                // The scroll listener is attached only with the first page, using a threshold of 4
                // items. Because setupLibrary restarts at page 1, each rebuild attaches a fresh
                // listener.
                if (LibraryFragment.this.lastPage == 1) {

                    if (hasMorePages(LibraryFragment.this)) {
                        LibraryFragment.this.adapter.allLoaded = true;
                    }

                    LibraryFragment.this.gridView
                        .setOnScrollListener(LibraryFragment.this.new InfiniteScrollListener(4));
                } else {
                    if (hasMorePages(LibraryFragment.this)) {
                        LibraryFragment.this.adapter.allLoaded = true;
                    }
                }

                // The status line changes to the saved-playlists heading when anything is listed
                // and is hidden when the list is still empty.
                if (LibraryFragment.this.items.size() > 0) {
                    ((TextView) LibraryFragment.this.rootView
                        .findViewById(R.id.playlistStatusText))
                        .setText(R.string.savedPlaylists);

                    LibraryFragment.this.rootView
                        .findViewById(R.id.playlistStatusText).setVisibility(View.VISIBLE);

                } else {
                    LibraryFragment.this.rootView
                        .findViewById(R.id.playlistStatusText).setVisibility(View.GONE);
                }

                LibraryFragment.this.adapter.notifyDataSetChanged();

            } catch (Exception e) {
                e.printStackTrace();
            }
            return;

        }

        @Override
        protected void onPreExecute() {
            // Shows a loading status before the fetch starts; onPostExecute replaces or hides it.
            super.onPreExecute();

            ((TextView) LibraryFragment.this.rootView
                .findViewById(R.id.playlistStatusText))
                .setText("Loading Saved Playlists...");

            LibraryFragment.this.rootView
                .findViewById(R.id.playlistStatusText).setVisibility(View.VISIBLE);

        }
    }

}
