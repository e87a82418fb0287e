/*
 * Hosts the SDK's screens in one activity. onCreate swaps in a fresh BackStackHelper owned by this
 * instance, applies the light or dark theme, and wires the toolbar back and close controls, each
 * of which records an analytics source before navigating. It then routes the launch intent's
 * "launchSource" extra to a login wall, a fragment, a media entity or a deep link, and recolours
 * the window and every stacked fragment. A connectivity receiver is registered in onResume and
 * unregistered in onPause. Each resume and each connectivity broadcast runs
 * handleConnectionChange, which shows or dismisses a persistent offline snackbar. onDestroy clears
 * the shared helper only while it is still the one this instance installed.
 */
package com.galsavik.media.androidsdk;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.Locale;
import java.util.Stack;

import app.ui.AnalyticsEvent;
import app.ui.AppLocale;
import app.ui.AppPlayerController;
import app.ui.AudioAdFragment;
import app.ui.BackStackHelper;
import app.ui.BaseFragment;
import app.ui.CallerTuneFragment;
import app.ui.Album;
import app.ui.Artist;
import app.ui.BrowseChannelsFragment;
import app.ui.Channel;
import app.ui.ApiClient;
import app.ui.DebugLog2;
import app.ui.DeferredLoginLauncher;
import app.ui.DeferredLoginWallFragment;
import app.ui.FeedSectionList;
import app.ui.FragmentHolder;
import app.ui.HomeSections;
import app.ui.ItemProvider;
import app.ui.JioTuneCacheManager;
import app.ui.LanguageFragment;
import app.ui.Launcher;
import app.ui.LibraryFragment;
import app.ui.ListFragment;
import app.ui.LocalizedContextWrapper;
import app.ui.LogBuilder;
import app.ui.Media;
import app.ui.Playlist;
import app.ui.PlaylistScreenFragment;
import app.ui.SaavnActionExecutor;
import app.ui.SaavnActionHelper;
import app.ui.SaavnUtils;
import app.ui.SearchFragment;
import app.ui.ShowModel;
import app.ui.StringBuilderUtil;
import app.ui.StringUtils2;
import app.ui.ThemeManager;
import app.ui.ViewMoreItem;

import com.galsavik.digitalsignageTv.R;
import app.deeplink.DeepLinkHandler;
import app.deeplink.DeepLinkRouter;
import app.deeplink.JioSaavnSdk;

public class SDKActivity extends SaavnActivity {

    /**
     * Records whether connectivityReceiver is registered, so onResume registers it at most once
     * and onPause unregisters only a registered receiver. Android throws IllegalArgumentException
     * when an unregistered receiver is unregistered.
     */
    public boolean isReceiverRegistered = false;
    /**
     * Built lazily by createConnectionSnackBar. It stays null when no snackbarAnchor view is
     * found, so every use checks for null first.
     */
    public Snackbar connectionSnackbar;
    /**
     * The helper this activity installed. onDestroy compares the global BackStackHelper.instance
     * with it to decide whether the teardown belongs to this activity or to a newer one.
     */
    private BackStackHelper ownBackStackHelper;

    /**
     * Wraps the incoming base context with the application's current locale, so this activity's
     * resources resolve in that language. On API 24 (N) and later the application configuration is
     * applied to the non-UI application context too. If any step throws, the unwrapped base is
     * attached instead, so the activity still gets a context when the locale lookup fails.
     */
    @Override
    public void attachBaseContext(Context base) {
        try {
            Locale currentLocale;
            currentLocale = JioSaavnSdk.getAppContext().getResources().getConfiguration().locale;

            if (JioSaavnSdk.getAppContext() != null) {
                JioSaavnSdk.getAppContext();
                SaavnUtils.setAppLocale(currentLocale);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    AppLocale.applyConfiguration((Application) JioSaavnSdk.getNonUiAppContext(), JioSaavnSdk.getNonUiAppContext().getResources().getConfiguration());
                }
            }
            // The wrapped context, not the original, is what the superclass stores, which is how
            // the locale reaches every resource lookup in this activity.
            base = LocalizedContextWrapper.wrapWithLocale(base, currentLocale);
            super.attachBaseContext(base);
        } catch (Exception e) {
            e.printStackTrace();
            super.attachBaseContext(base);
        }
    }

    /**
     * Shows the offline snackbar while an activity is current. If the snackbar doesn't exist yet,
     * it is built and this method re-enters with isRecursive true. That call either shows it or
     * stops, so the recursion is at most one level even when building fails. Any exception is
     * printed and ignored.
     */
    public void showConnectionSnackBar(boolean isRecursive) {
        try {
            DebugLog2.debug("SDKActivity", "showConnectionSnackBar,,, current_activity:   " + currentActivity + " endLoop:" + isRecursive);
            // With no current activity (inherited from the base class) there is nothing to anchor
            // to, so a visible snackbar is dismissed and the method returns.
            if (currentActivity == null) {
                try {
                    if (connectionSnackbar != null) connectionSnackbar.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            if (connectionSnackbar != null) connectionSnackbar.show();
            else if (!isRecursive) {
                createConnectionSnackBar();
                if (connectionSnackbar != null) showConnectionSnackBar(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the whole launch in order: back-stack reset, theme and layout, toolbar listeners,
     * intent routing, then window and fragment colouring. Any route that returns early skips the
     * colouring steps at the end.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // reset the previous back stack helper before creating a new one
        BackStackHelper previousHelper = BackStackHelper.instance;
        // A helper left over from an earlier activity is detached from it and given an empty
        // stack, so it no longer holds that activity or its fragments.
        if (previousHelper != null) {
            previousHelper.activity = null;
            previousHelper.entries = new Stack<>();
        }
        BackStackHelper.instance = null;
        // The new helper becomes both the global instance that BackStackHelper.getInstance()
        // returns below and ownBackStackHelper, which onDestroy checks before tearing down.
        BackStackHelper.instance = ownBackStackHelper = new BackStackHelper(this);
        DebugLog2.debug("CustomBackStackHelper", "initializing Stack Helper");

        super.onCreate(savedInstanceState);
        // The light or dark style is set before the layout is inflated, so its views take its colours.
        setTheme(ThemeManager.INSTANCE.themeEnabled ? R.style.styleDark : R.style.styleLight);

        // Signage devices keep the system's orientation, and every other device is locked to
        // portrait.
        if (!JioSaavnSdk.isSignageDevice()) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final View rootView = getLayoutInflater().inflate(R.layout.layoutSdkActivity, null);
        createConnectionSnackBar();
        DebugLog2.debug("SDKActivity", "onCreate");

        setContentView(rootView);
        Toolbar toolbar;
        TextView tv;

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // In dark mode the title is drawn in the light background colour so it contrasts with the
        // dark toolbar.
        if (ThemeManager.INSTANCE.themeEnabled) {
            tv = (TextView) toolbar.findViewById(R.id.toolbarTitle);
            tv.setTextColor(getResources().getColor(R.color.colorBackgroundLight));
        }
        setSupportActionBar(toolbar);

        // Each toolbar control first builds an AnalyticsEvent naming the control as the action
        // source, then navigates. The screen name is filled in only when the top fragment is a
        // BaseFragment.
        toolbar.findViewById(R.id.backButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEvent evn = new AnalyticsEvent();
                Fragment currentFragment = SaavnUtils.getCurrentFragment(currentActivity);
                if (currentFragment instanceof BaseFragment)
                    evn.setScreen(((BaseFragment) currentFragment).getScreenName());
                evn.setEntity("", "toolbar_back", "button", "", null);
                SaavnActionHelper.setSource(evn);

                // With no current activity there is no back stack to pop, so the activity closes.
                // Otherwise the shared helper handles back, with false passed.
                if (currentActivity == null) finish();
                else BackStackHelper.getInstance().handleBack(false);
            }
        });

        // Close ends the whole activity instead of popping a single fragment.
        toolbar.findViewById(R.id.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEvent evn = new AnalyticsEvent();
                Fragment currentFragment = SaavnUtils.getCurrentFragment(currentActivity);
                if (currentFragment instanceof BaseFragment)
                    evn.setScreen(((BaseFragment) currentFragment).getScreenName());
                evn.setEntity("", "toolbar_close", "button", "", null);
                SaavnActionHelper.setSource(evn);

                finish();

            }
        });

        // The separate back and close icons repeat the toolbar buttons' behaviour. The icon's
        // back, unlike the button's, goes straight to the helper without checking currentActivity.
        ImageView back = (ImageView) findViewById(R.id.backIcon);
        ImageView close = (ImageView) findViewById(R.id.closeIcon);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEvent evn = new AnalyticsEvent();
                Fragment currentFragment = SaavnUtils.getCurrentFragment(currentActivity);
                if (currentFragment instanceof BaseFragment)
                    evn.setScreen(((BaseFragment) currentFragment).getScreenName());
                evn.setEntity("", "toolbar_back", "button", "", null);
                SaavnActionHelper.setSource(evn);
                BackStackHelper.getInstance().handleBack(false);
            }
        });

        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnalyticsEvent evn = new AnalyticsEvent();
                Fragment currentFragment = SaavnUtils.getCurrentFragment(currentActivity);
                if (currentFragment instanceof BaseFragment)
                    evn.setScreen(((BaseFragment) currentFragment).getScreenName());
                evn.setEntity("", "toolbar_close", "button", "", null);
                SaavnActionHelper.setSource(evn);
                finish();
            }
        });

        // The toolbar layout carries its own toolbarTitle view, so the action bar's default title
        // is hidden.
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The route comes from the "launchSource" extra, and an expand-player flag overrides it to
        // "player". An intent with neither finishes the activity at once, before any routing or
        // theming.
        Intent i = getIntent();
        String launchSource = i.getStringExtra("launchSource");
        if (i.getExtras() != null && i.getBooleanExtra(SaavnUtils.expandPlayerAction, false))
            launchSource = "player";
        DebugLog2.info("SDKActivity", "launchsource: " + launchSource);
        if (launchSource == null) {
            finish();
            return;
        }
        // One event, with enabled set to false, is reused by whichever route runs. Each route sets
        // a fragment or entity and a priority before handing it to Launcher.show. Whole screens
        // use priority 6 and single entities use 1. For example, "search" shows a SearchFragment
        // with its top searches loaded, at priority 6.
        AnalyticsEvent evn = new AnalyticsEvent();
        evn.enabled = false;
        switch (launchSource) {
            // For "login", a logged-out user gets the login wall and a logged-in one has nothing
            // to do, so the activity finishes. Either way onCreate returns before the theming
            // steps.
            case "login":
                if (!SaavnUtils.isLoggedIn())
                    DeferredLoginLauncher.instance.show(evn);
                else finish();
                return;
            // Every other source needs a logged-in user. A logged-out user gets the login wall and
            // onCreate returns, so the requested route is not opened here.
            default:
                DeferredLoginLauncher launcher = DeferredLoginLauncher.instance;
                if (!SaavnUtils.isLoggedIn()) {
                    launcher.show(evn);
                    return;
                } else {
                    switch (launchSource) {
                        case "search": {
                            SearchFragment s = new SearchFragment();
                            Bundle bundle = new Bundle();
                            s.loadTopSearches(bundle);
                            evn.priority = 6;
                            evn.fragment = s;
                            Launcher.show(evn);
                            break;
                        }
                        case "library": {
                            LibraryFragment s = new LibraryFragment();
                            evn.priority = 6;
                            evn.fragment = s;
                            Launcher.show(evn);
                            break;
                        }
                        case "channels": {
                            // Channels need the home sections to be loaded. If the map is null or
                            // empty, a toast explains and the activity finishes.
                            if (HomeSections.getInstance().sectionsByName == null || HomeSections.getInstance().sectionsByName.isEmpty()) {
                                JioSaavnSdk.getNonUiAppContext();
                                SaavnUtils.showToast("", SaavnUtils.getStringResource(R.string.channelsUnavailable), Toast.LENGTH_SHORT, SaavnUtils.toastDuration);
                                finish();
                                return;
                            }
                            BrowseChannelsFragment f = new BrowseChannelsFragment();
                            evn.priority = 6;
                            evn.fragment = f;
                            Launcher.show(evn);
                            break;
                        }
                        case "languages": {
                            LanguageFragment l = new LanguageFragment();
                            evn.priority = 6;
                            evn.fragment = l;
                            Launcher.show(evn);
                            break;
                        }
                        // Both "player" and "audio_ad" open the home fragment through the
                        // back-stack helper.
                        case "player":
                            BackStackHelper.getInstance().showHomeFragment();
                            break;
                        case "audio_ad":
                            BackStackHelper.getInstance().showHomeFragment();
                            break;
                        case "jiotunes":
                            // This route needs a subscriber in the tune cache. Without one, the
                            // current activity finishes and a long toast says either that login is
                            // still in progress or that the feature is unavailable.
                            if (!JioTuneCacheManager.getInstance().hasSubscriber()) {

                                currentActivity.finish();
                                if (JioSaavnSdk.getAppContext() != null) {
                                    if (JioSaavnSdk.loginInProgress) {
                                        SaavnUtils.showCustomToast(JioSaavnSdk.getAppContext(), "", "Please wait while we are processing your login...", Toast.LENGTH_LONG, 0);
                                    } else {
                                        SaavnUtils.showCustomToast(JioSaavnSdk.getAppContext(), "", SaavnUtils.getStringResource(R.string.jioTunesUnavailable), Toast.LENGTH_LONG, 0);
                                    }
                                }
                                return;

                            } else {
                                evn.setEntity("JioTunes", StringUtils2.toSlug("jiotunes"), "button", "6", null);
                                evn.setModule("", "", "", "1");
                                evn.priority = 6;
                                evn.fragment = new CallerTuneFragment();
                                Launcher.show(evn);
                            }
                            break;
                        // Builds a model of the extra's type from its id and name, then launches
                        // it at priority 1. Each type fills different fields, and one playlist
                        // variant also sets type 6. An unrecognised type matches no case, so
                        // nothing is launched and the activity stays open.
                        case "mediaEntity": {
                            evn.setScreen("SDKActivity");
                            String mediaEntityType = i.getStringExtra("mediaEntityType");
                            String mediaEntityId = i.getStringExtra("mediaEntityId");
                            String mediaEntityName = i.getStringExtra("mediaEntityName");

                            switch (mediaEntityType) {
                                case "song": {
                                    Media media = Media.fromFields(mediaEntityId, mediaEntityName, null, "", "", "song");
                                    evn.setEntity(media.getTitle2(), media.getId2(), media.getType2(), "1", media);
                                    evn.priority = 1;
                                    Launcher.show(evn);
                                    break;
                                }
                                case "episode": {
                                    Media media = Media.fromFields(mediaEntityId, mediaEntityName, null, "", "", "episode");
                                    evn.setEntity(media.getTitle2(), media.getId2(), media.getType2(), "1", media);
                                    evn.priority = 1;
                                    Launcher.show(evn);
                                    break;
                                }
                                case "album": {
                                    Album album = new Album(mediaEntityId, mediaEntityName, null, null, null, null);
                                    album.listId = mediaEntityId;
                                    album.albumName = mediaEntityName;
                                    // The album name is logged with HTML stripped, followed by its
                                    // id.
                                    LogBuilder.appendAndLog(StringBuilderUtil.create("album name : ").append(StringUtils2.stripHtml(album.albumName)).append("; id:"), album.listId, "SDKActivity");
                                    evn.setEntity(StringUtils2.stripHtml(album.albumName), album.listId, "album", "1", album);
                                    evn.priority = 1;
                                    Launcher.show(evn);
                                    break;
                                }
                                case "playlist": {
                                    Playlist playlist = new Playlist();
                                    playlist.playlistId = mediaEntityId;
                                    playlist.title = mediaEntityName;
                                    evn.setEntity(StringUtils2.stripHtml(mediaEntityName), playlist.playlistId, "playlist", "1", playlist);
                                    evn.priority = 1;
                                    Launcher.show(evn);
                                    break;
                                }
                                case "saavnmix": {
                                    Playlist playlist = new Playlist();
                                    playlist.playlistId = mediaEntityId;
                                    playlist.type = 6;
                                    playlist.title = mediaEntityName;
                                    evn.setEntity(StringUtils2.stripHtml(mediaEntityName), playlist.playlistId, "playlist", "1", playlist);
                                    evn.priority = 1;
                                    Launcher.show(evn);
                                    break;
                                }
                                case "artist": {
                                    Artist artist = new Artist();
                                    artist.entityId = mediaEntityId;
                                    artist.title = mediaEntityName;
                                    evn.setEntity(StringUtils2.stripHtml(mediaEntityName), artist.entityId, "artist", "1", artist);
                                    evn.priority = 1;
                                    Launcher.show(evn);
                                    break;
                                }
                                case "show": {
                                    ShowModel show = new ShowModel();
                                    show.id = mediaEntityId;
                                    show.title = mediaEntityName;
                                    evn.setEntity(mediaEntityName, mediaEntityId, "show", "1", show);
                                    evn.priority = 1;
                                    Launcher.show(evn);
                                    break;
                                }
                                case "channel": {
                                    Channel channel = new Channel();
                                    channel.channelId = mediaEntityId;
                                    channel.name = mediaEntityName;
                                    evn.setEntity(mediaEntityName, mediaEntityId, "channel", "1", channel);
                                    evn.priority = 1;
                                    Launcher.show(evn);
                                    break;
                                }
                            }
                            break;
                        }
                        // For "view" the token's entity is opened, and for "viewplay" it is opened
                        // and played. Any other action launches nothing here.
                        case "token": {
                            String mediaEntityType = i.getStringExtra("mediaEntityType");
                            String action = i.getStringExtra("action");
                            String token = i.getStringExtra("mediaToken");
                            String screenName = i.getStringExtra("screenName");

                            if (!action.equals("play")) {
                                if (action.equals("view")) DeepLinkRouter.open(this, mediaEntityType, token);
                                else if (action.equals("viewplay")) DeepLinkRouter.openAndPlay(this, mediaEntityType, token);
                            }
                            break;
                        }
                        // The URL from the "deeplink" extra is handed to the deep-link handler
                        // together with the current activity.
                        case "deeplink": {
                            String url = i.getStringExtra("deeplink");
                            DeepLinkHandler.handleDeepLink(url, currentActivity);
                            break;
                        }
                        // Uses the item held in ApiClient.activeSocket. When there is none,
                        // onCreate returns before theming. Otherwise the executor picks and shows
                        // the fragment that fits the item.
                        case "view_more": {
                            String moduleName = "View All";
                            ViewMoreItem item = ApiClient.activeSocket;
                            if (item == null) return;
                            evn.setEntity(moduleName, StringUtils2.toSlug(moduleName), "view_more", "", item);
                            evn.setScreen("SDKActivity");
                            evn.priority = 1;
                            SaavnActionExecutor actionExecutor = new SaavnActionExecutor(evn);
                            actionExecutor.showFragmentFor(item);
                            break;
                        }
                        // An unrecognised source for a logged-in user closes the activity.
                        default:
                            finish();
                            break;
                    }
                }
                break;
        }
        // The theme flag is read and written back unchanged, and then everything is repainted: the
        // window background, every view under the content root, and each BaseFragment held in the
        // shared back stack.
        boolean themeEnabled = ThemeManager.INSTANCE.themeEnabled;
        if (currentActivity != null) {
            DebugLog2.debug("ThemeManager", "=======MAIN THEME====== Setting dark " + themeEnabled);
            ThemeManager.INSTANCE.themeEnabled = themeEnabled;
            if (themeEnabled)
                currentActivity.getWindow().setBackgroundDrawableResource(R.color.colorBackgroundDark);
            else
                currentActivity.getWindow().setBackgroundDrawableResource(R.color.colorBackgroundLight);

            ThemeManager.INSTANCE.applyThemeRecursive(currentActivity.findViewById(android.R.id.content).getRootView());
            Stack<FragmentHolder> stack = BackStackHelper.getInstance().entries;
            for (int i1 = 0; i1 < stack.size(); i1++) {
                Fragment v = stack.get(i1).fragment;
                if (v == null || !(v instanceof BaseFragment)) continue;
                ThemeManager.INSTANCE.applyThemeRecursive(v.getView());
                // For a ListFragment with a section list, the provider is cast to FeedSectionList
                // and sendEmptyEvent is called on it.
                if (v instanceof ListFragment) {
                    ItemProvider itemProvider = ((ListFragment) v).sectionList;
                    if (itemProvider != null)
                        ((FeedSectionList) (itemProvider)).sendEmptyEvent();
                }
            }
        }
        Window window = getWindow();
        // LAYOUT_STABLE is set first. The light branch reads these flags back and ORs in the light
        // status and navigation bar flags, so system icons are drawn dark on the light bars.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        // Dark mode colours only the status bar, while light mode also colours the navigation bar.
        if (ThemeManager.INSTANCE.themeEnabled)
            window.setStatusBarColor(getApplicationContext().getResources().getColor(R.color.colorBackgroundDark));
        else {
            int flags1 = window.getDecorView().getSystemUiVisibility();
            flags1 |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            flags1 |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
            window.getDecorView().setSystemUiVisibility(flags1);
            window.setStatusBarColor(currentActivity.getResources().getColor(R.color.colorBackgroundLight));
            window.setNavigationBarColor(currentActivity.getResources().getColor(R.color.colorBackgroundLight));
        }

        // In dark mode the back and close images are tinted white with SRC_ATOP, which keeps each
        // icon's shape and replaces its colour.
        if (ThemeManager.INSTANCE.themeEnabled) {
            ImageView icon = toolbar.findViewById(R.id.backButton);
            int color = Color.WHITE;
            icon.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            ImageView icon1 = toolbar.findViewById(R.id.closeButton);
            icon1.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        }
    }

    /**
     * super.onDestroy runs first. The shared helper is detached and emptied only while it is still
     * this activity's. If a newer SDKActivity has already installed its own helper, the early
     * return leaves that helper and its stack intact.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        BackStackHelper helper = BackStackHelper.instance;
        if (helper != ownBackStackHelper) return;
        if (helper != null) {
            helper.activity = null;
            helper.entries = new Stack<>();
        }
        BackStackHelper.instance = null;
    }

    /**
     * Intercepts back in two cases before the framework default. With shuffle enabled and an audio
     * ad on top, the activity finishes. On the login wall with the alternate login showing, back
     * switches to sign-up instead. Every other case continues below.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        DebugLog2.info("SDKActivity", "onKeyDown called : " + event.toString());
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (AppPlayerController.getInstance().shuffleEnabled) {
                if (BackStackHelper.getInstance().getTopFragment(this) instanceof AudioAdFragment) {
                    SDKActivity.this.finish();
                    return true;
                }
            }
            Fragment fragment = SaavnUtils.getCurrentFragment(this);
            boolean handled = false;
            if (fragment instanceof DeferredLoginWallFragment) {
                DeferredLoginWallFragment dfrag = (DeferredLoginWallFragment) fragment;
                if (dfrag.usingAltLogin) {
                    dfrag.switchToSignUp();
                    handled = true;
                }
            }
            if (handled) return true;
        }

        // Back on a PlaylistScreenFragment whose isLoading is set calls toggleReorder(true) and
        // consumes the key. Other keys on that screen, and all remaining cases, fall through to
        // the superclass.
        if (SaavnUtils.getCurrentFragment(this) instanceof PlaylistScreenFragment) {
            PlaylistScreenFragment playlistFragment2 = (PlaylistScreenFragment) SaavnUtils.getCurrentFragment(this);
            if (playlistFragment2.isLoading) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    playlistFragment2.toggleReorder(true);
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * setIntent makes later getIntent calls return this intent. Routing in onCreate does not run
     * again; an expand-player request only sets DeepLinkHandler.pendingUrl to "/open/player/".
     */
    @Override
    public void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        setIntent(intent);
        if (intent.getExtras() != null && intent.getBooleanExtra(SaavnUtils.expandPlayerAction, false))
            DeepLinkHandler.pendingUrl = "/open/player/";
    }


    /**
     * A connection type of 3 shows the offline snackbar, and any other value dismisses it. Errors
     * while dismissing are printed and ignored.
     */
    public void handleConnectionChange() {

        int conn_type = SaavnUtils.getConnectionType(this);
        DebugLog2.debug("SDKActivity", "In handleConnectionChange, conn_type: " + conn_type);
        if (conn_type == 3)
            showConnectionSnackBar(false);

        else {
            try {
                if (connectionSnackbar != null) connectionSnackbar.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Registered on the application context in onResume. It acts only on the connectivity-changed
     * action and ignores any other intent delivered to it.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals(SaavnUtils.connectivityChangedAction)) {
                DebugLog2.debug("ConnectivityIntent:", "Connectivity Changed Intent Received");
                handleConnectionChange();
            }
        }
    };

    /**
     * Needs a view with id snackbarAnchor in the current content. Without one, a previously made
     * snackbar is kept, or the field stays null and the method returns. The snackbar stays up
     * until dismissed (LENGTH_INDEFINITE) and is fixed at 100 pixels tall with zero margins. The
     * custom connection layout is inserted at index 0, and the default text view is hidden but
     * still takes up its space.
     */
    public void createConnectionSnackBar() {

        View v1 = findViewById(R.id.snackbarAnchor);
        if (v1 != null)
            connectionSnackbar = Snackbar.make(v1, "No Internet Connection", Snackbar.LENGTH_INDEFINITE);
        if (connectionSnackbar == null) return;

        Snackbar snackbar = connectionSnackbar;
        View sbView = snackbar.getView();
        Snackbar.SnackbarLayout layout = (Snackbar.SnackbarLayout) sbView;
        FrameLayout.LayoutParams parms = (FrameLayout.LayoutParams) sbView.getLayoutParams();
        parms.height = 100;

        SaavnUtils.getCurrentFragment(this);
        int bottomMargin = 0;
        parms.setMargins(0, 0, 0, bottomMargin);

        // The custom view is inflated through the current activity's inflater without attaching
        // it, so addView below is what places it in the snackbar.
        View snackView = currentActivity.getLayoutInflater().inflate(R.layout.layoutConnectionSnackbar, null, false);

        TextView textViewTop = (TextView) sbView.findViewById(R.id.snackbarText);
        textViewTop.setVisibility(View.INVISIBLE);
        layout.addView(snackView, 0);
        sbView.setLayoutParams(parms);

    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }


    /**
     * Unregistering here pairs with registering in onResume, so the receiver is live only while
     * the activity is in the foreground. Both calls use the application context, so the
     * registration is removed from the same context that holds it.
     */
    @Override
    public void onPause() {

        super.onPause();
        if (isReceiverRegistered) {
            getApplicationContext().unregisterReceiver(connectivityReceiver);
            DebugLog2.debug("OfflineMode:", "Un-Registered for Connectivity changed Intent in On resume");
            isReceiverRegistered = false;
        }
    }

    /**
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. handleConnectionChange
     * then runs on every resume, so the snackbar matches the current connection even if a change
     * happened while the receiver was off.
     */
    @Override
    public void onResume() {

        super.onResume();
        if (!isReceiverRegistered) {
            ContextCompat.registerReceiver(getApplicationContext(), connectivityReceiver, new IntentFilter(SaavnUtils.connectivityChangedAction), ContextCompat.RECEIVER_NOT_EXPORTED);
            DebugLog2.debug("OfflineMode:", "Registered for Connectivity changed Intent in On resume");
            isReceiverRegistered = true;
        }
        handleConnectionChange();

    }
}
